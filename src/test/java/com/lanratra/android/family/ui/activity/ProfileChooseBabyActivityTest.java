/*
 * Drives the child picker end to end from the profile. A bare FragmentActivity hosts
 * FragmentProfile and FragmentInform, and a click on the child row yields a start-for-result
 * intent that is fed into a separately built ProfileChooseBabyActivity. Robolectric does not pass
 * results between activities by itself, so the picker's result is handed back to the host with
 * receiveResult before the profile texts are read. tearDown destroys the host, when one was built,
 * before stopping StandIn.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventNotifySelectBobyRefreshUI;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.ui.fragment.FragmentInform;
import com.lanratra.android.family.ui.fragment.FragmentProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * J29: the profile's child row lists my children with the followed one marked; choosing another
 * makes its ids the user's last ones, the profile shows its name and my relation to it, and the
 * board asks for its class's lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileChooseBabyActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own StandIn, which tearDown
	 * stops.
	 */
	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
	private ActivityController<FragmentActivity> host;

	@After
	public void tearDown() {
		if (host != null) {
			host.pause().stop().destroy();
		}
		standIn.stop();
	}

	@Test
	public void choosingAChildFollowsIt() {
		// Done before logon, so the relation for baby 201 is already in the store when the
		// account's data are first fetched.
		standIn.backend.store().where("relations", "babyid", 201).get(0).addProperty("relation", "舅舅");
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentProfile profile = new FragmentProfile();
		FragmentInform board = new FragmentInform();
		// Both fragments go into android.R.id.content. commitNow makes their views exist before
		// the click below. The board is added so the teachplans request it makes can be waited
		// for.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile)
				.add(android.R.id.content, board).commitNow();

		profile.getView().findViewById(R.id.rl_profile_mychild).performClick();
		// The intent is reused twice: once to build the picker and once at the end to return its
		// result.
		ShadowActivity.IntentForResult opened = shadowOf(host.get()).getNextStartedActivityForResult();
		ProfileChooseBabyActivity choose = Robolectric.buildActivity(ProfileChooseBabyActivity.class, opened.intent)
				.setup().get();
		ListView list = (ListView) choose.findViewById(R.id.lv_choosebaby);
		assertEquals(2, list.getCount());
		// getView on position 1 builds a fresh row only to read its radio button. This shows that
		// the followed child sits second before the switch.
		assertTrue(((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.rb_mychilditem)).isChecked());

		// No view and an id of 0 are passed; only position 0 selects the other child.
		list.performItemClick(null, 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertTrue(choose.isFinishing());
		User user = app.getCurrentUser();
		// The switch is applied at once: the last baby, class and group ids already read 201, 31
		// and 111 before any waiting.
		assertEquals(201, user.getLastBabyId());
		assertEquals(31, user.getLastClassId());
		assertEquals(111, user.getLastGroupId());
		standIn.await(EventNotifySelectBobyRefreshUI.class);
		// The wait needs both a teachplans request whose classid is "31", the class just stored on
		// the user, and the latest dialog hidden again.
		StandIn.until(() -> standIn.backend.seen().stream()
				.anyMatch(r -> r.path().equals("/apis/nsm/schools/1/teachplans") && "31".equals(r.params().get("classid")))
				&& !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(host.get()).receiveResult(opened.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("张小明", ((TextView) profile.getView().findViewById(R.id.tv_profile_mychild)).getText().toString());
		assertEquals("舅舅", ((TextView) profile.getView().findViewById(R.id.tv_profile_relation)).getText().toString());
		// The name row combines the child's name from the mychild row with the relation row's
		// text.
		assertEquals("张小明的舅舅", ((TextView) profile.getView().findViewById(R.id.tv_profile_name)).getText().toString());
	}
}
