/*
 * Starts an asynchronous lookup of strangers through the shared wrapper and returns the wrapper's
 * immediate MSDKStatus to Flash. The result arrives later through the callback, tagged with the
 * caller's uuid.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class GetStrangersFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		// Declared final so the anonymous callback can capture it and tag the later result for
		// this caller.
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		int maxCount = DataUtils.ConvertFlashIntToNative(args[1]);
		MSDKStatus ret = MSDK.mMSDKWrapper.getStrangers(maxCount, new MSDKWrapper.MSDKResultCallback()
		{
			@Override
			public void onComplete( MSDKResult result )
			{
				callbackToFlash(null, result, "getStrangersComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(ret, TYPE_MSDKSTATUS);
	}
}
