/*
 * Wraps the value ODIN.getODIN1 computes from the application context into an FREObject for
 * ActionScript.
 */
package com.evtetec.extensions.device.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;

import org.odinmobile.android.ODIN;

/**
 * getUserId function
 */
public class GetUserId implements FREFunction {
	public static final String KEY = "getUserId"; 
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		
		DeviceContext ctx = (DeviceContext)context;
		TAG = ctx.getIdentifier() + ".getUserId";
		
		try
		{
			result = FREObject.newObject(ODIN.getODIN1(ctx.getActivity().getApplicationContext()));
		}
		catch (Exception e)
		{
			// No status event is dispatched on failure, so the caller just receives null.
			e.printStackTrace();
		} 
		
		return result;
	}

}
