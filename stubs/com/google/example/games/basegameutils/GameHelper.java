// Stand-in for BaseGameUtils' GameHelper (Google Play games sample code over a sign-in service): a plain stand-in.
package com.google.example.games.basegameutils;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_PLUS = 0x02;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static class SignInFailureReason {
		private final int activityResultCode;

		public SignInFailureReason(int activityResultCode) {
			this.activityResultCode = activityResultCode;
		}

		public int getActivityResultCode() {
			return activityResultCode;
		}
	}
}
