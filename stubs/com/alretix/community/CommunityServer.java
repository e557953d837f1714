// Stand-in for the game's community server behind MSDKSocialNetwork.COMMUNITY (a game's server, not rebuilt):
// a small HTTP server on 127.0.0.1 holding players, handles, friends, neighbours and requests in memory,
// started by the runner (-Dcommunity.data names a JSON file, -Dcommunity.port its port) or by a test.
//
// Data: {"players": [{"msdkID", "gameAccountID", "handle", "facebook", "googleplus", "friends": [msdkID...],
//        "neighbors": [msdkID...]}], "requests": [{"from", "to": [msdkID...], "requestType", "message",
//        "requestTypeSpecificID"}]}
//
// Protocol: each call is a POST of a JSON object to a path; the answer is a JSON object whose "status" is an
// MSDKStatus value (0 SUCCESS). Every path but /login and /resolve takes the session's "token".
//   /login {"ids": {"facebook"|"googleplus": social ID}, "player": msdkID or absent}
//       -> {"player": user, "sessionToken"}, or status 14 (ID_MAPPING_CONFLICT_CASE_1) with a "conflict" id
//          when an ID belongs to a player other than the one logging in
//   /resolve {"conflict", "resolution": "overwrite"|"cancel"} -> as /login, or status 10 (USER_CANCELED)
//   /logout, /friends, /neighbors -> {"data": [user...]};  /strangers {"max"} -> {"data": [user...]}
//   /users {"ids": [msdkID...]} -> {"users": {msdkID: user}};  /handle {"handle"} -> {"player": user}
//   /requests/send {"request": MSDKRequest JSON} -> {"request": requestID}
//   /requests {"type" (optional), "start", "limit"} -> {"requests": [MSDKRequest JSON...], "types": [type...]}
//   /requests/reply {"reply": "accept"|"decline", "ids": [requestID...]} -> {"replied": [requestID...]}
// A user is {"user_id": msdkID, "name": handle, "msdkID", "gameAccountID"}.
package com.alretix.community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CommunityServer {
	private static final int SUCCESS = 0, INVALID_ARGUMENT = 2, NOT_FOUND = 6, NOT_AUTHORIZED = 7, USER_CANCELED = 10,
			ID_MAPPING_CONFLICT_CASE_1 = 14;

	private final HttpServer server;
	private final Map<String, JSONObject> players = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> requests = new ArrayList<JSONObject>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private final Map<String, JSONObject> conflicts = new LinkedHashMap<String, JSONObject>();
	private int lastId;

	private CommunityServer(int port, JSONObject data) throws Exception {
		JSONArray list = data.optJSONArray("players");
		for (int i = 0; list != null && i < list.length(); i++)
			players.put(list.getJSONObject(i).getString("msdkID"), list.getJSONObject(i));
		list = data.optJSONArray("requests");
		for (int i = 0; list != null && i < list.length(); i++)
			deliver(list.getJSONObject(i).getString("from"), list.getJSONObject(i));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1 with the given data; port 0 takes a free one. */
	public static CommunityServer start(int port, JSONObject data) throws Exception {
		return new CommunityServer(port, data);
	}

	/** The runner's server: data from the JSON file -Dcommunity.data names, on -Dcommunity.port (8090); or none. */
	public static CommunityServer start() throws Exception {
		String file = System.getProperty("community.data");
		return file == null ? null : start(Integer.getInteger("community.port", 8090),
				new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The server's players and the requests they hold, for a test to look at. */
	public synchronized JSONObject player(String msdkID) {
		return players.get(msdkID);
	}

	public synchronized List<JSONObject> requestsTo(String msdkID) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject request : requests)
			if (recipients(request).contains(msdkID))
				found.add(request);
		return found;
	}

	private void handle(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
			JSONObject answer;
			synchronized (this) {
				answer = answer(exchange.getRequestURI().getPath(), new JSONObject(body.toString("UTF-8")));
			}
			byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(400, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String path, JSONObject call) throws JSONException {
		if (path.equals("/login"))
			return login(call.getJSONObject("ids"), players.get(call.optString("player")));
		if (path.equals("/resolve")) {
			JSONObject conflict = conflicts.remove(call.optString("conflict"));
			if (conflict == null)
				return status(NOT_FOUND);
			if (!call.optString("resolution").equals("overwrite"))
				return status(USER_CANCELED);
			JSONObject player = players.get(conflict.getString("player"));
			JSONObject ids = conflict.getJSONObject("ids");
			for (String sn : names(ids))
				for (JSONObject other : players.values())
					if (ids.getString(sn).equals(other.optString(sn)))
						other.remove(sn);
			return loggedIn(player, ids);
		}
		JSONObject player = players.get(sessions.get(call.optString("token")));
		if (player == null)
			return status(NOT_AUTHORIZED);
		String me = player.getString("msdkID");
		switch (path) {
		case "/logout":
			sessions.remove(call.optString("token"));
			return status(SUCCESS);
		case "/friends":
			return users(player.optJSONArray("friends"));
		case "/neighbors":
			return users(player.optJSONArray("neighbors"));
		case "/strangers": {
			JSONArray strangers = new JSONArray();
			List<String> friends = strings(player.optJSONArray("friends"));
			for (String id : players.keySet())
				if (!id.equals(me) && !friends.contains(id) && strangers.length() < call.optInt("max"))
					strangers.put(id);
			return users(strangers);
		}
		case "/users": {
			JSONObject found = new JSONObject();
			for (String id : strings(call.optJSONArray("ids"))) {
				if (!players.containsKey(id))
					return status(NOT_FOUND);
				found.put(id, user(players.get(id)));
			}
			return status(SUCCESS).put("users", found);
		}
		case "/handle":
			if (call.optString("handle").trim().isEmpty())
				return status(INVALID_ARGUMENT);
			player.put("handle", call.getString("handle"));
			return status(SUCCESS).put("player", user(player));
		case "/requests/send": {
			JSONObject request = call.getJSONObject("request");
			JSONArray to = request.optJSONObject("recipients") == null ? null : request.getJSONObject("recipients").optJSONArray("array");
			if (to == null || to.length() == 0)
				return status(INVALID_ARGUMENT);
			for (String id : strings(to))
				if (!players.containsKey(id))
					return status(NOT_FOUND);
			request.put("to", to);
			return status(SUCCESS).put("request", deliver(me, request));
		}
		case "/requests": {
			JSONArray page = new JSONArray();
			JSONArray types = new JSONArray();
			List<JSONObject> mine = requestsTo(me);
			int matched = 0;
			for (JSONObject request : mine) {
				int type = request.getInt("requestType");
				if (!strings(types).contains(String.valueOf(type)))
					types.put(type);
				if ((!call.has("type") || call.getInt("type") == type) && matched++ >= call.optInt("start")
						&& (call.optInt("limit") <= 0 || page.length() < call.optInt("limit")))
					page.put(request);
			}
			return status(SUCCESS).put("requests", page).put("types", types);
		}
		case "/requests/reply": {
			JSONArray replied = new JSONArray();
			for (String id : strings(call.optJSONArray("ids")))
				for (JSONObject request : requestsTo(me))
					if (request.getString("requestID").equals(id)) {
						request.put("to", without(request.getJSONArray("to"), me));
						replied.put(id);
					}
			return status(SUCCESS).put("replied", replied);
		}
		default:
			return status(NOT_FOUND);
		}
	}

	// The player logging in: the owner of the given IDs, or the player the device had, or a new one
	private JSONObject login(JSONObject ids, JSONObject player) throws JSONException {
		for (String sn : names(ids))
			for (JSONObject owner : players.values())
				if (ids.getString(sn).equals(owner.optString(sn))) {
					if (player == null)
						player = owner;
					else if (player != owner) {
						String conflict = String.valueOf(++lastId);
						conflicts.put(conflict, new JSONObject().put("player", player.getString("msdkID")).put("ids", ids));
						return status(ID_MAPPING_CONFLICT_CASE_1).put("conflict", conflict);
					}
				}
		if (player == null) {
			String id = "p" + (++lastId);
			player = new JSONObject().put("msdkID", id).put("gameAccountID", "ga" + lastId).put("handle", "Player" + lastId);
			players.put(id, player);
		}
		return loggedIn(player, ids);
	}

	private JSONObject loggedIn(JSONObject player, JSONObject ids) throws JSONException {
		for (String sn : names(ids))
			player.put(sn, ids.getString(sn));
		String token = UUID.randomUUID().toString();
		sessions.put(token, player.getString("msdkID"));
		return status(SUCCESS).put("player", user(player)).put("sessionToken", token);
	}

	private String deliver(String from, JSONObject request) throws JSONException {
		String id = "r" + (++lastId);
		JSONObject sender = players.get(from);
		request.put("type", "MSDKRequest").put("requestID", id).put("timestamp", System.currentTimeMillis() / 1000)
				.put("recipients", new JSONObject().put("type", "MSDKArray").put("array", request.getJSONArray("to")));
		if (sender != null)
			request.put("sender", new JSONObject().put("type", "MSDKUser").put("sn", 8)
					.put("community", new JSONObject().put("user_id", from).put("name", sender.optString("handle")))
					.put("msdkID", from));
		requests.add(request);
		return id;
	}

	private JSONObject users(JSONArray ids) throws JSONException {
		JSONArray data = new JSONArray();
		for (String id : strings(ids))
			if (players.containsKey(id))
				data.put(user(players.get(id)));
		return status(SUCCESS).put("data", data);
	}

	private static JSONObject user(JSONObject player) throws JSONException {
		return new JSONObject().put("user_id", player.getString("msdkID")).put("name", player.optString("handle"))
				.put("msdkID", player.getString("msdkID")).put("gameAccountID", player.optString("gameAccountID"));
	}

	private static JSONObject status(int status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static List<String> recipients(JSONObject request) {
		return strings(request.optJSONArray("to"));
	}

	private static JSONArray without(JSONArray ids, String id) {
		JSONArray rest = new JSONArray();
		for (String other : strings(ids))
			if (!other.equals(id))
				rest.put(other);
		return rest;
	}

	private static List<String> names(JSONObject object) {
		List<String> names = new ArrayList<String>();
		for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); )
			names.add(keys.next());
		return names;
	}

	private static List<String> strings(JSONArray array) {
		List<String> strings = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++)
			strings.add(array.optString(i));
		return strings;
	}
}
