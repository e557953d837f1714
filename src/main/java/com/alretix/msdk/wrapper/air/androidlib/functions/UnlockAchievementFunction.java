/*
 * Unlocks one achievement on the chosen social networks for a Flash call. The request id, the
 * network mask and the achievement id come from the first three arguments. The unlock starts with
 * a completion callback, and the immediate aggregate status is returned to Flash.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKAggregateStatus;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.util.EnumSet;

/**
 * Run the external interface
 */
class UnlockAchievementFunction extends BaseFunction implements FREFunction {

	/* (non-Javadoc)
	 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		// Collect params
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);		
		// The mask comes from the Flash enum's "value" property and is null when that argument or
		// property is null.
		EnumSet<MSDKSocialNetwork> snMask = DataUtils.ConvertFlashEnumToNativeSet(args[1], MSDKSocialNetwork.class);
		String achievementToUnlock = DataUtils.ConvertFlashStringToNativeString(args[2]);
		
		// Invoke the method
		MSDKAggregateStatus status = MSDK.mMSDKWrapper.unlockAchievement(achievementToUnlock, snMask,
				new MSDKWrapper.MSDKResultCallback() {
			@Override
			public void onComplete(MSDKResult result) {
				// Reports the final result as "unlockAchievementComplete" with the captured
				// request id.
				callbackToFlash(null, result, "unlockAchievementComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeObjectToFlash(status, TYPE_MSDKAGGREGATESTATUS);
	}

}
