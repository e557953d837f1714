package com.alretix.android.iap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alretix.android.iap.IapExtension;
import com.alretix.android.iap.util.IapHelper;
import com.alretix.android.iap.util.IapResult;
import com.alretix.android.iap.util.Purchase;

/*
	PurchaseActivity: Helps facilitate purchases. Initialized upon called 'purchase'
	from Actionscript. 
*/
public class PurchaseActivity extends Activity {

	// Debug tag, for logging
	public static final String TAG = "PurchaseActivity";
	IapHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Creating");
		super.onCreate(savedInstanceState);

		// create the iap helper AND setup it up
		mHelper = IapExtension.createIapHelper(this);
		// The purchase flow starts only after setup succeeds. On failure the activity finishes
		// itself so it does not stay open.
		mHelper.startSetup(new IapHelper.OnResultListener() {
			public void onSuccess() {
				startPurchaseFlow();
			}

			public void onFailure() {
				IapExtension.notifyPurchaseFailed();
				finish();
			}
		});

	}

	public void startPurchaseFlow() {
		Log.d(TAG, "Starting purchase flow");

		// Grab the product ID
		Bundle b = getIntent().getExtras();
		// Set by PurchaseFunction. It is empty when ActionScript passed no readable ID.
		String productID = b.getString("sku");

		String payload = "";

		mHelper.launchPurchaseFlow(this, productID, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	/**
	 * Request code passed to launchPurchaseFlow. Results come back through onActivityResult.
	 */
	static final int RC_REQUEST = 10001; // request code for the purchase flow

	// Called when the purchase flow is complete
	IapHelper.OnIapPurchaseFinishedListener mPurchaseFinishedListener = new IapHelper.OnIapPurchaseFinishedListener() {
		public void onIapPurchaseFinished(IapResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure()) {
				IapExtension.notifyPurchaseFailed();
				// the buy screen may never have started: nothing is left to wait for
				finish();
				return;
			}

			// Purchase SUCCESSFUL
			IapExtension.purchase = purchase;
			IapExtension.notifyPurchaseSucceeded();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IAPUtil.");
		}

		// Finish the activity as we have received the purchase data we need.
		finish();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Destroying...");
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		// Cleared after dispose so the helper cannot be used again.
		mHelper = null;
	}
}
