/*
 * Keeps gift limits and gift counts in the MSDKDictionary base. Each value is keyed by its
 * MSDKUserAccountInfoType native string, and per-user types add "_" and the user ID to that
 * string. The int and String setters accept the same types, the int getter reads them back, and
 * FULL_DATA works only through the String getter, which returns the whole dictionary as JSON.
 * incrementSentGiftCountForUser reads a user's count and expiration, then either creates both
 * entries or raises the count by one.
 */
package com.alretix.msdk;

import java.util.Date;

public class MSDKUserAccountInfo extends MSDKDictionary
{

    public MSDKUserAccountInfo(MSDKDictionary uai)
    {
        String uaiJsonString = uai.getValue("uaiJsonString");
        // Only an exact empty string skips the load; any other value, null included, is passed to
        // fromJSONString.
        if (!"".equals(uaiJsonString))
        {
            fromJSONString(uaiJsonString);
        }
    }

    public MSDKUserAccountInfo()
    {
    }

    // Interface
    public MSDKStatus  setUserAccountInfo(MSDKUserAccountInfoType uaiType, int data, String userId)
    {
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        switch (uaiType)
        {
            case SEND_GIFT_LIMIT:
            case ACCEPT_GIFT_LIMIT:
            case ACCEPTED_GIFT_COUNT:
            case ACCEPTED_GIFT_COUNT_EXPIRATION:
            {
                status = this.setValueFromInt(uaiType.toNativeString(), data);
            }
            break;
            case SENT_GIFT_COUNT_PER_USER:
            case SENT_GIFT_EXPIRATION_PER_USER:
            {
                if (userId != null)
                {
                    // With SENT_GIFT_COUNT_PER_USER and user "42", the key is
                    // "sentGiftCountPerUser_42".
                    status = this.setValueFromInt(uaiType.toNativeString() + "_" + userId, data);
                }
                else
                {
                    // A per-user type without a user ID reports INTERNAL_ERROR, not
                    // INVALID_ARGUMENT.
                    status = MSDKStatus.INTERNAL_ERROR;
                }
            }
            break;
            default:
                // FULL_DATA and MAX land here, so they cannot be set.
                status = MSDKStatus.INTERNAL_ERROR;
                break;
        }
        return  status;
    }

    public MSDKStatus  setUserAccountInfo(MSDKUserAccountInfoType uaiType, String data, String userId)
    {
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        switch (uaiType)
        {
            case SEND_GIFT_LIMIT:
            case ACCEPT_GIFT_LIMIT:
            case ACCEPTED_GIFT_COUNT:
            case ACCEPTED_GIFT_COUNT_EXPIRATION:
            {
                status  = this.setValue(uaiType.toNativeString(), data);
            }
            break;
            case SENT_GIFT_COUNT_PER_USER:
            case SENT_GIFT_EXPIRATION_PER_USER:
            {
                if (userId != null)
                {
                    status = this.setValue(uaiType.toNativeString() + "_" + userId, data);
                }
                else
                {
                    status = MSDKStatus.INTERNAL_ERROR;
                }
            }
            break;
            default:
                status = MSDKStatus.INTERNAL_ERROR;
                break;
        }
        return  status;
    }
    public int  getUserAccountInfo(MSDKUserAccountInfoType uaiType, String userId)
    {
        // Stays -1 for FULL_DATA, MAX and a per-user type with a null userId.
        int data = -1;
        switch (uaiType)
        {
            case SEND_GIFT_LIMIT:
            case ACCEPT_GIFT_LIMIT:
            case ACCEPTED_GIFT_COUNT:
            case ACCEPTED_GIFT_COUNT_EXPIRATION:
            {
                data = this.getValueAsInt(uaiType.toNativeString());
            }
            break;
            case SENT_GIFT_COUNT_PER_USER:
            case SENT_GIFT_EXPIRATION_PER_USER:
            {
                if (userId != null)
                {
                    data = this.getValueAsInt(uaiType.toNativeString() + "_" + userId);
                }
            }
            // The per-user case falls through to here, which only breaks, so the value read above
            // is kept.
            default:
                break;
        }
        return  data;
    }

    public String  getUserAccountInfo(MSDKUserAccountInfoType uaiType)
    {
        String response = "";
        switch (uaiType)
        {
            case FULL_DATA:
            {
                response = this.toJSONString();
            }
            break;
            default:
                break;
        }
        return  response;
    }

    // Implementation
    public MSDKStatus  incrementSentGiftCountForUser(String userId)
    {
        MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
        // get MSDKUserAccountInfoType.SENT_GIFT_COUNT_PER_USER for userId
        int userCount = this.getUserAccountInfo(MSDKUserAccountInfoType.SENT_GIFT_COUNT_PER_USER, userId);

        // get MSDKUserAccountInfoType.SENT_GIFT_EXPIRATION_PER_USER for userId
        int countExpiration = this.getUserAccountInfo(MSDKUserAccountInfoType.SENT_GIFT_EXPIRATION_PER_USER, userId);

        // if there is no entry for the user
        if(userCount == 0 && countExpiration == 0)
        {
            // add entry, set the value to 1
            addNewUser(this, userId);
            status = MSDKStatus.SUCCESS;
        }
        else
        {
            // already has a user - increment value
            status = this.setUserAccountInfo(MSDKUserAccountInfoType.SENT_GIFT_COUNT_PER_USER, userCount + 1, userId);
        }
        return  status;
    }

    private void addNewUser(MSDKUserAccountInfo uaiRef, String userId)
    {
        uaiRef.setUserAccountInfo(MSDKUserAccountInfoType.SENT_GIFT_COUNT_PER_USER, 1, userId);

        Date now = new Date();
        // seconds in one day: the expiration is stored in seconds, as milliseconds overflow an int
        int secondsInDay = 24 * 60 * 60;

        // set expiration of user
        uaiRef.setUserAccountInfo(MSDKUserAccountInfoType.SENT_GIFT_EXPIRATION_PER_USER, (int) (now.getTime() / 1000) + secondsInDay, userId);
    }

    // MsdkDictionary implementation
    @Override
    protected String getJSONObjectType()
    {
        // The type name written when this dictionary is serialized.
        return "MSDKUserAccountInfo";
    }

}
