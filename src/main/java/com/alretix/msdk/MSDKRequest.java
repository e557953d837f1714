/*
 * Holds one social request (type, text fields, recipients, sender and a timestamp) and converts it
 * to and from a JSON object for the MSDK core. toJSONImpl refuses to serialize until hasValidData
 * passes, and MSDKSerializable adds the "type" tag around both directions. Reading fills fields in
 * place, so keys missing from the input leave the current values, and the nested recipients and
 * sender are parsed by their own classes only while the status is still SUCCESS.
 */
package com.alretix.msdk;

import org.json.JSONObject;

final public class MSDKRequest extends MSDKSerializable 
{
    private static final String JSON_REQUESTTYPE_KEY = "requestType";
    private static final String JSON_MESSAGE_KEY = "message";
    private static final String JSON_TITLE_KEY = "title";
    private static final String JSON_GAMEDATA_KEY = "gameData";
    private static final String JSON_TRACKINGCODE_KEY = "trackingCode";
    private static final String JSON_REQUESTID_KEY = "requestID";
    private static final String JSON_REQUEST_TYPE_SPECIFIC_ID_KEY = "requestTypeSpecificID";
    private static final String JSON_REQUEST_TYPE_UID_KEY = "requestTypeUID";
    private static final String JSON_TIMESTAMP_KEY = "timestamp";
    private static final String JSON_RECIPIENTS_KEY = "recipients";
    private static final String JSON_SENDER_KEY = "sender";

    /**
     * Defaults are empty strings, GENERIC, and new recipient and sender objects, so a new request
     * fails hasValidData until a message is set.
     */
    private MSDKRequestType mType = MSDKRequestType.GENERIC;
    private String mMessage = "";
    private String mTitle = "";
    private String mGameData = "";
    private String mTrackingCode = "";
    private String mRequestID = "";
    private String mRequestTypeSpecificID = "";
    private String mRequestTypeUID = "";
    private MSDKArray mRecipients = new MSDKArray();
    private MSDKUser mSender = new MSDKUser();

    /**
     * Defaults to 0; fromJSONImpl also resets it to 0 when the input has no timestamp.
     */
    private long mTimestamp; 

    public MSDKRequestType getType()                   { return mType; }
    public String          getMessage()                { return mMessage; }
    public String          getTitle()                  { return mTitle; }
    public String          getGameData()               { return mGameData; }
    public String          getTrackingCode()           { return mTrackingCode; }
    public String          getRequestID()              { return mRequestID; }
    public String          getRequestTypeSpecificID()  { return mRequestTypeSpecificID; }
    public String          getRequestTypeUID()         { return mRequestTypeUID; }
    public MSDKArray       getRecipients()             { return mRecipients; } 
    public MSDKUser        getSender()                 { return mSender ; } 
    public long            getTimestamp()              { return mTimestamp; }

    public void setType(MSDKRequestType type)                   { mType = type; }
    public void setMessage(String message)                      { mMessage = message; }
    public void setTitle(String title)                          { mTitle = title; }
    public void setGameData(String gameData)                    { mGameData = gameData; }
    public void setTrackingCode(String trackingCode)            { mTrackingCode = trackingCode; }
    public void setRequestID(String requestID)                  { mRequestID = requestID; }
    public void setRequestTypeSpecificID(String specificID)     { mRequestTypeSpecificID = specificID; }
    public void setRequestTypeUID(String requestTypeUID)        { mRequestTypeUID = requestTypeUID; }
    public void setRecipients( MSDKArray recipients )           { mRecipients = recipients; } 
    public void setSender( MSDKUser sender )                    { mSender = sender; } 
    /**
     * The int argument is widened to long, so this setter covers only the int range while
     * fromJSONImpl reads a full long.
     */
    public void setTimestamp( int timestamp )                   { mTimestamp = timestamp; }

    @Override
    protected String getJSONObjectType()
    {
        return "MSDKRequest";
    }

    @Override
    protected JSONObject toJSONImpl()
	{
        JSONObject root = null;
        // Returning null here makes MSDKSerializable.toJSON return null too, so an invalid request
        // yields no JSON at all, e.g. a GIFT with message "hi" and an empty type-specific ID.
        if ( !hasValidData() )
        {
            return root;
        }
        try
        {
            root = new JSONObject();
            // putOpt skips null values, so string fields set to null through the setters are left
            // out; a null mType throws here and ends in the catch, which returns null.
            root.putOpt(JSON_REQUESTTYPE_KEY, mType.getNative() );
            root.putOpt(JSON_MESSAGE_KEY, mMessage );
            root.putOpt(JSON_TITLE_KEY, mTitle );
            root.putOpt(JSON_GAMEDATA_KEY, mGameData );
            root.putOpt(JSON_REQUEST_TYPE_SPECIFIC_ID_KEY, mRequestTypeSpecificID );
            root.putOpt(JSON_REQUEST_TYPE_UID_KEY, mRequestTypeUID );
            root.putOpt(JSON_TRACKINGCODE_KEY, mTrackingCode );
            root.putOpt(JSON_REQUESTID_KEY, mRequestID );
            root.putOpt(JSON_TIMESTAMP_KEY, mTimestamp );
            
            // Recipients are written only when there is at least one, so an empty list leaves the
            // key out.
            if ( mRecipients != null && !mRecipients.isEmpty() )
            {
                root.putOpt(JSON_RECIPIENTS_KEY, mRecipients.toJSON() );
            }
            if ( mSender != null )
            {
                // If the sender's own toJSON returns null, putOpt leaves the key out.
                root.putOpt(JSON_SENDER_KEY, mSender.toJSON() );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            root = null;
        }
        return root;
    }
    
    private boolean hasValidData()
    {
        boolean ret = true;
        // The message is required for every request type; null and empty are both rejected.
        if ( mMessage == null || mMessage.isEmpty() )
        {
            ret = false;
        }
        if ( ( mType == MSDKRequestType.GIFT || mType == MSDKRequestType.STAFFING ) 
            && "".equals( mRequestTypeSpecificID ) )
        {
            ret = false;
        }
        return ret;
    }

    @Override
	protected MSDKStatus fromJSONImpl(JSONObject jsonObj) 
	{
        MSDKStatus status = MSDKStatus.SUCCESS;
        try
        {
            // -1 marks a missing or unreadable "requestType"; mType then keeps its old value and
            // the recipients and sender are skipped, but the string fields and timestamp are still
            // read.
            int nativeType = jsonObj.optInt(JSON_REQUESTTYPE_KEY, -1);
            if ( nativeType == -1 )
            {
                status = MSDKStatus.INVALID_ARGUMENT;
            }
            if ( status == MSDKStatus.SUCCESS )
            {
                mType = MSDKRequestType.getProxy(nativeType).getSingle();
            }
            mTimestamp = jsonObj.optLong(JSON_TIMESTAMP_KEY, 0);
            // A null fallback lets a missing key be told apart from an empty string, so only keys
            // present in the input overwrite the fields.
            String message = jsonObj.optString(JSON_MESSAGE_KEY, null);
            if ( message != null )
            {
                mMessage = message;
            }
            String title = jsonObj.optString(JSON_TITLE_KEY, null);
            if ( title != null )
            {
                mTitle = title;
            }
            String gameData = jsonObj.optString(JSON_GAMEDATA_KEY, null);
            if ( gameData != null )
            {
                mGameData = gameData;
            }
            String requestTypeSpecificID = jsonObj.optString(JSON_REQUEST_TYPE_SPECIFIC_ID_KEY, null);
            if ( requestTypeSpecificID != null )
            {
                mRequestTypeSpecificID = requestTypeSpecificID;
            }
            String requestTypeUID = jsonObj.optString(JSON_REQUEST_TYPE_UID_KEY, null);
            if ( requestTypeUID != null )
            {
                mRequestTypeUID = requestTypeUID;
            }
            String trackingCode = jsonObj.optString(JSON_TRACKINGCODE_KEY, null);
            if ( trackingCode != null )
            {
                mTrackingCode = trackingCode;
            }
            String requestID = jsonObj.optString(JSON_REQUESTID_KEY, null);
            if ( requestID != null )
            {
                mRequestID = requestID;
            }
            if ( status == MSDKStatus.SUCCESS )
            {
                // Recipients are read as a JSON object, and an object with no keys is skipped
                // rather than passed on.
                JSONObject arrayObj = jsonObj.optJSONObject(JSON_RECIPIENTS_KEY);
                if ( arrayObj != null && arrayObj.length() > 0 )
                {
                    status = mRecipients.fromJSON( arrayObj );
                }
            }
            if ( status == MSDKStatus.SUCCESS )
            {
                JSONObject userObj = jsonObj.optJSONObject(JSON_SENDER_KEY);
                if ( userObj != null )
                {
                    status = mSender.fromJSON( userObj );
                }
            }
        }
        catch(Exception e)
        {
            // After an exception the status is returned as it stood, and fields read before the
            // throw stay changed.
            e.printStackTrace();
        }
        return status;
    }
}
