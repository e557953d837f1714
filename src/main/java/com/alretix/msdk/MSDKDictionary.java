/*
 * Keeps its entries in one org.json JSONObject: strings and ints as themselves, and nested
 * dictionaries, arrays and requests as their toJSON output. Getters for nested values rebuild a
 * fresh object through fromCopy, so changing a returned object doesn't reach this dictionary until
 * it is set again. toJSON hands out a deep copy, while fromJSON adopts the caller's object.
 */
package com.alretix.msdk;

import org.json.JSONObject;

/**
 * A dictionary of string keys to strings, ints, dictionaries, arrays and
 * requests; nested values are kept as their own JSON.
 */
public class MSDKDictionary extends MSDKSerializable
{
    private JSONObject mValues = new JSONObject();

    public MSDKDictionary()
    {
    }

    public boolean hasKey( String key )
    {
        return key != null && mValues.has( key );
    }

    // The value as a string, the empty string when absent
    public String getValue( String key )
    {
        // A stored int comes back as its decimal text, e.g. 7 as "7".
        return ( key == null ) ? "" : mValues.optString( key, "" );
    }

    public MSDKStatus setValue( String key, String value )
    {
        return put( key, value );
    }

    // The value as an int, 0 when absent
    public int getValueAsInt( String key )
    {
        // A string value is converted when it parses as a number, so "12.9" gives 12; one that
        // doesn't parse gives 0.
        return ( key == null ) ? 0 : mValues.optInt( key, 0 );
    }

    public MSDKStatus setValueFromInt( String key, int value )
    {
        return put( key, value );
    }

    public MSDKStatus setValueFromDictionary( String key, MSDKDictionary value )
    {
        // A null value is rejected here; the key checks happen in put.
        return ( value == null ) ? MSDKStatus.INVALID_ARGUMENT : put( key, value.toJSON() );
    }

    public MSDKDictionary getValueAsDictionary( String key )
    {
        return nested( key, new MSDKDictionary() );
    }

    public MSDKStatus setValueFromArray( String key, MSDKArray value )
    {
        return ( value == null ) ? MSDKStatus.INVALID_ARGUMENT : put( key, value.toJSON() );
    }

    public MSDKArray getValueAsArray( String key )
    {
        return nested( key, new MSDKArray() );
    }

    public MSDKStatus setValueFromRequest( String key, MSDKRequest value )
    {
        return ( value == null ) ? MSDKStatus.INVALID_ARGUMENT : put( key, value.toJSON() );
    }

    public MSDKRequest getValueAsRequest( String key )
    {
        return nested( key, new MSDKRequest() );
    }

    /**
     * Every setter ends here: a null or empty key or a null value gives INVALID_ARGUMENT and
     * leaves the dictionary unchanged, and a repeated key overwrites its old value.
     */
    private MSDKStatus put( String key, Object value )
    {
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        if ( key != null && !key.isEmpty() && value != null )
        {
            try
            {
                mValues.put( key, value );
                status = MSDKStatus.SUCCESS;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return status;
    }

    private <T extends MSDKSerializable> T nested( String key, T value )
    {
        // A missing key, or a value that isn't a JSON object, gives null.
        return fromCopy( ( key == null ) ? null : mValues.optJSONObject( key ), value );
    }

    // The value read from a copy of the JSON, as fromJSON consumes its object; null when it can't be read
    static <T extends MSDKSerializable> T fromCopy( JSONObject obj, T value )
    {
        try
        {
            // The fresh instance passed in is returned only when its read succeeds; any other
            // outcome gives null.
            if ( obj != null && value.fromJSON( new JSONObject( obj.toString() ) ) == MSDKStatus.SUCCESS )
            {
                return value;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getJSONObjectType()
    {
        return "MSDKDictionary";
    }

    @Override
    protected JSONObject toJSONImpl()
    {
        JSONObject root = null;
        try
        {
            // Copied through its text, so edits to the returned JSON don't change this dictionary.
            root = new JSONObject( mValues.toString() );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    protected MSDKStatus fromJSONImpl( JSONObject jsonObj )
    {
        // The caller's object is kept as it is, without a copy, and any JSON object is accepted.
        mValues = jsonObj;
        return MSDKStatus.SUCCESS;
    }
}
