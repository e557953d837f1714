/*
 * Binds ActionScript-facing names to function objects: the runtime asks getFunctions for the map,
 * and ActionScript then calls each operation by its string key. Asynchronous operations come in
 * pairs. The starter later fires a status event, and the CB getter reads the stored result from
 * IapExtension, so a CB name is only useful after its success event.
 */
package com.alretix.android.iap;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.alretix.android.iap.functions.ConsumeFunction;
import com.alretix.android.iap.functions.InitFunction;
import com.alretix.android.iap.functions.LoadProductsCBFunction;
import com.alretix.android.iap.functions.LoadProductsFunction;
import com.alretix.android.iap.functions.PurchaseCBFunction;
import com.alretix.android.iap.functions.PurchaseFunction;
import com.alretix.android.iap.functions.RestoreTransactionsCBFunction;
import com.alretix.android.iap.functions.RestoreTransactionsFunction;

import java.util.HashMap;
import java.util.Map;

public class IapExtensionContext extends FREContext {

    // Debug tag, for logging
	public static final String TAG = "IapExtensionContext";

	@Override
	public void dispose() {
		Log.d(TAG, "In dispose");
	}

	/**
	 * Registers Actionscript-callable functions
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "Creating function map");
		// Keys must match the names ActionScript passes exactly; consume has no CB partner because
		// its outcome is carried only by the event.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("init", new InitFunction());
		
		functionMap.put("restore", new RestoreTransactionsFunction());
		functionMap.put("restoreCB", new RestoreTransactionsCBFunction());
		
		functionMap.put("loadProducts", new LoadProductsFunction());
		functionMap.put("loadProductsCB", new LoadProductsCBFunction());
		
		functionMap.put("purchase", new PurchaseFunction());
		functionMap.put("purchaseCB", new PurchaseCBFunction());
		
		functionMap.put("consume", new ConsumeFunction());

		return functionMap;
	}
}
