/*
 * Returns the purchases most recently stored by restore as an ActionScript array, built from
 * IapExtension.inventory.mPurchaseMap.
 */
package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.Purchase;

import java.util.Map;

/*
	RestoreTransactionsCBFunction: Returns all static loaded purchases
*/
public class RestoreTransactionsCBFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "RestoreTransactionsCBFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Restore Transactions Callback");

		// Return the loaded purchases to ActionScript in this function
		FREObject purchaseData = null;

		// Without an earlier successful restore or loadProducts, inventory is null and the catch
		// returns null. Any conversion failure also returns null rather than a partial array.
		try {
			int count = 0;
			FREArray fr_data = FREArray.newArray(IapExtension.inventory.mPurchaseMap.size());
			for (Map.Entry<String, Purchase> entry : IapExtension.inventory.mPurchaseMap.entrySet())
			{
				Purchase purchase = entry.getValue();
				fr_data.setObjectAt(count, purchase.toFREObject());
				count++;
			}
            
			purchaseData = fr_data;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return purchaseData;
	}
}
