/*
 * Lets the user draw an unlock pattern twice and, when both drawings match, stores it on the
 * application's current user with gesture unlocking switched on, then closes. The gesture widget
 * reports each finished drawing to the callback. The callback uses mIsFirstInput to tell a first
 * draw from a confirming one and keeps the first drawing in mFirstPassword, which the indicator
 * view also shows. The restart text starts the sequence over. rend builds the gesture widget
 * inside the container that find looks up, so find must already have run.
 */
package com.lanratra.android.family.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.gesturepass.GestureContentView;
import cc.zuv.android.wspace.widget.gesturepass.GestureDrawline;
import cc.zuv.android.wspace.widget.gesturepass.GestureLockIndicator;

import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileGestureSetupActivity extends UBaseActivity implements MyKidConfig {
	
	private static final Logger logger = LoggerFactory.getLogger(ProfileGestureSetupActivity.class);
	
	private MyKidApplication m_application;
	
	private User m_user;
	
	private TextView mTextRestart;
	private GestureLockIndicator mLockIndicator;
	private TextView mTextInfo;
	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	/**
	 * True until a valid first pattern is accepted. Any valid drawing, whether it matches or not,
	 * clears it, and only the restart text sets it back.
	 */
	private boolean mIsFirstInput = true;
	/**
	 * Holds the pattern from the first valid draw. It is kept across failed confirmations, so the
	 * user only has to redo the second draw.
	 */
	private String mFirstPassword = null;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		
		init(R.layout.activity_gesture_setup);
		
		m_application = (MyKidApplication) this.getApplication();
		
		m_user = m_application.getCurrentUser();
		
	}
	
	@Override
	public void destroy() {
		logger.info("destroy");
	}
	
	@Override
	public void find() {
		logger.info("find");
		
		mTextRestart = (TextView) this.findViewById(R.id.text_restart);
        // Restart stays disabled until a first pattern exists; onCodeInput enables it once one is
        // accepted.
        mTextRestart.setClickable(false);
        mLockIndicator = (GestureLockIndicator) this.findViewById(R.id.lock_indicator);
        mTextInfo = (TextView) this.findViewById(R.id.text_user_info);
        mGestureContainer = (FrameLayout) this.findViewById(R.id.gesture_container);
		
	}
	
	@Override
	public void bind() {
		logger.info("bind");
		
        mTextRestart.setOnClickListener(listener);
		
	}
	
	@Override
	public void rend() {
		logger.info("rend");
		
		this.setCenterTitle("设置手势密码");
		
		mGestureContentView = new GestureContentView(this, false, "", callback,
                R.drawable.ic_gesture_node_normal, R.drawable.ic_gesture_node_pressed, R.drawable.ic_gesture_node_wrong);
        mGestureContentView.setParentView(mGestureContainer);
		
	}
	
	@Override
	public void post() {
		logger.info("post");
		
		updateCodeList("");
		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.text_restart:
                // Restarting makes the next drawing count as a new first pattern and blanks the
                // indicator. mFirstPassword is left as it is, but that next draw overwrites it.
                mIsFirstInput = true;
                updateCodeList("");
                mTextInfo.setText(getString(R.string.set_gesture_pattern));
                break;
            default:
                break;
			}
		}
	};
	
	GestureDrawline.GestureCallBack callback = new GestureDrawline.GestureCallBack() {
		
		@Override
		public void onCodeInput(String inputCode) {
			// Drawings that are too short are rejected before either branch runs. They neither
			// count as the first draw nor use up the confirmation, and mIsFirstInput keeps its
			// value.
			if (!isInputPassValidate(inputCode)) {
                mTextInfo.setText(Html.fromHtml("<font color='#c70c1e'>" + "最少链接4个点, 请重新输入"
                        + "</font>"));
                mGestureContentView.clearDrawlineState(0L);
                return;
            }
            if (mIsFirstInput) {
                mFirstPassword = inputCode;
                updateCodeList(inputCode);
                mGestureContentView.clearDrawlineState(0L);
                mTextRestart.setClickable(true);
                mTextRestart.setText(getString(R.string.reset_gesture_code));
                mTextInfo.setText(getString(R.string.setup_gesture_pattern_again));
            } else {
                if (inputCode.equals(mFirstPassword)) {
                    Toast.makeText(ProfileGestureSetupActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    mGestureContentView.clearDrawlineState(0L);
                    
                    // The pattern string is set on the user object, which is handed back to the
                    // application before proc_next closes the screen.
                    m_user.setUserGesture(inputCode);
                    m_user.setUseGesture(true);
                    m_application.setUser(m_user);
                    
                    proc_next();
                } else {
                    mTextInfo.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制" + "</font>"));
                    // 左右移动动画
                    Animation shakeAnimation = AnimationUtils.loadAnimation(ProfileGestureSetupActivity.this,
                            R.anim.gesture_shake);
                    mTextInfo.startAnimation(shakeAnimation);
                    // 保持绘制的线，1.3秒后清除
                    mGestureContentView.clearDrawlineState(1300L);
                }
            }
            // Reached after every valid drawing. After a mismatch this keeps the screen in
            // confirmation mode against the same first pattern.
            mIsFirstInput = false;
			
		}
		
		@Override
		public void onCheckedSuccess() {
			
		}
		
		@Override
		public void onCheckedFailure() {
			
		}
		
	};
	
	private void updateCodeList(String inputCode) {
        // 更新手势列表
		mLockIndicator.setPath(inputCode);
    }
	
	/**
	 * Null or empty input fails, and anything else needs at least four characters. For example, a
	 * three-character code fails and a four-character code passes.
	 */
	private boolean isInputPassValidate(String inputPassword) {
        return !TextUtils.isEmpty(inputPassword) && inputPassword.length() >= 4;
    }
	
	private void proc_next(){
    	
    	Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
    	
    	this.finish();
        
	}

}
