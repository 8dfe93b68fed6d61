/*
 * Shows the course-wares attached to one notice as a grid of thumbnails with names, and plays a
 * course-ware when its play button is tapped. The notice arrives in the launching Intent. prev
 * reads it and builds the HTTP client and image options. find looks up the views, and rend uses
 * both to fill the title bar and either show a no-content message or bind an adapter over the
 * notice's course-wares. Tapping play sends a header request for the video URL, then opens either
 * the URL the server describes or the original URL.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.FileIntent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoNoticeCourseWareDetailActivity extends UBaseActivity {

    private static final Logger            logger = LoggerFactory.getLogger(InfoNoticeCourseWareDetailActivity.class);

    /**
     * One stateless Listener serves both title bar back controls and the right-hand history
     * control.
     */
    private Listener                       listener = new Listener();
    private GridView                       gv_coursewares;
    private TextView                       tv_nocontent;
    private TextView                       tv_info_time;

    private ZuvAdapter<NsmUsersLastNotice.CourseWareItem> adapter;
    private MyKidApplication               m_application;
    /**
     * Stays null when the "data" bundle has no "notice" entry, which makes rend show the
     * no-content view instead of the grid.
     */
    private NsmUsersLastNotice.ResultItem  notice;
    /**
     * Built once in prev and passed to every grid cell's image load, so all cells share the same
     * placeholder and caching rules.
     */
    private DisplayImageOptions            options;
    private SmartClient                    m_smartclient;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_info_edu_detail);
        // The launching Intent must carry a bundle under "data"; getBundleExtra returns null when
        // it is absent, and the chained get then throws NullPointerException.
        notice = (NsmUsersLastNotice.ResultItem) getIntent().getBundleExtra("data").get("notice");
        m_application = (MyKidApplication) getApplication();
        // Kept in a field because each VideoListener created in rend sends its header request
        // through this client.
        m_smartclient = new SmartClient(m_application);

        // The same default drawable covers loading, empty URI and failed loads, and images are
        // cached both in memory and on disk, so scrolling back to a cell does not refetch its
        // thumbnail.
        options = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.icon_default_hp) // default image before loading
                .showImageForEmptyUri(R.drawable.icon_default_hp) // default image for empty uri
                .showImageOnFail(R.drawable.icon_default_hp) // default image for fail loading
                .cacheInMemory(true)// cache in memory
                .cacheOnDisk(true)// cache on disk
                .build();
    }

    @Override
    public void find() {
        tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
        tv_info_time = (TextView) findViewById(R.id.tv_info_time);
        gv_coursewares = (GridView) findViewById(R.id.gv_coursewares);
    }

    @Override
    public void rend() {
        showTitleBar(true);
        setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
        setLeftImage(R.drawable.ic_main_title_back, listener);
        setCenterTitle(getString(R.string.info_title_notice_courseware_detail));
        setRightImage(R.drawable.icon_info_time, listener);
        // rend reads notice from prev and the views from find, so both must have run before this
        // point.
        if (null == notice) {
            gv_coursewares.setVisibility(View.GONE);
            tv_nocontent.setVisibility(View.VISIBLE);
        } else {
            gv_coursewares.setVisibility(View.VISIBLE);
            tv_nocontent.setVisibility(View.GONE);
            // Only the creation time is shown here, formatted by DateUtil.formatDateDM.
            tv_info_time.setText(DateUtil.formatDateDM(notice.getCreatetime()));
            List<NsmUsersLastNotice.CourseWareItem> coursewares = notice.getCoursewares();
            // The adapter is built over the notice's own course-ware list, and convert runs once
            // per visible cell to fill it from that item.
            adapter = new ZuvAdapter<NsmUsersLastNotice.CourseWareItem>(ViewStack.instance().currentActivity(), coursewares, R.layout.activity_info_courseware_item) {
                @Override
                public void convert(ZuvViewHolder viewHolder, NsmUsersLastNotice.CourseWareItem courseware, int position) {
                    // An empty thumbnail name falls back to a fixed drawable URI string; either
                    // value is then passed through getFileURL before loading.
                    String thumbUrl = StringUtils.NotEmpty(courseware.getThumbfile()) ? courseware.getThumbfile() : "drawable://2130837666";
                    viewHolder.setImageResource(R.id.img_cpselected_photo, m_application.getFileURL(thumbUrl), options);
                    // Each cell gets its own VideoListener holding the video URL resolved by
                    // getVideoURL at bind time, so a tap always plays the item drawn in that cell.
                    viewHolder.setOnClickListener(R.id.img_cpselected_player, new VideoListener(m_application.getVideoURL(courseware.getWarefile())));
                    viewHolder.setText(R.id.tv_cpselected_chaptername, courseware.getWarename());
                }
            };
            gv_coursewares.setAdapter(adapter);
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

    class Listener implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

        @Override
        public void onClick(View v) {
            // Both back controls just close the screen; the history control opens the course-ware
            // history and also finishes this activity, so back from history does not return here.
            switch (v.getId()) {
            case R.id.main_title_bar_left_btn:
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            case R.id.main_title_bar_right_txt:
                startActivity(new Intent(InfoNoticeCourseWareDetailActivity.this, DiscoverCourseWareHisActivity.class));
                finish();
                break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Resolves the playable address for one course-ware by asking the server before opening it in
     * a media player.
     */
    private class VideoListener implements android.view.View.OnClickListener {

        private String murl;

        public VideoListener(String url) {
            murl = url;
        }

        @Override
        public void onClick(View v) {

            // A header request with no parameters; both callbacks end by starting a media Intent,
            // so a tap always tries to play something.
            m_smartclient.getheader(murl, null, new SmartCallback<Result>() {

                @Override
                public void onFailure(int statusCode, String message) {
                    // When the header request fails, the unresolved URL is opened as-is, so
                    // playback is still attempted.
                    Intent intent = FileIntent.getMediaIntent(murl);
                    startActivity(intent);
                }

                @Override
                public void onSuccess(int statusCode, Result result) {
                    String vu = murl;
                    // A non-empty description replaces the URL: a description of "x" plays "x". A
                    // null result or empty description keeps murl.
                    if (null != result && StringUtils.NotEmpty(result.getDescription())) {
                        vu = result.getDescription();
                    }
                    logger.info("播放课件：" + vu);
                    Intent intent = FileIntent.getMediaIntent(vu);
                    startActivity(intent);
                }
            });

        }
    }
}
