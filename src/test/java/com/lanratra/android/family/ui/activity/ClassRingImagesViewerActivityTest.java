package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cc.zuv.android.fileio.StorageUtil;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * The full-screen viewer as a tap on topic 501's pictures opens it: paging, flowers, favourites and
 * saving a picture, agreeing with the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRingImagesViewerActivityTest {

	/**
	 * The backend's store is read directly, to check what each click wrote or removed.
	 */
	private final StandIn standIn = new StandIn();
	private final Store store = standIn.backend.store();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		// The user is changed and then stored back with setUp's setUser call, so the application
		// holds the chosen child and group.
		User user = app.getCurrentUser();
		user.setLastBabyId(201);
		user.setLastGroupId(111);
		app.setUser(user);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * The viewer started by a tap on the first picture of topic 501's comment screen, opened as the
	 * ninth-photo cell of a feed row opens it: every photo shows, so the eighth opens the viewer too.
	 */
	private ClassRingImagesViewerActivity openFirstPictureOfTopic501() {
		Intent intent = new Intent(app, ClassRingCommentActivity.class);
		intent.putExtra("commentphotostype", 819);
		intent.putExtra("topicid", 501L);
		intent.putExtra("isopen", true);
		ClassRingCommentActivity topic = Robolectric.buildActivity(ClassRingCommentActivity.class, intent).setup().get();
		GridView pictures = (GridView) topic.findViewById(R.id.gv_images_public);
		StandIn.until(() -> pictures.getAdapter() != null);
		// Position 7 is the eighth picture, and its tap must also start the viewer. Reading that
		// intent consumes it, so the next intent read comes from the tap at position 0.
		pictures.performItemClick(null, 7, 0);
		assertEquals(ClassRingImagesViewerActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
		pictures.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(ClassRingImagesViewerActivity.class, shadowOf(topic).getNextStartedActivity()).setup().get();
	}

	private static int icon(TextView button) {
		// Index 0 of getCompoundDrawables is the left drawable. Its shadow reports the resource id
		// it was created from, so icons are compared by resource id.
		return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void aPhotoIsGivenAFlowerAndFavouritedOnItsPageThenBothTakenBack() {
		ClassRingImagesViewerActivity viewer = openFirstPictureOfTopic501();
		TextView title = (TextView) viewer.findViewById(R.id.tv_right_transparenttitle);
		TextView flower = (TextView) viewer.findViewById(R.id.tv_transparentbottom_flower);
		TextView favourite = (TextView) viewer.findViewById(R.id.tv_transparentbottom_favorites);
		// The title is page plus one over topic 501's nine photos. The first photo already has one
		// flower and is favourited, shown by the yellow icon.
		assertEquals("1/9", title.getText().toString());
		StandIn.until(() -> "1".equals(flower.getText().toString()));
		assertEquals(R.drawable.icon_collection_yellow, icon(favourite));

		((ViewPager) viewer.findViewById(R.id.vp_imageviewer)).setCurrentItem(1);
		assertEquals("2/9", title.getText().toString());
		// The second page, photo 602, shows no flower and a white icon only after its own details
		// arrive, hence the wait.
		StandIn.until(() -> "0".equals(flower.getText().toString()) && icon(favourite) == R.drawable.icon_collection_white);

		// Both clicks go out before the wait, and the loop ends only once both answers show.
		flower.performClick();
		favourite.performClick();
		StandIn.until(() -> "1".equals(flower.getText().toString()) && icon(favourite) == R.drawable.icon_collection_yellow);
		assertEquals(R.drawable.icon_heart_pink, icon(flower));
		// Each click leaves a row keyed by photo 602 in the store; taking them back removes both
		// rows, so find returns null.
		assertNotNull(store.find("flowers", "photoid", 602));
		assertNotNull(store.find("favorites", "photoid", 602));

		flower.performClick();
		favourite.performClick();
		StandIn.until(() -> "0".equals(flower.getText().toString()) && icon(favourite) == R.drawable.icon_collection_white);
		assertEquals(R.drawable.icon_heart_hollow, icon(flower));
		assertNull(store.find("flowers", "photoid", 602));
		assertNull(store.find("favorites", "photoid", 602));
	}

	@Test
	public void aLongPressSavesThePhotoAsAFile() throws IOException {
		ClassRingImagesViewerActivity viewer = openFirstPictureOfTopic501();
		// getFileURL gives the URL that the image loader uses as the disk cache key for coc-a.jpg.
		String url = app.getFileURL("coc-a.jpg");
		StandIn.until(() -> ImageLoader.getInstance().getDiskCache().get(url).exists());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_imageviewer);
		StandIn.until(() -> pager.getChildCount() > 0);

		// the photo's details (its file name among them) have come: photo 601 has one flower
		TextView flowers = (TextView) viewer.findViewById(R.id.tv_transparentbottom_flower);
		StandIn.until(() -> "1".equals(flowers.getText().toString()));
		// The long press only starts the sheet activity, which is then built from that intent.
		pager.getChildAt(0).performLongClick();
		Intent sheet = shadowOf(viewer).getNextStartedActivity();
		ClassRingFavoritesDialogstyleActivity save = Robolectric.buildActivity(ClassRingFavoritesDialogstyleActivity.class, sheet).setup().get();
		save.findViewById(R.id.bt_save_c).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The expected save path is DCIM under the external root, with the photo's own file name.
		File saved = new File(StorageUtil.getExtRoot() + "/DCIM/coc-a.jpg");
		assertEquals(saved.getPath(), ((EditText) ask.findViewById(R.id.et_path)).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		StandIn.until(save::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved file must match stubs/files/coc-a.jpg byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/coc-a.jpg")), Files.readAllBytes(saved.toPath()));
	}
}
