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
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		FREObject result = null;
		
		DeviceContext ctx = (DeviceContext)arg0;
		TAG = ctx.getIdentifier() + ".getUserId";
		
		try
		{
			result = FREObject.newObject(ODIN.getODIN1(ctx.getActivity().getApplicationContext()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		return result;
	}

}
