/*
 * Singleton core that sends each social call to Facebook, Google+ or a community server reached
 * over HTTP, and gathers the answers into one MSDKResult. startCall gives each network its own key
 * in mWaiting. Managers and the community code answer through complete, which reads the data
 * according to the call's Kind; when the last expected network has answered, it queues the
 * callback. Queued callbacks wait in mFinished until mFrame runs on the main looper every
 * mRunFrameInterval seconds, and the frame reschedules itself while calls are waiting or
 * background work runs. Login answers set the community fields (user, token, player ID, pending
 * conflict), and later community calls read them.
 */
package com.alretix.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alretix.msdk.internal.FacebookManager;
import com.alretix.msdk.internal.GooglePlusManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MSDK core: hands each call to the manager of each social network asked for,
 * turns the managers' answers into the MSDK model and delivers each finished call,
 * once every network has answered, to its callback on the main thread at the run
 * frame interval.
 */
public final class MSDKWrapper
{
    private static final String TAG = "MSDKWrapper";
    // The initializeLibrary setting that names the community server's URL
    public static final String COMMUNITY_URL_KEY = "community_url";
    /**
     * Created eagerly, so every getInstance call returns this one object.
     */
    private static final MSDKWrapper INSTANCE = new MSDKWrapper();

    public interface MSDKResultCallback
    {
        void onComplete( MSDKResult result );
    }

    public interface MSDKStatusCallback
    {
        void onComplete( MSDKStatus status );
    }

    public interface MSDKDictionaryCallback
    {
        void onComplete( MSDKStatus status, MSDKDictionary dictionary );
    }

    public interface GetRequestsCallback
    {
        void onComplete( MSDKStatus status, RequestTypesWrapper requestTypesWrapper, MSDKDictionary requests );
    }

    public interface GetUserPhotoThumbnailCallback
    {
        void onComplete( MSDKStatus status, PhotoDataWrapper photoDataWrapper );
    }

    public static class RequestTypesWrapper
    {
        public MSDKRequestType[] requestTypes = new MSDKRequestType[0];
    }

    public static class PhotoDataWrapper
    {
        public byte[] imageData;
    }

    // What a call asks of the networks, and so how their answers are read
    private enum Kind { STATUS, SESSION, USER, FRIENDS, USERS, REQUEST, ACHIEVEMENT }

    /**
     * State for one aggregate call. mExpected holds the networks that have not answered yet, by
     * key. mStarted becomes true once any network starts, and finishIfAnswered resets it so the
     * callback is queued only once. The filter, paging and request fields are read only for
     * FRIENDS and REQUEST answers.
     */
    private final class Call
    {
        final Kind mKind;
        final MSDKResultCallback mCallback;
        final MSDKResult mResult = new MSDKResult();
        final Map<Long, MSDKSocialNetwork> mExpected = new HashMap<Long, MSDKSocialNetwork>();
        boolean mStarted;
        EnumSet<MSDKFriendFilter> mFilter;
        MSDKDictionary mFilterSettings;
        /**
         * Count of filtered friends to skip; getFriends clamps it to at least 0.
         */
        int mStartFrom;
        /**
         * Zero or less means no limit on how many friends are returned.
         */
        int mLimitMax;
        MSDKRequest mRequest;

        Call( Kind kind, MSDKResultCallback callback )
        {
            mKind = kind;
            mCallback = callback;
        }
    }

    // Starts a call on one network with the given callback key, answering its MSDKStatus' native value
    private interface NetworkCall
    {
        int start( MSDKSocialNetwork sn, long context, long key );
    }

    private final FacebookManager mFacebook = FacebookManager.getInstance();
    private final GooglePlusManager mGooglePlus = GooglePlusManager.getInstance();
    private final Handler mHandler = new Handler( Looper.getMainLooper() );
    /**
     * Holds every call's waiting keys, across all calls; every read and write happens under this
     * object's lock.
     */
    private final Map<Long, Call> mWaiting = new HashMap<Long, Call>();
    private final List<Runnable> mFinished = new ArrayList<Runnable>();
    private Activity mActivity;
    private MSDKDictionary mSettings = new MSDKDictionary();
    /**
     * The default of 1/30 s turns into a delay of 33 ms in scheduleFrame.
     */
    private float mRunFrameInterval = 1f / 30;
    private boolean mFrameScheduled;
    /**
     * Count of offMainThread jobs in flight; it keeps the frame loop alive while mWaiting is
     * empty.
     */
    private int mBusy;
    /**
     * Incremented before use, so keys start at 1 and are not reused while the process lives.
     */
    private long mLastKey;
    // The community session: the player, its handle and token, the device's player, a conflict waiting
    private JSONObject mCommunityUser;
    private String mCommunityToken;
    private String mCommunityPlayer;
    /**
     * Set when a login answer reports a mapping conflict; setIDMappingConflictResolution sends it
     * back and clears it.
     */
    private String mCommunityConflict;

    private MSDKWrapper()
    {
    }

    public static MSDKWrapper getInstance()
    {
        return INSTANCE;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public MSDKStatus initialize( MSDKDictionary settings, Activity activity )
    {
        if ( activity == null )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        mActivity = activity;
        // A null settings dictionary is replaced by an empty one, so later reads such as the
        // community URL find no value instead of failing on null.
        mSettings = ( settings == null ) ? new MSDKDictionary() : settings;
        // Only the Facebook manager is given the activity.
        mFacebook.setCurrentActivity( activity );
        return MSDKStatus.SUCCESS;
    }

    // Frame loop

    public MSDKStatus setRunFrameInterval( float interval )
    {
        // Written as a negation so that NaN is rejected as well as zero and negative values.
        if ( !( interval > 0 ) )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        mRunFrameInterval = interval;
        return MSDKStatus.SUCCESS;
    }

    public float getRunFrameInterval()
    {
        return mRunFrameInterval;
    }

    /**
     * Copies and clears the queue under the lock, then runs the deliveries outside it. Worker
     * threads can still call complete and deliver while callbacks run; anything queued during
     * these callbacks waits for the next frame.
     */
    private final Runnable mFrame = new Runnable()
    {
        @Override
        public void run()
        {
            List<Runnable> due;
            synchronized ( MSDKWrapper.this )
            {
                due = new ArrayList<Runnable>( mFinished );
                mFinished.clear();
                // The flag is reset before rescheduling so scheduleFrame can post again. With no
                // waiting calls and no busy work, the loop stops until a later deliver or
                // startCall.
                mFrameScheduled = false;
                if ( !mWaiting.isEmpty() || mBusy > 0 )
                {
                    scheduleFrame();
                }
            }
            for ( Runnable delivery : due )
            {
                delivery.run();
            }
        }
    };

    /**
     * The flag allows at most one pending post of mFrame, however many deliveries arrive.
     */
    private synchronized void scheduleFrame()
    {
        if ( !mFrameScheduled )
        {
            mFrameScheduled = true;
            // The interval is converted to milliseconds and truncated: 0.05 s becomes 50 ms.
            mHandler.postDelayed( mFrame, (long) ( mRunFrameInterval * 1000 ) );
        }
    }

    private synchronized void deliver( Runnable delivery )
    {
        mFinished.add( delivery );
        scheduleFrame();
    }

    // Work off the main thread, answering what then runs on the main thread at the next frame
    private interface Work
    {
        Runnable run();
    }

    private void offMainThread( final Work work )
    {
        synchronized ( this )
        {
            // The counter goes up and a frame is scheduled before the thread starts, so the loop
            // is still running when the answer is delivered.
            mBusy++;
            scheduleFrame();
        }
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                Runnable answer = work.run();
                synchronized ( MSDKWrapper.this )
                {
                    mBusy--;
                }
                // The counter goes down before the answer is queued; deliver schedules the frame
                // that runs it.
                deliver( answer );
            }
        } ).start();
    }

    // Calls on networks

    private synchronized MSDKAggregateStatus startCall( EnumSet<MSDKSocialNetwork> sns, final Call call, NetworkCall networkCall )
    {
        // Holds each network's immediate start status. The final statuses go into call.mResult as
        // the answers arrive.
        MSDKAggregateStatus aggregate = new MSDKAggregateStatus();
        if ( sns == null )
        {
            // Null means no networks: nothing starts, mStarted stays false, and the callback is
            // never queued.
            sns = EnumSet.noneOf( MSDKSocialNetwork.class );
        }
        call.mResult.setAssociatedSocialNetwork( sns );
        for ( MSDKSocialNetwork sn : sns )
        {
            // The key is registered before start runs, because start may answer at once through
            // complete; the lock is reentrant on this thread.
            long key = ++mLastKey;
            call.mExpected.put( key, sn );
            mWaiting.put( key, call );
            MSDKStatus status = statusOf( networkCall.start( sn, sn.getNative(), key ) );
            aggregate.setStatusForNetwork( sn, status );
            // A network that fails to start gets its key removed, and its status goes into the
            // result so the callback can still report it.
            if ( status != MSDKStatus.SUCCESS )
            {
                call.mExpected.remove( key );
                mWaiting.remove( key );
                call.mResult.setStatusForNetwork( sn, status );
            }
            else
            {
                call.mStarted = true;
            }
        }
        // mStarted is set only after start returns, so an answer given inside start cannot finish
        // the call. This check catches that case once the loop ends.
        finishIfAnswered( call );
        scheduleFrame();
        return aggregate;
    }

    private static MSDKStatus statusOf( int nativeStatus )
    {
        // A native value that matches no MSDKStatus becomes GENERIC_ERROR.
        MSDKStatus status = MSDKStatus.getProxy( nativeStatus ).getSingle();
        return ( status == null ) ? MSDKStatus.GENERIC_ERROR : status;
    }

    private void finishIfAnswered( final Call call )
    {
        if ( call.mStarted && call.mExpected.isEmpty() )
        {
            // Reset first, so a later check on the same call cannot queue the callback a second
            // time.
            call.mStarted = false;
            deliver( new Runnable()
            {
                @Override
                public void run()
                {
                    call.mCallback.onComplete( call.mResult );
                }
            } );
        }
    }

    /** A manager's answer to the call waiting under nativeCallbackPointer. */
    public synchronized void complete( long context, long nativeCallbackPointer, int status, String data )
    {
        // The key is removed, so a second answer for the same key is logged and ignored.
        Call call = mWaiting.remove( nativeCallbackPointer );
        if ( call == null )
        {
            Log.w( TAG, "No call waits for " + nativeCallbackPointer );
            return;
        }
        MSDKSocialNetwork sn = call.mExpected.remove( nativeCallbackPointer );
        MSDKStatus msdkStatus = statusOf( status );
        // Data is parsed only for success or partial success; other statuses, or no data, store
        // just the status.
        if ( ( msdkStatus == MSDKStatus.SUCCESS || msdkStatus == MSDKStatus.PARTIAL_SUCCESS ) && data != null && !data.isEmpty() )
        {
            try
            {
                read( call, sn, data );
            }
            catch ( Exception e )
            {
                Log.e( TAG, "Unreadable answer from " + sn + ": " + data, e );
                // If the answer cannot be read, that network's status becomes INTERNAL_ERROR, but
                // the call still finishes normally.
                msdkStatus = MSDKStatus.INTERNAL_ERROR;
            }
        }
        call.mResult.setStatusForNetwork( sn, msdkStatus );
        finishIfAnswered( call );
    }

    public void complete( long context, long nativeCallbackPointer, int status )
    {
        complete( context, nativeCallbackPointer, status, null );
    }

    public void complete( long context, long nativeCallbackPointer, String data )
    {
        // An answer with only data counts as SUCCESS when the data is non-empty, and as
        // GENERIC_ERROR otherwise.
        complete( context, nativeCallbackPointer, ( data == null || data.isEmpty() ? MSDKStatus.GENERIC_ERROR : MSDKStatus.SUCCESS ).getNative(), data );
    }

    // Reads a network's answer into the call's result
    private void read( Call call, MSDKSocialNetwork sn, String data ) throws Exception
    {
        // STATUS calls read no data; each other kind fills the result in its own form for the
        // network that answered.
        switch ( call.mKind )
        {
            case SESSION:
            {
                JSONObject answer = new JSONObject( data );
                MSDKDictionary session = new MSDKDictionary();
                for ( Iterator<String> keys = answer.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    session.setValue( key, answer.getString( key ) );
                }
                call.mResult.setDictionaryForNetwork( sn, session );
                break;
            }
            case USER:
            {
                MSDKArray users = new MSDKArray();
                users.pushUserValue( toUser( sn, new JSONObject( data ) ) );
                call.mResult.setArrayForNetwork( sn, users );
                break;
            }
            case FRIENDS:
            {
                JSONObject answer = new JSONObject( data );
                // Graph answers list users under "data"; others are read from "friends". If
                // neither key is there, the throw turns into INTERNAL_ERROR.
                JSONArray list = answer.has( "data" ) ? answer.getJSONArray( "data" ) : answer.getJSONArray( "friends" );
                MSDKArray users = new MSDKArray();
                int matched = 0;
                for ( int i = 0; i < list.length(); i++ )
                {
                    MSDKUser user = toUser( sn, list.getJSONObject( i ) );
                    // matched counts only users that pass the filter, because of the
                    // short-circuit. With startFrom 2 and limitMax 3, out of ten matching users
                    // the third, fourth and fifth are kept.
                    if ( keep( sn, user, call.mFilter, call.mFilterSettings ) && matched++ >= call.mStartFrom
                            && ( call.mLimitMax <= 0 || users.size() < call.mLimitMax ) )
                    {
                        users.pushUserValue( user );
                    }
                }
                call.mResult.setArrayForNetwork( sn, users );
                break;
            }
            case USERS:
            {
                // The answer is an object keyed by user ID, each value a user object; the order
                // follows the object's keys.
                JSONObject answer = new JSONObject( data );
                MSDKArray users = new MSDKArray();
                for ( Iterator<String> ids = answer.keys(); ids.hasNext(); )
                {
                    users.pushUserValue( toUser( sn, answer.getJSONObject( ids.next() ) ) );
                }
                call.mResult.setArrayForNetwork( sn, users );
                break;
            }
            case REQUEST:
            {
                JSONObject answer = new JSONObject( data );
                MSDKRequest request = new MSDKRequest();
                // The sent request is copied through JSON, and the network's new request ID is
                // then put on the copy.
                request.fromJSONString( call.mRequest.toJSONString() );
                request.setRequestID( answer.optString( "request" ) );
                call.mResult.setRequestForNetwork( sn, request );
                break;
            }
            case ACHIEVEMENT:
            {
                MSDKDictionary achievement = new MSDKDictionary();
                // The raw answer is taken as the achievement's ID.
                achievement.setValue( "achievementId", data );
                call.mResult.setDictionaryForNetwork( sn, achievement );
                break;
            }
            default:
                break;
        }
    }

    // A user as Graph (id, name, ..., picture.data.url) or Google+ (user_id, name, ..., image) gives it
    private static MSDKUser toUser( MSDKSocialNetwork sn, JSONObject json )
    {
        MSDKUser user = new MSDKUser();
        // The ID is taken from "id", then "user_id", then left empty.
        user.setID( sn, json.optString( "id", json.optString( "user_id" ) ) );
        for ( MSDKUserField field : MSDKUserField.values() )
        {
            String value = json.optString( field.toNativeString(), null );
            // ID and picture are skipped here; the picture is set below from the nested Graph form
            // or from "image".
            if ( field != MSDKUserField.USER_ID && field != MSDKUserField.PICTURE && value != null )
            {
                user.setUserField( sn, field, value );
            }
        }
        user.setMSDKID( json.optString( "msdkID" ) );
        user.setGameAccountID( json.optString( "gameAccountID" ) );
        JSONObject picture = json.optJSONObject( "picture" );
        // A Graph object like {"picture":{"data":{"url":u}}} gives u. Without a nested data
        // object, the top-level "image" is used.
        String pictureUrl = ( picture != null && picture.optJSONObject( "data" ) != null )
                ? picture.optJSONObject( "data" ).optString( "url", null ) : json.optString( "image", null );
        if ( pictureUrl != null )
        {
            user.setUserField( sn, MSDKUserField.PICTURE, pictureUrl );
        }
        return user;
    }

    // The filters the friend data can answer
    private static boolean keep( MSDKSocialNetwork sn, MSDKUser user, EnumSet<MSDKFriendFilter> filter, MSDKDictionary settings )
    {
        if ( filter == null )
        {
            return true;
        }
        // The has-played filter applies only to Facebook, where the INSTALLED field must read
        // exactly "true".
        if ( filter.contains( MSDKFriendFilter.BY_HAS_PLAYED_EVER ) && sn == MSDKSocialNetwork.FACEBOOK
                && !"true".equals( user.getUserField( sn, MSDKUserField.INSTALLED ) ) )
        {
            return false;
        }
        // The name filter is a case-insensitive substring test: "ann" keeps "Joanna". An empty
        // name keeps everyone.
        String name = ( settings == null ) ? "" : settings.getValue( MSDKFriendFilter.BY_NAME.toNativeString() );
        String userName = user.getUserName( sn );
        return !filter.contains( MSDKFriendFilter.BY_NAME ) || name.isEmpty()
                || ( userName != null && userName.toLowerCase( Locale.US ).contains( name.toLowerCase( Locale.US ) ) );
    }

    // An activity's values under MSDKActivityKey's strings
    private static Bundle toBundle( MSDKActivity activity )
    {
        Bundle params = new Bundle();
        for ( MSDKActivityKey key : MSDKActivityKey.values() )
        {
            // MAX is skipped, and so is any key the activity does not hold.
            if ( activity != null && key != MSDKActivityKey.MAX && activity.hasKey( key.toNativeString() ) )
            {
                params.putString( key.toNativeString(), activity.getValue( key ) );
            }
        }
        return params;
    }

    // Sessions

    public MSDKAggregateStatus openSession( EnumSet<MSDKSocialNetwork> sn, MSDKDictionary settings, MSDKResultCallback callback )
    {
        final Bundle params = new Bundle();
        if ( settings != null )
        {
            // Empty permission values are left out of the bundle.
            for ( String key : new String[] { "permissions", "publish_permissions" } )
            {
                if ( !settings.getValue( key ).isEmpty() )
                {
                    params.putString( key, settings.getValue( key ) );
                }
            }
            if ( settings.hasKey( "allow_sso" ) )
            {
                // Read as an integer and passed on only if the setting is present.
                params.putInt( "allow_sso", settings.getValueAsInt( "allow_sso" ) );
            }
        }
        return startCall( sn, new Call( Kind.SESSION, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                switch ( sn )
                {
                    case FACEBOOK:
                        return mFacebook.openSession( context, key, params );
                    case GOOGLEPLUS:
                        return mGooglePlus.openSession( context, key, false );
                    case COMMUNITY:
                        return communityLogin( context, key );
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } );
    }

    public MSDKStatus openFacebookSession( MSDKDictionary settings, MSDKResultCallback callback )
    {
        // Reports only the Facebook start status; the final outcome reaches the callback.
        return openSession( EnumSet.of( MSDKSocialNetwork.FACEBOOK ), settings, callback ).getStatusForNetwork( MSDKSocialNetwork.FACEBOOK );
    }

    public MSDKAggregateStatus closeSession( EnumSet<MSDKSocialNetwork> sn, MSDKResultCallback callback )
    {
        return startCall( sn, new Call( Kind.STATUS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                switch ( sn )
                {
                    case FACEBOOK:
                        return mFacebook.closeSession( context, key );
                    case GOOGLEPLUS:
                        return mGooglePlus.closeSession( context, key );
                    case COMMUNITY:
                        return communityLogout( context, key );
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } );
    }

    public MSDKStatus closeFacebookSession( MSDKResultCallback callback )
    {
        return closeSession( EnumSet.of( MSDKSocialNetwork.FACEBOOK ), callback ).getStatusForNetwork( MSDKSocialNetwork.FACEBOOK );
    }

    public EnumSet<MSDKSessionState> getSessionState( MSDKSocialNetwork sn )
    {
        // Networks other than the three named stay SESSION_INCAPABLE.
        int state = MSDKSessionState.SESSION_INCAPABLE.getNative();
        if ( sn == MSDKSocialNetwork.FACEBOOK )
        {
            state = mFacebook.getSessionState();
        }
        else if ( sn == MSDKSocialNetwork.GOOGLEPLUS )
        {
            state = mGooglePlus.getSessionState();
        }
        else if ( sn == MSDKSocialNetwork.COMMUNITY )
        {
            // The community state depends only on whether a token is held.
            state = ( mCommunityToken != null )
                    ? MSDKSessionState.APP_AUTHORIZED.getNative() | MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative()
                    : MSDKSessionState.APP_NOT_AUTHORIZED.getNative() | MSDKSessionState.NOT_LOGGED_IN.getNative();
        }
        // The combined bits are turned into a set by EnumProxy.getAll.
        return MSDKSessionState.getProxy( state ).getAll();
    }

    public Boolean isLoggedIn( MSDKSocialNetwork sn )
    {
        EnumSet<MSDKSessionState> state = getSessionState( sn );
        return state.contains( MSDKSessionState.LOGGED_IN_LOCAL_CACHED ) || state.contains( MSDKSessionState.LOGGED_IN_SYSTEM_CACHED );
    }

    public Boolean isAuthorized( MSDKSocialNetwork sn )
    {
        return getSessionState( sn ).contains( MSDKSessionState.APP_AUTHORIZED );
    }

    public String getSessionToken( MSDKSocialNetwork sn )
    {
        if ( sn == MSDKSocialNetwork.FACEBOOK )
        {
            return mFacebook.getSessionToken();
        }
        if ( sn == MSDKSocialNetwork.GOOGLEPLUS )
        {
            return mGooglePlus.getSessionToken();
        }
        // Any other network has no token.
        return ( sn == MSDKSocialNetwork.COMMUNITY ) ? mCommunityToken : null;
    }

    // Users

    public MSDKAggregateStatus getCurrentUser( EnumSet<MSDKSocialNetwork> sn, MSDKResultCallback callback )
    {
        return startCall( sn, new Call( Kind.USER, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                switch ( sn )
                {
                    case FACEBOOK:
                        return mFacebook.getCurrentUser( context, null, key );
                    case GOOGLEPLUS:
                        return mGooglePlus.getCurrentUser( context, key );
                    case COMMUNITY:
                        // The cached player is answered inside start through complete, and
                        // startCall's final check then finishes the call.
                        if ( mCommunityUser == null )
                        {
                            return MSDKStatus.INVALID_STATE.getNative();
                        }
                        complete( context, key, MSDKStatus.SUCCESS.getNative(), mCommunityUser.toString() );
                        return MSDKStatus.SUCCESS.getNative();
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } );
    }

    public MSDKAggregateStatus getFriends( EnumSet<MSDKSocialNetwork> sn, EnumSet<MSDKFriendFilter> filter, MSDKDictionary filterSettings,
            int startFrom, int limitMax, MSDKResultCallback callback )
    {
        Call call = new Call( Kind.FRIENDS, callback );
        call.mFilter = filter;
        call.mFilterSettings = filterSettings;
        // Negative start positions become 0.
        call.mStartFrom = Math.max( 0, startFrom );
        call.mLimitMax = limitMax;
        return startCall( sn, call, new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                switch ( sn )
                {
                    case FACEBOOK:
                        return mFacebook.getFriends( context, null, key );
                    case GOOGLEPLUS:
                        return mGooglePlus.getFriends( context, key );
                    case COMMUNITY:
                        // A friends list is taken from the server's whole answer, which read looks
                        // up under "data" or "friends".
                        return community( context, key, "/friends", withToken(), null );
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } );
    }

    public MSDKStatus getFacebookFriends( EnumSet<MSDKFriendFilter> filter, MSDKDictionary filterSettings, int startFrom, int limitMax,
            MSDKResultCallback callback )
    {
        return getFriends( EnumSet.of( MSDKSocialNetwork.FACEBOOK ), filter, filterSettings, startFrom, limitMax, callback )
                .getStatusForNetwork( MSDKSocialNetwork.FACEBOOK );
    }

    public MSDKStatus getUsersByIDs( MSDKSocialNetwork sn, MSDKArray userIDs, MSDKResultCallback callback )
    {
        // An empty ID list is rejected before any network is asked.
        if ( sn == null || userIDs == null || userIDs.isEmpty() )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        StringBuilder ids = new StringBuilder();
        final JSONArray idList = new JSONArray();
        for ( int i = 0; i < userIDs.size(); i++ )
        {
            // The same IDs go two ways: ["1","2"] becomes "1,2" for Facebook and a JSON array for
            // the community server.
            ids.append( i == 0 ? "" : "," ).append( userIDs.getStringValue( i ) );
            idList.put( userIDs.getStringValue( i ) );
        }
        final Bundle params = new Bundle();
        params.putString( "ids", ids.toString() );
        return startCall( EnumSet.of( sn ), new Call( Kind.USERS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                switch ( sn )
                {
                    case FACEBOOK:
                        return mFacebook.getUsersByIDs( context, params, key );
                    case COMMUNITY:
                        return community( context, key, "/users", withToken( "ids", idList ), "users" );
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } ).getStatusForNetwork( sn );
    }

    public MSDKStatus getUserPhotoThumbnail( final MSDKSocialNetwork sn, final MSDKUserPhotoThumbnailSize size, final MSDKUser user,
            final GetUserPhotoThumbnailCallback callback )
    {
        // MAX is not a real size, so it is rejected along with nulls.
        if ( sn == null || size == null || size == MSDKUserPhotoThumbnailSize.MAX || user == null )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        final String picture = user.getUserField( sn, MSDKUserField.PICTURE );
        if ( picture == null || picture.isEmpty() )
        {
            // Without a picture URL the user has no thumbnail to fetch.
            return MSDKStatus.NOT_FOUND;
        }
        offMainThread( new Work()
        {
            @Override
            public Runnable run()
            {
                final PhotoDataWrapper photo = new PhotoDataWrapper();
                MSDKStatus status = MSDKStatus.SUCCESS;
                // The size's name, in lower case, is added as a type parameter, joined with "&" if
                // the URL already has a query and with "?" if it does not.
                try
                {
                    // the picture at the size asked for
                    photo.imageData = readAll( new URL( picture + ( picture.contains( "?" ) ? "&" : "?" ) + "type="
                            + size.name().toLowerCase( Locale.US ) ).openStream() );
                }
                catch ( Exception e )
                {
                    Log.e( TAG, "Cannot read " + picture, e );
                    // Any failure reports NETWORK_ERROR, and the callback still runs with no image
                    // data.
                    status = MSDKStatus.NETWORK_ERROR;
                }
                final MSDKStatus finalStatus = status;
                return new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onComplete( finalStatus, photo );
                    }
                };
            }
        } );
        // SUCCESS here only means the fetch was started; its outcome reaches the callback.
        return MSDKStatus.SUCCESS;
    }

    // Activities, scores, requests and achievements

    public MSDKAggregateStatus publishActivity( EnumSet<MSDKSocialNetwork> sn, MSDKActivity activity, MSDKResultCallback callback )
    {
        // Built once and shared by all networks.
        final Bundle params = toBundle( activity );
        return startCall( sn, new Call( Kind.STATUS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                switch ( sn )
                {
                    case FACEBOOK:
                        return mFacebook.publishActivity( params, context, key );
                    case GOOGLEPLUS:
                        return mGooglePlus.publishActivity( context, key );
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } );
    }

    public MSDKAggregateStatus publishActivityWithDialog( EnumSet<MSDKSocialNetwork> sn, final MSDKActivity activity, MSDKResultCallback callback )
    {
        return startCall( sn, new Call( Kind.STATUS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                switch ( sn )
                {
                    case FACEBOOK:
                        return mFacebook.publishActivityWithDialog( toBundle( activity ), context, key );
                    case GOOGLEPLUS:
                        return mGooglePlus.publishActivityWithDialog( context, key, toBundle( activity ) );
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } );
    }

    public MSDKAggregateStatus setLeaderboardScore( EnumSet<MSDKSocialNetwork> sn, final int score, MSDKResultCallback callback )
    {
        return startCall( sn, new Call( Kind.STATUS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                // Only Facebook takes scores; other networks report OPERATION_NOT_SUPPORTED.
                return ( sn == MSDKSocialNetwork.FACEBOOK ) ? mFacebook.setLeaderboardScore( score, context, key )
                        : MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
            }
        } );
    }

    public MSDKAggregateStatus sendRequest( EnumSet<MSDKSocialNetwork> sn, final MSDKRequest request, MSDKResultCallback callback )
    {
        // An invalid request starts nothing: each network asked for gets INVALID_ARGUMENT, and the
        // callback is never called.
        if ( request == null || request.toJSON() == null )
        {
            MSDKAggregateStatus invalid = new MSDKAggregateStatus();
            for ( MSDKSocialNetwork network : ( sn == null ) ? EnumSet.noneOf( MSDKSocialNetwork.class ) : sn )
            {
                invalid.setStatusForNetwork( network, MSDKStatus.INVALID_ARGUMENT );
            }
            return invalid;
        }
        Call call = new Call( Kind.REQUEST, callback );
        call.mRequest = request;
        return startCall( sn, call, new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                if ( sn == MSDKSocialNetwork.COMMUNITY )
                {
                    // The community server takes the request as JSON.
                    return community( context, key, "/requests/send", withToken( "request", request.toJSON() ), null );
                }
                if ( sn != MSDKSocialNetwork.FACEBOOK )
                {
                    return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
                Bundle params = new Bundle();
                params.putString( "message", request.getMessage() );
                params.putString( "title", request.getTitle() );
                params.putString( "data", request.getGameData() );
                StringBuilder to = new StringBuilder();
                // Facebook takes recipients as one comma-joined string.
                for ( int i = 0; i < request.getRecipients().size(); i++ )
                {
                    to.append( i == 0 ? "" : "," ).append( request.getRecipients().getStringValue( i ) );
                }
                params.putString( "to", to.toString() );
                return mFacebook.sendRequest( params, context, key );
            }
        } );
    }

    public MSDKAggregateStatus unlockAchievement( final String achievementId, EnumSet<MSDKSocialNetwork> sn, MSDKResultCallback callback )
    {
        return startCall( sn, new Call( Kind.ACHIEVEMENT, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                // A null ID, or any network but Google+, is reported as not supported.
                return ( sn == MSDKSocialNetwork.GOOGLEPLUS && achievementId != null )
                        ? mGooglePlus.unlockAchievement( context, achievementId, key )
                        : MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
            }
        } );
    }

    public MSDKAggregateStatus viewAchievements( EnumSet<MSDKSocialNetwork> sn, MSDKResultCallback callback )
    {
        return startCall( sn, new Call( Kind.STATUS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                return ( sn == MSDKSocialNetwork.GOOGLEPLUS ) ? mGooglePlus.viewAchievements( context, key )
                        : MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
            }
        } );
    }

    // The game's community server, over HTTP with JSON at the URL the community_url setting names

    // An answer of the community server, handed on on the main thread at the next frame
    private interface ServerAnswer
    {
        void onAnswer( MSDKStatus status, JSONObject answer );
    }

    private MSDKStatus post( final String path, final JSONObject body, final ServerAnswer serverAnswer )
    {
        // An empty community_url setting stops any server call before a thread starts.
        final String url = mSettings.getValue( COMMUNITY_URL_KEY );
        if ( url.isEmpty() )
        {
            return MSDKStatus.CONFIGURATION_ERROR;
        }
        offMainThread( new Work()
        {
            @Override
            public Runnable run()
            {
                JSONObject answer = new JSONObject();
                MSDKStatus status;
                HttpURLConnection connection = null;
                try
                {
                    // The path is appended as is: a URL ending in "/api" with "/login" posts to
                    // "/api/login".
                    connection = (HttpURLConnection) new URL( url + path ).openConnection();
                    connection.setDoOutput( true );
                    connection.setRequestProperty( "Content-Type", "application/json" );
                    OutputStream out = connection.getOutputStream();
                    try
                    {
                        out.write( body.toString().getBytes( "UTF-8" ) );
                    }
                    finally
                    {
                        out.close();
                    }
                    // The whole response is one JSON object, and its "status" field gives the MSDK
                    // status, with GENERIC_ERROR when the field is missing.
                    answer = new JSONObject( new String( readAll( connection.getInputStream() ), "UTF-8" ) );
                    status = statusOf( answer.optInt( "status", MSDKStatus.GENERIC_ERROR.getNative() ) );
                }
                catch ( Exception e )
                {
                    Log.e( TAG, "Community server call " + path + " failed", e );
                    // Any failure, such as an unreadable response or invalid JSON, gives
                    // NETWORK_ERROR with an empty answer object.
                    status = MSDKStatus.NETWORK_ERROR;
                }
                finally
                {
                    if ( connection != null )
                    {
                        connection.disconnect();
                    }
                }
                final MSDKStatus finalStatus = status;
                final JSONObject finalAnswer = answer;
                return new Runnable()
                {
                    @Override
                    public void run()
                    {
                        serverAnswer.onAnswer( finalStatus, finalAnswer );
                    }
                };
            }
        } );
        return MSDKStatus.SUCCESS;
    }

    private static byte[] readAll( InputStream in ) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try
        {
            // Reads until read returns no more bytes; the stream is closed in every case.
            for ( int n; ( n = in.read( buffer ) ) > 0; )
            {
                bytes.write( buffer, 0, n );
            }
        }
        finally
        {
            in.close();
        }
        return bytes.toByteArray();
    }

    // The session's token with the given keys and values
    private JSONObject withToken( Object... keysAndValues )
    {
        // putOpt leaves out null values, so a missing token or a null value drops that key.
        // Arguments alternate key and value: ("max", 5) gives {"token":t,"max":5}.
        JSONObject body = new JSONObject();
        try
        {
            body.putOpt( "token", mCommunityToken );
            for ( int i = 0; i < keysAndValues.length; i += 2 )
            {
                body.putOpt( (String) keysAndValues[i], keysAndValues[i + 1] );
            }
        }
        catch ( JSONException e )
        {
            Log.e( TAG, "Bad community call", e );
        }
        return body;
    }

    // A community call of an aggregate call: the answer, or its part under dataKey, is the network's data
    private int community( final long context, final long key, String path, JSONObject body, final String dataKey )
    {
        // Without a session token nothing is posted, and the network reports INVALID_STATE.
        if ( mCommunityToken == null )
        {
            return MSDKStatus.INVALID_STATE.getNative();
        }
        return post( path, body, new ServerAnswer()
        {
            @Override
            public void onAnswer( MSDKStatus status, JSONObject answer )
            {
                // dataKey picks part of the answer, such as "users". If that part is missing, the
                // data is null and only the status is stored.
                Object data = ( dataKey == null ) ? answer : answer.opt( dataKey );
                complete( context, key, status.getNative(), ( data == null ) ? null : data.toString() );
            }
        } ).getNative();
    }

    // Logs the player in with the Facebook and Google+ IDs of the sessions already open
    private int communityLogin( final long context, final long key )
    {
        JSONObject ids = new JSONObject();
        try
        {
            if ( isLoggedIn( MSDKSocialNetwork.FACEBOOK ) )
            {
                ids.putOpt( MSDKSocialNetwork.FACEBOOK.toNativeString(), mFacebook.getCurrentUserID() );
            }
            if ( isLoggedIn( MSDKSocialNetwork.GOOGLEPLUS ) )
            {
                ids.putOpt( MSDKSocialNetwork.GOOGLEPLUS.toNativeString(), mGooglePlus.getCurrentUserID() );
            }
        }
        catch ( JSONException e )
        {
            return MSDKStatus.INTERNAL_ERROR.getNative();
        }
        // With no open Facebook or Google+ session there is nothing to log in with.
        if ( ids.length() == 0 )
        {
            return MSDKStatus.INVALID_STATE.getNative();
        }
        // The held player ID is sent when there is one; the first login leaves it out.
        return post( "/login", withToken( "ids", ids, "player", mCommunityPlayer ), new ServerAnswer()
        {
            @Override
            public void onAnswer( MSDKStatus status, JSONObject answer )
            {
                complete( context, key, status.getNative(), communityLoggedIn( status, answer ) );
            }
        } ).getNative();
    }

    // Keeps the session the server answered and answers its IDs, handle and token; or keeps the conflict it raised
    private String communityLoggedIn( MSDKStatus status, JSONObject answer )
    {
        // The conflict is kept for setIDMappingConflictResolution; the login itself still finishes
        // with the conflict status.
        if ( status == MSDKStatus.ID_MAPPING_CONFLICT_CASE_1 || status == MSDKStatus.ID_MAPPING_CONFLICT_CASE_2 )
        {
            mCommunityConflict = answer.optString( "conflict" );
        }
        // Only a successful answer that includes a player replaces the session; any other answer
        // leaves the held session as it was.
        if ( status != MSDKStatus.SUCCESS || answer.optJSONObject( "player" ) == null )
        {
            return null;
        }
        mCommunityUser = answer.optJSONObject( "player" );
        mCommunityToken = answer.optString( "sessionToken" );
        mCommunityPlayer = mCommunityUser.optString( "msdkID" );
        JSONObject session = new JSONObject();
        try
        {
            session.put( "msdkID", mCommunityPlayer );
            session.put( "gameAccountID", mCommunityUser.optString( "gameAccountID" ) );
            session.put( "handle", mCommunityUser.optString( "name" ) );
            session.put( "sessionToken", mCommunityToken );
        }
        catch ( JSONException e )
        {
            Log.e( TAG, "Bad community session", e );
        }
        // This JSON becomes the network's data, which the SESSION reader flattens into a
        // dictionary.
        return session.toString();
    }

    private int communityLogout( final long context, final long key )
    {
        if ( mCommunityToken == null )
        {
            return MSDKStatus.INVALID_STATE.getNative();
        }
        return post( "/logout", withToken(), new ServerAnswer()
        {
            @Override
            public void onAnswer( MSDKStatus status, JSONObject answer )
            {
                // The session is dropped whatever status the server answers.
                mCommunityToken = null;
                mCommunityUser = null;
                complete( context, key, status.getNative(), null );
            }
        } ).getNative();
    }

    public MSDKStatus setIDMappingConflictResolution( MSDKIDMappingConflictResolution resolution, final MSDKStatusCallback callback )
    {
        if ( resolution == null || resolution == MSDKIDMappingConflictResolution.MAX )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        if ( mCommunityConflict == null )
        {
            return MSDKStatus.INVALID_STATE;
        }
        JSONObject body = withToken( "conflict", mCommunityConflict, "resolution", resolution.toNativeString() );
        MSDKStatus posted = post( "/resolve", body, new ServerAnswer()
        {
            @Override
            public void onAnswer( MSDKStatus status, JSONObject answer )
            {
                communityLoggedIn( status, answer );
                callback.onComplete( status );
            }
        } );
        // the conflict stays to be resolved when the call could not be made
        if ( posted == MSDKStatus.SUCCESS )
        {
            // Cleared once the post is under way; if the answer raises a new conflict,
            // communityLoggedIn stores it again.
            mCommunityConflict = null;
        }
        return posted;
    }

    public MSDKStatus getStrangers( final int maxCount, MSDKResultCallback callback )
    {
        if ( maxCount <= 0 )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        // Read as FRIENDS with no filter and no paging, so every stranger the server answers is
        // kept.
        return startCall( EnumSet.of( MSDKSocialNetwork.COMMUNITY ), new Call( Kind.FRIENDS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                return community( context, key, "/strangers", withToken( "max", maxCount ), null );
            }
        } ).getStatusForNetwork( MSDKSocialNetwork.COMMUNITY );
    }

    public MSDKAggregateStatus getNeighbors( EnumSet<MSDKSocialNetwork> sn, EnumSet<MSDKFriendFilter> filter, MSDKDictionary filterSettings,
            MSDKResultCallback callback )
    {
        Call call = new Call( Kind.FRIENDS, callback );
        call.mFilter = filter;
        call.mFilterSettings = filterSettings;
        return startCall( sn, call, new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                return ( sn == MSDKSocialNetwork.COMMUNITY ) ? community( context, key, "/neighbors", withToken(), null )
                        : MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
            }
        } );
    }

    // The handle held since login
    public String getPlayerHandle()
    {
        // Reads the cached player, not the server.
        return ( mCommunityUser == null ) ? null : mCommunityUser.optString( "name" );
    }

    public MSDKStatus changePlayerHandle( String playerHandle, final MSDKStatusCallback callback )
    {
        if ( mCommunityToken == null )
        {
            return MSDKStatus.INVALID_STATE;
        }
        // A handle made only of whitespace is rejected.
        if ( playerHandle == null || playerHandle.trim().isEmpty() )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        return post( "/handle", withToken( "handle", playerHandle ), new ServerAnswer()
        {
            @Override
            public void onAnswer( MSDKStatus status, JSONObject answer )
            {
                if ( status == MSDKStatus.SUCCESS )
                {
                    // Only a successful answer replaces the cached player, with the answer's
                    // "player" object.
                    mCommunityUser = answer.optJSONObject( "player" );
                }
                callback.onComplete( status );
            }
        } );
    }

    public MSDKStatus getRequests( int startFrom, int limitMax, GetRequestsCallback callback )
    {
        return requests( null, startFrom, limitMax, callback );
    }

    public MSDKStatus getRequestsByType( MSDKRequestType requestType, int startFrom, int limitMax, GetRequestsCallback callback )
    {
        return ( requestType == null || requestType == MSDKRequestType.MAX ) ? MSDKStatus.INVALID_ARGUMENT
                : requests( requestType, startFrom, limitMax, callback );
    }

    // A page of the requests sent to the player, by their IDs, and the types found among them all
    private MSDKStatus requests( MSDKRequestType requestType, int startFrom, int limitMax, final GetRequestsCallback callback )
    {
        if ( mCommunityToken == null )
        {
            return MSDKStatus.INVALID_STATE;
        }
        // A null type is left out of the body, which is the form getRequests sends.
        JSONObject body = withToken( "start", startFrom, "limit", limitMax, "type", ( requestType == null ) ? null : requestType.getNative() );
        return post( "/requests", body, new ServerAnswer()
        {
            @Override
            public void onAnswer( MSDKStatus status, JSONObject answer )
            {
                RequestTypesWrapper types = new RequestTypesWrapper();
                MSDKDictionary requests = new MSDKDictionary();
                JSONArray found = answer.optJSONArray( "types" );
                List<MSDKRequestType> typeList = new ArrayList<MSDKRequestType>();
                for ( int i = 0; found != null && i < found.length(); i++ )
                {
                    typeList.add( MSDKRequestType.getProxy( found.optInt( i ) ).getSingle() );
                }
                types.requestTypes = typeList.toArray( new MSDKRequestType[0] );
                JSONArray list = answer.optJSONArray( "requests" );
                for ( int i = 0; list != null && i < list.length(); i++ )
                {
                    MSDKRequest request = new MSDKRequest();
                    // Only requests that parse are kept, keyed by request ID, so a repeated ID
                    // replaces the earlier entry.
                    if ( request.fromJSONString( list.optJSONObject( i ).toString() ) == MSDKStatus.SUCCESS )
                    {
                        requests.setValueFromRequest( request.getRequestID(), request );
                    }
                }
                callback.onComplete( status, types, requests );
            }
        } );
    }

    // Accepts or declines requests sent to the player, taking them off its list; answers which were replied
    public MSDKStatus replyRequests( MSDKReplyType replyType, MSDKArray requestIDs, final MSDKDictionaryCallback callback )
    {
        if ( mCommunityToken == null )
        {
            return MSDKStatus.INVALID_STATE;
        }
        if ( replyType == null || replyType == MSDKReplyType.MAX || requestIDs == null || requestIDs.isEmpty() )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        JSONArray ids = new JSONArray();
        for ( int i = 0; i < requestIDs.size(); i++ )
        {
            ids.put( requestIDs.getStringValue( i ) );
        }
        // The server gets the reply type's name in lower case, along with the IDs as a JSON array.
        return post( "/requests/reply", withToken( "reply", replyType.name().toLowerCase( Locale.US ), "ids", ids ), new ServerAnswer()
        {
            @Override
            public void onAnswer( MSDKStatus status, JSONObject answer )
            {
                MSDKDictionary replyInfo = new MSDKDictionary();
                MSDKArray replied = new MSDKArray();
                JSONArray list = answer.optJSONArray( "replied" );
                for ( int i = 0; list != null && i < list.length(); i++ )
                {
                    replied.pushStringValue( list.optString( i ) );
                }
                // An answer without a "replied" list still gives an empty array under "replied".
                replyInfo.setValueFromArray( "replied", replied );
                callback.onComplete( status, replyInfo );
            }
        } );
    }
}
