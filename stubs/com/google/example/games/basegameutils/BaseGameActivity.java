// Stand-in for BaseGameUtils' BaseGameActivity (Google Play games sample code over a sign-in service): a plain
// stand-in. On start it reports whether the user is signed in; a user-initiated sign-in grants what is asked.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServices;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	private final int requestedClients;

	protected BaseGameActivity(int requestedClients) {
		this.requestedClients = requestedClients;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (GooglePlayServices.signedIn)
			onSignInSucceeded();
		else
			onSignInFailed();
	}

	protected void enableDebugLog(boolean enabled, String tag) {
	}

	protected void beginUserInitiatedSignIn() {
		GooglePlayServices.signedIn = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				onSignInSucceeded();
			}
		});
	}

	protected boolean isSignedIn() {
		return GooglePlayServices.signedIn;
	}

	protected void signOut() {
		GooglePlayServices.signedIn = false;
	}

	protected boolean hasSignInError() {
		return false;
	}

	protected GameHelper.SignInFailureReason getSignInError() {
		return null;
	}

	protected PlusClient getPlusClient() {
		return (requestedClients & GameHelper.CLIENT_PLUS) != 0 ? new PlusClient() : null;
	}

	protected GamesClient getGamesClient() {
		return (requestedClients & GameHelper.CLIENT_GAMES) != 0 ? new GamesClient(this) : null;
	}
}
