/*
 * Lets the user enter the SMS code sent to a mobile number and passes the mobile number and code
 * on to UserFindPassResetActivity. A 60-second CountDownTimer keeps the resend link disabled.
 * Tapping the link once the countdown ends restarts it and posts EventFindPassSmsReq on EventBus.
 * The EventFindPassSmsRes reply arrives in onEventMainThread and is shown as a toast. The view
 * fields are filled in find and then used by bind, rend, post and the listeners, so find has to
 * run before them.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.event.EventFindPassSmsReq;
import com.lanratra.android.common.event.EventFindPassSmsRes;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFindPassVerifyActivity extends UBaseActivity implements MyKidConfig {

	private static final Logger logger = LoggerFactory.getLogger(UserFindPassVerifyActivity.class);
	
	/**
	 * Read from the "MOBILE" extra. It is shown in the message, sent again with each resend
	 * request, and forwarded to the reset screen.
	 */
	private String m_mobile;
		
	private Button btn_exec;
	private EditText et_smscode;
	private TextView tv_message;
	private TextView tv_timeout;
	
	/**
	 * 60000 ms total with a tick every 1000 ms. Integer division truncates, so 59,400 ms left
	 * shows "(59)".
	 */
	private	CountDownTimer	timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// A disabled view gets no clicks, so the resend case in the listener cannot fire while
			// counting down.
			tv_timeout.setEnabled(false);
			tv_timeout.setText("重新发送验证码("+millisUntilFinished/1000+")");
		}

		@Override
		public void onFinish() {
			// Re-enabling the link here is the only way back to resending.
			tv_timeout.setText("重新发送验证码");
			tv_timeout.setEnabled(true);
		}
		
	};
	
	@Override
	public	void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		init(R.layout.activity_userfindpass_verify);
		m_mobile = getIntent().getStringExtra("MOBILE");
		// Without registering, the EventFindPassSmsRes handler below never runs. destroy undoes
		// this.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public	void destroy() {
		logger.info("destroy");
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public	void find() {
		logger.info("find");
		btn_exec = (Button) findViewById(R.id.btn_findpass_execute);
		et_smscode = (EditText) findViewById(R.id.edit_findpass_smscode);
		tv_message = (TextView) findViewById(R.id.tv_findpass_message);
		tv_timeout = (TextView) findViewById(R.id.tv_findpass_timeout);
	}
	
	@Override
	public	void bind() {
		logger.info("bind");
		// The button state is recomputed after every edit, including deletions, so shortening the
		// code disables it again.
		et_smscode.addTextChangedListener(watcher);
		btn_exec.setOnClickListener(listener);
	}
	
	@Override
	public	void rend() {
		logger.info("rend");
		setCenterTitle("找回密码");
		setLeftTitle("返回",listener);
		setLeftImage(R.drawable.ic_main_title_back, listener);
		tv_message.setText("验证码已发送至: "+m_mobile);
		tv_timeout.setText("重新发送验证码");
		// The timeout text shares the one listener, which tells it apart from the other views by
		// view id.
		tv_timeout.setOnClickListener(listener);
	}
	
	@Override
	public	void post() {
		logger.info("post");
		// Starts counting at once, because the message already says a code was sent.
		timer.start();
	}
	
	private	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String cur = et_smscode.getText().toString();
			btn_exec.setEnabled(cur != null && cur.length() >= MIN_SMSCODE_LENGTH);
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both left title-bar targets registered in rend close the screen.
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
			case R.id.main_title_bar_left_btn://回退
				finish();
			break;
			case R.id.btn_findpass_execute:
				proc_userfindpassverify();
			break;
			case R.id.tv_findpass_timeout:
				// The timer restarts before the request is posted, so the link is disabled
				// straight away and cannot be tapped twice.
				timer.start();
				EventBus.getDefault().post(new EventFindPassSmsReq(m_mobile));
			break;
			}
		}
	};
	
	private	void	proc_userfindpassverify() {
		String smscode = et_smscode.getText().toString();
		// This empty check also covers a button enabled by the layout before any typing.
		if (StringUtils.IsEmpty(smscode)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		}else {
			Intent intent = new Intent(this,UserFindPassResetActivity.class);
			intent.putExtra("MOBILE", m_mobile);
			intent.putExtra("SMSCODE", smscode);
			startActivity(intent);
			// Finishing means Back from the reset screen skips this one.
			finish();
		}		
	}
	
	//----------------------------------------
	// EventBus call,in MainThread
	//----------------------------------------
	public	void	onEventMainThread(EventFindPassSmsRes res) {
		// The result code is only logged. The message is shown whatever the outcome, and the
		// countdown is left running.
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		logger.info("res : "+code);
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
