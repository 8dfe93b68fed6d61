/*
 * Binds unread school-circle notifications (PushTopicAttach) into list rows. Each row shows the
 * sender's avatar, name, formatted date, an attached photo, and either comment text or a flower
 * icon. Server file names are turned into URLs through MyKidApplication.getFileURL; missing names
 * fall back to fixed drawables. All images load through the shared ImageLoader with a single set
 * of options. The attach type decides what the content area shows, and setList swaps the data list
 * without redrawing.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.persist.PushTopicAttach;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 校园圈未读列表
 */
public class ClassRingNewMessageAdapter extends BaseAdapter implements IConfig{

	private LayoutInflater mInflater;
	/**
	 * Held by reference. getCount treats null as empty, but getItem reads it directly.
	 */
	private List<PushTopicAttach> attachs;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private MyKidApplication m_application;
	
	public ClassRingNewMessageAdapter(Context context, List<PushTopicAttach> attachs, MyKidApplication m_application){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.attachs = attachs;
		this.context = context;
		this.m_application = m_application;
		
		imageLoader = ImageLoader.getInstance();
		// The same default drawable covers loading, empty URI and failure, and images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_hp)
				.showImageForEmptyUri(R.drawable.icon_default_hp)
				.showImageOnFail(R.drawable.icon_default_hp).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	
	@Override
	public int getCount() {
		return (attachs != null) ? attachs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return attachs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// Child views are looked up only when a row is first inflated. Recycled rows take their
		// views from the ViewHolder tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_classringnewmessage,
					parent, false);

			viewHolder.img_newmessage_headportrait = (PorterShapeImageView) convertView.findViewById(R.id.img_newmessage_headportrait);
			viewHolder.tv_newmessage_sendername = (TextView) convertView.findViewById(R.id.tv_newmessage_sendername);
			viewHolder.tv_newmessage_sendcontent = (TextView) convertView.findViewById(R.id.tv_newmessage_sendcontent);
			viewHolder.tv_newmessage_sendtime = (TextView) convertView.findViewById(R.id.tv_newmessage_sendtime);
			viewHolder.img_newmessage = (ImageView) convertView.findViewById(R.id.img_newmessage);
			
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// One row's attach.
		PushTopicAttach attach = (PushTopicAttach) getItem(position);
		
		// path is reused, first for the avatar and then for the photo. In both cases an empty file
		// name falls back to a fixed drawable instead of a getFileURL result.
		String path;
		
		// 显示头像图片
		path = StringUtils.NotEmpty(attach.getFromUserLogo()) ? m_application.getFileURL(attach.getFromUserLogo(),
				1) : "drawable://2130837601";
				
		imageLoader.displayImage(path, viewHolder.img_newmessage_headportrait, options);
		
		viewHolder.tv_newmessage_sendername.setText(attach.getFromUserName());
		// The time line is built from the attach's creation date through DateUtil with this
		// adapter's context.
		viewHolder.tv_newmessage_sendtime.setText(DateUtil.getDate(context, attach.getCreateDate()));
		
		// 显示图片
		path = StringUtils.NotEmpty(attach.getPhotoFile()) ? m_application.getFileURL(attach.getPhotoFile(),
				1) : "drawable://2130837666";
		imageLoader.displayImage(path, viewHolder.img_newmessage, options);	
		
		// The type constants come from IConfig. OBJ_TOPIC_COMMENT falls through to
		// OBJ_PHOTO_COMMENT and OBJ_TOPIC_FLOWER falls through to OBJ_PHOTO_FLOWER, so topic and
		// photo events are drawn the same way.
		switch (attach.getType()) {
		case OBJ_TOPIC_COMMENT:
			
		case OBJ_PHOTO_COMMENT:
			
			// Removes any flower icon that a recycled row may still carry before showing the
			// comment text.
			viewHolder.tv_newmessage_sendcontent.setCompoundDrawables(null,null,null,null);
			viewHolder.tv_newmessage_sendcontent.setText(attach.getContent());
			
			break;
		case OBJ_TOPIC_FLOWER:
			
		case OBJ_PHOTO_FLOWER:
			
			// 点赞
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_group_flower_normal);
			
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size here. With unset bounds the icon would have zero size and would not
			// show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			
			// 设置左边图标
			viewHolder.tv_newmessage_sendcontent.setCompoundDrawables(drawable,null,null,null);
			// Flower rows show only the icon. Clearing the text stops a recycled comment row's
			// text from staying visible.
			viewHolder.tv_newmessage_sendcontent.setText("");
			
			break;
		default:
			
			break;
		}
	
		return convertView;
	}
	
	// 替换数据列表
	public void setList(List<PushTopicAttach> attachs) {
		// Replaces the list reference only; the caller must trigger the redraw.
		this.attachs = attachs;
	}
	
	/**
	 * Caches the row's child views in the convertView tag so later binds skip findViewById.
	 */
	class ViewHolder {
		
		// 发送者头像
		private PorterShapeImageView img_newmessage_headportrait;
		
		// 消息发送者姓名
		private TextView tv_newmessage_sendername;
		
		// 发送消息内容
		private TextView tv_newmessage_sendcontent;
		
		// 发送时间
		private TextView tv_newmessage_sendtime;
		
		// 消息图片
		private ImageView img_newmessage;
	}
}
