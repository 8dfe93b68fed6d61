/*
 * Base activity that supplies a custom title bar with left, center and right slots, plus a
 * progress overlay, all looked up from the content layout by init. A subclass calls init after
 * prev has removed the window title, because requestWindowFeature only works before the content
 * view is set. Every other helper reads the fields that init fills, so none of them may run before
 * it. Each slot setter first makes the whole bar visible, so calling any of them on a hidden bar
 * shows it again.
 */
package com.lanratra.android.family.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratra.android.family.R;

/*
 * 无activity的mainTitleBar的基类
 */
public abstract class UBaseActivity extends UViewRenderActivity
{
    // 进度条
    private View  mProcStatus;
    protected RelativeLayout   layout;
    
    protected TextView  leftTxt,titleTxt,rightTxt;
    
    /**
     * Holds a custom center view. It and titleTxt are shown one at a time by setCenterTitle and
     * setCenterView.
     */
    protected FrameLayout titleContainer;
    
    /**
     * 初始化
     * resid : 用于子类设定contentView,-1表示不设定
     */
    protected void init(int resid){
        // Any value of zero or below, such as -1, skips setContentView for a subclass that set its
        // own layout. The lookups below still run, so that layout must hold these ids, or the
        // fields stay null and later calls fail.
        if(resid>0){
            setContentView(resid);
        }
        
        mProcStatus = this.findViewById(R.id.layout_processing_status);
        layout = (RelativeLayout) findViewById(R.id.layout_main_title_bar);
        titleContainer = (FrameLayout) findViewById(R.id.container_title);
        titleTxt = (TextView) findViewById(R.id.label_tv_title);
        leftTxt = (TextView) findViewById(R.id.main_title_bar_left_txt);
        rightTxt = (TextView) findViewById(R.id.main_title_bar_right_txt);
    }
    
    @Override
    public void prev(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        // Locks the screen to portrait so the activity does not rotate with the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//不随着横竖屏变化
    }
    
    // 变INVISIBLE
    protected void hideTitleBar() {
        // INVISIBLE keeps the bar's space in the layout, unlike the GONE used by
        // showTitleBar(false).
        layout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 是否显示标题栏
     * 
     */
    protected void showTitleBar(boolean show) {
        // isShown is true only when the bar and all its ancestors are visible. A bar left
        // INVISIBLE by hideTitleBar therefore counts as not shown, and showTitleBar(false) leaves
        // it INVISIBLE rather than GONE.
        if (show && !layout.isShown()) {
            layout.setVisibility(View.VISIBLE);
        }
        if (!show && layout.isShown()) {
            layout.setVisibility(View.GONE);
        }
    }
    
    /**
     * show or gone the progress
     * 
     * @param show
     *            true to show, false to gone
     */
    protected void showProgress(boolean show) {
        if (show) {
            // Returning true consumes every touch on the overlay, so taps do not pass through to
            // views under it while it is visible.
            mProcStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
    
    public String getCenterTitle(){
        return titleTxt.getText().toString();
    }
    
    protected void setCenterTitle(String title) {
        showTitleBar(true);
        // The text title and the custom center view are exclusive: setting one hides the other.
        titleContainer.setVisibility(View.GONE);
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
    }
    
    protected void setCenterTitle(int resid) {
        setCenterTitle(getResources().getString(resid));
    }
    
    protected void setCenterView(View view){
        showTitleBar(true);
        titleTxt.setVisibility(View.GONE);
        titleContainer.removeAllViews();
        titleContainer.addView(view);
        titleContainer.setVisibility(View.VISIBLE);
    }

    protected void showLeft(boolean show) {
        if (show && !leftTxt.isShown()) {
            leftTxt.setVisibility(View.VISIBLE);
        }
        if (!show && leftTxt.isShown()) {
            leftTxt.setVisibility(View.GONE);
        }
    }

    protected void showRight(boolean show) {
        if (show && !rightTxt.isShown()) {
            rightTxt.setVisibility(View.VISIBLE);
        }
        if (!show && rightTxt.isShown()) {
            rightTxt.setVisibility(View.GONE);
        }
    }

    protected void setLeftTitle(String title) {
        setLeftTitle(title, null);
    }
    
    protected void setLeftTitle(String title, View.OnClickListener listener) {
        showTitleBar(true);
        leftTxt.setText(title);
        leftTxt.setVisibility(View.VISIBLE);
        // A null listener, as passed by the one-argument overload, clears any earlier click
        // handler.
        leftTxt.setOnClickListener(listener);
    }

    protected void setLeftImage(int resid) {
        setLeftImage(resid, null);
    }

    protected void setLeftImage(int resid, View.OnClickListener listener) {
        showTitleBar(true);
        Drawable leftimg = getResources().getDrawable(resid);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first. The image is added beside any existing left text, which is not
        // cleared.
        leftimg.setBounds(0, 0, leftimg.getMinimumWidth(),
                leftimg.getMinimumHeight());
        leftTxt.setCompoundDrawables(leftimg, null, null, null);
        leftTxt.setVisibility(View.VISIBLE);
        leftTxt.setOnClickListener(listener);
    }

    protected void setRightTitle(String title, View.OnClickListener listener) {
        showTitleBar(true);
        // Clears any icon left by setRightImage, and setRightImage clears the text in turn, so the
        // right slot shows text or an icon, not both.
        rightTxt.setCompoundDrawables(null, null, null, null);
        rightTxt.setText(title);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(listener);
    }

    protected void setRightImage(int resid, View.OnClickListener listener) {
        showTitleBar(true);
        rightTxt.setText("");
        Drawable rightimg = getResources().getDrawable(resid);
        rightimg.setBounds(0, 0, rightimg.getMinimumWidth(),
                rightimg.getMinimumHeight());
        rightTxt.setCompoundDrawables(null, null, rightimg, null);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(listener);
    }
    
}
