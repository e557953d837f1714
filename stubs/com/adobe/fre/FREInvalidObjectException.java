// Stand-in for Adobe AIR's com.adobe.fre API (the AIR runtime is a host, not served): a plain stand-in of the host.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
	public FREInvalidObjectException() {
	}

	public FREInvalidObjectException(String message) {
		super(message);
	}
}
