/*
 * Ties the push connection to the service's life and to logon events: a start command or a logon
 * result with code 1 opens a Channel, and a logout request closes it. Each Channel reads on its
 * own thread, while one scheduler thread sends its pings and runs delayed reconnects. The service
 * monitor guards the channel field, so connect, close and reconnect never overlap. Each push is
 * stored, then acknowledged by its seq, then announced.
 */
package com.lanratra.android.family.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.application.MainerApplication;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.common.event.EventPushAttend;
import com.lanratra.android.common.event.EventPushInform;
import com.lanratra.android.common.event.EventPushTopic;
import com.lanratra.android.common.event.EventPushTopicAttach;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.event.EventUserLogoutReq;
import com.lanratra.android.common.persist.MessageItem;
import com.lanratra.android.common.persist.PushAttend;
import com.lanratra.android.common.persist.PushInform;
import com.lanratra.android.common.persist.PushTopicAttach;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the push channel while a session token is set: a TCP connection to the pushhost and
 * pushport from dispatch, one JSON object a line. It logs on with the token, pings every
 * KEEPALIVE_INTERVAL seconds, and stores, acknowledges and announces on EventBus each push. A
 * dropped channel is opened again after CONNECTIVITY_DELAY seconds; a refused logon is not
 * retried until the next logon.
 */
public class MyKidService extends Service implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(MyKidService.class);

	private static final int CONNECT_TIMEOUT = 15000;

	private MainerApplication m_application;
	/**
	 * The one thread shared by every channel's pings and by reconnect attempts. onDestroy's
	 * shutdownNow stops it and drops any pending tasks.
	 */
	private ScheduledExecutorService timer;
	/**
	 * The current channel, or null when none is open. It is read and replaced only under this
	 * service's monitor.
	 */
	private Channel channel;

	@Override
	public void onCreate() {
		super.onCreate();
		m_application = (MainerApplication) getApplication();
		timer = Executors.newSingleThreadScheduledExecutor();
		EventBus.getDefault().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			// An ended channel stays in this field until it is replaced, so a start command
			// reopens it at once, including one whose logon was refused.
			if (channel == null || channel.ended) {
				connect();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// close sets channel to null before the timer stops. When the old thread's finally block
		// then calls reconnect, it finds a different channel and schedules nothing.
		close();
		timer.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onEventMainThread(EventUserLogonRes res) {
		// connect closes any existing channel first, so a repeated logon swaps the channel instead
		// of adding a second one.
		if (res.getResultCode() == 1) {
			connect();
		}
	}

	public void onEventMainThread(EventUserLogoutReq req) {
		close();
	}

	/**
	 * Replaces the current channel by a new one for the current token, if there is one.
	 */
	private synchronized void connect() {
		// Closing first keeps at most one channel live. The old channel's thread later passes
		// itself to reconnect, which ignores it because channel no longer points to it.
		close();
		String token = m_application.getToken();
		if (token == null) {
			return;
		}
		SharedPreferences prefs = getSharedPreferences(SHARE_PREF_FILENAME, Context.MODE_PRIVATE);
		channel = new Channel(token, m_application.getCurrentUserId(), prefs.getString(SHARE_PREF_PARAM_PUSHHOST, PUSH_INIT_HOST),
				prefs.getInt(SHARE_PREF_PARAM_PUSHPORT, PUSH_INIT_PORT));
		new Thread(channel, "push").start();
	}

	private synchronized void close() {
		if (channel != null) {
			channel.close();
			channel = null;
		}
	}

	/**
	 * Opens that channel again later, unless it has been closed or replaced meanwhile.
	 */
	private synchronized void reconnect(final Channel ended) {
		// Compared by identity: if close or connect has already cleared or replaced the channel,
		// nothing is scheduled.
		if (channel != ended) {
			return;
		}
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (MyKidService.this) {
					// Checked again after the delay, because a logout or a new logon may have
					// changed the channel in the meantime.
					if (channel == ended) {
						connect();
					}
				}
			}
		}, CONNECTIVITY_DELAY, TimeUnit.SECONDS);
	}

	/**
	 * Stores a push for that user and returns the event that announces it (null for an unknown
	 * obj).
	 */
	private Object store(JsonObject push, long userId) {
		// num and str turn a missing or null key into 0 or null, so a push with no obj takes case
		// 0 and is stored as a message.
		int obj = (int) num(push, "obj");
		long fromUserId = num(push, "fromuserid");
		String fromUserName = str(push, "fromusername");
		String fromUserLogo = str(push, "fromuserlogo");
		long createTime = num(push, "createtime");
		switch (obj) {
		case 0: {
			MessageItem item = new MessageItem();
			item.setHolderId(userId);
			item.setEventId("m" + num(push, "messageid"));
			item.setUserId(fromUserId);
			item.setComed(true);
			item.setType((byte) num(push, "type"));
			item.setData(str(push, "data"));
			item.setExtra(str(push, "extra"));
			item.setTime(createTime);
			m_application.saveMessage(item);
			// Only text and audio messages raise a notification. Other types are saved and
			// announced without one.
			if (item.getType() == MESSAGE_TYPE_TEXT || item.getType() == MESSAGE_TYPE_AUDIO) {
				notifyMessage(item, fromUserName);
			}
			return new EventMessageReceive(item);
		}
		case OBJ_TOPIC:
			return new EventPushTopic();
		case OBJ_TOPIC_COMMENT:
		case OBJ_TOPIC_FLOWER:
		case OBJ_PHOTO_COMMENT:
		case OBJ_PHOTO_FLOWER: {
			PushTopicAttach attach = new PushTopicAttach();
			attach.setHolderId(userId);
			attach.setFromUserId(fromUserId);
			attach.setFromUserName(fromUserName);
			attach.setFromUserLogo(fromUserLogo);
			attach.setType(obj);
			attach.setTopicId(num(push, "topicid"));
			attach.setPhotoId(num(push, "photoid"));
			attach.setContent(str(push, "content"));
			attach.setPhotoFile(str(push, "photofile"));
			attach.setReaded(false);
			attach.setCreateDate(createTime);
			m_application.getDbHelper().save(attach);
			return new EventPushTopicAttach();
		}
		case OBJ_INFORM:
			m_application.getDbHelper().save(new PushInform(fromUserId, fromUserName, fromUserLogo, num(push, "groupid"),
					num(push, "noticeid"), str(push, "title"), str(push, "content"), (int) num(push, "type"),
					str(push, "photofile"), createTime, userId));
			return new EventPushInform();
		case OBJ_ATTEND:
			JsonElement enter = push.get("enter");
			m_application.getDbHelper().save(new PushAttend(fromUserId, fromUserName, fromUserLogo, num(push, "attendid"),
					num(push, "studentid"), num(push, "babyid"), enter != null && enter.getAsBoolean(), createTime, userId));
			return new EventPushAttend();
		}
		// Unknown obj codes store nothing, but run still acknowledges the push.
		return null;
	}

	/**
	 * A notification for a text or voice message that opens the application's chat list.
	 */
	@SuppressWarnings("deprecation")
	private void notifyMessage(MessageItem item, String name) {
		// With no component for this message type, no notification is shown.
		ComponentName component = m_application.getNotifierComponent(item.getType());
		if (component == null) {
			return;
		}
		Intent intent = new Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id is the sender's user id cast to int, so a newer message from the
		// same sender replaces the earlier notification. For example, sender 7 always uses id 7.
		// Voice messages show a fixed placeholder instead of their data.
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setLargeIcon(m_application.getNotifierLargeIcon())
				.setContentTitle(name)
				.setContentText(item.getType() == MESSAGE_TYPE_TEXT ? item.getData() : "[语音]")
				.setWhen(item.getTime())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) item.getUserId(), notification);
	}

	private static long num(JsonObject obj, String key) {
		JsonElement value = obj.get(key);
		// A missing key or a JSON null gives 0. A non-numeric value makes getAsLong throw, and
		// that ends the read loop through the RuntimeException handler.
		return value == null || value.isJsonNull() ? 0 : value.getAsLong();
	}

	private static String str(JsonObject obj, String key) {
		JsonElement value = obj.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/**
	 * One connection, read on its own thread; pings are written from the timer. Silence longer
	 * than the wait for the next pong counts as a dropped connection.
	 */
	private class Channel implements Runnable {
		private final String token;
		private final long userId;
		private final String host;
		private final int port;
		/**
		 * The socket is created with the channel, so close can shut it even while connect is still
		 * blocking.
		 */
		private final Socket socket = new Socket();
		/**
		 * Set under the channel's monitor, and send writes under the same monitor, so a ping and
		 * an ack never interleave their lines.
		 */
		private Writer writer;
		private ScheduledFuture<?> pinger;
		/**
		 * closed marks a deliberate close so the resulting exception is not logged. ended marks a
		 * finished run so onStartCommand reopens it.
		 */
		private volatile boolean closed;
		private volatile boolean ended;

		Channel(String token, long userId, String host, int port) {
			this.token = token;
			this.userId = userId;
			this.host = host;
			this.port = port;
		}

		@Override
		public void run() {
			boolean refused = false;
			try {
				socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				// If the server sends nothing for the first ping delay plus one interval, readLine
				// throws SocketTimeoutException, an IOException, and the channel is reopened.
				socket.setSoTimeout((KEEPALIVE_DELAY + KEEPALIVE_INTERVAL) * 1000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				synchronized (this) {
					writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				}
				JsonObject logon = new JsonObject();
				logon.addProperty("cmd", "logon");
				logon.addProperty("token", token);
				send(logon);
				String line;
				while ((line = reader.readLine()) != null) {
					// A malformed line or a line that is not a JSON object throws a
					// RuntimeException, which ends this channel with a warning and a reconnect.
					JsonObject answer = JsonParser.parseString(line).getAsJsonObject();
					String cmd = str(answer, "cmd");
					if ("logon".equals(cmd)) {
						// Setting refused makes the finally block skip the reconnect.
						if (num(answer, "code") != API_ERRCODE_SUCCESS) {
							refused = true;
							break;
						}
						// Pings start only after a successful logon answer, the first one
						// KEEPALIVE_DELAY seconds later.
						ping();
					} else if ("push".equals(cmd)) {
						// The push is saved before the ack is sent, and its event is posted only
						// after the ack.
						Object event = store(answer, userId);
						JsonObject ack = new JsonObject();
						ack.addProperty("cmd", "ack");
						ack.addProperty("seq", num(answer, "seq"));
						send(ack);
						if (event != null) {
							EventBus.getDefault().post(event);
						}
					}
				}
			} catch (IOException e) {
				if (!closed) {
					logger.info("push channel dropped: " + e);
				}
			} catch (RuntimeException e) {
				logger.warn("push channel failed", e);
			} finally {
				// Runs however the loop ended, including when the server closes the stream. ended
				// is set after close, so onStartCommand never sees a finished channel whose socket
				// is still open.
				close();
				ended = true;
				if (!refused) {
					reconnect(this);
				}
			}
		}

		private void ping() {
			// Uses the same service monitor as close: if close set closed first, nothing is
			// scheduled, and if close comes later, it cancels what was scheduled.
			synchronized (MyKidService.this) {
				if (closed) {
					return;
				}
				pinger = timer.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						JsonObject ping = new JsonObject();
						ping.addProperty("cmd", "ping");
						try {
							send(ping);
						} catch (IOException e) {
							// A failed write closes the socket, which ends the read thread and so
							// leads to a reconnect.
							close();
						}
					}
				}, KEEPALIVE_DELAY, KEEPALIVE_INTERVAL, TimeUnit.SECONDS);
			}
		}

		private synchronized void send(JsonObject message) throws IOException {
			writer.write(message.toString() + "\n");
			writer.flush();
		}

		/**
		 * Stops the pings and closes the socket, which ends the reading thread.
		 */
		void close() {
			// Set before the socket closes, so the read thread that the close wakes sees it and
			// does not log the exception.
			closed = true;
			synchronized (MyKidService.this) {
				if (pinger != null) {
					pinger.cancel(false);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
