/*
 * Collects free-text feedback and posts it to the suggestions endpoint on the API server, together
 * with the app type, the OS name and the installed version code. rend reads the version code from
 * the package manager into appvercode for the request. Blank input is rejected with a toast before
 * any request is made. A successful post clears the field and closes the screen, while a failure
 * keeps the text and shows the server's message.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileSettingFeedBackActivity extends UBaseActivity implements
		IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileSettingFeedBackActivity.class);

	private MyKidApplication m_application;
	private Context context = this;
	private SmartClient m_smartclient;
	/**
	 * Stays 0 if the package lookup in rend fails, and that 0 is then sent with the feedback.
	 */
	private int appvercode = 0;

	private EditText et_feedback_send;
	private Button bt_feedback_send;


	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profilesettingfeedback);
		setLeftTitle(getString(R.string.cancel), listener);
		setCenterTitle(getString(R.string.seting_feedback));
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void find() {
		this.et_feedback_send = (EditText) findViewById(R.id.et_feedback_send);
		this.bt_feedback_send = (Button) findViewById(R.id.bt_feedback_send);
	}

	@Override
	public void bind() {
		this.bt_feedback_send.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			appvercode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {
		
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_feedback_send:
				// Empty text and whitespace-only text get different toasts; only text with at
				// least one non-space character reaches sendFeedBack.
				if (TextUtils.isEmpty(et_feedback_send.getText())) {
					Toast.makeText(context, "请填写反馈意见再提交！", Toast.LENGTH_SHORT)
							.show();
				} else if (("").equals(et_feedback_send.getText().toString()
						.trim())) {
					Toast.makeText(context, "请填写有效内容！", Toast.LENGTH_SHORT)
							.show();
				} else {
					sendFeedBack();
				}
				break;
			// The cancel text in the title bar closes the screen without sending.
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			default:
				break;
			}
		}
	};

	
	private void sendFeedBack() {
		String url = m_application.getApisServerURL() + "/app/reports/suggestions";
		SmartParams params = new SmartParams();
		// The text is sent untrimmed, so leading and trailing spaces stay in the submission.
		params.put("contents",et_feedback_send.getText().toString());
		params.put("apptype","parent");
		params.put("ostype", "android");
		params.put("appvercode", appvercode);
		// No photos are attached; photofiles is always an empty list here.
		params.put("photofiles", new ArrayList<File>());
		m_smartclient.post(url, params, new SmartCallback<Result>() {

			@Override
			public void onSuccess(int statusCode, Result result) {
				et_feedback_send.setText("");
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailure(int statusCode, String message) {
				// The typed text stays in place so the user can send again.
				logger.error("sendFeedBack failure : " + statusCode+","+message);
				Toast.makeText(context, "提交失败：" + message, Toast.LENGTH_SHORT).show();
			}
		}, Result.class);
	}

}
