package com.lanratra.android.family.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the feature intro: it shows the layout it was made with. The layout id is kept in
 * the arguments, so the page can be made again when the activity is restored.
 */
public class FragmentFeature extends Fragment {

	private static final String ARG_LAYOUT = "layout";

	public FragmentFeature() {
	}

	public FragmentFeature(int layoutRes) {
		Bundle args = new Bundle();
		args.putInt(ARG_LAYOUT, layoutRes);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
	}
}
