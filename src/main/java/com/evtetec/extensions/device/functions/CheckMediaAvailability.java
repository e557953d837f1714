/*
 * Native function that returns a script Boolean from MediaStorageController's
 * checkMediaAvailablity for this context. On FREWrongThreadException it prints the error,
 * dispatches its message with the tag as the level, and returns null.
 */
package com.evtetec.extensions.device.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evtetec.extensions.device.DeviceContext;
import com.evtetec.extensions.device.MediaStorageController;

public class CheckMediaAvailability implements FREFunction {
	public static final String KEY = "checkMediaAvailability";
	private String TAG;

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		
			DeviceContext ctx = (DeviceContext) freContext;
			TAG = ctx.getIdentifier() + "." + KEY;
			
			FREObject rObj = null;
			
			  try {
				  // booleanValue unboxes the Boolean result before it becomes an FREObject.
				  rObj = FREObject.newObject(MediaStorageController.getInstance(ctx).checkMediaAvailablity().booleanValue());
			}  catch (FREWrongThreadException e) {
				e.printStackTrace();
				ctx.dispatchStatusEventAsync( e.getMessage(), TAG);
			}
			
			return rObj;
	}

}
