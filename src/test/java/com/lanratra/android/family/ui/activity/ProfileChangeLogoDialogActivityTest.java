/*
 * Picks a picture in the logo dialog and checks the upload that follows. A 3000 by 2000 noise PNG
 * of more than 245760 bytes is returned as the album result, and the dialog finishes. The upload
 * event must carry the "mylogoid" extra as its event id, with one stored file no larger than
 * 245760 bytes, 720 pixels high and at most 1280 wide.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventUploadFileRes;
import com.lanratra.android.family.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * J30: a picture picked from the album goes up, made smaller, as a user logo under the opener's
 * event id.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileChangeLogoDialogActivityTest {

	/**
	 * TemporaryFolder gives each test a fresh directory and removes it afterwards.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void albumPictureIsUploadedSmaller() throws Exception {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		File picture = folder.newFile("big.png");
		// Random pixels compress poorly, so the PNG ends up over the size limit and shrinking
		// becomes necessary.
		ImageIO.write(noise(3000, 2000), "png", picture);
		assertTrue(picture.length() > 245760);

		Intent intent = new Intent().putExtra("mylogoid", "77");
		ProfileChangeLogoDialogActivity dialog = Robolectric.buildActivity(ProfileChangeLogoDialogActivity.class, intent)
				.setup().get();
		dialog.findViewById(R.id.bt_changelogo_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(dialog).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The pick result is delivered as if the album had returned the file's URI with RESULT_OK.
		shadowOf(dialog).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		assertTrue(dialog.isFinishing());
		// await blocks until the upload result event arrives, since the upload runs after the
		// dialog has finished.
		EventUploadFileRes res = standIn.await(EventUploadFileRes.class);
		assertEquals(1, res.getResultCode());
		assertEquals("77", res.getEventId());
		assertEquals(1, res.getFileMap().size());
		byte[] stored = standIn.backend.store().file(res.getFileMap().values().iterator().next());
		assertTrue(stored.length <= 245760);
		BufferedImage logo = ImageIO.read(new ByteArrayInputStream(stored));
		// If the aspect ratio is kept, 3000 by 2000 at 720 high is 1080 wide, within the 1280
		// bound checked next.
		assertEquals(720, logo.getHeight());
		assertTrue(logo.getWidth() <= 1280);
	}

	private static BufferedImage noise(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The fixed seed makes the same image on every run, and random ints make each pixel
		// unrelated to its neighbours.
		Random random = new Random(1);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		return image;
	}
}
