package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;

/*
	InitFunction: Takes the app's Base64-encoded public key, which every purchase is verified against
*/
public class InitFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "InitFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Init");

		try {
			IapExtension.base64EncodedPublicKey = args[0].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
