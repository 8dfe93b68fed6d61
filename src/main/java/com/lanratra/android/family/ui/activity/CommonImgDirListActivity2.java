/*
 * Lists the folders that hold images found through a MediaStore query, headed by an "all photos"
 * summary row. getImgs runs the query on a worker thread, groups rows by parent directory into
 * mImageFloders and sums totalCount, then posts message 272; mHandler, on the activity's thread,
 * replaces the adapter contents, prepends the summary row, shows the total in the title and ends
 * the progress. Tapping a folder row sends its ImageFloder to CommonImgsChooserActivity2, confirm
 * opens ClassRingPostingActivity, and onResume re-reads the shared chosen-image count so picks
 * from the chooser show on return.
 */
package com.lanratra.android.family.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.persist.ImageFloder;
import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.StringUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonImgDirListActivity2 extends UBaseActivity {

	private static final Logger logger = LoggerFactory.getLogger(CommonImgDirListActivity2.class);

	private ZuvAdapter<ImageFloder> adapter;

	private List<ImageFloder> items;

	private ListView lv_dirs;

	private DisplayImageOptions options;

	private TextView tv_choose_num;
	private TextView tv_confirm;

	private MyKidApplication m_application;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		init(R.layout.activity_imgdir_list);

		m_application = (MyKidApplication) getApplication();

		// Every placeholder is icon_default_hp, and memory plus disk caching lets covers redisplay
		// as rows scroll.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_hp) // resource
																				   // id
				.showImageForEmptyUri(R.drawable.icon_default_hp) // resource or
																	 // drawable
				.showImageOnFail(R.drawable.icon_default_hp) // resource or
																// drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		items = new ArrayList<ImageFloder>();
	}

	@Override
	public void bind() {
		tv_confirm.setOnClickListener(new Listener());
	}

	@Override
	public void destroy() {
	}

	@Override
	public void find() {
		lv_dirs = (ListView) findViewById(R.id.lv_imgdir);

		tv_choose_num = (TextView) findViewById(R.id.tv_choose_num);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
	}

	@Override
	public void post() {
	}

	@Override
	public void rend() {

		showTitleBar(true);

		setLeftImage(R.drawable.ic_main_title_back, new Listener());
		setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
		setCenterTitle("系统相册");

		adapter = new ZuvAdapter<ImageFloder>(ViewStack.instance().currentActivity(), items, R.layout.activity_imgdir_item) {

			@Override
			public void convert(ZuvViewHolder viewholder, ImageFloder item, int position) {
				if (item != null) {
					// A folder with a blank name is shown with the fixed label 文件夹.
					viewholder.setText(R.id.tv_dir_name, StringUtil.isNullOrEmpty(item.getName()) ? "文件夹" : item.getName());
					viewholder.setText(R.id.tv_dir_img_num, item.getCount() + "张");

					// Without a first image path the cover view is left as the recycled row had
					// it.
					if (!StringUtil.isNullOrEmpty(item.getFirstImagePath())) {
						viewholder.setImageResource(R.id.iv_cover, "file://" + item.getFirstImagePath(), options);
					}
				}
			}
		};

		lv_dirs.setAdapter(adapter);
		lv_dirs.setOnItemClickListener(new Listener());

		loadDatas();
	}

	private void loadDatas() {
		// 扫描图片
		getImgs();
	}

	@Override
	protected void onResume() {
		super.onResume();

		List<String> imgs = m_application.getSysImgsChoosed();
		tv_choose_num.setText("选择了" + imgs.size() + "张");
	}

	private void proc_confrim_choose() {

		Intent intent_post = new Intent(CommonImgDirListActivity2.this, ClassRingPostingActivity.class);
		startActivity(intent_post);
	}

	// 临时的辅助类，用于防止同一个文件夹的多次扫描
	private HashSet<String> mDirPaths = new HashSet<String>();

	/**
	 * Filled only by the worker thread and read by the handler after message 272, which is sent
	 * once the loop has finished adding.
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	/**
	 * 利用ContentProvider在子线程中扫描手机中的图片，按文件夹统计图片数量
	 */
	private void getImgs() {

		UIProgressUtil.showProgress(this);

		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor mCursor = null;
				String firstImage = null;

				try {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// The resolver comes from whichever activity ViewStack reports as current when
					// the thread runs.
					ContentResolver mContentResolver = ViewStack.instance().currentActivity().getContentResolver();

					// The three placeholders are OR'ed and bound to selectionArgs in order;
					// sorting by DATE_MODIFIED descending makes the first row seen for any folder
					// its newest image, which becomes that folder's cover.
					String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=?";
					String[] selectionArgs = { "image/jpeg", "image/png", "image/jpg" };
					final String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc";

					// 只查询jpeg和png的图片
					mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs, sortOrder);
					Log.i("AAA", "[张三cursor.getCount():]" + mCursor.getCount());

					logger.info("count=" + mCursor.getCount());

					while (mCursor.moveToNext()) {
						// 获取图片的路径
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

						// 拿到第一张图片的路径
						if (firstImage == null) {
							firstImage = path;
						}
						// 获取该图片的父路径名
						File parentFile = new File(path).getParentFile();

						if (parentFile == null) {
							continue;
						}

						// The count comes from listing the directory on disk, not from cursor
						// rows, so it can include files the query did not return; endsWith is
						// case-sensitive, so with a.jpg, b.png, c.gif and D.JPG only 2 are
						// counted.
						String[] files = parentFile.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
									return true;
								}

								return false;
							}
						});

						// File.list returns null when the directory cannot be read; such folders
						// are not put into mDirPaths, so each later row from them lists the
						// directory again.
						if (files == null || files.length == 0) {
							continue;
						}

						String dirPath = parentFile.getAbsolutePath();
						// 利用一个HashSet防止多次扫描同一个文件夹
						if (mDirPaths.contains(dirPath)) {
							continue;
						}
						mDirPaths.add(dirPath);
						// 初始化imageFloder
						ImageFloder imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);

						int picSize = files.length;

						// Folders of 3 and 5 images give totalCount 8, which the handler shows in
						// the title and in the summary row.
						totalCount += picSize;

						imageFloder.setCount(picSize);
						mImageFloders.add(imageFloder);

						// mPicsSize ends as the largest single-folder count.
						if (picSize > mPicsSize) {
							mPicsSize = picSize;
						}
					}

					mDirPaths = null;
					// 扫描完成，辅助的HashSet也就可以释放内存了
					mHandler.sendEmptyMessage(272);
				}
				catch (Exception e) {
					logger.error(e.getMessage(), e);
					// done all the same: the folders found so far are shown and the progress ends
					mHandler.sendEmptyMessage(272);
				}
				finally {
					// Runs on both the success and the exception path, so the cursor is closed
					// either way.
					if (mCursor != null && !mCursor.isClosed()) {
						mCursor.close();
					}
				}
			}
		}).start();

	}

	private int mPicsSize;
	/**
	 * Written by the worker thread and read by the handler only after message 272 arrives.
	 */
	private int totalCount = 0;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 272 must match the code the worker sends on both its success and its error path.
			case 272: {
				// With no folders found the adapter is left unchanged and only the progress is
				// cancelled.
				if (mImageFloders != null && !mImageFloders.isEmpty()) {

					logger.info("floder size=" + mImageFloders.size());

					setRightTitle("一共" + totalCount + "张", null);

					// The summary row is added at index 0 after replaceAll, so every folder row
					// sits one position later than in mImageFloders.
					adapter.replaceAll(mImageFloders);
					if (mImageFloders != null && mImageFloders.get(0) != null) {
						adapter.add(0, new ImageFloder("", mImageFloders.get(0).getFirstImagePath(), "所有照片", totalCount));
					}

					adapter.notifyDataSetChanged();
				}

				UIProgressUtil.cancelProgress();
				break;
			}
			}
		};
	};

	private class Listener implements AdapterView.OnItemClickListener, View.OnClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Position 0 is the summary row; tapping it goes back instead of opening a chooser.
			if (position == 0) {
				onBackPressed();
			}
			else {
				Object obj = parent.getItemAtPosition(position);
				if (obj != null) {
					ImageFloder folder = (ImageFloder) parent.getItemAtPosition(position);
					Intent intent = new Intent(CommonImgDirListActivity2.this, CommonImgsChooserActivity2.class);
					Bundle bundle = new Bundle();
					// The folder travels as a Serializable under "data".
					bundle.putSerializable("data", folder);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
			case R.id.main_title_bar_left_btn: {
				finish();
				break;
			}
			// Confirm starts the posting screen, then this list finishes.
			case R.id.tv_confirm: {
				proc_confrim_choose();

				finish();
				break;
			}
			}
		}

	}
}
