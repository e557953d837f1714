/*
 * Synchronously asks the shared wrapper whether one social network, given as the second Flash
 * argument, is logged in, and returns the answer as a Flash Boolean.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class IsSNLoggedInFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[1], MSDKSocialNetwork.class);
		// Calls isLoggedIn rather than isAuthorized; otherwise this mirrors
		// IsSNAuthorizedFunction.
		Boolean ret = MSDK.mMSDKWrapper.isLoggedIn(sn);
		
		return DataUtils.NewFlashObjectFromBool(ret);
	}
}
