/*
 * Each MSDK host test starts with no active Facebook session. The graph fixture holds user 100,
 * four friends of whom 103 lacks the installed flag, and one non-friend, 200. open() then gives a
 * Facebook session whose success the subclasses build on.
 */
package com.alretix.msdk.wrapper.air.androidlib;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.facebook.GraphService;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;


/** Starts the AIR host with the MSDK extension, initialized, and reads what its callbacks receive. */
public abstract class MSDKTestBase {
	/**
	 * Network and filter arguments travel as one-key JSON objects naming the enum and its mask
	 * value, and NO_SETTINGS is an empty MSDKDictionary.
	 */
	static final JSONObject FACEBOOK = json("{\"MSDKSocialNetwork\": 1}");
	static final JSONObject NO_FILTER = json("{\"MSDKFriendFilter\": 0}");
	static final JSONObject NO_SETTINGS = json("{\"type\": \"MSDKDictionary\"}");

	AirHost host;

	/**
	 * Turns JSONObject's checked exception into an unchecked one so static fields can be built
	 * from literals.
	 */
	static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The JSON of the MSDK object at that place of the last callback. */
	JSONObject callback(int index) throws Exception {
		FREObject[] params = host.callbacks().get(host.callbacks().size() - 1);
		return new JSONObject(params[index].callMethod("toJSONString", null).getAsString());
	}

	/** The users of the last callback's result for that network. */
	JSONArray users(String network) throws Exception {
		// A result's users sit at dictionary, then the network's key, then array.
		return callback(0).getJSONObject("dictionary").getJSONObject(network).getJSONArray("array");
	}

	/**
	 * Status of the last callback's result for one network; optString gives "" if that network has
	 * none.
	 */
	String status(String network) throws Exception {
		return callback(0).getJSONObject("status").getJSONObject("statuses").optString(network);
	}

	@Before
	public void load() throws Exception {
		// Clears the static Facebook session so one from a previous test does not carry over.
		Session.setActiveSession(null);
		host = AirHost.start(null);
		GraphService.load(json("{\"me\": {\"id\": \"100\", \"name\": \"Ann Lee\", \"installed\": true},"
				+ " \"friends\": [{\"id\": \"101\", \"name\": \"Bob Stone\", \"installed\": true},"
				+ " {\"id\": \"102\", \"name\": \"Cid Moss\", \"installed\": true}, {\"id\": \"103\", \"name\": \"Dee Bobson\"},"
				+ " {\"id\": \"104\", \"name\": \"Eve Park\", \"installed\": true}],"
				+ " \"people\": [{\"id\": \"200\", \"name\": \"Zed Far\"}]}"));
		host.load("com.alretix.msdk.wrapper.air.androidlib.MSDK");
		// initializeLibrary must answer 0 before any test runs.
		assertEquals(0, host.call("initializeLibrary", "", NO_SETTINGS).callMethod("value", null).getAsInt());
	}

	void open() throws Exception {
		// Asks for read and publish permissions and requires status 0 for facebook in the
		// callback.
		host.call("openSession", "open", FACEBOOK, json("{\"type\": \"MSDKDictionary\", \"permissions\": \"email\","
				+ " \"publish_permissions\": \"publish_actions\"}"));
		assertEquals("0", status("facebook"));
	}
}
