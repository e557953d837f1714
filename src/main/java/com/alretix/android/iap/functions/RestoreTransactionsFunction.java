/*
 * Queries owned purchases asynchronously: a fresh helper is set up, then queryInventoryAsync runs
 * with a first argument of false, where loadProducts passes true. On success, only the purchase
 * map is copied into the shared IapExtension.inventory before the restore success event fires.
 * ActionScript then collects the purchases through restoreCB. call ignores its arguments and
 * returns null immediately.
 */
package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.IapHelper;
import com.alretix.android.iap.util.IapResult;
import com.alretix.android.iap.util.Inventory;

/*
RestoreTransactionsFunction: Loads purchase data and stores into memory (also sends to AS);
*/
public class RestoreTransactionsFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "RestoreProductsFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Restore Transactions");

		final IapHelper mHelper = IapExtension.createIapHelper(context.getActivity());
		final IapHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = queryInventoryFinishedListener(mHelper);
		mHelper.startSetup(new IapHelper.OnResultListener() {
			public void onSuccess() {
				Log.d(TAG, "Calling queryInventoryAsync for purchases");
				mHelper.queryInventoryAsync(false,
						queryInventoryFinishedListener);
			}

			public void onFailure() {
				Log.d(TAG, "Failed to initialize mHelper");
				mHelper.dispose();
				IapExtension.notifyRestoreFailed();
			}
		});

		return null;
	}

	// Each call's own helper, so that overlapping calls dispose each their own
	IapHelper.QueryInventoryFinishedListener queryInventoryFinishedListener(final IapHelper mHelper) {
		return new IapHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IapResult result, Inventory inv) {
				Log.d(TAG, "In queryInventoryFinishedListener for purchases callback");
				mHelper.dispose();

				// On failure the previously stored purchases are left untouched, so restoreCB
				// would still return the older list.
				if (result.isFailure()) {
					Log.d(TAG, "Failed to query inventory for purchases: " + result);
					IapExtension.notifyRestoreFailed();
				} else {
					Log.d(TAG, "Storing purchases in inventory.");

					// Inventory is shared with loadProducts, which writes only mSkuMap; the
					// purchase map here replaces any earlier one rather than merging with it.
					if (IapExtension.inventory == null)
						IapExtension.inventory = new Inventory();

					// We just want the mPurchaseMap
					IapExtension.inventory.mPurchaseMap = inv.mPurchaseMap;

					Log.d(TAG, "Notifying ActionScript that purchases has been loaded");
					IapExtension.notifyRestoreSucceeded(); // Send to Actionscript
				}
			}
		};
	}
}
