// Stand-in for Facebook's Graph API behind the Facebook Android SDK (a sign-in service, not rebuilt).
// It answers from the user ("me"), friends and other people that the runner (the JSON file named by
// -Dfacebook.graph) or a test gives it, as {"me": user, "friends": [user...], "people": [user...]}, a user
// being Graph's {"id", "name", "first_name", "last_name", "gender", "installed", "picture": {"data": {"url"}}}.
// Posts, scores and app requests are recorded and answered with ids, as the Graph API answers them.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GraphService {
	private static JSONObject me = new JSONObject();
	private static final Map<String, JSONObject> people = new LinkedHashMap<String, JSONObject>();
	private static final List<String> friends = new ArrayList<String>();
	private static final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());
	private static final List<JSONObject> scores = Collections.synchronizedList(new ArrayList<JSONObject>());
	private static final Map<String, JSONObject> requests = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	private static int lastId = 1000;

	private GraphService() {
	}

	/** The Graph's data: {"me": user, "friends": [user...], "people": [user...]}. */
	public static synchronized void load(JSONObject data) {
		me = data.optJSONObject("me") == null ? new JSONObject() : data.optJSONObject("me");
		people.clear();
		friends.clear();
		posts.clear();
		scores.clear();
		requests.clear();
		people.put(me.optString("id"), me);
		JSONArray list = data.optJSONArray("friends");
		for (int i = 0; list != null && i < list.length(); i++) {
			people.put(list.optJSONObject(i).optString("id"), list.optJSONObject(i));
			friends.add(list.optJSONObject(i).optString("id"));
		}
		list = data.optJSONArray("people");
		for (int i = 0; list != null && i < list.length(); i++)
			people.put(list.optJSONObject(i).optString("id"), list.optJSONObject(i));
	}

	/** The data from the JSON file that -Dfacebook.graph names, or none. */
	public static void load() throws Exception {
		String file = System.getProperty("facebook.graph");
		load(file == null ? new JSONObject() : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")));
	}

	public static List<JSONObject> posts() {
		return posts;
	}

	public static List<JSONObject> scores() {
		return scores;
	}

	public static Map<String, JSONObject> requests() {
		return requests;
	}

	static synchronized Response answer(Request request) {
		try {
			if (request.session == null || !request.session.isOpened())
				return error(request, 190, "An active access token must be used to query information about the current user.");
			String path = request.graphPath;
			Bundle params = request.getParameters();
			switch (request.httpMethod) {
			case GET:
				if (path.equals("me"))
					return answer(request, me);
				if (path.equals("me/friends") || path.equals("me/invitable_friends")) {
					JSONArray data = new JSONArray();
					for (String id : friends)
						if (people.get(id).optBoolean("installed") == path.equals("me/friends"))
							data.put(people.get(id));
					return answer(request, new JSONObject().put("data", data));
				}
				if (path.isEmpty() && params.getString("ids") != null) {
					JSONObject found = new JSONObject();
					for (String id : params.getString("ids").split(",")) {
						if (!people.containsKey(id.trim()))
							return error(request, 803, "Some of the aliases you requested do not exist: " + id.trim());
						found.put(id.trim(), people.get(id.trim()));
					}
					return answer(request, found);
				}
				if (people.containsKey(path))
					return answer(request, people.get(path));
				if (requests.containsKey(path))
					return answer(request, requests.get(path));
				break;
			case POST:
				if (!request.session.getPermissions().contains("publish_actions"))
					return error(request, 200, "The user hasn't authorized the application to perform this action");
				if (path.equals("me/feed")) {
					return answer(request, new JSONObject().put("id", post(params)));
				}
				if (path.equals("me/scores")) {
					scores.add(new JSONObject().put("user", me.optString("id")).put("score", params.getInt("score")));
					return answer(request, new JSONObject().put("success", true));
				}
				break;
			case DELETE:
				int cut = path.lastIndexOf('_');
				if (cut > 0 && requests.remove(path.substring(0, cut)) != null)
					return answer(request, new JSONObject().put("success", true));
				break;
			}
			return error(request, 2500, "Unknown path components: /" + path);
		} catch (JSONException e) {
			return error(request, 100, e.getMessage());
		}
	}

	/** Records a post on the user's feed and answers its id. */
	public static synchronized String post(Bundle params) {
		String id = me.optString("id") + "_" + (++lastId);
		posts.add(record(id, params));
		return id;
	}

	/** Records an app request from the user to the comma-separated ids in "to" and answers its id. */
	public static synchronized String appRequest(Bundle params) {
		String id = String.valueOf(++lastId);
		requests.put(id, record(id, params));
		return id;
	}

	private static JSONObject record(String id, Bundle params) {
		try {
			JSONObject record = new JSONObject().put("id", id).put("from", me.optString("id"));
			for (String key : params.keySet())
				record.put(key, String.valueOf(params.get(key)));
			return record;
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
	}

	private static Response answer(Request request, JSONObject json) {
		return new Response(request, new GraphObject(json), null);
	}

	private static Response error(Request request, int code, String message) {
		return new Response(request, null, new FacebookRequestError(code, message));
	}
}
