/*
 * Forwards a player-handle change to the wrapper. args[0] is the uuid for the later callback and
 * args[1] is the new handle. The immediate MSDKStatus is returned to Flash as an enum object.
 * Completion is reported through callbackToFlash on "changePlayerHandleComplete".
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class ChangePlayerHandleFunction extends BaseFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		final String playerHandle = DataUtils.ConvertFlashStringToNativeString(args[1]);

				
		MSDKStatus status = MSDK.mMSDKWrapper.changePlayerHandle(playerHandle, new MSDKWrapper.MSDKStatusCallback() {
			@Override
			public void onComplete(MSDKStatus statusCallback) {
				// Passes no result, so the event JSON carries an empty MSDKResult.
				ChangePlayerHandleFunction.this.callbackToFlash(statusCallback, null, "changePlayerHandleComplete", uuidParam);
			}
		});
		return DataUtils.ConvertNativeEnumToFlash(status,TYPE_MSDKSTATUS);
		
	}
}
