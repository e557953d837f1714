/*
 * Keeps a user's fields separately for each social network, one JSONObject per network in a map,
 * along with the set of networks that hold data, a game account ID and an MSDK ID. The named
 * getters and setters pass a fixed key, or an MSDKUserField's native string, to two helpers.
 * Setting a value creates the network's object on first write and adds the network to the set, and
 * a read only returns a value when the network is in that set. toJSONImpl writes the set as an int
 * mask under "sn", each non-empty network object under the network's native string, and the two
 * IDs; fromJSONImpl reads the same layout back.
 */
package com.alretix.msdk;

import com.alretix.msdk.internal.Util;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> Provides a model for representing relevant information for a particular user: per social network
 * fields along with the game account ID and the MSDK ID. </p>
 *
 * <p> {@code MSDKUser}'s per social network data is stored internally in {@link JSONObject}'s, one for each
 * social network. Every set/get operation reads or writes a value of that {@code JSONObject}. </p>
 *
 */

public final class MSDKUser extends MSDKSerializable
{
    /**
     * Returns the live set rather than a copy, so a caller that removes a network from it hides
     * that network's stored fields from every getter.
     */
    public EnumSet<MSDKSocialNetwork> getAssociatedSocialNetwork()
    {
        return mSN;
    }
    public String getID(MSDKSocialNetwork socialNetwork)
    {
        return getValueAsStringForSN(socialNetwork, "user_id");
    }
    /**
     * The key comes from the enum, so getUserField(sn, MSDKUserField.FIRST_NAME) reads the same
     * "first_name" entry as getFirstName.
     */
    public String getUserField(MSDKSocialNetwork socialNetwork, MSDKUserField userField)
    {
        return getValueAsStringForSN(socialNetwork, userField.toNativeString());

    }
    public String getFirstName(MSDKSocialNetwork socialNetwork)
    {
        return getValueAsStringForSN(socialNetwork, "first_name");

    }
    public String getLastName(MSDKSocialNetwork socialNetwork)
    {
        return getValueAsStringForSN(socialNetwork, "last_name");
    }
    public String getUserName(MSDKSocialNetwork socialNetwork)
    {
        return getValueAsStringForSN(socialNetwork, "name");
    }
    public String getGameAccountID()
    {
        return mGameAccountID;
    }
    public String getMSDKID()
    {
        return mMSDKID;
    }
    /**
     * Fails with INVALID_ARGUMENT, and stores nothing, when the value is one that
     * Util.isNullOrEmpty flags, so a stored field cannot be cleared through any setter.
     */
    public MSDKStatus setID(MSDKSocialNetwork socialNetwork, String val)
    {
        return setValue(socialNetwork, "user_id", val);
    }
    public MSDKStatus setUserField(MSDKSocialNetwork socialNetwork, MSDKUserField userField, String value)
    {
        return setValue(socialNetwork, userField.toNativeString(), value);
    }
    public MSDKStatus setFirstName(MSDKSocialNetwork socialNetwork, String val)
    {
        return setValue(socialNetwork, "first_name", val);
    }
    public MSDKStatus setLastName(MSDKSocialNetwork socialNetwork, String val)
    {
        return setValue(socialNetwork, "last_name", val);
    }
    public MSDKStatus setUserName(MSDKSocialNetwork socialNetwork, String val)
    {
        return setValue(socialNetwork, "name", val);
    }
    /**
     * A rejected ID leaves the previous ID in place.
     */
    public MSDKStatus setGameAccountID(String gameAccountID)
    {
        MSDKStatus retVal = MSDKStatus.SUCCESS;
        if (!Util.isNullOrEmpty(gameAccountID))
            mGameAccountID = gameAccountID;
        else
            retVal =  MSDKStatus.INVALID_ARGUMENT;
        return retVal;
    }
    public MSDKStatus setMSDKID(String msdkID)
    {
        MSDKStatus retVal = MSDKStatus.SUCCESS;
        if (!Util.isNullOrEmpty(msdkID))
            mMSDKID = msdkID;
        else
            retVal =  MSDKStatus.INVALID_ARGUMENT;
        return retVal;
    }

    // Implementation
    private String getValueAsStringForSN(MSDKSocialNetwork socialNetwork, String value)
    {
        // Returns null when the network is not in mSN, has no object, or lacks the key; optString
        // falls back to null.
        String retVal = null;
        if (mSN.contains(socialNetwork))
        {
            JSONObject jSON = mSNJsonMap.get(socialNetwork);
            if (jSON != null && jSON.has(value))
                retVal = jSON.optString(value, null);
        }
        return retVal;
    }
    private MSDKStatus setValue(MSDKSocialNetwork socialNetwork, String key, String value)
    {
        // Starts as INVALID_ARGUMENT, so rejected arguments and a failed put both return it.
        MSDKStatus retVal = MSDKStatus.INVALID_ARGUMENT;
        if (!Util.isNullOrEmpty(key) && !Util.isNullOrEmpty(value))
        {
            JSONObject jSON = mSNJsonMap.get(socialNetwork);
            if (jSON == null)
                jSON = new JSONObject();
            if (jSON != null)
            {
                try
                {
                    jSON.putOpt(key, value);
                    // Putting the object back is what stores a newly created one, and adding the
                    // network to mSN makes the getters see it.
                    mSNJsonMap.put(socialNetwork, jSON);
                    mSN.add(socialNetwork);
                    retVal = MSDKStatus.SUCCESS;
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

    // MSDKSerializable implementation
    @Override
    protected String getJSONObjectType()
    {
        return "MSDKUser";
    }
    @Override
    protected JSONObject toJSONImpl()
    {
        // return as serialized object as JSON
        JSONObject retVal = null;
        try
        {
            retVal = new JSONObject();
            // fromJSONImpl reads this mask with getInt and turns it back into a set through
            // MSDKSocialNetwork.getProxy(...).getAll().
            retVal.put(SN_KEY, MSDKSocialNetwork.maskToInt(mSN));
            for (Map.Entry<MSDKSocialNetwork, JSONObject> entry : mSNJsonMap.entrySet())
            {
                MSDKSocialNetwork key = entry.getKey();
                JSONObject value = entry.getValue();
                // Empty objects are skipped, so a network can be in the mask without having an
                // object of its own.
                if (key != null && value != null && value.length() > 0)
                    retVal.putOpt(key.toNativeString(), value);
            }
            if (!Util.isNullOrEmpty(mGameAccountID))
                retVal.putOpt(GAME_ACCOUNT_ID_KEY, mGameAccountID);
            if (!Util.isNullOrEmpty(mMSDKID))
                retVal.putOpt(MSDK_ID_KEY, mMSDKID);
        }
        catch(Exception e)
        {
            // retVal is created before any put, so a failure part-way returns the partly filled
            // object.
            e.printStackTrace();
        }
        return retVal;
    }
    @Override
    protected MSDKStatus fromJSONImpl(JSONObject jSON)
    {
        // initialize from JSON
        MSDKStatus retVal = MSDKStatus.SUCCESS;
        try
        {
            // getInt throws when "sn" is missing or not a number; the catch then returns
            // INVALID_ARGUMENT, so the mask is required.
            int nativeSNMask = jSON.getInt(SN_KEY);
            mSN = MSDKSocialNetwork.getProxy(nativeSNMask).getAll();
            for (MSDKSocialNetwork sn : MSDKSocialNetwork.values())
            {
                String snString = sn.toNativeString();
                // A network key whose value is not a non-empty object sets INVALID_ARGUMENT and
                // ends the loop; objects already read stay in the map.
                if (snString != null && jSON.has(snString))
                {
                    JSONObject o = jSON.optJSONObject(snString);
                    if (o != null && o.length() > 0)
                        mSNJsonMap.put(sn, o);
                    else
                        retVal = MSDKStatus.INVALID_ARGUMENT;
                }
                if (retVal != MSDKStatus.SUCCESS)
                    break;
            }
            // This still runs after the loop breaks, and a missing key yields null, which replaces
            // any ID that was held before.
            mGameAccountID = jSON.optString(GAME_ACCOUNT_ID_KEY, null);
            mMSDKID = jSON.optString(MSDK_ID_KEY, null);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            retVal = MSDKStatus.INVALID_ARGUMENT;
        }
        return retVal;
    }

    /**
     * Kept in step with mSN by setValue, but fromJSONImpl sets the two from separate parts of the
     * JSON.
     */
    private HashMap<MSDKSocialNetwork, JSONObject> mSNJsonMap =
            new HashMap<MSDKSocialNetwork, JSONObject>();
    private EnumSet<MSDKSocialNetwork> mSN;
    private String mGameAccountID;
    private String mMSDKID;

    private static final String SN_KEY = "sn";
    private static final String GAME_ACCOUNT_ID_KEY = "gameAccountID";
    private static final String MSDK_ID_KEY = "msdkID";

    public MSDKUser()
    {
        super();
        // Starting with an empty set means every getter returns null until a setter runs.
        mSN = EnumSet.noneOf(MSDKSocialNetwork.class);
    }
}
