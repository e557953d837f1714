/*
 * Exercises the MSDK value types without any host. An MSDKResult is filled with per-network
 * statuses, a user array, a dictionary and a request, written with toJSONString and read back with
 * fromJSONString, and both the rewritten text and each getter must match. The other tests
 * round-trip an MSDKUserAccountInfo through the dictionary wrapper its constructor reads. They
 * also check that MSDKActivity keys map to their JSON names and that other types refuse foreign
 * JSON. Finally, they convert network, filter, status and request-type values through their
 * proxies.
 */
package com.alretix.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.EnumSet;

public class MSDKModelTest {
	/**
	 * Builds a Facebook user with ID, name and INSTALLED set, and an MSDK ID of "msdk-" plus the
	 * ID, so user("1", "Ann") carries "msdk-1", which the round trip reads back at index 0.
	 */
	private static MSDKUser user(String id, String name) {
		MSDKUser user = new MSDKUser();
		user.setID(MSDKSocialNetwork.FACEBOOK, id);
		user.setUserName(MSDKSocialNetwork.FACEBOOK, name);
		user.setUserField(MSDKSocialNetwork.FACEBOOK, MSDKUserField.INSTALLED, "true");
		user.setMSDKID("msdk-" + id);
		return user;
	}

	@Test
	public void resultRoundTripsWhole() {
		MSDKResult result = new MSDKResult();
		// ALL_RELEVANT must come back from getAssociatedSocialNetwork as the set of Facebook,
		// community and Google+.
		result.setAssociatedSocialNetwork(MSDKSocialNetwork.ALL_RELEVANT);
		result.setStatusForNetwork(MSDKSocialNetwork.FACEBOOK, MSDKStatus.SUCCESS);
		result.setStatusForNetwork(MSDKSocialNetwork.COMMUNITY, MSDKStatus.NOT_FOUND);
		result.setStatusForNetwork(MSDKSocialNetwork.GOOGLEPLUS, MSDKStatus.USER_CANCELED);
		MSDKArray users = new MSDKArray();
		users.pushUserValue(user("1", "Ann"));
		users.pushUserValue(user("2", "Bob"));
		result.setArrayForNetwork(MSDKSocialNetwork.FACEBOOK, users);
		MSDKDictionary dictionary = new MSDKDictionary();
		dictionary.setValue("handle", "ann99");
		dictionary.setValueFromInt("level", 7);
		result.setDictionaryForNetwork(MSDKSocialNetwork.COMMUNITY, dictionary);
		MSDKRequest request = new MSDKRequest();
		request.setType(MSDKRequestType.GIFT);
		request.setMessage("a gift");
		request.setRequestTypeSpecificID("gold");
		MSDKArray recipients = new MSDKArray();
		recipients.pushStringValue("2");
		request.setRecipients(recipients);
		result.setRequestForNetwork(MSDKSocialNetwork.GOOGLEPLUS, request);

		MSDKResult back = new MSDKResult();
		assertEquals(MSDKStatus.SUCCESS, back.fromJSONString(result.toJSONString()));
		// Comparing the two JSON strings catches any field the parser drops, beyond the getters
		// checked below.
		assertEquals(result.toJSONString(), back.toJSONString());
		assertEquals(EnumSet.of(MSDKSocialNetwork.FACEBOOK, MSDKSocialNetwork.COMMUNITY, MSDKSocialNetwork.GOOGLEPLUS),
				back.getAssociatedSocialNetwork());
		assertEquals(MSDKStatus.NOT_FOUND, back.getStatusForNetwork(MSDKSocialNetwork.COMMUNITY));
		assertEquals(MSDKStatus.USER_CANCELED, back.getStatusForNetwork(MSDKSocialNetwork.GOOGLEPLUS));
		// A network given no status, here Game Center, reads back as INVALID_ARGUMENT.
		assertEquals(MSDKStatus.INVALID_ARGUMENT, back.getStatusForNetwork(MSDKSocialNetwork.GAMECENTER));
		MSDKArray backUsers = back.getArrayForNetwork(MSDKSocialNetwork.FACEBOOK);
		assertEquals(2, backUsers.size());
		assertEquals("Bob", backUsers.getUserValue(1).getUserName(MSDKSocialNetwork.FACEBOOK));
		assertEquals("true", backUsers.getUserValue(1).getUserField(MSDKSocialNetwork.FACEBOOK, MSDKUserField.INSTALLED));
		assertEquals("msdk-1", backUsers.getUserValue(0).getMSDKID());
		assertEquals("ann99", back.getDictionaryForNetwork(MSDKSocialNetwork.COMMUNITY).getValue("handle"));
		assertEquals(7, back.getDictionaryForNetwork(MSDKSocialNetwork.COMMUNITY).getValueAsInt("level"));
		// A missing dictionary key reads as 0 through getValueAsInt.
		assertEquals(0, back.getDictionaryForNetwork(MSDKSocialNetwork.COMMUNITY).getValueAsInt("absent"));
		MSDKRequest backRequest = back.getRequestForNetwork(MSDKSocialNetwork.GOOGLEPLUS);
		assertEquals(MSDKRequestType.GIFT, backRequest.getType());
		assertEquals("gold", backRequest.getRequestTypeSpecificID());
		assertEquals("2", backRequest.getRecipients().getStringValue(0));
	}

	@Test
	public void emptyResultRoundTrips() {
		// An MSDKResult with nothing set must still produce JSON its own parser accepts.
		assertEquals(MSDKStatus.SUCCESS, new MSDKResult().fromJSONString(new MSDKResult().toJSONString()));
	}

	@Test
	public void userAccountInfoRoundTripsAfterAGift() {
		MSDKUserAccountInfo info = new MSDKUserAccountInfo();
		// The limit is set and read with a null user, while the sent count and expiration are
		// keyed by u1; two increments give a count of 2.
		info.setUserAccountInfo(MSDKUserAccountInfoType.SEND_GIFT_LIMIT, 5, null);
		assertEquals(MSDKStatus.SUCCESS, info.incrementSentGiftCountForUser("u1"));
		assertEquals(MSDKStatus.SUCCESS, info.incrementSentGiftCountForUser("u1"));
		MSDKDictionary wrapped = new MSDKDictionary();
		// The constructor takes the info's JSON from the "uaiJsonString" key of a dictionary, so
		// the string is wrapped first.
		wrapped.setValue("uaiJsonString", info.toJSONString());
		MSDKUserAccountInfo back = new MSDKUserAccountInfo(wrapped);
		assertEquals(2, back.getUserAccountInfo(MSDKUserAccountInfoType.SENT_GIFT_COUNT_PER_USER, "u1"));
		assertEquals(5, back.getUserAccountInfo(MSDKUserAccountInfoType.SEND_GIFT_LIMIT, null));
		// the first gift's expiration: a day from now, in seconds
		long dayFromNow = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
		// The 5-second delta absorbs the time between the first increment and this line.
		assertEquals(dayFromNow, back.getUserAccountInfo(MSDKUserAccountInfoType.SENT_GIFT_EXPIRATION_PER_USER, "u1"), 5);
		// FULL_DATA returns the whole JSON, which must equal what the original info writes.
		assertEquals(info.toJSONString(), back.getUserAccountInfo(MSDKUserAccountInfoType.FULL_DATA));
	}

	@Test
	public void activityRoundTripsAndOtherTypesAreRefused() {
		MSDKActivity activity = new MSDKActivity();
		// BODY is stored under the JSON key "message", as getValue("message") shows below.
		activity.setValue(MSDKActivityKey.BODY, "I won");
		activity.setValue(MSDKActivityKey.LINK_URL, "http://game.example/win");
		MSDKActivity back = new MSDKActivity();
		assertEquals(MSDKStatus.SUCCESS, back.fromJSONString(activity.toJSONString()));
		assertEquals("I won", back.getValue("message"));
		assertEquals("http://game.example/win", back.getValue(MSDKActivityKey.LINK_URL));
		// A key never set reads back as an empty string.
		assertEquals("", back.getValue(MSDKActivityKey.REF));
		// Parsers refuse JSON written by another type with INVALID_ARGUMENT; an object typed
		// MSDKArray but holding "other" instead of "array" is refused as well.
		assertEquals(MSDKStatus.INVALID_ARGUMENT, new MSDKDictionary().fromJSONString(activity.toJSONString()));
		assertEquals(MSDKStatus.INVALID_ARGUMENT, new MSDKUser().fromJSONString(activity.toJSONString()));
		assertEquals(MSDKStatus.INVALID_ARGUMENT, new MSDKArray().fromJSONString("{\"type\":\"MSDKArray\",\"other\":1}"));
	}

	@Test
	public void enumProxyTurnsMasksIntoSetsAndBack() {
		// 25 is 1 | 8 | 16, the Facebook, community and Google+ values the host tests pass; OR-ing
		// in MAX's native value adds no member, so getAll yields exactly those three.
		EnumSet<MSDKSocialNetwork> relevant = MSDKSocialNetwork.getProxy(25 | MSDKSocialNetwork.MAX.getNative()).getAll();
		assertEquals(EnumSet.of(MSDKSocialNetwork.FACEBOOK, MSDKSocialNetwork.COMMUNITY, MSDKSocialNetwork.GOOGLEPLUS), relevant);
		assertEquals(relevant, MSDKSocialNetwork.ALL_RELEVANT);
		// maskToInt gives back 25, with no MAX bit in it.
		assertEquals(25, MSDKSocialNetwork.maskToInt(relevant));
		// Friend filters combine as bits too: 2 | 32 gives both filters, and NONE gives an empty
		// set.
		assertEquals(EnumSet.of(MSDKFriendFilter.BY_HAS_PLAYED_EVER, MSDKFriendFilter.BY_NAME),
				MSDKFriendFilter.getProxy(2 | 32).getAll());
		assertEquals(EnumSet.noneOf(MSDKFriendFilter.class), MSDKFriendFilter.getProxy(MSDKFriendFilter.NONE).getAll());
		assertEquals(EnumSet.of(MSDKStatus.NOT_FOUND), MSDKStatus.getProxy(6).getAll());
		// getSingle returns the request type for 2 and null for a value no type has, such as 99.
		assertEquals(MSDKRequestType.STAFFING, MSDKRequestType.getProxy(2).getSingle());
		assertNull(MSDKRequestType.getProxy(99).getSingle());
		// toNativeString gives the key used in the JSON, as "googleplus" under statuses and "name"
		// inside a network's user data in the host tests.
		assertEquals("googleplus", MSDKSocialNetwork.GOOGLEPLUS.toNativeString());
		assertEquals("name", MSDKUserField.USER_NAME.toNativeString());
	}
}
