/*
 * Sets how the wrapper resolves ID mapping conflicts, taking the resolution enum from the second
 * Flash argument and returning the immediate MSDKStatus. Its callback yields only a status, so
 * callbackToFlash gets a null result alongside the status and the caller's uuid.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKIDMappingConflictResolution;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class SetIDMappingConflictResolutionFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);
		
		// Captured as final so the completion callback can tag its report with this caller's
		// request.
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKIDMappingConflictResolution resolution = DataUtils.ConvertFlashEnumToNative(args[1], MSDKIDMappingConflictResolution.class);
		MSDKStatus ret = MSDK.mMSDKWrapper.setIDMappingConflictResolution(resolution, new MSDKWrapper.MSDKStatusCallback()
		{
			@Override
			public void onComplete( MSDKStatus status )
			{
				callbackToFlash(status, null, "setIDMappingConflictResolutionComplete", uuidParam);
			}
		});
		
		return DataUtils.ConvertNativeEnumToFlash(ret, TYPE_MSDKSTATUS);
	}
}
