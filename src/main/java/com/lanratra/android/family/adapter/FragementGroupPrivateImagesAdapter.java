/*
 * Feeds one favorite group's photos into a grid, inflating one of three cell layouts chosen by the
 * type given at construction, each holding a single ImageView. The type is fixed per adapter and
 * reported as the view type of every position, so all cells in one grid share a layout and a
 * recycled view carries the holder for that layout. Each cell's image is loaded asynchronously
 * through the shared ImageLoader, with a placeholder drawable shown while loading, for an empty
 * URI and on failure.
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
import com.lanratra.android.family.persist.GroupFavoriteItemPhoto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 群相框适配器
 */
public class FragementGroupPrivateImagesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GroupFavoriteItemPhoto> items;
	/** 为类型 区分是周 月 学年 */
	private int type;
	private MyKidApplication m_application;
	private ImageLoader imageLoader;
	/**
	 * Built once in the constructor and reused for every cell; downloaded images are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;
  
	public FragementGroupPrivateImagesAdapter(Context context, List<GroupFavoriteItemPhoto> items, int type, MyKidApplication m_application) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.type = type;
		this.m_application = m_application;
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
	public int getViewTypeCount() {
		// Declares four view types, so getItemViewType must return a value from 0 to 3; it returns
		// the constructor's type unchanged.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		return type;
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
		WeekViewHolder weekViewHolder = null;
		MoonViewHolder moonViewHolder = null;
		YearViewHolder yearViewHolder = null;

		type = getItemViewType(position);
		// A new view is inflated and its holder is stored as the tag. A recycled view comes from
		// the same type pool, so its tag can be cast to the holder for that type.
		if (convertView == null) {
			switch (type) {
				case 1:
					weekViewHolder = new WeekViewHolder();
					convertView = mInflater.inflate(R.layout.item_week, parent, false);
					weekViewHolder.img_week = (ImageView) convertView.findViewById(R.id.img_week);
					convertView.setTag(weekViewHolder);
					break;
				case 2:
					moonViewHolder = new MoonViewHolder();
					convertView = mInflater.inflate(R.layout.item_moon, parent, false);
					moonViewHolder.img_moon = (ImageView) convertView.findViewById(R.id.img_moon);
					convertView.setTag(moonViewHolder);
					break;
				case 3:
					yearViewHolder = new YearViewHolder();
					convertView = mInflater.inflate(R.layout.item_year, parent, false);
					yearViewHolder.img_year = (ImageView) convertView.findViewById(R.id.img_year);
					convertView.setTag(yearViewHolder);
					break;
			}
		} else {
			switch (type) {
				case 1:
					weekViewHolder = (WeekViewHolder) convertView.getTag();
					break;
				case 2:
					moonViewHolder = (MoonViewHolder) convertView.getTag();
					break;
				case 3:
					yearViewHolder = (YearViewHolder) convertView.getTag();
					break;
			}
		}
		GroupFavoriteItemPhoto groupFavoriteItemPhoto = (GroupFavoriteItemPhoto) getItem(position);
     
		String filenameURL = null;
		
		// 收藏中图片为空时显示默认图
		if (StringUtils.NotEmpty(groupFavoriteItemPhoto.getFilename())) {
			// Turns the stored filename into a loadable URL through the application. The second
			// argument is 1 for every cell.
			filenameURL = m_application.getFileURL(groupFavoriteItemPhoto.getFilename(),1);
		} else {
			filenameURL = "drawable://2130837666";// 默认图
		}
		
		// 加载图片,显示图片
		switch (type) {
			case 1:
				imageLoader.displayImage(filenameURL, weekViewHolder.img_week, options);
				break;
			case 2:
				imageLoader.displayImage(filenameURL, moonViewHolder.img_moon, options);
				break;
			case 3:
				imageLoader.displayImage(filenameURL, yearViewHolder.img_year, options);
				break;
		}
		return convertView;
	}
	/**
	 * Each holder caches the one ImageView its layout contains, so findViewById runs only when a
	 * cell is first inflated.
	 */
	class WeekViewHolder {
		ImageView img_week;
	}

	class MoonViewHolder {
		ImageView img_moon;
	}

	class YearViewHolder {
		ImageView img_year;
	}
}
