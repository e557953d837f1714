// Stand-in for Google Play services (Google+ and Games, sign-in services; not rebuilt): a plain stand-in, called members only.
// The account and people behind PlusClient and GamesClient: what the runner (the JSON file named by
// -Dgoogle.play) or a test gives it, as {"me": person, "people": [person...]}, a person being
// {"id", "displayName", "gender" (0 male, 1 female, 2 other), "image": {"url"}, "ageRange": {"min"}, "objectType"}.
// Sign-in grants what is asked; shares and unlocked achievements are recorded.
package com.google.android.gms.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GooglePlayServices {
	public static JSONObject me = new JSONObject();
	public static JSONArray people = new JSONArray();
	public static boolean signedIn;
	public static final List<String> shares = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> achievements = Collections.synchronizedList(new ArrayList<String>());

	private GooglePlayServices() {
	}

	public static void load(JSONObject data) {
		me = data.optJSONObject("me") == null ? new JSONObject() : data.optJSONObject("me");
		people = data.optJSONArray("people") == null ? new JSONArray() : data.optJSONArray("people");
		signedIn = false;
		shares.clear();
		achievements.clear();
	}

	/** The data from the JSON file that -Dgoogle.play names, or none. */
	public static void load() throws Exception {
		String file = System.getProperty("google.play");
		load(file == null ? new JSONObject() : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")));
	}
}
