/*
 * Bottom-anchored dialog-style screen that puts the number from the "phoneNum" extra on a call
 * button and dials that number directly when the button is tapped. All setup happens in onCreate
 * and onAttachedToWindow; the base-class hooks are left empty.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lanratra.android.family.R;
import com.lanratra.android.family.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverCallDialogConfirmActivity extends UViewRenderActivity {

	private static final Logger logger = LoggerFactory
			.getLogger(DiscoverCallDialogConfirmActivity.class);

	private String phoneNum = "";
	private Button btn_call;
	private Button btn_cancle;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// ACTION_CALL starts the call without the dialer asking for confirmation, which
			// Android permits only with the CALL_PHONE permission; the screen then finishes.
			case R.id.btn_call: {
				// 拨打电话
				Toast.makeText(DiscoverCallDialogConfirmActivity.this,
						"拨打电话" + phoneNum, Toast.LENGTH_SHORT).show();
				logger.info("phoneNum="+phoneNum);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// The number is appended as it is, e.g. 12345 gives tel:12345.
				intent.setData(Uri.parse("tel:" + phoneNum));
				startActivity(intent);
				finish();
				break;
			}
			case R.id.btn_cancle: {
				finish();
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		if (intent != null) {
			phoneNum = intent.getStringExtra("phoneNum");
		}
		// Without a number no layout is set and initView is skipped, so only the toast appears.
		if (StringUtil.isNullOrEmpty(phoneNum)) {
			Toast.makeText(this, "暂无电话号码", Toast.LENGTH_LONG).show();
		} else {
			getWindow().setGravity(Gravity.BOTTOM);
			setContentView(R.layout.dialog_call_confirm);
			initView();
		}
	}

	private void initView() {
		btn_call = (Button) this.findViewById(R.id.btn_call);
		// The call button's label is the number itself.
		btn_call.setText(phoneNum);
		btn_cancle = (Button) this.findViewById(R.id.btn_cancle);
		btn_call.setOnClickListener(listener);
		btn_cancle.setOnClickListener(listener);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Once the window is attached its decor view has layout params; they are rewritten so the
		// dialog spans the full width along the bottom edge and is only as tall as its content.
		View decorView = getWindow().getDecorView();
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView
				.getLayoutParams();
		layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindowManager().updateViewLayout(decorView, layoutParams);
	}

	@Override
	public void prev(Bundle savedInstanceState) {
	}

	@Override
	public void rend() {
	}

	@Override
	public void post() {
	}

	@Override
	public void find() {
	}

	@Override
	public void bind() {
	}

	@Override
	public void destroy() {
	}
}
