/*
 * Session states as single-bit flags with the MSDK core's integer values; being maskable, several
 * states can be held in an EnumSet and folded into one int by maskToInt through EnumProxy.
 */
package com.alretix.msdk;

import java.util.EnumSet;

public enum MSDKSessionState implements INativeEnum
{
    /**
     * Unlike MSDKFriendFilter there is no zero member, so every state has a bit of its own, from 1
     * for SESSION_INCAPABLE up to 1 << 5 = 32 for APP_AUTHORIZED.
     */
    SESSION_INCAPABLE ( 1 << 0 ),
    NOT_LOGGED_IN ( 1 << 1 ),
    LOGGED_IN_LOCAL_CACHED ( 1 << 2 ),
    LOGGED_IN_SYSTEM_CACHED ( 1 << 3 ),
    APP_NOT_AUTHORIZED ( 1 << 4 ),
    APP_AUTHORIZED ( 1 << 5 ),
    MAX ( 1 << 6 );
    
    private int mNativeMSDKSessionState;
    
    @Override
	public Boolean isMaskable() {
    	return true;
    }
    
    MSDKSessionState ( int key )
    {
        mNativeMSDKSessionState = key;
    }

    @Override
	public int getNative()
    {
        return mNativeMSDKSessionState;
    }
    
    public static int maskToInt( EnumSet<MSDKSessionState> val )
    {
    	return getProxy(val).getNative();
    }

    public static EnumProxy<MSDKSessionState> getProxy(final int val)
    {
    	return new EnumProxy<MSDKSessionState>( val, MSDKSessionState.class );
    }
    
    public static EnumProxy<MSDKSessionState> getProxy(final MSDKSessionState val)
    {
    	return new EnumProxy<MSDKSessionState>( val, MSDKSessionState.class );
    }
    
    public static EnumProxy<MSDKSessionState> getProxy(final EnumSet<MSDKSessionState> val)
    {
    	return new EnumProxy<MSDKSessionState>( val, MSDKSessionState.class );
    }
}
