/*
 * Lets the user pick a new profile picture from the camera or the photo album, shrinks it through
 * the application's compressImage and posts an EventUploadFileReq on the EventBus. The button
 * listener starts the camera or the album for a result, and onActivityResult turns that result
 * into a Uri, compresses it, posts the request and closes the dialog. cameraFile links these two
 * steps: it is set just before the camera starts and read when the camera's result comes back. The
 * window is pinned to the bottom edge at full width, like a sheet.
 */
package com.lanratra.android.family.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;

import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.application.MainerApplication;
import com.lanratra.android.common.event.EventUploadFileReq;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更换头像对话框: a picture from the camera or the album, made smaller within the
 * IMAGE_COMPRESS_* limits, goes up as a user logo under the "mylogoid" extra as its event id; the
 * opener takes the EventUploadFileRes of that id.
 */
public class ProfileChangeLogoDialogActivity extends UViewRenderActivity implements MyKidConfig, IConfig {

	private Button bt_changelogo_camera;
	private Button bt_changelogo_album;
	private Button bt_changelogo_cancel;

	private String mylogoid;
	/**
	 * Set only when the camera button is pressed. While it is null, a camera result is ignored.
	 */
	private File cameraFile;

	@Override
	public void prev(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_changelogodialog);
		// Passed into the upload request unchanged; if the extra is missing the request carries
		// null.
		mylogoid = getIntent().getStringExtra("mylogoid");
	}

	@Override
	public void find() {
		bt_changelogo_camera = (Button) findViewById(R.id.bt_changelogo_camera);
		bt_changelogo_album = (Button) findViewById(R.id.bt_changelogo_album);
		bt_changelogo_cancel = (Button) findViewById(R.id.bt_changelogo_cancel);
	}

	@Override
	public void bind() {
		bt_changelogo_camera.setOnClickListener(listener);
		bt_changelogo_album.setOnClickListener(listener);
		bt_changelogo_cancel.setOnClickListener(listener);
	}

	@Override
	public void rend() {

	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_changelogo_camera:
				// the camera writes the full picture into this file
				cameraFile = newFile();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes into the file, and the returned intent need
				// not carry a Uri, so the result is read back from cameraFile rather than from
				// data.
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(camera, CAMERA_TAKPICTURE);
				break;
			case R.id.bt_changelogo_album:
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						CAMERA_PHOTOALBUM);
				break;
			case R.id.bt_changelogo_cancel:
				finish();
				break;
			}
		}
	};

	/**
	 * A cancelled camera or album leaves the dialog open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri uri = null;
		// Each request code takes its picture from its own source. A missing file or intent leaves
		// uri null, and the dialog stays open with no message.
		if (requestCode == CAMERA_TAKPICTURE && cameraFile != null) {
			uri = Uri.fromFile(cameraFile);
		} else if (requestCode == CAMERA_PHOTOALBUM && data != null) {
			uri = data.getData();
		}
		if (uri == null) {
			return;
		}
		// A null result means the picture could not be read or shrunk. The user sees a toast and
		// the dialog stays open so they can try again.
		File logo = ((MainerApplication) getApplication()).compressImage(uri);
		if (logo == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request takes a list of paths; a logo always sends exactly one.
		List<String> paths = new ArrayList<String>();
		paths.add(logo.getPath());
		EventBus.getDefault().post(new EventUploadFileReq(mylogoid, FILETYPE_USERLOGO, paths));
		// The dialog closes only after the request is posted.
		finish();
	}

	private static File newFile() {
		// The folder is created if it is missing. The file itself is not created here, since the
		// camera writes it; its name is a render stamp plus ".jpg".
		String path = StorageUtil.getAvaRoot() + USER_PATH;
		FileIoUtil.makeFolder(path);
		return new File(path, EventIdRender.renderStamp() + ".jpg");
	}

	// 自定义对话框窗口大小和位置
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View view = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
		// These layout params can only be changed once the window is attached, and
		// updateViewLayout applies them.
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindowManager().updateViewLayout(view, lp);
	}
}
