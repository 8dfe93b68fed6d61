/*
 * Shows the images of one folder in a grid with a checkbox on each and records ticks in the
 * application's shared selection. prev unpacks the FileTraversal from the "data" extra into items,
 * one "id,path" string per image. convert looks up each image's thumbnail by id, tags its checkbox
 * "id,path,thumbnail" and ticks it when the path is already chosen; onCheckedChanged adds or
 * removes that path. That shared list is the one the folder screens count on resume.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.common.ui.utility.ImageUtils;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.FileTraversal;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonImgsChooserActivity extends UBaseActivity {

	private static final Logger logger = LoggerFactory.getLogger(CommonImgsChooserActivity.class);

	private ZuvAdapter<String> adapter;

	private FileTraversal fileTraversal;

	private List<String> items;

	private GridView gv_imgs;

	private DisplayImageOptions options;

	private MyKidApplication m_application;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		init(R.layout.activity_imgs_chooser);

		m_application = (MyKidApplication) getApplication();

		// RGB_565 stores two bytes per pixel instead of four, and EXACTLY scales each image to the
		// cell's target size, keeping many grid thumbnails small in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_hp) // resource
																				   // id
				.showImageForEmptyUri(R.drawable.icon_default_hp) // resource or
																	 // drawable
				.showImageOnFail(R.drawable.icon_default_hp) // resource or
																// drawable
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		items = new ArrayList<String>();

		Intent intent = this.getIntent();
		// Each early return leaves items empty, so the grid shows nothing and the title falls back
		// to 选择照片.
		if (intent == null)
			return;
		fileTraversal = getIntent().getExtras().getParcelable("data");

		if (fileTraversal == null || fileTraversal.getDirImgs() == null || fileTraversal.getDirImgs().isEmpty())
			return;

		List<Map<String, String>> imgs = fileTraversal.getDirImgs();
		// Each map entry becomes "key,value", e.g. key "42" with value "/sdcard/DCIM/a.jpg" gives
		// "42,/sdcard/DCIM/a.jpg"; convert splits it back on the comma.
		for (Map<String, String> img : imgs) {
			for (String key : img.keySet()) {
				items.add(key + "," + img.get(key));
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
	public void post() {
	}

	@Override
	public void rend() {

		showTitleBar(true);

		setLeftImage(R.drawable.ic_main_title_back, new Listener());
		setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
		setCenterTitle(fileTraversal != null && !StringUtil.isNullOrEmpty(fileTraversal.getDirName()) ? fileTraversal.getDirName() : "选择照片");

		adapter = new ZuvAdapter<String>(ViewStack.instance().currentActivity(), items, R.layout.item_cameraalbum) {

			@Override
			public void convert(ZuvViewHolder viewholder, String item, int position) {
				String[] imgInfos = item.split(",");

				// imgInfos[0] is parsed as the long media id for the thumbnail lookup; a
				// non-numeric id throws NumberFormatException.
				String thumImgPath = ImageUtils.ThumbnailsImagePathQuery(context, Long.parseLong(imgInfos[0]));
				if (!StringUtil.isNullOrEmpty(thumImgPath)) {
					viewholder.setImageResource(R.id.img_cameraalbum_localimg, ImageDownloader.Scheme.FILE.wrap(thumImgPath), options);
					CheckBox cb = (CheckBox) viewholder.getView(R.id.cb_cameraalbum_check);
					// The listener and tag are set before setChecked, so restoring a recycled box
					// whose state differs fires onCheckedChanged for this image and calls
					// addSysImg or removeSysImg with a path already present or already absent.
					cb.setOnCheckedChangeListener(new Listener());
					cb.setTag(imgInfos[0] + "," + imgInfos[1] + "," + thumImgPath);
					cb.setChecked(m_application.getSysImgsChoosed().contains(imgInfos[1]));
				} else {
					// Without a thumbnail the image cannot be chosen here: the recycled box drops the
					// tag of the image it showed before, so a tap changes no selection.
					CheckBox cb = (CheckBox) viewholder.getView(R.id.cb_cameraalbum_check);
					cb.setTag(null);
					cb.setChecked(m_application.getSysImgsChoosed().contains(imgInfos[1]));
				}
			}
		};

		gv_imgs.setAdapter(adapter);
		gv_imgs.setOnItemClickListener(new Listener());
	}

	private class Listener implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
			case R.id.main_title_bar_left_btn: {
				finish();
				break;
			}
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Boxes from rows without a thumbnail carry a null tag and are ignored here.
			if (buttonView == null || buttonView.getTag() == null)
				return;
			String item = (String) buttonView.getTag();
			logger.info("item=" + item);
			if (!StringUtil.isNullOrEmpty(item)) {
				String[] imginfos = item.split(",");
				// The tag must yield a non-empty path at index 1 and thumbnail at index 2; only
				// the path is stored in the shared selection.
				if (imginfos.length == 0 || StringUtil.isNullOrEmpty(imginfos[1]) || StringUtil.isNullOrEmpty(imginfos[2]))
					return;

				if (isChecked) {
					m_application.addSysImg(imginfos[1]);
				}
				else {
					m_application.removeSysImg(imginfos[1]);
				}
			}
		}

	}
}
