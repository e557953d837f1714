/*
 * Runs one Google Play Games or Google+ request in a short-lived Activity and reports its result
 * back to GooglePlusManager. GooglePlusManager starts it with an intent carrying the Action, an
 * opaque context value and a callback pointer. onCreate reads these, the base class signs in, and
 * onSignInSucceeded runs performAction. Some actions finish at once; others start work whose
 * result comes back through onActivityResult, onAchievementUpdated or onPeopleLoaded. Each path
 * ends in actionFinished, which reports the result, sets mFinished and closes the Activity;
 * onDestroy reports INVALID_STATE if nothing was reported yet.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;
import com.alretix.msdk.MSDKActivityKey;
import com.alretix.msdk.MSDKStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wrapper Activity for the Google Play Android Library.
 * </p>
 * Relies on {@link GooglePlusManager} allowing only one action at a time.
 */
public final class GooglePlayActivity extends BaseGameActivity
        implements OnAchievementUpdatedListener, PlusClient.OnPeopleLoadedListener {

    /**
     * Request codes for the activities this class starts, so onActivityResult can tell their
     * results apart; any other code is passed to the base class.
     */
    private static final int REQUEST_CODE_SHARE = 1;
    private static final int VIEW_ACHIEVEMENTS_CODE = 2;
    /**
     * Milliseconds to wait before reporting a successful achievement unlock.
     */
    private static final long ACHIEVEMENT_DELAY = 3000;

    /**
     * Intent extra keys that GooglePlusManager.startGooglePlayActivity fills in and onCreate reads
     * back.
     */
    public static final String REQUEST_CODE_KEY = "REQUEST_CODE";
    public static final String CONTEXT_KEY = "CONTEXT";
    public static final String NATIVE_CALLBACK_KEY = "NATIVE_CALLBACK";
    public static final String EXTRA_LOGGING_KEY = "EXTRA_LOGGING";

    public enum Action {
        NONE,
        LOGIN,
        LOGOUT,
        PUBLISH_ACTIVITY_WITH_DIALOG,
        UNLOCK_ACHIEVEMENT,
        INCREMENT_ACHIEVEMENT,
        VIEW_ACHIEVEMENTS,
        GET_ACHIEVEMENTS,
        GET_FRIENDS
    };

    // The action we are currently performing
    private Action mAction;

    // True if the Activity started
    private boolean mStarted = false;
    // True if the action is finished and the result reported
    private boolean mFinished = false;

    // True if the user is not logged in
    private boolean mUserSignOnRequired = false;
    // True if we made an attempt
    private boolean mTriedUserSignOn = false;

    // Application specific context, passed into Activity as is and returned back to the MSDK
    private long mContext;

    // Pointer to the native object that handles the callback
    private long mNativeCallbackPointer;

    // Client API object that performs Google Plus requests
    private PlusClient mPlusClient;

    // Client API object that performs Games requests
    private GamesClient mGamesClient;

    public GooglePlayActivity() {
        // Request the Games and Google Plus clients.
        super(GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // Without an action there is nothing to run, so the error is reported at once and the
        // Activity finishes; mFinished is then set, so onDestroy does not report a second time.
        if (data == null || !data.hasExtra(REQUEST_CODE_KEY)) {
            Logger.e("GooglePlayActivity::onCreate() - Data is null or "
                    + "does not contain REQUEST_CODE_KEY");
            actionFinished(MSDKStatus.INTERNAL_ERROR);
            return;
        }
        mAction = (Action)data.getSerializableExtra(REQUEST_CODE_KEY);
        if (mAction == null) {
            Logger.e("GooglePlayActivity::onCreate() - Unable to get REQUEST_CODE_KEY as Action");
            actionFinished(MSDKStatus.INTERNAL_ERROR);
            return;
        }
        // A missing extra defaults to 0. Both values are only carried through and handed back
        // unchanged in actionFinished.
        mContext = data.getLongExtra(CONTEXT_KEY, 0);
        mNativeCallbackPointer = data.getLongExtra(NATIVE_CALLBACK_KEY, 0);

        enableDebugLog(data.getBooleanExtra(EXTRA_LOGGING_KEY, false), "GooglePlayActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("GooglePlayActivity::onResume()");

        // If the User Sign On has not yet been attempted and
        // onSignInFailed has been called, make the sign on call
        if ((!mTriedUserSignOn) && mUserSignOnRequired) {
            mTriedUserSignOn = true;
            Logger.d("GooglePlayActivity::onResume() - beginUserInitiatedSignIn");
            beginUserInitiatedSignIn();
        }

        // We are now fully started and are able to take action
        mStarted = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mFinished) {
            Logger.e("GooglePlayActivity::onDestroy() - Called before action was finished");
            actionFinished(MSDKStatus.INVALID_STATE);
        }
    }

    @Override
    public void onSignInFailed() {
        Logger.d("GooglePlayActivity::onSignInFailed()");

        // If the User Sign On has already been attempted and it failed
        if (mTriedUserSignOn) {

            // Report sign on error to the wrapper class
            if (hasSignInError()) {
                GameHelper.SignInFailureReason reason = getSignInError();
                // The activity result code from the failed attempt picks the status: 10002 gives
                // NETWORK_ERROR, 10004 gives CONFIGURATION_ERROR, and any other code gives
                // GENERIC_ERROR.
                int errorCode = reason.getActivityResultCode();
                switch (errorCode) {
                case 10002:
                    actionFinished(MSDKStatus.NETWORK_ERROR);
                    break;
                case 10004:
                    actionFinished(MSDKStatus.CONFIGURATION_ERROR);
                    break;
                default:
                    actionFinished(MSDKStatus.GENERIC_ERROR);
                    break;
                }
            } else {
                // User canceled
                actionFinished(MSDKStatus.USER_CANCELED);
            }
        // Otherwise, User Sign On has not been attempted yet
        } else {
            Logger.d("GooglePlayActivity::onSignInFailed() - User sign on required");
            mUserSignOnRequired = true;

            // Conditionally attempt to Login if the conditions are valid
            if ((!mTriedUserSignOn) && mStarted) {
                mTriedUserSignOn = true;
                Logger.d("GooglePlayActivity::onSignInFailed() - beginUserInitiatedSignIn");
                beginUserInitiatedSignIn();
            }
        }
    }

    @Override
    public void onSignInSucceeded() {
        Logger.d("GooglePlayActivity::onSignInSucceeded()");

        // Get the Google Plus and Games clients
        mPlusClient = getPlusClient();
        mGamesClient = getGamesClient();

        // Perform the action and report any errors
        if (mPlusClient == null || mGamesClient == null || !performAction()) {
            actionFinished(MSDKStatus.INTERNAL_ERROR);
        }
    }

    /**
     * Returns true once the action has been handled. LOGIN, LOGOUT and an UNLOCK_ACHIEVEMENT
     * without an id finish inside this method. The other handled actions only start their work and
     * report later from a callback.
     */
    private boolean performAction() {
        boolean result = false;
        Logger.d("GooglePlayActivity::performAction() - " + mAction.toString());

        if (isSignedIn() == false) {
            Logger.e("GooglePlayActivity::performAction() - "
                    + "User is not signed in to GamesClient or PlusClient.");
        } else {
            Intent intent = getIntent();
            Bundle extraParams = null;
            if (intent != null) {
                extraParams = intent.getBundleExtra("extraParams");
            }

            switch (mAction) {
                case LOGIN: {
                    // Caches the signed-in person, which GooglePlusManager then uses for session
                    // state, the user id and the underage check.
                    GooglePlusManager.getInstance().setUserPerson(mPlusClient.getCurrentPerson());
                    actionFinished(MSDKStatus.SUCCESS);
                    break;
                }
                case LOGOUT: {
                    signOut();
                    actionFinished(MSDKStatus.SUCCESS);
                    break;
                }
                case PUBLISH_ACTIVITY_WITH_DIALOG: {
                    // LINK_BODY is preferred as the post text. If it is absent, BODY is used, and
                    // an empty string if both are missing.
                    String postMessage = extraParams.getString(MSDKActivityKey.LINK_BODY
                                                                        .toNativeString());
                    if (postMessage == null) {
                        postMessage = extraParams.getString(MSDKActivityKey.BODY.toNativeString(),
                                                            "");
                    }
                    PlusShare.Builder shareBuilder = new PlusShare.Builder(this)
                        .setType("text/plain")
                        .setText(postMessage);

                    String contentUrlString = extraParams.getString(
                        MSDKActivityKey.LINK_URL.toNativeString());
                    if (contentUrlString != null) {
                        shareBuilder.setContentUrl(Uri.parse(contentUrlString));
                    }

                    Intent share = shareBuilder.getIntent();
                    startActivityForResult(share, REQUEST_CODE_SHARE);
                    break;
                }
                case UNLOCK_ACHIEVEMENT: {
                    if (extraParams != null && extraParams.containsKey("achievementId")) {
                        String achievementId = extraParams.getString("achievementId");
                        // Passes this Activity as the listener, so the result arrives in
                        // onAchievementUpdated.
                        mGamesClient.unlockAchievementImmediate(this, achievementId);
                    } else {
                        actionFinished(MSDKStatus.INTERNAL_ERROR);
                    }
                    break;
                }
                case VIEW_ACHIEVEMENTS: {
                    startActivityForResult(mGamesClient.getAchievementsIntent(),
                                           VIEW_ACHIEVEMENTS_CODE);
                    break;
                }
                case GET_FRIENDS: {
                    // Result is reported in onPeopleLoaded
                    mPlusClient.loadVisiblePeople(this, 0, null);
                    break;
                }
                default:
                    Logger.e("Unhandled action: " + mAction.toString());
                    return result;
            }
            result = true;
        }

        return result;
    }

    private void actionFinished(MSDKStatus status) {
        actionFinished(status, null);
    }

    private void actionFinished(MSDKStatus status, Object extra) {
        Logger.d("GooglePlayActivity::actionFinished()");
        // Report the result to the wrapper class
        GooglePlusManager.getInstance().googlePlayActivityResult
                (status, mContext, mNativeCallbackPointer, extra);
        // Mark finished
        mFinished = true;
        // Properly finish this Activity
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("GooglePlayActivity::onActivityResult: request:" + requestCode +
                ", result:" + resultCode + ", data:" + data);

        switch(requestCode)
        {
            case REQUEST_CODE_SHARE: {
                actionFinished(resultCode == Activity.RESULT_OK ?
                                    MSDKStatus.SUCCESS : MSDKStatus.GENERIC_ERROR);
                break;
            }
            case VIEW_ACHIEVEMENTS_CODE: {
                // RESULT_OK (-1) and RESULT_CANCELED (0) are both below 1, so closing the
                // achievements screen either way counts as SUCCESS. Only a positive code, such as
                // one set by the screen itself, gives GENERIC_ERROR.
                actionFinished(resultCode < 1 ? MSDKStatus.SUCCESS : MSDKStatus.GENERIC_ERROR);
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Callback method when an achievement has been updated.
     * @param status the status code of the update.
     * @param achievementId the achievement id that was updated.
     */
    @Override
    public void onAchievementUpdated(int status, String achievementId) {
        // SUCCESS is reported after a delay
        switch (status) {
            // Status 0 and 3003 both lead to a success report after ACHIEVEMENT_DELAY. TimerTask
            // runs on a background thread, so the report is posted back to the UI thread. The
            // mFinished check skips it if onDestroy or another path has already reported.
            case 0:
            case 3003: {
                final String finalAchievementId = achievementId;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        // on the main thread, and only if onDestroy has not reported already
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!mFinished) {
                                    actionFinished(MSDKStatus.SUCCESS, finalAchievementId);
                                }
                            }
                        });
                    }
                }, ACHIEVEMENT_DELAY);
                break;
            }
            // The remaining status codes map straight to an MSDK status; unknown codes are logged
            // and reported as GENERIC_ERROR.
            case 3:
            case 4: {
                actionFinished(MSDKStatus.NETWORK_ERROR);
                break;
            }
            case 5: {
                actionFinished(MSDKStatus.PARTIAL_SUCCESS);
                break;
            }
            case 7: {
                actionFinished(MSDKStatus.NOT_AUTHORIZED);
                break;
            }
            case 3001:
            case 3002: {
                actionFinished(MSDKStatus.INVALID_ARGUMENT);
                break;
            }
            default: {
                Logger.e("Achievement update failed from error " + status);
                actionFinished(MSDKStatus.GENERIC_ERROR);
                break;
            }
        }
    }

    @Override
    public void onPeopleLoaded(ConnectionResult connectionResult,
            PersonBuffer personBuffer, String tag) {
        if (connectionResult.getErrorCode() == ConnectionResult.SUCCESS) {
            // Builds a JSON object of the form {"friends":[...]}, with one object per matching
            // person written by appendPersonToSB. For example, two matches give
            // {"friends":[{...},{...}]}, and no matches give {"friends":[]}.
            StringBuilder friendsSB = new StringBuilder("{\"friends\":[");
            StringBuilder personSB = new StringBuilder(256);
            boolean firstPerson = true;

            try {
                int personCount = personBuffer.getCount();
                for (int i = 0; i < personCount; ++i) {
                    Person currentPerson = personBuffer.get(i);
                    // Only people whose object type is 0 and who have an id are included; every
                    // other entry is skipped.
                    if (currentPerson.hasObjectType() &&
                        currentPerson.getObjectType() == 0 && currentPerson.hasId()) {
                        // One builder is reused for every person, so it is cleared before each
                        // entry.
                        personSB.setLength(0);
                        GooglePlusManager.getInstance().appendPersonToSB(currentPerson, personSB);
                        // A comma goes before every entry except the first, so the array has no
                        // leading or trailing comma.
                        if (!firstPerson) {
                            friendsSB.append(",".concat(personSB.toString()));
                        } else {
                            friendsSB.append(personSB.toString());
                            firstPerson = false;
                        }
                    }
                }
            } finally {
                personBuffer.close();
                if (friendsSB != null) {
                    friendsSB.append("]}");
                }
            }

            actionFinished(MSDKStatus.SUCCESS, friendsSB.toString());
        } else {
            Logger.e("Error listing people: " +
                connectionResult.getErrorCode());
            // Each connection error code maps to one MSDK status. Codes not listed here are
            // reported as GENERIC_ERROR.
            switch(connectionResult.getErrorCode())
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                    actionFinished(MSDKStatus.INVALID_STATE);
                    break;
                case 5:
                case 11:
                    actionFinished(MSDKStatus.NOT_AUTHORIZED);
                    break;
                case ConnectionResult.NETWORK_ERROR:
                    actionFinished(MSDKStatus.NETWORK_ERROR);
                    break;
                case ConnectionResult.INTERNAL_ERROR:
                    actionFinished(MSDKStatus.INTERNAL_ERROR);
                    break;
                case ConnectionResult.DEVELOPER_ERROR:
                    actionFinished(MSDKStatus.CONFIGURATION_ERROR);
                    break;
                default:
                    actionFinished(MSDKStatus.GENERIC_ERROR);
                    break;
            }
        }
    }
}
