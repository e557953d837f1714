/*
 * Acts as the AIR native extension entry point. initialize fetches the MSDKWrapper singleton and
 * creates two static maps, and createContext builds the MSDKContext held in extensionContext.
 * Static helpers store, read and remove a status and a result object per string key, so results
 * outlive a single call. dispose drops both context references but keeps the wrapper and the maps.
 */
package com.alretix.msdk.wrapper.air.androidlib;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;

import java.util.HashMap;

public class MSDK implements FREExtension {
    public static final String TAG = "MSDK";
    public static Context appContext = null;
    public static FREContext extensionContext = null;
    public static MSDKWrapper mMSDKWrapper = null;
    /**
     * Both maps stay null until initialize runs, so the static helpers throw NullPointerException
     * if called earlier.
     */
    private static HashMap<String, Object> mResultMap = null;
    private static HashMap<String, MSDKStatus> mStatusMap = null;

    @Override
    public FREContext createContext(String contextType) {
        extensionContext = new MSDKContext();
        return extensionContext;
    }

    @Override
    public void dispose() {
        appContext = null;
        extensionContext = null;
        Log.d(TAG, "Extension disposed.");
    }

    @Override
    public void initialize() {
        mMSDKWrapper = MSDKWrapper.getInstance();
        mResultMap = new HashMap<>();
        mStatusMap = new HashMap<>();
        Log.d(TAG, "Extension initialized.");
    }

    /**
     * A null key is ignored; a null status or object leaves that map's existing entry, so a key
     * can hold a status without a result; a repeated key overwrites.
     */
    public static void addResult(String key, MSDKStatus status, Object object) {
        if (key != null) {
            if (status != null) {
                mStatusMap.put(key, status);
            }
            if (object != null) {
                mResultMap.put(key, object);
            }
        }
    }

    /**
     * Clears the key from both maps, so a later lookup on either returns null.
     */
    public static void removeResult(String key) {
        if (mResultMap.containsKey(key)) {
            mResultMap.remove(key);
        }
        if (mStatusMap.containsKey(key)) {
            mStatusMap.remove(key);
        }
    }

    /**
     * Null values are never stored, so null here always means the key is absent.
     */
    public static Object getResultByKey(String key) {
        if (mResultMap.containsKey(key)) {
            return mResultMap.get(key);
        }
        return null;
    }

    public static MSDKStatus getStatusByKey(String key) {
        if (mStatusMap.containsKey(key)) {
            return mStatusMap.get(key);
        }
        return null;
    }

    public static int getResourceId(String resourceName) {
        int resourceID = 0;
        try {
            // Before createContext, or after dispose, extensionContext is null; the resulting
            // exception is caught and 0 is returned.
            resourceID = extensionContext.getResourceId(resourceName);
        } catch (Exception ex) {
            Log.e(TAG, "MSDK::getResourceId() for " + resourceName + " caused exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        return resourceID;
    }
}
