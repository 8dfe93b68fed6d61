/*
 * Runs the launch screen: it starts the background message service, asks the server for a newer
 * app version and then routes the user onward. procCheckVer either offers an update
 * (procNewVerUpdate, then showupdataProgress and procDownloadFile, then the installer) or calls
 * procNext; declining, failed checks, failed downloads, rejected packages and the return from the
 * installer all lead to procNext. procNext chooses gesture verification, the feature screen, the
 * logon screen or automatic sign-in. Automatic sign-in is an EventBus chain of request and
 * response events: update dispatch, then authorize, then logon, with each response handled here on
 * the main thread. It works only while the registration made in prev lasts; destroy ends it.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventUpdateDispatchReq;
import com.lanratra.android.common.event.EventUpdateDispatchRes;
import com.lanratra.android.common.event.EventUserAuthorizeReq;
import com.lanratra.android.common.event.EventUserAuthorizeRes;
import com.lanratra.android.common.event.EventUserLogonReq;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.persist.Version;
import com.lanratra.android.common.response.impl.AppUpdateLatest;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartFileCallback;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.service.MyKidService;
import com.lanratra.android.family.util.CustomDialog;
import com.lanratra.android.family.util.FileIntent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainerActivity extends UBaseActivity {

	private static final Logger logger = LoggerFactory.getLogger(MainerActivity.class);

	/**
	 * The what code that mhandler matches to update the percentage text.
	 */
	private static final int PROGRESS = 873;

	private SmartClient m_smartclient;
	private MyKidApplication m_application;
	private User m_user;

	private CustomDialog dialog_checkversion;
	private CustomDialog dialog_progress;
	private TextView tv_updataprogress_msg;
	private ProgressBar pb_updataprogress;
	/**
	 * The last percentage posted to mhandler, kept so the same value is not posted twice.
	 */
	private int lastpercent = 0;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		init(R.layout.activity_mainer);

		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_user = m_application.getCurrentUser();
		// The token is reset with null and 0 before any sign-in event is posted from this screen.
		m_application.setToken(null, 0);

		// Needed for the onEventMainThread handlers to receive sign-in responses; destroy
		// unregisters it.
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
	}

	@Override
	public void bind() {
		logger.info("bind");
	}

	@Override
	public void rend() {
		logger.info("rend");
	}

	@Override
	public void post() {
		logger.info("post");

		Intent intent = new Intent("com.lanratra.android.family.action.message", null, this, MyKidService.class);
		startService(intent);

		procCheckVer();
	}

	/**
	 * 检查版本
	 * 
	 */
	private void procCheckVer() {
		SmartParams params = new SmartParams();
		params.put("apptype", m_application.getAppType());
		params.put("appvercode", m_application.getAppVerCode());
		params.put("ostype", "android");
		// The OS version code is always sent as 1.
		params.put("osvercode", 1);
		String url = m_application.getApisServerURL() + "/app/update/latest";
		m_smartclient.get(url, params, new SmartCallback<AppUpdateLatest>() {

			@Override
			public void onSuccess(int statusCode, AppUpdateLatest result) {
				if (result != null && result.getData() != null) {
					Version ver = result.getData();
					if (ver != null) {
						int newvercode = ver.getAppvercode();
						int curvercode = m_application.getAppVerCode();
						// An update is offered only when the server's code is strictly greater. An
						// equal or lower code goes straight on.
						if (newvercode > curvercode) {
							procNewVerUpdate(ver);
						} else {
							procNext();
						}
					} else {
						procNext();
					}
				} else {
					procNext();
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("failure : " + statusCode + "," + message);
				procNext();
			}
		}, AppUpdateLatest.class, null, false,false);
	}

	/**
	 * 处理下一步
	 */
	private void procNext() {
		boolean usegesture = false;
		// Gesture login needs an active user with gestures enabled and a non-empty stored gesture.
		// It outranks every other route.
		if(m_user != null && m_user.isActive() && m_user.isUseGesture() && StringUtils.NotEmpty(m_user.getUserGesture())){
			usegesture = true;
		}
		boolean freshman = false;
		// A missing user counts as a freshman. So when freshman is false, m_user is non-null, and
		// the autologon branch can dereference it.
		if (m_user == null || m_user.isFreshman()) {
			freshman = true;
		}
		boolean autologon;
		if (m_user != null && m_user.isAutoLogin()) {
			autologon = true;
		} else {
			autologon = false;
		}
		if (usegesture) {
			// Every route that changes screens here waits 1000 ms on a Timer thread before
			// starting the next activity and finishing this one.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					startActivity(new Intent(MainerActivity.this, UserGestureVerifyActivity.class));
					finish();
				}
			}, 1000);
		} else {
			if (freshman) {
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						startActivity(new Intent(MainerActivity.this, FeatureActivity.class));
						finish();
					}
				}, 1000);
			} else {
				if (autologon) {
					String account = m_user.getUserAccount();
					if (m_user.isSimulate()) {
						// Simulated users get IConfig.USER_ACCOUNT_MARGIK appended to the account
						// they sign in with.
						account += IConfig.USER_ACCOUNT_MARGIK;
					}
					// No screen change happens here; navigation waits for the
					// EventUpdateDispatchRes handler below.
					EventBus.getDefault().post(new EventUpdateDispatchReq(account, m_user.getUserEncpass()));
				} else {
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							startActivity(new Intent(MainerActivity.this, UserLogonActivity.class));
							finish();
						}
					}, 1000);
				}
			}
		}
	}

	/**
	 * 检测到新版本
	 */
	private void procNewVerUpdate(final Version ver) {
		StringBuffer message = new StringBuffer();
		message.append("发现新版本: v ");
		message.append(ver.getAppvername());
		message.append(" (build ");
		message.append(ver.getAppvercode());
		message.append("), 是否更新?");
		message.append("\n" + ver.getDescription());
		// 创建自定义对话框
		dialog_checkversion = new CustomDialog(this, R.style.cDialog);
		dialog_checkversion.setContentView(R.layout.dialog_checkversion);
		// 从自定义的对话框布局文件中查找相应的UI控件
		TextView tv_version_msg = (TextView) dialog_checkversion.findViewById(R.id.tv_version_msg);
		Button bt_version_cancel = (Button) dialog_checkversion.findViewById(R.id.bt_version_cancel);
		Button bt_version_updata = (Button) dialog_checkversion.findViewById(R.id.bt_version_updata);

		// Neither back nor an outside touch dismisses the dialog, so the user has to pick a
		// button.
		dialog_checkversion.setCancelable(false);
		dialog_checkversion.setCanceledOnTouchOutside(false);

		tv_version_msg.setText(message.toString());
		bt_version_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				procNext();
				dialog_checkversion.dismiss();
			}
		});
		bt_version_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must come before procDownloadFile, which shows dialog_progress and whose
				// callbacks write to the progress fields this call sets up.
				showupdataProgress();
				procDownloadFile(ver);
				dialog_checkversion.dismiss();
			}
		});

		dialog_checkversion.show();
	}

	/**
	 * 显示更新提示栏
	 */
	private void showupdataProgress() {
		dialog_progress = new CustomDialog(this, R.style.cDialog);
		dialog_progress.setContentView(R.layout.dialog_updata_progress);
		dialog_progress.setCancelable(false);
		dialog_progress.setCanceledOnTouchOutside(false);

		tv_updataprogress_msg = (TextView) dialog_progress.findViewById(R.id.tv_updataprogress_msg);
		pb_updataprogress = (ProgressBar) dialog_progress.findViewById(R.id.pb_updataprogress);

		tv_updataprogress_msg.setText("完成0%");
	}

	/**
	 * 下载升级文件
	 * 
	 * @param ver
	 *            升级文档
	 */
	private void procDownloadFile(final Version ver) {

		dialog_progress.show();

		String path = StorageUtil.getAvaRoot() + "/zuv/update";
		// For example, app type family and version code 42 give zuv-family-42.apk in the update
		// folder.
		String name = "zuv-" + m_application.getAppType() + "-" + ver.getAppvercode() + ".apk";
		FileIoUtil.makeFolder(path);
		final File file = new File(path, name);
		String url = ver.getAppurl();
		logger.info("URL: " + url + ", File: " + file.getPath());
		m_smartclient.file(url, file, new SmartFileCallback() {
			private long length = 0;

			@Override
			public void onFailure(String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				dialog_progress.dismiss();
				procNext();
			}

			@Override
			public void onSuccess(File result) {
				dialog_progress.dismiss();
				if (result != null && result.exists()) {
					if (isSignedAsInstalled(result)) {
						// The request code 611 is matched in onActivityResult, so returning from
						// the installer continues with procNext.
						startActivityForResult(FileIntent.getInstallIntent(result), 611);
					} else {
						logger.error("apk signature mismatch : " + result.getPath());
						// The rejected package is deleted, so the next check starts without it.
						result.delete();
						Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT).show();
						procNext();
					}
				} else {
					procNext();
				}
			}

			@Override
			public void onLength(long length) {
				// The total size is cast to int for the progress bar and kept as a long for the
				// percentage arithmetic.
				pb_updataprogress.setMax((int) length);
				this.length = length;
			}

			@Override
			public void onProgress(long size) {
				pb_updataprogress.setProgress((int) size);
				// This is integer division. For example, with length 2,000,000, a size of 500,000
				// gives 25, which is odd and skipped, while 520,000 gives 26, which is posted if
				// it differs from lastpercent.
				long percent = (100 * size / length);
				if (percent % 2 == 0) {
					if (lastpercent != (int) percent) {
						// The percentage text is updated through mhandler rather than set directly
						// here.
						mhandler.obtainMessage(PROGRESS, (int) percent).sendToTarget();
						lastpercent = (int) percent;
					}
				}
			}
		}, false);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signatures match the installed ones element by element and in order
	 * through Arrays.equals.
	 */
	private boolean isSignedAsInstalled(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that builds the
	 * activity.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				tv_updataprogress_msg.setText("完成" + msg.obj + "%");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues whatever resultCode the installer returned.
		if (requestCode == 611) {
			procNext();
		}
	}

	/**
	 * EventBus
	 * 
	 * @param res
	 */
	public void onEventMainThread(EventUpdateDispatchRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		String account = res.getAccount();
		String encpass = res.getEncpass();
		boolean background = res.isBackground();
		boolean simulate = res.isSimulate();
		logger.info("res : " + code);
		// Result code 1 means success. The account, encpass and flags are passed on unchanged to
		// the authorize step.
		if (code == 1) {
			EventBus.getDefault().post(new EventUserAuthorizeReq(account, encpass, background, simulate));
		} else {
			showProgress(false);
			Toast.makeText(getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, UserLogonActivity.class));
			finish();
		}
	}

	/**
	 * EventBus
	 * 
	 * @param res
	 */
	public void onEventMainThread(EventUserAuthorizeRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		String account = res.getAccount();
		String encpass = res.getEncpass();
		String nonce = res.getNonce();
		boolean background = res.isBackground();
		boolean simulate = res.isSimulate();
		logger.info("res : " + code);
		if (code == 1) {
			// The nonce from the authorize step goes into the logon request along with the same
			// credentials and flags.
			EventBus.getDefault().post(new EventUserLogonReq(nonce, account, encpass, background, simulate));
		} else {
			showProgress(false);
			Toast.makeText(getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, UserLogonActivity.class));
			finish();
		}
	}

	/**
	 * EventBus
	 * 
	 * @param res
	 */
	public void onEventMainThread(EventUserLogonRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		boolean need = res.isNeedChgPass();
		boolean background = res.isBackground();
		logger.info("res : " + code);
		showProgress(false);
		// Background results hide the progress indicator but never change screens.
		if (!background) {
			if (code == 1) {
				// A required password change leads to UserInitPassActivity; otherwise the main
				// container opens.
				Class<?> target = need ? UserInitPassActivity.class : ContainerActivity.class;
				Intent intent = new Intent(this, target);
				startActivity(intent);
				finish();
			} else {
				showProgress(false);
				Toast.makeText(getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, UserLogonActivity.class));
				finish();
			}
		}
	}
}
