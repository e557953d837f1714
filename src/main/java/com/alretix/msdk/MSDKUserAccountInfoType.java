/*
 * Lists the account-info settings, each with a number that getNative returns and that
 * toNativeString uses as an index into nativeStrings to pick the setting's dictionary key.
 * isMaskable returns false, and the getProxy overloads wrap a number or a constant in an
 * EnumProxy.
 */
package com.alretix.msdk;

public enum MSDKUserAccountInfoType implements INativeEnum {

    // Native
    SEND_GIFT_LIMIT(0)
    ,SENT_GIFT_COUNT_PER_USER(1)
    ,SENT_GIFT_EXPIRATION_PER_USER(2)
    ,ACCEPT_GIFT_LIMIT(3)
    ,ACCEPTED_GIFT_COUNT(4)
    ,ACCEPTED_GIFT_COUNT_EXPIRATION(5)

    // Util
    // The type is full data, and the response is the JSON string of all values.
    ,FULL_DATA(6)
    ,MAX(7)

    ;

    //  INativeEnum
    @Override
    public int getNative()
    {
        return mNativeMSDKUserAccountInfoType;
    }
    public static EnumProxy<MSDKUserAccountInfoType> getProxy(int val)
    {
        return new EnumProxy<MSDKUserAccountInfoType>(val, MSDKUserAccountInfoType.class);
    }
    public static EnumProxy<MSDKUserAccountInfoType> getProxy(MSDKUserAccountInfoType val)
    {
        return new EnumProxy<MSDKUserAccountInfoType>(val, MSDKUserAccountInfoType.class);
    }
    @Override
    public Boolean  isMaskable()
    {
        return false;
    }
    private int mNativeMSDKUserAccountInfoType;
    /**
     * Positions must match the constructor numbers: SENT_GIFT_COUNT_PER_USER(1) maps to index 1,
     * "sentGiftCountPerUser". A new constant needs an entry at the same index, or toNativeString
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] nativeStrings =
    {
        "sendGiftLimit"
        ,"sentGiftCountPerUser"
        ,"sentGiftExpirationPerUser"
        ,"acceptGiftLimit"
        ,"acceptedGiftCount"
        ,"acceptedGiftCountExpiration"

        // Util
        ,"fullData"  // 6
        ,"max"  // 7
    };
    private MSDKUserAccountInfoType(int key)
    {
        mNativeMSDKUserAccountInfoType = key;
    }
    public String toNativeString()
    {
        return nativeStrings[mNativeMSDKUserAccountInfoType];
    }
}
