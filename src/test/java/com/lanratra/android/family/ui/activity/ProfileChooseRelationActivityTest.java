/*
 * Covers the relation picker, reached in two ways. In the first test it is opened from
 * FragmentProfile hosted in a bare FragmentActivity, where the start-for-result intent is captured
 * and its result is returned by hand. In the second it is opened through StandIn.open after the
 * phone's Baby rows are deleted. The first test checks the outcome in the store's relations row,
 * the application's Baby record and the profile texts. The second checks only the store, since no
 * Baby row remains.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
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
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * J28: the profile's relation row opens the relations with mine checked; "其它" asks for a relation
 * that is neither empty nor one of the listed ones, sets it on the server and the child, and the
 * profile shows it; a relation is also set for a child the phone does not keep.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileChooseRelationActivityTest {

	private final StandIn standIn = new StandIn();
	/**
	 * Stays null in the second test, which builds no host, so tearDown skips it there.
	 */
	private ActivityController<FragmentActivity> host;

	@After
	public void tearDown() {
		if (host != null) {
			host.pause().stop().destroy();
		}
		standIn.stop();
	}

	@Test
	public void anOtherRelationIsCheckedThenSet() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentProfile profile = new FragmentProfile();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
		profile.getView().findViewById(R.id.rl_profile_relation).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(host.get()).getNextStartedActivityForResult();
		ProfileChooseRelationActivity choose = Robolectric.buildActivity(ProfileChooseRelationActivity.class, opened.intent)
				.setup().get();
		// The radio for the relation already stored is checked when the screen opens.
		assertTrue(((RadioButton) choose.findViewById(R.id.rb_relation_father)).isChecked());

		choose.findViewById(R.id.bt_otherrelation).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.et_dialogcontent);
		// The input and OK button are looked up once and reused through every retry, since the
		// same dialog instance moves between its states.
		View ok = dialog.findViewById(R.id.bt_determine_dialogcontent);
		// OK with nothing typed only toasts and leaves the dialog on its input section.
		ok.performClick();
		assertEquals("请输入与宝宝的关系", ShadowToast.getTextOfLatestToast());
		input.setText("外公");
		ok.performClick();
		// A relation the picker already lists switches the dialog to its lower section, whose
		// message repeats the typed text.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_lowerport_dialogcontent).getVisibility());
		assertEquals("外公 已存在,请重新输入", ((TextView) dialog.findViewById(R.id.tv_dialogcontent)).getText().toString());
		// The retry button brings back the upper input section. The same EditText is still in
		// place, so setText replaces the old text.
		dialog.findViewById(R.id.bt_redetermine_dialogcontent).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_upperport_dialogcontent).getVisibility());
		input.setText("舅舅");
		ok.performClick();

		// Accepting a new relation goes through the server, so the test polls until the picker
		// finishes before reading any result.
		StandIn.until(choose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("舅舅", Store.str(standIn.backend.store().where("relations", "babyid", 202).get(0), "relation"));
		// Baby 202's relation changes in both places: the store row and the application's Baby
		// record.
		assertEquals("舅舅", ((MyKidApplication) RuntimeEnvironment.getApplication()).getBaby(202).getRelation());
		// The picker's code and intent are passed back by hand so the profile can refresh its
		// relation and name rows.
		shadowOf(host.get()).receiveResult(opened.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("舅舅", ((TextView) profile.getView().findViewById(R.id.tv_profile_relation)).getText().toString());
		assertEquals("张小红的舅舅", ((TextView) profile.getView().findViewById(R.id.tv_profile_name)).getText().toString());
	}

	@Test
	public void aRelationIsSetForAChildNotKeptOnThePhone() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		((MyKidApplication) RuntimeEnvironment.getApplication()).getDbHelper().deleteByWhere(Baby.class, "holderId=?", "1");
		// With the Baby rows of holder "1" deleted just before, the phone keeps no child while the
		// store still has the relations row. The screen opens with a null intent.
		ProfileChooseRelationActivity choose = standIn.open(ProfileChooseRelationActivity.class, null);
		// A listed radio needs no dialog: the click alone sends the change and finishes the
		// screen.
		choose.findViewById(R.id.rb_relation_mother).performClick();

		StandIn.until(choose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// Only the store is checked, since no local Baby is left to update.
		assertEquals("妈妈", Store.str(standIn.backend.store().where("relations", "babyid", 202).get(0), "relation"));
	}
}
