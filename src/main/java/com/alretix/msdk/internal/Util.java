package com.alretix.msdk.internal;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

/**
 * Utility class
 */
public final class Util {
    /**
     * True for null as well as for a zero-length string.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
    
    /**
     * Asks the default ProxySelector which proxy to use for the given URL. Returns the address of
     * the first proxy in the list unless that proxy is DIRECT.
     */
    public static String getProxySetting(String proxyTestURL) {
        String proxyAddress = "";
        try {
            ProxySelector proxySelector = ProxySelector.getDefault();
            List<Proxy> proxyList = proxySelector.select(new URI(proxyTestURL));
            if (!proxyList.isEmpty()) {
                Proxy proxy = proxyList.get(0);
                if (proxy.type() != Proxy.Type.DIRECT) {
                    proxyAddress = proxy.address().toString();
                }
            }
        } catch (Exception e) {
            Logger.e("Unable to get device proxy settings: " + e.getMessage());
        }
        // The result is the empty string when no proxy applies or when any exception, such as a
        // malformed URL, was caught and logged.
        return proxyAddress;
    }
}
