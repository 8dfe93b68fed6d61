/*
 * Feeds a group's images into a preview grid of at most eight single-image cells, turning the
 * eighth into a "more" tile when more than eight images exist. When isCache is set, images come
 * from local file paths; otherwise they come from URLs the application builds from filenames. They
 * load asynchronously with placeholders and caching.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FragmentGroupPublicImagesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GroupImageItem> items;
	private MyKidApplication m_application;
	private boolean isCache;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
  
	public FragmentGroupPublicImagesAdapter(Context context, List<GroupImageItem> items, MyKidApplication m_application, boolean isCache) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.m_application = m_application;
		this.isCache = isCache;
		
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
		// Example: 20 images give 8 cells, 3 images give 3, and a null list gives 0.
		return items == null ? 0 : (items.size() > 7 ? 8 : items.size());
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
		if (position == 7 && items.size() != 8) {
			// 更多
			imageLoader.cancelDisplayTask(weekViewHolder.img_week);
			weekViewHolder.img_week.setImageDrawable(null);
			weekViewHolder.img_week.setBackgroundResource(R.drawable.pic_gridview_more);
			
		} else {
			// Removes a more-tile background left on a recycled view before the photo is loaded
			// into it.
			weekViewHolder.img_week.setBackgroundResource(0);
			
			// 加载图片,显示图片
			String url = isCache ? "file://" + groupImageItem.getFilename() : m_application.getFileURL(groupImageItem.getFilename(),1);
			imageLoader.displayImage(url, weekViewHolder.img_week, options);
		}
		return convertView;
	}
	
	class WeekViewHolder {
		ImageView img_week;
	}

}
