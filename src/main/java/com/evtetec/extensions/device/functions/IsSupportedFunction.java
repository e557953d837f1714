/*
 * Answers the isSupported query with true unconditionally; the context and arguments are ignored.
 */
package com.evtetec.extensions.device.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/** 
 * isSupported function, which returns true as the device is Android
 */
public class IsSupportedFunction implements FREFunction {
	public static final String KEY = "isSupported";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject fre = null;
		try {
			fre = FREObject.newObject(true);
		} catch (FREWrongThreadException e) {
			// The failure is only printed, so the caller receives null rather than false.
			e.printStackTrace();
		}
		return fre;
	}
}
