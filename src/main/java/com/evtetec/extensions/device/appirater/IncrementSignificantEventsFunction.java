/*
 * Native function that adds one to the stored significant-event count through Appirater, using the
 * context's activity, and returns null to the script.
 */
package com.evtetec.extensions.device.appirater;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;

public class IncrementSignificantEventsFunction implements FREFunction {
	public static final String KEY = "rateMeIncrementSignificantEvents";
	private String tag;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		tag = ((DeviceContext) context).getIdentifier() + "." + KEY;
		
		Appirater.incrementSignificantEvents(context.getActivity());
		
		return null;
	}

}
