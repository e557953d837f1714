/*
 * Holds one MSDKStatus per social network in an EnumMap and serializes it as a network mask plus
 * an object of native status values keyed by each network's native string. Reading back walks the
 * networks in the mask and looks each one up in that object, so the two parts must agree or the
 * read fails.
 */
package com.alretix.msdk;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * One status for each social network a call was made on.
 */
public final class MSDKAggregateStatus extends MSDKSerializable
{
    private static final String JSON_SNMASK_KEY = "snMask";
    private static final String JSON_STATUSES_KEY = "statuses";

    private final EnumMap<MSDKSocialNetwork, MSDKStatus> mStatuses =
            new EnumMap<MSDKSocialNetwork, MSDKStatus>( MSDKSocialNetwork.class );

    public MSDKAggregateStatus()
    {
    }

    public MSDKStatus setStatusForNetwork( MSDKSocialNetwork sn, MSDKStatus status )
    {
        // MAX and nulls are rejected, so only real networks enter the map and, through it, the
        // mask.
        if ( sn == null || sn == MSDKSocialNetwork.MAX || status == null )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        mStatuses.put( sn, status );
        return MSDKStatus.SUCCESS;
    }

    // The network's status, INVALID_ARGUMENT when the call was not made on it
    public MSDKStatus getStatusForNetwork( MSDKSocialNetwork sn )
    {
        MSDKStatus status = ( sn == null ) ? null : mStatuses.get( sn );
        return ( status == null ) ? MSDKStatus.INVALID_ARGUMENT : status;
    }

    @Override
    protected String getJSONObjectType()
    {
        return "MSDKAggregateStatus";
    }

    @Override
    protected JSONObject toJSONImpl()
    {
        JSONObject root = null;
        try
        {
            root = new JSONObject();
            // Copying the keys into an EnumSet lets MSDKSocialNetwork.maskToInt fold them into one
            // int.
            EnumSet<MSDKSocialNetwork> sn = EnumSet.noneOf( MSDKSocialNetwork.class );
            sn.addAll( mStatuses.keySet() );
            root.put( JSON_SNMASK_KEY, MSDKSocialNetwork.maskToInt( sn ) );
            JSONObject statuses = new JSONObject();
            for ( Map.Entry<MSDKSocialNetwork, MSDKStatus> entry : mStatuses.entrySet() )
            {
                statuses.put( entry.getKey().toNativeString(), entry.getValue().getNative() );
            }
            root.put( JSON_STATUSES_KEY, statuses );
        }
        catch ( Exception e )
        {
            // On a JSON error the trace is printed and the partly filled root is still returned.
            e.printStackTrace();
        }
        return root;
    }

    @Override
    protected MSDKStatus fromJSONImpl( JSONObject jsonObj )
    {
        JSONObject statuses = jsonObj.optJSONObject( JSON_STATUSES_KEY );
        if ( statuses == null )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        // Cleared before reading, so a failure part way leaves only the networks read so far.
        mStatuses.clear();
        for ( MSDKSocialNetwork sn : MSDKSocialNetwork.getProxy( jsonObj.optInt( JSON_SNMASK_KEY ) ).getAll() )
        {
            // A network missing from statuses reads as -1, which matches no status unless some
            // MSDKStatus carries -1; getSingle then gives null and the whole read fails.
            MSDKStatus status = MSDKStatus.getProxy( statuses.optInt( sn.toNativeString(), -1 ) ).getSingle();
            if ( status == null )
            {
                return MSDKStatus.INVALID_ARGUMENT;
            }
            mStatuses.put( sn, status );
        }
        return MSDKStatus.SUCCESS;
    }
}
