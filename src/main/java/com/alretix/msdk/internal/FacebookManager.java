/*
 * Connects a host layer, reached through MSDKWrapper, to the Facebook Android SDK. Most public
 * operations check for a current activity and an open active Session, then start a Graph request
 * or a FacebookUIProxy screen. They return a native status code at once, and the real outcome
 * arrives later through MSDKWrapper.getInstance().complete with the caller's context and callback
 * pointer. UI work goes through startFacebookUIProxy, which allows one proxy screen at a time
 * through mFacebookUIProxyState, and facebookUIProxyResult must be called when that screen
 * finishes so the slot returns to NONE. Posts that need publish_actions wait in mPendingRequests
 * until the permission screen answers.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookManager
{
	/**
	 * Which proxy screen is showing, or NONE when none is. startFacebookUIProxy sets it, and
	 * facebookUIProxyResult chooses its branch from it and then resets it, so a result arriving
	 * while it is NONE falls to the default case and is ignored.
	 */
	private FacebookUIProxy.Action	                   mFacebookUIProxyState                 = FacebookUIProxy.Action.NONE;
    /**
     * POST requests built while publish permission was being asked for. facebookUIProxyResult
     * either sends them all in one RequestBatch or fails each through its PendingRequestCallback,
     * and clears the list when it does so.
     */
    private ArrayList<Request>                         mPendingRequests                      = new ArrayList<Request>();
    /**
     * getUsersByIDs requests in flight: each is added on the UI thread just before it executes and
     * removed in its completion callback by matching response.getRequest().
     */
    private ArrayList<Request>                         mPendingGetUsersByIDsRequests         = new ArrayList<Request>();
    
    // To keep track of call backs to open session.
    private long                                       mOpenSessionContext                   = 0;
    /**
     * Together with mOpenSessionContext, this identifies the caller of the open in progress. A
     * context of 0 means no open is running, so openSession rejects new calls while it is
     * non-zero, and dispatchOpenSessionComplete resets both to 0.
     */
    private long                                       mOpenSessionNativeCallbackPointer     = 0;

    /**
     * Bundle keys for the caller's context and callback pointer, put into the extras handed to
     * FacebookUIProxy so facebookUIProxyResult can read them back from the result bundle and route
     * the reply without storing them in fields; the result key carries the send-request outcome
     * string.
     */
    public static final String	                       REQUEST_CONTEXT_KEY                   = "context";
    public static final String	                       REQUEST_CALLBACK_PTR_KEY              = "native_callback_pointer";
    public static final String	                       REQUEST_RESULT_KEY                    = "result";
    /**
     * Permission that hasPublishPermission checks and that asyncPostInfo needs before it can post
     * directly.
     */
    protected static final String                      PUBLISH_PERMISSION                    = "publish_actions";

	/**
	 * Eager single instance created during class initialization; the constructor guard still sees
	 * INSTANCE as null for this one construction.
	 */
	private static final FacebookManager 	        INSTANCE                              = new FacebookManager();
    
    // To keep track of current user retrieved from cached session in open session.
    private String                                      mCurrentUserID                        = null;
    
    /**
     * Any later construction finds INSTANCE already set and throws, so getInstance is the only way
     * to reach the manager.
     */
    private FacebookManager()
    {
        if (INSTANCE != null)
            throw new IllegalStateException("FacebookManager is already instantiated");
    }
    
    /**
     * Only logs an app activation event. The activity is not stored, because operations fetch
     * their activity from MSDKWrapper through getCurrentActivityNative.
     */
    public void setCurrentActivity(Activity activity)
    {
        if (activity != null)
        {
            AppEventsLogger.activateApp(activity);
        }
    }
    
    public static FacebookManager getInstance()
    {
        return FacebookManager.INSTANCE;
    }
    
    /**
     * Filled only when the me request sent while opening a session succeeds; it stays null until
     * then.
     */
    public String getCurrentUserID() { 
        return mCurrentUserID;
    }

    /**
     * Null when there is no active session; getSessionToken returns this same value.
     */
    public String getAccessToken()
    {
        final Session session = Session.getActiveSession();
        if (session != null)
            return session.getAccessToken();
        
        return null;
    }
    
    /**
    * Check that the Session object has all the requested permissions
    * @param session, the Session object to check against
    * @param requestedPermissions, the permissions list to check
    */
    public boolean sessionHasPermissions(Session session, List<String> requestedPermissions) {
        // A null session fails before the list is looked at, so even an empty request returns
        // false for it; with a session, a null or empty request returns true.
        if (session == null) {
            return false;
        } else if (requestedPermissions == null || requestedPermissions.size() == 0) {
            return true;
        }
        
        // Every requested entry must appear in the session's list: granted [public_profile, email]
        // with requested [email] gives true, while requested [email, publish_actions] gives false.
        List<String> permissions = session.getPermissions();
        return permissions != null && permissions.containsAll(requestedPermissions);
    }
    
    /**
    * Open a session using the current activity
    *
    * @param context
    * @param nativeCallbackPointer
    * @param params 
    */
    public int openSession(long context, long nativeCallbackPointer, final Bundle params)
    {
        Logger.d("FacebookManager::openSession");
        int result;
        
        // Only one open may run at a time: a non-zero stored context means an earlier call has not
        // yet been reported through dispatchOpenSessionComplete.
        if (mOpenSessionContext != 0)
        {
            // Session opening already in progress.
            Logger.v("FacebookManager::openSession - error of Operation_In_Progress");
            result = MSDKStatus.OPERATION_IN_PROGRESS.getNative();
        }
        else
        {
        	final Activity currentActivity = getCurrentActivityNative();
            
            // Returns before the callback fields are set, so no completion is dispatched for this
            // call; the host only gets the returned code.
            if(currentActivity == null)
            {
                Logger.e("FacebookManager::openSession - error activity is null");
                result = MSDKStatus.INVALID_ARGUMENT.getNative();
                return result;
            }

            Session session = Session.getActiveSession();
                        
            // Things can get dicey when the user has revoked permissions "behind the scenes" so
            // we manually check if any of the initial/publish permissions are not set and close an open session
            // to force a re-authorize process with the right permissions/fb ui
            String preReadPermissionsString   = params.getString("permissions");
            String prePublishPermissionsString  = params.getString("publish_permissions");
            
            // Permissions arrive as comma-separated strings: "email,user_friends" splits into two
            // entries. Entries are not trimmed, so " user_friends" would keep its leading space. A
            // missing key leaves the array null, which sessionHasPermissions treats as nothing
            // required.
            String[] neededReadPermissions = null;
            if (preReadPermissionsString != null)
            {
                neededReadPermissions  = preReadPermissionsString.split(",");
            }
            
            String[] requestedPublishPermissions = null;
            if (prePublishPermissionsString != null)
            {
                requestedPublishPermissions = prePublishPermissionsString.split(",");
            }
            
            // CREATED_TOKEN_LOADED is a session restored from a cached token but not yet opened.
            // It is kept only when it already holds every needed read permission; otherwise its
            // token is cleared, leaving it closed so the block below replaces it.
            if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED)
            {
                if (!sessionHasPermissions(session, neededReadPermissions != null ? Arrays.asList(neededReadPermissions) : null))
                {
                    Logger.v("FacebookManager::openSession - cached session without the right permissions - calling session.closeAndClear");
                    session.closeAndClearTokenInformation();
                }
                else
                {
                    Logger.v("FacebookManager::openSession - cached session with permssions - calling session.openForRead");
                    // Opens the cached session without an OpenRequest; if the session then reports
                    // opened, the check below takes the already-opened path instead of showing the
                    // login screen.
                    session.openForRead(null);
                }
            }
            
            // A closed or absent session is not reopened here; a fresh Session bound to the
            // current activity becomes the active session instead.
            if (session == null || session.isClosed()) 
            {
                Logger.v("FacebookManager::openSession - need to create a new active session");
                session = new Session(currentActivity);
                Session.setActiveSession(session);
            }            
            
            // Stored before either branch below, so whichever path finishes the open can report to
            // this caller: the user-info callback or facebookUIProxyResult.
            mOpenSessionContext                 = context;
            mOpenSessionNativeCallbackPointer   = nativeCallbackPointer;
            
            if (session != null && session.isOpened())
            {
                Logger.d("FacebookManager::openSession - using already opened session. sessionState = " + session.getState().toString());
                // An opened session needs no UI. The me request fills mCurrentUserID and its
                // callback dispatches the completion, while the value returned here only says
                // whether that request could be scheduled.
                result = getCurrentUserCacheForOpenSession(MSDKStatus.SUCCESS).getNative();
            }
            else
            {
                Logger.d("FacebookManager::openSession - starting a new session");
                
                // The parsed arrays are added to params so the proxy receives them; the LOGIN case
                // of facebookUIProxyResult later reads the requestedPublishPermissions key from
                // the result bundle to decide on a second permission screen.
                params.putStringArray("neededReadPermissions", neededReadPermissions);
                params.putStringArray("requestedPublishPermissions", requestedPublishPermissions);

                // Start the separate FB UI Process for the result. Once we get that result back, we'll handle
                // the session based on Status.
                MSDKStatus proxyResult = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.LOGIN, params);
                if ( proxyResult != MSDKStatus.SUCCESS ) 
                {
                    // We need to reset this since we were unable to successfully trigger the UI and hence
                    // no one can ever reset this again. 
                    mOpenSessionContext               = 0;
                    mOpenSessionNativeCallbackPointer = 0;
                }
                // SUCCESS here means only that the login screen was started; the open completes
                // later in facebookUIProxyResult.
                result = proxyResult.getNative();
            }
        }
        
        return result;
    }
    
    /**
     * Reports one open result and then clears the stored caller. The fields must be read before
     * they are reset, because they are the routing data passed to the host, and resetting them
     * lets the next openSession proceed.
     */
    private void dispatchOpenSessionComplete(final MSDKStatus status)
    {
        openSessionCompleteNative(mOpenSessionContext, mOpenSessionNativeCallbackPointer, status.getNative());

        // Reset variables after notifying the native side
        mOpenSessionContext               = 0;
        mOpenSessionNativeCallbackPointer = 0;
    }
            
    /**
     * Sends a me request whose callback records the user ID and completes the pending open with
     * openSessionStatus, or with GENERIC_ERROR if the request failed. The returned status only
     * covers scheduling, so callers dispatch themselves only when it is not SUCCESS.
     */
    private MSDKStatus getCurrentUserCacheForOpenSession(final MSDKStatus openSessionStatus)
    {
        MSDKStatus result = getCurrentUserInternal(null,
                new Request.GraphUserCallback()
                {
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {
                        MSDKStatus msdkStatus = openSessionStatus;
                        
                        FacebookRequestError error = response.getError();
                        if (error != null)
                        {
                            Logger.e("FacebookManager::getCurrentUserCacheForOpenSession: " + error.getErrorMessage());
                            // I want to keep track of errors for current user
                            msdkStatus = MSDKStatus.GENERIC_ERROR;
                        }
                        else
                        {
                            mCurrentUserID = user.getId();
                        }
                        
                        dispatchOpenSessionComplete(msdkStatus);
                    }
                });
        
        return result;
    }

    /** 
     * Get the current session state
     */
    public int getSessionState()
    {
        // Builds a bit mask from two independent pairs of flags, one for authorization and one for
        // login, so each result holds exactly one flag from each pair.
        Session session = Session.getActiveSession();
        Activity currentActivity = getCurrentActivityNative();
        
        // Also records an app activation event, just as setCurrentActivity does.
        if (currentActivity != null)
        {
    		AppEventsLogger.activateApp(currentActivity);
        }
        
        // Without an active session, a session is built only to read its state; it is not made the
        // active session.
        if (session == null && currentActivity != null) {
            Session.Builder builder = new Session.Builder(currentActivity);
            session = builder.build();
        }
        
        int result = 0;
        
        // Only reached when there is neither an active session nor a current activity, giving
        // NOT_LOGGED_IN | APP_NOT_AUTHORIZED.
        if (session == null)
        {
            result = MSDKSessionState.NOT_LOGGED_IN.getNative() | MSDKSessionState.APP_NOT_AUTHORIZED.getNative();
        }
        else
        {
            SessionState sessionState = session.getState();
            
            // Only CREATED and CLOSED_LOGIN_FAILED count as unauthorized; any other state,
            // including CLOSED, sets APP_AUTHORIZED. For example OPENED gives APP_AUTHORIZED |
            // LOGGED_IN_LOCAL_CACHED, and CREATED gives APP_NOT_AUTHORIZED | NOT_LOGGED_IN.
            if (sessionState.equals(SessionState.CREATED) || sessionState.equals(SessionState.CLOSED_LOGIN_FAILED))
            {
                result |= MSDKSessionState.APP_NOT_AUTHORIZED.getNative();
            }
            else
            {
                result |= MSDKSessionState.APP_AUTHORIZED.getNative();
            }
        
            if (sessionState.isOpened())
            {
                result |= MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative();
            }
            else
            {
                result |= MSDKSessionState.NOT_LOGGED_IN.getNative();
            }
        }
        
        return result;
    }

    
    /**
     * Obtains the current Session Token if one exists. 
     */
    public String getSessionToken()
    {
        return getAccessToken();
    }
    

    /**
     * Close the active session.
     */
    public int closeSession(long context, long nativeCallbackPointer)
    {
        /* If a session exists, close it */
        final Session session = Session.getActiveSession();
        // A session that is already closed is left alone. Either way, the host is told SUCCESS
        // synchronously before this method returns the same code.
        if(session != null && !session.isClosed()) 
        {
            session.closeAndClearTokenInformation();
        }
        closeSessionCompleteNative(context, nativeCallbackPointer, MSDKStatus.SUCCESS.getNative());
        return MSDKStatus.SUCCESS.getNative();
    }
    
    /**
     * Shared by getCurrentUser and session opening. SUCCESS means the me request was posted to the
     * UI thread, not that it finished, and the callback runs later with the response. Without an
     * activity or an open session nothing is sent and the callback never runs.
     */
    private MSDKStatus getCurrentUserInternal(final Bundle params, final Request.GraphUserCallback callback)
    {
    	final Activity currentActivity = getCurrentActivityNative();
    	if (currentActivity == null)
    	{
    		return MSDKStatus.INVALID_ARGUMENT;
    	}
        
        MSDKStatus result               = MSDKStatus.SUCCESS;
        final Session session           = Session.getActiveSession();
        
        // Check to see if the session exists otherwise we can't make that call
        if (session != null && session.isOpened())
        {
            final Request request = Request.newMeRequest(session, callback);
            
            // Caller-supplied params, when given, replace the request's parameters.
            if (params != null) {
                request.setParameters(params);
            }
            
            // Running through runOnUiThread starts the request's asynchronous task from the main
            // thread, whatever thread the host called from.
            currentActivity.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    request.executeAsync();
                }
            });
        }
        else
        {
            Logger.e("FacebookManager::getCurrentUser: Unable to make the request because session is not open:" + ((session == null)?"<null>":session.toString()));
            result = MSDKStatus.INVALID_STATE;
        }
        return result;
    }
    
    /**
     * Get current user information
     * @param context
     * @param params A Bundle containing other related params for GraphUserCallback
     * @param nativeCallbackPointer
     */
    public int getCurrentUser(long context, final Bundle params, long nativeCallbackPointer)
    {
        // Copied into finals for the anonymous callback. On failure the host still gets a reply,
        // with an empty string in place of the user JSON.
        final long context_copy = context;
        final long callback_nativeCallbackPointer = nativeCallbackPointer;
        
        MSDKStatus result = getCurrentUserInternal(params, new Request.GraphUserCallback()
        {
            @Override
            public void onCompleted(GraphUser user, Response response)
            {
                String jsonObjectString = "";
                
                FacebookRequestError error = response.getError();
                if (error == null)
                {
                    // Return the full JSON object as string (opt)
                    JSONObject userJson = response.getGraphObject().getInnerJSONObject();
                    jsonObjectString = userJson.toString();
                }
                else
                {
                    Logger.e("FacebookManager::getCurrentUser: " + error.getErrorMessage());
                }
                getCurrentUserCompleteNative(context_copy, callback_nativeCallbackPointer, jsonObjectString);
            }
        });
        
        return result.getNative();
    }
    
    /**
     * Get the user's friends
     *
     * @param context
     * @param params A Bundle of user search params
     * @param nativeCallbackPointer
     */
    public int getFriends(long context, final Bundle params, final long nativeCallbackPointer)
    {
        // Chains two Graph calls, app-using friends and then invitable friends, and merges them
        // into one JSON reply. Both run after runOnUiThread, so a SUCCESS return only means the
        // work was queued.
        final long context_copy = context;
        final long callback_nativeCallbackPointer = nativeCallbackPointer;
        
    	Activity currentActivity = getCurrentActivityNative();
        if (currentActivity == null)
        {
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }
        
        MSDKStatus result               = MSDKStatus.SUCCESS;
        final Session session           = Session.getActiveSession();
        
        if (session != null && session.isOpened())
        {
        	currentActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // First step: on error the host gets an empty string and the invitable-friends
                    // request is never sent.
                    Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback()
                    {
                      @Override
                      public void onCompleted(List<GraphUser> users, Response response)
                      {    
                          String jsonObjectString = "";
                          FacebookRequestError error = response.getError();
                          if (error == null)
                          {
                              // Kept final so the second callback can either fall back to it or
                              // merge it.
                              final JSONObject appFriendsObject = response.getGraphObject().getInnerJSONObject();
                              
                              Request request = Request.newMyInvitableFriendsRequest(session, new Request.GraphUserListCallback()
                              {
                                  @Override
                                  public void onCompleted(List<GraphUser> users, Response response)
                                  {
                                      FacebookRequestError error = response.getError();
                                      // Defaults to the app-friends JSON, so an invitable-friends
                                      // error still returns the first list.
                                      String jsonObjectString = appFriendsObject.toString();
                                      if (error == null)
                                      {
                                          JSONObject mergedFriendsObject = response.getGraphObject().getInnerJSONObject();
                                          try
                                          {
                                              // Appends each app-friend entry to the end of the
                                              // invitable list's data array: app friends [A, B]
                                              // and invitable [C] give data [C, A, B]. If a
                                              // JSONException stops the loop, the reply falls back
                                              // to the app-friends string.
                                              for (int i = 0; i < appFriendsObject.getJSONArray("data").length(); ++i)
                                              {
                                                  mergedFriendsObject.getJSONArray("data").put(appFriendsObject.getJSONArray("data").get(i));
                                              }
                                              
                                              jsonObjectString = mergedFriendsObject.toString();
                                          }
                                          catch (JSONException e)
                                          {
                                              Logger.e("FacebookManager::getInvitableFriends: " + e.getMessage());
                                          }
                                      }
                                      // return the full JSON object as string
                                      getFriendsCompleteNative(context_copy, callback_nativeCallbackPointer, jsonObjectString);
                                  }
                              });
                              
                              // The same params are applied to both requests in the chain.
                              if (params != null)
                              {
                                  request.setParameters(params);
                              }
                              
                              Logger.d("getInvitableFriends: params: " + String.valueOf(params));         
                              request.executeAsync();
                          }
                          else
                          {
                              Logger.e("FacebookManager::getFriends: " + error.getErrorMessage());
                              // notify the caller with an empty result
                              getFriendsCompleteNative(context_copy, callback_nativeCallbackPointer, jsonObjectString);
                          }

                      }
                  });
                    
                  if (params != null) {
                    request.setParameters(params);
                  }
                  Logger.d("getFriends: params: " + String.valueOf(params));         
                  request.executeAsync();
                }
            });
        }
        else
        {
            Logger.e("FacebookManager::getFriends: Unable to make the request because session is not open:" + ((session == null)?"<null>":session.toString()));
            result = MSDKStatus.INVALID_STATE;
        }
        
        return result.getNative();
    }
    
    /** Search for user by user IDs
     * 
     * @param context
     * @param params A Bundle of user search params
     * @param nativeCallbackPointer
     */
    public int getUsersByIDs(long context, final Bundle params, long nativeCallbackPointer)
    {
        final long context_copy = context;
        final long callback_nativeCallbackPointer = nativeCallbackPointer;
        
    	Activity currentActivity = getCurrentActivityNative();
        if (currentActivity == null)
        {
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }
        // These requests are never queued behind a permission screen, so dispatchMSDKStatus has
        // nothing to do. onCompleted always replies to the host, with an empty string on error.
        PendingRequestCallback localPendingRequestCallback = new PendingRequestCallback()
        {
            @Override
            public void onCompleted(Response response)
            {
                mPendingGetUsersByIDsRequests.remove(response.getRequest());
                String jsonObjectString = "";
                FacebookRequestError error = response.getError();
                if (error != null) 
                {
                    Logger.e("FacebookManager::getUsersByIDs: " +  error.getErrorMessage());
                } 
                else 
                {
                    // Return the full JSON object as string (opt)
                    JSONObject userJson = response.getGraphObject().getInnerJSONObject();
                    jsonObjectString = userJson.toString();
                    Logger.d("FacebookManager::getUsersByIDs: user search action success: " + jsonObjectString);
                }
                getUsersByIDsCompleteNative(context_copy, callback_nativeCallbackPointer, jsonObjectString);
            }

            @Override
            public void dispatchMSDKStatus(MSDKStatus inStatus) {
                // no-opt
            }
        };
        // Uses an empty graph path, so only the caller's params shape the request. SUCCESS means
        // the request was posted to the UI thread.
        return asyncGetUserByIDRequests(currentActivity, "", params, localPendingRequestCallback).getNative();
    }
    
    /**
     * True only when an active session exists and its permission list contains the given name.
     */
    private boolean isPermissionGranted(String permission)
    {
        Session session = Session.getActiveSession();
        if(session == null)
        {
            return false;
        }
        else
        {
            return session.getPermissions().contains(permission);
        }
    }
    
    public boolean hasPublishPermission()
    {
        return isPermissionGranted(PUBLISH_PERMISSION);
    }
    
    /**
     * POSTs postParams to graphPath. With publish permission it sends at once from the UI thread
     * and returns SUCCESS. Without it, the request is queued and the status of starting the
     * permission screen is returned, so INTERNAL_ERROR means the request was dropped. Without an
     * open session it returns INVALID_STATE and the callback never runs.
     */
    private MSDKStatus asyncPostInfo(final Activity inActivity, final String graphPath, final Bundle postParams, final PendingRequestCallback callback)
    {
        final Session session = Session.getActiveSession();
        MSDKStatus result = null;
        
        if (session != null && session.isOpened())
        {
            result = MSDKStatus.SUCCESS;
            
            // Check if publish permissions have been granted, else request
            if(!hasPublishPermission())
            {
                result = startFacebookUIProxy(inActivity, FacebookUIProxy.Action.REQUEST_PUBLISH_PERMISSION, null);
                
                // A permission screen already showing gives OPERATION_IN_PROGRESS; the request
                // still joins the queue, so that screen's answer covers it too.
                if (!result.equals(MSDKStatus.INTERNAL_ERROR))
                {
                    Request request = new Request(session, graphPath, postParams, HttpMethod.POST, callback);
                    mPendingRequests.add(request);
                    Logger.d("FacebookManager::asyncPostInfo: Added request to pending request Queue, current Q size: " + mPendingRequests.size());
                }
                
            }
            else
            {
                inActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        Request request = new Request(session, graphPath, postParams, HttpMethod.POST, callback);
                        
                        RequestAsyncTask task = new RequestAsyncTask(request);
                        task.execute();
                    }
                });
            }
        }
        else
        {
            result = MSDKStatus.INVALID_STATE;
        }
        
        return result;
    }
    
    /**
     * Builds, tracks and runs the GET on the UI thread in that order, so the request is in
     * mPendingGetUsersByIDsRequests before its callback can remove it.
     */
    private MSDKStatus asyncGetUserByIDRequests(final Activity inActivity, final String graphPath, final Bundle searchParams, final PendingRequestCallback callback)
    {
        final Session session = Session.getActiveSession();
        MSDKStatus result = null;
        
        if (session != null && session.isOpened())
        {
            result = MSDKStatus.SUCCESS;
            
            inActivity.runOnUiThread(new Runnable(){

                @Override
                public void run()
                {
                    Request request = Request.newGraphPathRequest(session, graphPath, callback);
                    
                    if (searchParams != null)
                    {
                        request.setParameters(searchParams);
                    }

                    mPendingGetUsersByIDsRequests.add(request);
                    
                    Logger.d("FacebookManager::asyncGetUserByIDRequests: Added request to pending request Queue, current Q size " + mPendingGetUsersByIDsRequests.size());
                 
                    RequestAsyncTask task = new RequestAsyncTask(request);
                    task.execute();
                }
            });
        }
        else
        {
            result = MSDKStatus.INVALID_STATE;
        }
        
        return result;
    }
    
    /**
     * Set leaderboard score
     * @param inHighScore
     * @param context
     * @param nativeCallbackPointer
     */
    public int setLeaderboardScore(final int inHighScore, long context, long nativeCallbackPointer)
    {
        final long context_copy = context;
        final long callback_nativeCallbackPointer = nativeCallbackPointer;
        
    	Activity currentActivity = getCurrentActivityNative();
        
        if (currentActivity == null)
        {
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }
        
        // Any response error maps to GENERIC_ERROR, and the status always goes out through
        // dispatchMSDKStatus. facebookUIProxyResult uses the same hook to send USER_CANCELED when
        // permission is refused, so the host hears exactly once either way.
        PendingRequestCallback localPendingRequestCallback = new PendingRequestCallback()
        {
            @Override
            public void onCompleted(Response response)
            {
                MSDKStatus sdkStatus = MSDKStatus.GENERIC_ERROR;
                FacebookRequestError error = response.getError();
                if (error == null) 
                {
                    sdkStatus = MSDKStatus.SUCCESS;
                } 

                if (sdkStatus.equals(MSDKStatus.SUCCESS))
                {
                    Logger.d("FacebookManager::setLeaderboardScore: success");
                }
                else
                {
                    Logger.e("FacebookManager::setLeaderboardScore: " + error.getErrorMessage());
                }
                
                dispatchMSDKStatus(sdkStatus);
            }
            
            @Override
            public void dispatchMSDKStatus(MSDKStatus inStatus)
            {
                setLeaderboardScoreCompleteNative(context_copy, callback_nativeCallbackPointer, inStatus.getNative());
            }
        };
        
        // Posts a single score field to me/scores. The returned code comes from asyncPostInfo, so
        // it may describe a queued request rather than a sent one.
        Bundle postParams = new Bundle();
        postParams.putInt("score", inHighScore);
        String postURI = "me/scores";
        
        MSDKStatus result = asyncPostInfo(currentActivity, postURI, postParams, localPendingRequestCallback);
        return result.getNative();
    }
    
    public int sendRequest(Bundle requestData, long context, long nativeCallbackPointer)
    {
        Activity currentActivity = getCurrentActivityNative(); 
        if (currentActivity == null)
        {
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }

        MSDKStatus result = MSDKStatus.SUCCESS;
        
        final Session session  = Session.getActiveSession();
        
        // The context and pointer travel inside requestData to the proxy, and the SEND_REQUEST
        // case of facebookUIProxyResult reads them back under the same keys. requestData is
        // modified in place.
        if (session != null && session.isOpened())
        {
            // request additional fields to be included into the callback results
            requestData.putLong(REQUEST_CONTEXT_KEY, context);
            requestData.putLong(REQUEST_CALLBACK_PTR_KEY, nativeCallbackPointer);
            
            result = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.SEND_REQUEST, requestData);
            if (result != MSDKStatus.SUCCESS)
            {
                Logger.e("FacebookManager::sendRequest: error");
                // need to handle this error!!
            }
        }
        else
        {
            Logger.e("FacebookManager::sendRequest: Unable to make the request because session is not open:" + ((session == null)?"<null>":session.toString()));
            result = MSDKStatus.INVALID_STATE;
        }

        return result.getNative();
    }

    /**
     * Publish an activity
     * @param params A Bundle of activity info
     * @param context
     * @param nativeCallbackPointer
     */
    public int publishActivity(Bundle params, long context, long nativeCallbackPointer)
    {
        final long context_copy = context;
        final long callback_nativeCallbackPointer = nativeCallbackPointer;
        
    	Activity currentActivity = getCurrentActivityNative(); 
        if (currentActivity == null)
        {
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }
        
        PendingRequestCallback pendingRequestCallback = new PendingRequestCallback()
        {
            @Override
            public void onCompleted(Response response)
            {
                // Starts at GENERIC_ERROR and is only raised to NETWORK_ERROR when the error's
                // exception wraps an IOException, or to SUCCESS when the response carries an id.
                MSDKStatus sdkStatus = MSDKStatus.GENERIC_ERROR;
                String postId = null;

                FacebookRequestError error = response.getError();
                if (error != null)
                {
                    FacebookException e = error.getException();
                    Logger.e("FacebookManager::publishActivity: " + error.getErrorMessage() + " shouldNotifyUser: " + error.shouldNotifyUser());
                    if (e != null)
                    {
                        e.printStackTrace();
                        Throwable cause = e.getCause();
                        if (cause instanceof IOException)
                        {
                            sdkStatus = MSDKStatus.NETWORK_ERROR;
                        }
                    }
                }
                else
                {
                    // A successful response without an id string leaves the status at
                    // GENERIC_ERROR.
                    JSONObject response_jobj = response.getGraphObject().getInnerJSONObject();
                    try {
                        postId = response_jobj.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if (postId != null)
                    {
                        Logger.d("FacebookManager::publishActivity: publish action success: " + postId);
                        sdkStatus = MSDKStatus.SUCCESS;
                    }
                }
                
                dispatchMSDKStatus(sdkStatus);
            }
            
            @Override
            public void dispatchMSDKStatus(MSDKStatus inStatus)
            {
                publishActivityCompleteNative(context_copy, callback_nativeCallbackPointer, inStatus.getNative());
            }
        };
        
        // params are posted to me/feed unchanged; they may wait in mPendingRequests until publish
        // permission is granted.
        String postURI = "me/feed";
        MSDKStatus result = asyncPostInfo(currentActivity, postURI, params, pendingRequestCallback);
        return result.getNative();
    }
    
    
    public int publishActivityWithDialog(Bundle params, long context, long nativeCallbackPointer)
    {
        Activity currentActivity = getCurrentActivityNative();
        if (currentActivity == null)
        {
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }
        // request additional fields to be included into the callback results
        params.putLong(REQUEST_CONTEXT_KEY, context);
        params.putLong(REQUEST_CALLBACK_PTR_KEY, nativeCallbackPointer);
        
        // Routing data rides in params, as in sendRequest, and the dialog's outcome returns
        // through the PUBLISH_ACTIVITY_WITH_DIALOG case of facebookUIProxyResult.
        MSDKStatus result = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.PUBLISH_ACTIVITY_WITH_DIALOG, params);
        return result.getNative();
    }
    
    /**
     * Allows one proxy screen at a time. From NONE it records inAction and starts FacebookUIProxy
     * with the action under REQUEST_CODE and any extras under extraParams. A repeat of the showing
     * action gives OPERATION_IN_PROGRESS and any other action gives INTERNAL_ERROR; neither of
     * these starts an activity.
     */
    private MSDKStatus startFacebookUIProxy(final Activity	inParentActivity, FacebookUIProxy.Action inAction, Bundle inExtras)
    {
    	MSDKStatus status = MSDKStatus.SUCCESS;

    	if (mFacebookUIProxyState.equals(FacebookUIProxy.Action.NONE))
    	{    		
    		Intent intent = new Intent(inParentActivity, FacebookUIProxy.class);
    		intent.putExtra("REQUEST_CODE", inAction);
    		
    		if (inExtras != null) {
    			intent.putExtra("extraParams", inExtras);
    		}
    		
    		// Recorded before the activity starts, and it stays set until facebookUIProxyResult
    		// resets it.
    		mFacebookUIProxyState = inAction;
    		inParentActivity.startActivity(intent);
    		Logger.v("FacebookManager::startFacebookUIProxy - create ui!");	
    	}
    	else if (mFacebookUIProxyState.equals(inAction))
    	{
    		status = MSDKStatus.OPERATION_IN_PROGRESS;
    		Logger.d("startFacebookUIProxy: Facebook UI " + mFacebookUIProxyState + "is already on screen, no-opt");
    	}
    	else
    	{
    		status = MSDKStatus.INTERNAL_ERROR;
    		Logger.e("startFacebookUIProxy: Facebook UI " + mFacebookUIProxyState + "is already on screen, something bad happened");
    	}
    	
        return status;
    }

    
    /**
     * Handles the proxy's outcome. The branch is chosen by the recorded mFacebookUIProxyState, not
     * by the arguments, and the state returns to NONE at the end, except when LOGIN hands over to
     * a second screen and returns early.
     */
    public void facebookUIProxyResult(MSDKStatus status, Bundle resultCode)
    {
        Logger.d("FacebookManager::facebookUIProxyResult: status:" + status + ", bundleResult: " + resultCode + ", showingUI:" + mFacebookUIProxyState + ", pendingRequests: " + mPendingRequests.size());
        switch (mFacebookUIProxyState)
        {
	        case REQUEST_PUBLISH_PERMISSION:
	        {
	        	// If permissions were not granted, fail every queued request; otherwise send them as a batch
	        	if (!status.equals(MSDKStatus.SUCCESS))
	        	{
		        	// Each queued request gets USER_CANCELED through its own dispatchMSDKStatus,
		        	// because no Response exists for a request that was never sent.
		        	for (int i = 0; i < mPendingRequests.size(); i++)
		            {
		                Request.Callback originalCallback = mPendingRequests.get(i).getCallback();
		                if (originalCallback instanceof PendingRequestCallback)
	                    {
		                    PendingRequestCallback oC = (PendingRequestCallback)originalCallback;
		                    oC.dispatchMSDKStatus(MSDKStatus.USER_CANCELED); // clear out queued requests
	                    }
	                    else
	                    {
	                        Logger.e("PendingRequest queue contains a invalid request callback");
	                    }
		                
		            }
	        	
	        		mPendingRequests.clear();
	        	}
	        	else if (!mPendingRequests.isEmpty()) // status is SUCCESS
	        	{
	                // Without a current activity, the queued requests stay in the list untouched.
	                Activity currentActivity = getCurrentActivityNative();
	                if (currentActivity != null)
	                {
	                    // Built from the queue, which is cleared right after so later posts start
	                    // a new queue. The batch waits up to 3000 ms, and its callback only logs,
	                    // because each request's own callback reports its result.
	                    final RequestBatch batch = new RequestBatch(mPendingRequests);
	                    // clear the requests
	                    mPendingRequests.clear(); 
	                    batch.setTimeout(3000);
	                    
	                    batch.addCallback(new RequestBatch.Callback() {
	                        
	                        @Override
	                        public void onBatchCompleted(RequestBatch completedBatch)
	                        {
	                            Logger.i("FacebookManager::facebookUIProxyStatusResult: sent batch request complete. size:" + completedBatch.size());
	                        }
	                    });
	                    
	                    Logger.i("FacebookManager::facebookUIProxyStatusResult: sending batch request with size:" + batch.size());
	                    currentActivity.runOnUiThread(new Runnable(){
	    
	                        @Override
	                        public void run()
	                        {
	                            batch.executeAsync();
	                        }
	                       
	                    });
	                }
	        	}
                break;
            }
            case LOGIN:
            {
                // A LOGIN result with no open pending is only logged.
                if (mOpenSessionContext != 0)
                {
                    MSDKStatus msdkStatus = status;
                    if (status == MSDKStatus.SUCCESS)
                    {
                        // Get the state of the permissions the user has just agreed to
                        String[] requestedPublishPermissions = resultCode.getStringArray("requestedPublishPermissions");
                         
                        // Check if we need to request publishing permission
                        if (requestedPublishPermissions != null && !sessionHasPermissions(Session.getActiveSession(), Arrays.asList(requestedPublishPermissions)))
                        {
                            Logger.d("FacebookManager::facebookUIProxyStatusResult: Requesting publish permissions");
                            // Get the current parent activity
                            Activity currentActivity = getCurrentActivityNative();
                            if ( currentActivity != null )
                            {
                                // The state goes to NONE first so startFacebookUIProxy accepts the
                                // new action. On success the early return skips the final reset,
                                // leaving OPEN_SESSION_PUBLISH_PERMISSIONS recorded so that
                                // screen's result completes the open.
                                mFacebookUIProxyState = FacebookUIProxy.Action.NONE;
                                msdkStatus = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.OPEN_SESSION_PUBLISH_PERMISSIONS, resultCode);
                                
                                if (msdkStatus == MSDKStatus.SUCCESS)
                                    return; // killing the state machine for no-opt
                                
                                // falls to dispatch the open session complete status
                            }
                            else
                            {
                                msdkStatus = MSDKStatus.INTERNAL_ERROR;
                            }
                        }
                        else
                        {
                            // No extra permission is needed: the me request's callback completes
                            // the open, so only a failure to schedule it is dispatched below.
                            msdkStatus = getCurrentUserCacheForOpenSession(msdkStatus);
                        }
                    }
                    
                    // Need to notify the waiting caller
                    if ( msdkStatus != MSDKStatus.SUCCESS)
                    {
                        // Covers a failed login, a failed start of the second screen, or a me
                        // request that could not be sent; the SUCCESS paths complete later from a
                        // callback.
                        dispatchOpenSessionComplete(msdkStatus);
                    }
                }
                else
                {
                    Logger.w("FacebookManager::facebookUIProxyStatusResult: Invalid open session context");
                }
                break;
            }
            case OPEN_SESSION_PUBLISH_PERMISSIONS:
            {
                MSDKStatus msdkStatus = status;
                
                // PARTIAL_SUCCESS is handled like SUCCESS: the me request runs and its callback
                // reports PARTIAL_SUCCESS itself, unless the request fails and GENERIC_ERROR is
                // sent instead.
                if (msdkStatus == MSDKStatus.SUCCESS ||
                    msdkStatus == MSDKStatus.PARTIAL_SUCCESS)
                {
                    msdkStatus = getCurrentUserCacheForOpenSession(msdkStatus);
                }

                if ( msdkStatus != MSDKStatus.SUCCESS)
                {
                    dispatchOpenSessionComplete(msdkStatus);
                }
                
                break;
            }
            case SEND_REQUEST:
            {
                // Without a result bundle there is no context or pointer, so no reply is sent;
                // Bundle.getLong yields 0 for a missing key.
                if (resultCode != null) {
                    // request additional fields to be included into the callback results
                    Long context = resultCode.getLong(REQUEST_CONTEXT_KEY);
                    Long callback_nativeCallbackPointer = resultCode.getLong(REQUEST_CALLBACK_PTR_KEY);
                    String result = resultCode.getString(REQUEST_RESULT_KEY);
                    sendRequestCompleteNative(context, callback_nativeCallbackPointer, status.getNative(), result);
                }
                break;
            }
            case PUBLISH_ACTIVITY_WITH_DIALOG:
            {
                if (resultCode != null) {
                    // request additional fields to be included into the callback results
                    Long context = resultCode.getLong(REQUEST_CONTEXT_KEY);
                    Long callback_nativeCallbackPointer = resultCode.getLong(REQUEST_CALLBACK_PTR_KEY);
                    publishActivityWithDialogCompleteNative(context, callback_nativeCallbackPointer, status.getNative());
                }
                break;
            }
            default: 
            {
                break;
            }
        }
        
        // Clears the slot for each case that did not return early, so the next proxy request can
        // start.
        mFacebookUIProxyState = FacebookUIProxy.Action.NONE;
    }

    /**
     * Implemented by the native host 
     * (no native library on Android: they hand over to the Java MSDK core)
     */
    private void openSessionCompleteNative(long context, long nativeCallbackPointer, int status) {
        // Each completion method forwards to one of MSDKWrapper's complete overloads, with an int
        // status, a JSON string, or both as the payload.
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
	
    private void closeSessionCompleteNative(long context, long nativeCallbackPointer, int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
    
    private void getCurrentUserCompleteNative(long context, long nativeCallbackPointer, String jsonResponse) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, jsonResponse);
    }
	
	private void getFriendsCompleteNative(long context, long nativeCallbackPointer, String jsonResponse) {
	    MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, jsonResponse);
	}

    private void getUsersByIDsCompleteNative(long context, long nativeCallbackPointer, String jsonResponse) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, jsonResponse);
    }
    
    // Leaderboard
    private void setLeaderboardScoreCompleteNative(long context, long nativeCallbackPointer, int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
    
    // Feed
    private void publishActivityCompleteNative(long context, long nativeCallbackPointer, int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }
    
    private void sendRequestCompleteNative(long context, long nativeCallbackPointer, int status, String result) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status, result);
    }
    
    private void publishActivityWithDialogCompleteNative(long context, long nativeCallbackPointer, int status) {
        MSDKWrapper.getInstance().complete(context, nativeCallbackPointer, status);
    }

    /**
     * Each activity lookup in this class goes through here; a null result makes most operations
     * return INVALID_ARGUMENT before doing anything.
     */
    private Activity getCurrentActivityNative() {
        return MSDKWrapper.getInstance().getActivity();
    }

    /**
     * A Request.Callback with one extra hook so a request can be given a final status without a
     * Response. Callbacks given to asyncPostInfo need this type so facebookUIProxyResult can
     * cancel them.
     */
    private abstract class PendingRequestCallback implements Request.Callback
    {
        public abstract void dispatchMSDKStatus(MSDKStatus status);
    }
}
