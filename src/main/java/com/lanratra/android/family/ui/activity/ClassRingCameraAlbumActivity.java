/*
 * Shows a grid of the device's JPEG and PNG pictures behind a leading camera cell, and edits the
 * application-wide chosen-image list that the posting screen reads. prev creates the image list
 * that rend hands to the adapter, and rend then starts loadImages, which queries MediaStore on a
 * worker thread and appends the paths on the UI thread. The adapter reports each pick through
 * mHandler, which takes back a pick past FAMILY_TOPIC_IMAGE_MAXNUM. The camera cell captures into
 * a stamped file that onActivityResult inserts and chooses. The right title shows the count and
 * returns to the posting screen.
 */
package com.lanratra.android.family.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;

import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.CameraAlbumAdapter;
import com.lanratra.android.family.application.MyKidApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机胶卷: the local pictures, newest first, after a camera cell, to choose at most
 * FAMILY_TOPIC_IMAGE_MAXNUM for a new post; the system album offers the other folders. The choice
 * is the application's chosen-image list, which ClassRingPostingActivity shows.
 */
public class ClassRingCameraAlbumActivity extends UBaseActivity implements MyKidConfig {

	/**
	 * Gives access to getSysImgsChoosed, the chosen list that this screen, the system album and
	 * the posting screen all change.
	 */
	private MyKidApplication m_application;

	private GridView gv_cameraalbum;
	private TextView tv_cameraalbum_sysalbum;

	private CameraAlbumAdapter adapter;

	/**
	 * Local paths; index 0 is the camera cell.
	 */
	private List<String> images;

	/**
	 * Set only when the camera is launched. While it is null, onActivityResult ignores any result.
	 */
	private File cameraFile;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_classringcameraalbum);
		m_application = (MyKidApplication) getApplication();
		images = new ArrayList<String>();
		// The empty placeholder at index 0 is the camera cell. Loaded paths are appended after it
		// and new photos go in at index 1, so it stays first.
		images.add("");
	}

	@Override
	public void find() {
		gv_cameraalbum = (GridView) findViewById(R.id.gv_cameraalbum);
		tv_cameraalbum_sysalbum = (TextView) findViewById(R.id.tv_cameraalbum_sysalbum);
	}

	@Override
	public void bind() {
		gv_cameraalbum.setOnItemClickListener(onItemClickListener);
		tv_cameraalbum_sysalbum.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		setLeftImage(R.drawable.ic_main_title_back, listener);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
		setCenterTitle(R.string.cameraalbum);

		// The adapter gets images and mHandler. loadImages and onActivityResult change images and
		// then call notifyDataSetChanged.
		adapter = new CameraAlbumAdapter(this, m_application, mHandler, images);
		gv_cameraalbum.setAdapter(adapter);
		// Runs after the adapter is set, because its UI-thread callback calls
		// adapter.notifyDataSetChanged.
		loadImages();
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}

	/**
	 * The system album changes the choice while this screen is stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the checks and the count, because the choice may have been changed by the system
		// album.
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// For example, 3 chosen with a limit of 9 shows the label followed by (3/9). Passing
		// listener makes this title the confirm button.
		setRightTitle(getString(R.string.changepassword_determine) + "(" + m_application.getSysImgsChoosed().size() + "/"
				+ IConfig.FAMILY_TOPIC_IMAGE_MAXNUM + ")", listener);
	}

	private void showLimit() {
		Toast.makeText(this, getString(R.string.cameraalbum_limit, IConfig.FAMILY_TOPIC_IMAGE_MAXNUM),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * JPEG and PNG pictures from MediaStore, newest first, read on a worker thread.
	 */
	private void loadImages() {
		// The query runs off the main thread. images is touched only in the runOnUiThread block,
		// so the adapter never sees it change mid-draw.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> paths = new ArrayList<String>();
				// Three MIME types are OR'ed, with newest modification date first. Only the DATA
				// column is projected, so getString(0) is the file path.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png", "image/jpg" },
						MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
				// A null cursor adds no paths, but the UI update still runs.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						paths.add(cursor.getString(0));
					}
					cursor.close();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Appended after the camera cell.
						images.addAll(paths);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Message 0 from the adapter: the choice changed. A pick past the limit is taken back.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Limit is enforced after the fact, by removing the last element as the newest pick.
			// For example, with a limit of 9, a 10th pick makes the size 10, so it is removed back
			// to 9, the toast shows and the grid redraws to uncheck it.
			List<String> chosen = m_application.getSysImgsChoosed();
			if (chosen.size() > IConfig.FAMILY_TOPIC_IMAGE_MAXNUM) {
				chosen.remove(chosen.size() - 1);
				showLimit();
				adapter.notifyDataSetChanged();
			}
			showCount();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the camera cell is handled here. Taps on picture cells do nothing in this
			// listener.
			if (position != 0) {
				return;
			}
			// Checked before launching the camera, because the photo is added without a check.
			// Uses >= since the photo would make one more.
			if (m_application.getSysImgsChoosed().size() >= IConfig.FAMILY_TOPIC_IMAGE_MAXNUM) {
				showLimit();
				return;
			}
			// the camera writes the picture into this file
			String path = StorageUtil.getAvaRoot() + IConfig.USER_PATH;
			// Makes sure the folder exists before the camera writes into it.
			FileIoUtil.makeFolder(path);
			cameraFile = new File(path, EventIdRender.renderStamp() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the picture goes to cameraFile, so onActivityResult reads the path
			// from there and not from the returned intent.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(camera, CAMERA_TAKPICTURE);
		}
	};

	/**
	 * A new photo goes first after the camera cell, chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture returns a different result code, so nothing is added.
		if (requestCode == CAMERA_TAKPICTURE && resultCode == Activity.RESULT_OK && cameraFile != null) {
			// Index 1 keeps the camera cell at 0 and shows the new photo first.
			images.add(1, cameraFile.getPath());
			m_application.addSysImg(cameraFile.getPath());
			adapter.notifyDataSetChanged();
			showCount();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.main_title_bar_right_txt:
				// back to the posting screen if it is open below, else a new one
				Intent intent = new Intent(ClassRingCameraAlbumActivity.this, ClassRingPostingActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing posting screen and drops the
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Finishes this screen so it is not left behind the posting screen.
				finish();
				break;
			case R.id.tv_cameraalbum_sysalbum:
				// Changes made in the folder list are picked up in onResume when this screen
				// returns.
				startActivity(new Intent(ClassRingCameraAlbumActivity.this, CommonImgDirListActivity2.class));
				break;
			default:
				break;
			}
		}
	};
}
