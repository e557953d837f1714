/*
 * Reports whether Build.MANUFACTURER is exactly "Amazon" as an ActionScript Boolean. If the object
 * can't be built on this thread, it dispatches a status event and returns null.
 */
package com.evtetec.extensions.device.functions;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evtetec.extensions.device.DeviceContext;

/** 
 * isAmazonDevices function
 */
public class IsAmazonDevices implements FREFunction {
	public static final String KEY = "isAmazonDevices";
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		DeviceContext ctx = (DeviceContext)context;
		TAG = ctx.getIdentifier() + ".isAmazonDevices";
		FREObject fre = null;
		// The comparison is case-sensitive, so a manufacturer reported as "amazon" gives false.
		boolean isAmazonDevices = Build.MANUFACTURER.equals("Amazon");
		try {
			fre = FREObject.newObject(isAmazonDevices);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		return fre;
	}

}
