// Stand-in for Google Play services' GooglePlayServicesRepairableException (ad and sign-in services): a plain stand-in.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	/**
	 * The real one also carries a message and a repair Intent.
	 */
	public GooglePlayServicesRepairableException(int errorCode) {
		super("Google Play services error " + errorCode);
	}
}
