/*
 * Parses a product listing's JSON into five string fields and copies them into a plain
 * ActionScript object for the app.
 */
package com.alretix.android.iap.util;

import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

/*
	SkuDetails: A product's details, as the billing service lists them.
*/
public class SkuDetails {
	String mProductId;
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// Each missing key reads as the empty string; only text that isn't a JSON object throws.
		mProductId = o.optString("productId");
		mType = o.optString("type");
		// The price stays the listed text, so nothing here parses a number or a currency.
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mProductId;
	}

	// The product as a plain ActionScript object
	public FREObject toFREObject() throws Exception {
		FREObject o = FREObject.newObject("Object", null);
		o.setProperty("productId", FREObject.newObject(mProductId));
		o.setProperty("type", FREObject.newObject(mType));
		o.setProperty("price", FREObject.newObject(mPrice));
		o.setProperty("title", FREObject.newObject(mTitle));
		o.setProperty("description", FREObject.newObject(mDescription));
		return o;
	}
}
