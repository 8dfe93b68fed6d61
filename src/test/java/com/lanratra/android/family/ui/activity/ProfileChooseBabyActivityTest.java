package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventNotifySelectBobyRefreshUI;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J29: the list of my children marks the followed one; choosing another makes its ids the user's
 * last ones and answers with its name.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileChooseBabyActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void choosingAChildFollowsIt() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		ProfileChooseBabyActivity choose = Robolectric.setupActivity(ProfileChooseBabyActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.lv_choosebaby);
		assertEquals(2, list.getCount());
		assertTrue(((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.rb_mychilditem)).isChecked());

		list.performItemClick(null, 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("张小明", shadowOf(choose).getResultIntent().getStringExtra("mychild"));
		assertTrue(choose.isFinishing());
		User user = app.getUser_2();
		assertEquals(201, user.getLastBabyId());
		assertEquals(31, user.getLastClassId());
		assertEquals(111, user.getLastGroupId());
		standIn.await(EventNotifySelectBobyRefreshUI.class);
	}
}
