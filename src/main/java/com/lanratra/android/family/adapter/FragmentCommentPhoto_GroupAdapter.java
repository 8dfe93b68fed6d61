/*
 * Feeds a group's images into a small grid of single-image cells, which can be capped to a
 * preview. When releaseState is false, at most eight cells are shown, and the eighth becomes a
 * "more" tile if the list is longer. When it is true, every image gets a cell. Filenames are
 * turned into URLs and loaded asynchronously, with placeholders and with memory and disk caching.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FragmentCommentPhoto_GroupAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GroupImageItem> items;
	private MyKidApplication m_application;
	private boolean releaseState = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
  
	/**
	 * releaseState is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public FragmentCommentPhoto_GroupAdapter(Context context, List<GroupImageItem> items, MyKidApplication m_application,Boolean releaseState) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.m_application = m_application;
		this.releaseState = releaseState;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_hp) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.icon_default_hp)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_default_hp) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.build(); // 构建完成
	}
	
	@Override
	public int getCount() {
		// Example: with 12 items and releaseState false, size exceeds 7, so the count is 8. With 5
		// items it is 5. With releaseState true and 12 items it is 12.
		return releaseState ? (items == null ? 0 : items.size()) : (items == null ? 0 : items.size() > 7 ? 8 : items.size()) ;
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
		WeekViewHolder weekViewHolder;
		if (convertView == null) {
			weekViewHolder = new WeekViewHolder();
			convertView = mInflater.inflate(R.layout.item_week, parent, false);
			weekViewHolder.img_week = (ImageView) convertView.findViewById(R.id.img_week);
			convertView.setTag(weekViewHolder);
		} else {
			weekViewHolder = (WeekViewHolder) convertView.getTag();
		}
		GroupImageItem groupImageItem = (GroupImageItem) getItem(position);

		// In capped mode, position 7 exists only when there are at least eight items. With exactly
		// eight it shows the eighth image; with more it shows the more tile. For example, 10 items
		// give seven photos plus the tile.
		if (position == 7 && items.size() != 8 && !releaseState) { // 全部
			weekViewHolder.img_week.setBackgroundResource(R.drawable.pic_gridview_more);
		} else {
			// 加载图片,显示图片
			String url;
			if (StringUtils.NotEmpty(groupImageItem.getFilename())) {
				url = m_application.getFileURL(groupImageItem.getFilename(),1);
				imageLoader.displayImage(url, weekViewHolder.img_week, options);
			} else {
				// 默认图
				url = "drawable://2130837666";
				imageLoader.displayImage(url, weekViewHolder.img_week, options);
			}
		}
		return convertView;
	}
	
	class WeekViewHolder {
		ImageView img_week;
	}

	/**
	 * Changes only the count rule. The grid picks it up the next time it queries getCount, such as
	 * after notifyDataSetChanged.
	 */
	public void setReleaseState(Boolean releaseState) {
		this.releaseState = releaseState;
	}

}
