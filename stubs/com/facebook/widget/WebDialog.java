// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
// The requests dialog: the user sends the request to the friends in "to" (and cancels when there are none);
// GraphService records it and its id comes back as the real dialog answers, with "request" and "to[i]".
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.GraphService;
import com.facebook.Session;

public class WebDialog {
	private final Session session;
	private final Bundle params;
	private final OnCompleteListener listener;

	WebDialog(Session session, Bundle params, OnCompleteListener listener) {
		this.session = session;
		this.params = params == null ? new Bundle() : params;
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session == null || !session.isOpened()) {
					listener.onComplete(null, new FacebookException("Attempted to use a session that was not open."));
					return;
				}
				String to = params.getString("to", "").trim();
				Bundle values = new Bundle();
				if (!to.isEmpty()) {
					Bundle request = new Bundle();
					for (String key : new String[] { "message", "title", "data", "to" })
						if (params.getString(key) != null)
							request.putString(key, params.getString(key));
					values.putString("request", GraphService.appRequest(request));
					String[] recipients = to.split(",");
					for (int i = 0; i < recipients.length; i++)
						values.putString("to[" + i + "]", recipients[i].trim());
				}
				listener.onComplete(values, null);
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.params = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, params, listener);
		}
	}
}
