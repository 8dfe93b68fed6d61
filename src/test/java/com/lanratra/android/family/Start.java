/*
 * Walks the app from its launcher activity until no new in-app activity starts, printing and
 * acting on each screen. For each intent, run builds and sets up the new activity, closes the
 * previous one, and pumps the main thread for 1.5 s with run(long). It then prints the screen,
 * lets act fill in or tap what it recognises, and asks next for the following intent. run(long) is
 * the only pump. Each pass advances the main looper, starts any requested services through
 * startServices, and prints toasts and dialogs not seen before, using the toasts and dialog fields
 * to remember what was already printed. When next returns null, the last screen is saved as a PNG,
 * and the finally block destroys the services and stops StandIn.
 */
package com.lanratra.android.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.ui.activity.FeatureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program as this machine can: the stand-in backend, then the launcher activity of
 * the manifest under Robolectric. It opens each screen the app starts, prints it (activity and
 * visible texts, toasts and dialogs), does what a person would on the intro (last page, start
 * button) and the logon screen (account, password, 登录), and saves the last screen as
 * target/&lt;Activity&gt;.png. Not a test: it runs only when named.
 *
 *     mvn -B test -Dtest=Start -Daccount=13800000001 -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	/** A screen that starts nothing more within this time is the last one. */
	private static final long QUIET_MS = 8000;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers created by startServices, one per service class; all of them are destroyed in
	 * run's finally block.
	 */
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	/**
	 * Number of toasts already printed; shownToastCount is compared with it.
	 */
	private int toasts;
	/**
	 * Last dialog already printed, compared by identity.
	 */
	private Dialog dialog;

	@Test
	public void run() throws Exception {
		// Either property may be absent; act types only when account is set.
		String account = System.getProperty("account");
		String password = System.getProperty("password");
		StandIn standIn = new StandIn();
		System.out.println("stand-in backend on 127.0.0.1:" + StandIn.PORT);
		ActivityController<? extends Activity> screen = null;
		try {
			// The package's launcher activity as the manifest declares it.
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			while (intent != null) {
				ActivityController<? extends Activity> previous = screen;
				// setup takes the activity through create, start, postCreate, resume and visible,
				// so its views exist before anything reads them.
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup();
				// The old screen is closed only after the new one is set up.
				if (previous != null) {
					close(previous);
				}
				// Gives the new screen 1.5 s of main-thread work and posted delays before its
				// texts are printed.
				run(1500);
				print(screen.get());
				act(screen.get(), account, password);
				// A null intent ends the loop, and the screen still held in screen is the one
				// saved.
				intent = next();
			}
			save(screen.get());
		} finally {
			// In a finally block, so services and StandIn are stopped even when a screen throws.
			for (ServiceController<?> service : services) {
				service.destroy();
			}
			standIn.stop();
		}
	}

	/** The next activity the app starts, or null after QUIET_MS; starts services on the way. */
	private Intent next() throws Exception {
		// The deadline is in wall-clock time, and each pass runs the looper for 50 ms, so the
		// app's timers keep firing while this waits.
		long end = System.currentTimeMillis() + QUIET_MS;
		while (System.currentTimeMillis() < end) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				// Implicit intents and intents for another package are printed and dropped, and
				// the wait goes on.
				if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
					return intent;
				}
				System.out.println("-> outside the app: " + intent);
			}
			run(50);
		}
		return null;
	}

	/** Loops the main thread for ms, its clock moving with real time; prints new toasts and dialogs. */
	private void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// idleFor moves the paused looper's clock 10 ms ahead and runs whatever is due.
			// Together with the 10 ms sleep below, the app's clock roughly keeps pace with real
			// time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			startServices();
			// The shown count only grows, so each new toast is printed once. Only the latest text
			// is printed, though, so two toasts shown within one 10 ms step print as a single
			// line.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			}
			Dialog latest = ShadowDialog.getLatestDialog();
			// The identity check keeps a dialog from printing on every pass while it stays the
			// latest, and a dialog already dismissed is skipped.
			if (latest != null && latest != dialog && latest.isShowing()) {
				dialog = latest;
				System.out.println("   dialog:");
				texts(latest.getWindow().getDecorView(), "     ");
			}
			Thread.sleep(10);
		}
	}

	/** Services the app starts run as Robolectric services; a second start reaches the same one. */
	private void startServices() throws Exception {
		Intent intent;
		// Drains every service start recorded since the previous pass.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceController<?> running = null;
			// A later start of a class already running reuses its controller, so create runs once
			// per service class.
			for (ServiceController<?> service : services) {
				if (service.get().getClass().getName().equals(intent.getComponent().getClassName())) {
					running = service;
				}
			}
			if (running == null) {
				running = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class), intent).create();
				services.add(running);
				System.out.println("   service: " + running.get().getClass().getSimpleName());
			}
			// The startId passed is the number of services created so far, not a count per
			// service. With two services created, either one receives 2.
			running.withIntent(intent).startCommand(0, services.size());
		}
	}

	private void close(ActivityController<? extends Activity> screen) {
		// An activity that called finish is destroyed; one that did not stays alive in the stopped
		// state.
		if (screen.get().isFinishing()) {
			screen.pause().stop().destroy();
		} else {
			screen.pause().stop();
		}
	}

	/** The intro: to the last page and its button; the logon screen: account, password, 登录. */
	private void act(Activity screen, String account, String password) throws Exception {
		View decor = screen.getWindow().getDecorView();
		ViewPager pager = find(decor, ViewPager.class);
		// Only a FeatureActivity with a pager and an adapter is paged. For example, an adapter
		// with 4 pages is moved to index 3.
		if (screen instanceof FeatureActivity && pager != null && pager.getAdapter() != null) {
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			// Half a second lets the page change settle and its buttons show before one is looked
			// for.
			run(500);
			for (Button button : all(decor, Button.class)) {
				// The first shown button with a click listener is tapped, and act returns without
				// trying the logon fields.
				if (button.isShown() && button.hasOnClickListeners()) {
					System.out.println("   tap: " + button.getText());
					button.performClick();
					return;
				}
			}
		}
		if (screen.findViewById(R.id.edit_login_account) != null && account != null) {
			StandIn.type(screen, R.id.edit_login_account, account);
			StandIn.type(screen, R.id.edit_login_passwd, password);
			Button logon = (Button) screen.findViewById(R.id.btn_user_logon);
			// The password prints as one bullet per character, so its length shows but not its
			// value.
			System.out.println("   type: " + account + " / " + password.replaceAll(".", "•") + ", tap: " + logon.getText());
			logon.performClick();
		}
	}

	private void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		texts(screen.getWindow().getDecorView(), "   ");
	}

	private static void texts(View root, String indent) {
		for (TextView view : all(root, TextView.class)) {
			// Skips views hidden by themselves or an ancestor, and views with no part inside the
			// window.
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
				continue;
			}
			CharSequence text = view.getText();
			if (view.getTransformationMethod() instanceof PasswordTransformationMethod) {
				text = text.toString().replaceAll(".", "•");
			}
			// An empty field prints its hint in parentheses instead.
			if (text.length() == 0 && view instanceof EditText && view.getHint() != null) {
				text = "(" + view.getHint() + ")";
			}
			if (text.length() > 0) {
				// Line breaks become " / " so each view prints on a single line.
				System.out.println(indent + text.toString().replace("\n", " / "));
			}
		}
	}

	private static void save(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size; the class runs in native graphics mode, so
		// draw produces real pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// Without a basedir property, the file goes under the working directory.
		File file = new File(System.getProperty("basedir", "."), "target/" + screen.getClass().getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getCanonicalPath());
	}

	private static <T extends View> T find(View root, Class<T> type) {
		List<T> found = all(root, type);
		// Returns the first match in depth-first, parent-before-children order, or null if there
		// is none.
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root is added before its children, which gives the list its depth-first pre-order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(all(group.getChildAt(i), type));
			}
		}
		return found;
	}
}
