/*
 * Fetches one page of requests of every type. args[0] is the callback uuid and args[1] and args[2]
 * are the pagination start and limit. It returns an MSDKStatus enum at once. On completion, it
 * attaches the request types to the requests dictionary when possible and sends it under
 * "getRequestsComplete".
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKArray;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKRequestType;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class GetRequestsFunction extends BaseFunction implements FREFunction {
	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		super.call(context, args);

		
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		// Both pagination ints go to the wrapper unchanged; no range is checked here.
		final int paginationStartFrom = DataUtils.ConvertFlashIntToNative(args[1]);
		final int paginationLimitMax = DataUtils.ConvertFlashIntToNative(args[2]);

		MSDKStatus status = MSDK.mMSDKWrapper.getRequests(
																	paginationStartFrom, paginationLimitMax,
																new MSDKWrapper.GetRequestsCallback() {
																	@Override
																	
																	public void onComplete(MSDKStatus status, 
																						   MSDKWrapper.RequestTypesWrapper requestTypesWrapper, 
																						   MSDKDictionary requests) {
																		
																		// Collects the native integer of each request type
																		// in order.
																		MSDKArray requestTypesArray = new MSDKArray();
																		MSDKRequestType[] requestTypes = requestTypesWrapper.requestTypes;
																		for (MSDKRequestType requestType : requestTypes){
																			requestTypesArray
																					.pushIntegerValue(
																										requestType.getNative()
																									  );
																		
																		
																		}
																		try{
																			// The key is written only when there is at least one
																			// type and a dictionary. If there are no types, or
																			// requests is null, the dictionary goes on
																			// unchanged.
																			if (!requestTypesArray.isEmpty() && requests != null)
																				requests.setValueFromArray("requestTypes", requestTypesArray);
																		} catch (Exception e){
																			// Reached only after setValueFromArray ran, so
																			// requests is non-null here.
																			Log.i(TAG, "dictionary -> "+requests.toJSONString());
																			e.printStackTrace();
																		}
																		// If requests is null, callbackToFlash substitutes
																		// an empty MSDKResult, and Flash still gets the
																		// status.
																		GetRequestsFunction.this.callbackToFlash(status, requests, "getRequestsComplete", uuidParam);
																	}
																});
		return DataUtils.ConvertNativeEnumToFlash(status, TYPE_MSDKSTATUS);
	}
}
