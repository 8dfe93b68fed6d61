/*
 * Base for fragment activities that gives the same custom title bar and progress overlay as
 * UBaseActivity, read from the content layout by init. prev only removes the window title, so
 * unlike that base the screen is free to rotate. prev must run before init sets the content view.
 * The title helpers all depend on fields that init fills, and this class has no background setters
 * or custom center view.
 */
package com.lanratra.android.family.ui.activity;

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
public abstract class UBaseFragemtActivity extends UViewRenderFragmentActivity
{
    // 进度条
    private View  mProcStatus;
    protected RelativeLayout   layout;
    
    protected TextView  leftTxt,titleTxt,rightTxt;
    
    protected FrameLayout titleContainer;
    
    /**
     * 初始化
     * resid : 用于子类设定contentView,-1表示不设定
     */
    protected void init(int resid){
        // Zero or negative ids such as -1 skip setContentView. The lookups still run, so the
        // current layout must hold these ids.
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
    }
    
    // 变INVISIBLE
    protected void hideTitleBar() {
        layout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 是否显示标题栏
     * 
     */
    protected void showTitleBar(boolean show) {
        // isShown also checks ancestors, so a bar made INVISIBLE by hideTitleBar stays INVISIBLE
        // after showTitleBar(false) and is not turned GONE.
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
            // The listener consumes every touch on the overlay, blocking taps to views beneath it
            // while it shows.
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
    
    public String getCenterTitle(){
        return titleTxt.getText().toString();
    }
    
    protected void setCenterTitle(String title) {
        showTitleBar(true);
        // Only the text view changes here. titleContainer's visibility is left as the layout
        // defines it.
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
    }
    
    protected void setCenterTitle(int resid) {
        setCenterTitle(getResources().getString(resid));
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
        // A null listener, as passed by the one-argument overload, removes an earlier click
        // handler.
        leftTxt.setOnClickListener(listener);
    }

    protected void setLeftImage(int resid) {
        setLeftImage(resid, null);
    }

    protected void setLeftImage(int resid, View.OnClickListener listener) {
        showTitleBar(true);
        Drawable leftimg = getResources().getDrawable(resid);
        // Bounds must be set because setCompoundDrawables draws with them. Any existing left text
        // stays beside the image.
        leftimg.setBounds(0, 0, leftimg.getMinimumWidth(),
                leftimg.getMinimumHeight());
        leftTxt.setCompoundDrawables(leftimg, null, null, null);
        leftTxt.setVisibility(View.VISIBLE);
        leftTxt.setOnClickListener(listener);
    }

    protected void setRightTitle(String title, View.OnClickListener listener) {
        showTitleBar(true);
        // Removes any icon left by setRightImage so text and icon do not share the right slot.
        rightTxt.setCompoundDrawables(null, null, null, null);
        rightTxt.setText(title);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(listener);
    }

    protected void setRightImage(int resid, View.OnClickListener listener) {
        showTitleBar(true);
        // Clears text left by setRightTitle so only the icon shows.
        rightTxt.setText("");
        Drawable rightimg = getResources().getDrawable(resid);
        rightimg.setBounds(0, 0, rightimg.getMinimumWidth(),
                rightimg.getMinimumHeight());
        rightTxt.setCompoundDrawables(null, null, rightimg, null);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setOnClickListener(listener);
    }
    
}
