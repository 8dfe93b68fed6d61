/*
 * Lists courseware history one notice per row. Each row shows the ResultItem's creation date and a
 * horizontal RecyclerView of that notice's coursewares, backed by a new
 * DiscoverCoursewareItemListAdapter. Rows are recycled through a ViewHolder kept in the view's
 * tag. The list is held by reference, so addItem and clear edit the caller's list.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmUsersLastNotice.ResultItem;
import com.lanratra.android.family.util.DateUtil;

import java.util.List;

//课件播放的listview的adapter
public class DiscoverCoursewareHistAdapter extends BaseAdapter
{
	
	private LayoutInflater  mInflater;
	/**
	 * May be null; getCount then reports 0 rows, so getItem and getView are not reached.
	 */
	private List<ResultItem> list;
	private Context context;
	private MyKidApplication m_application;
	
	public DiscoverCoursewareHistAdapter(Context context,
			List<ResultItem> list,MyKidApplication m_application) {
		super();
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.context = context;
		this.m_application = m_application;
	}


	public List<ResultItem> getList()
	{
		return list;
	}


	public void setList(List<ResultItem> list)
	{
		this.list = list;
	}
	
	public void addItem(ResultItem item)
	{
		list.add(item);
	}
	
	public void clear()
	{
		list.clear();;
	}
	
	/**
	 * 获取集合的长度
	 */
	public int getCount() {

		
		// A null list gives 0 rows instead of throwing.
		return this.list!=null ? this.list.size() : 0;
	}

	/**
	 * 获取集合中对应位置的元素
	 */
	public Object getItem(int position) {
		
		return this.list.get(position);
	}

	/**
	 * 获取集合中对应位置的ID
	 */
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		
		// Looks up the views only once per inflated row. Recycled rows get their holder back from
		// the tag.
		if(convertView == null){
			//初始化数据
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_discover_courseware_list_item, parent, false);
			viewHolder.tv_coursewarelist_time = (TextView)(convertView.findViewById(R.id.tv_coursewarelist_time));
			viewHolder.rcv_coursewarelist_list = (RecyclerView)(convertView.findViewById(R.id.rcv_coursewarelist_list));
			convertView.setTag(viewHolder);
		}else {	
			viewHolder = (DiscoverCoursewareHistAdapter.ViewHolder) convertView.getTag();
		}
		//得到集合中的对应的对象
		ResultItem notice = (ResultItem)getItem(position);
		//获取时间按照固定时间的格式
        viewHolder.tv_coursewarelist_time.setText(DateUtil.getDate(context,notice.getCreatetime()));
        
        //给视图适配器定义布局管理器
        LinearLayoutManager layoutManager =new LinearLayoutManager(context);
        //设置视图显示的效果
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //设置布局管理器
        viewHolder.rcv_coursewarelist_list.setLayoutManager(layoutManager);
        
        // Each bind builds a new horizontal LinearLayoutManager. A notice with null or empty
        // coursewares clears the adapter, so a recycled row does not keep the previous notice's
        // items.
        if(notice.getCoursewares()!=null && !notice.getCoursewares().isEmpty())
        {
        	//填充集合
        	DiscoverCoursewareItemListAdapter cladapter = new DiscoverCoursewareItemListAdapter(context,notice.getCoursewares(),this.m_application);
        	// A new child adapter is created on every bind, bound to that notice's courseware
        	// list.
        	viewHolder.rcv_coursewarelist_list.setAdapter(cladapter);
        }
        else
        {
        	viewHolder.rcv_coursewarelist_list.setAdapter(null);
        }
        
		// The row's date and inner list are set on every call, so reuse never shows stale content.
		return convertView;
	}
	
	//填充数据
	class ViewHolder
	{
		//课件播放日期
		private TextView tv_coursewarelist_time;
		//一日的课件集合视图展示
		private RecyclerView rcv_coursewarelist_list;
	}
	
	

}
