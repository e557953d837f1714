/*
 * Requests a user's photo thumbnail for a given network and size, and returns the immediate
 * MSDKStatus to Flash. When the wrapper completes, the raw image bytes are encoded as Base64 text
 * and handed to callbackToFlash with the status and the caller's uuid. RetrieveResultFunction
 * later turns a String result back into a byte array.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Base64;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKUser;
import com.alretix.msdk.MSDKUserPhotoThumbnailSize;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class GetUserPhotoThumbnailFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[1], MSDKSocialNetwork.class);
		MSDKUserPhotoThumbnailSize photoSize = DataUtils.ConvertFlashEnumToNative(args[2], MSDKUserPhotoThumbnailSize.class);
		// The fourth argument is the user whose photo is wanted.
		MSDKUser user = DataUtils.ConvertFlashObjectToNative(args[3], MSDKUser.class);
		MSDKStatus ret = MSDK.mMSDKWrapper.getUserPhotoThumbnail(sn, photoSize, user, new MSDKWrapper.GetUserPhotoThumbnailCallback()
		{
			@Override
			public void onComplete( MSDKStatus status, MSDKWrapper.PhotoDataWrapper pdw )
			{
                // Stays empty if encoding throws, for example when pdw or its imageData is null,
                // so the callback still fires with the status.
                String imageDataStr = "";
                try
                {
                    imageDataStr = Base64.encodeToString(pdw.imageData, Base64.DEFAULT);
                }
                catch( Exception e ) { e.printStackTrace(); }      
				callbackToFlash(status, imageDataStr, "getUserPhotoThumbnailComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(ret, TYPE_MSDKSTATUS);
	}
}
