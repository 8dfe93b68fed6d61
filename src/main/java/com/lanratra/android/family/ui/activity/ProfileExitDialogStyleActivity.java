/*
 * Bottom-anchored confirmation dialog for logging out. Confirm posts EventUserLogoutReq(true) on
 * the EventBus, finishes this screen and calls ViewStack.closeApplication; cancel only finishes
 * the screen. onAttachedToWindow stretches the window to full width and content height, pinned to
 * the bottom left.
 */
package com.lanratra.android.family.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.event.EventUserLogoutReq;
import com.lanratra.android.family.R;

import de.greenrobot.event.EventBus;

/**
 * 退出登录对话框
 * 
 * @ClassName: ProfileExitDialogStyleActivity
 * 
 */
public class ProfileExitDialogStyleActivity extends UViewRenderActivity {

	private Button bt_exit_determineexit;
	private Button bt_exit_cancel;

	@Override
	public void prev(Bundle savedInstanceState) {

		// 设置显示为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The layout is set directly with setContentView, after the screen is locked to portrait.
		setContentView(R.layout.activity_exitdialogstyle);
	}

	@Override
	public void find() {
		bt_exit_determineexit = (Button) findViewById(R.id.bt_exit_determineexit);
		bt_exit_cancel = (Button) findViewById(R.id.bt_exit_cancel);
	}

	@Override
	public void bind() {
		bt_exit_determineexit.setOnClickListener(listener);
		bt_exit_cancel.setOnClickListener(listener);
	}

	@Override
	public void rend() {

	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_exit_determineexit:
				
				// 通知事件总线退出系统
				EventBus.getDefault().post(new EventUserLogoutReq(true));
				
				ProfileExitDialogStyleActivity.this.finish();
				ViewStack.closeApplication();
				break;
			case R.id.bt_exit_cancel:
				ProfileExitDialogStyleActivity.this.finish();
				break;
			}
		}
	};

	// 自定义对话框窗口大小和位置
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View view = getWindow().getDecorView();
		// Once the window is attached, the decor view's layout params are the window's
		// WindowManager.LayoutParams; changing them and calling updateViewLayout applies the new
		// gravity and size.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view
				.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindowManager().updateViewLayout(view, lp);

	}
}
