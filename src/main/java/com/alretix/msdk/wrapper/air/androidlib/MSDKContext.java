/*
 * Builds the extension context whose function table maps the names the ActionScript side calls to
 * native handlers. All but one handler are shared static instances from Functions, forwarding to
 * the SDK, while retrieveResult reads what earlier calls left in MSDK's static result and status
 * maps. Disposing the context only logs, and the static state lives in MSDK rather than here.
 */
package com.alretix.msdk.wrapper.air.androidlib;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.alretix.msdk.wrapper.air.androidlib.functions.Functions;
import com.alretix.msdk.wrapper.air.androidlib.functions.RetrieveResultFunction;

import java.util.HashMap;
import java.util.Map;

public class MSDKContext extends FREContext {
    public static final String TAG = "MSDKContext";

    @Override
    public void dispose() {
        // Only logs; the static extensionContext in MSDK is cleared by the extension's own
        // dispose, not here.
        Log.d(TAG, "Context disposed.");
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A fresh map is built on every call, so changes a caller makes to the returned map never
        // reach later callers.
        Map<String, FREFunction> functionMap = new HashMap<>();
        // Keys must match the exact strings the ActionScript side passes when calling; a
        // misspelled or missing key leaves that call with no handler. Every key here is distinct,
        // so no put replaces an earlier one.
        functionMap.put("initializeLibrary", Functions.InitializeFunction);
        functionMap.put("openFacebookSession", Functions.OpenFacebookSessionFunction);
        functionMap.put("openSession", Functions.OpenSessionFunction);
        functionMap.put("closeFacebookSession", Functions.CloseFacebookSessionFunction);
        functionMap.put("closeSession", Functions.CloseSessionFunction);
        functionMap.put("getSessionState", Functions.GetSessionStateFunction);
        functionMap.put("isSNLoggedIn", Functions.IsSNLoggedInFunction);
        functionMap.put("isSNAuthorized", Functions.IsSNAuthorizedFunction);
        functionMap.put("getSessionToken", Functions.GetSessionTokenFunction);
        functionMap.put("getStrangers", Functions.GetStrangersFunction);
        functionMap.put("getUsersByIDs", Functions.GetUsersByIDsFunction);
        functionMap.put("getFriends", Functions.GetFriendsFunction);
        functionMap.put("publishActivity", Functions.PublishActivityFunction);
        functionMap.put("publishActivityWithDialog", Functions.PublishActivityWithDialogFunction);
        functionMap.put("getCurrentUser", Functions.GetCurrentUserFunction);
        functionMap.put("getUserPhotoThumbnail", Functions.GetUserPhotoThumbnailFunction);
        functionMap.put("setLeaderboardScore", Functions.SetLeaderboardScoreFunction);
        functionMap.put("changePlayerHandle", Functions.ChangePlayerHandleFunction);
        functionMap.put("getFacebookFriends", Functions.GetFacebookFriendsFunction);
        functionMap.put("getNeighbors", Functions.GetNeighborsFunction);
        functionMap.put("getPlayerHandle", Functions.GetPlayerHandleFunction);
        functionMap.put("getRequests", Functions.GetRequestsFunction);
        functionMap.put("getRequestsByType", Functions.GetRequestsByTypeFunction);
        functionMap.put("replyRequests", Functions.ReplyRequestsFunction);
        functionMap.put("sendRequest", Functions.SendRequestFunction);
        functionMap.put("unlockAchievement", Functions.UnlockAchievementFunction);
        functionMap.put("viewAchievements", Functions.ViewAchievementsFunction);
        functionMap.put("setIDMappingConflictResolution", Functions.SetIDMappingConflictResolutionFunction);
        functionMap.put("setRunFrameInterval", Functions.SetRunFrameIntervalFunction);
        functionMap.put("getRunFrameInterval", Functions.GetRunFrameIntervalFunction);
        // Unlike the other handlers, this one is created anew on each getFunctions call rather
        // than taken from Functions; it reads entries stored through MSDK.addResult.
        functionMap.put("retrieveResult", new RetrieveResultFunction());
        return functionMap;
    }
}
