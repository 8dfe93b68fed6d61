/*
 * Shows the introduction screens as swipeable pages, then hands over to the login screen. prev
 * does all the setup: it locks portrait orientation, sets the layout and wraps each layout id in
 * PAGE_RES in a FragmentFeature. It then connects the pager to the adapter and the circle
 * indicator, starting at page 0. The remaining lifecycle methods are empty. procStart takes a
 * View, as click handlers do, and after a short delay starts UserLogonActivity and finishes this
 * screen.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.zuv.android.wspace.widget.viewpagerindicator.CirclePageIndicator;

import com.lanratra.android.family.R;
import com.lanratra.android.family.ui.fragment.FragmentFeature;
import com.lanratra.android.family.ui.fragment.FragmentFeatureAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 引导页面
 *
 */
public class FeatureActivity extends UViewRenderFragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(FeatureActivity.class);

    /**
     * Pages appear in array order; adding a layout id here adds one more page, and with it one
     * more indicator dot.
     */
    private int[] PAGE_RES = {
            R.layout.fragment_layout_feature1,
            R.layout.fragment_layout_feature5,
            R.layout.fragment_layout_feature6,
    };

    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private CirclePageIndicator mIndicator;

    @Override
    public void prev(Bundle savedInstanceState) {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
        this.setContentView(R.layout.activity_feature);
        logger.info("prev");

        List<FragmentFeature> pages = new ArrayList<>();
        for (int resid : PAGE_RES) {
            pages.add(new FragmentFeature(resid));
        }

        mIndicator = (CirclePageIndicator) this.findViewById(R.id.id_indicator);

        mViewPager = (ViewPager) this.findViewById(R.id.id_pager);

        mAdapter = new FragmentFeatureAdapter(getSupportFragmentManager(), pages);
        // The pager must have its adapter before it is handed to the indicator, which reads the
        // page count from that adapter.
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager, 0);
    }

    @Override
    public void find() {
    }

    @Override
    public void bind() {
    }

    @Override
    public void rend() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void post() {
    }

    public void procStart(View view) {
        // Posted with a 100 ms delay. Finishing after startActivity removes this screen from the
        // back stack, so pressing Back on the login screen does not return here.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FeatureActivity.this, UserLogonActivity.class);
                startActivity(intent);
                FeatureActivity.this.finish();
            }
        }, 100);

    }

}
