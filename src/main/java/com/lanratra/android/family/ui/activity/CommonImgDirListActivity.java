/*
 * Lists the device's image folders and leads into picking images from one of them. prev makes the
 * layout, display options and an empty items list, and find looks up the views; rend then needs
 * both, because it builds the adapter over items and starts loadDatas. A worker thread replaces
 * items with the scan result and signals the handler, which refills the adapter. Tapping a folder
 * hands its FileTraversal to CommonImgsChooserActivity. The chosen-image count comes from the
 * application's shared list and is re-read in onResume, so picks made in the chooser show on
 * return.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.common.ui.utility.ImageUtils;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.FileTraversal;
import com.lanratra.android.family.util.ImageTools;
import com.lanratra.android.family.util.StringUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonImgDirListActivity extends UBaseActivity {

	private static final Logger logger = LoggerFactory.getLogger(CommonImgDirListActivity.class);

	private ZuvAdapter<FileTraversal> adapter;

	/**
	 * Starts as an empty list so the adapter built in rend has a list to wrap; the load thread
	 * later swaps in the scanned list, and item taps index into it.
	 */
	private List<FileTraversal> items;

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

		// Loading, empty-URI and failure placeholders are all the launcher icon, and memory plus
		// disk caching lets a cover show again without reloading when its row scrolls back.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher) // resource
				.showImageForEmptyUri(R.drawable.ic_launcher) // resource or drawable
				.showImageOnFail(R.drawable.ic_launcher) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		items = new ArrayList<FileTraversal>();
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

		adapter = new ZuvAdapter<FileTraversal>(ViewStack.instance().currentActivity(), items, R.layout.activity_imgdir_item) {

			@SuppressWarnings("unchecked")
			@Override
			public void convert(ZuvViewHolder viewholder, FileTraversal item, int position) {
				// A row is filled only when the folder has a non-empty first image map; otherwise
				// the recycled row keeps the texts and cover it showed before.
				if (item != null && item.getDirImgs() != null && !item.getDirImgs().isEmpty() && item.getDirImgs().get(0) != null
						&& !item.getDirImgs().get(0).isEmpty()) {
					viewholder.setText(R.id.tv_dir_name, item.getDirName());
					viewholder.setText(R.id.tv_dir_img_num, item.getDirImgs().size() + "张");
					// Each key of the first image map is parsed as a long media id for a thumbnail
					// lookup, e.g. key "123" queries id 123; with several keys each found
					// thumbnail overwrites the cover, so the last one stays, and a non-numeric key
					// throws NumberFormatException.
					Map<String, String> firstMap = item.getDirImgs().get(0);
					Set<String> ids = firstMap.keySet();
					if (ids != null && !ids.isEmpty()) {
						for (String id : ids) {
							String thumImgPath = ImageUtils.ThumbnailsImagePathQuery(context, Long.parseLong(id));
							if (!StringUtil.isNullOrEmpty(thumImgPath)) {
								viewholder.setImageResource(R.id.iv_cover, "file://" + thumImgPath, options);
							}
						}
					}
				}
			}
		};

		lv_dirs.setAdapter(adapter);
		lv_dirs.setOnItemClickListener(new Listener());

		loadDatas();
	}

	private void loadDatas() {
		// The progress shown here is cancelled only in the handler, after the adapter is refilled.
		UIProgressUtil.showProgress(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the main thread. A result, empty too, posts the refresh
				// message, and the progress indicator is cancelled in that handler.
				items = ImageTools.LocalImgFileList(CommonImgDirListActivity.this);
				if (items != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so
	 * handleMessage runs there and can touch the adapter; the message carries no data and the
	 * result is read from items.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			logger.info("刷新数据");

			// Clearing before addAll replaces the rows instead of appending, so a second load does
			// not list folders twice.
			adapter.clear();
			adapter.addAll(items);
			adapter.notifyDataSetChanged();

			UIProgressUtil.cancelProgress();
		};
	};

	@Override
	protected void onResume() {
		super.onResume();

		List<String> imgs = m_application.getSysImgsChoosed();
		tv_choose_num.setText("选择了" + imgs.size() + "张");
	}

	private void proc_confrim_choose() {

		Intent intent_post = new Intent(CommonImgDirListActivity.this, ClassRingPostingActivity.class);
		startActivity(intent_post);
	}

	private class Listener implements AdapterView.OnItemClickListener, View.OnClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(CommonImgDirListActivity.this, CommonImgsChooserActivity.class);
			Bundle bundle = new Bundle();
			// The adapter was filled from items in the same order, so position picks the tapped
			// folder; it travels as a Parcelable under "data", the key the chooser reads.
			bundle.putParcelable("data", items.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
			case R.id.main_title_bar_left_btn: {
				finish();
				break;
			}
			// The posting screen is started first, then this list finishes so it does not stay
			// beneath it.
			case R.id.tv_confirm: {
				proc_confrim_choose();

				finish();
				break;
			}
			}
		}

	}
}
