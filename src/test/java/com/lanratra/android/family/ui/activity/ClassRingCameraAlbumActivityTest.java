/*
 * Runs the picture-choosing screens against Pictures, a content provider registered under
 * MediaStore's authority that returns the static pictures list. setUp clears the app's chosen list
 * and creates three empty files, c, b and a, in a temporary DCIM folder, newest first. Screens are
 * opened through StandIn.open and laid out at a fixed size so their lists have rows. A picture is
 * chosen by clicking the check box in its row, while row clicks open the camera or a folder.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J39: the newest pictures and the camera cell choose pictures for a post, at most twelve; the
 * system album chooses from a folder, where the pictures already chosen show checked and count once.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRingCameraAlbumActivityTest {

	/**
	 * TemporaryFolder deletes DCIM and its files after each test.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/** What the phone's MediaStore holds, newest first. */
	private static final List<String> pictures = new ArrayList<String>();

	/** Whether the phone refuses the app its pictures. */
	private static boolean refused;

	private final StandIn standIn = new StandIn();
	/**
	 * Assigned in setUp, since Robolectric provides the application for the test.
	 */
	private MyKidApplication app;

	@Before
	public void setUp() throws Exception {
		app = (MyKidApplication) RuntimeEnvironment.getApplication();
		// Each test starts with nothing chosen.
		app.clearSysImgs();
		// Static fields outlive a test, and the Pictures instance that Robolectric creates reads
		// them, so both are reset here.
		pictures.clear();
		refused = false;
		File dcim = folder.newFolder("DCIM");
		// Added in the order c, b, a, so pictures.get(0) is c.jpg, the newest.
		for (String name : Arrays.asList("c.jpg", "b.jpg", "a.jpg")) {
			File picture = new File(dcim, name);
			picture.createNewFile();
			pictures.add(picture.getPath());
		}
		// Queries and calls the screens make on MediaStore's authority reach Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void newestPicturesAndAPhotoAreChosenForThePost() {
		ClassRingCameraAlbumActivity album = standIn.open(ClassRingCameraAlbumActivity.class, null);
		AbsListView grid = (AbsListView) album.findViewById(R.id.gv_cameraalbum);
		// Four items: the camera cell at position 0, then the three pictures.
		StandIn.until(() -> grid.getCount() == 4);
		// An AbsListView has no child rows until it is measured and laid out, so getChildAt would
		// return null before this.
		layout(grid);
		check(grid, 1);
		StandIn.until(() -> "确定(1/12)".equals(title(album)));
		assertEquals(Arrays.asList(pictures.get(0)), app.getSysImgsChoosed());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(801, camera.requestCode);
		assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		// The result carries no data intent, so the photo must be found through the file named in
		// EXTRA_OUTPUT.
		shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(2, app.getSysImgsChoosed().size());
		String photo = app.getSysImgsChoosed().get(1);
		assertTrue(new File(photo).exists());
		// The new photo sits at position 1, right after the camera cell and ahead of the older
		// pictures.
		assertEquals(photo, grid.getItemAtPosition(1));
		assertEquals("确定(2/12)", title(album));

		// Confirming in the title bar starts the posting screen and finishes the album.
		album.findViewById(R.id.main_title_bar_right_txt).performClick();
		assertEquals(ClassRingPostingActivity.class.getName(),
				shadowOf(album).getNextStartedActivity().getComponent().getClassName());
		assertTrue(album.isFinishing());
	}

	@Test
	public void aThirteenthPictureIsTakenBack() {
		// Twelve paths that the query never returns fill the limit before the screen opens.
		for (int i = 0; i < 12; i++) {
			app.addSysImg("/elsewhere/" + i + ".jpg");
		}
		ClassRingCameraAlbumActivity album = standIn.open(ClassRingCameraAlbumActivity.class, null);
		AbsListView grid = (AbsListView) album.findViewById(R.id.gv_cameraalbum);
		StandIn.until(() -> grid.getCount() == 4);
		layout(grid);
		check(grid, 1);
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("最多只能选择12张照片", ShadowToast.getTextOfLatestToast());
		assertEquals(12, app.getSysImgsChoosed().size());
		assertFalse(app.getSysImgsChoosed().contains(pictures.get(0)));
		// Laid out again so that the row read below reflects the state after the refusal.
		layout(grid);
		assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.cb_cameraalbum_check)).isChecked());

		// Once twelve are chosen, the camera cell starts nothing.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(album).getNextStartedActivityForResult());
	}

	@Test
	public void theSystemAlbumChoosesFromAFolder() {
		ClassRingCameraAlbumActivity album = standIn.open(ClassRingCameraAlbumActivity.class, null);
		AbsListView grid = (AbsListView) album.findViewById(R.id.gv_cameraalbum);
		StandIn.until(() -> grid.getCount() == 4);
		layout(grid);
		// Positions 1 and 2 choose c.jpg and b.jpg before the test moves to the system album.
		check(grid, 1);
		check(grid, 2);
		album.findViewById(R.id.tv_cameraalbum_sysalbum).performClick();
		Intent dirs = shadowOf(album).getNextStartedActivity();
		// Opened with the intent the album started, so the list receives the album's extras.
		CommonImgDirListActivity2 list = standIn.open(CommonImgDirListActivity2.class, dirs);
		AbsListView folders = (AbsListView) list.findViewById(R.id.lv_imgdir);
		// Two rows: the row for all pictures, and DCIM, the one folder holding all three files.
		StandIn.until(() -> folders.getCount() == 2);
		layout(folders);
		assertEquals("所有照片", text(folders.getChildAt(0), R.id.tv_dir_name));
		assertEquals("DCIM", text(folders.getChildAt(1), R.id.tv_dir_name));
		assertEquals("3张", text(folders.getChildAt(1), R.id.tv_dir_img_num));

		folders.performItemClick(folders.getChildAt(1), 1, 1);
		CommonImgsChooserActivity2 chooser = standIn.open(CommonImgsChooserActivity2.class,
				shadowOf(list).getNextStartedActivity());
		assertEquals("DCIM", ((TextView) chooser.findViewById(R.id.label_tv_title)).getText().toString());
		AbsListView images = (AbsListView) chooser.findViewById(R.id.gv_imgs);
		StandIn.until(() -> images.getCount() == 3);
		layout(images);
		// Opening the folder leaves the two earlier choices as they were.
		assertEquals(pictures.subList(0, 2), app.getSysImgsChoosed());
		int last = 0;
		// The chooser's items are File objects in an order this test does not rely on, so a.jpg is
		// located by its path.
		while (!pictures.get(2).equals(((File) images.getItemAtPosition(last)).getAbsolutePath())) {
			last++;
		}
		check(images, last);
		// Now all three are chosen, in the order c, b, a, each listed once.
		assertEquals(pictures, app.getSysImgsChoosed());

		// Index 1 of standIn.screens is the folder list, the second screen opened. Pausing and
		// resuming it checks the count as it stands after a return to that screen.
		standIn.screens.get(1).pause().resume();
		assertEquals("选择了3张", ((TextView) list.findViewById(R.id.tv_choose_num)).getText().toString());
		list.findViewById(R.id.tv_confirm).performClick();
		assertEquals(ClassRingPostingActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// without access to the pictures the list comes up empty instead of loading for ever
		refused = true;
		// Reopened with the same intent, now with the provider refusing.
		CommonImgDirListActivity2 none = standIn.open(CommonImgDirListActivity2.class, dirs);
		// The loading dialog has to close even though the query throws.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((AbsListView) none.findViewById(R.id.lv_imgdir)).getCount());
	}

	/**
	 * Every view here is laid out at exactly 480 by 800 px.
	 */
	private static void layout(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void check(AbsListView grid, int position) {
		grid.getChildAt(position).findViewById(R.id.cb_cameraalbum_check).performClick();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.main_title_bar_right_txt)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * MediaStore's pictures: their paths in the "_data" column. It also scans the file a camera
	 * is to write, as the platform asks it to when a file Uri is handed to the camera.
	 */
	public static class Pictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// A refusal surfaces as a SecurityException from the query.
			if (refused) {
				throw new SecurityException("no storage access");
			}
			// Only the _data column is filled, one row per path in list order; projection,
			// selection and sort order are ignored.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String picture : pictures) {
				cursor.addRow(new Object[] { picture });
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call answers with the same media Uri in EXTRA_STREAM, whatever method is
			// named.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not kept: insert gives no Uri, and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
