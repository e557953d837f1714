// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
package com.facebook;

public final class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	public FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public FacebookException getException() {
		return new FacebookException("(#" + errorCode + ") " + errorMessage);
	}

	public boolean shouldNotifyUser() {
		return false;
	}
}
