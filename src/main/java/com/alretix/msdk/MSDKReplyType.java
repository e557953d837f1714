/*
 * Non-maskable enum for accepting or declining, holding the MSDK core's integer code for each;
 * unlike MSDKRequestType it has no string form.
 */
package com.alretix.msdk;

public enum MSDKReplyType implements INativeEnum
{
    ACCEPT ( 0 ),
    DECLINE ( 1 ),
    MAX ( 2 );
    
    private int mNativeMSDKReplyType;
    
    @Override
	public Boolean isMaskable() {
    	return false;
    }
    
    MSDKReplyType ( int key )
    {
        mNativeMSDKReplyType = key;
    }

    @Override
	public int getNative()
    {
        return mNativeMSDKReplyType;
    }
    
    public static EnumProxy<MSDKReplyType> getProxy(final int val)
    {
    	return new EnumProxy<MSDKReplyType>( val, MSDKReplyType.class );
    }
    
    public static EnumProxy<MSDKReplyType> getProxy(final MSDKReplyType val)
    {
    	return new EnumProxy<MSDKReplyType>( val, MSDKReplyType.class );
    }
}
