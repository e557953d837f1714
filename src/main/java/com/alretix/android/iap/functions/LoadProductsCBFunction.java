/*
 * Returns the product details most recently stored by loadProducts as an ActionScript array,
 * filled from IapExtension.inventory.mSkuMap in that map's iteration order.
 */
package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.SkuDetails;

import java.util.Map;

/*
	LoadProductsCBFunction: Returns all static loaded products
*/
public class LoadProductsCBFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "LoadProductsCBFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Load Products Callback");

		// Return the loaded skus to ActionScript in this function
		FREObject skuData = null;

		// If loadProducts has never succeeded, inventory is null and the exception lands in the
		// catch, so ActionScript gets null. A failure partway through also returns null, never a
		// partial array.
		try {
			int count = 0;
			FREArray fr_data = FREArray.newArray(IapExtension.inventory.mSkuMap.size());
			for (Map.Entry<String, SkuDetails> entry : IapExtension.inventory.mSkuMap.entrySet())
			{
				SkuDetails skuObj = entry.getValue();
				fr_data.setObjectAt(count, skuObj.toFREObject());
				count++;
			}
            
			skuData = fr_data;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return skuData;
	}
}
