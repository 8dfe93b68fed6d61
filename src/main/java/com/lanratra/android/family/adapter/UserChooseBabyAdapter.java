/*
 * Shows a list of babies, each with an icon for boy or girl, a name and a checkbox. The check
 * states are kept in the public selectMap, keyed by list position, and not in the views. Callers
 * change selectMap, and getView copies it into each checkbox whenever a row is bound.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.family.R;

import java.util.ArrayList;
import java.util.List;

public class UserChooseBabyAdapter extends BaseAdapter {
	/**
	 * Maps each row position to its checked state. It is public so that the owning screen can
	 * toggle entries and read the selection.
	 */
	public SparseBooleanArray selectMap;
	private LayoutInflater mInflater;
	private List<Baby> mList;

	public UserChooseBabyAdapter(Context context) {
		selectMap = new SparseBooleanArray();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = new ArrayList<Baby>();
	}

	/**
	 * Takes the new list and sets each of its positions to unchecked. The map is not cleared, so
	 * entries for positions past the new list's end keep their old values. Nothing is redrawn
	 * here.
	 */
	public void setData(List<Baby> list) {
		if (list != null) {
			mList = list;
			for (int i = 0; i < mList.size(); i++) {
				selectMap.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_firstchoosechild, parent, false);
			viewHolder.iv_ucb_logo = (ImageView) convertView.findViewById(R.id.img_fcc_childimg);
			viewHolder.cb_ucb_check = (CheckBox) convertView.findViewById(R.id.cb_fcc_choose);
			viewHolder.tv_ucb_name = (TextView) convertView.findViewById(R.id.tv_fcc_childname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Baby baby = (Baby) getItem(position);
		viewHolder.iv_ucb_logo.setImageResource(baby.isMale() ? R.drawable.icon_fristchoosechild_boy : R.drawable.icon_fristchoosechild_girl);
		// The checkbox is set from selectMap on every bind, so a recycled row never shows another
		// row's state. A position with no entry in the map reads as false.
		viewHolder.cb_ucb_check.setChecked(selectMap.get(position));
		viewHolder.tv_ucb_name.setText(baby.getBabyName());
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_ucb_logo;
		public CheckBox cb_ucb_check;
		public TextView tv_ucb_name;
	}

}
