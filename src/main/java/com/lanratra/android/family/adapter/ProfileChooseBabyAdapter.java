/*
 * Fills a single-choice list of babies, one radio button per child, and checks the button whose
 * baby id equals lastBabyId. Each row's background depends on where it sits: a lone row, the top
 * row, the bottom row or a middle row. setData and setLastBabyId only change fields, so callers
 * must call notifyDataSetChanged to redraw.
 */
package com.lanratra.android.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.family.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileChooseBabyAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Baby> mList;
	private long lastBabyId;
	public ProfileChooseBabyAdapter(Context context, long lastBabyId){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = new ArrayList<Baby>();
		this.lastBabyId = lastBabyId;
	}
	
	/**
	 * A null list is ignored, so the adapter keeps its previous list, or the empty one set up by
	 * the constructor.
	 */
	public void setData(List<Baby> list){		
		if(list != null) 
			mList = list;
	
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_choosechild, parent, false);
			viewHolder.rb_mychilditem = (RadioButton)convertView.findViewById(R.id.rb_mychilditem);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
			// A recycled button is unchecked first, because the code below only ever checks a
			// button and never unchecks it.
			viewHolder.rb_mychilditem.setChecked(false);
		}
			
		// Picks the shape from the row's position. With one row it uses the all-round background.
		// With three rows it uses upper, middle and lower.
		if (getCount() == 1) {
			viewHolder.rb_mychilditem.setBackgroundResource(R.drawable.bg_button_all);
		} else if (position == 0) {
			viewHolder.rb_mychilditem
					.setBackgroundResource(R.drawable.bg_button_upperport);
		} else if (position == getCount() - 1) {
			viewHolder.rb_mychilditem
					.setBackgroundResource(R.drawable.bg_button_lowerport);
		} else {
			viewHolder.rb_mychilditem
					.setBackgroundResource(R.drawable.bg_button_middle);
		}
		final Baby baby = (Baby)getItem(position);
		// Only the row whose baby id matches lastBabyId is checked, so if nothing matches, no row
		// is checked.
		if(lastBabyId == baby.getBabyId()) {
			viewHolder.rb_mychilditem.setChecked(true);
		}
		
		viewHolder.rb_mychilditem.setText(baby.getBabyName());
		viewHolder.rb_mychilditem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {			
			}
		});
		return convertView;	
	}
	
	public void setLastBabyId(long babyid) {
		lastBabyId = babyid;
	}
	
	class ViewHolder {
		RadioButton rb_mychilditem;	
	}
}
