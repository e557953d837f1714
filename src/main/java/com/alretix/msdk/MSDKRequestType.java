/*
 * Kinds of request with their MSDK core codes 0 to 5; MSDKRequest writes the integer under
 * "requestType" and reads it back through getProxy, while toNativeString gives the lower-case
 * name.
 */
package com.alretix.msdk;

public enum MSDKRequestType implements INativeEnum
{
    INVITE      ( 0 ),
    /**
     * GIFT and STAFFING are the two types for which MSDKRequest will not serialize without a
     * non-empty type-specific ID.
     */
    GIFT        ( 1 ),
    STAFFING    ( 2 ),
	MATERIALS   ( 3 ),
    GENERIC     ( 4 ),
    MAX         ( 5 );
    
    private int mNativeMSDKRequestType;
    
    @Override
	public Boolean isMaskable() {
    	return false;
    }
    
    MSDKRequestType ( int key )
    {
        mNativeMSDKRequestType = key;
    }

    @Override
	public int getNative()
    {
        return mNativeMSDKRequestType;
    }

    public static EnumProxy<MSDKRequestType> getProxy(final int val)
    {
    	return new EnumProxy<MSDKRequestType>( val, MSDKRequestType.class );
    }

    public static EnumProxy<MSDKRequestType> getProxy(final MSDKRequestType val)
    {
        return new EnumProxy<MSDKRequestType>( val, MSDKRequestType.class );
    }

    public String toNativeString() {
        return toNativeStringNative(mNativeMSDKRequestType);
    }

    // No native library on Android: the MSDK core's string is the member's name in lower case
    private String toNativeStringNative(int nativeValue)
    {
        // Example: MATERIALS holds 3, so an input of 3 returns "materials".
        for (MSDKRequestType member : values())
        {
            if (member.getNative() == nativeValue)
            {
                return member.name().toLowerCase(java.util.Locale.US);
            }
        }
        return null;
    }
}
