/*
 * Wraps an org.json JSONArray whose elements are pushed as ints, strings or users' JSON and read
 * back by index as strings or users. toJSON writes a deep copy under "array", while fromJSON
 * adopts the given array itself.
 */
package com.alretix.msdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An array of ints, strings (such as IDs) and users. It serializes as a JSON
 * object whose "array" holds the values, users as their own JSON.
 */
public final class MSDKArray extends MSDKSerializable
{
    private static final String JSON_ARRAY_KEY = "array";

    private JSONArray mValues = new JSONArray();

    public MSDKArray()
    {
    }

    public int size()
    {
        return mValues.length();
    }

    public boolean isEmpty()
    {
        return mValues.length() == 0;
    }

    public void pushIntegerValue( int value )
    {
        mValues.put( value );
    }

    public void pushStringValue( String value )
    {
        mValues.put( value );
    }

    public void pushUserValue( MSDKUser user )
    {
        mValues.put( user.toJSON() );
    }

    public String getStringValue( int index )
    {
        // A missing index gives null; an int element comes back as its decimal text, e.g. 5 as
        // "5".
        return mValues.optString( index, null );
    }

    public MSDKUser getUserValue( int index )
    {
        // An element that isn't an object, or a user that fails to read, gives null; the user
        // reads from a copy, so this array's element stays untouched.
        return MSDKDictionary.fromCopy( mValues.optJSONObject( index ), new MSDKUser() );
    }

    @Override
    protected String getJSONObjectType()
    {
        return "MSDKArray";
    }

    @Override
    protected JSONObject toJSONImpl()
    {
        JSONObject root = null;
        try
        {
            root = new JSONObject();
            // Round-tripping through text makes a deep copy, so the caller can't change mValues
            // through the returned JSON.
            root.put( JSON_ARRAY_KEY, new JSONArray( mValues.toString() ) );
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
        JSONArray values = jsonObj.optJSONArray( JSON_ARRAY_KEY );
        if ( values == null )
        {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        // The given array is adopted, not copied; callers that go on using their JSON should pass
        // a copy, as MSDKDictionary.fromCopy does.
        mValues = values;
        return MSDKStatus.SUCCESS;
    }
}
