/*
 * Pages through a list of images for a full-screen viewer, creating one zoomable PhotoView per
 * page and loading it asynchronously from either local paths or URLs. Taps and long presses on any
 * page are passed to an optional ImageBrowserListener. Every page is reported as POSITION_NONE, so
 * the pager rebuilds all pages after notifyDataSetChanged, which is how removeImage takes effect.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.wspace.widget.photoview.PhotoView;
import cc.zuv.android.wspace.widget.photoview.PhotoViewAttacher;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageBrowserAdapter extends PagerAdapter {
	private List<String> imagelist;// 图片地址
	private boolean isLocal;
	private ImageBrowserListener ibListener;
	private Context context;

/** 图片缓存技术 */
private ImageLoader imageLoader;
/**
 * Shows the same large placeholder while loading, for an empty URI and on failure, and caches
 * results in memory and on disk.
 */
private DisplayImageOptions options; 
	
	public ImageBrowserAdapter(Context context, List<String> imagelist,boolean isLocal) {
		this.imagelist = imagelist;
		this.isLocal = isLocal;
		this.context=context;
		
		options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.single_bigpic) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.single_bigpic)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.single_bigpic) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build();  //构建完成
		
		imageLoader = ImageLoader.getInstance(); // 获取ImageLoader的实例
	}
	
	@Override
	public int getCount() {
		return imagelist != null ? imagelist.size() : 0;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE; 
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the PhotoView itself, as returned by instantiateItem.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		String loaclphoto = imagelist.get(position);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if(StringUtils.NotEmpty(loaclphoto)) {
			String scheme=isLocal ? "file://" : "";
			imageLoader.displayImage(scheme+loaclphoto, photoView, options);
			
			WinMan winman = new WinMan(context);
			// Bounds the view's size by the width and height that WinMan reports.
			photoView.setMaxWidth(winman.getDefaultWidth());
			photoView.setMaxHeight(winman.getDefaultHeight());
			
		} else {
			// An empty entry skips the loader and shows the placeholder directly.
			photoView.setImageResource(R.drawable.single_bigpic);
		}

		// 设置该图片有监听图片点击事件
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				onIpzClick();
			}
		});
		// 设置该图片有监听长按图片事件
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				onIlClick();
				// Returning false leaves the long press unconsumed, so other long-press handling
				// can still run.
				return false;
			}
		});
		return photoView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view added in instantiateItem; object is that same PhotoView.
		container.removeView((View) object);
	}
	
	public void setImageBrowserListener(ImageBrowserListener l) {
		this.ibListener = l;
	}
	
	/**
	 * imagebrowser长按监听，单击监听接口
	 */
	public interface ImageBrowserListener {
		public void onIPZClick();

		public void onILClick();
	}
	
	private void onIpzClick() {
		if (ibListener != null) {
			ibListener.onIPZClick();
		}
	}
	
	private void onIlClick() {
		if (ibListener != null) {
			ibListener.onILClick();
		}
	}
	
	public void setImageList(List<String> imagelist) {
		this.imagelist = imagelist;
	}
	
	public void removeImage(int position) {
		// Removes an entry only when the position is below the current count, but notifies in
		// every case so the pager rebuilds its pages.
		if (imagelist != null && getCount() > position) {
			imagelist.remove(position);
		}
		this.notifyDataSetChanged();
	}

}
