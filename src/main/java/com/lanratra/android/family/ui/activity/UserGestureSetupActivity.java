/*
 * Sets up a gesture pattern by having the user draw it twice. A first valid drawing of at least
 * four characters is kept and shown on the indicator. A second drawing that matches is saved on
 * the current user, gesture use is switched on, and the user is stored through the application
 * before moving on. The restart link goes back to the first drawing, and the right title "跳过"
 * skips setup. Both success and skipping end in proc_next. proc_next opens ContainerActivity when
 * the user has a last baby id above zero, and UserChooseBabyActivity otherwise.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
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

public class UserGestureSetupActivity extends  UBaseActivity
	implements MyKidConfig {

	private	static final Logger logger = LoggerFactory.getLogger(UserGestureSetupActivity.class);
	
	private MyKidApplication m_application;
	private User m_user;

	/**
	 * True until a valid first drawing is accepted. The restart link sets it back to true.
	 */
	private boolean mIsFirstInput = true;
	/**
	 * Holds the first drawing so the second one can be compared against it.
	 */
	private String mFirstPassword = null;

	private TextView mTextRestart;
	private TextView mTextInfo;

	private GestureContentView mGestureContentView;
	private GestureLockIndicator mLockIndicator;
	private FrameLayout mGestureContainer;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		init(R.layout.activity_gesture_setup);
		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getCurrentUser();
	}

	@Override
	public void destroy() {
		logger.info("destroy");
	}

	@Override
	public	void	find() {
		logger.info("find");
		mTextRestart = (TextView) findViewById(R.id.text_restart);
		// Not clickable until a first drawing exists. onCodeInput enables it.
		mTextRestart.setClickable(false);
		mLockIndicator = (GestureLockIndicator) findViewById(R.id.lock_indicator);
		mTextInfo = (TextView) findViewById(R.id.text_user_info);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
	}

	@Override
	public	void	bind() {
		logger.info("bind");
		mTextRestart.setOnClickListener(listener);
	}

	@Override
	public	void	rend() {
		logger.info("rend");
		setCenterTitle("设置手势密码");
		setRightTitle("跳过",listener);
		// Unlike the verify screen, which passes true and the stored gesture, this passes false
		// and an empty code. Each drawing then arrives through onCodeInput.
		mGestureContentView = new GestureContentView(this, false, "", callback, R.drawable.ic_gesture_node_normal,
				R.drawable.ic_gesture_node_pressed,R.drawable.ic_gesture_node_wrong);
		mGestureContentView.setParentView(mGestureContainer);
	}

	@Override
	public	void post() {
		logger.info("post");
		// An empty path clears the indicator.
		updateCodeList("");
	}

	////////////////////////////////////////////////////
	// restart and skip buttons
	///////////////////////////////////////////////////
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_restart:
				// mFirstPassword keeps its old value here, but the next valid drawing replaces it
				// because the flag is true again.
				mIsFirstInput = true;
				updateCodeList("");
				mTextInfo.setText(getString(R.string.set_gesture_pattern));
			break;
			case R.id.main_title_bar_right_txt:
				proc_next();
			break;
			}
		}

	};

	///////////////////////////////////////////////////
	// callback
	///////////////////////////////////////////////////
	GestureDrawline.GestureCallBack callback = new GestureDrawline.GestureCallBack() {

		@Override
		public void onCodeInput(String inputCode) {
			// A rejected drawing, such as a three-character code, returns before the flag changes,
			// so the same step is asked for again.
			if (!isInputPassValidate(inputCode)) {
				mTextInfo.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
				mGestureContentView.clearDrawlineState(0L);
				return;
			}
			if (mIsFirstInput) {
				mFirstPassword = inputCode;
				updateCodeList(inputCode);
				// Clears at once (0 ms) so the second drawing starts on an empty grid.
				mGestureContentView.clearDrawlineState(0L);
				mTextRestart.setClickable(true);
				mTextRestart.setText(getString(R.string.reset_gesture_code));
				mTextInfo.setText(getString(R.string.setup_gesture_pattern_again));
			} else {
				// Only an exact string match counts. Any difference goes to the mismatch branch.
				if (inputCode.equals(mFirstPassword)) {
					Toast.makeText(UserGestureSetupActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					mGestureContentView.clearDrawlineState(0L);
					m_user.setUserGesture(inputCode);
					m_user.setUseGesture(true);
					// Saves the updated user through the application before proc_next leaves the
					// screen.
					m_application.setUser(m_user);
					proc_next();
				} else {
					// mFirstPassword is kept, so the user can retry the second drawing without
					// restarting.
					mTextInfo.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
					// 左右移动动画
					Animation shakeAnimation = AnimationUtils.loadAnimation(UserGestureSetupActivity.this, R.anim.gesture_shake);
					mTextInfo.startAnimation(shakeAnimation);
					// 保持绘制的线，1.3秒后清除
					mGestureContentView.clearDrawlineState(1300L);
				}
			}
			// Runs after both branches. After a mismatch it stays false, so the next drawing is
			// compared again.
			mIsFirstInput = false;
		}

		@Override
		public void onCheckedSuccess() {}

		@Override
		public void onCheckedFailure() {}

	};

	////////////////////////////////////////////////////////
	// private method
	////////////////////////////////////////////////////////
	private	void	updateCodeList(String inputCode) {
		mLockIndicator.setPath(inputCode);
	}

	private boolean isInputPassValidate(String inputPassword) {
		// TextUtils.isEmpty also treats null as empty, so a null code is rejected rather than
		// throwing.
		return !TextUtils.isEmpty(inputPassword) && inputPassword.length() >= 4;
	}

	private	void proc_next() {
		Class target = UserChooseBabyActivity.class;
		// A null user, or a last baby id of 0 or below, keeps the UserChooseBabyActivity default.
		if (m_user != null && m_user.getLastBabyId()>0) {
			target = ContainerActivity.class;
		}			
		Intent intent = new Intent(this, target);
		// Finishing means Back cannot return to setup.
		startActivity(intent);
		finish();
	}
	
}
