/*
 * Native function that ends the whole process with System.exit(0); the null return is never
 * reached.
 */
package com.evtetec.extensions.device.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;

public class ExitGame implements FREFunction {
	public static final String KEY = "exitGame";
	private String TAG;
	
	public FREObject call(FREContext context, FREObject[] args) {
		
		DeviceContext ctx = (DeviceContext) context;
		TAG = ctx.getIdentifier() + "." + KEY;
			
		System.exit(0);
			
		return null;
	}
}
