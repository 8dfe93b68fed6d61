package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.CommentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * The comment screen of a topic and of a photo: comments added and deleted, flowers given and
 * taken back, each agreeing with the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRingCommentActivityTest {

	private final StandIn standIn = new StandIn();
	private final Store store = standIn.backend.store();

	/** User 1 logged on and following child 201 in group 111, as after choosing that child. */
	@Before
	public void setUp() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		User user = app.getUser_2();
		user.setLastBabyId(201);
		user.setLastGroupId(111);
		app.setUser(user);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	private static ClassRingCommentActivity open(int type, String key, long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassRingCommentActivity.class);
		intent.putExtra("commentphotostype", type);
		intent.putExtra(key, id);
		return Robolectric.buildActivity(ClassRingCommentActivity.class, intent).setup().get();
	}

	@Test
	public void aCommentIsAddedAndDeletedOnTheTopicAndOnAPhoto() {
		addAndDeleteAComment(open(819, "topicid", 501), "topicid", 501);
		addAndDeleteAComment(open(1092, "photoid", 601), "photoid", 601);
	}

	/** The item has one comment (seeded); a second is added, then deleted through its row. */
	private void addAndDeleteAComment(ClassRingCommentActivity screen, String key, int id) {
		ListView list = (ListView) screen.findViewById(R.id.lv_comment_comment);
		TextView count = (TextView) screen.findViewById(R.id.tv_commentscount_public);
		StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && "1".equals(count.getText().toString()));

		((EditText) screen.findViewById(R.id.et_comment_send)).setText("谢谢老师");
		screen.findViewById(R.id.img_comment_send).performClick();
		StandIn.until(() -> list.getAdapter().getCount() == 2);
		CommentItem added = (CommentItem) list.getAdapter().getItem(1);
		assertEquals("谢谢老师", added.getContents());
		assertEquals("张小明的爸爸", added.getDisplayname());
		assertEquals("2", count.getText().toString());
		assertEquals(id, Store.num(store.find("comments", "commentid", added.getCommentid()), key));

		list.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit_determine).performClick();
		StandIn.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("评论删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());
		assertNull(store.find("comments", "commentid", added.getCommentid()));
	}

	@Test
	public void aFlowerIsTakenBackAndGivenAgainOnTheTopicAndOnAPhoto() {
		toggleFlowerTwice(open(819, "topicid", 501), "topicid", 501);
		toggleFlowerTwice(open(1092, "photoid", 601), "photoid", 601);
	}

	/** User 1's flower on the item (seeded, its only one) is taken back, then given again. */
	private void toggleFlowerTwice(ClassRingCommentActivity screen, String key, int id) {
		TextView flowers = (TextView) screen.findViewById(R.id.tv_greatcout_public);
		TextView names = (TextView) screen.findViewById(R.id.tv_comment_names);
		StandIn.until(() -> "1".equals(flowers.getText().toString()) && names.getVisibility() == View.VISIBLE);
		assertEquals("张小明的爸爸 ", names.getText().toString());

		flowers.performClick();
		StandIn.until(() -> "0".equals(flowers.getText().toString()) && names.getVisibility() == View.GONE);
		assertTrue(store.where("flowers", key, id).isEmpty());

		flowers.performClick();
		StandIn.until(() -> "1".equals(flowers.getText().toString()) && names.getVisibility() == View.VISIBLE);
		assertEquals("张小明的爸爸 ", names.getText().toString());
		assertEquals(1, Store.num(store.find("flowers", key, id), "userid"));
	}
}
