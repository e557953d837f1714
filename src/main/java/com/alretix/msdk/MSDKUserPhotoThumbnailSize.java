/*
 * Lists photo thumbnail sizes with codes 0 to 4, which getNative returns, and MAX holds the last
 * code. isMaskable returns false, and the two getProxy overloads wrap a code or a constant in an
 * EnumProxy.
 */
package com.alretix.msdk;

public enum MSDKUserPhotoThumbnailSize implements INativeEnum  {

    // Native
    SMALL(0)
    ,NORMAL(1)
    ,LARGE(2)
    ,SQUARE(3)
    ,MAX(4);

    //  INativeEnum
    @Override
    public int getNative()
    {
        return mNativeMSDKUserPhotoThumbnailSize;
    }
    public static EnumProxy<MSDKUserPhotoThumbnailSize> getProxy(int val)
    {
        return new EnumProxy<MSDKUserPhotoThumbnailSize>(val, MSDKUserPhotoThumbnailSize.class);
    }
    public static EnumProxy<MSDKUserPhotoThumbnailSize> getProxy(MSDKUserPhotoThumbnailSize val)
    {
        return new EnumProxy<MSDKUserPhotoThumbnailSize>(val, MSDKUserPhotoThumbnailSize.class);
    }
    @Override
    public Boolean  isMaskable()
    {
        return false;
    }
    /**
     * Set from the constructor argument, which matches the declaration order.
     */
    private int mNativeMSDKUserPhotoThumbnailSize;
    private MSDKUserPhotoThumbnailSize(int key)
    {
        mNativeMSDKUserPhotoThumbnailSize = key;
    }

}
