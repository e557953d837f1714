/*
 * Closes sessions on a set of social networks. args[0] is the callback uuid and args[1] lists the
 * networks. It returns an aggregate status object, not a single enum, and forwards the completion
 * result under "closeSessionComplete".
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

class CloseSessionFunction extends BaseFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		super.call(context, args);
		
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		// The Flash value is converted to an EnumSet, so several networks can be closed in one
		// call.
		final EnumSet<MSDKSocialNetwork> sn = DataUtils.ConvertFlashEnumToNativeSet(args[1], MSDKSocialNetwork.class);
		
		MSDKAggregateStatus status = MSDK.mMSDKWrapper.closeSession(sn, new MSDKWrapper.MSDKResultCallback()
										{

											@Override
											public void onComplete(
													MSDKResult result) {
												CloseSessionFunction.this.callbackToFlash(null, result, "closeSessionComplete", uuidParam);
												
											}
											
										});
							
		// Converted as an object of TYPE_MSDKAGGREGATESTATUS, because the status covers several
		// networks.
		return DataUtils.ConvertNativeObjectToFlash(status, TYPE_MSDKAGGREGATESTATUS);
		
	}
}
