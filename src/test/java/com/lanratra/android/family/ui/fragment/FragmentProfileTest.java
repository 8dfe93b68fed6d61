package com.lanratra.android.family.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventUploadFileRes;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.ui.activity.ProfileChangeLogoDialogActivity;
import com.lanratra.android.family.ui.activity.ProfileInviteChooseRelationActivity;
import com.lanratra.android.family.ui.activity.ProfileMyPhotoAlbumActivity;
import com.lanratra.android.family.ui.activity.ProfileSettingActivity;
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
 * The profile tab, hosted in a plain FragmentActivity until its container enters the build: me and
 * the followed child, the buttons opening their screens (J22), and a new head picture for me or for
 * the child going up and being set (J30).
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentProfileTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
	private ActivityController<FragmentActivity> host;

	@After
	public void tearDown() {
		if (host != null) {
			host.pause().stop().destroy();
		}
		standIn.stop();
	}

	@Test
	public void showsMeAndMyChildAndOpensTheButtonsScreens() {
		standIn.backend.store().user(1).addProperty("headfile", "coc-a.jpg");
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		View view = open().getView();

		assertEquals("张小红的爸爸", text(view, R.id.tv_profile_name));
		assertEquals("120", text(view, R.id.tv_profile_integral));
		assertEquals("爸爸", text(view, R.id.tv_profile_relation));
		assertEquals("张小红", text(view, R.id.tv_profile_mychild));
		assertTrue(view.findViewById(R.id.rl_profile_relation).isEnabled());
		StandIn.until(() -> cached(app.getFileURL("coc-a.jpg", 1)));

		view.findViewById(R.id.bt_profile_myphotoalbum).performClick();
		Intent album = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(ProfileMyPhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(1, album.getLongExtra("userid", 0));
		assertEquals(112, album.getLongExtra("groupid", 0));
		assertEquals("coc-a.jpg", album.getStringExtra("userlogo"));
		assertEquals("张小红的爸爸", album.getStringExtra("displayname"));
		view.findViewById(R.id.bt_profile_invitation).performClick();
		assertEquals(ProfileInviteChooseRelationActivity.class.getName(),
				shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.bt_profile_setting).performClick();
		assertEquals(ProfileSettingActivity.class.getName(),
				shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myPictureAndMyChildsAreUploadedAndSetEachOnItsOwner() throws Exception {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		FragmentProfile profile = open();
		File picture = folder.newFile("small.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		Store store = standIn.backend.store();

		String mine = changePicture(profile, R.id.psimg_headportrait_profile, picture);
		StandIn.until(() -> mine.equals(app.getUser_2().getUserLogoURL()));
		assertEquals(mine, Store.str(store.user(1), "headfile"));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		StandIn.until(() -> cached(app.getFileURL(mine, 1)));

		String childs = changePicture(profile, R.id.rl_profile_mychildimg, picture);
		StandIn.until(() -> childs.equals(app.getBaby(202).getLogoURL()));
		assertEquals(childs, Store.str(store.find("babys", "babyid", 202), "headfile"));
		StandIn.until(() -> cached(app.getFileURL(childs, 1)));
		assertEquals(mine, Store.str(store.user(1), "headfile"));
		assertEquals(mine, app.getUser_2().getUserLogoURL());
	}

	private FragmentProfile open() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentProfile profile = new FragmentProfile();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
		return profile;
	}

	/**
	 * Taps that picture, picks the file from the album in the dialog it opens and waits for the
	 * upload of that tap; the stored name.
	 */
	private String changePicture(FragmentProfile profile, int id, File picture) {
		profile.getView().findViewById(id).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(ProfileChangeLogoDialogActivity.class.getName(), intent.getComponent().getClassName());
		String eventId = intent.getStringExtra("mylogoid");
		ProfileChangeLogoDialogActivity dialog = Robolectric.buildActivity(ProfileChangeLogoDialogActivity.class, intent)
				.setup().get();
		dialog.findViewById(R.id.bt_changelogo_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
		shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		StandIn.until(() -> standIn.events.stream()
				.anyMatch(e -> e instanceof EventUploadFileRes && eventId.equals(((EventUploadFileRes) e).getEventId())));
		EventUploadFileRes res = (EventUploadFileRes) standIn.events.stream()
				.filter(e -> e instanceof EventUploadFileRes && eventId.equals(((EventUploadFileRes) e).getEventId()))
				.findFirst().get();
		assertEquals(1, res.getResultCode());
		return res.getFileMap().values().iterator().next();
	}

	private static boolean cached(String url) {
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		return file != null && file.exists();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
