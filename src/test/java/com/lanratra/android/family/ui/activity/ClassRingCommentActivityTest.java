package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import org.robolectric.android.controller.ActivityController;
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
		User user = app.getCurrentUser();
		user.setLastBabyId(201);
		user.setLastGroupId(111);
		app.setUser(user);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	private static ClassRingCommentActivity open(int type, String key, long id) {
		return screen(type, key, id).get();
	}

	private static ActivityController<ClassRingCommentActivity> screen(int type, String key, long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassRingCommentActivity.class);
		intent.putExtra("commentphotostype", type);
		intent.putExtra(key, id);
		return Robolectric.buildActivity(ClassRingCommentActivity.class, intent).setup();
	}

	/** Loops the main thread until the stand-in has taken that many more requests and their answers are in. */
	private void answered(int asked, int more) {
		StandIn.until(() -> standIn.backend.seen().size() >= asked + more);
		long end = System.currentTimeMillis() + 500;
		StandIn.until(() -> System.currentTimeMillis() > end);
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

	/**
	 * The screen is left while the stand-in still holds its answers: those of a topic and a photo
	 * that load, and of a photo that is gone (each load fails). The late answers crash nothing.
	 */
	@Test
	public void answersThatComeAfterTheScreenIsLeftAreDropped() {
		leaveBeforeTheAnswers(819, "topicid", 501);
		leaveBeforeTheAnswers(1092, "photoid", 601);
		leaveBeforeTheAnswers(1092, "photoid", 699);
	}

	private void leaveBeforeTheAnswers(int type, String key, long id) {
		int asked = standIn.backend.seen().size();
		synchronized (store) {
			screen(type, key, id).pause().stop().destroy();
		}
		answered(asked, 3);
	}

	/** The comments fail to load (the photo is out of reach for a while); one posted then shows as the first row. */
	@Test
	public void aCommentPostedAfterTheListFailedToLoadShows() {
		JsonObject photo = store.find("photos", "photoid", 601);
		store.rows("photos").remove(photo);
		ClassRingCommentActivity screen = open(1092, "photoid", 601);
		StandIn.until(() -> ShadowToast.showedToast("加载帖子失败 :照片不存在"));
		store.insert("photos", photo);

		ListView list = (ListView) screen.findViewById(R.id.lv_comment_comment);
		((EditText) screen.findViewById(R.id.et_comment_send)).setText("谢谢老师");
		screen.findViewById(R.id.img_comment_send).performClick();
		StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("谢谢老师", ((CommentItem) list.getAdapter().getItem(0)).getContents());
		assertEquals(2, store.where("comments", "photoid", 601).size());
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

	/** User 1's flower, taken back on another phone meanwhile, is taken back here and the screen left: the failure crashes nothing. */
	@Test
	public void aFlowerTakenBackAfterTheScreenIsLeftFailsQuietly() {
		takeBackAndLeave(819, "topicid", 501);
		takeBackAndLeave(1092, "photoid", 601);
	}

	private void takeBackAndLeave(int type, String key, long id) {
		ActivityController<ClassRingCommentActivity> screen = screen(type, key, id);
		TextView flowers = (TextView) screen.get().findViewById(R.id.tv_greatcout_public);
		TextView names = (TextView) screen.get().findViewById(R.id.tv_comment_names);
		ListView list = (ListView) screen.get().findViewById(R.id.lv_comment_comment);
		StandIn.until(() -> "1".equals(flowers.getText().toString()) && names.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		int asked = standIn.backend.seen().size();
		synchronized (store) {
			store.delete("flowers", key, id);
			flowers.performClick();
			screen.pause().stop().destroy();
		}
		answered(asked, 1);
	}
}
