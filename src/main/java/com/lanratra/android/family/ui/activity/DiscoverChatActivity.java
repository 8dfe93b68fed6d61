/*
 * One-to-one chat with otherID. rend loads the stored conversation into the adapter. newMessage
 * saves an outgoing message, adds it and calls sendMessageItem, which posts it to /im/messages and
 * moves its event id between the adapter's send and fail sets. The adapter asks for resends
 * through handler. Incoming messages arrive by EventBus on the main thread between registration in
 * prev and unregistration in destroy. Voice recordings come back from
 * DiscoverChatVoiceDialogActivity and are uploaded before being sent. Playback downloads each file
 * into the cache folder once.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cc.zuv.android.wspace.hardware.speex.handler.AudioPlayHandler;
import cc.zuv.android.wspace.hardware.speex.handler.SpeexCallback;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventMessageReadedClear;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.common.persist.MessageItem;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.response.impl.FilesPost;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartFileCallback;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverChatAdapter;
import com.lanratra.android.family.application.MyKidApplication;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-to-one chat with otherID. Outgoing messages are stored at once and sent to the server;
 * their event ids stay in the adapter's send list until the answer, and go to its fail list on a
 * failure. A voice recording is uploaded first and then sent with its stored name. Tapping a voice
 * row plays it, tapping it again stops it.
 */
public class DiscoverChatActivity extends UBaseActivity implements MyKidConfig, IConfig {

	private static final Logger logger = LoggerFactory.getLogger(DiscoverChatActivity.class);

	/** 应用 */
	private MyKidApplication m_application;
	private User m_user;
	private SmartClient m_smartclient;

	/**
	 * The peer's user id. It is 0 if the intent carries none.
	 */
	private long otherID;
	private String otherName;
	/**
	 * Used only to look up the peer's contact name when none was passed.
	 */
	private long groupId;

	private ListView lv_chat;
	private EditText et_content;
	private Button bt_send;
	private Button bt_voice;

	/**
	 * Handed to the adapter, and read back in onItemClick by a mirrored index.
	 */
	private List<MessageItem> items;
	private DiscoverChatAdapter adapter;

	private AudioPlayHandler player;
	/**
	 * The last message asked to play. It is compared by reference to spot a second tap and to drop
	 * downloads that are no longer wanted.
	 */
	private MessageItem playing;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		init(R.layout.activity_discover_chat);

		m_application = (MyKidApplication) this.getApplication();
		m_user = m_application.getCurrentUser();
		m_smartclient = new SmartClient(m_application);

		Intent intent = getIntent();
		otherID = intent.getLongExtra("otherID", 0);
		otherName = intent.getStringExtra("otherName");
		// prev needs a signed-in user, because m_user is dereferenced here and in later methods.
		groupId = intent.getLongExtra("groupId", m_user.getLastGroupId());

		items = new ArrayList<MessageItem>();
		adapter = new DiscoverChatAdapter(this, m_application, handler, items);

		// Registered here and unregistered in destroy, so onEventMainThread receives events only
		// while the screen exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void find() {
		lv_chat = (ListView) this.findViewById(R.id.lv_chat);
		// The adapter was already created in prev, so it can be attached as soon as the view is
		// found.
		lv_chat.setAdapter(adapter);

		et_content = (EditText) this.findViewById(R.id.et_content);
		bt_send = (Button) this.findViewById(R.id.bt_send);
		bt_voice = (Button) this.findViewById(R.id.bt_voice);
	}

	@Override
	public void bind() {
		bt_send.setOnClickListener(new Listener());
		bt_voice.setOnClickListener(new Listener());
		lv_chat.setOnItemClickListener(new Listener());
	}

	@Override
	public void rend() {
		// 头部标题栏
		this.showTitleBar(true);
		this.setLeftImage(R.drawable.ic_main_title_back, new Listener());
		this.setLeftTitle(this.getString(R.string.label_action_mainbar_back), new Listener());
		if (StringUtils.IsEmpty(otherName)) {
			ContactItem contact = m_application.getContactItem(m_user.getUserId(), groupId, otherID, true);
			// Falls back to a fixed placeholder title when no contact is found.
			otherName = contact != null ? contact.getUserDisplay() : "无名";
		}
		this.setCenterTitle(otherName);

		loadDatas();
	}

	@Override
	public void post() {
		readedClear();
	}

	@Override
	public void destroy() {
		// 注销
		EventBus.getDefault().unregister(this);
		if (player != null) {
			player.setPlaying(false);
		}
	}

	/** 载入数据 */
	private void loadDatas() {
		// Cleared first, so calling it again does not duplicate rows.
		adapter.clearItems();
		List<MessageItem> list = m_application.getMessageList(m_user.getUserId(), otherID);
		if (list != null) {
			for (MessageItem item : list) {
				adapter.addItems(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void readedClear() {
		EventMessageReadedClear event = new EventMessageReadedClear();
		event.setUserId(otherID);
		EventBus.getDefault().post(event);
	}

	/** Stores a new outgoing message, shows it and sends it. */
	private void newMessage(int type, String data, String extra) {
		MessageItem item = new MessageItem();
		item.setHolderId(m_user.getUserId());
		// The stamp is the key in the send and fail sets, and the eventid sent to the server.
		item.setEventId(EventIdRender.renderStamp());
		item.setUserId(otherID);
		// false marks an outgoing message. onEventMainThread only accepts items with comed true.
		item.setComed(false);
		item.setType((byte) type);
		item.setData(data);
		item.setExtra(extra);
		item.setTime(System.currentTimeMillis());
		// Saved before sending, so a failed message stays stored and can be resent.
		m_application.saveMessage(item);

		adapter.addItems(item);
		sendMessageItem(item);
	}

	/** Sends a stored message again under its own event id, so the server keeps it only once. */
	private void sendMessageItem(MessageItem item) {
		final String eventId = item.getEventId();
		// Removing from the fail set first makes a resend show as sending again.
		adapter.getMessesFail().remove(eventId);
		adapter.getMessesSend().add(eventId);
		adapter.notifyDataSetChanged();
		// The adapter draws the last message first.
		lv_chat.setSelection(0);

		SmartParams params = new SmartParams();
		params.put("touserid", item.getUserId());
		params.put("type", item.getType());
		params.put("data", item.getData());
		params.put("extra", item.getExtra());
		params.put("eventid", eventId);
		// Both callbacks take the id out of the send set. A failure also adds it to the fail set,
		// so the adapter can offer a resend.
		m_smartclient.post(m_application.getApisServerURL() + "/im/messages", params, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				adapter.getMessesSend().remove(eventId);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("消息发送失败:" + statusCode + "," + message);
				adapter.getMessesSend().remove(eventId);
				adapter.getMessesFail().add(eventId);
				adapter.notifyDataSetChanged();
			}
		}, Result.class);
	}

	/** Uploads a recording as a chat file, then sends it as a voice message of its seconds. */
	private void sendVoice(String fileName, long recordTime) {
		// Integer division truncates, so 3500 ms gives "3".
		final String seconds = String.valueOf(recordTime / 1000);
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(fileName));

		SmartParams params = new SmartParams();
		params.put("filetype", FILETYPE_IMFILE);
		params.put("file", files);
		// getFileURL("") is {file}/files/, the upload address.
		String url = m_application.getFileURL("");
		// Drops the trailing slash. For example, ".../files/" becomes ".../files".
		m_smartclient.post(url.substring(0, url.length() - 1), params, new SmartCallback<FilesPost>() {
			@Override
			public void onSuccess(int statusCode, FilesPost result) {
				// Only the first returned file's stored name is used. The seconds go in as extra.
				newMessage(MSG_TYPE_VOICE, result.getData().getFiles().get(0).getFilename(), seconds);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				Toast.makeText(DiscoverChatActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}, FilesPost.class);
	}

	/**
	 * Plays a voice message from the cache folder, downloading it there first. A tap on the one
	 * playing stops it.
	 */
	private void playVoice(final MessageItem item) {
		// Stops whatever is playing. If it is the same item, the tap only stops it.
		if (player != null && player.isPlaying()) {
			player.setPlaying(false);
			if (playing == item) {
				return;
			}
		}
		playing = item;

		final File file = new File(getCacheDir(), item.getData());
		if (file.exists()) {
			startPlayer(file);
			return;
		}
		// Downloads to a .part file and then renames it, so the exists check never finds a partial
		// file.
		m_smartclient.file(m_application.getFileURL(item.getData()), new File(getCacheDir(), item.getData() + ".part"),
				new SmartFileCallback() {
					@Override
					public void onLength(long length) {
					}

					@Override
					public void onProgress(long size) {
					}

					@Override
					public void onSuccess(File part) {
						// Plays only if the rename worked, this item is still the one asked for
						// and the screen is not finishing.
						if (part.renameTo(file) && playing == item && !isFinishing()) {
							startPlayer(file);
						}
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(DiscoverChatActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}, true);
	}

	private void startPlayer(File file) {
		// A new handler is created for each play and runs on its own thread.
		player = new AudioPlayHandler(file.getPath(), callback);
		player.setPlaying(true);
		new Thread(player).start();
	}

	private void showSoftInput() {
		et_content.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_content, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the voice dialog is handled.
		if (requestCode != TAG_CHAT_VOICE_REQCODE || resultCode != 1) {
			return;
		}
		// No data: the dialog's keyboard button.
		if (data == null) {
			showSoftInput();
		} else if (data.getBooleanExtra("isSuccess", false)) {
			sendVoice(data.getStringExtra("fileName"), data.getLongExtra("recordTime", 0));
		}
	}

	public void onEventMainThread(EventMessageReceive event) {
		MessageItem item = event.getMessage();
		// Ignores outgoing echoes and messages from other peers. The read-clear event is posted
		// again because the screen is open.
		if (item != null && item.isComed() && item.getUserId() == otherID) {
			adapter.addItems(item);
			adapter.notifyDataSetChanged();
			// Position 0 shows the latest message, since rows are mirrored.
			lv_chat.setSelection(0);
			readedClear();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter sends the failed MessageItem as msg.obj.
			if (msg.what == TAG_HANDLE_RESEND) {
				sendMessageItem((MessageItem) msg.obj);
			}
		}
	};

	private SpeexCallback callback = new SpeexCallback() {
		@Override
		public void recordTimerLimit() {
			logger.info("recordTimerLimit");
		}

		@Override
		public void playOverStop() {
			logger.info("playOverStop");
		}
	};

	class Listener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are mirrored: position 0 is the last message.
			MessageItem item = items.get(items.size() - position - 1);
			if (item.getType() == MSG_TYPE_VOICE) {
				playVoice(item);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt: {
				// 返回
				DiscoverChatActivity.this.finish();
			}
				break;
			case R.id.bt_send: {
				String text = et_content.getText().toString().trim();
				// Whitespace-only text is rejected, and the field is kept as it is.
				if (text.length() == 0) {
					Toast.makeText(DiscoverChatActivity.this, "请输入消息内容", Toast.LENGTH_SHORT).show();
					break;
				}
				// Clears the field before sending, so a slow send cannot be submitted twice from
				// the same text.
				et_content.setText("");
				newMessage(MSG_TYPE_TEXT, text, "");
			}
				break;
			case R.id.bt_voice: {
				Intent intent = new Intent(DiscoverChatActivity.this, DiscoverChatVoiceDialogActivity.class);
				startActivityForResult(intent, TAG_CHAT_VOICE_REQCODE);
			}
				break;
			default:
				break;
			}
		}
	}
}
