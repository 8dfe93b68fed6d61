/*
 * Screen for entering a verification code sent to the phone number in the "phonenumber" extra.
 * Tapping the confirm button disables it and starts a once-per-second Timer countdown. Each tick
 * posts a message to a Handler, which updates the resend hint on the main thread. When the count
 * reaches zero, the handler allows the button again if the field holds text. The determine flag is
 * shared by the click listener, the handler and the text watcher, and it stops typing from
 * re-enabling the button while a countdown runs.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入邀请家长验证码对话框
 * 
 * @ClassName: ProfileEnterVerificationCodeActivity
 * 
 */
public class ProfileEnterVerificationCodeActivity extends UBaseActivity {
	
	private Context context = this;

	private TextView tv_evc_hint1;
	private TextView tv_evc_hint2;
	private EditText et_evc_verificationcode;
	private Button bt_evc_determine;

	/**
	 * True while typing may re-enable the confirm button; it is false for the length of a
	 * countdown.
	 */
	private boolean determine = true;

	// Message返回信息标识
	private static final int MESSAGETURE = 0x333;
	/**
	 * What values mark the handler's two message kinds: a tick that carries the remaining seconds,
	 * and the end of the countdown.
	 */
	private static final int MESSAGEFALSE = 0x444;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_enterverificationcode);

		setCenterTitle(R.string.enterverificationcode);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
	}

	@Override
	public void find() {
		tv_evc_hint1 = (TextView) findViewById(R.id.tv_evc_hint1);
		tv_evc_hint2 = (TextView) findViewById(R.id.tv_evc_hint2);
		et_evc_verificationcode = (EditText) findViewById(R.id.et_evc_verificationcode);
		bt_evc_determine = (Button) findViewById(R.id.bt_evc_determine);
	}

	@Override
	public void bind() {
		CPTextWatcher cpTextWatcher = new CPTextWatcher();
		et_evc_verificationcode.addTextChangedListener(cpTextWatcher);

		bt_evc_determine.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		bt_evc_determine.setClickable(false);

		tv_evc_hint1.setText(getString(R.string.enterverificationcode_send) + getIntent().getStringExtra("phonenumber"));

		tv_evc_hint2.setText(getString(R.string.enterverificationcode_resend));
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {
		// The timer is null until the first confirm tap; cancelling it stops further ticks after
		// the screen goes away.
		if (timer != null) {
			timer.cancel();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				ProfileEnterVerificationCodeActivity.this.finish();
				break;
			case R.id.bt_evc_determine:
				// The count is reset before a new timer starts, so each tap counts down the full
				// interval again.
				time = MyKidConfig.SMS_RESEND_INTERVAL;
				determine();
				Toast.makeText(context, "验证", Toast.LENGTH_SHORT).show();
				// Blocks the text watcher from turning the button back on until the handler gets
				// the end-of-countdown message.
				determine = false;
				bt_evc_determine.setClickable(determine);
				bt_evc_determine
						.setBackgroundResource(R.drawable.bg_btn_style_standard_red_disable);
				break;
			}
		}
	};

	/**
	 * Seconds left in the countdown; the timer thread decrements it, and the handler overwrites it
	 * with the value carried in each tick message.
	 */
	int time = MyKidConfig.SMS_RESEND_INTERVAL;
	private Timer timer;
	/**
	 * Created with the activity's looper, so messages sent from the timer thread touch the views
	 * on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGETURE:
				determine = false;
				time = (Integer) msg.obj;
				tv_evc_hint2.setText(getString(R.string.enterverificationcode_resend) + " (" + time + ")");
				break;
			case MESSAGEFALSE:
				determine = true;
				// At zero the button comes back only if the code field still holds text.
				listeningInputState();
				break;
			}
		}

	};

	/**
	 * 开始重发验证码倒计时
	 */
	private void determine() {

		// The local final copy lets the task cancel its own timer; the field copy lets destroy
		// cancel it.
		final Timer timer = new Timer();
		this.timer = timer;
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				// With an interval of 3, the ticks show 2, 1 and 0, and the fourth tick sends the
				// end message and cancels the timer.
				if (time > 0) {
					time--;
					handler.obtainMessage(MESSAGETURE, time).sendToTarget();
				} else {
					handler.obtainMessage(MESSAGEFALSE).sendToTarget();
					// 倒计时结束后停止计时器
					timer.cancel();
				}

			}
		};
		// Timer若时间间隔指定时间则启动timerTask
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	/**
	 * 监听邀请验证码提交按钮状态
	 */
	private void listeningInputState() {
		if (!TextUtils.isEmpty(et_evc_verificationcode.getText())) {
			bt_evc_determine.setClickable(true);
			bt_evc_determine
					.setBackgroundResource(R.drawable.bg_btn_style_standard_red_normal);
		} else {
			bt_evc_determine.setClickable(false);
			bt_evc_determine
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
			bt_evc_determine.setClickable(false);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// While a countdown runs, edits leave the button unclickable.
			if (determine) {
				listeningInputState();
			}

		}
	}
}
