// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (ad and sign-in services): a plain stand-in.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	/**
	 * The real one also keeps the code in a public errorCode field.
	 */
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services error " + errorCode);
	}
}
