/*
 * Social networks as single-bit flags with the MSDK core's integers, plus two fixed sets.
 * toNativeString gives each network's lower-case name, which MSDKResult uses as its per-network
 * dictionary key, and maskToInt turns a set into one int for the "snMask" JSON key.
 */
package com.alretix.msdk;

import java.util.EnumSet;

public enum MSDKSocialNetwork implements INativeEnum
{
    FACEBOOK ( 1 << 0 ),
    ADDRESSBOOK ( 1 << 1 ),
    GAMECENTER ( 1 << 2 ),
    COMMUNITY ( 1 << 3 ),
    GOOGLEPLUS ( 1 << 4 ),
    MAX ( 1 << 5 );
    
    private int mNativeMSDKSocialNetwork;
    
    @Override
	public Boolean isMaskable() {
    	return true;
    }
    
    MSDKSocialNetwork ( int key )
    {
        mNativeMSDKSocialNetwork = key;
    }

    public String toNativeString() {
        return toNativeStringNative(mNativeMSDKSocialNetwork);
    }
    
    public static int maskToInt( EnumSet<MSDKSocialNetwork> snMask )
    {
    	return getProxy(snMask).getNative();
    }

    @Override
	public int getNative()
    {
        return mNativeMSDKSocialNetwork;
    }
    
    public static EnumProxy<MSDKSocialNetwork> getProxy(final int val)
    {
    	return new EnumProxy<MSDKSocialNetwork>( val, MSDKSocialNetwork.class );
    }
    
    public static EnumProxy<MSDKSocialNetwork> getProxy(final MSDKSocialNetwork val)
    {
    	return new EnumProxy<MSDKSocialNetwork>( val, MSDKSocialNetwork.class );
    }
    
    public static EnumProxy<MSDKSocialNetwork> getProxy(final EnumSet<MSDKSocialNetwork> val)
    {
    	return new EnumProxy<MSDKSocialNetwork>( val, MSDKSocialNetwork.class );
    }

	/**
	 * Lists every network but MAX, written out member by member.
	 */
	public static final EnumSet<MSDKSocialNetwork> ALL = EnumSet.of(	MSDKSocialNetwork.FACEBOOK,
																		MSDKSocialNetwork.ADDRESSBOOK,
																		MSDKSocialNetwork.GAMECENTER,
																		MSDKSocialNetwork.COMMUNITY,
																		MSDKSocialNetwork.GOOGLEPLUS);

	/**
	 * Blank final, so it must be assigned exactly once, which the static block below does.
	 */
	public static final EnumSet<MSDKSocialNetwork> ALL_RELEVANT;

    // No native library on Android: the MSDK core's string is the member's name in lower case
    private String toNativeStringNative(int nativeValue)
    {
        // Example: GOOGLEPLUS holds 16, so an input of 16 returns "googleplus".
        for (MSDKSocialNetwork member : values())
        {
            if (member.getNative() == nativeValue)
            {
                return member.name().toLowerCase(java.util.Locale.US);
            }
        }
        return null;
    }
	// The networks relevant on Android
	private static int getAllRelevantSocialNetworkNative()
	{
		// 1 | 8 | 16 gives 25.
		return FACEBOOK.getNative() | COMMUNITY.getNative() | GOOGLEPLUS.getNative();
	}
	
	/**
	 * Static blocks run after the enum constants are built, so the native values read here are
	 * already set.
	 */
	static
	{
		EnumProxy<MSDKSocialNetwork> snp = getProxy(getAllRelevantSocialNetworkNative());
		ALL_RELEVANT = snp.getAll();
	}
}
