// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context) {
	}
}
