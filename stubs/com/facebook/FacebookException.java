// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
