/*
 * Sets a new password after SMS verification. The mobile number and SMS code arrive as MOBILE and
 * SMSCODE extras and are sent along with the new password. Input checks run in order: both fields
 * filled, both within MIN_PASSWORD_LENGTH and MAX_PASSWORD_LENGTH, then equal. Only after all of
 * them pass is an EventUserChgPassBySmsReq posted on the default EventBus, with a progress
 * indicator shown until the EventUserChgPassBySmsRes reaches onEventMainThread. Bus registration
 * in prev is paired with unregistration in destroy.
 */
package com.lanratra.android.family.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.event.EventUserChgPassBySmsReq;
import com.lanratra.android.common.event.EventUserChgPassBySmsRes;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFindPassResetActivity extends UBaseActivity implements
		MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(UserFindPassResetActivity.class);

	/**
	 * 控件定义
	 */
	private EditText et_pass1, et_pass2;
	private Button btn_exec;

	private String m_mobile, m_smscode;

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
			case R.id.btn_initpass_execute: {
				proc_userinitpass();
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

		init(R.layout.activity_userinitpass);

		EventBus.getDefault().register(this);

		// Either value is null if the previous screen did not supply it; both are forwarded into
		// the request unchecked.
		m_mobile = this.getIntent().getStringExtra("MOBILE");
		m_smscode = this.getIntent().getStringExtra("SMSCODE");
	}

	@Override
	public void destroy() {
		logger.info("destroy");

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void find() {
		logger.info("find");

		btn_exec = (Button) findViewById(R.id.btn_initpass_execute);
		et_pass1 = (EditText) findViewById(R.id.edit_initpass_pass1);
		et_pass2 = (EditText) findViewById(R.id.edit_initpass_pass2);
	}

	@Override
	public void bind() {
		logger.info("bind");

		btn_exec.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		logger.info("rend");

		setCenterTitle("设置新密码");
	}

	@Override
	public void post() {
		logger.info("post");
	}

	/**
	 * 初始化密码
	 */
	private void proc_userinitpass() {
		String pass1 = et_pass1.getText().toString();
		String pass2 = et_pass2.getText().toString();

		if (StringUtils.IsEmpty(pass1) || StringUtils.IsEmpty(pass2)) {
			Toast.makeText(this, "请确认密码输入正确", Toast.LENGTH_LONG).show();
			return;
		}

		if ((pass1.length() < MIN_PASSWORD_LENGTH) || (pass2.length() < MIN_PASSWORD_LENGTH)) {
			Toast.makeText(this, "请确认密码长度不小于6位", Toast.LENGTH_LONG).show();
			return;
		}

		if ((pass1.length() > MAX_PASSWORD_LENGTH) || (pass2.length() > MAX_PASSWORD_LENGTH)) {
			Toast.makeText(this, "请确认密码长度不大于16位", Toast.LENGTH_LONG).show();
			return;
		}

		// Equality is checked last, so for example "abc1234" and "abc1235" pass both length checks
		// and are rejected only here.
		if (!pass1.equals(pass2)) {
			Toast.makeText(this, "2次输入密码不一致", Toast.LENGTH_LONG).show();
			return;
		}

		// The progress shown here is hidden only when the response event arrives in
		// onEventMainThread.
		showProgress(true);
		EventBus.getDefault().post(
				new EventUserChgPassBySmsReq(m_mobile, m_smscode, pass1));
	}

	/**
	 * Code 1 means success, which shows a toast and finishes. Any other code keeps the screen open
	 * and shows the server message in an alert, so the user can try again.
	 */
	public void onEventMainThread(EventUserChgPassBySmsRes res) {
		showProgress(false);

		int code = res.getResultCode();
		String msg = res.getResultMsg();
		logger.info("res : " + code);

		if (code != 1) {

			new AlertDialog.Builder(this)
					.setIcon(
							getResources().getDrawable(
									R.drawable.ic_logon_error))
					.setTitle("修改失败").setMessage(msg).create().show();
		} else {
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
					.show();

			finish();
		}
	}
}
