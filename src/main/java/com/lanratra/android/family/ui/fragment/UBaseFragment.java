/*
 * Base fragment that drives a shared title bar, which holds either a centered title or a custom
 * center view plus left and right text or image buttons, and a processing overlay, all found by id
 * in the subclass's layout. Subclasses must call init() once their view exists, before any other
 * helper, because every helper uses the views it looks up; each setter first makes the title bar
 * visible.
 */
package com.lanratra.android.family.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratra.android.family.R;

public class UBaseFragment extends Fragment {

	/** 
	 * 进度 
	 */  
	private View mProcStatus;
	
	protected RelativeLayout layout;
	protected FrameLayout titleContainer; 
	protected TextView titleTxt;
	protected TextView leftTxt, rightTxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * getView() is only available after onCreateView has returned a view, so calling this earlier
	 * fails.
	 */
	protected void init() { 
		mProcStatus = getView().findViewById(R.id.layout_processing_status); 
		layout = (RelativeLayout) getView().findViewById(R.id.layout_main_title_bar);
		titleContainer = (FrameLayout) getView().findViewById(R.id.container_title);
		titleTxt = (TextView) getView().findViewById(R.id.label_tv_title); 
		leftTxt = (TextView) getView().findViewById(R.id.main_title_bar_left_txt);
		rightTxt = (TextView) getView().findViewById(R.id.main_title_bar_right_txt);
	} 
	
	/**
	 * INVISIBLE keeps the bar's space, unlike showTitleBar(false), which uses GONE.
	 */
	protected void hideTitleBar() {
		layout.setVisibility(View.INVISIBLE);
	}
	
	protected void showTitleBar(boolean show) {
		// Hiding only happens from VISIBLE, so a bar made INVISIBLE by hideTitleBar stays
		// INVISIBLE after showTitleBar(false).
		if (show && !layout.isShown()) {
			layout.setVisibility(View.VISIBLE);
		}
		if (!show && layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
		}
	}
	
	protected void showProgress(boolean show) {
		if (show) {
			// Returning true consumes every touch on the overlay, so views beneath it receive none
			// while it is shown.
			mProcStatus.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) { 
					v.performClick();
					return true; 
				} 
			}); 
			mProcStatus.setVisibility(View.VISIBLE); 
		} else {
			mProcStatus.setVisibility(View.GONE); 
		}
	}

	protected void setBackgroundColor(int color) {
		layout.setBackgroundColor(color);
	}
	
	protected void setBackgroundResource(int resid) {
		layout.setBackgroundResource(resid);
	}
	
	public String getCenterTitle() {
		return titleTxt.getText().toString();
	}
	
	/**
	 * A center title and a center view exclude each other: each setter hides the other's view.
	 */
	protected void setCenterTitle(String title) {
		showTitleBar(true); 
		
		titleContainer.setVisibility(View.GONE);
		
		titleTxt.setText(title);
		titleTxt.setVisibility(View.VISIBLE);
	} 
	
	/**
	 * Resolves a string resource id and delegates to the String overload.
	 */
	protected void setCenterTitle(int resid) {
		setCenterTitle(getResources().getString(resid));
	}
	
	protected void setCenterView(View view) {
		showTitleBar(true); 
		
		titleTxt.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layParams.gravity = Gravity.CENTER;
		
		// Clearing first leaves only the latest custom view in the container.
		titleContainer.removeAllViews();
		titleContainer.addView(view, layParams);
		titleContainer.setVisibility(View.VISIBLE);
	}

	protected void showLeft(boolean show) {
		if (show && !leftTxt.isShown()) {
			leftTxt.setVisibility(View.VISIBLE); 
		} 
		if (!show && leftTxt.getVisibility() == View.VISIBLE) {
			leftTxt.setVisibility(View.GONE);
		} 
	}
	
	protected void showRight(boolean show) {
		if (show && !rightTxt.isShown()) {
			rightTxt.setVisibility(View.VISIBLE);
		}
		if (!show && rightTxt.getVisibility() == View.VISIBLE) {
			rightTxt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes a null listener, which removes any earlier click handler from the left text.
	 */
	protected void setLeftTitle(String title) {
		setLeftTitle(title, null);
	} 
	
	protected void setLeftTitle(String title, View.OnClickListener listener) {
		showTitleBar(true);
		leftTxt.setText(title);
		leftTxt.setVisibility(View.VISIBLE); 
		leftTxt.setOnClickListener(listener); 
	} 
	
	protected void setLeftImage(int resid) {
		setLeftImage(resid, null);
	}
	
	protected void setLeftImage(int resid, View.OnClickListener listener) {
		showTitleBar(true);
		Drawable leftimg = getResources().getDrawable(resid);
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable gets its
		// minimum width and height.
		leftimg.setBounds(0, 0, leftimg.getMinimumWidth(), leftimg.getMinimumHeight());
		leftTxt.setCompoundDrawables(leftimg, null, null, null);
		leftTxt.setVisibility(View.VISIBLE);
		leftTxt.setOnClickListener(listener);
	}
	
	protected void setRightTitle(String title, View.OnClickListener listener) {
		showTitleBar(true);
		
		// Removing any image leaves the text alone, just as setRightImage clears the text before
		// adding its image.
		rightTxt.setCompoundDrawables(null, null, null, null);
		
		rightTxt.setText(title); 
		rightTxt.setVisibility(View.VISIBLE); 
		rightTxt.setOnClickListener(listener);
	} 
	
	protected void setRightImage(int resid, View.OnClickListener listener) {
		showTitleBar(true);
		
		rightTxt.setText("");
		
		Drawable rightimg = getResources().getDrawable(resid);
		rightimg.setBounds(0, 0, rightimg.getMinimumWidth(), rightimg.getMinimumHeight());
		rightTxt.setCompoundDrawables(null, null, rightimg, null);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(listener);
	}

}
