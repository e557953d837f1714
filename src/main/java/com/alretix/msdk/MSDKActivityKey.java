package com.alretix.msdk;

/**
 * The keys of an MSDKActivity; their strings are the ones the networks' feeds
 * and share dialogs take.
 */
public enum MSDKActivityKey implements INativeEnum {

    BODY(0)
    ,LINK_URL(1)
    ,LINK_NAME(2)
    ,LINK_CAPTION(3)
    ,LINK_BODY(4)
    ,LINK_PICTURE(5)
    ,REF(6)
    ,MAX(7)

    ;

    //  INativeEnum
    @Override
    public int getNative()
    {
        return mNativeMSDKActivityKey;
    }
    @Override
    public Boolean  isMaskable()
    {
        return false;
    }
    private int mNativeMSDKActivityKey;
    private String[] nativeStrings =
    {
        "message"
        ,"link"
        ,"name"
        ,"caption"
        ,"linkDescription"
        ,"picture"
        ,"ref"
        ,"max"  // 7
    };
    private MSDKActivityKey(int key)
    {
        mNativeMSDKActivityKey = key;
    }
    public String toNativeString()
    {
        return nativeStrings[mNativeMSDKActivityKey];
    }
}
