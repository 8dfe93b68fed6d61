package com.lanratra.android.family.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventNotifySelectBaby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupShareItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J29: asked to choose a child, the class ring lists my children in a dialog that only a choice
 * closes; the chosen child's ids become the user's and its class's topics are loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentGroupPublicTest {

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
	public void theChosenChildsClassIsShown() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentGroupPublic ring = new FragmentGroupPublic();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, ring).commitNow();
		ListView list = (ListView) ring.getView().findViewById(R.id.xlv_classring_share);
		StandIn.until(() -> topics(list).contains(507L));

		EventBus.getDefault().post(new EventNotifySelectBaby());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择孩子", shadowOf(dialog).getTitle().toString());
		assertEquals(2, dialog.getListView().getCount());
		assertEquals("张小明", dialog.getListView().getItemAtPosition(0));
		assertFalse(shadowOf(dialog).isCancelable());
		shadowOf(dialog).clickOnItem(0);
		User user = app.getUser_2();
		assertEquals(201, user.getLastBabyId());
		assertEquals(31, user.getLastClassId());
		assertEquals(111, user.getLastGroupId());
		assertFalse(dialog.isShowing());
		StandIn.until(() -> topics(list).contains(506L));
		assertFalse(topics(list).contains(507L));
	}

	private static List<Long> topics(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof GroupShareItem) {
				ids.add(((GroupShareItem) list.getAdapter().getItem(i)).getTopicid());
			}
		}
		return ids;
	}
}
