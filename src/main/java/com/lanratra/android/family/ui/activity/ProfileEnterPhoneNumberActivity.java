/*
 * Collects a phone number to invite into the family under the relation passed in the starting
 * intent, and posts the invitation to the server. A text watcher makes the Next button clickable
 * and red only while the field holds text. A tap on Next runs proc_invite, which checks the
 * number's length, and checks that the user has a relation, a last baby and a last class. It then
 * sends an asynchronous POST and closes the screen. The outcome of the request is reported only by
 * a toast from the callback.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 输入邀请的手机号界面
 * 
 * @ClassName: ProfileEnterPhoneNumberActivity
 * 
 */
public class ProfileEnterPhoneNumberActivity extends UBaseActivity implements
		MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileEnterPhoneNumberActivity.class);

	/**
	 * Read from the "relation" extra in prev; it stays null when the extra is absent, and
	 * proc_invite then refuses to send.
	 */
	private String relation;

	private MyKidApplication m_application;
	private User m_user;
	private SmartClient m_smartclient;

	private EditText et_epn_phonenumber;
	private Button bt_epn_next;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_enterphonenumber);

		setCenterTitle(R.string.enterphonenumber);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);

		m_application = (MyKidApplication) getApplication();
		// Client used by proc_invite for the invitation POST.
		m_smartclient = new SmartClient(m_application);
		m_user = m_application.getCurrentUser();

		Intent intent = getIntent();
		if (null != intent) {
			relation = intent.getStringExtra("relation");
		}

		logger.info("relation=" + relation);
	}

	@Override
	public void find() {
		et_epn_phonenumber = (EditText) findViewById(R.id.et_epn_phonenumber);
		bt_epn_next = (Button) findViewById(R.id.bt_epn_next);
	}

	@Override
	public void bind() {
		CPTextWatcher cpTextWatcher = new CPTextWatcher();
		et_epn_phonenumber.addTextChangedListener(cpTextWatcher);

		bt_epn_next.setOnClickListener(listener);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	@Override
	public void rend() {
		// The button starts unclickable; only the text watcher makes it clickable again.
		bt_epn_next.setClickable(false);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				ProfileEnterPhoneNumberActivity.this.finish();
				break;
			case R.id.bt_epn_next:

				proc_invite();

				break;
			}
		}
	};

	private void proc_invite() {
		String mobile = et_epn_phonenumber.getText().toString();
		// Length limits come from MyKidConfig; empty text also fails, and any rejection leaves the
		// screen open for another try.
		if (StringUtils.IsEmpty(mobile) || mobile.length() < MIN_MOBILE_LENGTH
				|| mobile.length() > MAX_MOBILE_LENGTH) {
			// show alert
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}

		// The invite needs a relation and positive baby and class ids from the current user;
		// otherwise it stops with a toast.
		if ((null == m_user) || StringUtil.isNullOrEmpty(relation)
				|| m_user.getLastBabyId() <= 0 || m_user.getLastClassId() <= 0) {

			Toast.makeText(this, "参数非法", Toast.LENGTH_SHORT).show();
			return;
		}

		long userId = m_application.getCurrentUserId();

		// For example, user id 42 gives the APIs server URL followed by /nsm/users/42/homeinvites.
		String url = m_application.getApisServerURL() + "/nsm/users/" + userId + "/homeinvites";

		SmartParams params = new SmartParams();
		params.put("relation", relation);
		// The SMS code is sent as an empty string.
		params.put("smscode", "");
		params.put("babyid", m_user.getLastBabyId());
		params.put("classid", m_user.getLastClassId());
		params.put("invitephone", mobile);

		// The reply is parsed as NsmUsersLastNotice; both callbacks only show a toast.
		m_smartclient.post(url, params,
				new SmartCallback<NsmUsersLastNotice>() {

					@Override
					public void onSuccess(int statusCode, NsmUsersLastNotice result) {
						// show alert
						Toast.makeText(ProfileEnterPhoneNumberActivity.this,
								"已成功发送邀请", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, String result) {
						// show alert
						Toast.makeText(ProfileEnterPhoneNumberActivity.this,
								"发送邀请失败", Toast.LENGTH_SHORT).show();
					}

				}, NsmUsersLastNotice.class);

		// Runs right after the request is issued, without waiting for either callback.
		finish();

	}

	/**
	 * 监听邀请提交按钮状态
	 */
	private void listeningInputState() {
		// Only emptiness is checked here; the length rules are applied in proc_invite.
		if (!TextUtils.isEmpty(et_epn_phonenumber.getText())) {
			bt_epn_next.setClickable(true);
			bt_epn_next
					.setBackgroundResource(R.drawable.bg_btn_style_standard_red_normal);
		} else {
			bt_epn_next.setClickable(false);
			bt_epn_next
					.setBackgroundResource(R.drawable.bg_btn_style_standard_red_disable);
		}
	}

	/**
	 * 文本框监听内部类
	 */
	class CPTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Made unclickable at the start of every edit; afterTextChanged then decides again
			// from the new text.
			bt_epn_next.setClickable(false);
		}

		@Override
		public void afterTextChanged(Editable s) {
			listeningInputState();
		}
	}
}
