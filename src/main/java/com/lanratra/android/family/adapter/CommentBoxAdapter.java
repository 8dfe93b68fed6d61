/*
 * Binds a list of CommentItem records to rows that show the commenter's avatar, display name,
 * formatted creation time and comment text. Avatars with a file name are loaded via
 * MyKidApplication.getFileURL and the shared ImageLoader, with a user-logo placeholder while
 * loading, on an empty URI and on failure. Items without a file name show a fixed drawable. The
 * list is held by reference, so addheadCommentItem writes into the caller's list and does not
 * itself refresh the view.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.CommentItem;
import com.lanratra.android.family.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentBoxAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Shared with the caller. getCount treats null as empty, while getItem and addheadCommentItem
	 * use it directly.
	 */
	private List<CommentItem> list;
	private MyKidApplication m_application;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public CommentBoxAdapter(Context context, List<CommentItem> list,MyKidApplication m_application){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;
		this.list = list;
	    this.m_application = m_application;
	    
	    imageLoader = ImageLoader.getInstance();
		// The user-logo drawable covers every non-loaded state, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_logon_userlogo)
				.showImageForEmptyUri(R.drawable.ic_logon_userlogo)
				.showImageOnFail(R.drawable.ic_logon_userlogo).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	
	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		// Views are looked up only on inflation and reused from the ViewHolder tag for recycled
		// rows.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView =  mInflater.inflate(R.layout.item_leavemessage_list, parent, false);
			
			
			viewHolder.psimg_leavemessagelist = (PorterShapeImageView) convertView.findViewById(R.id.psimg_leavemessagelist);
			viewHolder.tv_teahcername_leavemessagelist = (TextView) convertView.findViewById(R.id.tv_teahcername_leavemessagelist);
			viewHolder.tv_sendtime_leavemessagelist = (TextView) convertView.findViewById(R.id.tv_sendtime_leavemessagelist);
			viewHolder.tv_message_leavemessagelist = (TextView) convertView.findViewById(R.id.tv_message_leavemessagelist);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// All four child views are rewritten on every bind, so a recycled row keeps nothing from
		// its previous item. An empty head file name selects a fixed drawable instead of a server
		// URL.
		CommentItem commentItem = (CommentItem) getItem(position);
		
		// 显示头像图片
		String path = StringUtils.NotEmpty(commentItem.getHeadfile()) ? m_application.getFileURL(commentItem.getHeadfile(),
				1) : "drawable://2130837601";
				
		imageLoader.displayImage(path, viewHolder.psimg_leavemessagelist, options);
		
		viewHolder.tv_teahcername_leavemessagelist.setText(commentItem.getDisplayname());
		viewHolder.tv_sendtime_leavemessagelist.setText(DateUtil.getDate(context, commentItem.getCreatetime()));
		viewHolder.tv_message_leavemessagelist.setText(commentItem.getContents());
		
		return convertView;
	}
	
	/**
	 * Appends to the end of the list, so the new comment binds at the last position. The view is
	 * not notified here.
	 */
	public void addheadCommentItem(CommentItem commentitem){
		list.add(commentitem);
	}
	
	/**
	 * Holds one row's child views between binds so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		
		// 显示已评论老师头像
        PorterShapeImageView psimg_leavemessagelist;
        
        // 已评论老师显示
        TextView tv_teahcername_leavemessagelist;	
        
        // 已评论时间显示
        TextView tv_sendtime_leavemessagelist;	
        
        // 已评论显示
        TextView tv_message_leavemessagelist;	
	}
}
