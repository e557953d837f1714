package com.alretix.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alretix.msdk.internal.FacebookManager;
import com.alretix.msdk.internal.GooglePlusManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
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
    private enum Kind { STATUS, USER, FRIENDS, USERS, REQUEST, ACHIEVEMENT }

    private final class Call
    {
        final Kind mKind;
        final MSDKResultCallback mCallback;
        final MSDKResult mResult = new MSDKResult();
        final Map<Long, MSDKSocialNetwork> mExpected = new HashMap<Long, MSDKSocialNetwork>();
        boolean mStarted;
        EnumSet<MSDKFriendFilter> mFilter;
        MSDKDictionary mFilterSettings;
        int mStartFrom;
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
    private final Map<Long, Call> mWaiting = new HashMap<Long, Call>();
    private final List<Runnable> mFinished = new ArrayList<Runnable>();
    private Activity mActivity;
    private MSDKDictionary mSettings = new MSDKDictionary();
    private float mRunFrameInterval = 1f / 30;
    private boolean mFrameScheduled;
    private int mBusy;
    private long mLastKey;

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
        mSettings = ( settings == null ) ? new MSDKDictionary() : settings;
        mFacebook.setCurrentActivity( activity );
        return MSDKStatus.SUCCESS;
    }

    // Frame loop

    public MSDKStatus setRunFrameInterval( float interval )
    {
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

    private synchronized void scheduleFrame()
    {
        if ( !mFrameScheduled )
        {
            mFrameScheduled = true;
            mHandler.postDelayed( mFrame, (long) ( mRunFrameInterval * 1000 ) );
        }
    }

    private synchronized void deliver( Runnable delivery )
    {
        mFinished.add( delivery );
        scheduleFrame();
    }

    // Calls on networks

    private synchronized MSDKAggregateStatus startCall( EnumSet<MSDKSocialNetwork> sns, final Call call, NetworkCall networkCall )
    {
        MSDKAggregateStatus aggregate = new MSDKAggregateStatus();
        if ( sns == null )
        {
            sns = EnumSet.noneOf( MSDKSocialNetwork.class );
        }
        call.mResult.setAssociatedSocialNetwork( sns );
        for ( MSDKSocialNetwork sn : sns )
        {
            long key = ++mLastKey;
            call.mExpected.put( key, sn );
            mWaiting.put( key, call );
            MSDKStatus status = statusOf( networkCall.start( sn, sn.getNative(), key ) );
            aggregate.setStatusForNetwork( sn, status );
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
        finishIfAnswered( call );
        scheduleFrame();
        return aggregate;
    }

    private static MSDKStatus statusOf( int nativeStatus )
    {
        MSDKStatus status = MSDKStatus.getProxy( nativeStatus ).getSingle();
        return ( status == null ) ? MSDKStatus.GENERIC_ERROR : status;
    }

    private void finishIfAnswered( final Call call )
    {
        if ( call.mStarted && call.mExpected.isEmpty() )
        {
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
        Call call = mWaiting.remove( nativeCallbackPointer );
        if ( call == null )
        {
            Log.w( TAG, "No call waits for " + nativeCallbackPointer );
            return;
        }
        MSDKSocialNetwork sn = call.mExpected.remove( nativeCallbackPointer );
        MSDKStatus msdkStatus = statusOf( status );
        if ( ( msdkStatus == MSDKStatus.SUCCESS || msdkStatus == MSDKStatus.PARTIAL_SUCCESS ) && data != null && !data.isEmpty() )
        {
            try
            {
                read( call, sn, data );
            }
            catch ( Exception e )
            {
                Log.e( TAG, "Unreadable answer from " + sn + ": " + data, e );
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
        complete( context, nativeCallbackPointer, ( data == null || data.isEmpty() ? MSDKStatus.GENERIC_ERROR : MSDKStatus.SUCCESS ).getNative(), data );
    }

    // Reads a network's answer into the call's result
    private void read( Call call, MSDKSocialNetwork sn, String data ) throws Exception
    {
        switch ( call.mKind )
        {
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
                JSONArray list = answer.has( "data" ) ? answer.getJSONArray( "data" ) : answer.getJSONArray( "friends" );
                MSDKArray users = new MSDKArray();
                int matched = 0;
                for ( int i = 0; i < list.length(); i++ )
                {
                    MSDKUser user = toUser( sn, list.getJSONObject( i ) );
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
                request.fromJSONString( call.mRequest.toJSONString() );
                request.setRequestID( answer.optString( "request" ) );
                call.mResult.setRequestForNetwork( sn, request );
                break;
            }
            case ACHIEVEMENT:
            {
                MSDKDictionary achievement = new MSDKDictionary();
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
        user.setID( sn, json.optString( "id", json.optString( "user_id" ) ) );
        for ( MSDKUserField field : MSDKUserField.values() )
        {
            String value = json.optString( field.toNativeString(), null );
            if ( field != MSDKUserField.USER_ID && field != MSDKUserField.PICTURE && value != null )
            {
                user.setUserField( sn, field, value );
            }
        }
        JSONObject picture = json.optJSONObject( "picture" );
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
        if ( filter.contains( MSDKFriendFilter.BY_HAS_PLAYED_EVER ) && sn == MSDKSocialNetwork.FACEBOOK
                && !"true".equals( user.getUserField( sn, MSDKUserField.INSTALLED ) ) )
        {
            return false;
        }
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
            for ( String key : new String[] { "permissions", "publish_permissions" } )
            {
                if ( !settings.getValue( key ).isEmpty() )
                {
                    params.putString( key, settings.getValue( key ) );
                }
            }
            if ( settings.hasKey( "allow_sso" ) )
            {
                params.putInt( "allow_sso", settings.getValueAsInt( "allow_sso" ) );
            }
        }
        return startCall( sn, new Call( Kind.STATUS, callback ), new NetworkCall()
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
                    default:
                        return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
            }
        } );
    }

    public MSDKStatus openFacebookSession( MSDKDictionary settings, MSDKResultCallback callback )
    {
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
        int state = MSDKSessionState.SESSION_INCAPABLE.getNative();
        if ( sn == MSDKSocialNetwork.FACEBOOK )
        {
            state = mFacebook.getSessionState();
        }
        else if ( sn == MSDKSocialNetwork.GOOGLEPLUS )
        {
            state = mGooglePlus.getSessionState();
        }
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
        return null;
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
        if ( sn == null || userIDs == null || userIDs.isEmpty() )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        StringBuilder ids = new StringBuilder();
        for ( int i = 0; i < userIDs.size(); i++ )
        {
            ids.append( i == 0 ? "" : "," ).append( userIDs.getStringValue( i ) );
        }
        final Bundle params = new Bundle();
        params.putString( "ids", ids.toString() );
        return startCall( EnumSet.of( sn ), new Call( Kind.USERS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                return ( sn == MSDKSocialNetwork.FACEBOOK ) ? mFacebook.getUsersByIDs( context, params, key )
                        : MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
            }
        } ).getStatusForNetwork( sn );
    }

    public MSDKStatus getUserPhotoThumbnail( final MSDKSocialNetwork sn, final MSDKUserPhotoThumbnailSize size, final MSDKUser user,
            final GetUserPhotoThumbnailCallback callback )
    {
        if ( sn == null || size == null || size == MSDKUserPhotoThumbnailSize.MAX || user == null )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        final String picture = user.getUserField( sn, MSDKUserField.PICTURE );
        if ( picture == null || picture.isEmpty() )
        {
            return MSDKStatus.NOT_FOUND;
        }
        synchronized ( this )
        {
            mBusy++;
            scheduleFrame();
        }
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                final PhotoDataWrapper photo = new PhotoDataWrapper();
                MSDKStatus status = MSDKStatus.SUCCESS;
                try
                {
                    // the picture at the size asked for
                    InputStream in = new URL( picture + ( picture.contains( "?" ) ? "&" : "?" ) + "type="
                            + size.name().toLowerCase( Locale.US ) ).openStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for ( int n; ( n = in.read( buffer ) ) > 0; )
                    {
                        bytes.write( buffer, 0, n );
                    }
                    in.close();
                    photo.imageData = bytes.toByteArray();
                }
                catch ( Exception e )
                {
                    Log.e( TAG, "Cannot read " + picture, e );
                    status = MSDKStatus.NETWORK_ERROR;
                }
                final MSDKStatus finalStatus = status;
                synchronized ( MSDKWrapper.this )
                {
                    mBusy--;
                }
                deliver( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onComplete( finalStatus, photo );
                    }
                } );
            }
        } ).start();
        return MSDKStatus.SUCCESS;
    }

    // Activities, scores, requests and achievements

    public MSDKAggregateStatus publishActivity( EnumSet<MSDKSocialNetwork> sn, MSDKActivity activity, MSDKResultCallback callback )
    {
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
                return ( sn == MSDKSocialNetwork.FACEBOOK ) ? mFacebook.setLeaderboardScore( score, context, key )
                        : MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
            }
        } );
    }

    public MSDKAggregateStatus sendRequest( EnumSet<MSDKSocialNetwork> sn, final MSDKRequest request, MSDKResultCallback callback )
    {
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
                if ( sn != MSDKSocialNetwork.FACEBOOK )
                {
                    return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
                }
                Bundle params = new Bundle();
                params.putString( "message", request.getMessage() );
                params.putString( "title", request.getTitle() );
                params.putString( "data", request.getGameData() );
                StringBuilder to = new StringBuilder();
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

    // The game's community server

    public MSDKStatus getStrangers( int maxCount, MSDKResultCallback callback )
    {
        return MSDKStatus.OPERATION_NOT_SUPPORTED;
    }

    public MSDKAggregateStatus getNeighbors( EnumSet<MSDKSocialNetwork> sn, EnumSet<MSDKFriendFilter> filter, MSDKDictionary filterSettings,
            MSDKResultCallback callback )
    {
        return startCall( sn, new Call( Kind.FRIENDS, callback ), new NetworkCall()
        {
            @Override
            public int start( MSDKSocialNetwork sn, long context, long key )
            {
                return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
            }
        } );
    }

    public String getPlayerHandle()
    {
        return null;
    }

    public MSDKStatus changePlayerHandle( String playerHandle, MSDKStatusCallback callback )
    {
        return MSDKStatus.OPERATION_NOT_SUPPORTED;
    }

    public MSDKStatus getRequests( int startFrom, int limitMax, GetRequestsCallback callback )
    {
        return MSDKStatus.OPERATION_NOT_SUPPORTED;
    }

    public MSDKStatus getRequestsByType( MSDKRequestType requestType, int startFrom, int limitMax, GetRequestsCallback callback )
    {
        return MSDKStatus.OPERATION_NOT_SUPPORTED;
    }

    public MSDKStatus replyRequests( MSDKReplyType replyType, MSDKArray requestIDs, MSDKDictionaryCallback callback )
    {
        return MSDKStatus.OPERATION_NOT_SUPPORTED;
    }

    public MSDKStatus setIDMappingConflictResolution( MSDKIDMappingConflictResolution resolution, MSDKStatusCallback callback )
    {
        return MSDKStatus.OPERATION_NOT_SUPPORTED;
    }
}
