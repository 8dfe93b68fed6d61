/*
 * Lets the signed-in user change their account password using three fields: current, new and
 * repeated new. A text watcher shared by the fields keeps the confirm button clickable only while
 * all three hold text. It also sets a flag that the click handler requires. The handler checks the
 * new entries, compares the MD5 hex of the current password with the hash stored on the
 * application's current user, and then passes both hashes to changePassword. In debug mode the
 * change is applied only to the local user; otherwise it is posted to the auth server.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.utility.DigestCoder;

import com.lanratra.android.common.event.EventUserChgPassRes;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.UIProgressUtil;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilePasswordSetupActivity extends UBaseActivity implements
		MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ProfilePasswordSetupActivity.class);

	/**
	 * Held so anonymous listeners and server callbacks can pass the activity as the Context for
	 * toasts and the progress indicator.
	 */
	private Context context = this;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private EditText et_nowpassword_changepassword;
	private EditText et_newpassword_changepassword;
	private EditText et_repeatinput_changepassword;
	private Button bt_determine_changepassword;
	/**
	 * Becomes true after the first edit of any field; until then a tap on the confirm button does
	 * nothing.
	 */
	private boolean state = false;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init(R.layout.activity_changepassword);
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		setCenterTitle(R.string.changepassword);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void find() {
		this.et_nowpassword_changepassword = (EditText) findViewById(R.id.et_nowpassword_changepassword);
		this.et_newpassword_changepassword = (EditText) findViewById(R.id.et_newpassword_changepassword);
		this.et_repeatinput_changepassword = (EditText) findViewById(R.id.et_repeatinput_changepassword);
		this.bt_determine_changepassword = (Button) findViewById(R.id.bt_determine_changepassword);

	}

	/**
	 * One CPTextWatcher instance serves the fields, so an edit in any of them re-evaluates whether
	 * the confirm button is enabled.
	 */
	@Override
	public void bind() {
		CPTextWatcher cpTextWatcher = new CPTextWatcher();
		this.et_nowpassword_changepassword.addTextChangedListener(cpTextWatcher);
		this.et_repeatinput_changepassword.addTextChangedListener(cpTextWatcher);
		this.et_newpassword_changepassword.addTextChangedListener(cpTextWatcher);
		this.et_repeatinput_changepassword.addTextChangedListener(cpTextWatcher);
		this.bt_determine_changepassword.setOnClickListener(listener);

	}

	@Override
	public void rend() {

	}

	@Override
	public void post() {

	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_determine_changepassword:
				if (state == true) {
					final String oldpass = ProfilePasswordSetupActivity.this.et_nowpassword_changepassword
							.getText().toString();
					final String newpass1 = ProfilePasswordSetupActivity.this.et_newpassword_changepassword
							.getText().toString();
					final String newpass2 = ProfilePasswordSetupActivity.this.et_repeatinput_changepassword
							.getText().toString();
					// The typed current password is hashed the same way as the new one, so only
					// hex digests are compared or sent, never plain text.
					String myoldpass = DigestCoder.getHexString(DigestCoder
							.Digest("MD5", oldpass));
					User user = m_application.getCurrentUser();
					// With no current user the click ends silently, with no toast and no request.
					if (user != null) {
						String savedpass = user.getUserEncpass();
						// Both new entries must meet both bounds. If the first fits but the repeat
						// is one character short of MIN_PASSWORD_LENGTH, the too-short toast still
						// shows. Length is checked before the match and the current password last,
						// so mismatched entries of bad length report the length problem.
						if (newpass1.length() >= MIN_PASSWORD_LENGTH && newpass2.length() >= MIN_PASSWORD_LENGTH) {
							if (newpass1.length() <= MAX_PASSWORD_LENGTH && newpass2.length() <= MAX_PASSWORD_LENGTH) {
								if (!newpass1.equals(newpass2)) {
									Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_LONG).show();
									return;
								}
								if (!myoldpass.equals(savedpass)) {
									Toast.makeText(context, "原有密码错误", Toast.LENGTH_LONG).show();
									return;
								}
								// The progress indicator appears only after every check has
								// passed; the failure branches of changePassword cancel it again.
								UIProgressUtil.showProgress(context);
								String mynewpass = DigestCoder
										.getHexString(DigestCoder.Digest("MD5", newpass1));
								changePassword(myoldpass, mynewpass);
							} else {
								Toast.makeText(context, "请确认密码长度不大于16位", Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							Toast.makeText(context, "请确认密码长度不小于6位", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				break;
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes both passwords already as MD5 hex strings. The debug branch re-checks the old hash
	 * against the local user and never contacts the server. On a mismatch it reports through an
	 * EventUserChgPassRes on the default EventBus rather than a toast, and on success it stores
	 * the new hash but leaves the screen open.
	 */
	private void changePassword(final String oldpass, final String newpass) {
		if (m_application.isDebugMode()) {
			User user = m_application.getCurrentUser();
			if (user != null) {
				if (!oldpass.equals(user.getUserEncpass())) {
					UIProgressUtil.cancelProgress();
					EventBus.getDefault().post(
							new EventUserChgPassRes(0, "原有密码错误"));
				} else {
					UIProgressUtil.cancelProgress();
					user.setUserEncpass(newpass);
					m_application.setUser(user);
					Toast.makeText(context, "密码修改成功", Toast.LENGTH_LONG).show();
				}
			} else {
				UIProgressUtil.cancelProgress();
				Toast.makeText(context, "用户尚未登录,不能修改密码", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// The account name and the old and new hashes go as form parameters to the
			// update-password path on the auth server.
			SmartParams params = new SmartParams();
			params.put("username", m_application.getUserAccount());
			params.put("oldpassword", oldpass);
			params.put("newpassword", newpass);
			String url = m_application.getAuthServerURL()
					+ "/account/login/updatePassword";
			m_smartclient.post(url, params, new SmartCallback<Result>() {
				@Override
				public void onSuccess(int statusCode, Result result) {
					User user = m_application.getCurrentUser();
					user.setUserEncpass(newpass);
					m_application.setUser(user);
					Toast.makeText(context, "密码修改成功", Toast.LENGTH_LONG)
							.show();
					finish();
				}

				@Override
				public void onFailure(int statusCode, String message) {
					UIProgressUtil.cancelProgress();
					logger.error("User change password failure : " + statusCode + "," + message);
					Toast.makeText(context, "密码修改失败", Toast.LENGTH_LONG)
							.show();
					
				}
			}, Result.class);
		}
	}

	/**
	 * The button is enabled only when none of the three fields is empty, and its background swaps
	 * between the normal and disabled drawables to match.
	 */
	private void listeningInputState() {
		if (TextUtils.isEmpty(ProfilePasswordSetupActivity.this.et_nowpassword_changepassword.getText())
				|| TextUtils
						.isEmpty(ProfilePasswordSetupActivity.this.et_newpassword_changepassword
								.getText())
				|| TextUtils
						.isEmpty(ProfilePasswordSetupActivity.this.et_repeatinput_changepassword
								.getText())) {
			ProfilePasswordSetupActivity.this.bt_determine_changepassword.setClickable(false);
			ProfilePasswordSetupActivity.this.bt_determine_changepassword.setBackgroundResource(R.drawable.bg_btn_style_standard_red_disable);
		} else {
			ProfilePasswordSetupActivity.this.bt_determine_changepassword.setClickable(true);
			ProfilePasswordSetupActivity.this.bt_determine_changepassword.setBackgroundResource(R.drawable.bg_btn_style_standard_red_normal);
		}
	}

	/**
	 * Disables the button before each edit. After the edit it marks input as started and lets
	 * listeningInputState decide whether the button becomes clickable again.
	 */
	class CPTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			bt_determine_changepassword.setClickable(false);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			state = true;
			listeningInputState();
		}

	}
}
