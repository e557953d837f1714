// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
// The share dialog is the Facebook app's share screen (ShareActivity), shown for a result: the user posts
// what is given, GraphService records it, and its post id comes back in the result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.GraphService;

public class FacebookDialog {
	private final Activity activity;
	private final Bundle params;
	private final int requestCode;

	FacebookDialog(Activity activity, Bundle params, int requestCode) {
		this.activity = activity;
		this.params = params;
		this.requestCode = requestCode;
	}

	public void present() {
		activity.startActivityForResult(new Intent(activity, ShareActivity.class).putExtras(params), requestCode);
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Bundle params = new Bundle();
		private int requestCode = 0xfacade;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		private ShareDialogBuilder put(String key, String value) {
			params.putString(key, value);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			return put("link", link);
		}

		public ShareDialogBuilder setCaption(String caption) {
			return put("caption", caption);
		}

		public ShareDialogBuilder setDescription(String description) {
			return put("description", description);
		}

		public ShareDialogBuilder setName(String name) {
			return put("name", name);
		}

		public ShareDialogBuilder setPicture(String picture) {
			return put("picture", picture);
		}

		public ShareDialogBuilder setRef(String ref) {
			return put("ref", ref);
		}

		public ShareDialogBuilder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public boolean canPresent() {
			return true;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, params, requestCode);
		}
	}

	public static class ShareActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle post = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
			setResult(RESULT_OK, new Intent().putExtra("com.facebook.platform.extra.POST_ID", GraphService.post(post)));
			finish();
		}
	}
}
