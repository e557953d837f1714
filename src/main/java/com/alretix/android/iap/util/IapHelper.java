/*
 * Binds the Play Store's billing service and uses it for four things: querying owned purchases and
 * product details on a worker thread, starting a purchase from an activity and reading its result,
 * and consuming purchases. startSetup has to succeed before the other calls, because they all go
 * through mService, which is set only when the service connects; dispose unbinds the service and
 * clears it. Worker threads post their listener calls to the main thread through mHandler. A
 * purchase is kept only if verifyPurchase accepts its signature against the constructor's key.
 * launchPurchaseFlow and handleActivityResult share mRequestCode and mPurchaseListener, so only
 * one purchase flow is tracked at a time.
 */
package com.alretix.android.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/*
	IapHelper: Speaks Google Play In-app Billing version 3 to the Play Store's billing service.
	Every purchase's signature is verified against the app's public key.
*/
public class IapHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	/**
	 * The helper's own codes are negative, so they sit apart from the service's codes such as OK
	 * (0) and USER_CANCELED (1); IapResult.isSuccess treats only 0 as success.
	 */
	public static final int HELPER_ERROR = -1000;
	public static final int HELPER_VERIFICATION_FAILED = -1003;
	public static final String ITEM_TYPE_INAPP = "inapp";

	static final int API_VERSION = 3;
	static final String TAG = "IapHelper";

	/**
	 * The application context is kept rather than the one passed in, and bindService and
	 * unbindService both use this same context.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose; every
	 * query and purchase call dereferences it.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	Handler mHandler = new Handler(Looper.getMainLooper());

	// The purchase flow under way
	int mRequestCode;
	/**
	 * A non-null value marks a purchase flow that is waiting for handleActivityResult; that method
	 * clears it before calling the listener.
	 */
	OnIapPurchaseFinishedListener mPurchaseListener;

	public interface OnResultListener {
		void onSuccess();

		void onFailure();
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IapResult result, Inventory inv);
	}

	public interface OnIapPurchaseFinishedListener {
		void onIapPurchaseFinished(IapResult result, Purchase purchase);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IapResult> results);
	}

	public IapHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	// Binds the billing service and checks that it supports in-app billing
	public void startSetup(final OnResultListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays -1 when the binder gives no interface or the call throws, so either case
				// ends in onFailure.
				int response = -1;
				try {
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					Log.e(TAG, "isBillingSupported failed", e);
				}
				logDebug("In-app billing supported: " + response);
				if (response == BILLING_RESPONSE_RESULT_OK)
					listener.onSuccess();
				else
					listener.onFailure();
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// If binding fails, no connection callback will ever come, so the connection is dropped
		// here; this keeps dispose from unbinding it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onFailure();
		}
	}

	public void dispose() {
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		// An empty SKU list means a details query, if asked for, looks up no items.
		queryInventoryAsync(querySkuDetails, new ArrayList<String>(), listener);
	}

	// Queries the owned purchases and, when asked, the details of the given SKUs, off the main thread
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IapResult result;
				try {
					result = queryPurchases(inv);
					// Details are fetched only after the purchase query succeeds; a signature
					// failure (-1003) or a service error skips them and is reported as is.
					if (result.isSuccess() && querySkuDetails)
						result = querySkuDetails(inv, moreSkus);
				} catch (Exception e) {
					// Any exception ends here, including a null mService when setup has not
					// finished, and is reported as HELPER_ERROR with whatever the inventory holds
					// so far.
					result = new IapResult(HELPER_ERROR, "Error querying inventory: " + e);
				}
				final IapResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	// Reads every page of the owned items, following the service's continuation token
	IapResult queryPurchases(Inventory inv) throws Exception {
		boolean verificationFailed = false;
		String continuationToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IapResult(response, "Error querying owned items");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are read in parallel by index. A purchase that fails
			// verification is skipped but the loop goes on: with three items and one bad
			// signature, the map gets two purchases and the result is -1003.
			for (int i = 0; i < data.size(); i++) {
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
					// Keyed by SKU, so a later purchase of the same SKU, on any page, replaces the
					// earlier one.
					inv.mPurchaseMap.put(purchase.getSku(), purchase);
				} else {
					Log.w(TAG, "Purchase signature verification FAILED, not adding: " + data.get(i));
					verificationFailed = true;
				}
			}
			// A null or empty token ends the loop; any other token asks for the next page.
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null && continuationToken.length() > 0);
		return verificationFailed ? new IapResult(HELPER_VERIFICATION_FAILED, "Purchase signature verification failed")
				: new IapResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	IapResult querySkuDetails(Inventory inv, List<String> skus) throws Exception {
		Bundle query = new Bundle();
		// The SKUs are copied into a new list because the bundle needs an ArrayList.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IapResult(response, "Error querying SKU details");
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			SkuDetails sku = new SkuDetails(json);
			inv.mSkuMap.put(sku.getSku(), sku);
		}
		return new IapResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	// Starts the Play Store's buy screen; its result comes back through handleActivityResult
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIapPurchaseFinishedListener listener,
			String extraData) {
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIapPurchaseFinished(new IapResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// The request code and listener are stored before the activity starts, so the result
			// can be matched when it comes back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(TAG, "launchPurchaseFlow failed", e);
			listener.onIapPurchaseFinished(new IapResult(HELPER_ERROR, "Failed to launch the purchase flow: " + e), null);
		}
	}

	// Reads the buy screen's result; false when the result is not the purchase flow's
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one that arrives when no flow is waiting, is left
		// to the caller's other handlers.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIapPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before it is called, so a second result with the same code
		// returns false.
		mPurchaseListener = null;
		// No intent counts as HELPER_ERROR; an intent without a RESPONSE_CODE extra counts as OK.
		int response = data == null ? HELPER_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A cancelled activity that reports response 0 becomes USER_CANCELED (1); a nonzero
			// response, such as 7, is passed through unchanged.
			listener.onIapPurchaseFinished(new IapResult(response == BILLING_RESPONSE_RESULT_OK
					? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not made"), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (!verifyPurchase(purchaseData, signature)) {
			listener.onIapPurchaseFinished(new IapResult(HELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
			return true;
		}
		try {
			listener.onIapPurchaseFinished(new IapResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
		} catch (Exception e) {
			// An exception from the Purchase constructor is reported as bad data, with no
			// purchase.
			listener.onIapPurchaseFinished(new IapResult(HELPER_ERROR, "Bad purchase data"), null);
		}
		return true;
	}

	// Consumes each purchase by its token, off the main thread
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final List<IapResult> results = new ArrayList<IapResult>();
				for (Purchase purchase : purchases) {
					try {
						// Each consume is its own service call; a failure on one is recorded and
						// the loop moves on to the next.
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
						results.add(new IapResult(response, "Consume " + purchase.getSku()));
					} catch (Exception e) {
						results.add(new IapResult(HELPER_ERROR, "Error consuming " + purchase.getSku() + ": " + e));
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						// The results list has one entry per purchase, in the same order, so
						// results.get(i) belongs to purchases.get(i).
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	// True only when the signature is the app's key's SHA1withRSA signature of the purchase data
	boolean verifyPurchase(String purchaseData, String signature) {
		try {
			// The key is decoded on every call. A bad key, bad Base64 or null input throws into
			// the catch, which makes verification fail instead of throwing.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Cannot verify purchase signature: " + e);
			return false;
		}
	}
}
