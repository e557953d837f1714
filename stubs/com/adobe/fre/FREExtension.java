// Stand-in for Adobe AIR's com.adobe.fre API (the AIR runtime is a host, not served): a plain stand-in of the host.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
