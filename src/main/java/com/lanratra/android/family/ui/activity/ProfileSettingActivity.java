/*
 * Shows the settings screen and routes button taps to the password, gesture, about, feedback and
 * exit screens. The gesture toggle and the change-gesture button mirror the useGesture flag of the
 * application's current user, and toggling writes that flag back through setUser. onResume reloads
 * the user so that changes stored by the gesture setup screen reach the toggle. A cache row shows
 * the size of the image cache folder and clears it on tap. Repeated quick taps on help open the
 * web viewer.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.ToastUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Locale;

public class ProfileSettingActivity extends UBaseActivity {

	private Context context = this;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private Button bt_seting_changepassword;
	private Button bt_setting_changegestures;
	private Button bt_seting_aboutus;
	private Button bt_seting_help;
	private Button bt_seting_quit;
	private Button bt_seting_feedback;
	private ToggleButton tb_setting_usegesture;
	private RelativeLayout rl_setting_cleancache;
	private TextView tv_setting_cleancache;

	private User m_user;

	/**
	 * lasttime starts a two-second window, and totalcnt counts help taps that land inside it.
	 */
	private long lasttime = 0l;
	private int totalcnt = 0;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_seting);
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_user = m_application.getCurrentUser();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void find() {
		this.bt_seting_changepassword = (Button) findViewById(R.id.bt_seting_changepassword);
		this.tb_setting_usegesture = (ToggleButton) findViewById(R.id.tb_setting_usegesture);
		this.bt_seting_aboutus = (Button) findViewById(R.id.bt_seting_aboutus);
		this.bt_seting_help = (Button) findViewById(R.id.bt_seting_help);
		this.bt_seting_quit = (Button) findViewById(R.id.bt_seting_quit);
		this.bt_seting_feedback = (Button) findViewById(R.id.bt_seting_feedback);
		this.bt_setting_changegestures = (Button) findViewById(R.id.bt_seting_changegestures);
		this.tv_setting_cleancache = (TextView) findViewById(R.id.tv_setting_cleancache);
		this.rl_setting_cleancache = (RelativeLayout) findViewById(R.id.rl_setting_cleancache);
	}

	@Override
	public void bind() {
		this.bt_seting_changepassword.setOnClickListener(listener);
		this.bt_setting_changegestures.setOnClickListener(listener);
		this.bt_seting_aboutus.setOnClickListener(listener);
		this.bt_seting_help.setOnClickListener(listener);
		this.bt_seting_quit.setOnClickListener(listener);
		this.rl_setting_cleancache.setOnClickListener(listener);
		this.bt_seting_feedback.setOnClickListener(listener);
	}

	/**
	 * The toggle listener is attached only after setChecked, so setting the initial state neither
	 * saves anything nor opens the gesture setup screen. With no current user, the gesture
	 * controls and the cache size are left as laid out.
	 */
	@Override
	public void rend() {
		setCenterTitle(R.string.seting);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
		if (m_user != null) {
			bt_setting_changegestures
					.setVisibility(m_user.isUseGesture() ? View.VISIBLE
							: View.GONE);
			tb_setting_usegesture.setChecked(m_user.isUseGesture() ? true
					: false);
			tb_setting_usegesture.setOnCheckedChangeListener(onCheckedChangeListener);
			tv_setting_cleancache.setText(getCacheSize());
		}
	}

	@Override
	public void post() {

	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.bt_seting_changepassword:
				startActivity(new Intent(context, ProfilePasswordSetupActivity.class));
				break;
			case R.id.bt_seting_changegestures:
				startActivity(new Intent(context, ProfileGestureSetupActivity.class));
				break;
			case R.id.rl_setting_cleancache:
				procCleanCache();
				break;
			case R.id.bt_seting_aboutus:
				startActivity(new Intent(context, ProfileCopyRightsActivity.class));
				break;
			case R.id.bt_seting_feedback:
				startActivity(new Intent(context, ProfileSettingFeedBackActivity.class));
				break;
			case R.id.bt_seting_help:
				// several quick taps open the web viewer
				long now = System.currentTimeMillis();
				// Trace: a first tap sets lasttime and resets totalcnt to 0, and taps at 0.5 s, 1
				// s and 1.5 s raise it to 1, 2 and 3, so the fourth tap opens the viewer. Counted
				// taps do not move lasttime, so any tap two seconds or more after it starts a new
				// window.
				if (now - lasttime < 2000L) {
					totalcnt++;
				} else {
					totalcnt = 0;
					lasttime = now;
				}
				if (totalcnt >= 3) {
					startActivity(new Intent(context, WebViewer.class));
				}
				break;
			case R.id.bt_seting_quit:
				startActivity(new Intent(context,ProfileExitDialogStyleActivity.class));
				break;
			default:
				break;
			}
		}
	};

	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.tb_setting_usegesture:
				if (isChecked) {
					bt_setting_changegestures.setVisibility(View.VISIBLE);
					// Turning the gesture on with no stored gesture only opens the setup screen
					// and does not save the flag; onResume unchecks the toggle if the user comes
					// back with the flag still off.
					if(StringUtils.NotEmpty(m_user.getUserGesture())){
						m_user.setUseGesture(true);
						m_application.setUser(m_user);
					}else{
						startActivity(new Intent(context, ProfileGestureSetupActivity.class));
					}
				} else {
					// Turning the gesture off saves the flag at once but does not clear the stored
					// gesture.
					m_user.setUseGesture(false);
					m_application.setUser(m_user);
					bt_setting_changegestures.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// the gesture screen may have stored a changed user meanwhile
		m_user = m_application.getCurrentUser();
		if(m_user!=null){
			// Only ever unchecks. If the toggle was on, setChecked(false) fires the toggle
			// listener, which saves the flag off and hides the change-gesture button.
			if(!m_user.isUseGesture()) {
				tb_setting_usegesture.setChecked(false);
			}
		}
	}
	
	private void procCleanCache(){
		ToastUtil.showBGToast(context, R.drawable.profile_dialog_bg, R.drawable.profile_dialog_isclosed, "开始清除...");
		m_smartclient.clearImageDiskCache();
        // The label is recomputed after clearImageDiskCache returns, so it shows whatever size
        // remains then.
        tv_setting_cleancache.setText(getCacheSize());
        ToastUtil.showBGToast(context, R.drawable.profile_dialog_bg, R.drawable.profile_dialog_isclosed, "清除完成.");
	}
	
	/**
	 * Sums the lengths of the entries directly inside the cache folder and formats the total as
	 * megabytes with two decimals: 3,145,728 bytes gives 3.00M, and an empty folder or a
	 * non-directory gives 0.00M. Locale.CHINA fixes the point as the decimal separator.
	 */
	public String getCacheSize(){
		long lsize = 0l;
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/zuv/cache");
		if(cacheDir.isDirectory()){
			File[] files = cacheDir.listFiles();
			for(File file : files){
				lsize = lsize + file.length();
			}
		}
		double dsize = 0.0d;
		if(lsize > 0) dsize = lsize/(1024d*1024);
		return String.format(Locale.CHINA, "%.2fM", dsize);
	}
	
}
