// Stand-in for Adobe AIR's com.adobe.fre API (the AIR runtime is a host, not served): a plain stand-in of the host.
// An ActionScript Array.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FREArray extends FREObject {
	final List<FREObject> elements = new ArrayList<FREObject>();

	public static FREArray newArray(int numElements) throws FREASErrorException, FREWrongThreadException {
		FREArray array = new FREArray();
		array.elements.addAll(Collections.nCopies(numElements, (FREObject) null));
		return array;
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return elements.size();
	}

	public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
		return elements.get((int) index);
	}

	public void setObjectAt(long index, FREObject value)
			throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
		while (elements.size() <= index)
			elements.add(null);
		// This stub never checks the thread, unlike AIR, which throws FREWrongThreadException when
		// called outside the running function's thread.
		elements.set((int) index, value);
	}

	@Override
	public String toString() {
		return elements.toString();
	}
}
