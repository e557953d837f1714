/*
 * Asks the wrapper to close the Facebook session. args[0] is the uuid for the later callback, the
 * immediate MSDKStatus goes back to Flash as an enum, and the completion result is forwarded when
 * the wrapper reports it.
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

class CloseFacebookSessionFunction extends BaseFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		super.call(context, args);
		
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		
		MSDKStatus status = MSDK.mMSDKWrapper.closeFacebookSession(
										new MSDKWrapper.MSDKResultCallback()
										{

											@Override
											public void onComplete(
													MSDKResult result) {
												// Status is null here, so callbackToFlash reports
												// SUCCESS. The event name is shared with
												// CloseSessionFunction.
												CloseFacebookSessionFunction.this.callbackToFlash(null, result, "closeSessionComplete", uuidParam);
												
											}
											
										});
							
		return DataUtils.ConvertNativeEnumToFlash(status, TYPE_MSDKSTATUS);
		
	}
}
