/*
 * Runs the MSDK extension's Facebook calls through the AIR host, with the graph answered by the
 * GraphService fixture that MSDKTestBase loads. Tests cover run-frame interval bounds, opening and
 * closing a session and the invalid-state answer before openSession. They also cover user and
 * friend queries with filters and paging, and reading a photo thumbnail from a file URL into an
 * AIR byte array. Posting activities, scores and requests is checked too, with each effect read
 * back from GraphService. The last test also starts the proxy activity from a link carrying the
 * sent request's ID.
 */
package com.alretix.msdk.wrapper.air.androidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;
import com.alretix.msdk.internal.FacebookUIProxy;
import com.facebook.GraphService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MSDKFacebookTest extends MSDKTestBase {
	@Test
	public void runFrameIntervalAndRetrieveResult() throws Exception {
		// Zero and negative intervals are refused with status 2, while 0.25 is accepted with 0 and
		// is what getRunFrameInterval reads back.
		assertEquals(2, host.call("setRunFrameInterval", "", 0).callMethod("value", null).getAsInt());
		assertEquals(2, host.call("setRunFrameInterval", "", -1.5).callMethod("value", null).getAsInt());
		assertEquals(0, host.call("setRunFrameInterval", "", 0.25).callMethod("value", null).getAsInt());
		assertEquals(0.25, host.call("getRunFrameInterval", "").getAsDouble(), 1e-6);
		open();
		// The tag given to openSession, "open", shows up in the host's event for the asynchronous
		// callback.
		assertTrue(host.events().contains("executeAsyncCallback open"));
		assertEquals("MSDKResult", callback(0).getString("type"));
	}

	@Test
	public void sessionOpensAndCloses() throws Exception {
		assertFalse(host.call("isSNLoggedIn", "", FACEBOOK).getAsBool());
		open();
		// APP_AUTHORIZED | LOGGED_IN_LOCAL_CACHED
		assertEquals(36, host.call("getSessionState", "", FACEBOOK).callMethod("value", null).getAsInt());
		assertTrue(host.call("isSNLoggedIn", "", FACEBOOK).getAsBool());
		assertTrue(host.call("isSNAuthorized", "", FACEBOOK).getAsBool());
		assertTrue(host.call("getSessionToken", "", FACEBOOK).getAsString().startsWith("EAA"));
		// closeFacebookSession reports through a callback whose status for facebook is 0.
		host.call("closeFacebookSession", "close");
		assertEquals("0", status("facebook"));
		assertFalse(host.call("isSNLoggedIn", "", FACEBOOK).getAsBool());
	}

	@Test
	public void callBeforeOpenSessionIsInvalidState() throws Exception {
		FREObject status = host.call("getCurrentUser", "early", FACEBOOK);
		// No callback is queued: the status 11 for facebook comes back in the result returned at
		// once.
		assertEquals(0, host.callbacks().size());
		assertEquals(11, new JSONObject(status.callMethod("toJSONString", null).getAsString())
				.getJSONObject("statuses").getInt("facebook"));
	}

	@Test
	public void usersAndFriends() throws Exception {
		open();
		host.call("getCurrentUser", "me", FACEBOOK);
		assertEquals("Ann Lee", users("facebook").getJSONObject(0).getJSONObject("facebook").getString("name"));
		// friends who played, by name, then a page of the rest
		host.call("getFriends", "played", FACEBOOK, json("{\"MSDKFriendFilter\": 34}"),
				json("{\"type\": \"MSDKDictionary\", \"by_name\": \"bob\"}"), 0, 10);
		// Filter 34 is 2 | 32, has-played and by-name; "bob" also matches Dee Bobson, who is
		// dropped and, unlike 101, has no installed flag in the fixture.
		assertEquals(1, users("facebook").length());
		assertEquals("101", users("facebook").getJSONObject(0).getJSONObject("facebook").getString("user_id"));
		// With no filter, the page arguments 1 and 2 yield friends 101 and 102.
		host.call("getFacebookFriends", "page", NO_FILTER, NO_SETTINGS, 1, 2);
		assertEquals(2, users("facebook").length());
		assertEquals("101", users("facebook").getJSONObject(0).getJSONObject("facebook").getString("user_id"));
		assertEquals("102", users("facebook").getJSONObject(1).getJSONObject("facebook").getString("user_id"));
		// An ID outside the friend list is answered from the fixture's people entries.
		host.call("getUsersByIDs", "ids", FACEBOOK, json("{\"type\": \"MSDKArray\", \"array\": [\"200\"]}"));
		assertEquals("Zed Far", users("facebook").getJSONObject(0).getJSONObject("facebook").getString("name"));
	}

	@Test
	public void userPhotoThumbnail() throws Exception {
		// The user's picture field holds this file's URL, and the callback must deliver its bytes
		// unchanged.
		File picture = File.createTempFile("picture", ".png");
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(picture.toPath(), bytes);
		host.call("getUserPhotoThumbnail", "photo", FACEBOOK, json("{\"MSDKUserPhotoThumbnailSize\": 1}"),
				json("{\"type\": \"MSDKUser\", \"sn\": 1, \"facebook\": {\"user_id\": \"100\", \"picture\": \""
						+ picture.toURI() + "\"}}"));
		// The callback passes the status first and the image as an FREByteArray second.
		FREObject[] params = host.callbacks().get(0);
		assertEquals(0, params[0].callMethod("value", null).getAsInt());
		FREByteArray image = (FREByteArray) params[1];
		// An FREByteArray must be acquired before getBytes and getLength give its contents.
		image.acquire();
		ByteBuffer read = image.getBytes();
		byte[] got = new byte[(int) image.getLength()];
		read.get(got);
		assertArrayEquals(bytes, got);
	}

	@Test
	public void publishScoreAndRequest() throws Exception {
		open();
		JSONObject activity = json("{\"type\": \"MSDKActivity\", \"message\": \"I won\", \"link\": \"http://game.example\"}");
		// publishActivity and its dialog variant both end up as posts in GraphService, read in
		// call order.
		host.call("publishActivity", "post", FACEBOOK, activity);
		assertEquals("0", status("facebook"));
		assertEquals("I won", GraphService.posts().get(0).getString("message"));
		host.call("publishActivityWithDialog", "share", FACEBOOK, activity);
		assertEquals("0", status("facebook"));
		assertEquals("http://game.example", GraphService.posts().get(1).getString("link"));
		host.call("setLeaderboardScore", "score", FACEBOOK, 1200);
		assertEquals("0", status("facebook"));
		assertEquals(1200, GraphService.scores().get(0).getInt("score"));
		host.call("sendRequest", "gift", FACEBOOK, json("{\"type\": \"MSDKRequest\", \"requestType\": 1, \"message\": \"a gift\","
				+ " \"requestTypeSpecificID\": \"gold\", \"recipients\": {\"type\": \"MSDKArray\", \"array\": [\"101\", \"102\"]}}"));
		String requestId = callback(0).getJSONObject("dictionary").getJSONObject("facebook").getString("requestID");
		assertNotNull(GraphService.requests().get(requestId));
		// The two recipients reach the graph request as one comma-joined "to" string.
		assertEquals("101,102", GraphService.requests().get(requestId).getString("to"));
		// the app opened from a link carrying the request's id: the proxy takes it and ends
		FacebookUIProxy proxy = Robolectric.buildActivity(FacebookUIProxy.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://game.example/?request_ids=" + requestId))).setup().get();
		assertTrue(proxy.isFinishing());
		host.idle();
	}
}
