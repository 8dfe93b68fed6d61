/*
 * Runs the launcher screen, MainerActivity, through its routes with StandIn, using the logon
 * helper wherever a stored user is needed. A first run goes to the feature intro, and a user
 * without auto login goes to the logon screen. A version offer can be cancelled or accepted, and a
 * failed package check still leads to the container. Automatic logon renews the token, and a
 * dropped token brings a background logon from the container. The gesture verify and setup screens
 * round it off, with dialogs, toasts and started intents read through Robolectric shadows and
 * StandIn.next.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.wspace.widget.gesturepass.GestureContentView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.service.MyKidService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J1, J2, J5, J25 and J24's twin from the launcher: the service starts and the screen routes on
 * after offering a newer version; a stored account logs on by itself, and again in the background
 * when its session has expired; a gesture lock stands before the automatic logon, and with no
 * gesture stored it leads to the gesture setup.
 */
@RunWith(RobolectricTestRunner.class)
public class MainerActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void theLauncherStartsTheServiceAndRoutesAFirstRunToTheIntro() {
		// Idling the main looper lets the application's startup work run; the service it starts is
		// checked first, and the check after opening shows that the launcher starts it again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyKidService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The launch intent comes from the package manager, as a home-screen tap would produce it.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity first = standIn.open(MainerActivity.class, launcher);
		assertEquals(MyKidService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(FeatureActivity.class.getName(), StandIn.next().getComponent().getClassName());
		StandIn.until(first::isFinishing);

		// The logged-on user is saved with auto login off, so the next launch must route to the
		// logon screen rather than the container.
		User user = logon();
		user.setAutoLogin(false);
		app.setUser(user);
		standIn.open(MainerActivity.class, launcher);
		assertEquals(UserLogonActivity.class.getName(), StandIn.next().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionIsOfferedAndAPackageNotSignedAsThisAppIsDeleted() {
		logon();
		// The offered version is build 2; the dialog text below joins its name, build and notes.
		standIn.backend.store().addVersion("parent", 2, "2.0", "修复若干问题", "zuv-parent-1.apk");
		standIn.open(MainerActivity.class, null);
		Dialog offer = shownDialog();
		assertEquals("发现新版本: v 2.0 (build 2), 是否更新?\n修复若干问题", text(offer, R.id.tv_version_msg));
		offer.findViewById(R.id.bt_version_cancel).performClick();
		// Cancelling the offer still carries on to the container.
		assertEquals(ContainerActivity.class.getName(), StandIn.next().getComponent().getClassName());

		standIn.open(MainerActivity.class, null);
		// The offer shows again on the next launch; choosing update replaces it with the progress
		// dialog.
		shownDialog().findViewById(R.id.bt_version_updata).performClick();
		Dialog progress = shownDialog();
		// The download reaches 100 percent, then the check fails, the progress dialog closes and
		// no package is left under the update folder.
		StandIn.until(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("完成100%", text(progress, R.id.tv_updataprogress_msg));
		assertFalse(progress.isShowing());
		assertFalse(new File(StorageUtil.getAvaRoot() + "/zuv/update/zuv-parent-2.apk").exists());
		assertEquals(ContainerActivity.class.getName(), StandIn.next().getComponent().getClassName());
	}

	@Test
	public void aStoredAccountLogsOnByItselfAndAgainWhenItsSessionHasExpired() {
		logon();
		// The token from the explicit logon is kept so it can be compared with the one the
		// automatic logon brings.
		String before = app.getToken();
		standIn.open(MainerActivity.class, null);
		Intent container = StandIn.next();
		assertEquals(ContainerActivity.class.getName(), container.getComponent().getClassName());
		String token = app.getToken();
		assertNotEquals(before, token);

		// Once the server forgets the token and old events are cleared, await can only return the
		// logon caused by the container.
		standIn.backend.store().dropToken(token);
		standIn.events.clear();
		standIn.open(ContainerActivity.class, container);
		EventUserLogonRes again = standIn.await(EventUserLogonRes.class);
		// The relogon runs in the background, succeeds, and maps the new token to user 1.
		assertTrue(again.isBackground());
		assertEquals(1, again.getResultCode());
		assertEquals(1, (int) standIn.backend.store().userOfToken(app.getToken()));
		assertEquals(IConfig.API_ERRMSG_TOKEN_INVALID, ShadowToast.getTextOfLatestToast());
		// Only the token-invalid toast shows, and no screen is started, so the user stays on the
		// container.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aGestureLockStandsBeforeTheAutomaticLogon() {
		// The stored gesture "1235" matches nodes 1, 2, 3 and 5, drawn further down.
		User user = logon();
		user.setUseGesture(true);
		user.setUserGesture("1235");
		app.setUser(user);
		Activity launch = standIn.open(MainerActivity.class, null);
		Intent intent = StandIn.next();
		assertEquals(UserGestureVerifyActivity.class.getName(), intent.getComponent().getClassName());
		StandIn.until(launch::isFinishing);

		UserGestureVerifyActivity verify = standIn.open(UserGestureVerifyActivity.class, intent);
		assertEquals("13800000001", text(verify.getWindow().getDecorView(), R.id.text_user_mobile));
		// A three-node drawing does not match, so the screen shows the wrong-password text and
		// stays.
		draw(verify, 1, 2, 3);
		assertEquals("密码错误", text(verify.getWindow().getDecorView(), R.id.text_user_info));
		draw(verify, 1, 2, 3, 5);
		assertEquals(ContainerActivity.class.getName(), StandIn.next().getComponent().getClassName());

		// The same intent reopens the lock screen so its other two links can be tried.
		verify = standIn.open(UserGestureVerifyActivity.class, intent);
		verify.findViewById(R.id.text_forget_gesture).performClick();
		assertEquals(UserFindPassActivity.class.getName(), StandIn.next().getComponent().getClassName());
		verify.findViewById(R.id.text_switch_account).performClick();
		assertEquals(UserLogonActivity.class.getName(), StandIn.next().getComponent().getClassName());
		// Switching account turns auto login off for the stored user.
		assertFalse(app.getCurrentUser().isAutoLogin());
	}

	@Test
	public void withNoGestureStoredTheLockScreenLeadsToTheSetup() {
		logon();
		// With no gesture stored, any drawing leads from the lock screen to the setup.
		draw(standIn.open(UserGestureVerifyActivity.class, null), 1, 2, 3, 6);
		Intent intent = StandIn.next();
		assertEquals(UserGestureSetupActivity.class.getName(), intent.getComponent().getClassName());
		UserGestureSetupActivity setup = standIn.open(UserGestureSetupActivity.class, intent);
		// The setup needs the same pattern drawn twice; the nodes 1, 2, 3, 6 are then stored as
		// "1236".
		draw(setup, 1, 2, 3, 6);
		draw(setup, 1, 2, 3, 6);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1236", app.getCurrentUser().getUserGesture());
		assertEquals(ContainerActivity.class.getName(), StandIn.next().getComponent().getClassName());
	}

	/**
	 * Logs on as the first parent account and returns the current user, so tests can change and
	 * save it.
	 */
	private User logon() {
		standIn.closeFinished();
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		return app.getCurrentUser();
	}

	private static Dialog shownDialog() {
		// No dialog may exist yet, so null is checked before isShowing.
		StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The gesture view is the first child of the container frame, and StandIn.draw traces the
	 * given nodes on it in order.
	 */
	private static void draw(Activity screen, int... nodes) {
		StandIn.draw((GestureContentView) ((FrameLayout) screen.findViewById(R.id.gesture_container)).getChildAt(0), nodes);
	}
}
