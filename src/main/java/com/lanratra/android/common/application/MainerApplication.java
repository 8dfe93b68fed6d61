/*
 * Sets up the app's shared services at start, then serves the rest of the app in two ways: direct
 * calls that read and write the local database through DbHelper, and EventBus request events
 * answered on background threads with response events. Server addresses come from a dispatch call
 * stored in the preferences, which later requests read, so the logon chain of dispatch, authorize
 * and logon has to run before the other requests can reach a server. Logon fills the database with
 * the user, children, schools and contacts, while messages, queued topics, unread flags and chosen
 * images are kept here for the screens.
 */
package com.lanratra.android.common.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import cc.zuv.android.database.DbHelper;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import com.lanratra.android.common.CrashLogger;
import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventCacheTopicChangeReq;
import com.lanratra.android.common.event.EventCacheTopicChangeRes;
import com.lanratra.android.common.event.EventContactManUpdateReq;
import com.lanratra.android.common.event.EventContactManUpdateRes;
import com.lanratra.android.common.event.EventFindPassSmsReq;
import com.lanratra.android.common.event.EventFindPassSmsRes;
import com.lanratra.android.common.event.EventMessageReadedClear;
import com.lanratra.android.common.event.EventUploadFileReq;
import com.lanratra.android.common.event.EventUploadFileRes;
import com.lanratra.android.common.event.EventUpdateDispatchReq;
import com.lanratra.android.common.event.EventUpdateDispatchRes;
import com.lanratra.android.common.event.EventUserAuthorizeReq;
import com.lanratra.android.common.event.EventUserAuthorizeRes;
import com.lanratra.android.common.event.EventUserChgPassBySmsReq;
import com.lanratra.android.common.event.EventUserChgPassBySmsRes;
import com.lanratra.android.common.event.EventUserChgPassReq;
import com.lanratra.android.common.event.EventUserChgPassRes;
import com.lanratra.android.common.event.EventUserLogonReq;
import com.lanratra.android.common.event.EventUserLogonRes;
import com.lanratra.android.common.event.EventUserLogoutReq;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.CacheTopic;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.common.persist.MessageItem;
import com.lanratra.android.common.persist.MessageLast;
import com.lanratra.android.common.persist.PushInform;
import com.lanratra.android.common.persist.PushTopicAttach;
import com.lanratra.android.common.persist.School;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.response.impl.AccountAuthorize;
import com.lanratra.android.common.response.impl.AccountLogin;
import com.lanratra.android.common.response.impl.AccountSmsFindpass;
import com.lanratra.android.common.response.impl.AppDispatch;
import com.lanratra.android.common.response.impl.CocGroupsContactsGet;
import com.lanratra.android.common.response.impl.FilesPost;
import com.lanratra.android.common.response.impl.NsmSchoolsGet;
import com.lanratra.android.common.response.impl.NsmUsersBabysGet;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartClient.Failure;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The core of the app: its settings (the meta-data and the "router" preferences), the stored
 * user, children, schools, contacts and chat messages, the chosen images and unread counts, and
 * the answers to the account, upload and new-topic request events, which it handles on EventBus's
 * background thread.
 */
public abstract class MainerApplication extends Application implements IConfig {

	/**
	 * Holds the server bases written by dispatch and the crash-file markers.
	 */
	private SharedPreferences prefs;
	private DbHelper dbHelper;
	private SmartClient client;
	private Bundle meta;
	/**
	 * The session token, kept only in memory: set by logon, cleared by logout.
	 */
	private String token;

	/**
	 * A concurrent map, as logon clears it on a background thread while other threads may use it.
	 */
	private final Map<String, String> httpCache = new ConcurrentHashMap<String, String>();
	/**
	 * Paths of images picked for a post, in pick order; addSysImg skips repeats.
	 */
	private final List<String> sysImgsChoosed = new ArrayList<String>();

	/**
	 * Set and read directly by callers; clearPostContent empties it.
	 */
	public String postContent;

	public abstract Bitmap getNotifierLargeIcon();

	public abstract ComponentName getNotifierComponent(byte type);

	/**
	 * Order matters: meta must be read before the database, whose version comes from it; the
	 * preferences before the crash handler that writes to them; and EventBus registration comes
	 * last, so no event arrives before the fields are set.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Missing meta-data becomes an empty Bundle, so later lookups give null or the
			// defaults instead of failing.
			meta = info.metaData != null ? info.metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			meta = new Bundle();
		}
		prefs = getSharedPreferences(SHARE_PREF_FILENAME, Context.MODE_PRIVATE);
		String root = StorageUtil.getAvaRoot();
		FileIoUtil.makeFolder(root + DB_PATH);
		// The database version is the meta value, or 1 when it is absent.
		dbHelper = new DbHelper(root + DB_PATH + "/" + DB_FILE, meta.getInt(META_ZUV_APP_DBVER, 1));
		FileIoUtil.makeFolder(root + CACHE_PATH);
		// The image loader's disk cache has no size limit and lives in the cache folder.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(root + CACHE_PATH))).build());
		client = new SmartClient(this);
		logCrashes();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onTerminate() {
		// Unregisters to match the registration in onCreate.
		EventBus.getDefault().unregister(this);
		super.onTerminate();
	}

	/**
	 * An uncaught exception is written to a CrashLogger file, whose path the preferences keep
	 * until it is dealt with.
	 */
	private void logCrashes() {
		// The earlier handler is kept, so the platform's usual crash handling still follows the
		// logging.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				CrashLogger logger = new CrashLogger();
				logger.append(trace.toString());
				// commit writes synchronously, so the markers are stored before the previous
				// handler runs.
				prefs.edit().putString(SHARE_PREF_PARAM_EXCEPTIONFILE, logger.getFilePath())
						.putBoolean(SHARE_PREF_PARAM_EXCEPTIONDONE, false).commit();
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	// ---- settings ----

	public boolean isDebugMode() {
		// Debug only when the meta mode equals APP_MODE_DEBUG; an absent mode means not debug.
		return APP_MODE_DEBUG.equals(meta.getString(META_ZUV_APP_MODE));
	}

	public String getAppType() {
		return meta.getString(META_ZUV_APP_TYPE);
	}

	public int getAppVerCode() {
		try {
			// 0 if the package cannot be found.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No manager or no active network both count as not connected.
		return info != null && info.isConnected();
	}

	public String getApisServerURL() {
		// Null until dispatch has stored a value.
		return prefs.getString(SHARE_PREF_PARAM_APIS, null);
	}

	public String getAuthServerURL() {
		return prefs.getString(SHARE_PREF_PARAM_AUTH, null);
	}

	/**
	 * A stored file's URL; a name that already is a URL (drawable://, http://) stays as it is.
	 */
	public String getFileURL(String name) {
		if (name != null && name.contains("://")) {
			return name;
		}
		// A name such as "a1" gives the stored file base followed by /files/a1, the base having
		// been stored by dispatch.
		return prefs.getString(SHARE_PREF_PARAM_FILE, null) + "/files/" + name;
	}

	/**
	 * @param size 1 for small pictures (heads, thumbnails), 0 for story covers
	 */
	public String getFileURL(String name, int size) {
		String url = getFileURL(name);
		return url.equals(name) ? url : url + "?size=" + size;
	}

	public String getVideoURL(String name) {
		return prefs.getString(SHARE_PREF_PARAM_FILE, null) + "/videos/" + name;
	}

	public void setToken(String token, int expires) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public Map<String, String> getHttpCache() {
		return httpCache;
	}

	public DbHelper getDbHelper() {
		return dbHelper;
	}

	// ---- the user and the children ----

	/**
	 * The user saved last, or null before the first logon.
	 */
	public User getCurrentUser() {
		// Sorts by newest updateDate and takes the first row; setUser stamps that date, so whoever
		// was saved last is current.
		List<User> users = dbHelper.findAllByWhere(User.class, null, "updateDate desc", "1");
		return users.isEmpty() ? null : users.get(0);
	}

	public void setUser(User user) {
		user.setUpdateDate(System.currentTimeMillis());
		// Stamping first makes this user the one getCurrentUser returns.
		dbHelper.save(user);
	}

	public long getCurrentUserId() {
		User user = getCurrentUser();
		// 0 stands for no user.
		return user == null ? 0 : user.getUserId();
	}

	public String getUserAccount() {
		User user = getCurrentUser();
		return user == null ? null : user.getUserAccount();
	}

	public List<Baby> getBabies(long userId) {
		return dbHelper.findAllByWhere(Baby.class, "holderId=?", "id", null, String.valueOf(userId));
	}

	public Baby getBaby(long babyId) {
		// Looks only among the current user's children.
		return first(dbHelper.findAllByWhere(Baby.class, "holderId=? and babyId=?", null, "1",
				String.valueOf(getCurrentUserId()), String.valueOf(babyId)));
	}

	public Baby getBabyByStuId(long studentId, long userId) {
		return first(dbHelper.findAllByWhere(Baby.class, "holderId=? and studentId=?", null, "1",
				String.valueOf(userId), String.valueOf(studentId)));
	}

	/**
	 * Replaces the children of each holder in the list.
	 */
	public void setBabyList(List<Baby> babies) {
		// All holders are cleared before any save, so a holder with several children in the list
		// keeps every one of them.
		for (Baby baby : babies) {
			dbHelper.deleteByWhere(Baby.class, "holderId=?", String.valueOf(baby.getHolderId()));
		}
		for (Baby baby : babies) {
			dbHelper.save(baby);
		}
	}

	public void updateBaby(Baby baby) {
		dbHelper.update(baby);
	}

	public School getSchool(long schoolId) {
		return first(dbHelper.findAllByWhere(School.class, "schoolId=?", null, "1", String.valueOf(schoolId)));
	}

	// ---- contacts and messages ----

	/**
	 * @param role 1 parents, 2 teachers
	 */
	public List<ContactItem> getContactList(long userId, long groupId, int role) {
		return dbHelper.findAllByWhere(ContactItem.class, "holderId=? and groupId=? and userRole=?", "userLetter", null,
				String.valueOf(userId), String.valueOf(groupId), String.valueOf(role));
	}

	/**
	 * @param anyGroup when the person is not in that group, look in the user's other groups
	 */
	public ContactItem getContactItem(long userId, long groupId, long otherId, boolean anyGroup) {
		ContactItem item = first(dbHelper.findAllByWhere(ContactItem.class, "holderId=? and groupId=? and userId=?", null,
				"1", String.valueOf(userId), String.valueOf(groupId), String.valueOf(otherId)));
		// The lookup without a group takes the first match found in any group.
		if (item == null && anyGroup) {
			item = first(dbHelper.findAllByWhere(ContactItem.class, "holderId=? and userId=?", null, "1",
					String.valueOf(userId), String.valueOf(otherId)));
		}
		return item;
	}

	public List<MessageLast> getMessageLastList(long userId) {
		return dbHelper.findAllByWhere(MessageLast.class, "holderId=?", "time desc", null, String.valueOf(userId));
	}

	/**
	 * The current user's last message with each person, by that person's id.
	 */
	public Map<Long, MessageLast> getMessageLastMap() {
		// Insertion order keeps the list's newest-first order; a later row for the same person
		// would replace the earlier one.
		Map<Long, MessageLast> map = new LinkedHashMap<Long, MessageLast>();
		for (MessageLast last : getMessageLastList(getCurrentUserId())) {
			map.put(last.getUserId(), last);
		}
		return map;
	}

	/**
	 * Stores a chat message (again, if it has been stored before) and makes it the last one with
	 * that person; an incoming message adds one to the unread count.
	 */
	public synchronized void saveMessage(MessageItem item) {
		// Synchronized with the unread clearing, so a count read here is not lost to a reset
		// running at the same time. Id 0 means not stored yet.
		if (item.getId() == 0) {
			dbHelper.save(item);
		} else {
			dbHelper.update(item);
		}
		// One summary row per holder and person: found and updated, or created here.
		MessageLast last = first(dbHelper.findAllByWhere(MessageLast.class, "holderId=? and userId=?", null, "1",
				String.valueOf(item.getHolderId()), String.valueOf(item.getUserId())));
		boolean found = last != null;
		if (!found) {
			last = new MessageLast();
			last.setHolderId(item.getHolderId());
			last.setUserId(item.getUserId());
		}
		last.setComed(item.isComed());
		last.setType(item.getType());
		last.setData(item.getData());
		last.setTime(item.getTime());
		// Only incoming messages raise the count: a chat with 2 unread that receives one more
		// shows 3, while sending one leaves it at 2.
		if (item.isComed()) {
			last.setUnreadNum(last.getUnreadNum() + 1);
		}
		if (found) {
			dbHelper.update(last);
		} else {
			dbHelper.save(last);
		}
	}

	/**
	 * The chat with otherId, oldest first.
	 */
	public List<MessageItem> getMessageList(long userId, long otherId) {
		// Sorted by time, then by id when times are equal.
		return dbHelper.findAllByWhere(MessageItem.class, "holderId=? and userId=?", "time, id", null,
				String.valueOf(userId), String.valueOf(otherId));
	}

	/**
	 * Handled on the poster's thread, so a list read right after the post is already cleared.
	 */
	public synchronized void onEvent(EventMessageReadedClear req) {
		// Every summary row for that person is reset, should there be more than one.
		for (MessageLast last : dbHelper.findAllByWhere(MessageLast.class, "holderId=? and userId=?", null, null,
				String.valueOf(getCurrentUserId()), String.valueOf(req.getUserId()))) {
			last.setUnreadNum(0);
			dbHelper.update(last);
		}
	}

	public List<CacheTopic> getCacheTopic(long userId) {
		return dbHelper.findAllByWhere(CacheTopic.class, "holderId=?", "createDate desc", null, String.valueOf(userId));
	}

	/**
	 * Keeps the new topic in the queue that getCacheTopic shows until it is sent, then sends the
	 * holder's topics left from before, oldest first, and the new one. A sent topic leaves the
	 * queue; a failed one counts the attempt and stays for the next request. Only the new topic
	 * is answered.
	 */
	public void onEventBackgroundThread(EventCacheTopicChangeReq req) {
		CacheTopic topic = req.getTopic();
		// Read before the new topic is saved, so the loop below does not send it a second time.
		List<CacheTopic> earlier = dbHelper.findAllByWhere(CacheTopic.class, "holderId=?", "createDate", null,
				String.valueOf(topic.getHolderId()));
		// Saved first so it stays queued, and shown by getCacheTopic, if sending fails or the
		// process ends.
		dbHelper.save(topic);
		for (CacheTopic queued : earlier) {
			// Results for the older topics are only recorded in the database, not posted.
			sendTopic(queued);
		}
		EventBus.getDefault().post(sendTopic(topic));
	}

	/**
	 * Posts the text and the photos, made smaller, to the topic's group.
	 */
	private EventCacheTopicChangeRes sendTopic(CacheTopic topic) {
		ArrayList<File> files = new ArrayList<File>();
		for (String path : topic.getTopicPhotos()) {
			// A photo that cannot be compressed is sent as the original file.
			File small = compressImage(Uri.fromFile(new File(path)));
			files.add(small != null ? small : new File(path));
		}
		SmartParams params = new SmartParams();
		params.put("contents", topic.getTopicContent());
		// the event id counter starts again in every process; with the creation time it stays one topic's
		params.put("eventid", topic.getCreateDate() + "-" + topic.getEventId());
		params.put("photofiles", files);
		try {
			client.execute("POST", getApisServerURL() + "/coc/groups/" + topic.getGroupId() + "/topics", params,
					Result.class, true);
			// Only a successful post removes the topic from the queue.
			dbHelper.delete(topic);
			return new EventCacheTopicChangeRes(1, API_ERRMSG_SUCCESS);
		} catch (Failure f) {
			// The failure count rises by one per attempt, e.g. from 0 to 1 after the first failed
			// send.
			topic.setSubmitNum(topic.getSubmitNum() + 1);
			dbHelper.update(topic);
			return new EventCacheTopicChangeRes(f.getCode(), f.getMessage());
		} finally {
			// Each file at index i sits beside the photo path at index i; only files whose path
			// differs, the compressed copies, are deleted, whether the send worked or not.
			for (int i = 0; i < files.size(); i++) {
				if (!files.get(i).getPath().equals(topic.getTopicPhotos().get(i))) {
					files.get(i).delete();
				}
			}
		}
	}

	/**
	 * A copy of the picture scaled to fit IMAGE_COMPRESS_MAX_WIDTH x IMAGE_COMPRESS_MAX_HEIGHT
	 * (either way round), as a JPEG of at most IMAGE_COMPRESS_MAX_SIZE bytes as far as lowering
	 * the quality allows, under the user folder; null when it cannot be read as a picture or the
	 * copy cannot be written.
	 */
	public File compressImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, no pixels.
			options.inJustDecodeBounds = true;
			decode(uri, options);
			float ratio = compressRatio(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// The sample size becomes the largest power of two not above the ratio: a ratio of 5
			// gives 4, and a ratio below 2 keeps 1.
			while (options.inSampleSize * 2 <= ratio) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(uri, options);
			// Null here means the content is not a decodable picture.
			if (bitmap == null) {
				return null;
			}
			// Recomputed on the decoded bitmap, which sampling has already shrunk, so only the
			// remaining factor is applied: a ratio of 5 sampled by 4 leaves about 1.25.
			ratio = compressRatio(bitmap.getWidth(), bitmap.getHeight());
			if (ratio > 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio),
						(int) (bitmap.getHeight() / ratio), true);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int quality = CAMERA_IMAGE_QUALITY;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// Each pass lowers the quality by 10 and encodes again from scratch; once the quality
			// is 10 or below, the result is kept even if it is still over the limit.
			while (out.size() > IMAGE_COMPRESS_MAX_SIZE && quality > 10) {
				quality -= 10;
				out.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			}
			String folder = StorageUtil.getAvaRoot() + USER_PATH;
			FileIoUtil.makeFolder(folder);
			File file = new File(folder, EventIdRender.renderStamp() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(out.toByteArray());
			} finally {
				fos.close();
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		// A fresh stream for each decode, since the bounds pass reads through the first one.
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * How many times the picture exceeds the limits: its long side against the height, its short
	 * side against the width.
	 */
	private static float compressRatio(int width, int height) {
		// The larger of the two excesses wins, so meeting one limit is not enough when the other
		// is exceeded.
		return Math.max(Math.max(width, height) / IMAGE_COMPRESS_MAX_HEIGHT,
				Math.min(width, height) / IMAGE_COMPRESS_MAX_WIDTH);
	}

	// ---- unread counts, keyed by STAT_MAP_KEY_* ----

	/**
	 * The comments and flowers on the user's posts count their unread rows.
	 */
	public synchronized int getCacheUnread(byte key) {
		// Any other key reports 0.
		return key == STAT_MAP_KEY_TOPIC_ATTACH_CNT ? getUnreadTopicAttaches().size() : 0;
	}

	/**
	 * The item has been seen: for informs that notice is marked read, for comments and flowers all
	 * of them.
	 */
	public synchronized void initCacheUnread(byte key, int id) {
		// For informs the id picks the notice; for comments and flowers it is ignored.
		if (key == STAT_MAP_KEY_INFORM_INSERT_CNT) {
			initPushInformCacheUnread(id);
		} else if (key == STAT_MAP_KEY_TOPIC_ATTACH_CNT) {
			for (PushTopicAttach attach : getUnreadTopicAttaches()) {
				attach.setReaded(true);
				dbHelper.update(attach);
			}
		}
	}

	private List<PushTopicAttach> getUnreadTopicAttaches() {
		// readed=0 selects rows not yet marked read, for the current user only.
		return dbHelper.findAllByWhere(PushTopicAttach.class, "holderId=? and readed=0", null, null,
				String.valueOf(getCurrentUserId()));
	}

	public int getCacheInformUnread(int type) {
		return dbHelper.findAllByWhere(PushInform.class, "holderId=? and readed=0 and type=?", null, null,
				String.valueOf(getCurrentUserId()), String.valueOf(type)).size();
	}

	public void initCacheInformNoticeUnread(int type, int id) {
		// Marks read only the notices with this id and this type.
		readInforms(dbHelper.findAllByWhere(PushInform.class, "holderId=? and infromId=? and type=?", null, null,
				String.valueOf(getCurrentUserId()), String.valueOf(id), String.valueOf(type)));
	}

	public void initPushInformCacheUnread(int id) {
		// Notices of any type with this id are marked read.
		readInforms(dbHelper.findAllByWhere(PushInform.class, "holderId=? and infromId=?", null, null,
				String.valueOf(getCurrentUserId()), String.valueOf(id)));
	}

	/**
	 * Synchronized like the other unread updates, which all take this object's lock.
	 */
	private synchronized void readInforms(List<PushInform> informs) {
		for (PushInform inform : informs) {
			inform.setReaded(true);
			dbHelper.update(inform);
		}
	}

	// ---- images chosen for a post, and its draft ----

	/**
	 * The live list: callers change it in place.
	 */
	public List<String> getSysImgsChoosed() {
		return sysImgsChoosed;
	}

	public void addSysImg(String path) {
		// A path already chosen is not added again.
		if (!sysImgsChoosed.contains(path)) {
			sysImgsChoosed.add(path);
		}
	}

	public void removeSysImg(String path) {
		sysImgsChoosed.remove(path);
	}

	public boolean containsSysImgs(String path) {
		return sysImgsChoosed.contains(path);
	}

	public void clearSysImgs() {
		sysImgsChoosed.clear();
	}

	public void clearPostContent() {
		postContent = null;
	}

	/**
	 * A new file for a voice recording, under the user folder.
	 */
	public String getUserAudioFilePath() {
		String path = StorageUtil.getAvaRoot() + USER_PATH;
		FileIoUtil.makeFolder(path);
		// A new stamped name on each call, in a folder made first.
		return path + "/" + EventIdRender.renderStamp() + ".spx";
	}

	private static <T> T first(List<T> list) {
		// Null for an empty result, the first row otherwise.
		return list.isEmpty() ? null : list.get(0);
	}

	// ---- the logon chain: dispatch, authorize, logon ----

	/**
	 * A background request (the silent logon after code 1006) runs the whole chain here and
	 * posts only the logon's answer; a foreground one answers each step to the screen.
	 */
	public void onEventBackgroundThread(EventUpdateDispatchReq req) {
		String account = req.getAccount();
		boolean simulate = req.isSimulate();
		// An account ending in USER_ACCOUNT_MARGIK is sent without that ending and switches to the
		// dev servers: a name plus the ending becomes the bare name, with simulate on.
		if (account != null && account.endsWith(USER_ACCOUNT_MARGIK)) {
			account = account.substring(0, account.length() - USER_ACCOUNT_MARGIK.length());
			simulate = true;
		}
		EventUpdateDispatchRes res = dispatch(account, req.getEncpass(), req.isBackground(), simulate);
		// A foreground caller drives the next steps itself from each answer.
		if (!req.isBackground()) {
			EventBus.getDefault().post(res);
		} else if (res.getResultCode() == 1) {
			EventUserAuthorizeRes auth = authorize(account, req.getEncpass(), true, simulate);
			if (auth.getResultCode() == 1) {
				EventBus.getDefault().post(logon(auth.getNonce(), account, req.getEncpass(), true, simulate));
			}
		}
	}

	public void onEventBackgroundThread(EventUserAuthorizeReq req) {
		EventBus.getDefault().post(authorize(req.getAccount(), req.getEncpass(), req.isBackground(), req.isSimulate()));
	}

	public void onEventBackgroundThread(EventUserLogonReq req) {
		EventBus.getDefault().post(logon(req.getNonce(), req.getAccount(), req.getEncpass(), req.isBackground(), req.isSimulate()));
	}

	/**
	 * Asks the dispatch server (the dev one for a simulate account) for the server bases.
	 */
	private EventUpdateDispatchRes dispatch(String account, String encpass, boolean background, boolean simulate) {
		// The meta URL comes first, then the built-in default for that mode.
		String url = meta.getString(simulate ? META_ZUV_DISP_DEV_URL : META_ZUV_DISPATCH_URL);
		if (StringUtils.IsEmpty(url)) {
			url = simulate ? SERVER_DEV_INIT_URL : SERVER_INIT_URL;
		}
		SmartParams params = new SmartParams();
		params.put("account", account);
		params.put("apptype", getAppType());
		params.put("ostype", "android");
		params.put("appvercode", getAppVerCode());
		try {
			AppDispatch.Data data = client.execute("GET", url + "/app/dispatch", params, AppDispatch.class, false).getData();
			// All server bases go into the preferences in one commit, so later calls find them
			// together.
			prefs.edit().putString(SHARE_PREF_PARAM_APIS, data.getApis()).putString(SHARE_PREF_PARAM_AUTH, data.getAuth())
					.putString(SHARE_PREF_PARAM_FILE, data.getFile()).putString(SHARE_PREF_PARAM_PUSHHOST, data.getPushhost())
					.putInt(SHARE_PREF_PARAM_PUSHPORT, data.getPushport()).commit();
			return new EventUpdateDispatchRes(1, API_ERRMSG_SUCCESS, account, encpass, background, simulate);
		} catch (Failure f) {
			return new EventUpdateDispatchRes(f.getCode(), f.getMessage(), account, encpass, background, simulate);
		}
	}

	/**
	 * Gets the one-time nonce that logon hashes with the password; background and simulate are
	 * carried through to the answer.
	 */
	private EventUserAuthorizeRes authorize(String account, String encpass, boolean background, boolean simulate) {
		SmartParams params = new SmartParams();
		params.put("account", account);
		try {
			String nonce = client.execute("POST", getAuthServerURL() + "/account/login/authorize", params,
					AccountAuthorize.class, false).getData().getNonce();
			return new EventUserAuthorizeRes(1, API_ERRMSG_SUCCESS, account, encpass, nonce, background, simulate);
		} catch (Failure f) {
			return new EventUserAuthorizeRes(f.getCode(), f.getMessage(), account, encpass, null, background, simulate);
		}
	}

	/**
	 * Logs on with md5(encpass + nonce), then stores the user with the token, the children, their
	 * schools, and asks for the contacts of each child's group.
	 */
	private EventUserLogonRes logon(String nonce, String account, String encpass, boolean background, boolean simulate) {
		SmartParams params = new SmartParams();
		params.put("account", account);
		params.put("nonce", nonce);
		// The password goes out only as the md5 hex of encpass followed by the nonce, so each
		// logon's value changes with its nonce.
		params.put("password", DigestCoder.getHexString(DigestCoder.Digest("MD5", encpass + nonce)));
		params.put("apptype", getAppType());
		params.put("ostype", "android");
		try {
			AccountLogin.Data data = client.execute("POST", getAuthServerURL() + "/account/login", params,
					AccountLogin.class, false).getData();
			List<User> found = dbHelper.findAllByWhere(User.class, "userId=?", null, "1", String.valueOf(data.getUserid()));
			// An existing row for this user id is updated in place, keeping fields the server does
			// not send, such as the last chosen child.
			User user = found.isEmpty() ? new User() : found.get(0);
			user.setUserId(data.getUserid());
			user.setUserAccount(account);
			user.setUserEncpass(encpass);
			user.setUserMobile(data.getMobile());
			user.setUserLogoURL(data.getHeadfile());
			user.setUserRealName(data.getRealname());
			user.setUserNickName(data.getNickname());
			user.setUserGender(data.getGender());
			user.setUserCredits(data.getCredits());
			user.setUserToken(data.getToken());
			user.setNeedChgPass(data.isNeedchgpass());
			user.setActive(true);
			user.setAutoLogin(true);
			user.setFreshman(false);
			user.setSimulate(simulate);
			// The token is set before the children and schools are fetched below.
			setToken(data.getToken(), 0);
			// cached pages belong to the session before
			httpCache.clear();
			// Must run before setUser, since it sets the user's last-child fields that setUser
			// then stores; a Failure here fails the whole logon and leaves the user unsaved.
			loadBabies(user);
			setUser(user);
			// Each child's group gets its own contacts request event, answered separately.
			for (Baby baby : getBabies(user.getUserId())) {
				EventBus.getDefault().post(new EventContactManUpdateReq(baby.getGroupId(), user.getUserId()));
			}
			return new EventUserLogonRes(1, API_ERRMSG_SUCCESS, user.isNeedChgPass(), background);
		} catch (Failure f) {
			return new EventUserLogonRes(f.getCode(), f.getMessage(), false, background);
		}
	}

	/**
	 * The user's children and their schools; the last child is followed unless the one followed
	 * before is still there.
	 */
	private void loadBabies(User user) throws Failure {
		List<NsmUsersBabysGet.Item> items = client.execute("GET",
				getApisServerURL() + "/nsm/users/" + user.getUserId() + "/babys", null, NsmUsersBabysGet.class, true)
				.getData().getBabys();
		List<Baby> babies = new ArrayList<Baby>();
		NsmUsersBabysGet.Item followed = null;
		Set<Long> schools = new LinkedHashSet<Long>();
		for (NsmUsersBabysGet.Item item : items) {
			Baby baby = new Baby();
			baby.setBabyId(item.getBabyid());
			baby.setStudentId(item.getStudentid());
			baby.setBabyName(item.getBabyname());
			baby.setMale("male".equalsIgnoreCase(item.getBabygender()));
			baby.setRelation(item.getRelation());
			baby.setClassId(item.getClassid());
			baby.setClassName(item.getClassname());
			baby.setGradeId(item.getGradeid());
			baby.setGradeName(item.getGradename());
			baby.setSchoolId(item.getSchoolid());
			baby.setSchoolName(item.getSchoolname());
			baby.setGroupId(item.getGroupid());
			baby.setLogoURL(item.getHeadfile());
			baby.setHolderId(user.getUserId());
			baby.setActive(true);
			babies.add(baby);
			// Keeps the first child that matches the remembered one, else ends on the last: with
			// children A, B, C and B remembered, followed goes A, then B, and stays B.
			if (followed == null || followed.getBabyid() != user.getLastBabyId()) {
				followed = item;
			}
			// A set, so a school shared by several children is fetched once.
			schools.add(item.getSchoolid());
		}
		for (long schoolId : schools) {
			saveSchool(user, schoolId);
		}
		// Schools are saved before the children replace the old ones; a failure fetching a school
		// stops before this and keeps the old children.
		setBabyList(babies);
		if (followed != null) {
			user.setLastBabyId(followed.getBabyid());
			user.setLastStudentId(followed.getStudentid());
			user.setLastGroupId(followed.getGroupid());
			user.setLastClassId(followed.getClassid());
			user.setLastGradeId(followed.getGradeid());
			user.setLastSchoolId(followed.getSchoolid());
		}
	}

	private void saveSchool(User user, long schoolId) throws Failure {
		NsmSchoolsGet.Data data = client.execute("GET", getApisServerURL() + "/nsm/schools/" + schoolId, null,
				NsmSchoolsGet.class, true).getData();
		School school = new School();
		school.setSchoolId(data.getSchoolid());
		school.setSchoolName(data.getSchoolname());
		school.setSchoolAddr(data.getAddress());
		school.setSchoolPhone(data.getPhone());
		school.setSchoolMaster(data.getMaster());
		school.setSchoolSite(data.getSite());
		school.setWholeGroupId(data.getWholegroupid());
		school.setTeacherGroupId(data.getTeachergroupid());
		school.setParentGroupId(data.getParentgroupid());
		school.setGrades(data.getGrades());
		school.setClasses(data.getClasses());
		school.setShowParentContact(data.isShowparentcontact());
		school.setShowTeachPlan(data.isShowteachplan());
		school.setShowCocComment(data.isShowcoccomment());
		school.setHolderId(user.getUserId());
		school.setActive(true);
		dbHelper.save(school);
	}

	// ---- password, logout, contacts ----

	/**
	 * The old password comes hashed, the new one plain.
	 */
	public void onEventBackgroundThread(EventUserChgPassReq req) {
		User user = getCurrentUser();
		// The new password is hashed to md5 hex here, the form both sent and stored.
		String encpass = DigestCoder.getHexString(DigestCoder.Digest("MD5", req.getNewPass()));
		SmartParams params = new SmartParams();
		params.put("username", user.getUserAccount());
		params.put("oldpassword", req.getOldEncpass());
		params.put("newpassword", encpass);
		try {
			client.execute("POST", getAuthServerURL() + "/account/login/updatePassword", params, Result.class, true);
			user.setUserEncpass(encpass);
			user.setNeedChgPass(false);
			// setUser restamps the user, keeping them current.
			setUser(user);
			EventBus.getDefault().post(new EventUserChgPassRes(1, API_ERRMSG_SUCCESS));
		} catch (Failure f) {
			EventBus.getDefault().post(new EventUserChgPassRes(f.getCode(), f.getMessage()));
		}
	}

	/**
	 * Asks for an SMS code; with no auth server known yet, dispatch is asked first.
	 */
	public void onEventBackgroundThread(EventFindPassSmsReq req) {
		String mobile = req.getMobile();
		if (getAuthServerURL() == null) {
			// The mobile number is passed as the account to dispatch, run as background and not
			// simulated.
			EventUpdateDispatchRes res = dispatch(mobile, null, true, false);
			if (res.getResultCode() != 1) {
				EventBus.getDefault().post(new EventFindPassSmsRes(res.getResultCode(), res.getResultMsg(), mobile, null));
				return;
			}
		}
		SmartParams params = new SmartParams();
		params.put("mobile", mobile);
		try {
			AccountSmsFindpass.Data data = client.execute("POST", getAuthServerURL() + "/account/sms/findpass", params,
					AccountSmsFindpass.class, false).getData();
			EventBus.getDefault().post(new EventFindPassSmsRes(1, API_ERRMSG_SUCCESS, data.getMobile(), data.getSmscode()));
		} catch (Failure f) {
			EventBus.getDefault().post(new EventFindPassSmsRes(f.getCode(), f.getMessage(), mobile, null));
		}
	}

	public void onEventBackgroundThread(EventUserChgPassBySmsReq req) {
		SmartParams params = new SmartParams();
		params.put("mobile", req.getMobile());
		params.put("smscode", req.getSmscode());
		// Sent as md5 hex, like the password change.
		params.put("newpassword", DigestCoder.getHexString(DigestCoder.Digest("MD5", req.getNewPass())));
		try {
			client.execute("POST", getAuthServerURL() + "/account/login/resetPassword", params, Result.class, false);
			EventBus.getDefault().post(new EventUserChgPassBySmsRes(1, API_ERRMSG_SUCCESS));
		} catch (Failure f) {
			EventBus.getDefault().post(new EventUserChgPassBySmsRes(f.getCode(), f.getMessage()));
		}
	}

	/**
	 * Ends the session; a real logout (true) also stops the automatic logon.
	 */
	public void onEventBackgroundThread(EventUserLogoutReq req) {
		try {
			client.execute("POST", getAuthServerURL() + "/account/login/logout", null, Result.class, true);
		} catch (Failure f) {
			// the session ends here whatever the server says
		}
		setToken(null, 0);
		User user = getCurrentUser();
		// A session end without logout keeps automatic logon on.
		if (req.isLogout() && user != null) {
			user.setAutoLogin(false);
			setUser(user);
		}
	}

	/**
	 * Uploads the files to the file server as their type; the answer maps each local path to its
	 * stored name.
	 */
	public void onEventBackgroundThread(EventUploadFileReq req) {
		ArrayList<File> files = new ArrayList<File>();
		for (String path : req.getPaths()) {
			files.add(new File(path));
		}
		SmartParams params = new SmartParams();
		params.put("filetype", req.getFiletype());
		params.put("file", files);
		try {
			List<FilesPost.Item> items = client.execute("POST", prefs.getString(SHARE_PREF_PARAM_FILE, null) + "/files",
					params, FilesPost.class, true).getData().getFiles();
			Map<String, String> fileMap = new LinkedHashMap<String, String>();
			for (int i = 0; i < items.size(); i++) {
				// Paths and returned names are paired by position, so the server's list is taken
				// to follow the order sent: paths p0 and p1 map to the first and second returned
				// names.
				fileMap.put(req.getPaths().get(i), items.get(i).getFilename());
			}
			EventBus.getDefault().post(new EventUploadFileRes(1, API_ERRMSG_SUCCESS, req.getEventId(), fileMap));
		} catch (Failure f) {
			// A failure answers with code 0 and an empty map.
			EventBus.getDefault().post(new EventUploadFileRes(0, f.getMessage(), req.getEventId(),
					new LinkedHashMap<String, String>()));
		}
	}

	/**
	 * Replaces the stored contacts of the group with the server's.
	 */
	public void onEventBackgroundThread(EventContactManUpdateReq req) {
		try {
			List<CocGroupsContactsGet.Item> items = client.execute("GET",
					getApisServerURL() + "/coc/groups/" + req.getGroupId() + "/contacts", null, CocGroupsContactsGet.class,
					true).getData().getContacts();
			// The old contacts are deleted only after the fetch has succeeded, so a failed request
			// keeps them.
			dbHelper.deleteByWhere(ContactItem.class, "holderId=? and groupId=?", String.valueOf(req.getUserId()),
					String.valueOf(req.getGroupId()));
			for (CocGroupsContactsGet.Item item : items) {
				ContactItem contact = new ContactItem();
				contact.setUserId(item.getUserid());
				contact.setUserAccount(item.getAccount());
				contact.setUserDisplay(item.getDisplayname());
				contact.setUserLogoURL(item.getHeadfile());
				contact.setUserMobile(item.getMobile());
				contact.setUserRole(item.getRole());
				contact.setUserLetter(item.getLetter());
				contact.setGroupId(req.getGroupId());
				contact.setHolderId(req.getUserId());
				dbHelper.save(contact);
			}
			EventBus.getDefault().post(new EventContactManUpdateRes(1, API_ERRMSG_SUCCESS));
		} catch (Failure f) {
			EventBus.getDefault().post(new EventContactManUpdateRes(f.getCode(), f.getMessage()));
		}
	}
}
