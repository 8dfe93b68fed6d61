/*
 * Tests of the address-book screens, opened after a StandIn logon has finished loading contacts.
 * The first test reads group and child data from DiscoverAddrAdapter2, expands a class group and
 * clicks icons on the rows that are laid out. It then follows the call intent into
 * DiscoverCallDialogConfirmActivity and on to the dial intent. The second test ends the server
 * session, pulls both the expandable book and the older DiscoverAddressActivity list, and checks
 * that each pull hint goes back to its idle text once the refreshes come back.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.expandlist.PullToRefreshExpandableListView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventContactManUpdateRes;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverAddrAdapter2;
import com.lanratra.android.family.application.MyKidApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The address book as the Discover tab opens it: the teachers of both children's classes once,
 * then each class's other parents; a parent's album icon opens her album in her class, and a
 * teacher's row, with neither album nor message icon, has a call icon that asks to call the
 * teacher's number.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverAddressActivity2Test {

	/**
	 * Each test gets its own StandIn, which tearDown stops.
	 */
	private final StandIn standIn = new StandIn();
	private ActivityController<DiscoverAddressActivity2> screen;

	@After
	public void tearDown() {
		// screen stays null if a test fails before building the activity, so tearDown checks it
		// first.
		if (screen != null) {
			screen.destroy();
		}
		standIn.stop();
	}

	@Test
	public void teachersThenParentsByClassAndATeacherIsCalled() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		// The book is built only after two successful contact updates, so it reads the full lists
		// and not partial ones.
		StandIn.until(() -> standIn.events.stream().filter(e -> e instanceof EventContactManUpdateRes
				&& ((EventContactManUpdateRes) e).getResultCode() == 1).count() == 2);

		screen = Robolectric.buildActivity(DiscoverAddressActivity2.class).setup();
		DiscoverAddressActivity2 book = screen.get();
		ExpandableListView list = ((PullToRefreshExpandableListView) book.findViewById(R.id.lv_contact)).getAdapterView();
		DiscoverAddrAdapter2 adapter = (DiscoverAddrAdapter2) list.getExpandableListAdapter();

		// Group 0 holds the teachers, and each of the next two groups holds one class's parents.
		assertEquals(3, adapter.getGroupCount());
		assertEquals(Arrays.asList("陈静", "周芳"), names(adapter, 0));
		assertEquals("大二班", adapter.getClazzList().get(1).getClassName());
		assertEquals(Arrays.asList("李乐乐的妈妈"), names(adapter, 1));
		assertEquals("小一班", adapter.getClazzList().get(2).getClassName());
		assertEquals(Arrays.asList("刘洋洋的妈妈"), names(adapter, 2));

		// Only rows that are laid out can be found, so the second class's group is expanded and
		// the test waits until both rows are drawn.
		list.expandGroup(2);
		StandIn.until(() -> row(list, "陈静") != null && row(list, "刘洋洋的妈妈") != null);
		row(list, "刘洋洋的妈妈").findViewById(R.id.iv_photos).performClick();
		Intent album = shadowOf(book).getNextStartedActivity();
		assertEquals(ProfileMyPhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		// The parent's album opens in her class's group, 111.
		assertEquals(111, album.getLongExtra("groupid", 0));

		View teacher = row(list, "陈静");
		assertEquals(View.GONE, teacher.findViewById(R.id.iv_photos).getVisibility());
		assertEquals(View.GONE, teacher.findViewById(R.id.iv_mess).getVisibility());
		// A teacher's call icon opens the confirm screen with the number in the phoneNum extra.
		teacher.findViewById(R.id.iv_call).performClick();
		Intent confirm = shadowOf(book).getNextStartedActivity();
		assertEquals(DiscoverCallDialogConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("13900000011", confirm.getStringExtra("phoneNum"));

		// The confirm screen is built from the same intent, so it shows the number it was given.
		DiscoverCallDialogConfirmActivity dialog = Robolectric.buildActivity(DiscoverCallDialogConfirmActivity.class,
				confirm).setup().get();
		Button call = (Button) dialog.findViewById(R.id.btn_call);
		assertEquals("13900000011", call.getText().toString());
		call.performClick();
		Intent dial = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:13900000011"), dial.getData());
		// Pressing call starts ACTION_CALL on a tel: URI of that number and closes the confirm
		// screen.
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aRefreshThatFailsEndsThePullOfEitherBook() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		// Any two contact update results are enough here, since this test only needs loading to
		// have ended.
		StandIn.until(() -> standIn.events.stream().filter(e -> e instanceof EventContactManUpdateRes).count() == 2);
		screen = Robolectric.buildActivity(DiscoverAddressActivity2.class).setup();
		ViewGroup book = (ViewGroup) screen.get().findViewById(R.id.lv_contact);
		ListView list = (ListView) standIn.open(DiscoverAddressActivity.class, null).findViewById(R.id.lv_contact);
		// Position 0 of the older list is its header, and the header's nested first children hold
		// the pull hint text.
		TextView listHint = (TextView) ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getChildAt(0);
		// the session has ended on the server, so each refresh fails
		standIn.backend.store().dropToken(((MyKidApplication) RuntimeEnvironment.getApplication()).getToken());
		// Events are cleared so that the wait below counts only the results of these refreshes.
		standIn.events.clear();
		// Idling the main looper runs queued work first, so the pulls start from settled lists.
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.pull(book);
		StandIn.pull(list);
		assertEquals("正在加载...", ((TextView) book.getChildAt(0)).getText().toString());
		assertEquals("正在加载...", listHint.getText().toString());
		// Once the failed updates come back, both hints return to their idle pull text.
		StandIn.until(() -> standIn.events.stream().filter(e -> e instanceof EventContactManUpdateRes).count() == 3);
		assertEquals("下拉刷新", ((TextView) book.getChildAt(0)).getText().toString());
		assertEquals("下拉刷新", listHint.getText().toString());
	}

	private static List<String> names(DiscoverAddrAdapter2 adapter, int group) {
		List<String> names = new ArrayList<String>();
		// Collects the display names of one group's children in adapter order.
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			names.add(((ContactItem) adapter.getChild(group, i)).getUserDisplay());
		}
		return names;
	}

	/** The shown row of that contact, or null. */
	private static View row(ExpandableListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Group header rows have no tv_name, so a null lookup is skipped rather than compared.
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
			if (tv != null && name.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
