/*
 * Extension entry point that creates a device context for the runtime and loosens the thread
 * policy at startup.
 */
package com.evtetec.extensions.device;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StrictMode;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DeviceExtension implements FREExtension {
    private static final String KEY = "DeviceExtension";
    static final String STATUS = "status";
    private String tag = "com.evtetec.extensions.device.DeviceExtension";
    /**
     * Holds only the most recently created context; each createContext call replaces it.
     */
    private FREContext context;

    @Override
    public FREContext createContext(String contextType) {
        context = new DeviceContext();
        return context;
    }

    @Override
    public void dispose() {
        // Needs createContext to have run first, since context is otherwise null.
        context.dispose();
        context = null;
    }

    @SuppressLint("NewApi")
    @Override
    public void initialize() {
        // StrictMode thread policies exist from API 9; permitAll lets disk and network work run on
        // the calling thread without policy violations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

}
