/*
 * Dispatches the fixed STATUS_EVENT code on each call, with this context's identifier plus
 * ".mockMediaAvailability" as the level; arguments are ignored and null is returned.
 */
package com.evtetec.extensions.device.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;

/**
 * Function to feed fake events for MediaAvailability
 */
public class MockMediaAvailability implements FREFunction {

	public static final String KEY = "mockMediaAvailability";
	public static final String STATUS_EVENT = "MediaStatusEvent.MockStatusReceived";
	private String TAG;

	@Override
	public FREObject call(FREContext context,FREObject[] args) {
		DeviceContext ctx = (DeviceContext)context;
		TAG=ctx.getIdentifier()+".mockMediaAvailability";
		ctx.dispatchStatusEventAsync(STATUS_EVENT,TAG);
		return null;
	}
}
