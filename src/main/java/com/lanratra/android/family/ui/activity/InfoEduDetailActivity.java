/*
 * Shows one education notice handed over by the launching screen: its title, source, date, text
 * and any attached images. prev takes the InfoNoticeItem from the "notice" entry of the "data"
 * bundle extra and builds the image options. find looks up the text views, and rend fills them or
 * shows the no-content view when notice is null. Each photo becomes a full-width ImageView
 * appended to ll_imgs and is loaded asynchronously by the shared ImageLoader. The right title-bar
 * button replaces this screen with the notice history list.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoEduDetailActivity extends UBaseActivity {

	private static final Logger logger = LoggerFactory.getLogger(InfoEduDetailActivity.class);

	private Listener listener = new Listener();

	/** 应用 */
	private MyKidApplication m_application;

	private InfoNoticeItem notice;
	private TextView tv_title, tv_info_from, tv_info_time, tv_content, tv_nocontent;
	private ScrollView sv_content;
	private LinearLayout ll_imgs;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_info_detail);

		// The launching intent must carry a "data" bundle. A bundle without a "notice" entry
		// leaves notice null, which rend shows as no content.
		notice = (InfoNoticeItem) this.getIntent().getBundleExtra("data").get("notice");

		m_application = (MyKidApplication) this.getApplication();

		imageLoader = ImageLoader.getInstance();
		// The default icon covers loading, empty URIs and failures. The EXACTLY scale type decodes
		// each image scaled to the target view size.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_hp).showImageForEmptyUri(R.drawable.icon_default_hp)
				.showImageOnFail(R.drawable.icon_default_hp).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public void find() {
		sv_content = (ScrollView) this.findViewById(R.id.sv_content);
		tv_nocontent = (TextView) this.findViewById(R.id.tv_nocontent);

		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_info_from = (TextView) this.findViewById(R.id.tv_info_from);
		tv_info_time = (TextView) this.findViewById(R.id.tv_info_time);
		tv_content = (TextView) this.findViewById(R.id.tv_content);
	}

	@Override
	public void bind() {
	}

	@Override
	public void rend() {
		this.showTitleBar(true);
		this.setLeftTitle(this.getString(R.string.label_action_mainbar_back), listener);
		this.setLeftImage(R.drawable.ic_main_title_back, listener);
		this.setCenterTitle(this.getString(R.string.info_title_notice_edu_detail));
		this.setRightImage(R.drawable.icon_info_time, listener);
		// A null notice hides the scroll area and shows only the no-content text.
		if (notice == null) {
			sv_content.setVisibility(View.GONE);
			tv_nocontent.setVisibility(View.VISIBLE);
		} else {
			sv_content.setVisibility(View.VISIBLE);
			tv_nocontent.setVisibility(View.GONE);
			tv_title.setText(notice.getTitle());
			tv_info_from.setText(notice.getFrom());
			// The creation time is formatted by DateUtil.formatDateDM before display.
			tv_info_time.setText(DateUtil.formatDateDM(notice.getCreateTime()));
			tv_content.setText(notice.getContent());

			// 添加图片
			ll_imgs = (LinearLayout) this.findViewById(R.id.ll_imgs);
			if (notice == null || notice.getImgs() == null || notice.getImgs().size() == 0) {
				return;
			}

			// Each photo filename is turned into a full URL by getFileURL, and the image is loaded
			// into a newly created view.
			for (NsmUsersLastNotice.PhotoItem photo : notice.getImgs()) {
				String imgUrl = m_application.getFileURL(photo.getFilename());
				logger.info("imgUrl=" + imgUrl);
				ImageView iv = new ImageView(this);
				// Full width with WRAP_CONTENT height stacks the images vertically, each as tall
				// as its loaded content.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				iv.setLayoutParams(params);
				imageLoader.displayImage(imgUrl, iv, options);
				ll_imgs.addView(iv);
			}
			// The image container is made visible only after the photos have been added; a notice
			// without photos returns earlier and skips this.
			ll_imgs.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}

	class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt: {
				logger.info("back");
				InfoEduDetailActivity.this.finish();
			}
				break;
			case R.id.main_title_bar_right_txt: {
				// Opening the history list also finishes this detail screen, so pressing Back from
				// the history does not return here.
				InfoEduDetailActivity.this.startActivity(new Intent(InfoEduDetailActivity.this, InfoNoticesHistoryEdusActivity.class));
				InfoEduDetailActivity.this.finish();
			}
				break;
			default:
				break;
			}
		}
	};

}
