/*
 * Robolectric tests for FragmentInform, hosted in a bare FragmentActivity and added with commitNow
 * so that its view exists as soon as the add returns. The first test turns off the title bar and
 * its right text and checks that both become GONE. The second test logs on through StandIn and
 * taps the right text. It then reuses the started intent to build InfoSearchActivity over notices
 * added to the backend store. Finally it checks the result list, a search with no hits, the clear
 * button and the cancel button.
 */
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
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.ui.activity.InfoSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Info tab's title bar and its right button hide on request before the view is shown. Its
 * search icon opens the search screen, which lists the notices holding the typed word, newest
 * first over every page, clears its input and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentInformTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void theTitleBarAndItsButtonHideBeforeTheViewIsShown() {
		// The host is only created and started, never resumed, so the two hide calls run before
		// the screen would be shown.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create().start();
		FragmentInform fragment = new FragmentInform();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View bar = fragment.getView().findViewById(R.id.layout_main_title_bar);
		View right = fragment.getView().findViewById(R.id.main_title_bar_right_txt);
		// Checking VISIBLE first shows that the GONE states below come from the two calls and not
		// from the layout.
		assertEquals(View.VISIBLE, bar.getVisibility());
		fragment.showRight(false);
		fragment.showTitleBar(false);
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		host.stop().destroy();
	}

	@Test
	public void theSearchIconOpensTheSearch() {
		// The logon must report result code 1 before the fragment is built, since the search below
		// asks the backend for a user's notices.
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentInform fragment = new FragmentInform();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		TextView right = (TextView) fragment.getView().findViewById(R.id.main_title_bar_right_txt);
		assertEquals(View.VISIBLE, right.getVisibility());
		// Index 2 of getCompoundDrawables is the right-hand drawable, so this asserts the right
		// text carries an icon at its end.
		assertNotNull(right.getCompoundDrawables()[2]);
		right.performClick();
		// The intent the click started is kept and used below to build the search screen, so any
		// extras the fragment put on it reach that screen.
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(InfoSearchActivity.class.getName(), intent.getComponent().getClassName());
		host.destroy();

		// This adds 21 notices titled 通知1 to 通知21, after the host is gone and before the search
		// screen exists. The word 通知1 occurs in 11 of them: 通知1 and 通知10 to 通知19. It does not
		// occur in 通知21, where 通知 is followed by 2.
		for (int i = 1; i <= 21; i++) {
			standIn.backend.store().addNotice(1, 12, "normal", "通知" + i, "内容" + i, List.of(112), List.of(), List.of());
		}
		InfoSearchActivity search = Robolectric.buildActivity(InfoSearchActivity.class, intent).setup().get();
		EditText input = (EditText) search.findViewById(R.id.et_search);
		ListView result = (ListView) search.findViewById(R.id.lv_result);
		input.setText("通知1");
		search.findViewById(R.id.iv_search).performClick();
		// The result area is checked right after the tap, before any results are counted, so it
		// must turn visible at once.
		assertEquals(View.VISIBLE, search.findViewById(R.id.fl_result).getVisibility());
		// The condition is the 11 matching titles counted above; any other count keeps it false.
		StandIn.until(() -> result.getAdapter().getCount() == 11);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			titles.add(((InfoNoticeItem) result.getItemAtPosition(i)).getTitle());
		}
		// Newest first means the reverse of adding order, so the list runs from 通知19 down to 通知10,
		// with 通知1, the first one added, last.
		assertEquals(List.of("通知19", "通知18", "通知17", "通知16", "通知15", "通知14", "通知13", "通知12", "通知11", "通知10", "通知1"), titles);

		// The second page is asked for only once the first is searched.
		int asked = standIn.backend.seen().size();
		input.setText("没有的词");
		search.findViewById(R.id.iv_search).performClick();
		// skip(asked) leaves only the requests made after this second search, so a pagenum 1
		// request from the first search cannot satisfy the condition.
		StandIn.until(() -> standIn.backend.seen().stream().skip(asked)
				.anyMatch(s -> s.path().equals("/apis/nsm/users/1/notices") && "1".equals(s.params().get("pagenum"))));
		// No notice holds this word, so once the second page has been asked for, the list must be
		// empty.
		assertEquals(0, result.getAdapter().getCount());
		// The delete icon must empty the input.
		search.findViewById(R.id.iv_del).performClick();
		assertEquals("", input.getText().toString());
		// The cancel text must close the search screen.
		search.findViewById(R.id.tv_cancle).performClick();
		assertTrue(search.isFinishing());
	}
}
