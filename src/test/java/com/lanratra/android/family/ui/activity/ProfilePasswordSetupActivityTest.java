/*
 * Checks ProfilePasswordSetupActivity's validation and its effect on both the store and the
 * current user. The fill helper sets all three fields each time, so every step starts from a known
 * state. Each failing case ends in its own toast, and the stored password stays unchanged until a
 * valid attempt. Passwords are compared as StandIn.md5 digests, the form the store and the user
 * both hold.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * J23: a new password too short, typed twice differently or with a wrong old one is refused on the
 * screen; a right one is changed on the server and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePasswordSetupActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void thePasswordIsCheckedThenChangedAndStored() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		ProfilePasswordSetupActivity screen = Robolectric.setupActivity(ProfilePasswordSetupActivity.class);
		Button ok = (Button) screen.findViewById(R.id.bt_determine_changepassword);

		fill(screen, "123456", "12345", "");
		// The OK button is not clickable while the repeat field is empty.
		assertFalse(ok.isClickable());
		fill(screen, "123456", "12345", "12345");
		assertTrue(ok.isClickable());
		ok.performClick();
		// Five characters, even typed alike twice, fail the six-character minimum.
		assertEquals("请确认密码长度不小于6位", ShadowToast.getTextOfLatestToast());
		fill(screen, "123456", "abc1234", "abc1243");
		ok.performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		fill(screen, "654321", "abc1234", "abc1234");
		ok.performClick();
		assertEquals("原有密码错误", ShadowToast.getTextOfLatestToast());
		// The store still holds the digest of "123456" after the wrong old password.
		assertEquals(StandIn.md5("123456"), Store.str(standIn.backend.store().user(1), "encpass"));

		fill(screen, "123456", "abc1234", "abc1234");
		ok.performClick();
		// The change completes asynchronously, so the test waits for the screen to finish.
		StandIn.until(screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(StandIn.md5("abc1234"), Store.str(standIn.backend.store().user(1), "encpass"));
		// The server and the locally kept user both hold the new digest.
		assertEquals(StandIn.md5("abc1234"),
				((MyKidApplication) RuntimeEnvironment.getApplication()).getCurrentUser().getUserEncpass());
	}

	/**
	 * Overwrites all three fields, so a value from one step never carries into the next check.
	 */
	private static void fill(ProfilePasswordSetupActivity screen, String old, String first, String again) {
		((EditText) screen.findViewById(R.id.et_nowpassword_changepassword)).setText(old);
		((EditText) screen.findViewById(R.id.et_newpassword_changepassword)).setText(first);
		((EditText) screen.findViewById(R.id.et_repeatinput_changepassword)).setText(again);
	}
}
