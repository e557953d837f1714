/*
 * Maps friend-list filter flags to the integer bit values used by the MSDK core, and back to the
 * core's lower-case string names. Each member but NONE holds one distinct bit, so members can sit
 * together in an EnumSet, and maskToInt turns that set into a single int through EnumProxy.
 */
package com.alretix.msdk;

import java.util.EnumSet;

public enum MSDKFriendFilter implements INativeEnum
{
    /**
     * Zero sets no bit, so ORing NONE into a mask leaves the mask unchanged.
     */
    NONE ( 0 ),
    BY_PLATFORM ( 1 << 0 ),
    BY_HAS_PLAYED_EVER ( 1 << 1 ),
    BY_HAS_PLAYED_RECENTLY ( 1 << 2 ),
    BY_IS_NEIGHBOR ( 1 << 3 ),
    BY_PENDING_INVITED ( 1 << 4 ),
    BY_NAME ( 1 << 5 ),
    BY_PLAYER_HANDLE ( 1 << 6 ),
    FOF_ID ( 1 << 7 ),
    BY_MATCHED_PLAYERS ( 1 << 8 ),
	BY_IS_RECOMMENDED ( 1 << 9 ),
    MAX ( 1 << 10 );
    
    private int mNativeMSDKFriendFilter;
    
    @Override
	public Boolean isMaskable() {
    	return true;
    }
    
    MSDKFriendFilter ( int key )
    {
        mNativeMSDKFriendFilter = key;
    }

    public String toNativeString() {
        return toNativeStringNative(mNativeMSDKFriendFilter);
    }
    
    public static int maskToInt( EnumSet<MSDKFriendFilter> mask )
    {
    	return getProxy(mask).getNative();
    }

    @Override
	public int getNative()
    {
        return mNativeMSDKFriendFilter;
    }
    
    public static EnumProxy<MSDKFriendFilter> getProxy(final int val)
    {
    	return new EnumProxy<MSDKFriendFilter>( val, MSDKFriendFilter.class );
    }
    
    public static EnumProxy<MSDKFriendFilter> getProxy(final MSDKFriendFilter val)
    {
    	return new EnumProxy<MSDKFriendFilter>( val, MSDKFriendFilter.class );
    }
    
    public static EnumProxy<MSDKFriendFilter> getProxy(final EnumSet<MSDKFriendFilter> val)
    {
    	return new EnumProxy<MSDKFriendFilter>( val, MSDKFriendFilter.class );
    }
    
    // No native library on Android: the MSDK core's string is the member's name in lower case
    private String toNativeStringNative(int nativeValue)
    {
        // Linear scan over all members; the values are distinct, so the first match is the only
        // one, e.g. 1 << 1 gives "by_has_played_ever". Locale.US keeps the case mapping fixed
        // whatever the device locale is.
        for (MSDKFriendFilter member : values())
        {
            if (member.getNative() == nativeValue)
            {
                return member.name().toLowerCase(java.util.Locale.US);
            }
        }
        return null;
    }
}
