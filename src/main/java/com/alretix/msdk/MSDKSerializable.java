/*
 * Base for MSDK objects that travel as JSON: subclasses supply a type name and the field mapping,
 * and the final methods here wrap them. toJSON adds a "type" key naming the class, and fromJSON
 * accepts only an object whose "type" matches before handing it to fromJSONImpl; the string forms
 * build on these.
 */
package com.alretix.msdk;

import org.json.JSONObject;

public abstract class MSDKSerializable
{
    private static final String JSON_TYPE_KEY = "type";
    
    final public JSONObject toJSON() 
    {
        JSONObject obj = toJSONImpl();
        // A null or key-less result is reported as null, so an empty object never gains a lone
        // "type" key.
        if ( obj == null || obj.length() <= 0 )
        {
            obj = null;
        }
        else
        {
            try
            {
                obj.putOpt( JSON_TYPE_KEY, getJSONObjectType() );
            }
            catch(Exception e)
            {
                e.printStackTrace();
                obj = null;
            }
        }
        return obj;
    }
    
    final public String toJSONString()
    {
        String ret = null;
        JSONObject obj = toJSON();
        if ( obj != null )
        {
            ret = obj.toString();
        }
        return ret;
    }

    final public MSDKStatus fromJSON( JSONObject jsonObj )
    {
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        if ( jsonObj != null && jsonObj.length() > 0 )
        {
            // Validate that this is actually the same type as is trying to be
            // deserialized.
            if ( getJSONObjectType().equals( jsonObj.opt( JSON_TYPE_KEY )) )
            {
                // The key is removed from the caller's object, so parsing the same JSONObject a
                // second time fails the type check and returns INVALID_ARGUMENT.
                jsonObj.remove( JSON_TYPE_KEY );
                status = fromJSONImpl(jsonObj);
            }
        }
        return status;
    }
    
    final public MSDKStatus fromJSONString( String jsonString )
    {
    	MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        try
        {
        	// Malformed text makes the constructor throw; the exception is printed and
        	// INVALID_ARGUMENT is returned.
        	JSONObject root = new JSONObject( jsonString );
        	status = fromJSON( root );
        }
        catch ( Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    abstract protected String getJSONObjectType();
    abstract protected JSONObject toJSONImpl();
    abstract protected MSDKStatus fromJSONImpl( JSONObject jsonObj );
}
