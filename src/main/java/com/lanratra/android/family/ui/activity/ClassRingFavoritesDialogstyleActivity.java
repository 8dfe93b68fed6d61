/*
 * Shows a bottom-anchored, full-width, dialog-style screen that offers to save a class-ring image
 * to storage. The image name arrives as the "img" extra and is turned into a URL through the
 * application. Pressing save opens an AlertDialog whose path field is prefilled under the external
 * DCIM folder. Confirming copies ImageLoader's disk-cached file for that URL to the entered path.
 * The screen closes after that attempt, on cancelling the dialog, or from the cancel button.
 */
package com.lanratra.android.family.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassRingFavoritesDialogstyleActivity extends UViewRenderActivity {
	private final static Logger logger = LoggerFactory.getLogger(ClassRingFavoritesDialogstyleActivity.class);
	
	// 数据
	private String img;
	/**
	 * Key under which ImageLoader's disk cache is searched for the bytes to copy.
	 */
	private String imgurl;

	// mykidapplication
	private MyKidApplication m_application;

	// 界面
	private Button bt_save_c;
	private Button bt_cancel_c;

	// 接口
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Save only opens the path dialog; the screen stays until that dialog is answered.
			switch (v.getId()) {

			case R.id.bt_save_c:
				proc_save_img();
				
				break;

			case R.id.bt_cancel_c:
				finish();
				break;
			}
		}
	};

	public void prev(Bundle savedInstanceState) {
		// 强制竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 设置对话框显示的位置为底部
		Window window = ClassRingFavoritesDialogstyleActivity.this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		setContentView(R.layout.dialog_favorites);

		// mykidapplication
		m_application = (MyKidApplication) ClassRingFavoritesDialogstyleActivity.this
				.getApplication();
		// 获取数据
		this.getIntentData();
	}

	public void find() {
		bt_save_c = (Button) findViewById(R.id.bt_save_c);
		bt_cancel_c = (Button) findViewById(R.id.bt_cancel_c);
	}

	public void bind() {
		bt_save_c.setOnClickListener(listener);
		bt_cancel_c.setOnClickListener(listener);
	}

	public void rend() {}

	@Override
	public void destroy() {		
		
	}

	@Override
	public void post() {}

	/** 获取跳转数据 **/
	private void getIntentData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			img = intent.getStringExtra("img");
		}

		// This runs even when the intent or the extra is missing, in which case img is still null
		// here.
		imgurl = m_application.getFileURL(img);
	}

	/** 保存图片 **/
	private void proc_save_img() {
		final View view = LayoutInflater.from(this).inflate(R.layout.activity_classring_img_save,new LinearLayout(this), false);
		final EditText et_path = (EditText) view.findViewById(R.id.et_path);
		
		// 判断是否存在路径
		if (!StringUtil.isNullOrEmpty(img)) {
			// The prefill is skipped only when the sole or last slash is at index 0. For example,
			// "a/b/pic" gives DCIM/pic, then ".jpg" is appended. "/pic" leaves the field empty. A
			// name with no slash yields -1+1 = 0, so the whole name is used.
			if(img.lastIndexOf("/") != 0){
				String defaultImgRoot = StorageUtil.getExtRoot() + File.separator + "DCIM";
				File f = new File(defaultImgRoot);
				if (!f.exists()) {
					f.mkdirs();
				}
				String defaultPath = defaultImgRoot + File.separator
						+ img.substring(img.lastIndexOf("/") + 1);
				// The check matches ".jpg" anywhere in the path, so a name like "x.jpg.png" gets
				// no suffix.
				if (!defaultPath.contains(".jpg")) {
					defaultPath = defaultPath + ".jpg";
				}
				et_path.setText(defaultPath);
			}
		}
		
		// 自定义对话框
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("保存图片");
		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The dialog is dismissed before validation. On an empty path only a toast appears
				// and this activity is not finished, leaving it open with no dialog.
				dialog.dismiss();
				String path = et_path.getText().toString();
				if (StringUtil.isNullOrEmpty(path)) {
					Toast.makeText(ClassRingFavoritesDialogstyleActivity.this, "请输入保存路径", Toast.LENGTH_SHORT).show();
				} else {
					/** 所有的流初始化为空，这样就 可以在finally中关闭所有的流 ***/
					FileInputStream is = null;
					FileOutputStream os = null;
					try {
						// With no image name, nothing is written and no message is shown, yet the
						// screen still finishes below.
						if (StringUtils.NotEmpty(img)) {
							File saveFile = new File(path);
							if (!saveFile.exists()) {
								// createNewFile throws IOException when the parent folder is
								// missing. That lands in the catch and shows the failure toast.
								saveFile.createNewFile();
							}
							
							// 获取ImageLoader的缓存file对象
							File file = ImageLoader.getInstance().getDiskCache().get(imgurl);
							is = new FileInputStream(file);
							os = new FileOutputStream(saveFile);
							// Copies in 1024-byte chunks until read returns -1 at end of file.
							byte[] buffers = new byte[1024];
							int len;
							while ((len = is.read(buffers)) != -1) {
								os.write(buffers, 0, len);
							}
							Toast.makeText(ClassRingFavoritesDialogstyleActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							ClassRingFavoritesDialogstyleActivity.logger.info("保存文件成功");
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(ClassRingFavoritesDialogstyleActivity.this, "保存失败,请检查路径是否正确", Toast.LENGTH_SHORT).show();
					} finally {
						// Input is closed before output. An exception while closing is logged and
						// shows the failure toast, even if the success toast already appeared.
						try {
							if (is != null) is.close();
							if (os != null) os.close();
						} catch (Exception e) {
							ClassRingFavoritesDialogstyleActivity.logger.error(e.getMessage(), e);
							Toast.makeText(ClassRingFavoritesDialogstyleActivity.this, "保存失败,请检查路径是否正确", Toast.LENGTH_SHORT).show();
						}
					}
					
					// Reached after success or IOException alike, so the screen closes whatever
					// the copy result.
					ClassRingFavoritesDialogstyleActivity.this.finish();
				}	
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling the save dialog also closes the whole screen.
				ClassRingFavoritesDialogstyleActivity.this.finish();
			}
		});
		AlertDialog save_dialog = dialog.create();
		save_dialog.show();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View decorView = this.getWindow().getDecorView();
		WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) decorView
				.getLayoutParams();
		// After attachment, the window is pinned to the bottom-left, stretched to full width and
		// sized to its content height. This adds a full-width size to the bottom gravity set in
		// prev.
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		this.getWindowManager().updateViewLayout(decorView, lp);
	}
}
