/*
 * Opens a session through the wrapper's openFacebookSession using settings from the second Flash
 * argument, and returns the immediate MSDKStatus. The completed MSDKResult is sent to
 * callbackToFlash with the caller's uuid.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class OpenFacebookSessionFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKDictionary settings = DataUtils.ConvertFlashObjectToNative(args[1], MSDKDictionary.class);
		MSDKStatus ret = MSDK.mMSDKWrapper.openFacebookSession(settings, new MSDKWrapper.MSDKResultCallback()
		{
			@Override
			public void onComplete( MSDKResult result )
			{
				// Reports under the same openSessionComplete event name that OpenSessionFunction
				// uses; the uuid is what ties this result to this request.
				callbackToFlash(null, result, "openSessionComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(ret, TYPE_MSDKSTATUS);
	}
}
