package com.lanratra.android.family.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the feature intro, in list order.
 */
public class FragmentFeatureAdapter extends FragmentPagerAdapter {
	private List<FragmentFeature> m_list;

	public FragmentFeatureAdapter(FragmentManager fm, List<FragmentFeature> list) {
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
