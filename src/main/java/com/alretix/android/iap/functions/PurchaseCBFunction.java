package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;

/*
	PurchaseCBFunction: Called to return Purchase data to AS for validation.
*/
public class PurchaseCBFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "PurchaseCBFunction";

	/**
	 * Returns the purchase stored by PurchaseActivity. Null before any purchase succeeds or if
	 * conversion fails.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Purchase Callback");

		// Return the last purchase to ActionScript in this function
		FREObject purchaseData = null;

		try {
			purchaseData = IapExtension.purchase.toFREObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return purchaseData;
	}
}
