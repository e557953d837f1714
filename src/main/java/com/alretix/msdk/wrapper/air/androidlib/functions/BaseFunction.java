/*
 * Base class for the extension's native functions, which share two steps. call stores the FRE
 * context and the Android application context in static fields on MSDK and returns null, so each
 * subclass calls super.call first. callbackToFlash later reports an asynchronous result to
 * ActionScript in up to two ways: with a uuid, it stores the status and result under that uuid and
 * dispatches "executeAsyncCallback". With an event name, it dispatches a JSON string of status and
 * result under that event.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKSerializable;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;

import org.json.JSONObject;

public class BaseFunction implements FREFunction {
	/**
	 * Uses the runtime class, so each subclass logs under its own simple name.
	 */
	public String TAG = this.getClass().getSimpleName(); 
	
	public static String TYPE_MSDKSTATUS = "com.alretix.msdk.types.MSDKStatus";
	public static String TYPE_MSDKAGGREGATESTATUS = "com.alretix.msdk.types.MSDKAggregateStatus";
	public static String TYPE_MSDKRESULT = "com.alretix.msdk.types.MSDKResult";
	public static String TYPE_MSDKSESSIONSTATE = "com.alretix.msdk.types.MSDKSessionState";
	public static String TYPE_MSDKDICTIONARY = "com.alretix.msdk.types.MSDKDictionary";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i(TAG, "in call()");
		
	
		// callbackToFlash dispatches through this static context, so it must be set before any
		// wrapper call can complete.
		MSDK.extensionContext = context;
		Context appContext = context.getActivity().getApplicationContext();
		MSDK.appContext = appContext;
		
		
		return null;
	}
	
	public void callbackToFlash(MSDKStatus statusToConvert, Object resultToConvert, String event, String uuid){
		
			// The uuid and event branches are independent; both run when both values are non-null.
			if (uuid != null){
				MSDK.addResult(uuid, statusToConvert, resultToConvert);
				
				MSDK.extensionContext.dispatchStatusEventAsync("executeAsyncCallback", uuid);
				
			}
			if (event != null){
				JSONObject json = new JSONObject();
				
				try{
						// A null status, as passed by the result-only callbacks, is reported as
						// SUCCESS's native code.
						if (statusToConvert == null) json.putOpt("status", String.valueOf(MSDKStatus.SUCCESS.getNative()));	
						else json.putOpt("status", String.valueOf(statusToConvert.getNative()));
						// Results for getUserPhoto events are cast to String; a ClassCastException
						// is caught below and the event still dispatches with only "status" set.
						if (event.startsWith("getUserPhoto")){
							json.putOpt("result", (String)resultToConvert);
						} else if (resultToConvert != null){
							// Any other non-null result must be MSDKSerializable.
							json.putOpt("result", ((MSDKSerializable)resultToConvert).toJSON());
						} else{
							// A null result becomes the JSON of an empty MSDKResult, so "result"
							// is still present.
							json.putOpt("result", (new MSDKResult()).toJSON());
						}
						
					} catch (Exception e){
						e.printStackTrace();
					}
				
				
				
				// Runs even after a caught exception, sending whatever fields were set.
				MSDK.extensionContext.dispatchStatusEventAsync(event, json.toString());
			
			}
						
						
	}
		
}
