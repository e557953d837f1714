/*
 * Drives the MSDK extension's community network through the AIR host against a CommunityServer
 * started for each test from a JSON fixture of four players and two requests to pA. The server's
 * URL reaches the library through the community_url setting of a second initializeLibrary call.
 * Each test logs in as pA with openSession on network 8. It then checks synchronous returns, the
 * last callback's JSON and the server's own records after handle changes, stranger and neighbor
 * queries, request listing, replies and sends, and Facebook ID conflicts.
 */
package com.alretix.msdk.wrapper.air.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;
import com.alretix.community.CommunityServer;
import com.facebook.GraphService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSDKCommunityTest extends MSDKTestBase {
	/**
	 * 8 is the community network's value in MSDKSocialNetwork masks.
	 */
	static final JSONObject COMMUNITY = json("{\"MSDKSocialNetwork\": 8}");

	CommunityServer server;

	@Before
	public void startServer() throws Exception {
		// pA is the player who logs in, with pB as its friend; pB holds Facebook ID 300, which the
		// conflict test needs. The gift from pB is request type 1 and the join from pC type 0.
		server = CommunityServer.start(0, json("{\"players\": ["
				+ "{\"msdkID\": \"pA\", \"gameAccountID\": \"gaA\", \"handle\": \"Ann\", \"facebook\": \"100\", \"friends\": [\"pB\"],"
				+ " \"neighbors\": [\"pB\", \"pC\"]},"
				+ "{\"msdkID\": \"pB\", \"gameAccountID\": \"gaB\", \"handle\": \"Bob\", \"facebook\": \"300\"},"
				+ "{\"msdkID\": \"pC\", \"handle\": \"Cid\"}, {\"msdkID\": \"pD\", \"handle\": \"Dee\"}],"
				+ " \"requests\": [{\"from\": \"pB\", \"to\": [\"pA\"], \"requestType\": 1, \"message\": \"gold\", \"requestTypeSpecificID\": \"g\"},"
				+ " {\"from\": \"pC\", \"to\": [\"pA\"], \"requestType\": 0, \"message\": \"join\"}]}"));
		host.call("initializeLibrary", "", json("{\"type\": \"MSDKDictionary\", \"community_url\": \"" + server.url() + "\"}"));
		// the MSDK core lives as long as the process: end a session an earlier test left
		host.call("closeSession", "reset", COMMUNITY);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Reads the int behind a status object, whether returned by a call or passed to a callback.
	 */
	int value(FREObject status) throws Exception {
		return status.callMethod("value", null).getAsInt();
	}

	/**
	 * Opens Facebook first, then returns the community part of the session dictionary, which holds
	 * msdkID, gameAccountID, handle and sessionToken.
	 */
	JSONObject login() throws Exception {
		open();
		host.call("openSession", "community", COMMUNITY, NO_SETTINGS);
		return callback(0).getJSONObject("dictionary").getJSONObject("community");
	}

	@Test
	public void playerHandleStrangersAndNeighbors() throws Exception {
		// Before login getStrangers answers 11 at once, the same status a Facebook call gets
		// before openSession.
		assertEquals(11, value(host.call("getStrangers", "early", 5)));
		JSONObject session = login();
		assertEquals("pA", session.getString("msdkID"));
		assertEquals("gaA", session.getString("gameAccountID"));
		assertEquals("Ann", session.getString("handle"));
		assertEquals(session.getString("sessionToken"), host.call("getSessionToken", "", COMMUNITY).getAsString());
		assertTrue(host.call("isSNLoggedIn", "", COMMUNITY).getAsBool());
		host.call("changePlayerHandle", "handle", "Annie");
		// changePlayerHandle reports through its callback, so the status is read from the first
		// parameter of the latest one.
		assertEquals(0, value(host.callbacks().get(host.callbacks().size() - 1)[0]));
		assertEquals("Annie", host.call("getPlayerHandle", "").getAsString());
		assertEquals("Annie", server.player("pA").getString("handle"));
		// Strangers come back as pC and pD in fixture order, without pA itself or its friend pB.
		host.call("getStrangers", "strangers", 5);
		assertEquals(2, users("community").length());
		assertEquals("pC", users("community").getJSONObject(0).getString("msdkID"));
		assertEquals("pD", users("community").getJSONObject(1).getString("msdkID"));
		// Filter 32 with by_name "ci" keeps Cid and drops Bob, so the name match ignores case.
		host.call("getNeighbors", "neighbors", COMMUNITY, json("{\"MSDKFriendFilter\": 32}"),
				json("{\"type\": \"MSDKDictionary\", \"by_name\": \"ci\"}"));
		assertEquals(1, users("community").length());
		assertEquals("Cid", users("community").getJSONObject(0).getJSONObject("community").getString("name"));
		host.call("closeSession", "close", COMMUNITY);
		assertFalse(host.call("isSNLoggedIn", "", COMMUNITY).getAsBool());
	}

	@Test
	public void requestsAreListedRepliedAndSent() throws Exception {
		login();
		host.call("getRequestsByType", "gifts", json("{\"MSDKRequestType\": 1}"), 0, 10);
		JSONObject gifts = callback(1);
		// The gift's ID is assigned by the server, so the test takes it from the server's list for
		// pA.
		String giftId = server.requestsTo("pA").get(0).getString("requestID");
		assertEquals("gold", gifts.getJSONObject(giftId).getString("message"));
		assertEquals("[1,0]", gifts.getJSONObject("requestTypes").getJSONArray("array").toString());
		// Reply type 0 accepts; afterwards the gift is gone from getRequests and the server keeps
		// only the join request for pA.
		host.call("replyRequests", "accept", json("{\"MSDKReplyType\": 0}"),
				json("{\"type\": \"MSDKArray\", \"array\": [\"" + giftId + "\"]}"));
		assertEquals("[\"" + giftId + "\"]", callback(1).getJSONObject("replied").getJSONArray("array").toString());
		host.call("getRequests", "all", 0, 10);
		assertFalse(callback(1).has(giftId));
		assertEquals(1, server.requestsTo("pA").size());
		// a gift needs its requestTypeSpecificID
		JSONObject gift = json("{\"type\": \"MSDKRequest\", \"requestType\": 1, \"message\": \"wood\","
				+ " \"recipients\": {\"type\": \"MSDKArray\", \"array\": [\"pD\"]}}");
		// Without requestTypeSpecificID the send fails at once with status 2 for community, read
		// from the returned result rather than a callback.
		assertEquals(2, new JSONObject(host.call("sendRequest", "bad", COMMUNITY, gift).callMethod("toJSONString", null)
				.getAsString()).getJSONObject("statuses").getInt("community"));
		gift.put("requestTypeSpecificID", "wood");
		host.call("sendRequest", "gift", COMMUNITY, gift);
		// The callback carries the new request's ID, which must match the server's record for pD,
		// sent by pA.
		String sentId = callback(0).getJSONObject("dictionary").getJSONObject("community").getString("requestID");
		assertEquals(sentId, server.requestsTo("pD").get(0).getString("requestID"));
		assertEquals("pA", server.requestsTo("pD").get(0).getJSONObject("sender").getString("msdkID"));
	}

	@Test
	public void idMappingConflictIsRaisedAndSettled() throws Exception {
		login();
		// the user logs in to Facebook as 300, whom player pB holds
		GraphService.load(json("{\"me\": {\"id\": \"300\", \"name\": \"Bob\"}}"));
		// Reopening Facebook makes 300 the logged-in Facebook ID.
		open();
		for (int resolution : new int[] { 0, 1 }) {
			// Each community login now meets the conflict and reports 14; the loop settles it once
			// with each resolution value.
			host.call("openSession", "community", COMMUNITY, NO_SETTINGS);
			assertEquals("14", status("community"));
			host.call("setIDMappingConflictResolution", "settle", json("{\"MSDKIDMappingConflictResolution\": " + resolution + "}"));
			// CANCEL leaves the ID with pB; OVERWRITE moves it to pA
			assertEquals(resolution == 0 ? 10 : 0, value(host.callbacks().get(host.callbacks().size() - 1)[0]));
			// optString yields "" once OVERWRITE has removed pB's facebook field.
			assertEquals(resolution == 0 ? "300" : "", server.player("pB").optString("facebook"));
		}
		// After OVERWRITE, 300 belongs to pA.
		assertEquals("300", server.player("pA").getString("facebook"));
		// With no conflict pending, another resolution is refused with 11.
		assertEquals(11, value(host.call("setIDMappingConflictResolution", "again", json("{\"MSDKIDMappingConflictResolution\": 1}"))));
	}
}
