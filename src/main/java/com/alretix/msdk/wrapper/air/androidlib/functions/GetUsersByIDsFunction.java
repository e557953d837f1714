/*
 * Looks up users by ID on one social network. The request uuid, the network and the ID array come
 * from the first three Flash arguments. The wrapper call returns an immediate MSDKStatus to Flash,
 * and the completed MSDKResult is later passed to callbackToFlash under getUsersByIDsComplete with
 * that uuid.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKArray;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class GetUsersByIDsFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[1], MSDKSocialNetwork.class);
		MSDKArray userIDs = DataUtils.ConvertFlashObjectToNative(args[2], MSDKArray.class);
		MSDKStatus ret = MSDK.mMSDKWrapper.getUsersByIDs(sn, userIDs, new MSDKWrapper.MSDKResultCallback()
		{
			@Override
			public void onComplete( MSDKResult result )
			{
				// Only the result is forwarded here; the status slot is null.
				callbackToFlash(null, result, "getUsersByIDsComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(ret, TYPE_MSDKSTATUS);
	}
}
