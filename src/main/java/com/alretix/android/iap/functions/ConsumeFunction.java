package com.alretix.android.iap.functions;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.IapHelper;
import com.alretix.android.iap.util.IapResult;
import com.alretix.android.iap.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/*
	ConsumeFunction: Calls to API to consume purchases and notifies AS when done.
*/
public class ConsumeFunction implements FREFunction {
	// Debug tag, for logging
	public static final String TAG = "ConsumeFunction";

	/**
	 * args[0] is an array of objects with itemType, originalJson and signature. Returns null at
	 * once. The outcome arrives as a consume event.
	 */
	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		Log.d(TAG, "Starting Consume");

		// grab purchases from AS and parse!
		final List<Purchase> purchases = new ArrayList<Purchase>();
		FREArray as_purchases = (FREArray) args[0];
		// Set to false when any element cannot be read. The readable ones are still consumed, but
		// the call then reports failure.
		boolean parsed = true;
		try {
			long length = as_purchases.getLength();
			for (long i = 0; i < length; i++) {
				// As FREObject ETL'ed to Purchase Object
				Purchase temp = getAsPurchaseObject(as_purchases.getObjectAt(i));
				if (temp != null)
					purchases.add(temp);
				else
					parsed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			parsed = false;
		}

		final IapHelper mHelper = IapExtension.createIapHelper(context.getActivity());
		// Built before setup so it captures this call's helper and parse result.
		final IapHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener = consumeMultiFinishedListener(mHelper, parsed);
		mHelper.startSetup(new IapHelper.OnResultListener() {
				public void onSuccess() {
					Log.d(TAG, "Calling consumeAsync for purchases");
					mHelper.consumeAsync(purchases, consumeMultiFinishedListener);
				}

				public void onFailure() {
					Log.d(TAG, "Failed to initialize mHelper");
					// Setup failed and no consume callback will come, so the helper is released
					// here.
					mHelper.dispose();
					IapExtension.notifyConsumeFailed();
				}
			});

		return null;
	}

	// Each call's own helper, so that overlapping calls dispose each their own; parsed is false when a purchase could not be read
	IapHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener(final IapHelper mHelper, final boolean parsed) {
		return new IapHelper.OnConsumeMultiFinishedListener() {
			public void onConsumeMultiFinished(List<Purchase> purchases,
					List<IapResult> results) {
				Log.d(TAG, "In queryInventoryFinishedListener for purchases callback");
				// This callback is the helper's last use.
				mHelper.dispose();

				// Consume finished: succeeded only when every purchase was read and consumed
				boolean consumed = parsed;
				for (IapResult result : results)
					consumed &= result.isSuccess();
				if (consumed)
					IapExtension.notifyConsumeSucceeded();
				else
					IapExtension.notifyConsumeFailed();
			}
		};
	}

	/**
	 * Returns null instead of throwing when any property is missing or unreadable.
	 */
	Purchase getAsPurchaseObject(FREObject as_purchase) {
		Purchase temp = null;

		try {
			String pItemType = as_purchase.getProperty("itemType")
					.getAsString();
			String pOriginalJson = as_purchase.getProperty("originalJson")
					.getAsString();
			String pSignature = as_purchase.getProperty("signature")
					.getAsString();

			Log.d(TAG, "H: " + pItemType + ", " + pOriginalJson + ", "
					+ pSignature);
			temp = new Purchase(pItemType, pOriginalJson, pSignature);
		} catch (Exception e) {

		}

		return temp;
	}
}
