/*
 * Returns to ActionScript the external files directory reported by the MediaStorageController
 * instance for this context. On any failure it prints the stack trace and dispatches a status
 * event. That event's code is the exception message and its level is the TAG; the function then
 * returns null.
 */
package com.evtetec.extensions.device.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;
import com.evtetec.extensions.device.MediaStorageController;

/**
 * getExternalFilesDir function
 */
public class GetExternalFilesDir implements FREFunction {
	public static final String KEY = "getExternalFilesDir"; 
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		
		DeviceContext ctx = (DeviceContext)context;
		TAG = ctx.getIdentifier() + ".getExternalFilesDir";
		
		try
		{
			result = FREObject.newObject(MediaStorageController.getInstance(ctx).getExternalFilesDirectory());
		}
		catch (Exception e)
		{
			e.printStackTrace();			
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		} 
		
		return result;
	}
}
