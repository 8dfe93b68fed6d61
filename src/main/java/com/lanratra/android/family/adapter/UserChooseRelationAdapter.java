/*
 * Shows a list of family relations, each with its own image, a name and a checkbox. The check
 * states are held in the public isSelected array, keyed by position. They start unchecked for
 * every row of the list passed to the constructor. Callers toggle isSelected, and getView copies
 * each entry into its row's checkbox.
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

import com.lanratra.android.family.R;
import com.lanratra.android.family.persist.FRelation;

import java.util.List;

public class UserChooseRelationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<FRelation> relationList;
	/**
	 * Public so that the screen can toggle entries and read which relations are checked.
	 */
	public SparseBooleanArray isSelected;

	public UserChooseRelationAdapter(Context context, List<FRelation> relationList) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.relationList = relationList;
		init();
	}

	/**
	 * Sets one false entry for each position of the list given to the constructor. With a null
	 * list, getCount is 0 and the array stays empty.
	 */
	private void init() {
		isSelected = new SparseBooleanArray();
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the adapter shows no rows.
		return relationList != null ? relationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return relationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_firstchooserelation, parent, false);
			viewHolder.img_fcr_childimg = (ImageView) convertView.findViewById(R.id.img_fcr_childimg);
			viewHolder.cb_fcr_choose = (CheckBox) convertView.findViewById(R.id.cb_fcr_choose);
			viewHolder.tv_fcr_childname = (TextView) convertView.findViewById(R.id.tv_fcr_childname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FRelation frelation = (FRelation) getItem(position);
		viewHolder.img_fcr_childimg.setImageResource(frelation.getRelationImg());
		// The checkbox is set from isSelected on every bind, so recycled rows stay in step with
		// it. Positions with no entry read as false.
		viewHolder.cb_fcr_choose.setChecked(isSelected.get(position));
		viewHolder.tv_fcr_childname.setText(frelation.getRelationName());

		return convertView;
	}

	public class ViewHolder {
		public ImageView img_fcr_childimg;
		public CheckBox cb_fcr_choose;
		public TextView tv_fcr_childname;
	}

}
