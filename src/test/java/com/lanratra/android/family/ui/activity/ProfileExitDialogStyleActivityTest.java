package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventUserLogoutReq;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The screen template through a first-commit screen: prev sets the content, find looks up the
 * buttons and bind gives them their listeners, with the screen on ViewStack meanwhile. J27: the
 * confirmed log-out ends the session and the automatic logon and closes every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileExitDialogStyleActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void cancelClosesOnlyTheDialog() {
		ActivityController<ProfileExitDialogStyleActivity> under = Robolectric.buildActivity(ProfileExitDialogStyleActivity.class).setup();
		ActivityController<ProfileExitDialogStyleActivity> dialog = Robolectric.buildActivity(ProfileExitDialogStyleActivity.class).setup();
		assertSame(dialog.get(), ViewStack.instance().currentActivity());

		dialog.get().findViewById(R.id.bt_exit_cancel).performClick();
		dialog.destroy();

		assertTrue(dialog.get().isFinishing());
		assertFalse(under.get().isFinishing());
		assertSame(under.get(), ViewStack.instance().currentActivity());
	}

	@Test
	public void exitLogsOutAndClosesEveryScreen() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		String token = app.getToken();
		assertTrue(app.getCurrentUser().isAutoLogin());
		ProfileExitDialogStyleActivity under = Robolectric.setupActivity(ProfileExitDialogStyleActivity.class);
		ProfileExitDialogStyleActivity dialog = Robolectric.setupActivity(ProfileExitDialogStyleActivity.class);

		dialog.findViewById(R.id.bt_exit_determineexit).performClick();

		assertTrue(under.isFinishing());
		assertTrue(dialog.isFinishing());
		StandIn.until(() -> standIn.events.stream().anyMatch(e -> e instanceof EventUserLogoutReq && ((EventUserLogoutReq) e).isLogout()));
		// The next launch goes to the logon screen, and the session is over on the server.
		StandIn.until(() -> !app.getCurrentUser().isAutoLogin());
		assertNull(standIn.backend.store().userOfToken(token));
		assertNull(app.getToken());
	}
}
