// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
// Opening a session, or asking for more permissions, shows the login screen (LoginActivity) for a result;
// the result handed to onActivityResult grants what was asked.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private String accessToken;
	private AuthorizationRequest pending;

	/**
	 * The context is ignored in this stub, unlike the Facebook SDK, which reads the app ID and
	 * token cache through it.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return isOpened() ? accessToken : null;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED, null);
	}

	public void openForRead(OpenRequest openRequest) {
		if (openRequest == null) {
			setState(SessionState.OPENED, null);
			return;
		}
		callbacks.add(openRequest.callback);
		authorize(openRequest, SessionState.OPENING);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		authorize(newPermissionsRequest, state);
	}

	private void authorize(AuthorizationRequest request, SessionState newState) {
		pending = request;
		state = newState;
		request.activity.startActivityForResult(new Intent(request.activity, LoginActivity.class), request.requestCode);
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (pending == null || requestCode != pending.requestCode)
			return false;
		AuthorizationRequest request = pending;
		pending = null;
		if (resultCode != Activity.RESULT_OK) {
			setState(state == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : state,
					new FacebookOperationCanceledException("Log in attempt aborted."));
			return true;
		}
		for (String permission : request.permissions)
			if (!permissions.contains(permission))
				permissions.add(permission);
		// The token is made up locally, unlike the Facebook SDK, which takes it from the login
		// result.
		accessToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
		setState(state == SessionState.OPENING ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
		return true;
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			if (callback != null)
				callback.call(this, newState, exception);
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", permissions:" + permissions + "}";
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	static class AuthorizationRequest {
		final Activity activity;
		List<String> permissions = new ArrayList<String>();
		int requestCode = 0xface;
		StatusCallback callback;

		AuthorizationRequest(Activity activity) {
			this.activity = activity;
		}
	}

	public static final class OpenRequest extends AuthorizationRequest {
		public OpenRequest(Activity activity) {
			super(activity);
		}

		public OpenRequest setPermissions(String... permissions) {
			this.permissions = Arrays.asList(permissions);
			return this;
		}

		/**
		 * The audience is ignored in this stub, unlike the Facebook SDK, which passes it to the
		 * login.
		 */
		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		/**
		 * The login behavior is ignored in this stub, unlike the Facebook SDK, which uses it to
		 * choose between the native app and a web dialog.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static final class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			this.permissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
	}
}
