/*
 * Non-maskable enum for the choices when an ID mapping conflicts, carrying the MSDK core's integer
 * for each and its lower-case string form; getProxy wraps a member or a raw int in an EnumProxy
 * for callers.
 */
package com.alretix.msdk;

public enum MSDKIDMappingConflictResolution implements INativeEnum
{
    CANCEL ( 0 ),
    OVERWRITE ( 1 ),
    /**
     * MAX takes the value after OVERWRITE, so the codes 0 to 2 are consecutive.
     */
    MAX ( 2 );

    private int mNativeMSDKIDMappingConflictResolution;
    
    @Override
	public Boolean isMaskable() {
    	return false;
    }
    
    MSDKIDMappingConflictResolution ( int key )
    {
        mNativeMSDKIDMappingConflictResolution = key;
    }

    public String toNativeString() {
        return toNativeStringNative(mNativeMSDKIDMappingConflictResolution);
    }

    @Override
	public int getNative()
    {
        return mNativeMSDKIDMappingConflictResolution;
    }

    public static EnumProxy<MSDKIDMappingConflictResolution> getProxy(final int val)
    {
    	return new EnumProxy<MSDKIDMappingConflictResolution>( val, MSDKIDMappingConflictResolution.class );
    }
    
    public static EnumProxy<MSDKIDMappingConflictResolution> getProxy(final MSDKIDMappingConflictResolution val)
    {
    	return new EnumProxy<MSDKIDMappingConflictResolution>( val, MSDKIDMappingConflictResolution.class );
    }
    
    // No native library on Android: the MSDK core's string is the member's name in lower case
    private String toNativeStringNative(int nativeValue)
    {
        // toNativeString always passes a member's own value, so the loop finds a match on that
        // path, e.g. 1 returns "overwrite".
        for (MSDKIDMappingConflictResolution member : values())
        {
            if (member.getNative() == nativeValue)
            {
                return member.name().toLowerCase(java.util.Locale.US);
            }
        }
        return null;
    }
}
