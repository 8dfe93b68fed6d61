/*
 * Walks the invitation across two screens. ProfileInviteChooseRelationActivity finishes as soon as
 * a relation radio is clicked and starts the phone screen with the relation as a string extra.
 * That intent is then used to build ProfileEnterPhoneNumberActivity. The next button turns
 * clickable once text is typed, while the length is judged on click. A valid number leads to one
 * homeinvites row for user 1. A second phone screen built without the extra shows how a missing
 * relation is refused.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * J31: the chosen relation and a phone number of 11 to 13 characters invite a relative to the
 * followed child's class; a shorter number, or no relation, is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEnterPhoneNumberActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aRelativeIsInvited() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		ProfileInviteChooseRelationActivity relation = Robolectric.setupActivity(ProfileInviteChooseRelationActivity.class);
		((RadioButton) relation.findViewById(R.id.rb_relation_grandma)).performClick();
		assertTrue(relation.isFinishing());
		Intent next = shadowOf(relation).getNextStartedActivity();
		assertEquals("奶奶", next.getStringExtra("relation"));

		ProfileEnterPhoneNumberActivity enter = Robolectric.buildActivity(ProfileEnterPhoneNumberActivity.class, next)
				.setup().get();
		EditText phone = (EditText) enter.findViewById(R.id.et_epn_phonenumber);
		assertFalse(enter.findViewById(R.id.bt_epn_next).isClickable());
		// Ten digits already make the button clickable, so clickability does not wait for a valid
		// length. The click itself refuses the number with a toast.
		phone.setText("1390000002");
		assertTrue(enter.findViewById(R.id.bt_epn_next).isClickable());
		enter.findViewById(R.id.bt_epn_next).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(enter.isFinishing());
		// Eleven digits pass. The screen finishes at once, before the server answers, so the
		// success toast is polled for separately.
		phone.setText("13900000021");
		enter.findViewById(R.id.bt_epn_next).performClick();
		assertTrue(enter.isFinishing());
		StandIn.until(() -> "已成功发送邀请".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject invite = standIn.backend.store().where("homeinvites", "userid", 1).get(0);
		assertEquals("奶奶", Store.str(invite, "relation"));
		// The child 202 and class 32 come with no input from this test; they follow from the
		// logged-on user.
		assertEquals(202, Store.num(invite, "babyid"));
		assertEquals(32, Store.num(invite, "classid"));
		assertEquals("13900000021", Store.str(invite, "invitephone"));

		// Built with no intent, so the relation extra is absent.
		ProfileEnterPhoneNumberActivity bare = Robolectric.setupActivity(ProfileEnterPhoneNumberActivity.class);
		((EditText) bare.findViewById(R.id.et_epn_phonenumber)).setText("13900000022");
		bare.findViewById(R.id.bt_epn_next).performClick();
		assertEquals("参数非法", ShadowToast.getTextOfLatestToast());
		assertFalse(bare.isFinishing());
		// Exactly one homeinvites row remains, so the refused attempt added nothing.
		assertEquals(1, standIn.backend.store().rows("homeinvites").size());
	}
}
