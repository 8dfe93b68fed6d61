package com.lanratra.android.family.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.ui.activity.InfoSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Info tab's search icon on the right of the title bar opens the search screen, which lists
 * its results, clears its input and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentInformTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void theSearchIconOpensTheSearch() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentInform fragment = new FragmentInform();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		TextView right = (TextView) fragment.getView().findViewById(R.id.main_title_bar_right_txt);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertNotNull(right.getCompoundDrawables()[2]);
		right.performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(InfoSearchActivity.class.getName(), intent.getComponent().getClassName());
		host.destroy();

		InfoSearchActivity search = Robolectric.buildActivity(InfoSearchActivity.class, intent).setup().get();
		EditText input = (EditText) search.findViewById(R.id.et_search);
		input.setText("放假");
		search.findViewById(R.id.iv_search).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.fl_result).getVisibility());
		assertEquals(2, ((ListView) search.findViewById(R.id.lv_result)).getAdapter().getCount());
		search.findViewById(R.id.iv_del).performClick();
		assertEquals("", input.getText().toString());
		search.findViewById(R.id.tv_cancle).performClick();
		assertTrue(search.isFinishing());
	}
}
