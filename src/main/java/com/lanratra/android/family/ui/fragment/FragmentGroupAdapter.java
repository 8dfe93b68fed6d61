package com.lanratra.android.family.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentGroupAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> m_list;

	public FragmentGroupAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		this.m_list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return this.m_list.get(position);
	}

	@Override
	public int getCount() {
		return this.m_list.size();
	}
}
