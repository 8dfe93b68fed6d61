package com.lanratra.android.family.ui.fragment;

import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The pages of the feature intro, in list order: the group tab's pager adapter over the intro's
 * pages.
 */
public class FragmentFeatureAdapter extends FragmentGroupAdapter {

	public FragmentFeatureAdapter(FragmentManager fm, List<FragmentFeature> list) {
		super(fm, list);
	}
}
