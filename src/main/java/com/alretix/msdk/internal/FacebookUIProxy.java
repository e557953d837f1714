/*
 * Hosts Facebook SDK screens for a single operation and reports one outcome back. The caller
 * starts it with an Intent that carries an Action under REQUEST_CODE_KEY and an optional
 * "extraParams" bundle. On the first onResume it runs that operation: login, a publish-permission
 * request, the requests web dialog or the share dialog. The outcome goes to
 * FacebookManager.facebookUIProxyResult through finishWithParams, and then the activity finishes.
 * When the Intent's data URI carries request_ids, it instead fetches and deletes that incoming app
 * request and finishes without reporting. mStarted stops a second run when focus returns,
 * mFinished lets onDestroy report a proxy torn down early, and mStoredBundle carries the share
 * dialog's bundle into onActivityResult.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.alretix.msdk.MSDKStatus;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUIProxy extends Activity {
    /**
     * Request codes handed to the SDK. onActivityResult reports only for REQUEST_PERMISSION_CODE
     * and PUBLISH_ACTIVITY_DIALOG_CODE. Login results are reported by the status callback in
     * openSession instead, and onDestroy reuses LOGIN_REQUEST_CODE to cancel a pending login.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final int REQUEST_PERMISSION_CODE = 2;
    private static final int PUBLISH_ACTIVITY_DIALOG_CODE = 3;

    /**
     * Intent extra key whose value must be a serializable Action; performAction reads it with
     * getSerializableExtra.
     */
    public static final String REQUEST_CODE_KEY = "REQUEST_CODE";

    //needed to avoid doing a new Action when the application loses and gain focus (needed for facebook dialogs that lose focus.)
    private boolean mStarted = false;

    //we use this member to store information that will be used to generate the return data after the data has been received.
    private Bundle mStoredBundle = null;

    //this member is used to check if the proxy attempted to finish still it was not supposed to.
    private boolean mFinished = false;

    /**
     * NONE has no case in performAction, so it reaches the default branch; performAction then
     * returns false and onResume reports INTERNAL_ERROR.
     */
    public enum Action {
        NONE,
        LOGIN,
        OPEN_SESSION_PUBLISH_PERMISSIONS,
        REQUEST_PUBLISH_PERMISSION,
        SEND_REQUEST,
        PUBLISH_ACTIVITY_WITH_DIALOG,
    }

    //This Method tries to retrieve to see if the application received a incoming request (facebook specific). If so fires and communication with the proxy.
    private boolean checkAndHandleIncomingRequest() {
        boolean handled = false;
        if (getIntent() != null) {
            Uri data = getIntent().getData();
            if (data != null) {
                // request_ids is a comma-separated list; only its first id is used, so "111,222"
                // fetches and later deletes only "111".
                String requestIds = data.getQueryParameter("request_ids");
                if (requestIds != null) {
                    // assuming the user cannot receive more than on request per time...
                    String[] ids_array = requestIds.split(",");
                    final String requestId = ids_array[0];   
                    Logger.i("Request id: " + requestId);
                    // GET on the request id through the active session. The callback runs after
                    // this method has returned and the activity has already been told to finish,
                    // so it only logs.
                    Request graphRequest = new Request(Session.getActiveSession(),
                            requestId, null, HttpMethod.GET,
                            new Request.Callback() {

                                @Override
                                public void onCompleted(Response response) {
                                    GraphObject object = response.getGraphObject();
                                    FacebookRequestError error = response.getError();
                                    if (object != null) {
                                        if (object.getProperty("data") != null) {
                                            try {
                                                // parsed only to validate the request data
                                                new JSONObject(
                                                        (String)object
                                                                .getProperty("data"));

                                                String userID = FacebookManager.getInstance().getCurrentUserID();

                                                // Deletion happens only when a user id is available
                                                // and the "data" property parsed without a
                                                // JSONException; otherwise the request object is
                                                // left in place.
                                                if(userID != ""){
                                                    //Delete the incoming request
                                                    String requestDeletion = requestId + "_" + userID;
                                                    Request deleteRequest = new Request(
                                                            Session.getActiveSession(),
                                                            requestDeletion, null,
                                                            HttpMethod.DELETE,
                                                            new Request.Callback() {
                                                        @Override
                                                        public void onCompleted(Response response) {
                                                            GraphObject requestDeleteResponseObject = response.getGraphObject();
                                                            FacebookRequestError requestDeleteResponseErr = response.getError();
                                                            if(requestDeleteResponseObject != null && requestDeleteResponseErr == null){
                                                                Logger.d("checkAndHandleIncomingRequest - successfuly deleted the Facebook request object for this user");
                                                            }  else {
                                                                Logger.e("checkAndHandleIncomingRequest - Could not delete request");
                                                            }
                                                        }         
                                                    });
                                                    Request.executeBatchAsync(deleteRequest);
                                                }
                                            } catch (JSONException e) {
                                                Logger.e("checkAndHandleIncomingRequest - JSON Error in retrieving Facebook request object game data");
                                            } 
                                        } else if (error != null){
                                            Logger.e("checkAndHandleIncomingRequest - Error retrieving Facebook request object game data");
                                        }
                                    }
                                }
                            });
                    
                    //send the request to Facebook
                    Request.executeBatchAsync(graphRequest);
                    // Returning true makes onResume skip performAction, so no FacebookManager
                    // result is sent for this launch.
                    handled = true;
                    // no action of FacebookManager waits on this proxy: it ends here
                    mFinished = true;
                    // mFinished is set before finish() so that onDestroy does not report
                    // INVALID_STATE for this launch.
                    finish();
                }
            }
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including resumes after a login activity or dialog returns, not
        // only the first one.
        AppEventsLogger.activateApp(this);

        // onResume runs again whenever a Facebook activity or dialog hands focus back; without
        // this flag the action would start a second time.
        if(!mStarted) {
            mStarted = true;

            //This is to handle incoming requests for Facebook.
            boolean requestHandled = checkAndHandleIncomingRequest();

            //if this proxy is not called to handle with incoming request check if it was called to do a normal action.
            if(!requestHandled){
                boolean performedAction = performAction();
                if (!performedAction) {
                    // Reached when the Intent has no recognised Action, so the caller still
                    // receives exactly one result.
                    finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("FacebookUIProxy::onCreate()");
        
        //Logs the key hash of each signing certificate.
        try {
            // Logs a Base64 SHA digest of each signing certificate of this package. Any exception
            // is swallowed, so a failure here never stops onCreate.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.d("KEYHASH for "+getPackageName()+": " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {/*UNEXPECTED*/}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mFinished is still false when the activity is destroyed before any path reported a
        // result, e.g. it closes while a login is still pending.
        if (!mFinished) {
            Logger.e("FacebookUIProxy::onDestroy() - Called before action was finished");
            Session session = Session.getActiveSession();
            if(session != null) {
                // Feeds a cancelled result under the login request code to the session, so that an
                // open started by openSession is closed off rather than left waiting on this
                // destroyed activity.
                session.onActivityResult(this, LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            }
            finishWithParams(MSDKStatus.INVALID_STATE, null);
        }
    }

    //Executes a given action. Tries to retrieve the action based on the RequestCode found on the Intent data.
    private boolean performAction() {
        boolean handled = false;
        Intent data = getIntent();
        // Without extras or without the REQUEST_CODE_KEY entry nothing runs, and onResume reports
        // INTERNAL_ERROR.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey(REQUEST_CODE_KEY)) {
            Action action = (Action)data.getSerializableExtra(REQUEST_CODE_KEY);
            if (action != null) {
                switch(action) {
                case LOGIN:
                    Bundle settings = data.getBundleExtra("extraParams");
                    // A null settings bundle is accepted here; openSession itself reports
                    // INTERNAL_ERROR for it.
                    openSession(settings);
                    break;
                case OPEN_SESSION_PUBLISH_PERMISSIONS:
                    settings = data.getBundleExtra("extraParams");
                    Session activeSession;
                    activeSession = Session.getActiveSession();
                    // This branch reports its own error through finishWithParams but still counts
                    // as handled, so onResume does not report a second time.
                    if (settings == null || activeSession == null) {
                        finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
                    } else {
                        //check what permissions were requested and didn't already registered.
                        String[] requestedPublishPermissions = settings.getStringArray("requestedPublishPermissions");
                        // Keeps only the requested permissions the session lacks, e.g. requested
                        // [publish_actions, manage_pages] with [publish_actions] granted gives
                        // [manage_pages]. A missing array still passes an empty list on.
                        List<String> neededPublishPermissions = new ArrayList<String>();

                        //check if the publish permissions requested are already on the active session.
                        if(requestedPublishPermissions != null) {
                            List<String> acceptedPermissions = activeSession.getPermissions();
                            for (int i = 0; i < requestedPublishPermissions.length; i++) {
                                if(!acceptedPermissions.contains(requestedPublishPermissions[i])) {
                                    neededPublishPermissions.add(requestedPublishPermissions[i]);
                                }
                            }
                        }
                        requestPublishPermission(neededPublishPermissions);
                    }
                    break;
                case REQUEST_PUBLISH_PERMISSION:
                    // Asks only for publish_actions and ignores extraParams.
                    requestPublishPermission(Arrays.asList("publish_actions"));
                    break;
                case SEND_REQUEST:
                    sendRequest();
                    break;
                case PUBLISH_ACTIVITY_WITH_DIALOG:
                    settings = data.getBundleExtra("extraParams");
                    publishActivityWithDialog(settings);
                    break;
                // Returns false before handled is set, so an unmatched Action falls through to
                // onResume's INTERNAL_ERROR.
                default:
                    return handled;
                }
                // Set for every matched Action, even when it has already finished with an error,
                // because each such path reports on its own.
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Single exit for all action paths. It passes the status and bundle to FacebookManager and
     * marks the run finished so onDestroy stays silent. finish() is skipped when the activity is
     * already finishing, as when this is called from onDestroy.
     */
    private void finishWithParams(MSDKStatus status, Bundle params) {
        Logger.v("FacebookUIProxy::finishWithParams: status:" + status + ", bundle: " + params);
        FacebookManager.getInstance().facebookUIProxyResult(status, params);
        mFinished = true;
        if(!isFinishing()) {
            finish();
        }
    }

    /**
     * Flattens the requests dialog's result bundle into a JSON string. Keys starting with "to["
     * are merged into one "to" field joined by ", ". E.g. {request:"9", to[0]:"5", to[1]:"7"}
     * becomes {"request":"9","to":"5, 7"}, with recipients in keySet iteration order rather than
     * by index.
     */
    private String bundleToJSONString(Bundle params) {
        JSONObject jsonObj =  new JSONObject();     
        ArrayList <String> toFixed = new ArrayList <String>();

        for(String key : params.keySet()) {
            try {
                if(key.startsWith("to[")){
                    toFixed.add(params.getString(key));
                }
                else {
                    // putOpt skips null values, so a key mapped to null does not appear in the
                    // JSON.
                    jsonObj.putOpt(key, params.get(key));
                }
            } catch (JSONException e) {
                // A key that fails to convert is only printed; the rest of the bundle is still
                // written.
                e.printStackTrace();
            }
        }

        if(!toFixed.isEmpty()){
            try { 
                String toFixedStr = "";
                for (String to : toFixed){
                    if(toFixedStr != ""){
                        toFixedStr += ", ";
                    }
                    toFixedStr += to;
                }
                jsonObj.putOpt("to", toFixedStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }      
        return jsonObj.toString();
    }


    private void sendRequest() {

        // The same bundle is passed to the dialog as its parameters and is later returned to the
        // caller with a "result" entry added.
        final Bundle params = getIntent().getBundleExtra("extraParams");

        // Create a reference to be able to call the finish
        // method from within the dialog killer handler
        final FacebookUIProxy proxy = this;
        // Builds and shows the dialog on the UI thread.
        proxy.runOnUiThread(new Runnable() {  
            @Override
            public void run() {       
                WebDialog dialog = (new WebDialog.RequestsDialogBuilder(proxy, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        MSDKStatus status;
                        String result = null;
                        // A cancellation exception maps to USER_CANCELED; any other exception maps
                        // to GENERIC_ERROR.
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Logger.e("FacebookManager::sendRequest: operation cancelled by user.");
                                status = MSDKStatus.USER_CANCELED;
                            } else {
                                Logger.e("FacebookManager::sendRequest: network error.");
                                status = MSDKStatus.GENERIC_ERROR;
                            }   
                        } else {
                            // With no error but no "request" value, no request was sent, which is
                            // also treated as a user cancel.
                            String requestId = values.getString("request");
                            if (requestId != null) {
                                status = MSDKStatus.SUCCESS;
                                result = bundleToJSONString(values);
                            } else {
                                Logger.e("FacebookManager::sendRequest: operation cancelled by user.");
                                status = MSDKStatus.USER_CANCELED;
                            }  
                        }
                        // result stays null except on SUCCESS, so the "result" key is always
                        // present but holds JSON only for a sent request.
                        params.putString("result", result);
                        finishWithParams(status, params);
                    }   
                }).build();
                dialog.show();
                Logger.v("sendRequest: params: " + String.valueOf(params));
            }
        });
    }

    /**
     * Needs an open session; a missing or unopened session reports INVALID_STATE at once.
     * Otherwise the outcome arrives in onActivityResult under REQUEST_PERMISSION_CODE, and because
     * no bundle is stored on this path the report carries null.
     */
    private void requestPublishPermission(List<String> requestPermissionsList) {
        Session activeSession;
        activeSession = Session.getActiveSession();
        if(activeSession != null && activeSession.isOpened()) {
            Session.NewPermissionsRequest permissionsRequest =
                    new Session.NewPermissionsRequest(this, requestPermissionsList);
            // Permissions granted here are requested with the EVERYONE audience.
            permissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
            permissionsRequest.setRequestCode(REQUEST_PERMISSION_CODE);
            activeSession.requestNewPublishPermissions(permissionsRequest);    
        } else { 
            finishWithParams(MSDKStatus.INVALID_STATE, null);
        }
    }

    /**
     * Four outcomes: null settings gives INTERNAL_ERROR, a missing or closed session gives
     * INVALID_STATE, and an already open session gives SUCCESS at once with a null bundle. Only an
     * existing, unopened session starts a read-permission login.
     */
    private void openSession(Bundle settings) {
        Session session = Session.getActiveSession();
        if(settings == null){
            Logger.e("FacebookUIProxy::openSession() - settings is null at openSession");
            finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
        } else {
            if (session == null || session.isClosed()) {
                finishWithParams(MSDKStatus.INVALID_STATE, null);
            } else if (!session.isOpened()) {            
                Session.OpenRequest openRequest = new Session.OpenRequest(this);
                openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);

                //get read permissions passed and add them to the request.
                String[] neededReadPermissions = settings.getStringArray("neededReadPermissions");
                // Without a "neededReadPermissions" array the open request is sent with no read
                // permissions set.
                if(neededReadPermissions != null){
                    openRequest.setPermissions(neededReadPermissions);
                }

                openRequest.setRequestCode(LOGIN_REQUEST_CODE);
                // SSO stays allowed unless "allow_sso" is exactly 0; a missing key defaults to 1.
                int allowSSO = settings.getInt("allow_sso",1);

                if(allowSSO == 0) {
                    Logger.i("FacebookUIProxy::openSession() - SSO has been suppressed");
                    openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                }
                openRequest.setCallback(new Session.StatusCallback() {
                    @Override
                        public void call(Session session, SessionState state,
                                Exception exception) {
                        // Intermediate states such as opening are ignored; only an opened or
                        // closed session ends the flow. Removing the callback before reporting
                        // keeps it from reporting twice.
                        if (session != null) {
                            if (session.isOpened() || session.isClosed()) {
                                session.removeCallback(this);
                                if(exception != null) {
                                    Logger.e("FacebookUIProxy::openSession: StatusCallback - Called with exception: " + exception.getMessage() + "SessionState = " + state.toString());
                                    exception.printStackTrace();
                                } 

                                // Any closed outcome, with or without an exception, is reported as
                                // GENERIC_ERROR. Both outcomes return the settings bundle.
                                MSDKStatus status = MSDKStatus.GENERIC_ERROR;
                                if (session.isOpened()) {
                                    status = MSDKStatus.SUCCESS;
                                }
                                finishWithParams(status, settings);
                            }
                        } else {
                            finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
                        }
                    }
                });
                // The login result reaches onActivityResult with LOGIN_REQUEST_CODE. It is
                // forwarded to the session there, which drives the callback above.
                session.openForRead(openRequest);
            } else {
                finishWithParams(MSDKStatus.SUCCESS, null); 
            }
        }
    }

    private void publishActivityWithDialog(Bundle myParams){
        // Each optional key is copied only when present, so missing fields are left unset on the
        // share dialog.
        FacebookDialog.ShareDialogBuilder fbShareDialogBuilder = new FacebookDialog.ShareDialogBuilder(this);        
        String link = myParams.getString("link");
        if (link != null) {
            fbShareDialogBuilder.setLink(link);
        }
        
        String caption = myParams.getString("caption");
        if (caption != null) {
            fbShareDialogBuilder.setCaption(caption);
        }

        String linkDescription = myParams.getString("linkDescription");
        if (linkDescription != null) {
            fbShareDialogBuilder.setDescription(linkDescription);
        }
        
        String name = myParams.getString("name");
        if (name != null) {
            fbShareDialogBuilder.setName(name);
        }
        
        String picture = myParams.getString("picture");
        if (picture != null) {
            fbShareDialogBuilder.setPicture(picture);
        }
        
        String ref = myParams.getString("ref");
        if (ref != null) {
            fbShareDialogBuilder.setRef(ref);
        }

        // This code makes onActivityResult report the share outcome.
        fbShareDialogBuilder.setRequestCode(PUBLISH_ACTIVITY_DIALOG_CODE);

        // When the builder reports it cannot present, the caller gets OPERATION_NOT_SUPPORTED
        // along with its own params.
        if(fbShareDialogBuilder.canPresent()) {
            // Stored before present() so that onActivityResult can return the caller's bundle once
            // the dialog completes.
            mStoredBundle = myParams;
            FacebookDialog shareDialog = fbShareDialogBuilder.build();
            shareDialog.present();
        } else {
            finishWithParams(MSDKStatus.OPERATION_NOT_SUPPORTED, myParams);
        }
    }

    //Dealing with callback from Facebook SDK
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("FacebookUIProxy::onActivityResult: request:" + requestCode + ", result:" + resultCode + ", data:" + data);
        Session session = Session.getActiveSession();
        if (session != null) {
            // Forwarded first for every request code, so the session can update itself and fire
            // callbacks such as openSession's before any report is made here.
            session.onActivityResult(this, requestCode, resultCode, data);
        }
        
        if (requestCode == REQUEST_PERMISSION_CODE || requestCode == PUBLISH_ACTIVITY_DIALOG_CODE){  
            // Only RESULT_OK counts as SUCCESS; every other result code, failures included, is
            // reported as USER_CANCELED. The stored bundle is cleared afterwards so a later result
            // cannot reuse it.
            finishWithParams(resultCode == Activity.RESULT_OK ? MSDKStatus.SUCCESS : MSDKStatus.USER_CANCELED, mStoredBundle);
            mStoredBundle = null;
        }
    }
}
