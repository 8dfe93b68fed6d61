/*
 * Shows a grid of local image paths where row 0 is a camera entry and each later row shows the
 * file with a check box. Ticking or clearing a box adds or removes that path in the application's
 * shared selection (containsSysImgs, addSysImg, removeSysImg) and then sends empty message 0 to
 * the handler passed in, so the owner can react. Each row's check state is read back from that
 * application selection every time the row is bound, so it stays right when views are recycled.
 * The image list is held by reference, and setList, addItem and clearItems change it without
 * notifying the view.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraAlbumAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mimagelist;
	private MyKidApplication m_application;
	private Handler mHandler;
	/**
	 * Maps each path in the list at construction time to false. It is built once by init, so later
	 * setList or addItem calls add no keys to it.
	 */
	public Map<String, Boolean> isSelected;  //用来存放每个item的复选框绑定的数据源[注:可能内存溢出]

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CameraAlbumAdapter(Context context,
			MyKidApplication m_application, Handler mHandler,
			List<String> mimagelist) {

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mimagelist = mimagelist;
		this.m_application = m_application;
		this.mHandler = mHandler;

		imageLoader = ImageLoader.getInstance();
		
		// Every load state shows the same default drawable. RGB_565 uses half the memory per pixel
		// of ARGB_8888, and EXACTLY decodes each bitmap scaled down to the target view's size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default_hp)
				.showImageForEmptyUri(R.drawable.icon_default_hp)
				.showImageOnFail(R.drawable.icon_default_hp)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		init();
	}

	// 初始化
	private void init() {
		
		isSelected = new HashMap<String, Boolean>();

		// Duplicate paths collapse into a single key. A null list makes getCount return 0, so the
		// loop does not run.
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(mimagelist.get(i), false);
		}
	}

	public int getCount() {
		return mimagelist != null ? mimagelist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mimagelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_cameraalbum, parent, false);
			
			viewHolder.cb_cameraalbum_check = (CheckBox) convertView
					.findViewById(R.id.cb_cameraalbum_check);

			viewHolder.img_cameraalbum_localimg = (ImageView) convertView.findViewById(R.id.img_cameraalbum_localimg);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled view may come from position 0, where the box was hidden, so it is made
			// visible again before the row is bound.
			viewHolder.cb_cameraalbum_check.setVisibility(View.VISIBLE);
		}

		final String imageurl = (String) getItem(position);
		
		// Position 0 is always drawn as the camera entry. Its list value is fetched but not shown,
		// and its check box is hidden.
		if (position == 0) {
			// 第一项为拍照入口
			imageLoader.displayImage("drawable://2130837792", viewHolder.img_cameraalbum_localimg, options);
			viewHolder.cb_cameraalbum_check.setVisibility(View.GONE);
		} else {
			String path = StringUtils.NotEmpty(imageurl) ? ImageDownloader.Scheme.FILE.wrap(imageurl) : "drawable://2130837666";
			
			imageLoader.displayImage(path, viewHolder.img_cameraalbum_localimg, options);
			
			// The listener is replaced before setChecked below. So a state change during binding
			// runs this row's listener rather than the one left by the view's previous position,
			// and that listener still sends message 0.
			viewHolder.cb_cameraalbum_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					Log.i("AAA", "[imageurl_onCheckedChanged]:" + imageurl);
					if (isChecked) {
						// The contains check stops the same path from being added to the selection
						// twice.
						if (!m_application.containsSysImgs(imageurl)) {
							m_application.addSysImg(imageurl);
						}
					} else {
						m_application.removeSysImg(imageurl);
					}
					mHandler.sendEmptyMessage(0);
				}
			});

			// The state comes from the application selection, not from isSelected.
			viewHolder.cb_cameraalbum_check.setChecked(m_application.containsSysImgs(imageurl));
		}

		return convertView;
	}

	public final class ViewHolder {
		
		// 本地图片
		public ImageView img_cameraalbum_localimg;
		
		// 复选框
		public CheckBox cb_cameraalbum_check;
	}

	/**
	 * Swaps the list reference without rebuilding isSelected or calling notifyDataSetChanged.
	 */
	public void setList(List<String> imagelist) {
		mimagelist = imagelist;
	}
	
	public List<String> getPhotoList(){
		return mimagelist;
	}

	 /**
	  * Null items are ignored. Any other item is appended to the same list object the constructor
	  * or setList received.
	  */
	 public void addItem(final String item){
	        if (item!=null) {
	        	mimagelist.add(item);
			}
	 }
	 
	 public void clearItems(){
		 if (mimagelist!=null) {
			 mimagelist.clear();
	     }
	 }
}
