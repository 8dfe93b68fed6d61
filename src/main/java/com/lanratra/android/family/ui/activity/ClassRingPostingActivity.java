/*
 * Composes a class-ring post from text and the images chosen in the application, and posts it on
 * the event bus. The draft text and the chosen images live in MyKidApplication rather than in this
 * screen. recordContent saves the text before another screen opens or this one pauses, and
 * onResume rebuilds the text box and image grid from there. Tapping the last grid cell opens
 * ClassRingCameraAlbumActivity, and tapping any other cell opens ClassRingImageBrowserActivity.
 * Submitting validates the draft, builds a CacheTopic, posts it, clears the draft and returns to
 * ContainerActivity; leaving with a draft asks for confirmation first.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventCacheTopicChangeReq;
import com.lanratra.android.common.persist.CacheTopic;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.ClassRingPostingAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ClassRingPostingActivity
 * @Description: 班级圈 发布帖子
 */
public class ClassRingPostingActivity extends UBaseActivity {

	private Context context = this;

	private TextView tv_bar_right;

	// 发布帖子内容
	private EditText et_posting;

	/**
	 * Read once in prev; while it is null, submitting builds no topic.
	 */
	private User user;

	private CustomDialog dialog;

	private GridView gv_posting;

	/**
	 * 图片集合
	 */
	private ArrayList<String> imageList;

	/**
	 * GridView的适配器
	 */
	private ClassRingPostingAdapter adapter;

	private InputMethodManager imm;

	private MyKidApplication m_application;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		this.init(R.layout.activity_classringposting);

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m_application = (MyKidApplication) getApplication();
		user = m_application.getCurrentUser();
		imageList = new ArrayList<String>();
		// find attaches this adapter to the grid, so it is created here with the initially empty
		// list.
		adapter = new ClassRingPostingAdapter(context, imageList);

	}

	@Override
	public void find() {
		et_posting = (EditText) findViewById(R.id.et_posting);

		gv_posting = (GridView) findViewById(R.id.gv_posting);

		tv_bar_right = (TextView) findViewById(R.id.main_title_bar_right_txt);

		/**
		 * GridView数据适配器
		 */
		gv_posting.setAdapter(adapter);

	}

	@Override
	public void bind() {
		gv_posting.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the text saved by recordContent when the screen was last left.
		et_posting.setText(m_application.postContent);
		// The grid list is cleared and refilled on every resume, so images added in the album
		// screen or removed in the browser show up.
		adapter.getImagelist().clear();
		if (!m_application.getSysImgsChoosed().isEmpty()) {
			for (String path : m_application.getSysImgsChoosed()) {
				adapter.getImagelist().add(path);
			}
		}
		// Always appended last, even with no images, as the add-photo cell that onItemClick checks
		// for.
		adapter.getImagelist().add("");
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 记录此编辑内容, unless the screen closes
		if (!isFinishing()) {
			recordContent();
		}
	}

	@Override
	public void post() {

	}

	@Override
	public void rend() {
		// Both sides of the title bar share listener, which switches on the clicked view's id.
		this.setLeftTitle(getString(R.string.cancel), listener);
		this.setRightTitle(getString(R.string.changepassword_determine),
				listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				// With no chosen images and no text there is nothing to lose, so it goes straight
				// to ContainerActivity with "position" 1. CLEAR_TOP closes any activities above an
				// existing ContainerActivity in the task.
				if (m_application.getSysImgsChoosed().isEmpty()
						&& TextUtils.isEmpty(et_posting.getText())) { // 直接退出
					Intent intent = new Intent();
					intent.putExtra("position", 1);
					intent.setClass(context, ContainerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					cancelDialog();
				}
				break;
			case R.id.main_title_bar_right_txt:
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(et_posting.getWindowToken(), 0);

				// 提交帖子
				tv_bar_right.setClickable(false);
				// Disabled before validation so a second tap cannot post twice; each validation
				// failure below enables it again.
				tv_bar_right.setEnabled(false);
				if (user != null) { // 当前用户已登录

					// 发布帖子的内容
					String topicContent = "";
					if (!TextUtils.isEmpty(et_posting.getText())) {
						topicContent = et_posting.getText().toString();
					}

					// fileMapToPhotos drops the empty add-cell entry, so photos holds only real
					// paths and is never null.
					List<String> photos = fileMapToPhotos(imageList);
					if (photos != null && photos.size() > IConfig.FAMILY_TOPIC_IMAGE_MAXNUM) {
						Toast.makeText(context, "照片超出最大限制 12张，请筛选后重发！", Toast.LENGTH_SHORT)
								.show();
						tv_bar_right.setClickable(true);
						tv_bar_right.setEnabled(true);
						break;
					} else if ("".equals(topicContent)
							&& photos.size() == 0) {
						Toast.makeText(context, "请添加帖子内容！", Toast.LENGTH_SHORT).show();
						tv_bar_right.setClickable(true);
						tv_bar_right.setEnabled(true);
						break;
					}

					CacheTopic topic = new CacheTopic();
					topic.setCreateDate(System.currentTimeMillis());
					topic.setGroupId(user.getLastGroupId());
					topic.setEventId(EventIdRender.render());
					topic.setHolderId(user.getUserId());
					topic.setSubmitNum(0);
					topic.setTopicContent(topicContent);
					topic.setTopicPhotos(photos);

					EventCacheTopicChangeReq req = new EventCacheTopicChangeReq();
					req.setTopic(topic);
					// Nothing is awaited after posting; the draft is cleared straight away.
					EventBus.getDefault().post(req);
					// the queued topic holds the draft now
					m_application.clearPostContent();
					m_application.clearSysImgs();

					Intent intent = new Intent();
					intent.setClass(context, ContainerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					// Finishing makes onPause skip recordContent, so the draft just cleared is not
					// saved back.
					finish();
				}

				break;
			default:
				break;
			}

		}
	};

	private void recordContent() {
		// Kept in the application so it outlives this activity; onResume writes it back into the
		// text box.
		m_application.postContent = et_posting.getText().toString();
	}

	/**
	 * 弹出对话框
	 */
	private void cancelDialog() {
		// A new dialog is built on every call.
		dialog = new CustomDialog(this, R.style.cDialog);
		dialog.setContentView(R.layout.dialog_exit);

		Button bt_exit_determine = (Button) dialog
				.findViewById(R.id.bt_exit_determine);
		Button bt_exit_cancel = (Button) dialog
				.findViewById(R.id.bt_exit_cancel);

		TextView tv_exit_dialogcontent = (TextView) dialog
				.findViewById(R.id.tv_exit_dialogcontent);
		tv_exit_dialogcontent.setText("退出此次编辑？");

		bt_exit_determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming discards the draft text and the chosen images before leaving.
				m_application.clearPostContent();
				m_application.clearSysImgs();

				Intent intent = new Intent();
				intent.putExtra("position", 1);
				intent.setClass(context, ContainerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		bt_exit_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void destroy() {

	}

	// GridView item响应事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// 最后一项为添加图片入口
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 记录此编辑内容
			recordContent();
			// The last position is the add cell appended in onResume. Any other position is an
			// image index and goes to the browser as its "position" extra.
			if (position == imageList.size() - 1) {
				startActivity(new Intent(ClassRingPostingActivity.this,
						ClassRingCameraAlbumActivity.class));
			} else {
				Intent intent = new Intent();
				// NO_HISTORY keeps the browser out of the back stack once another screen opens
				// over it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("position", position);
				intent.setClass(context, ClassRingImageBrowserActivity.class);
				startActivity(intent);
			}
		}
	};

	// 按返回键退出编辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit rule as the title-bar cancel button: exit directly with no draft, otherwise
		// ask first.
		if (keyCode == (KeyEvent.KEYCODE_BACK)) {
			if (m_application.getSysImgsChoosed().isEmpty()
					&& TextUtils.isEmpty(et_posting.getText())) { // 直接退出
				Intent intent = new Intent();
				intent.putExtra("position", 1);
				intent.setClass(context, ContainerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				cancelDialog();
			}
			// handled: the screen stays under its dialog
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 过滤掉照片集合中的空路径
	 */
	private List<String> fileMapToPhotos(List<String> imageList) {
		// Order is kept, so ["a", "", "b"] becomes ["a", "b"].
		List<String> photos = new ArrayList<String>();
		for (String photo : imageList) {
			if (photo != null && !"".equals(photo)) {
				photos.add(photo);
			}
		}

		return photos;
	}

}
