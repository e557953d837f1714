/*
 * Starts an asynchronous product query for the SKU strings ActionScript passes. It builds a fresh
 * helper, waits for setup, and calls queryInventoryAsync with true and the SKU list. On success it
 * stores only the resulting SKU map on IapExtension.inventory, then fires the loaded event.
 * ActionScript then reads the products through loadProductsCB. Failure at setup or at the query
 * fires the failed event, and call itself returns null at once.
 */
package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.IapHelper;
import com.alretix.android.iap.util.IapResult;
import com.alretix.android.iap.util.Inventory;

import java.util.ArrayList;
import java.util.List;

/*
LoadProductsFunction: Loads product data and stores into memory (also sends to AS);
*/
public class LoadProductsFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "LoadProductsFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Load Products");

		// grab skus from AS and parse!
		final List<String> skus = new ArrayList<String>();
		FREArray as_skus = (FREArray) args[0];
		// A non-string element or an unreadable array stops parsing at that point; the SKUs read
		// so far are still queried.
		try {
			long length = as_skus.getLength();
			for (long i = 0; i < length; i++) {
				skus.add(as_skus.getObjectAt(i).getAsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final IapHelper mHelper = IapExtension.createIapHelper(context.getActivity());
		final IapHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = queryInventoryFinishedListener(mHelper);
		mHelper.startSetup(new IapHelper.OnResultListener() {
			public void onSuccess() {
				Log.d(TAG, "Calling queryInventoryAsync for products");
				mHelper.queryInventoryAsync(true, skus,
						queryInventoryFinishedListener);
			}

			public void onFailure() {
				// The helper is disposed on every path that ends the operation, here and at the
				// start of the query listener.
				mHelper.dispose();
				IapExtension.notifyItemDataFailed();
			}
		});

		return null;
	}

	// Each call's own helper, so that overlapping calls dispose each their own
	IapHelper.QueryInventoryFinishedListener queryInventoryFinishedListener(final IapHelper mHelper) {
		return new IapHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IapResult result, Inventory inv) {
				Log.d(TAG, "In queryInventoryFinishedListener for products callback");
				mHelper.dispose();

				if (result.isFailure()) {
					// Product query failure
					Log.d(TAG, "Failed to query inventory for products: " + result);
					IapExtension.notifyItemDataFailed();
				} else {
					// Product query success!
					Log.d(TAG, "Storing products in inventory.");

					// Inventory is created lazily and shared with restore, which writes only
					// mPurchaseMap, so each operation's map survives the other's updates. The SKU
					// map is replaced wholesale, not merged.
					if (IapExtension.inventory == null)
						IapExtension.inventory = new Inventory();

					// We just want the mSkuMap
					IapExtension.inventory.mSkuMap = inv.mSkuMap;
                
					Log.d(TAG, "Notifying ActionScript that products has been loaded");
					IapExtension.notifyItemDataLoaded(); // Send to Actionscript
				}
			}
		};
	}
}
