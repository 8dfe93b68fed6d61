/*
 * Shows one notice passed in through the launching Intent: its title, sender, formatted time, body
 * text and any attached photos. Photos are added as full-width images loaded asynchronously. prev
 * reads the notice and prepares the image loader and display options, find looks up the views, and
 * rend fills them, or shows a no-content message when the notice is missing.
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

public class InfoNoticeDetailActivity extends UBaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(InfoNoticeDetailActivity.class);

    /**
     * One stateless Listener handles the back controls and the history control in the title bar.
     */
    private Listener            listener = new Listener();
    private ScrollView          sv_content;
    private TextView            tv_title;
    private TextView            tv_nocontent;
    private TextView            tv_info_from;
    private TextView            tv_info_time;
    private TextView            tv_content;
    private LinearLayout        ll_imgs;

    /**
     * Null when the "data" bundle has no "notice" entry; rend then hides the scroll view and shows
     * the no-content text.
     */
    private InfoNoticeItem      notice;
    private ImageLoader         imageLoader;
    private DisplayImageOptions options;
    private MyKidApplication    m_application;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_info_detail);
        // Requires a "data" bundle extra; without it getBundleExtra returns null and this chained
        // call throws NullPointerException.
        notice = (InfoNoticeItem) getIntent().getBundleExtra("data").get("notice");
        m_application = (MyKidApplication) getApplication();
        imageLoader = ImageLoader.getInstance();

        // EXACTLY scaling, together with the default drawable for loading, empty and failed
        // states, applies to every photo appended in rend.
        options = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.icon_default_hp) // default image before loading
                .showImageForEmptyUri(R.drawable.icon_default_hp) // default image for empty uri
                .showImageOnFail(R.drawable.icon_default_hp) // default image for fail loading
                .cacheInMemory(true)// cache in memory
                .cacheOnDisk(true)// cache on disk
                .imageScaleType(ImageScaleType.EXACTLY) // exactly
                .build();
    }

    @Override
    public void find() {
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_info_from = (TextView) findViewById(R.id.tv_info_from);
        tv_info_time = (TextView) findViewById(R.id.tv_info_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_imgs = (LinearLayout) findViewById(R.id.ll_imgs);
    }

    @Override
    public void rend() {
        showTitleBar(true);
        setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
        setLeftImage(R.drawable.ic_main_title_back, listener);
        setCenterTitle(getString(R.string.info_title_notice_detail));
        setRightImage(R.drawable.icon_info_time, listener);
        // rend depends on the notice from prev and the views from find having been set up first.
        if (null == notice) {
            sv_content.setVisibility(View.GONE);
            tv_nocontent.setVisibility(View.VISIBLE);
        } else {
            sv_content.setVisibility(View.VISIBLE);
            tv_nocontent.setVisibility(View.GONE);
            tv_title.setText(notice.getTitle());
            tv_info_from.setText(notice.getFrom());
            // The creation time is shown in the day-month form produced by DateUtil.formatDateDM.
            tv_info_time.setText(DateUtil.formatDateDM(notice.getCreateTime()));
            tv_content.setText(notice.getContent());
            //判断通知是否有图片
            if (notice == null || notice.getImgs() == null || notice.getImgs().size() == 0)
                return;

            //通知有图片，创建图片组建，填充内容
            for (NsmUsersLastNotice.PhotoItem photo : notice.getImgs()) {
                // Each photo gets a new ImageView matching the parent width, wrapping its height
                // and with zero margins, appended in list order. ImageLoader fills it later from
                // the URL that getFileURL builds out of the photo's file name.
                String imgUrl = m_application.getFileURL(photo.getFilename());
                logger.info("imgUrl=" + imgUrl);
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                iv.setLayoutParams(params);
                imageLoader.displayImage(imgUrl, iv, options);
                ll_imgs.addView(iv);
            }
            // The image container is switched on only after the loop has run. A notice with no
            // photos returns early above and leaves the container as the layout defines it.
            ll_imgs.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void bind() {

    }

    @Override
    public void post() {

    }

    @Override
    public void destroy() {

    }

    class Listener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Back closes the screen; the history control opens the notice history and finishes
            // this activity so back from there skips it.
            switch (v.getId()) {
            case R.id.main_title_bar_left_btn:
            case R.id.main_title_bar_left_txt:
                logger.info("back");
                finish();
                break;
            case R.id.main_title_bar_right_txt:
                startActivity(new Intent(InfoNoticeDetailActivity.this, InfoNoticesHistoryNewActivity.class));
                finish();
                break;
            }
        }
    }
}
