/*
 * Collects the outcome of one MSDK operation across social networks: a mask of the networks
 * involved, a per-network status, per-network data in one dictionary keyed by each network's
 * lower-case name, and a request. toJSONImpl and fromJSONImpl map these to the "snMask", "status",
 * "dictionary" and "request" keys, with MSDKSerializable adding and checking the "type" tag.
 */
package com.alretix.msdk;

import java.util.EnumSet;

import org.json.JSONObject;

final public class MSDKResult extends MSDKSerializable 
{
    private static final String JSON_SNMASK_KEY = "snMask";
    private static final String JSON_STATUS_KEY = "status";
    private static final String JSON_DICTIONARY_KEY = "dictionary";
    private static final String JSON_REQUEST_KEY = "request";

    private EnumSet<MSDKSocialNetwork> mSNMask;
    private MSDKAggregateStatus mStatus;
    private MSDKDictionary mDictionary;
    private MSDKRequest mRequest;

    /**
     * Each part starts as a new empty object, so the accessors work before any parsing.
     */
    public MSDKResult()
    {
        mSNMask = EnumSet.noneOf(MSDKSocialNetwork.class);
        mStatus = new MSDKAggregateStatus();
    	mDictionary = new MSDKDictionary();
        mRequest = new MSDKRequest();
    }

    public void setAssociatedSocialNetwork( EnumSet<MSDKSocialNetwork> sn )
    {
        // A null argument is ignored and the previous mask is kept.
        if ( sn != null )
        {
            mSNMask = sn;
        }
    }
    
    public EnumSet<MSDKSocialNetwork> getAssociatedSocialNetwork()
    {
        return mSNMask;
    }
    
    public MSDKStatus setStatusForNetwork( MSDKSocialNetwork sn, MSDKStatus status )
    {
        return ( sn != null && status != null ) ? mStatus.setStatusForNetwork( sn, status ) : MSDKStatus.INVALID_ARGUMENT; 
    }
    
    public MSDKStatus getStatusForNetwork( MSDKSocialNetwork sn )
    {
        return ( sn == null ) ? MSDKStatus.INVALID_ARGUMENT : mStatus.getStatusForNetwork( sn ); 
    }
    
    public MSDKStatus setDictionaryForNetwork( MSDKSocialNetwork sn, MSDKDictionary dictionary )
    {
        // The network's lower-case name is the dictionary key, e.g. FACEBOOK stores under
        // "facebook"; the array and request setters below use the same key per network, and any
        // null argument gives INVALID_ARGUMENT without touching the dictionary.
        return ( sn != null && dictionary != null ) ? mDictionary.setValueFromDictionary(sn.toNativeString(), dictionary ) : MSDKStatus.INVALID_ARGUMENT;
    }
    
    public MSDKDictionary getDictionaryForNetwork( MSDKSocialNetwork sn )
    {
        return ( sn == null ) ? null: mDictionary.getValueAsDictionary( sn.toNativeString() );
    }
    
    public MSDKStatus setArrayForNetwork( MSDKSocialNetwork sn, MSDKArray array )
    {
        return ( sn != null && array != null ) ? mDictionary.setValueFromArray( sn.toNativeString(), array ) : MSDKStatus.INVALID_ARGUMENT;
    }

    public MSDKArray getArrayForNetwork( MSDKSocialNetwork sn )
    {
        return ( sn == null ) ? null : mDictionary.getValueAsArray( sn.toNativeString() );
    }
    
    public MSDKStatus setRequestForNetwork( MSDKSocialNetwork sn, MSDKRequest request )
    {
        return ( sn != null && request != null ) ? mDictionary.setValueFromRequest( sn.toNativeString(), request ) : MSDKStatus.INVALID_ARGUMENT;
    }

    public MSDKRequest getRequestForNetwork( MSDKSocialNetwork sn )
    {
        return ( sn == null ) ? null : mDictionary.getValueAsRequest( sn.toNativeString() );
    }

    @Override
    protected String getJSONObjectType()
    {
        return "MSDKResult";
    }

    @Override
	protected JSONObject toJSONImpl()
	{
        JSONObject root = null;
        try
        {
            root = new JSONObject();
            // The mask is written unless an exception comes first, so root is not empty and
            // MSDKSerializable.toJSON keeps it.
            root.putOpt( JSON_SNMASK_KEY, MSDKSocialNetwork.maskToInt( mSNMask ) );
            
            JSONObject statusObj = mStatus.toJSON();
            if ( statusObj != null )
            {
                root.putOpt( JSON_STATUS_KEY, statusObj );
            }
            
            JSONObject dictionaryObj = mDictionary.toJSON();
            if ( dictionaryObj != null )
            {
                root.putOpt( JSON_DICTIONARY_KEY, dictionaryObj );
            }
            
            // A fresh request has an empty message, so its toJSON is null and "request" is omitted
            // until a valid request is parsed in.
            JSONObject requestObj = mRequest.toJSON();
            if ( requestObj != null )
            {
                root.putOpt( JSON_REQUEST_KEY, requestObj );
            }
        }
        catch(Exception e)
        {
            // Unlike MSDKRequest, root is not reset here, so whatever was added before the
            // exception is still returned.
            e.printStackTrace();
        }
        return root;
    }
    
	@Override
	protected MSDKStatus fromJSONImpl(JSONObject jsonObj) 
	{
		MSDKStatus status = MSDKStatus.SUCCESS;
        try
        {
            // -1 marks a missing mask; masks built from these members are never negative since the
            // highest bit is 1 << 5, and on -1 every later step is skipped.
            int nativeMask = jsonObj.optInt(JSON_SNMASK_KEY, -1);
            if ( nativeMask == -1 )
            {
                status = MSDKStatus.INVALID_ARGUMENT;
            }
            if ( status == MSDKStatus.SUCCESS )
            {
                mSNMask = MSDKSocialNetwork.getProxy(nativeMask).getAll();
            }
            if ( status == MSDKStatus.SUCCESS )
            {
                JSONObject statusObj = jsonObj.optJSONObject( JSON_STATUS_KEY );
                if ( statusObj != null )
                {
                    status = mStatus.fromJSON( statusObj );
                }
                else
                {
                    // The status object is required, while the dictionary and request below are
                    // optional; each step runs only while status is still SUCCESS, so the first
                    // failure stops parsing with earlier parts already replaced.
                    status = MSDKStatus.INVALID_ARGUMENT;
                }
            }
            if ( status == MSDKStatus.SUCCESS )
            {
                JSONObject dictionaryObj = jsonObj.optJSONObject( JSON_DICTIONARY_KEY );
                if ( dictionaryObj != null )
                {
                    status = mDictionary.fromJSON( dictionaryObj );
                }
            }
            if ( status == MSDKStatus.SUCCESS )
            {
                JSONObject requestObj = jsonObj.optJSONObject( JSON_REQUEST_KEY );
                if ( requestObj != null )
                {
                    status = mRequest.fromJSON( requestObj );
                }
            }
        }
        catch(Exception e)
        {
            // The status is returned as it stood when the exception was thrown.
            e.printStackTrace();
        }
        return status;
	}
}
