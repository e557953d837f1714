/*
 * Forwards a new run-frame interval from Flash and returns the wrapper's status. The interval is
 * read from the second argument as a double and narrowed to the float the wrapper takes. A value
 * that fails to convert is sent as 0.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

/**
 * Call the MSDK method
 */
class SetRunFrameIntervalFunction extends BaseFunction implements FREFunction {

	/* (non-Javadoc)
	 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);

		// Collect params
		double newInterval = DataUtils.ConvertFlashNumberToNative(args[1]);
		
		// Invoke the method
		MSDKStatus status = MSDK.mMSDKWrapper.setRunFrameInterval((float)newInterval);

		// The Flash status object is built from the status's native integer.
		return DataUtils.ConvertNativeEnumToFlash(status, TYPE_MSDKSTATUS);
	}

}
