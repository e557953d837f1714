package com.alretix.msdk;

/**
 * An activity to publish: a dictionary of MSDKActivityKey's strings to values.
 */
public class MSDKActivity extends MSDKDictionary
{
    public MSDKActivity()
    {
    }

    public String getValue(MSDKActivityKey key)
    {
        return getValue(key.toNativeString());
    }

    public MSDKStatus setValue(MSDKActivityKey key, String value)
    {
        return setValue(key.toNativeString(), value);
    }

    // MsdkDictionary implementation
    @Override
    protected String getJSONObjectType()
    {
        return "MSDKActivity";
    }
}
