/*
 * Lists a user's favorite groups, one row per favorite, each showing its date range and a nested
 * grid of its photos. Every bind creates a fresh FragementGroupPrivateImagesAdapter for the row's
 * photos and passes it the adapter's current type, which picks the cell layout. Only when type is
 * 1 is the nested grid enabled, and tapping a photo opens the favorites image viewer at that
 * photo. For other types the grid is disabled.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.multiplelinesgridview.MultipleLinesGridView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupFavoriteItem;
import com.lanratra.android.family.ui.activity.ClassRingFavoritesImagesViewerActivity;
import com.lanratra.android.family.util.DateUtil;

import java.util.List;

public class FragmentGroupPrivateAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GroupFavoriteItem> list;
	/** 为类型 区分是周 月 学年 */
	private int type;
	private MyKidApplication m_application;
  
	/**
	 * Kept for building the nested adapters and for starting the viewer activity from grid taps.
	 */
	private Context context;

	public FragmentGroupPrivateAdapter(Context context, List<GroupFavoriteItem> list, int type, MyKidApplication m_application) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list=list;
		this.type = type;
		this.m_application = m_application;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
		if (convertView == null) {
			viewHolder = new ViewHolder ();
			convertView = mInflater.inflate(R.layout.item_grouplayout_groupprivate, parent, false);

			viewHolder.tv_groupmsg_private = (TextView) convertView.findViewById(R.id.tv_groupmsg_private);
			viewHolder.tv_imageCount_private = (TextView) convertView.findViewById(R.id.tv_imageCount_private);
			viewHolder.gv_images_private = (MultipleLinesGridView) convertView.findViewById(R.id.gv_images_private);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final GroupFavoriteItem groupFavoriteItem = (GroupFavoriteItem) getItem(position);
	
		// 设置日期咨询
		String dateRange = DateUtil.formatDateD(Long.parseLong(groupFavoriteItem.getStarttime())) + "--" + DateUtil.formatDateD(Long.parseLong(groupFavoriteItem.getEndtime()));

		viewHolder.tv_groupmsg_private.setText(dateRange);
		// 总图数置空
		viewHolder.tv_imageCount_private.setText("");
		// 设置Items
		
		final FragementGroupPrivateImagesAdapter groupPrivateImageAdapter = new FragementGroupPrivateImagesAdapter(context,groupFavoriteItem.getPhotos(), type,m_application);

		viewHolder.gv_images_private.setAdapter(groupPrivateImageAdapter);
		// 点击失效
		viewHolder.gv_images_private.setClickable(false);
		viewHolder.gv_images_private.setPressed(false);
		viewHolder.gv_images_private.setEnabled(false);
		// 点击有效
		if (type == 1) {
			viewHolder.gv_images_private.setClickable(true);
			viewHolder.gv_images_private.setPressed(true);
			viewHolder.gv_images_private.setEnabled(true);
			//item点击事件
			viewHolder.gv_images_private.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context, ClassRingFavoritesImagesViewerActivity.class);

					intent.putExtra("groupFavoriteItem", groupFavoriteItem);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});

		}
		return convertView;
	}
	
	/**
	 * Affects only rows bound afterwards; existing rows change layout only once the list is
	 * refreshed.
	 */
	public void setTypeAndNumColumns(int type) {
		this.type = type;
	}

	/**
	 * Appends into the held list object itself, the one passed to the constructor or to setList,
	 * so whoever holds that list sees the change too. The list must not be null.
	 */
	public void addList(List<GroupFavoriteItem> list) {
		this.list.addAll(list);
	}
	public void setList(List<GroupFavoriteItem> list) {
		this.list=list;
	}
	class ViewHolder {
		private TextView tv_groupmsg_private;
		private TextView tv_imageCount_private;
		private MultipleLinesGridView gv_images_private;
	}
}
