/*
 * Robolectric test for FragmentProfile, hosted in a plain FragmentActivity after a StandIn logon.
 * The test writes a small PNG into a temporary folder. Through changePicture, it replaces the
 * user's own head picture and then the child's, each by tapping the picture, choosing the album in
 * ProfileChangeLogoDialogActivity and feeding back the file as the picked result. Each upload is
 * found among StandIn's events by the event id the tap put on its intent. The test then checks the
 * new stored name in the application, in the backend store and in the image loader's disk cache.
 * The last checks show that the child's change left the user's own picture as it was.
 */
package com.lanratra.android.family.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventUploadFileRes;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.ui.activity.ProfileChangeLogoDialogActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * The profile tab, hosted in a plain FragmentActivity: a new head picture for me or for the child
 * goes up and is set (J30).
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest {

	/**
	 * Gives each test its own folder for the picture file, removed when the test ends.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
	/**
	 * Kept in a field so tearDown can close the host even when an assert fails midway; it stays
	 * null if the test fails before open() runs.
	 */
	private ActivityController<FragmentActivity> host;

	@After
	public void tearDown() {
		if (host != null) {
			// The host is closed before StandIn is stopped.
			host.pause().stop().destroy();
		}
		standIn.stop();
	}

	@Test
	public void myPictureAndMyChildsAreUploadedAndSetEachOnItsOwner() throws Exception {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		FragmentProfile profile = open();
		File picture = folder.newFile("small.png");
		// A 40 by 30 RGB image written as PNG serves as the picture picked from the album.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		Store store = standIn.backend.store();

		String mine = changePicture(profile, R.id.psimg_headportrait_profile, picture);
		// The condition holds once the current user's logo URL is the stored name returned by the
		// upload.
		StandIn.until(() -> mine.equals(app.getCurrentUser().getUserLogoURL()));
		assertEquals(mine, Store.str(store.user(1), "headfile"));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		// Only a URL present in the image loader's disk cache with an existing file satisfies
		// cached().
		StandIn.until(() -> cached(app.getFileURL(mine, 1)));

		// The same file is uploaded again, now from the child's picture, and must come back under
		// its own stored name.
		String childs = changePicture(profile, R.id.rl_profile_mychildimg, picture);
		StandIn.until(() -> childs.equals(app.getBaby(202).getLogoURL()));
		assertEquals(childs, Store.str(store.find("babys", "babyid", 202), "headfile"));
		StandIn.until(() -> cached(app.getFileURL(childs, 1)));
		// After the child's change, user 1 must still hold the first stored name, both in the
		// store and in the application.
		assertEquals(mine, Store.str(store.user(1), "headfile"));
		assertEquals(mine, app.getCurrentUser().getUserLogoURL());
	}

	private FragmentProfile open() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentProfile profile = new FragmentProfile();
		// commitNow makes the fragment's view available to changePicture right away.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
		return profile;
	}

	/**
	 * Taps that picture, picks the file from the album in the dialog it opens and waits for the
	 * upload of that tap; the stored name.
	 */
	private String changePicture(FragmentProfile profile, int id, File picture) {
		// The tap must start ProfileChangeLogoDialogActivity; its intent is checked and then
		// reused to build the dialog.
		profile.getView().findViewById(id).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(ProfileChangeLogoDialogActivity.class.getName(), intent.getComponent().getClassName());
		// The mylogoid extra is the id the upload result must carry, which ties each result to the
		// tap that caused it.
		String eventId = intent.getStringExtra("mylogoid");
		ProfileChangeLogoDialogActivity dialog = Robolectric.buildActivity(ProfileChangeLogoDialogActivity.class, intent)
				.setup().get();
		dialog.findViewById(R.id.bt_changelogo_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
		// Answers the album request with RESULT_OK and the temp file's URI as the picked data.
		shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Matching on this tap's event id matters on the second call: the first upload's event is
		// still in events and would otherwise match.
		StandIn.until(() -> standIn.events.stream()
				.anyMatch(e -> e instanceof EventUploadFileRes && eventId.equals(((EventUploadFileRes) e).getEventId())));
		EventUploadFileRes res = (EventUploadFileRes) standIn.events.stream()
				.filter(e -> e instanceof EventUploadFileRes && eventId.equals(((EventUploadFileRes) e).getEventId()))
				.findFirst().get();
		assertEquals(1, res.getResultCode());
		// The stored name is taken as the first value of the result's file map.
		return res.getFileMap().values().iterator().next();
	}

	private static boolean cached(String url) {
		// The disk cache's get gives a File or null; both a null and a file not on disk count as
		// not cached.
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		return file != null && file.exists();
	}
}
