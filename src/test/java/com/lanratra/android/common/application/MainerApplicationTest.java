package com.lanratra.android.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventFindPassSmsReq;
import com.lanratra.android.common.event.EventFindPassSmsRes;
import com.lanratra.android.common.event.EventUserChgPassBySmsReq;
import com.lanratra.android.common.event.EventUserChgPassBySmsRes;
import com.lanratra.android.common.event.EventUserChgPassReq;
import com.lanratra.android.common.event.EventUserChgPassRes;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.event.EventUserLogoutReq;
import com.lanratra.android.common.persist.User;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Store;

@RunWith(RobolectricTestRunner.class)
public class MainerApplicationTest {

	private final StandIn standIn = new StandIn();
	private final MainerApplication app = (MainerApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void logonStoresTheUserChildrenSchoolAndContacts() {
		EventUserLogonRes res = standIn.logon("13800000001", "123456");

		assertEquals(1, res.getResultCode());
		assertFalse(res.isNeedChgPass());
		User user = app.getUser_2();
		assertEquals(1, user.getUserId());
		assertTrue(user.isActive());
		assertEquals(user.getUserToken(), app.getToken());
		assertEquals(2, app.getBabies(1).size());
		assertEquals(202, user.getLastBabyId());
		assertEquals(112, user.getLastGroupId());
		assertEquals("阳光幼儿园", app.getSchool(1).getSchoolName());
		assertEquals("13800000002", app.getContactList(1, 112, 1).get(0).getUserMobile());
		assertEquals(2, app.getContactList(1, 112, 2).size());
		assertEquals("http://127.0.0.1:20151/apis", app.getApisServerURL());
	}

	@Test
	public void wrongPasswordFailsWithTheServersMessage() {
		EventUserLogonRes res = standIn.logon("13800000001", "654321");

		assertNotEquals(1, res.getResultCode());
		assertEquals("账号或密码错误", res.getResultMsg());
		assertNull(app.getUser_2());
	}

	@Test
	public void firstLogonAsksForANewPasswordAndTheChangeIsStored() {
		assertTrue(standIn.logon("13800000002", "123456").isNeedChgPass());

		EventBus.getDefault().post(new EventUserChgPassReq(StandIn.md5("123456"), "abcdef"));
		assertEquals(1, standIn.await(EventUserChgPassRes.class).getResultCode());

		assertEquals(StandIn.md5("abcdef"), app.getUser_2().getUserEncpass());
		assertFalse(app.getUser_2().isNeedChgPass());
		assertEquals(StandIn.md5("abcdef"), Store.str(standIn.backend.store().user(2), "encpass"));
	}

	@Test
	public void changeWithAWrongOldPasswordIsRefused() {
		standIn.logon("13800000001", "123456");

		EventBus.getDefault().post(new EventUserChgPassReq(StandIn.md5("000000"), "abcdef"));

		assertNotEquals(1, standIn.await(EventUserChgPassRes.class).getResultCode());
		assertEquals(StandIn.md5("123456"), app.getUser_2().getUserEncpass());
	}

	@Test
	public void resetBySmsCodeBeforeAnyLogon() {
		EventBus.getDefault().post(new EventFindPassSmsReq("13800000001"));
		EventFindPassSmsRes sms = standIn.await(EventFindPassSmsRes.class);
		assertEquals(1, sms.getResultCode());

		EventBus.getDefault().post(new EventUserChgPassBySmsReq("13800000001", "000000".equals(sms.getSmsCode()) ? "111111" : "000000", "abcdef"));
		assertNotEquals(1, standIn.await(EventUserChgPassBySmsRes.class).getResultCode());
		standIn.events.clear();
		EventBus.getDefault().post(new EventUserChgPassBySmsReq("13800000001", sms.getSmsCode(), "abcdef"));
		assertEquals(1, standIn.await(EventUserChgPassBySmsRes.class).getResultCode());

		standIn.events.clear();
		assertEquals(1, standIn.logon("13800000001", "abcdef").getResultCode());
	}

	@Test
	public void smsForAnUnknownMobileFails() {
		EventBus.getDefault().post(new EventFindPassSmsReq("13000000000"));

		assertNotEquals(1, standIn.await(EventFindPassSmsRes.class).getResultCode());
	}

	@Test
	public void logoutEndsTheSessionAndTheAutomaticLogon() {
		standIn.logon("13800000001", "123456");
		String token = app.getToken();

		EventBus.getDefault().post(new EventUserLogoutReq(true));
		StandIn.until(() -> !app.getUser_2().isAutoLogin());

		assertNull(app.getToken());
		assertNull(standIn.backend.store().userOfToken(token));
	}
}
