/*
 * Drives SmartClient.get against StandIn and checks which of the two callback methods runs and
 * with what value. The shared callback stores the status code in failure or the parsed Result in
 * success. Each test polls those fields with StandIn.until instead of asserting right after get.
 * The tests cover three cases: a port with no server, a body that is not JSON, and a repeated
 * request answered after the backend has stopped.
 */
package com.lanratra.android.common.smarthttp;

import static org.junit.Assert.assertEquals;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.application.MainerApplication;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.response.impl.NsmUsersBabysGet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartClientTest {

	private final StandIn standIn = new StandIn();
	private final MainerApplication app = (MainerApplication) RuntimeEnvironment.getApplication();
	private final SmartClient client = new SmartClient(app);

	/**
	 * Both stay null until a callback runs, which is the condition the tests poll on.
	 */
	private Integer failure;
	private Object success;

	private final SmartCallback<Result> callback = new SmartCallback<Result>() {
		@Override
		public void onSuccess(int statusCode, Result result) {
			success = result;
		}

		@Override
		public void onFailure(int statusCode, String message) {
			failure = statusCode;
		}
	};

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void noServerIsARequestFailure() {
		// PORT + 7 is a port the tests expect nothing to listen on, so the connection itself
		// fails.
		client.get("http://127.0.0.1:" + (StandIn.PORT + 7) + "/apis/x", callback, Result.class);

		StandIn.until(() -> failure != null);
		assertEquals(IConfig.ERRCODE_REQUEST_FAILURE, (int) failure);
	}

	@Test
	public void aBodyThatIsNotJsonIsAFormatFailure() {
		standIn.logon("13800000001", "123456");

		// The file URL serves an APK, whose bytes cannot be parsed into a Result.
		client.get(app.getFileURL("zuv-parent-1.apk"), callback, Result.class);

		StandIn.until(() -> failure != null);
		assertEquals(IConfig.ERRCODE_FORMAT_INVALID, (int) failure);
	}

	@Test
	public void aCachedPageAnswersWithoutTheServer() {
		standIn.logon("13800000001", "123456");
		String url = app.getApisServerURL() + "/nsm/users/1/babys";
		SmartCallback<NsmUsersBabysGet> babys = new SmartCallback<NsmUsersBabysGet>() {
			@Override
			public void onSuccess(int statusCode, NsmUsersBabysGet result) {
				// Here success holds the number of children rather than the Result, so the final
				// assert compares it with 2.
				success = result.getData().getBabys().size();
			}

			@Override
			public void onFailure(int statusCode, String message) {
				failure = statusCode;
			}
		};
		// The first request passes false, and the second passes true once the backend has stopped.
		// The test expects the second to be answered from what the first left behind.
		client.get(url, babys, NsmUsersBabysGet.class, false);
		StandIn.until(() -> success != null);
		// Only the backend stops, so any answer after this point cannot come from the server.
		standIn.backend.stop();
		// Cleared so the wait below sees only the second request's answer.
		success = null;

		client.get(url, babys, NsmUsersBabysGet.class, true);

		// Waiting on failure as well lets a failed second request end the wait, and the assert
		// below then reports it.
		StandIn.until(() -> success != null || failure != null);
		assertEquals(2, success);
	}
}
