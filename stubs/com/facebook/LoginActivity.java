// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
// The login screen: the user grants what is asked.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
