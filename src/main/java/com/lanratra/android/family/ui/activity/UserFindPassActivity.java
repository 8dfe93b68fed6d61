/*
 * Starts password recovery by requesting an SMS code for a mobile number. The number field is
 * prefilled from the current user, and the execute button is enabled only while the text is at
 * least MIN_MOBILE_LENGTH long. On submit an EventFindPassSmsReq goes out on the default EventBus.
 * The matching EventFindPassSmsRes comes back to onEventMainThread, which on success hands the
 * number and code to UserFindPassVerifyActivity. The bus registration in prev is paired with
 * unregistration in destroy.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.event.EventFindPassSmsReq;
import com.lanratra.android.common.event.EventFindPassSmsRes;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFindPassActivity extends UBaseActivity implements MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(UserFindPassActivity.class);

	private MyKidApplication m_application;

	private User m_user;

	/**
	 * 控件定义
	 */
	private EditText et_mobile;
	private Button btn_exec;

	/**
	 * 根据手机号长度控制按钮是否可用
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Rechecks the whole field after every edit, so deleting below MIN_MOBILE_LENGTH disables
		// the button again.
		@Override
		public void afterTextChanged(Editable s) {

			String cur = et_mobile.getText().toString();
			btn_exec.setEnabled(cur != null && cur.length() >= MIN_MOBILE_LENGTH);
		}
	};

	/**
	 * 点击监听
	 */
	private View.OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt: {
				finish();
				break;
			}
			case R.id.btn_findpass_execute: {
				proc_userfindpass();
				break;
			}
			default:
				break;
			}

		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");

		init(R.layout.activity_userfindpass);

		m_application = (MyKidApplication) this.getApplication();

		m_user = m_application.getCurrentUser();

		EventBus.getDefault().register(this);
	}

	@Override
	public void destroy() {
		logger.info("destroy");

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void find() {
		logger.info("find");
		btn_exec = (Button) findViewById(R.id.btn_findpass_execute);
		et_mobile = (EditText) findViewById(R.id.edit_findpass_mobile);
	}

	@Override
	public void bind() {
		logger.info("bind");

		et_mobile.addTextChangedListener(watcher);
		btn_exec.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		logger.info("rend");

		if (m_user != null) {
			et_mobile.setText(m_user.getUserMobile());
		}

		setCenterTitle("找回密码");
		setLeftTitle("返回", listener);
		setLeftImage(R.drawable.ic_main_title_back, listener);
	}

	@Override
	public void post() {
		logger.info("post");
	}

	/**
	 * 请求找回密码短信验证码
	 */
	private void proc_userfindpass() {
		String mobile = et_mobile.getText().toString();

		// Applies the watcher's rule once more before anything is sent; an empty or short number
		// shows a toast and stops here.
		if (StringUtils.IsEmpty(mobile) || (mobile.length() < MIN_MOBILE_LENGTH)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			return;
		}

		// Clears auto-login on the stored user and saves it through setUser before the request is
		// posted.
		if (m_user != null) {
			m_user.setAutoLogin(false);
			m_application.setUser(m_user);
		}

		EventBus.getDefault().post(new EventFindPassSmsReq(mobile));
	}

	/**
	 * Called by EventBus on the main thread. Result code 1 means success: the mobile number and
	 * SMS code from the response are passed on as MOBILE and SMSCODE extras and this screen
	 * finishes. Any other code only shows the response message.
	 */
	public void onEventMainThread(EventFindPassSmsRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		String mobile = res.getMobile();
		String sms = res.getSmsCode();
		logger.info("res : " + code);

		if (code != 1) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(UserFindPassActivity.this,
					UserFindPassVerifyActivity.class);
			intent.putExtra("MOBILE", mobile);
			intent.putExtra("SMSCODE", sms);
			startActivity(intent);
			finish();
		}
	}
}
