/*
 * Lists schedule entries. Each row shows its start time as HH:mm, a title built from the activity
 * and subject names, and the chapter or, failing that, the remarks. Rows whose time span contains
 * the current time are drawn in a highlight color and the rest in the normal color, checked again
 * at each bind. setItems replaces the list, while addItem and clearItems change it in place
 * without notifying the list view.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.persist.InfoCurrItem;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.StringUtil;

import java.util.List;

public class InfoCurrsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<InfoCurrItem> items;
	private Context mContext;
	
	/**
	 * Returns the live list, so changes made through it change what the adapter shows.
	 */
	public List<InfoCurrItem> getItems() {
		return items;
	}
	
	/**
	 * 设置Item
	 *
	 * @param items
	 *            List<InfoCurrItem>
	 */
	public void setItems(List<InfoCurrItem> items) {
		this.items = items;
	}
	
	/**
	 * 逐条增加数据
	 * 
	 * @param curr
	 *            InfoCurrItem
	 */
	public void addItem(InfoCurrItem curr) {
		// Needs a non-null list, and the host must call notifyDataSetChanged for the new row to
		// appear.
		items.add(curr);
	}
	
	/**
	 * 清空条目
	 */
	public void clearItems() {
		this.items.clear();
	}

	public InfoCurrsAdapter(Context context, List<InfoCurrItem> items) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_curr_list_item, parent, false);
			holder.tv_curr_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_right_title = (TextView) convertView.findViewById(R.id.tv_right_title);
			holder.tv_right_content = (TextView) convertView.findViewById(R.id.tv_right_content);
			convertView.setTag(holder);
		}
		
		// Read from the tag for both new and recycled views, since the creation branch stored the
		// holder there.
		ViewHolder holder=(ViewHolder) convertView.getTag();
		final InfoCurrItem curr=items.get(position);
		holder.tv_curr_time.setText(DateUtil.formateDate(curr.getStartTime(),"HH:mm"));
		
		String activityName=StringUtil.isNullOrEmpty(curr.getActivityName())?"":curr.getActivityName();
		// A colon separates the names only when a subject exists. For example, "Reading" and
		// "Math" give "Reading:Math", and an empty activity with "Math" gives ":Math".
		String subjName=StringUtil.isNullOrEmpty(curr.getSubjName())?"":":"+curr.getSubjName();
		
		holder.tv_right_title.setText(activityName+subjName);
		
		if(!StringUtil.isNullOrEmpty(curr.getSubjChapter())){
			holder.tv_right_content.setText(curr.getSubjChapter());
		}else{
			holder.tv_right_content.setText(curr.getRemarks());
		}

		//当前时间为curr时间段内高亮
		long currTime=System.currentTimeMillis();
		// The span is half-open: an entry from 9:00 to 9:45 is highlighted at 9:00 but not at
		// 9:45.
		if (currTime >= curr.getStartTime() && currTime < curr.getEndTime()) {
			holder.tv_curr_time.setTextColor(mContext.getResources().getColor(R.color.info_text_color4));
			holder.tv_right_title.setTextColor(mContext.getResources().getColor(R.color.info_text_color4));
			holder.tv_right_content.setTextColor(mContext.getResources().getColor(R.color.info_text_color4));
		} else {
			// Both branches set all three colors, so a recycled row never keeps an earlier
			// highlight.
			holder.tv_curr_time.setTextColor(mContext.getResources().getColor(R.color.info_text_color3));
			holder.tv_right_title.setTextColor(mContext.getResources().getColor(R.color.info_text_color3));
			holder.tv_right_content.setTextColor(mContext.getResources().getColor(R.color.info_text_color3));
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView tv_curr_time;
		public TextView tv_right_title;
		public TextView tv_right_content;
	}
}
