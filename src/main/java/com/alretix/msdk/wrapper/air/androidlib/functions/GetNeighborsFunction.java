/*
 * Fetches neighbors across the networks in args[1], filtered by the set in args[2] and the
 * settings in args[3], with args[0] as the callback uuid. It takes no pagination arguments. It
 * returns an aggregate status at once and forwards the result under "getNeighborsComplete".
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKAggregateStatus;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKFriendFilter;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.util.EnumSet;

class GetNeighborsFunction extends BaseFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		super.call(context, args);
		
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		final EnumSet<MSDKSocialNetwork> sn = DataUtils.ConvertFlashEnumToNativeSet(args[1], MSDKSocialNetwork.class);
		final EnumSet<MSDKFriendFilter> filter = DataUtils.ConvertFlashEnumToNativeSet(args[2], MSDKFriendFilter.class);
		// Filter settings are converted into an MSDKDictionary and passed straight to the wrapper.
		MSDKDictionary filterSettings = DataUtils.ConvertFlashObjectToNative(args[3], MSDKDictionary.class);
		
		MSDKAggregateStatus status = MSDK.mMSDKWrapper.getNeighbors(sn, filter, filterSettings, 
															   new MSDKWrapper.MSDKResultCallback(){

																	@Override
																	public void onComplete(MSDKResult result) {
																		
																		// Status is null, so the event JSON reports SUCCESS.
																		GetNeighborsFunction.this.callbackToFlash(null, result, "getNeighborsComplete", uuidParam);
																	}
																	
																});
		
		// Converted as TYPE_MSDKAGGREGATESTATUS, since several networks may answer.
		return DataUtils.ConvertNativeObjectToFlash(status, TYPE_MSDKAGGREGATESTATUS);
		
	}
}
