package com.lanratra.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cc.zuv.utility.DigestCoder;

import com.lanratra.android.common.event.EventUpdateDispatchReq;
import com.lanratra.android.common.event.EventUpdateDispatchRes;
import com.lanratra.android.common.event.EventUserAuthorizeReq;
import com.lanratra.android.common.event.EventUserAuthorizeRes;
import com.lanratra.android.common.event.EventUserLogonReq;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.family.service.MyKidService;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.Backend;

/**
 * Test helper: the stand-in backend on the port the manifest names, and a listener that keeps
 * every event the app posts.
 */
public class StandIn {

	public static final int PORT = 20151;

	public final Backend backend = Backend.start(PORT);
	public final List<Object> events = new CopyOnWriteArrayList<Object>();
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
		if (service != null) {
			service.destroy();
		}
		EventBus.getDefault().unregister(this);
		ImageLoader.getInstance().destroy();
		backend.stop();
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
}
