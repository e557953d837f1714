/*
 * Opens sessions on a set of social networks in one call. The second Flash argument becomes an
 * EnumSet of networks and the third a settings dictionary. The wrapper returns an
 * MSDKAggregateStatus immediately, and the completion result is forwarded to callbackToFlash with
 * the caller's uuid.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKAggregateStatus;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.util.EnumSet;

class OpenSessionFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		EnumSet<MSDKSocialNetwork> sn = DataUtils.ConvertFlashEnumToNativeSet(args[1], MSDKSocialNetwork.class);
		MSDKDictionary settings = DataUtils.ConvertFlashObjectToNative(args[2], MSDKDictionary.class);
		MSDKAggregateStatus ret = MSDK.mMSDKWrapper.openSession(sn, settings, new MSDKWrapper.MSDKResultCallback()
		{
			@Override
			public void onComplete( MSDKResult result )
			{
				callbackToFlash(null, result, "openSessionComplete", uuidParam);
			}
		});
		
		// Converted with ConvertNativeObjectToFlash because an aggregate status is an object, not
		// an enum value like MSDKStatus.
		return DataUtils.ConvertNativeObjectToFlash(ret, TYPE_MSDKAGGREGATESTATUS);
	}
}
