/*
 * Returns the wrapper's run frame interval to Flash as a new FREObject, or null if creating the
 * object throws FREWrongThreadException.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;

class GetRunFrameIntervalFunction extends BaseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);
		
		// Stays null when the exception below is caught, so Flash receives null.
		FREObject freint = null;
		try {
			freint = FREObject.newObject(MSDK.mMSDKWrapper.getRunFrameInterval());
		} catch (FREWrongThreadException e) {
		}
		
		return freint;
		
	}
}
