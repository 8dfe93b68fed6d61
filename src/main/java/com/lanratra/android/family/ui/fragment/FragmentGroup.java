package com.lanratra.android.family.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.event.EnventChangTitleLeftText;
import com.lanratra.android.family.event.EnventTabTitleButtonTypeReq;
import com.lanratra.android.family.ui.activity.ClassRingCameraAlbumActivity;
import com.lanratra.android.family.ui.widget.TwinTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentGroup extends UBaseFragment implements MyKidConfig {
	private MyKidApplication    m_application;
	private ViewPager           mPager;
	private FragmentGroupAdapter mAdapter;

	private TextView            main_title_bar_left_txt;

	private TwinTextView        tb;
	private int                 type                   = 0;
	private boolean             leftbuttonstate        = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.fragment_layout_group, container, false);
		m_application = (MyKidApplication) getActivity().getApplication();

		FragmentGroupPublic fragmentGroupPublic = new FragmentGroupPublic();
		FragmentGroupPrivate fragmentGroupPrivate = new FragmentGroupPrivate();

		List<Fragment> list = new ArrayList<Fragment>();
		list.add(fragmentGroupPublic);
		list.add(fragmentGroupPrivate);

		main_title_bar_left_txt = (TextView) messageLayout.findViewById(R.id.main_title_bar_left_txt);

		mAdapter = new FragmentGroupAdapter(getChildFragmentManager(), list);

		mPager = (ViewPager) messageLayout.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case GROUP_FRAGMENT_PUBLIC_TAB_INDEX:
					tb.select(true);
					leftbuttonstate = false;
					break;
				case GROUP_FRAGMENT_PRIVATE_TAB_INDEX:
					tb.select(false);
					leftbuttonstate = false;
					break;
				}

				showTitleLeftButton(leftbuttonstate);
			}
		});

		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

		tb = new TwinTextView(getActivity());
		tb.setLeft("分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tb.select(true);
				mPager.setCurrentItem(GROUP_FRAGMENT_PUBLIC_TAB_INDEX);
				leftbuttonstate = false;
			}
		});

		tb.setRight("收藏", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tb.select(false);
				mPager.setCurrentItem(GROUP_FRAGMENT_PRIVATE_TAB_INDEX);
				leftbuttonstate = true;

				showTitleLeftButton(leftbuttonstate);
			}
		});

		setCenterView(tb);
		setRightImage(R.drawable.ic_main_title_add, listener);

		((TextView) getView().findViewById(R.id.label_tv_title)).setText("班级圈");

		setLeftImage(R.drawable.ic_main_title_back, listener);
		setLeftTitle("月份", listener);

		showTitleLeftButton(leftbuttonstate);
	}

	private void showTitleLeftButton(boolean leftbuttonstate) {
		main_title_bar_left_txt.setVisibility(View.GONE);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				if (type < 3) {
					type++;
				}
				EventBus.getDefault().post(new EnventTabTitleButtonTypeReq(type));
				changTitleButtonTXT(type);
				break;
			case R.id.main_title_bar_right_txt:
				m_application.clearSysImgs();
				startActivity(new Intent(getActivity(), ClassRingCameraAlbumActivity.class));
				break;
			default:
				break;
			}
		}
	};

	public void onEventMainThread(EnventChangTitleLeftText req) {
		type = req.getType();
		changTitleButtonTXT(type - 1);
	}

	public void changTitleButtonTXT(int type) {
		switch (type) {
		case 1: // 属于月份
			main_title_bar_left_txt.setText(getString(R.string.moon));
			break;
		case 2:
			main_title_bar_left_txt.setText(getString(R.string.year));
			break;
		case 3:
			main_title_bar_left_txt.setText(getString(R.string.year));
			break;
		}
	}
}
