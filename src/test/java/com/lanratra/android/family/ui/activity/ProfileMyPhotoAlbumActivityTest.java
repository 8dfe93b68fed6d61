package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupShareItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A person's album lists their topics in the group; in my own album a topic's delete button and
 * the confirming popup remove it from the list and from the stand-in; a refresh that fails stops
 * refreshing.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMyPhotoAlbumActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void myOwnTopicIsDeletedAndOthersHaveNoDelete() {
		logonInGroup111();

		ListView mine = open(1, "张小明的爸爸");
		assertEquals(505, topicAt(mine, 2).getTopicid());
		assertEquals(502, topicAt(mine, 3).getTopicid());
		View delete = row(mine, 3).findViewById(R.id.tv_photoalbum_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_deletepost_delete).performClick();
		StandIn.until(() -> mine.getCount() == 4);
		assertEquals(505, topicAt(mine, 2).getTopicid());
		assertNull(standIn.backend.store().find("topics", "topicid", 502));

		ListView other = open(3, "刘洋洋的妈妈");
		assertEquals(503, topicAt(other, 2).getTopicid());
		assertEquals(View.GONE, row(other, 2).findViewById(R.id.tv_photoalbum_delete).getVisibility());
	}

	@Test
	public void aFailedRefreshStopsRefreshing() {
		logonInGroup111();
		ListView mine = open(1, "张小明的爸爸");
		TextView hint = (TextView) ((ViewGroup) ((ViewGroup) mine.getAdapter().getView(0, null, mine)).getChildAt(0)).getChildAt(0);
		standIn.backend.stop();
		// two pulls from the top: the first brings the list, not yet touched, to its first row
		long time = SystemClock.uptimeMillis();
		for (int pull = 0; pull < 2; pull++) {
			for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } }) {
				mine.onTouchEvent(MotionEvent.obtain(time, time, touch[0], 100, touch[1], 0));
			}
		}
		assertEquals("正在加载...", hint.getText().toString());
		StandIn.until(() -> "下拉刷新".equals(hint.getText().toString()));
	}

	/** The seeded parent logs on, with group 111 as the last group. */
	private void logonInGroup111() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		User user = app.getCurrentUser();
		user.setLastGroupId(111);
		app.setUser(user);
	}

	/** The album as the address book opens it; waits for the first page (rows after the two headers). */
	private ListView open(long userid, String displayname) {
		Intent intent = new Intent(app, ProfileMyPhotoAlbumActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("groupid", app.getCurrentUser().getLastGroupId());
		intent.putExtra("userlogo", "");
		intent.putExtra("displayname", displayname);
		ProfileMyPhotoAlbumActivity album = Robolectric.buildActivity(ProfileMyPhotoAlbumActivity.class, intent).setup().get();
		ListView list = (ListView) album.findViewById(R.id.xlv_photoalbum);
		StandIn.until(() -> list.getCount() > 3);
		return list;
	}

	private static GroupShareItem topicAt(ListView list, int position) {
		return (GroupShareItem) list.getItemAtPosition(position);
	}

	/** The row shown at that position, laid out in the list. */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
