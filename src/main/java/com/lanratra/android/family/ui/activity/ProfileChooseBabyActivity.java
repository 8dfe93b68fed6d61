/*
 * Lists the current user's children, and a tap makes that child the user's current one. The list
 * is filled in rend only when the application has a current user. A tap copies the child's baby,
 * class, grade, group and school ids onto the user and hands the user back to the application. It
 * then posts EventNotifySelectBobyRefreshUI so other screens can refresh, and returns the child's
 * name to the caller.
 */
package com.lanratra.android.family.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lanratra.android.common.event.EventNotifySelectBobyRefreshUI;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.ProfileChooseBabyAdapter;
import com.lanratra.android.family.application.MyKidApplication;

import de.greenrobot.event.EventBus;

/**
 * 选择关注的宝宝: the chosen child's ids become the user's last ones, and the caller gets
 * RESULT_OK with the child's name under "mychild".
 */
public class ProfileChooseBabyActivity extends UBaseActivity {

	private MyKidApplication m_application;
	private User m_user;

	private ListView lv_choosebaby;
	private ProfileChooseBabyAdapter adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_choosebaby);
		m_application = (MyKidApplication) getApplication();
		// May be null. Then rend sets no adapter, the list stays empty, and the item listener,
		// which reads m_user, never runs.
		m_user = m_application.getCurrentUser();
	}

	@Override
	public void find() {
		lv_choosebaby = (ListView) findViewById(R.id.lv_choosebaby);
	}

	@Override
	public void bind() {
		lv_choosebaby.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.profile_choosebaby);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
		if (m_user != null) {
			// The adapter gets the id of the baby chosen last time, together with all of this
			// user's babies.
			adapter = new ProfileChooseBabyAdapter(this, m_user.getLastBabyId());
			adapter.setData(m_application.getBabies(m_user.getUserId()));
			lv_choosebaby.setAdapter(adapter);
		}
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// This listener is handed to setLeftTitle. Only a click carrying the title bar's left
			// text id closes the screen.
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Baby baby = (Baby) adapter.getItem(position);
			m_user.setLastBabyId(baby.getBabyId());
			m_user.setLastClassId(baby.getClassId());
			m_user.setLastGradeId(baby.getGradeId());
			m_user.setLastGroupId(baby.getGroupId());
			m_user.setLastSchoolId(baby.getSchoolId());
			// The user is stored in the application before the refresh event is posted. Anything
			// that reads the user in response to that event therefore sees the new ids.
			m_application.setUser(m_user);
			EventBus.getDefault().post(new EventNotifySelectBobyRefreshUI());

			Intent data = new Intent();
			data.putExtra("mychild", baby.getBabyName());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};
}
