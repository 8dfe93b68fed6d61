/*
 * Drives the logon screens through StandIn. open builds a screen from an intent, next supplies the
 * intent a screen has started, type fills a field by id, and until polls for asynchronous results.
 * Each captured intent is handed to the following screen, so every test runs as a chain ending at
 * the container or back at the logon screen the test still holds. Account 13800000001 logs on
 * directly, while 13800000002 is sent through setting its password and then choosing its child and
 * relation.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J4, J6-J9 from the logon screen: an account and its password lead to the container; an account
 * the server asks to change its password sets a new one and chooses its child and its relation
 * first, and the child chosen stays when the picker opens again; a forgotten password is reset
 * with the code the server sends by SMS, which the server checks.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLogonActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void anAccountAndItsPasswordLogOn() {
		// Opened without an intent. Empty fields are caught before any request: the account first,
		// then the password.
		UserLogonActivity logon = standIn.open(UserLogonActivity.class, null);
		logon.findViewById(R.id.btn_user_logon).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		StandIn.type(logon, R.id.edit_login_account, "13800000001");
		logon.findViewById(R.id.btn_user_logon).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		StandIn.type(logon, R.id.edit_login_passwd, "654321");
		logon.findViewById(R.id.btn_user_logon).performClick();
		// The wrong password's failure toast arrives asynchronously, so it is polled for rather
		// than asserted at once.
		StandIn.until(() -> "登录失败:账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.type(logon, R.id.edit_login_passwd, "123456");
		logon.findViewById(R.id.btn_user_logon).performClick();
		assertEquals(ContainerActivity.class.getName(), StandIn.next().getComponent().getClassName());
		assertTrue(logon.isFinishing());
		// With the right password the container starts, the logon screen finishes and user 1
		// becomes the current user.
		assertEquals(1, app.getCurrentUser().getUserId());
	}

	@Test
	public void aFirstLogonSetsThePasswordAndChoosesTheChildAndTheRelation() {
		UserLogonActivity logon = standIn.open(UserLogonActivity.class, null);
		StandIn.type(logon, R.id.edit_login_account, "13800000002");
		StandIn.type(logon, R.id.edit_login_passwd, "123456");
		logon.findViewById(R.id.btn_user_logon).performClick();
		Intent intent = StandIn.next();
		// After a correct password this account goes to UserInitPassActivity instead of the
		// container.
		assertEquals(UserInitPassActivity.class.getName(), intent.getComponent().getClassName());

		UserInitPassActivity pass = standIn.open(UserInitPassActivity.class, intent);
		StandIn.type(pass, R.id.edit_initpass_pass1, "12345");
		StandIn.type(pass, R.id.edit_initpass_pass2, "12345");
		pass.findViewById(R.id.btn_initpass_execute).performClick();
		// The initial password keeps the same six-character minimum as the settings screen.
		assertEquals("请确认密码长度不小于6位", ShadowToast.getTextOfLatestToast());
		StandIn.type(pass, R.id.edit_initpass_pass1, "654321");
		StandIn.type(pass, R.id.edit_initpass_pass2, "654321");
		pass.findViewById(R.id.btn_initpass_execute).performClick();
		intent = StandIn.next();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A valid pair gives a success toast and the child picker comes next.
		assertEquals(UserChooseBabyActivity.class.getName(), intent.getComponent().getClassName());

		GridView babies = (GridView) standIn.open(UserChooseBabyActivity.class, intent).findViewById(R.id.gv_fcc);
		// The children load asynchronously, and this account has one. populateItems then lays out
		// the rows that performItemClick is given.
		StandIn.until(() -> babies.getCount() == 1);
		shadowOf(babies).populateItems();
		babies.performItemClick(babies.getChildAt(0), 0, 0);
		Dialog chosen = ShadowDialog.getLatestDialog();
		// The confirm dialog names the child before the choice is taken.
		assertEquals("你已经选择了关注的宝宝是: 李乐乐", text(chosen, R.id.tv_choosechild_msg));
		chosen.findViewById(R.id.bt_choosechild_determine).performClick();
		intent = StandIn.next();
		// Confirming passes the chosen child, 204, to the relation picker as the BABYID extra.
		assertEquals(204, intent.getLongExtra("BABYID", 0));

		GridView relations = (GridView) standIn.open(UserChooseRelationActivity.class, intent).findViewById(R.id.gv_fcr_relation);
		shadowOf(relations).populateItems();
		relations.performItemClick(relations.getChildAt(0), 0, 0);
		Dialog standard = ShadowDialog.getLatestDialog();
		assertEquals("你已经确认身份为 李乐乐 的妈妈", text(standard, R.id.tv_choosechild_msg));
		// Position 0 is a listed relation and asks for confirmation in its own dialog, which is
		// cancelled here.
		standard.findViewById(R.id.bt_choosechild_cancel).performClick();
		// Position 6 opens the free-text dialog instead, with the same empty and duplicate checks
		// as the profile's relation picker.
		relations.performItemClick(relations.getChildAt(6), 6, 6);
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.bt_determine_dialogcontent).performClick();
		assertEquals("请输入与宝宝的关系", ShadowToast.getTextOfLatestToast());
		StandIn.type(more, R.id.et_dialogcontent, "爷爷");
		more.findViewById(R.id.bt_determine_dialogcontent).performClick();
		assertEquals("爷爷 已存在,请重新输入", text(more, R.id.tv_dialogcontent));
		more.findViewById(R.id.bt_redetermine_dialogcontent).performClick();
		StandIn.type(more, R.id.et_dialogcontent, "干妈");
		more.findViewById(R.id.bt_determine_dialogcontent).performClick();
		assertEquals("你已经确认身份为 李乐乐 的干妈", text(more, R.id.tv_dialogcontent));
		// A new relation moves the dialog to a confirming message. The same redetermine button
		// that went back to input before now confirms and opens the container.
		more.findViewById(R.id.bt_redetermine_dialogcontent).performClick();
		assertEquals(ContainerActivity.class.getName(), StandIn.next().getComponent().getClassName());
		assertEquals("干妈", app.getBaby(204).getRelation());
		assertEquals("干妈", standIn.backend.store().find("relations", "babyid", 204).get("relation").getAsString());
		User user = app.getCurrentUser();
		assertEquals(204, user.getLastBabyId());
		// The relation is set on the app's Baby and in the store's relations row. The user's last
		// baby and class become 204 and 32.
		assertEquals(32, user.getLastClassId());
	}

	@Test
	public void aChosenChildStaysWhenThePickerOpensAgain() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		GridView babies = (GridView) standIn.open(UserChooseBabyActivity.class, null).findViewById(R.id.gv_fcc);
		// This account has two children, so the count waited for is 2.
		StandIn.until(() -> babies.getCount() == 2);
		shadowOf(babies).populateItems();
		babies.performItemClick(babies.getChildAt(0), 0, 0);
		// Row 0 is picked and confirmed; as checked at the end, this alone makes it the user's
		// last child even though no relation is chosen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_choosechild_determine).performClick();
		UserChooseRelationActivity relation = standIn.open(UserChooseRelationActivity.class, StandIn.next());
		// Backing out of the relation picker starts the child picker again, whose intent is reused
		// below.
		relation.findViewById(R.id.main_title_bar_left_txt).performClick();

		GridView again = (GridView) standIn.open(UserChooseBabyActivity.class, StandIn.next()).findViewById(R.id.gv_fcc);
		StandIn.until(() -> again.getCount() == 2);
		User user = app.getCurrentUser();
		assertEquals(201, user.getLastBabyId());
		// After the reload the last baby and class still read 201 and 31, so reopening the picker
		// does not reset the choice.
		assertEquals(31, user.getLastClassId());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheCodeSentBySms() {
		UserLogonActivity logon = standIn.open(UserLogonActivity.class, null);
		logon.findViewById(R.id.tv_forget_pass).performClick();
		Intent intent = StandIn.next();
		assertEquals(UserFindPassActivity.class.getName(), intent.getComponent().getClassName());

		UserFindPassActivity find = standIn.open(UserFindPassActivity.class, intent);
		View send = find.findViewById(R.id.btn_findpass_execute);
		// The send button stays disabled until a mobile number is typed.
		assertFalse(send.isEnabled());
		StandIn.type(find, R.id.edit_findpass_mobile, "13800000001");
		assertTrue(send.isEnabled());
		send.performClick();
		intent = StandIn.next();
		// No code travels in the intent; the verify screen must get it from the user.
		assertNull(intent.getStringExtra("SMSCODE"));

		UserFindPassVerifyActivity verify = standIn.open(UserFindPassVerifyActivity.class, intent);
		TextView resend = (TextView) verify.findViewById(R.id.tv_findpass_timeout);
		assertEquals("验证码已发送至: 13800000001", text(verify, R.id.tv_findpass_message));
		assertFalse(resend.isEnabled());
		// Idling the main looper for 61 seconds runs out the resend countdown, after which the
		// label changes and the button is enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送验证码", resend.getText().toString());
		assertTrue(resend.isEnabled());
		resend.performClick();
		StandIn.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code passes the verify screen. It is only refused when the new password is
		// submitted, as an alert dialog.
		StandIn.type(verify, R.id.edit_findpass_smscode, "0000");
		verify.findViewById(R.id.btn_findpass_execute).performClick();
		UserFindPassResetActivity reset = standIn.open(UserFindPassResetActivity.class, StandIn.next());
		StandIn.type(reset, R.id.edit_initpass_pass1, "abcdef");
		StandIn.type(reset, R.id.edit_initpass_pass2, "abcdef");
		reset.findViewById(R.id.btn_initpass_execute).performClick();
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A new verify screen is built from the same intent, so the retry starts again from the
		// mobile number.
		verify = standIn.open(UserFindPassVerifyActivity.class, intent);
		// The code the store sent for that number is typed.
		StandIn.type(verify, R.id.edit_findpass_smscode, standIn.backend.store().smsCode("13800000001"));
		verify.findViewById(R.id.btn_findpass_execute).performClick();
		reset = standIn.open(UserFindPassResetActivity.class, StandIn.next());
		StandIn.type(reset, R.id.edit_initpass_pass1, "abcdef");
		StandIn.type(reset, R.id.edit_initpass_pass2, "abcdef");
		reset.findViewById(R.id.btn_initpass_execute).performClick();
		StandIn.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The reset succeeds and finishes its screen.
		assertTrue(reset.isFinishing());
		// The logon screen from the start of the test is still used, and the new password now
		// leads to the container.
		StandIn.type(logon, R.id.edit_login_account, "13800000001");
		StandIn.type(logon, R.id.edit_login_passwd, "abcdef");
		logon.findViewById(R.id.btn_user_logon).performClick();
		assertEquals(ContainerActivity.class.getName(), StandIn.next().getComponent().getClassName());
	}

	/**
	 * There are two overloads because Activity and Dialog share no type that declares
	 * findViewById.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
