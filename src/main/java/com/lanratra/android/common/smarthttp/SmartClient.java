/*
 * Every get, post and delete overload passes its arguments to request. On a pooled worker thread,
 * request builds a cache key, may reuse a stored body, and otherwise calls call, which opens the
 * connection, writes any POST body and reads the answer. It then parses the body, stores GETs, and
 * posts the callback through the main-thread handler. execute follows the same call-then-parse
 * path on the caller's thread, without caching or relogon. getheader and file open connections
 * themselves but share open and the error mapping. The executor and the relogging flag are static,
 * and the token and HTTP cache belong to the application, so all instances share them.
 */
package com.lanratra.android.common.smarthttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.application.MainerApplication;
import com.lanratra.android.common.event.EventUpdateDispatchReq;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP against the app's servers. Each request runs on a worker thread and its callback on the
 * main thread. The session token goes in the "token" header; an answer with code 1006 (token
 * invalid) starts a silent logon again before the callback hears of it.
 */
public class SmartClient implements IConfig {

	/**
	 * One cached pool for all instances: each request takes an idle thread or starts a new one,
	 * with no cap on how many run at once.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Static so that at most one relogon runs at a time across all instances; relogon's finally
	 * block always clears it.
	 */
	private static final AtomicBoolean relogging = new AtomicBoolean();
	/**
	 * A fixed boundary, so no uploaded file or field value may contain this exact line, or the
	 * server would split the body there.
	 */
	private static final String BOUNDARY = "----SmartClientBoundary";

	private final MainerApplication application;
	/**
	 * Bound to the main looper, so every callback posted through it runs on the UI thread
	 * whichever worker posted it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by all worker threads; Gson instances are thread-safe.
	 */
	private final Gson gson = new Gson();

	public SmartClient(MainerApplication application) {
		this.application = application;
	}

	/**
	 * A failed request: the server's code and description, or a local ERRCODE_ and ERRMSG_.
	 */
	public static class Failure extends Exception {
		/**
		 * Either the server's own answer code or one of the local ERRCODE_ values, so callers can
		 * tell the two apart only by value.
		 */
		private final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	public <T extends Result> void get(String url, SmartCallback<T> callback, Class<T> cls) {
		// Plain GET: no params, no extra headers, no cache read, and the token is sent.
		request("GET", url, null, callback, cls, null, false, true);
	}

	public <T extends Result> void get(String url, SmartCallback<T> callback, Class<T> cls, boolean useCache) {
		// With useCache true, a body stored by an earlier GET with the same method, url and params
		// is used without going to the network.
		request("GET", url, null, callback, cls, null, useCache, true);
	}

	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback, Class<T> cls) {
		request("GET", url, params, callback, cls, null, false, true);
	}

	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback, Class<T> cls, boolean useCache) {
		request("GET", url, params, callback, cls, null, useCache, true);
	}

	/**
	 * @param headers extra request headers, or null
	 * @param withToken false for calls made before logon
	 */
	public <T extends Result> void get(String url, SmartParams params, SmartCallback<T> callback, Class<T> cls,
			Map<String, String> headers, boolean useCache, boolean withToken) {
		request("GET", url, params, callback, cls, headers, useCache, withToken);
	}

	public <T extends Result> void post(String url, SmartCallback<T> callback, Class<T> cls) {
		// POSTs never read the cache, and request stores only GET bodies, so every POST reaches
		// the server.
		request("POST", url, null, callback, cls, null, false, true);
	}

	public <T extends Result> void post(String url, SmartParams params, SmartCallback<T> callback, Class<T> cls) {
		request("POST", url, params, callback, cls, null, false, true);
	}

	public <T extends Result> void delete(String url, SmartCallback<T> callback, Class<T> cls) {
		// DELETE sends no params, so the URL has to carry everything.
		request("DELETE", url, null, callback, cls, null, false, true);
	}

	/**
	 * HEAD without following redirects: a redirect answers with its Location as the description,
	 * any other 2xx with an empty one.
	 */
	public void getheader(final String url, final Map<String, String> headers, final SmartCallback<Result> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The token is always sent here, and open fails at once when there is no
					// connection.
					HttpURLConnection conn = open("HEAD", url, null, headers, true);
					// Must be set before getResponseCode connects; otherwise a 3xx would be
					// followed and its Location lost.
					conn.setInstanceFollowRedirects(false);
					int status = conn.getResponseCode();
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					// Integer division by 100 groups statuses by class: 404 gives 4 and fails,
					// while 200 gives 2 and 302 gives 3 and both pass.
					if (status / 100 != 2 && status / 100 != 3) {
						throw new Failure(ERRCODE_REQUEST_FAILURE, ERRMSG_REQUEST_FAILURE);
					}
					// Result has no setters, so the answer is built as JSON and parsed, as a
					// server body would be.
					JsonObject json = new JsonObject();
					json.addProperty("code", API_ERRCODE_SUCCESS);
					// For example, a 302 with a Location of "/a" answers "/a", while a 200, or a
					// 3xx with no Location, answers "".
					json.addProperty("description", status / 100 == 3 && location != null ? location : "");
					success(callback, status, gson.fromJson(json, Result.class));
				} catch (Failure f) {
					failure(callback, f);
				} catch (IOException e) {
					// Connection and read errors become a timeout or a generic request failure
					// through transport.
					failure(callback, transport(e));
				}
			}
		});
	}

	/**
	 * Downloads url into dest, reporting its length and progress.
	 */
	public void file(final String url, final File dest, final SmartFileCallback callback, final boolean withToken) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A plain GET with no params or extra headers; withToken decides whether the
					// session token goes along.
					HttpURLConnection conn = open("GET", url, null, null, withToken);
					if (conn.getResponseCode() / 100 != 2) {
						throw new Failure(ERRCODE_REQUEST_FAILURE, ERRMSG_REQUEST_FAILURE);
					}
					// getContentLength returns -1 when the server sends no length, so onLength can
					// receive -1.
					final long length = conn.getContentLength();
					// Posted before any bytes are copied, so onLength always reaches the callback
					// ahead of the first onProgress.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLength(length);
						}
					});
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(dest);
					byte[] buffer = new byte[8192];
					long total = 0;
					// Stops when read returns -1 at end of stream.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						total += n;
						// The anonymous Runnable needs a final copy of the running total. One
						// progress post goes out per chunk, so a 1 MB body read in full 8192-byte
						// chunks posts 128 updates.
						final long size = total;
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onProgress(size);
							}
						});
					}
					out.close();
					in.close();
					// onSuccess is posted only after both streams are closed, so the file is
					// complete when the callback reads it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(dest);
						}
					});
				} catch (final Exception e) {
					// Any error removes the partly written file, so a failed download never leaves
					// a truncated dest behind.
					dest.delete();
					// A Failure keeps its own code and message, and other exceptions are mapped by
					// transport; only the message reaches onFailure.
					final Failure f = e instanceof Failure ? (Failure) e : transport(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(f.getMessage());
						}
					});
				}
			}
		});
	}

	public void clearImageDiskCache() {
		// Clears the image loader's disk cache, not the HTTP body cache used by request.
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * The request on the caller's thread: the answer when the server says code 0, else a Failure.
	 */
	public <T extends Result> T execute(String method, String url, SmartParams params, Class<T> cls, boolean withToken)
			throws Failure {
		// Blocks the calling thread, so it must not run on the main thread, where Android forbids
		// network I/O. There is no cache and no extra headers, and a 1006 answer is thrown to the
		// caller without starting a relogon.
		return parse(call(method, url, params, null, withToken), cls);
	}

	private <T extends Result> void request(final String method, final String url, final SmartParams params,
			final SmartCallback<T> callback, final Class<T> cls, final Map<String, String> headers, final boolean useCache,
			final boolean withToken) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Captured before the call, so relogon can tell whether another thread has already
				// replaced this session.
				String session = application.getToken();
				try {
					String key = method + " " + url + "?" + query(params);
					// The application's map, so every instance and every thread reads and writes
					// the same stored bodies.
					Map<String, String> cache = application.getHttpCache();
					String body = useCache ? cache.get(key) : null;
					if (body == null) {
						body = call(method, url, params, headers, withToken);
					}
					// Parsing comes before storing, so only bodies that answered code 0 are ever
					// cached; a cached body is parsed again on each use.
					T result = parse(body, cls);
					// Stores successful GETs even when useCache is false, so a later useCache call
					// finds them; a body that came from the cache is simply stored again.
					if (method.equals("GET") && cacheable(params)) {
						cache.put(key, body);
					}
					// Success always reports 200, whatever 2xx status the server actually sent.
					success(callback, HttpURLConnection.HTTP_OK, result);
				} catch (Failure f) {
					// On token invalid, relogon runs on this worker before the failure callback is
					// posted.
					if (f.getCode() == API_ERRCODE_TOKEN_INVALID) {
						relogon(session);
					}
					// The callback still hears of the failure; the request is not retried after
					// relogon.
					failure(callback, f);
				}
			}
		});
	}

	/**
	 * Pages below MAX_PAGENUM_4_CACHE, and requests with no page, are kept for later useCache
	 * calls.
	 */
	private static boolean cacheable(SmartParams params) {
		// Reads the page value from the params map under API_PAGENUM_TAG; with no params, there is
		// no page.
		Object page = params == null ? null : params.getParams().get(API_PAGENUM_TAG);
		try {
			// With a limit of 3, for example, page "1" is cached and page "5" is not; a value that
			// is not a number, such as "abc", is never cached.
			return page == null || Integer.parseInt(page.toString()) < MAX_PAGENUM_4_CACHE;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * One silent logon at a time, and only for the session still held: the server keeps one nonce
	 * per account, so logons side by side would undo each other. Posted from this worker thread,
	 * the logon runs here before post returns.
	 */
	private void relogon(String session) {
		// The first test returns when the token has already changed since the request began.
		// compareAndSet lets exactly one caller claim the flag; other workers that got 1006 at the
		// same time return at once.
		if (!TextUtils.equals(session, application.getToken()) || !relogging.compareAndSet(false, true)) {
			return;
		}
		// Toast needs a looper thread, so it is posted to the main thread instead of being shown
		// from this worker.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(application, API_ERRMSG_TOKEN_INVALID, Toast.LENGTH_SHORT).show();
			}
		});
		try {
			// With no current user nothing is posted, but finally still clears the flag.
			User user = application.getCurrentUser();
			if (user != null) {
				// For a simulate user, USER_ACCOUNT_MARGIK is appended to the stored account
				// before it is sent again.
				String account = user.getUserAccount() + (user.isSimulate() ? USER_ACCOUNT_MARGIK : "");
				EventBus.getDefault().post(new EventUpdateDispatchReq(account, user.getUserEncpass(), true, user.isSimulate()));
			}
		} finally {
			// Cleared in finally, so an exception thrown during the post cannot block every later
			// relogon.
			relogging.set(false);
		}
	}

	/**
	 * Posts to the main thread, so onSuccess never runs on the worker that made the request.
	 */
	private <T> void success(final SmartCallback<T> callback, final int status, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(status, result);
			}
		});
	}

	/**
	 * Passes the Failure's code and message unchanged to onFailure on the main thread.
	 */
	private void failure(final SmartCallback<?> callback, final Failure f) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(f.getCode(), f.getMessage());
			}
		});
	}

	private <T extends Result> T parse(String body, Class<T> cls) throws Failure {
		T result;
		try {
			// Gson returns null for an empty or blank body and throws on malformed JSON; both
			// cases end in the check below.
			result = gson.fromJson(body, cls);
		} catch (JsonParseException e) {
			result = null;
		}
		if (result == null) {
			throw new Failure(ERRCODE_FORMAT_INVALID, ERRMSG_FORMAT_INVALID);
		}
		// A well-formed answer with a non-success code becomes a Failure that carries the server's
		// code and description; code 1006 leads request into relogon.
		if (result.getCode() != API_ERRCODE_SUCCESS) {
			throw new Failure(result.getCode(), result.getDescription());
		}
		return result;
	}

	private String call(String method, String url, SmartParams params, Map<String, String> headers, boolean withToken)
			throws Failure {
		try {
			// For POST the params go in the body; for other methods open adds them to the URL
			// query.
			HttpURLConnection conn = open(method, url, method.equals("POST") ? null : params, headers, withToken);
			if (method.equals("POST")) {
				// The body has to be written before getResponseCode, because once the answer is
				// read the output stream can no longer be opened.
				write(conn, params);
			}
			// Any non-2xx status gives the generic request failure, and its body is not read.
			if (conn.getResponseCode() / 100 != 2) {
				throw new Failure(ERRCODE_REQUEST_FAILURE, ERRMSG_REQUEST_FAILURE);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			// The answer is always decoded as UTF-8, whatever charset the server names.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Every IOException, including one raised while writing the POST body, is mapped by
			// transport.
			throw transport(e);
		}
	}

	private HttpURLConnection open(String method, String url, SmartParams params, Map<String, String> headers,
			boolean withToken) throws IOException, Failure {
		// Checked before any URL is built, so an offline device fails with
		// ERRCODE_NETWORK_UNAVALLABLE and no connection attempt is made.
		if (!application.isConnected()) {
			throw new Failure(ERRCODE_NETWORK_UNAVALLABLE, ERRMSG_NETWORK_UNAVALLABLE);
		}
		String query = query(params);
		HttpURLConnection conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query)
				.openConnection();
		conn.setRequestMethod(method);
		// Connect waits up to 15 s and each read up to 30 s; a timeout raises
		// SocketTimeoutException, which transport maps to ERRCODE_REQUEST_TIMEOUT.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// The token is read when the connection opens, so a relogon that finishes first is picked
		// up here.
		String token = application.getToken();
		if (withToken && token != null) {
			conn.setRequestProperty("token", token);
		}
		// Extra headers are applied after the token, and setRequestProperty replaces earlier
		// values, so a "token" entry here overrides the session token.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	/**
	 * A POST body: form-urlencoded, or multipart when a value is a list of files.
	 */
	private void write(HttpURLConnection conn, SmartParams params) throws IOException {
		// Turns on the request body; this must happen before getOutputStream is called.
		conn.setDoOutput(true);
		boolean multipart = false;
		if (params != null) {
			for (Object value : params.getParams().values()) {
				// A single List value anywhere switches the whole body to multipart.
				multipart |= value instanceof List;
			}
		}
		if (!multipart) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// query encodes only String values, so in a form body any param of another type is
			// dropped.
			out.write(query(params).getBytes("UTF-8"));
			out.close();
			return;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
			if (param.getValue() instanceof List) {
				for (Object file : (List<?>) param.getValue()) {
					// Each list element must be a File; any other type throws ClassCastException,
					// which is not an IOException.
					File f = (File) file;
					// Each file becomes one part under the param's key, named by File.getName and
					// sent as raw bytes.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// copy closes each file's stream once its bytes are written.
					copy(new FileInputStream(f), out);
					out.write("\r\n".getBytes("UTF-8"));
				}
			} else {
				// Non-list values are written with string concatenation, so any type appears
				// through toString; this differs from the form-urlencoded path.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
						+ param.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		// The closing boundary ends with "--"; without it the server cannot tell that the last
		// part is complete.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** Copies in to out and closes in. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 at end of stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		// Only the input is closed; callers close or keep using out.
		in.close();
	}

	private static String query(SmartParams params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, Object> param : params.getParams().entrySet()) {
					// Skips values that are not Strings, so {a:"1", n:5} gives just "a=1", in the
					// map's iteration order.
					if (param.getValue() instanceof String) {
						// URLEncoder encodes a space as "+" and non-ASCII characters as %XX UTF-8
						// bytes.
						sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
					}
				}
			} catch (UnsupportedEncodingException e) {
				// Every Java runtime supports UTF-8, so this exception is not expected to occur.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps a timeout to REQUEST_TIMEOUT, an encoding error to ENCODE_INVALID, and any other
	 * exception to REQUEST_FAILURE.
	 */
	private static Failure transport(Exception e) {
		if (e instanceof SocketTimeoutException) {
			return new Failure(ERRCODE_REQUEST_TIMEOUT, ERRMSG_REQUEST_TIMEOUT);
		} else if (e instanceof UnsupportedEncodingException) {
			return new Failure(ERRCODE_ENCODE_INVALID, ERRMSG_ENCODE_INVALID);
		}
		return new Failure(ERRCODE_REQUEST_FAILURE, ERRMSG_REQUEST_FAILURE);
	}
}
