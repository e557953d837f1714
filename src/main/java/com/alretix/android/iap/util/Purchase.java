/*
 * Parses a signed purchase's JSON into the fields the extension reads, keeps the raw JSON and
 * signature alongside, and copies all of it into a plain ActionScript object for the app.
 */
package com.alretix.android.iap.util;

import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

/*
	Purchase: A purchase as the billing service signed it.
*/
public class Purchase {
	String mItemType;
	String mOriginalJson;
	String mSignature;
	String mOrderId;
	String mSku;
	long mPurchaseTime;
	String mToken;

	public Purchase(String itemType, String originalJson, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = originalJson;
		mSignature = signature;
		JSONObject o = new JSONObject(originalJson);
		// optString gives the empty string for a missing key instead of throwing, so only text
		// that isn't a JSON object makes the constructor throw.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		// The token is read from "token", falls back to "purchaseToken", and is the empty string
		// when neither key is present.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	// The purchase as a plain ActionScript object; ConsumeFunction reads itemType, originalJson and signature back
	public FREObject toFREObject() throws Exception {
		FREObject o = FREObject.newObject("Object", null);
		o.setProperty("itemType", FREObject.newObject(mItemType));
		o.setProperty("originalJson", FREObject.newObject(mOriginalJson));
		o.setProperty("signature", FREObject.newObject(mSignature));
		o.setProperty("orderId", FREObject.newObject(mOrderId));
		o.setProperty("productId", FREObject.newObject(mSku));
		// ActionScript has no 64-bit integer, so the long time goes over as a Number (double),
		// which holds it exactly up to 2^53.
		o.setProperty("purchaseTime", FREObject.newObject((double) mPurchaseTime));
		o.setProperty("token", FREObject.newObject(mToken));
		return o;
	}

	public String toString() {
		return "Purchase(" + mItemType + "): " + mOriginalJson;
	}
}
