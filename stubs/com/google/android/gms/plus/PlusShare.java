// Stand-in for Google Play services (Google+ and Games, sign-in services; not rebuilt): a plain stand-in, called members only.
// The share box is Google+'s share screen (ShareActivity), shown for a result: the user shares what is given.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServices;

public final class PlusShare {
	public static class Builder {
		private final Intent intent;

		public Builder(Activity activity) {
			intent = new Intent(activity, ShareActivity.class);
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra("com.google.android.apps.plus.CONTENT_URL", uri.toString());
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}

	public static class ShareActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String url = getIntent().getStringExtra("com.google.android.apps.plus.CONTENT_URL");
			GooglePlayServices.shares.add(getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT) + (url == null ? "" : " " + url));
			setResult(RESULT_OK);
			finish();
		}
	}
}
