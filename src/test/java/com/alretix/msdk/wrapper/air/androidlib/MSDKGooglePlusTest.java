/*
 * Runs the MSDK extension's Google+ calls through the AIR host against the GooglePlayServices
 * fixture, and checks one call that spans Facebook and Google+. One test opens a session, reads
 * the current user and friends, shares, unlocks and views an achievement, then closes. Another
 * drives GooglePlayActivity directly to show that a failed people load ends the activity.
 */
package com.alretix.msdk.wrapper.air.androidlib;

import static com.alretix.msdk.wrapper.air.androidlib.MSDKTestBase.NO_FILTER;
import static com.alretix.msdk.wrapper.air.androidlib.MSDKTestBase.NO_SETTINGS;
import static com.alretix.msdk.wrapper.air.androidlib.MSDKTestBase.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adobe.fre.AirHost;
import com.alretix.msdk.internal.GooglePlayActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServices;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSDKGooglePlusTest extends MSDKTestBase {
	/**
	 * 16 is Google+ in MSDKSocialNetwork masks; 17 below is 16 | 1, Google+ and Facebook together.
	 */
	static final JSONObject GOOGLEPLUS = json("{\"MSDKSocialNetwork\": 16}");

	@Test
	public void googlePlusSessionUsersShareAndAchievements() throws Exception {
		// The fixture has a current user and two people; g3 has objectType 1 and, unlike g2, never
		// appears among the friends.
		GooglePlayServices.load(json("{\"me\": {\"id\": \"g1\", \"displayName\": \"Ann Lee\", \"gender\": 1, \"objectType\": 0},"
				+ " \"people\": [{\"id\": \"g2\", \"displayName\": \"Bob Stone\", \"objectType\": 0},"
				+ " {\"id\": \"g3\", \"displayName\": \"A Page\", \"objectType\": 1}]}"));
		host.call("openSession", "open", GOOGLEPLUS, NO_SETTINGS);
		assertEquals("0", status("googleplus"));
		host.call("getCurrentUser", "me", GOOGLEPLUS);
		JSONObject me = users("googleplus").getJSONObject(0).getJSONObject("googleplus");
		// last_name is the second word of displayName "Ann Lee", and gender 1 becomes "female".
		assertEquals("Lee", me.getString("last_name"));
		assertEquals("female", me.getString("gender"));
		// a call on two networks answers once, when each has
		open();
		// Counting callbacks before the two-network call shows it adds exactly one, which carries
		// both users.
		int callbacks = host.callbacks().size();
		host.call("getCurrentUser", "both", json("{\"MSDKSocialNetwork\": 17}"));
		assertEquals(callbacks + 1, host.callbacks().size());
		assertEquals("Ann Lee", users("facebook").getJSONObject(0).getJSONObject("facebook").getString("name"));
		assertEquals("g1", users("googleplus").getJSONObject(0).getJSONObject("googleplus").getString("user_id"));
		host.call("getFriends", "friends", GOOGLEPLUS, NO_FILTER, NO_SETTINGS, 0, 10);
		assertEquals(1, users("googleplus").length());
		assertEquals("g2", users("googleplus").getJSONObject(0).getJSONObject("googleplus").getString("user_id"));
		host.call("publishActivityWithDialog", "share", GOOGLEPLUS,
				json("{\"type\": \"MSDKActivity\", \"linkDescription\": \"Level 3\", \"link\": \"http://game.example\"}"));
		assertEquals("0", status("googleplus"));
		// The share text joins linkDescription and link with a space.
		assertEquals("Level 3 http://game.example", GooglePlayServices.shares.get(0));
		host.call("unlockAchievement", "unlock", GOOGLEPLUS, "first_win");
		// unlockAchievement's callback echoes the ID under achievementId, and the fixture records
		// the unlock.
		assertEquals("first_win", callback(0).getJSONObject("dictionary").getJSONObject("googleplus").getString("achievementId"));
		assertEquals("[first_win]", GooglePlayServices.achievements.toString());
		host.call("viewAchievements", "view", GOOGLEPLUS);
		assertEquals("0", status("googleplus"));
		callbacks = host.callbacks().size();
		host.call("closeSession", "close", GOOGLEPLUS);
		// Closing gives one callback, signs the fixture out and leaves session state 2.
		assertEquals(callbacks + 1, host.callbacks().size());
		assertEquals("0", status("googleplus"));
		assertFalse(GooglePlayServices.signedIn);
		assertEquals(2, host.call("getSessionState", "", GOOGLEPLUS).callMethod("value", null).getAsInt());
	}

	@Test
	public void peopleThatFailToLoadEndTheAction() throws Exception {
		// The activity is created directly, with GET_FRIENDS as its request code and no open
		// session.
		GooglePlayActivity activity = Robolectric.buildActivity(GooglePlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), GooglePlayActivity.class)
				.putExtra(GooglePlayActivity.REQUEST_CODE_KEY, GooglePlayActivity.Action.GET_FRIENDS)).create().get();
		// Google Play services answer with an error of their own: 6, resolution required
		activity.onPeopleLoaded(new ConnectionResult(6), new PersonBuffer(new JSONArray()), null);
		// Even with an empty buffer to read, the error result makes the activity finish.
		assertTrue(activity.isFinishing());
	}
}
