package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.plus.model.people.Person;
import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;

import org.json.JSONObject;

/**
 * Singleton class managing Google+ functionality. This class is used for communication between
 * native code and internal classes within MSDK.
 * </p>
 * The work of this manager is performed in {@link GooglePlayActivity}, which reports its
 * results back here for the callbacks to native code.
 * </p>
 * This class also holds the cached information of the signed in user.
 */
public final class GooglePlusManager {
    // Singleton instance of this class
    private static final GooglePlusManager INSTANCE = new GooglePlusManager();

    // Person object holding general user information
    private Person mUserPerson = null;

    // User's Google ID, formatted in a string
    private String mCurrentUserID = null;

    // Action currently being performed (or NONE if no action is being performed)
    private GooglePlayActivity.Action mCurrentActivityAction;

    // Extra logging is turned on
    private boolean mExtraLogging = false;

    // Users whose minimum age is below this are underage
    private static final int MINIMUM_AGE = 13;

    // Native methods: no native library on Android, they hand over to the Java MSDK core
    private Activity getCurrentActivityNative() {
        return MSDKWrapper.getInstance().getActivity();
    }
    private void openSessionCompleteNative(long context, long nativeCallbackPointer,
            int status) {
        // Status-only, data-only and status-with-data results each use the matching
        // MSDKWrapper.complete overload.
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
    private void closeSessionCompleteNative(long context, long nativeCallbackPointer,
            int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
    private void getCurrentUserCompleteNative(long context, long nativeCallbackPointer,
            String data) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, data);
    }
    private void getFriendsCompleteNative(long context, long nativeCallbackPointer,
            int status, String data) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status, data);
    }
    private void publishActivityCompleteNative(long context, long nativeCallbackPointer,
            int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
    private void publishActivityWithDialogCompleteNative(long context,
            long nativeCallbackPointer, int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
    private void unlockAchievementCompleteNative(long context, long nativeCallbackPointer,
            int status, String achievementId) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status, achievementId);
    }
    private void viewAchievementsCompleteNative(long context, long nativeCallbackPointer,
            int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }

    // The only time this will be called is at the static class constructor
    private GooglePlusManager() {
        // INSTANCE is still null while the static initializer runs this, so only that first
        // construction passes and any later one throws.
        if (INSTANCE != null)
            throw new IllegalStateException("GooglePlusManager is already instantiated");
        // NONE means no GooglePlayActivity is in flight, and startGooglePlayActivity only launches
        // while it holds NONE.
        mCurrentActivityAction = GooglePlayActivity.Action.NONE;
    }

    // Returns the instance of this class
    public static GooglePlusManager getInstance() {
        return INSTANCE;
    }

    // Sets the cached Person object of the user and the user ID
    public void setUserPerson(Person value) {
        // A null value leaves the previously cached person and ID in place.
        if (value != null) {
            mUserPerson = value;
            mCurrentUserID = mUserPerson.getId();
        } else {
            Logger.e("GooglePlusManager::setUserPerson() passed a null value");
        }
    }

    // Returns the current User ID
    public String getCurrentUserID() {
        return mCurrentUserID;
    }

    // Calculates on demand whether the current user is underage (<13 yrs)
    public boolean isUnderage() {
        boolean aUnderage = false;
        if (mUserPerson != null && mUserPerson.hasAgeRange()) {
            Person.AgeRange userRange = mUserPerson.getAgeRange();
            if (userRange.hasMin() && userRange.getMin() < MINIMUM_AGE) {
                aUnderage = true;
            }
        }
        return aUnderage;
    }

    // Starts the GooglePlayActivity and returns the status that the action was performed
    private MSDKStatus startGooglePlayActivity(GooglePlayActivity.Action action,
            long context, long nativeCallbackPointer, Bundle extraParams) {
        // Get the current activity from native code
        Activity activity = getCurrentActivityNative();
        MSDKStatus aStatus;

        // Check if valid and if session is opened
        if (activity == null) {
            aStatus = MSDKStatus.INTERNAL_ERROR;
        } else if (action != GooglePlayActivity.Action.LOGIN &&
                getSessionState() != MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative()) {
            aStatus = MSDKStatus.INVALID_STATE;
        } else if (mCurrentActivityAction.equals(GooglePlayActivity.Action.NONE)) {
            Logger.d("GooglePlusManager::startGooglePlayActivity() - " + action.toString());

            // Start the GooglePlayActivity with the appropriate parameters
            Intent intent = new Intent(activity, GooglePlayActivity.class);
            intent.putExtra(GooglePlayActivity.REQUEST_CODE_KEY, action);
            intent.putExtra(GooglePlayActivity.CONTEXT_KEY, context);
            intent.putExtra(GooglePlayActivity.NATIVE_CALLBACK_KEY, nativeCallbackPointer);
            intent.putExtra(GooglePlayActivity.EXTRA_LOGGING_KEY, mExtraLogging);
            if (extraParams != null) {
                intent.putExtra("extraParams", extraParams);
            }
            // Set before startActivity so a second request made before the activity appears is
            // already refused.
            mCurrentActivityAction = action;
            activity.startActivity(intent);

            // Report success
            aStatus = MSDKStatus.SUCCESS;
        } else {
            // Activity is either on screen or about to pop on screen, so don't start another
            Logger.e("GooglePlusManager::startGooglePlayActivity: Action "
                + mCurrentActivityAction.toString()
                + " is already on screen. Please wait until previous action is finished.");
            aStatus = MSDKStatus.OPERATION_IN_PROGRESS;
        }
        return aStatus;
    }

    // The GooglePlayActivity will return its results here
    public void googlePlayActivityResult(MSDKStatus status, long context,
            long nativeCallbackPointer, Object extra) {
        Logger.d("GooglePlusManager::googlePlayActivityResult() - " + status.toString());

        // Report the action status back to the native callback
        switch (mCurrentActivityAction) {
            case LOGIN: {
                // Determine whether user is underage or not after login
                status = isUnderage() ? MSDKStatus.USER_UNDERAGE : status;
                openSessionCompleteNative(context, nativeCallbackPointer, status.getNative());
                break;
            }
            case LOGOUT:
                closeSessionCompleteNative(context, nativeCallbackPointer, status.getNative());
                break;
            case GET_FRIENDS:
                getFriendsCompleteNative(context, nativeCallbackPointer, status.getNative(),
                                            extra == null ? null : extra.toString());
                break;
            case PUBLISH_ACTIVITY_WITH_DIALOG:
                publishActivityWithDialogCompleteNative(context, nativeCallbackPointer,
                                                        status.getNative());
                break;
            case UNLOCK_ACHIEVEMENT:
                unlockAchievementCompleteNative(context, nativeCallbackPointer, status.getNative(),
                    extra == null ? null : extra.toString());
                break;
            case VIEW_ACHIEVEMENTS:
                viewAchievementsCompleteNative(context, nativeCallbackPointer, status.getNative());
                break;
            default:
                break;
        }

        // Now that it is finished, the current action is NONE
        mCurrentActivityAction = GooglePlayActivity.Action.NONE;
    }

    /*********************************************************************************************
    **********************************************************************************************
    These section of methods perform the core native to MSDK requests. These methods should return
    immediately, opting to report their respective results through the
    nativeCallbackPointer parameter which is a reference to the C++ callback object that should be
    notified.
    **********************************************************************************************
    *********************************************************************************************/

    public int openSession(long context, long nativeCallbackPointer, boolean extraLogging) {
        Logger.d("GooglePlusManager::openSession()");
        // The logging flag applies to every later activity, not just this login.
        mExtraLogging = extraLogging;
        return startGooglePlayActivity(GooglePlayActivity.Action.LOGIN,
            context, nativeCallbackPointer, null).getNative();
    }

    public int getSessionState() {
        // Logged in here only means a person is cached from a successful LOGIN.
        return mUserPerson != null ?  MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative()
                : MSDKSessionState.NOT_LOGGED_IN.getNative();
    }

    public String getSessionToken() {
        // No session token.
        return null;
    }

    public int closeSession(long context, long nativeCallbackPointer) {
        Logger.d("GooglePlusManager::closeSession()");
        // The cache is cleared as soon as the logout activity starts, before its result arrives,
        // so the session reads NOT_LOGGED_IN from then on.
        int aStatus = startGooglePlayActivity(GooglePlayActivity.Action.LOGOUT,
                                        context, nativeCallbackPointer, null).getNative();
        // the user stays signed in when the logout could not start
        if (aStatus == MSDKStatus.SUCCESS.getNative()) {
            mUserPerson = null;
            mCurrentUserID = null;
        }
        return aStatus;
    }

    // This function will always be synchronous
    public int getCurrentUser(long context, long nativeCallbackPointer) {
        // The callback fires before returning and only on SUCCESS. Without a cached person the
        // method returns INVALID_STATE and no callback is made.
        int aStatus;
        if (mUserPerson == null) {
            aStatus = MSDKStatus.INVALID_STATE.getNative();
        } else {
            StringBuilder personSB = new StringBuilder(256);
            appendPersonToSB(mUserPerson, personSB);

            getCurrentUserCompleteNative(context, nativeCallbackPointer, personSB.toString());
            aStatus = MSDKStatus.SUCCESS.getNative();
        }

        return aStatus;
    }

    public int getFriends(long context, long nativeCallbackPointer) {
        Logger.d("GooglePlusManager::getFriends()");
        return startGooglePlayActivity(GooglePlayActivity.Action.GET_FRIENDS,
            context, nativeCallbackPointer, null).getNative();
    }

    /**
     * Writes one JSON object with strings escaped by JSONObject.quote. user_id is always present,
     * and every other field only when the person has it.
     */
    public void appendPersonToSB(Person person, StringBuilder personSB) {
        personSB.append("{\"user_id\":").append(JSONObject.quote(person.getId()));

        if (person.hasDisplayName()) {
            personSB.append(",\"name\":").append(JSONObject.quote(person.getDisplayName()));
            // the first word, and the rest as the last name
            String[] parts = person.getDisplayName().split(" ", 2);
            if (parts.length > 0) {
                personSB.append(",\"first_name\":").append(JSONObject.quote(parts[0]));
                if (parts.length > 1) {
                    personSB.append(",\"last_name\":")
                        .append(JSONObject.quote(parts[1]));
                }
            }
        }
        if (person.hasGender()) {
            // Gender values other than these three write no gender field.
            switch (person.getGender()) {
                case Person.Gender.FEMALE:
                    personSB.append(",\"gender\":\"female\"");
                    break;
                case Person.Gender.MALE:
                    personSB.append(",\"gender\":\"male\"");
                    break;
                case Person.Gender.OTHER:
                    personSB.append(",\"gender\":\"other\"");
                    break;
                default:
                    break;
            }
        }
        if (person.hasImage()) {
            Person.Image image =  person.getImage();
            if (image.hasUrl()) {
                personSB.append(",\"image\":").append(JSONObject.quote(image.getUrl()));
            }
        }
        personSB.append("}");
    }

    // This function will always be synchronous
    public int publishActivity(long context, long nativeCallbackPointer) {
        // No silent posting. All posting is done through system dialog.
        return MSDKStatus.NOT_IMPLEMENTED.getNative();
    }

    public int publishActivityWithDialog(long context, long nativeCallbackPointer,
                                            Bundle activityParams) {
        // The PUBLISH case reads LINK_BODY, BODY and LINK_URL from these params.
        return startGooglePlayActivity(
            GooglePlayActivity.Action.PUBLISH_ACTIVITY_WITH_DIALOG,
                context, nativeCallbackPointer, activityParams).getNative();
    }

    public int unlockAchievement(long context, String achievementId, long nativeCallbackPointer) {
        Logger.d("GooglePlusManager::unlockAchievement()");
        Bundle params = new Bundle();
        // performAction reads the id back from this key.
        params.putString("achievementId", achievementId);
        return startGooglePlayActivity(GooglePlayActivity.Action.UNLOCK_ACHIEVEMENT,
            context, nativeCallbackPointer, params).getNative();
    }

    public int viewAchievements(long context, long nativeCallbackPointer) {
        Logger.d("GooglePlusManager::viewAchievements()");
        return startGooglePlayActivity(GooglePlayActivity.Action.VIEW_ACHIEVEMENTS,
            context, nativeCallbackPointer, null).getNative();
    }
}
