package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import cc.zuv.android.fileio.StorageUtil;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupFavoriteItem;
import com.lanratra.android.family.persist.GroupFavorites;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The favourites' viewer, opened on a period of favourites as the favourites tab opens it: a long
 * press offers the picture to save.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRingFavoritesImagesViewerActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aLongPressSavesThePhoto() throws SmartClient.Failure {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		// Asks for the week view, first page, five periods per page; get(0) below throws an index
		// error if the list of periods comes back empty.
		SmartParams params = new SmartParams();
		params.put("viewtype", "week");
		params.put("pagenum", "0");
		params.put("pagesize", "5");
		GroupFavoriteItem week = new SmartClient(app).execute("GET", app.getApisServerURL() + "/coc/favorphotos/", params,
				GroupFavorites.class, true).getData().getStreams().get(0);
		// The first photo's file name is the source of both the disk cache key, through
		// getFileURL, and the proposed save path.
		String filename = week.getPhotos().get(0).getFilename();
		Intent intent = new Intent(app, ClassRingFavoritesImagesViewerActivity.class);
		intent.putExtra("groupFavoriteItem", week);
		intent.putExtra("position", 0);
		ClassRingFavoritesImagesViewerActivity viewer = Robolectric.buildActivity(ClassRingFavoritesImagesViewerActivity.class, intent).setup().get();
		TextView comments = (TextView) viewer.findViewById(R.id.tv_transparentbottom_comment);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_imageviewer);
		// All three conditions are waited for together, so the long press finds a page view and a
		// cached file to copy.
		StandIn.until(() -> "0".equals(comments.getText().toString()) && pager.getChildCount() > 0
				&& ImageLoader.getInstance().getDiskCache().get(app.getFileURL(filename)).exists());

		// the photo's details (its file name among them) have come when the progress dialog goes
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The long press only starts an activity; the sheet is not launched by Robolectric, so it
		// is built by hand from the next started intent.
		pager.getChildAt(0).performLongClick();
		Intent sheet = shadowOf(viewer).getNextStartedActivity();
		ClassRingFavoritesDialogstyleActivity save = Robolectric.buildActivity(ClassRingFavoritesDialogstyleActivity.class, sheet).setup().get();
		save.findViewById(R.id.bt_save_c).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The proposed path is the external storage root, then /DCIM/, then the photo's file name.
		assertEquals(StorageUtil.getExtRoot() + "/DCIM/" + filename, ((EditText) ask.findViewById(R.id.et_path)).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Saving ends with the sheet finishing, so the loop waits for that before reading the
		// latest toast.
		StandIn.until(save::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}
}
