/*
 * Checks what MainerApplication holds after a logon through StandIn, and how it answers
 * password-change and password-SMS requests posted on the default EventBus. Each test builds a new
 * StandIn in a field initializer and stops it in tearDown. Answers are read with StandIn.await,
 * which takes the class of the response event. A result code of 1 counts as success here, so each
 * refusal is asserted as any code other than 1.
 */
package com.lanratra.android.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventFindPassSmsReq;
import com.lanratra.android.common.event.EventFindPassSmsRes;
import com.lanratra.android.common.event.EventUserChgPassReq;
import com.lanratra.android.common.event.EventUserChgPassRes;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.persist.User;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainerApplicationTest {

	private final StandIn standIn = new StandIn();
	/**
	 * The application Robolectric built from the manifest; the cast throws ClassCastException
	 * unless the manifest names MainerApplication or a subclass.
	 */
	private final MainerApplication app = (MainerApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void logonStoresTheUserChildrenSchoolAndContacts() {
		// logon returns the logon response event, and the asserts after it read what the
		// application stored from that logon.
		EventUserLogonRes res = standIn.logon("13800000001", "123456");

		assertEquals(1, res.getResultCode());
		assertFalse(res.isNeedChgPass());
		User user = app.getCurrentUser();
		assertEquals(1, user.getUserId());
		assertTrue(user.isActive());
		assertEquals(user.getUserToken(), app.getToken());
		// User 1 has two children stored, and the user record keeps child 202 and group 112 as the
		// last ones chosen.
		assertEquals(2, app.getBabies(1).size());
		assertEquals(202, user.getLastBabyId());
		assertEquals(112, user.getLastGroupId());
		assertEquals("阳光幼儿园", app.getSchool(1).getSchoolName());
		// The same user and group give different lists for a third argument of 1 and of 2: one
		// list starts with this mobile, the other has two entries.
		assertEquals("13800000002", app.getContactList(1, 112, 1).get(0).getUserMobile());
		assertEquals(2, app.getContactList(1, 112, 2).size());
		assertEquals("http://127.0.0.1:20151/apis", app.getApisServerURL());
	}

	@Test
	public void changeWithAWrongOldPasswordIsRefused() {
		standIn.logon("13800000001", "123456");

		// The old password goes out as the MD5 of a wrong value, and the new one goes out as is.
		// The request is posted on the bus rather than handed to StandIn.
		EventBus.getDefault().post(new EventUserChgPassReq(StandIn.md5("000000"), "abcdef"));

		assertNotEquals(1, standIn.await(EventUserChgPassRes.class).getResultCode());
		// A refused change must leave the stored hash of the logon password as it was.
		assertEquals(StandIn.md5("123456"), app.getCurrentUser().getUserEncpass());
	}

	@Test
	public void smsForAnUnknownMobileFails() {
		// No logon comes first, so the request for an unregistered mobile must fail without a
		// session.
		EventBus.getDefault().post(new EventFindPassSmsReq("13000000000"));

		assertNotEquals(1, standIn.await(EventFindPassSmsRes.class).getResultCode());
	}
}
