package com.alretix.android.iap.functions;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.activity.PurchaseActivity;

/*
	PurchaseFunction: Launches purchase activity that handles transaction
*/
public class PurchaseFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "PurchaseFunction";

	/**
	 * args[0] is the product ID. Returns null at once. The outcome arrives as a purchase event
	 * from PurchaseActivity.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Launching purchase flow");

		// Grab the product ID
		String productID = "";
		// If this fails, productID stays empty and the activity is still started.
		try {
			productID = args[0].getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Launch the purchase activity with the given ID
		Intent startActivityIntent = new Intent(context.getActivity(),
				PurchaseActivity.class);
		Bundle b = new Bundle();
		b.putString("sku", productID);
		startActivityIntent.putExtras(b);

		context.getActivity().startActivity(startActivityIntent);
		return null;
	}
}
