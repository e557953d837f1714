/*
 * Names the user fields that MSDKUser stores for each network. toNativeString maps a field's
 * number to its key through nativeStrings; these are the same keys that MSDKUser's named getters
 * and setters use. isMaskable returns false, and the getProxy overloads wrap a number or a
 * constant in an EnumProxy.
 */
package com.alretix.msdk;

public enum MSDKUserField implements INativeEnum {

    // Native
    USER_ID(0)
    ,FIRST_NAME(1)
    ,LAST_NAME(2)
    ,USER_NAME(3)
    ,INSTALLED(4)
    ,GENDER(5)
    ,PICTURE(6);

    //  INativeEnum
    @Override
    public int getNative()
    {
        return mNativeMSDKUserField;
    }
    public static EnumProxy<MSDKUserField> getProxy(int val)
    {
        return new EnumProxy<MSDKUserField>(val, MSDKUserField.class);
    }
    public static EnumProxy<MSDKUserField> getProxy(MSDKUserField val)
    {
        return new EnumProxy<MSDKUserField>(val, MSDKUserField.class);
    }
    @Override
    public Boolean  isMaskable()
    {
        return false;
    }
    private int mNativeMSDKUserField;
    private MSDKUserField(int key)
    {
        mNativeMSDKUserField = key;
    }

    public String toNativeString()
    {
        return (toNativeStringNative(mNativeMSDKUserField));
    }
    // No native library on Android: the keys MSDKUser writes
    private String[] nativeStrings =
    {
        "user_id"
        ,"first_name"
        ,"last_name"
        ,"name"
        ,"installed"
        ,"gender"
        ,"picture"
    };
    private String toNativeStringNative(int key)
    {
        // key must be 0 to 6; the constants are numbered in declaration order, so USER_NAME(3)
        // gives "name".
        return nativeStrings[key];
    }
}
