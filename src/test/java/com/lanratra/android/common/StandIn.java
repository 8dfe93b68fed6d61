package com.lanratra.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cc.zuv.utility.DigestCoder;

import com.lanratra.android.common.application.MainerApplication;
import com.lanratra.android.common.event.EventUpdateDispatchReq;
import com.lanratra.android.common.event.EventUpdateDispatchRes;
import com.lanratra.android.common.event.EventUserAuthorizeReq;
import com.lanratra.android.common.event.EventUserAuthorizeRes;
import com.lanratra.android.common.event.EventUserLogonReq;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.service.MyKidService;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.Backend;

/**
 * Test helper: the stand-in backend on the port the manifest names, a listener that keeps every
 * event the app posts, the screens a test opens, and the steps a second user or a finger takes.
 */
public class StandIn {

	public static final int PORT = 20151;

	public final Backend backend = Backend.start(PORT);
	public final List<Object> events = new CopyOnWriteArrayList<Object>();
	/** The screens open() opened and has not yet destroyed, in order. */
	public final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private ServiceController<MyKidService> service;

	public StandIn() {
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(Object event) {
		events.add(event);
	}

	/** Starts MyKidService as MainerActivity does; stop() ends it. */
	public void startService() {
		Context app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MyKidService.class,
				new Intent("com.lanratra.android.family.action.message", null, app, MyKidService.class)).create().startCommand(0, 1);
	}

	public void stop() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		EventBus.getDefault().unregister(this);
		ImageLoader.getInstance().destroy();
		backend.stop();
	}

	/** Opens a screen as the system would, after destroying those that have finished. */
	public <T extends Activity> T open(Class<T> type, Intent intent) {
		closeFinished();
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	public void closeFinished() {
		for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext();) {
			ActivityController<?> screen = it.next();
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
				it.remove();
			}
		}
	}

	/** Waits for the next activity the app starts. */
	public static Intent next() {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	public static String md5(String text) {
		return DigestCoder.getHexString(DigestCoder.Digest("MD5", text));
	}

	/** The logon chain as MainerActivity runs it: each answer of code 1 posts the next request. */
	public EventUserLogonRes logon(String account, String password) {
		EventBus.getDefault().post(new EventUpdateDispatchReq(account, md5(password)));
		EventUpdateDispatchRes dispatch = await(EventUpdateDispatchRes.class);
		assertEquals(1, dispatch.getResultCode());
		EventBus.getDefault().post(new EventUserAuthorizeReq(dispatch.getAccount(), dispatch.getEncpass(),
				dispatch.isBackground(), dispatch.isSimulate()));
		EventUserAuthorizeRes authorize = await(EventUserAuthorizeRes.class);
		assertEquals(1, authorize.getResultCode());
		EventBus.getDefault().post(new EventUserLogonReq(authorize.getNonce(), authorize.getAccount(),
				authorize.getEncpass(), authorize.isBackground(), authorize.isSimulate()));
		return await(EventUserLogonRes.class);
	}

	/** A form POST to the stand-in as the user of that token, as another user's app would: the answer. */
	public static String post(String path, String token, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.PORT + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("token", token);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder body = new StringBuilder();
		try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
			char[] buf = new char[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				body.append(buf, 0, n);
			}
		}
		return body.toString();
	}

	/** The newest notice of that type, as the board's card asks for it. */
	public static NsmUsersLastNotice.ResultItem newest(String type) {
		MainerApplication app = (MainerApplication) RuntimeEnvironment.getApplication();
		AtomicReference<NsmUsersLastNotice> page = new AtomicReference<NsmUsersLastNotice>();
		SmartParams params = new SmartParams();
		params.put("type", type);
		params.put("pagenum", 0);
		params.put("pagesize", 1);
		new SmartClient(app).get(app.getApisServerURL() + "/nsm/users/" + app.getCurrentUserId() + "/notices/", params,
				new SmartCallback<NsmUsersLastNotice>() {
					@Override
					public void onSuccess(int statusCode, NsmUsersLastNotice result) {
						page.set(result);
					}

					@Override
					public void onFailure(int statusCode, String message) {
					}
				}, NsmUsersLastNotice.class);
		StandIn.until(() -> page.get() != null);
		return page.get().getData().getNotices().get(0);
	}

	/** Loops the main thread until the app has posted an event of that type. */
	public <T> T await(Class<T> type) {
		until(() -> events.stream().anyMatch(type::isInstance));
		return type.cast(events.stream().filter(type::isInstance).reduce((a, b) -> b).get());
	}

	public static void until(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Draws on a gesture grid as a finger would: presses on the first node (1 to 9, row by row),
	 * moves through the gap to each next node's centre and lifts there.
	 */
	public static void draw(View grid, int... nodes) {
		int cell = grid.getWidth() / 3;
		assertTrue(cell > 0);
		long downTime = SystemClock.uptimeMillis();
		float x = centre(cell, (nodes[0] - 1) % 3);
		float y = centre(cell, (nodes[0] - 1) / 3);
		touch(grid, downTime, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i < nodes.length; i++) {
			float nextX = centre(cell, (nodes[i] - 1) % 3);
			float nextY = centre(cell, (nodes[i] - 1) / 3);
			touch(grid, downTime, MotionEvent.ACTION_MOVE, (x + nextX) / 2, (y + nextY) / 2);
			x = nextX;
			y = nextY;
			touch(grid, downTime, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(grid, downTime, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger drags the view down from its top and lets go. */
	public static void pull(View view) {
		long downTime = SystemClock.uptimeMillis();
		touch(view, downTime, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 60; y <= 460; y += 50) {
			touch(view, downTime, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(view, downTime, MotionEvent.ACTION_UP, 100, 460);
	}

	private static float centre(int cell, int index) {
		return index * cell + cell / 2f;
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
