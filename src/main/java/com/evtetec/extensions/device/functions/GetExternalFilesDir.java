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
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		FREObject result = null;
		
		DeviceContext ctx = (DeviceContext)arg0;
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
