// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
// A request is answered by GraphService, the stand-in for the Graph API.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Request {
	final Session session;
	final String graphPath;
	final HttpMethod httpMethod;
	private Bundle parameters;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath == null ? "" : graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				// A null callback throws NullPointerException in this stub, unlike the Facebook
				// SDK, which checks for null and skips the call.
				callback.onCompleted(response.getGraphObject() == null ? null
						: new GraphUser(response.getGraphObject().getInnerJSONObject()), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, listCallback(callback));
	}

	public static Request newMyInvitableFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, "me/invitable_friends", null, HttpMethod.GET, listCallback(callback));
	}

	private static Callback listCallback(final GraphUserListCallback callback) {
		return new Callback() {
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					// An answer with no "data" array gives an empty list in this stub, unlike the
					// Facebook SDK, which passes null; a null callback throws here too.
					for (int i = 0; data != null && i < data.length(); i++)
						users.add(new GraphUser(data.optJSONObject(i)));
				}
				callback.onCompleted(users, response);
			}
		};
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		RequestAsyncTask task = new RequestAsyncTask(requests);
		task.execute();
		return task;
	}

	public RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public Callback getCallback() {
		return callback;
	}

	@Override
	public String toString() {
		return "{Request: " + httpMethod + " /" + graphPath + " " + parameters + "}";
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}
}
