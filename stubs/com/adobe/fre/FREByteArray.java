// Stand-in for Adobe AIR's com.adobe.fre API (the AIR runtime is a host, not served): a plain stand-in of the host.
// An ActionScript ByteArray; setting its "length" property resizes it.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject {
	byte[] bytes = new byte[0];
	private ByteBuffer acquired;

	public static FREByteArray newByteArray() throws FREASErrorException, FREWrongThreadException {
		return new FREByteArray();
	}

	@Override
	public void setProperty(String name, FREObject value)
			throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FREWrongThreadException {
		if ("length".equals(name))
			bytes = Arrays.copyOf(bytes, value.getAsInt());
		else
			super.setProperty(name, value);
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = ByteBuffer.wrap(bytes);
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return bytes.length;
	}

	public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException {
		return acquired;
	}

	public void release() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = null;
	}

	@Override
	public String toString() {
		return "ByteArray(" + bytes.length + " bytes)";
	}
}
