package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.persist.ImageFloder;
import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.StringUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonImgsChooserActivity2 extends UBaseActivity {
	private static final Logger logger = LoggerFactory.getLogger(CommonImgsChooserActivity2.class);
	private MyKidApplication m_application;
	private DisplayImageOptions options;

	private ImageFloder imageFloder;
	private File[] files;
	private GridView gv_imgs;
	private ZuvAdapter<File> adapter;
	private List<File> items;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_imgs_chooser);

		m_application = (MyKidApplication) this.getApplication();
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves thumbnail memory. EXACTLY
		// scales each decode to the target view size.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_hp)
				.showImageForEmptyUri(R.drawable.icon_default_hp).showImageOnFail(R.drawable.icon_default_hp)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).build();
		items = new ArrayList<File>();
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getSerializable("data") != null) {
				imageFloder = (ImageFloder) bundle.getSerializable("data");
			}
		}
	}

	@Override
	public void bind() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void find() {
		gv_imgs = (GridView) findViewById(R.id.gv_imgs);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		setLeftImage(R.drawable.ic_main_title_back, new Listener());
		setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
		this.setCenterTitle((null != imageFloder && !StringUtil.isNullOrEmpty(imageFloder.getName()))
				? imageFloder.getName() : "相册");
		adapter = new ZuvAdapter<File>(ViewStack.instance().currentActivity(), items, R.layout.item_cameraalbum) {
			@Override
			public void convert(ZuvViewHolder viewholder, File item, int position) {
				if (item != null && item.exists()) {
					viewholder.setImageResource(R.id.img_cameraalbum_localimg,
							ImageDownloader.Scheme.FILE.wrap(item.getAbsolutePath()), options);
					CheckBox cb = viewholder.getView(R.id.cb_cameraalbum_check);
					cb.setOnCheckedChangeListener(new Listener());
					cb.setTag(item.getAbsolutePath());
					// The listener and tag are set before setChecked, so any change this fires
					// updates the chosen set under this row's path. The checked state comes from
					// the application-wide set, so it survives scrolling and reopening the screen.
					cb.setChecked(m_application.getSysImgsChoosed().contains(item.getAbsolutePath()));
				}
			}
		};
		gv_imgs.setAdapter(adapter);
		gv_imgs.setOnItemClickListener(new Listener());
		this.loadDatas();
	}

	@Override
	public void post() {
	}

	private class Listener implements AdapterView.OnItemClickListener, View.OnClickListener,
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt: {
				finish();
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (null != buttonView) {
				if (null != buttonView.getTag()) {
					String item = (String) buttonView.getTag();
					logger.info("item=" + item);
					if (StringUtil.isNullOrEmpty(item))
						return;

					if (isChecked) {
						m_application.addSysImg(item);
					} else {
						m_application.removeSysImg(item);
					}
				}
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the adapter. An empty
	 * result leaves the grid unchanged, but the progress dialog is always dismissed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != items && !items.isEmpty()) {
				adapter.clear();
				adapter.addAll(items);
				adapter.notifyDataSetChanged();
			}
			UIProgressUtil.cancelProgress();
		};
	};

	/**
	 * 加载所选相册目录下的图片，按修改时间从新到旧排序。
	 */
	private void loadDatas() {
		// Shown before the worker starts. Only mHandler dismisses it, which is why the worker
		// always sends a message.
		UIProgressUtil.showProgress(ViewStack.instance().currentActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (null != imageFloder && !StringUtil.isNullOrEmpty(imageFloder.getDir())) {
					File selectedFolder = new File(imageFloder.getDir());
					Log.i("AAA", "[selectedFolder:]" + selectedFolder);
					// listFiles returns null when the directory is missing or unreadable, hence
					// the null check below. Suffix matching is case-sensitive and does not include
					// the dot.
					files = selectedFolder.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith("jpg") || filename.endsWith("jpeg") || filename.endsWith("png");
						}
					});
					if (files != null && files.length > 0) {
						Arrays.sort(files, new Comparator<File>() {
							@Override
							public int compare(File f1, File f2) {
								// Sorts newest first. If f1 was modified at 1000 ms and f2 at 2000
								// ms, diff is 1000, so this returns 1 and f2 sorts ahead.
								// Returning only the sign avoids truncating the long difference to
								// an int.
								long diff = f2.lastModified() - f1.lastModified();
								if (diff > 0)
									return 1;
								else if (diff == 0)
									return 0;
								else
									return -1;
							}
						});
						// A fixed-size list backed by the sorted array. The handler copies it into
						// the adapter.
						items = Arrays.asList(files);
					}
				}
				// 无论是否找到图片都通知界面，以便关闭进度框
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

}
