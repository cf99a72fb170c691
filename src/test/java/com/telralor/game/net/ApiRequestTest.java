/*
 * Tests ApiRequest against the test server: a refusal from the server, a request that carries the
 * login session, an answer dropped for a host that is no longer active, and failures from a
 * missing resource or a closed port. Answer records what onResult receives, and its active flag is
 * what isActive returns.
 */
package com.telralor.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telralor.game.ServerTestBase;
import com.telralor.game.master.RequestCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class ApiRequestTest extends ServerTestBase {

	static class Answer extends ApiRequest.ApiCallback {
		boolean done, ok, active = true;
		JSONObject json;

		@Override
		public boolean isActive() {
			return active;
		}

		@Override
		public void onResult(Object tag, String url, JSONObject json, boolean ok) {
			this.done = true;
			this.ok = ok;
			this.json = json;
		}
	}

	@Test
	public void refusalComesBackAsFailureWithTheServerMessage() throws Exception {
		final Answer a = new Answer();
		// Without a login the server refuses, ok is false, and getErrorMessage pulls the server's
		// message out of the JSON.
		new ApiRequest(ApiRequest.baseUrl + "/money/get_money2", 1).send(a);
		waitFor(() -> a.done);
		assertFalse(a.ok);
		assertEquals("请先登录", ApiRequest.getErrorMessage(a.json, "", "x"));
	}

	@Test
	public void loggedInRequestCarriesTheSessionAndParsesTheAnswer() throws Exception {
		login("13800000001", "123456");
		final Answer a = new Answer();
		new ApiRequest(ApiRequest.baseUrl + "/mall/index.php/money/get_money2", 1).send(a);
		waitFor(() -> a.done);
		assertTrue(a.ok);
		// After login the request carries the session, and the JSON answer is parsed with its
		// balance.
		assertEquals("520.50", a.json.getString("balance"));
	}

	@Test
	public void answerIsDroppedWhenTheHostIsGone() throws Exception {
		final Answer a = new Answer();
		a.active = false;
		final boolean[] raw = new boolean[1];
		// Two identical requests are sent; the raw callback shows that the answer arrived, then
		// the sleep and a main looper run flush any delivery, and the inactive Answer must still
		// not be called.
		new ApiRequest(ApiRequest.baseUrl + "/mallvip/fee_rules", 0).send(a);
		new ApiRequest(ApiRequest.baseUrl + "/mallvip/fee_rules", 0).send(new RequestCallback() {
			@Override
			public void onResult(Object tag, String body, boolean ok) {
				raw[0] = ok && body.contains("rule");
			}
		});
		waitFor(() -> raw[0]);
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertFalse(a.done);
	}

	@Test
	public void unreachableServerOrTextAnswerIsAFailure() throws Exception {
		final Answer missing = new Answer();
		// A missing resource fails with no JSON, and port 1 on localhost refuses the connection;
		// both still call back, so waitFor ends.
		new ApiRequest(ApiRequest.RES_BASE_URL + "/no/such.json", 0).send(missing);
		final Answer down = new Answer();
		new ApiRequest("http://localhost:1/user/login", 1).send(down);
		waitFor(() -> missing.done && down.done);
		assertFalse(missing.ok);
		assertNull(missing.json);
		assertFalse(down.ok);
	}
}
