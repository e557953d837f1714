package com.evtetec.extensions.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

// Keeps the device's OpenUDID in the SharedPreferences that OpenUDID_service answers from
public class OpenUDID_manager {
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String PREF_KEY = "openudid";
    private static final String TAG = "OpenUDID";
    private static String OpenUDID = null;

    // Reads the stored OpenUDID, making and storing one when none is there
    public static void sync(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        OpenUDID = preferences.getString(PREF_KEY, null);
        if (OpenUDID == null) {
            OpenUDID = String.format("%016x", new SecureRandom().nextLong());
            preferences.edit().putString(PREF_KEY, OpenUDID).commit();
            Log.d(TAG, "Generated OpenUDID " + OpenUDID);
        }
    }

    public static boolean isInitialized() {
        return OpenUDID != null;
    }

    public static String getOpenUDID() {
        return OpenUDID;
    }
}
