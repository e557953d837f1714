/*
 * Returns the wrapper's current player handle synchronously as a Flash string, with no uuid or
 * callback.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class GetPlayerHandleFunction extends BaseFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		super.call(context, args);
		
			
		// Reads only the static wrapper, so nothing from args is used.
		return DataUtils.ConvertNativeStringToFlashString(MSDK.mMSDKWrapper.getPlayerHandle());
	}
}
