/*
 * Runtime entry point for the native extension: createContext builds an IapExtensionContext, whose
 * function map ActionScript calls, and stores it in the static extensionContext, replacing any
 * earlier one. The static fields hold state shared across calls. The function classes fill
 * inventory and purchase, then call the notify methods. Those methods dispatch status events so
 * ActionScript can fetch the results with the matching CB function. createIapHelper gives each
 * operation its own helper, built with the shared key.
 */
package com.alretix.android.iap;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.alretix.android.iap.util.IapHelper;
import com.alretix.android.iap.util.Inventory;
import com.alretix.android.iap.util.Purchase;

public class IapExtension implements FREExtension {

	// Base64-encoded public key handed to every IapHelper
	public static String base64EncodedPublicKey = "";

	// Debug tag, for logging
	public static final String TAG = "IapExtension";

	// The FREContext extension context
	public static FREContext extensionContext;

	// The active user inventory to save between calls
	public static Inventory inventory;
	/**
	 * Latest successful purchase, set by PurchaseActivity and read by the purchaseCB function;
	 * each new purchase overwrites it.
	 */
	public static Purchase purchase;

	@Override
	public FREContext createContext(String contextType) {
		Log.d(TAG, "In createContext");
		extensionContext = new IapExtensionContext();
		return extensionContext;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "In dispose");
		extensionContext = null;
	}

	@Override
	public void initialize() {
		Log.d(TAG, "In initialize");
	}
    

	///////////////////////////////////////////////
	// Callbacks to dispatch status events to AS //
	///////////////////////////////////////////////
	public static void notifyItemDataLoaded() {
		// Every notify method needs createContext to have run, and dispose not to have cleared
		// extensionContext since then. The event reaches ActionScript later, not within this call.
		extensionContext.dispatchStatusEventAsync(Events.ITEM_DATA_LOADED, "Item");
	}

	public static void notifyItemDataFailed() {
		extensionContext.dispatchStatusEventAsync(Events.ITEM_DATA_FAILED, "Item");
	}

	public static void notifyPurchaseSucceeded() {
		extensionContext.dispatchStatusEventAsync(Events.PURCHASE_SUCCEEDED, "Purchase");
	}

	public static void notifyPurchaseFailed() {
		extensionContext.dispatchStatusEventAsync(Events.PURCHASE_FAILED, "Purchase");
	}
	
	public static void notifyRestoreSucceeded() {
		extensionContext.dispatchStatusEventAsync(Events.RESTORE_SUCCEEDED, "Restore");
	}

	public static void notifyRestoreFailed() {
		extensionContext.dispatchStatusEventAsync(Events.RESTORE_FAILED, "Restore");
	}

	public static void notifyConsumeSucceeded() {
		extensionContext.dispatchStatusEventAsync(Events.CONSUME_SUCCEEDED, "Restore");
	}

	public static void notifyConsumeFailed() {
		extensionContext.dispatchStatusEventAsync(Events.CONSUME_FAILED, "Restore");
	}
	
	
	/////////////////////
	// Extension Utils //
	/////////////////////
	public static IapHelper createIapHelper(Context ctx) {
		// Debug logging follows this package's BuildConfig.DEBUG; the caller owns the returned
		// helper and must dispose it when its operation ends.
		IapHelper mHelper = new IapHelper(ctx, base64EncodedPublicKey);
		mHelper.enableDebugLogging(BuildConfig.DEBUG);
		return mHelper;
	}
	
}
