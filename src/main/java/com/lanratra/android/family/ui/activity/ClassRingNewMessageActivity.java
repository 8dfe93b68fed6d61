/*
 * Lists the PushTopicAttach rows stored for the current user and opens ClassRingCommentActivity
 * for a tapped row. rend loads the rows from the application's database helper, newest first, and
 * hands that same list to the adapter, so a list position indexes it directly. post resets the
 * cached topic-attachment unread count to zero and posts an EventNotifyUI so other screens clear
 * their tip. Photo comments and flowers open a single photo, and every other type opens its topic.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventNotifyUI;
import com.lanratra.android.common.persist.PushTopicAttach;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.ClassRingNewMessageAdapter;
import com.lanratra.android.family.application.MyKidApplication;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The comments and flowers on my topics and photos that came by push, newest first. Opening it
 * marks them read and clears the class-ring tip; a row opens its topic or photo.
 */
public class ClassRingNewMessageActivity extends UBaseActivity {

	private MyKidApplication m_application;
	private ListView lv_newmessage;
	private ClassRingNewMessageAdapter adapter;
	private List<PushTopicAttach> attachs;
	private int numColumns;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_classring_newmessage);
		m_application = (MyKidApplication) getApplication();
		// Defaults to 1 when not supplied. It is forwarded only for topic rows.
		numColumns = getIntent().getIntExtra("numColumns", 1);
	}

	@Override
	public void find() {
		lv_newmessage = (ListView) findViewById(R.id.lv_newmessage);
	}

	@Override
	public void bind() {
		lv_newmessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// attachs is the list given to the adapter, so the row position matches.
				PushTopicAttach attach = attachs.get(position);
				Intent intent = new Intent(ClassRingNewMessageActivity.this, ClassRingCommentActivity.class);
				// Only the two photo types open a single photo by photoid. Any other type is
				// treated as a topic and opened by topicid.
				if (attach.getType() == IConfig.OBJ_PHOTO_COMMENT || attach.getType() == IConfig.OBJ_PHOTO_FLOWER) {
					intent.putExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_SINGLE);
					intent.putExtra("photoid", attach.getPhotoId());
				} else {
					intent.putExtra("commentphotostype", MyKidConfig.COMMENTPHOTOSTYPE_GROUP);
					intent.putExtra("topicid", attach.getTopicId());
					intent.putExtra("numColumns", numColumns);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void rend() {
		setCenterTitle("新消息");
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		User user = m_application.getCurrentUser();
		// holderId limits rows to the current user, ordered by createDate descending. With no
		// user, id 0 is queried.
		attachs = m_application.getDbHelper().findAllByWhere(PushTopicAttach.class, "holderId=?", "createDate desc", null,
				String.valueOf(user != null ? user.getUserId() : 0));
		adapter = new ClassRingNewMessageAdapter(this, attachs, m_application);
		lv_newmessage.setAdapter(adapter);
	}

	@Override
	public void post() {
		// Runs after rend, so the list is already loaded when the unread counter is zeroed and the
		// tip is cleared.
		m_application.initCacheUnread(IConfig.STAT_MAP_KEY_TOPIC_ATTACH_CNT, 0);
		EventBus.getDefault().post(new EventNotifyUI(IConfig.CLEAR_UNREAD_TOPIC_TIP));
	}

	@Override
	public void destroy() {
	}
}
