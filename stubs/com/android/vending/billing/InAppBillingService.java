// Stand-in for the Google Play Store's In-app Billing service (a billing service, not rebuilt).
// Its product catalogue is what the runner (the JSON file named by -Dbilling.catalogue) or a test gives it.
// It answers unpaid: nothing is owned, and the buy flow ends without a purchase (user canceled).
// Only a test's own call to addPurchase, signed with the test's own key, gives the user a purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PLAY_STORE = "com.android.vending";
	private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

	private final Application app;
	private final JSONArray catalogue;
	// purchase token -> {purchase data, signature}
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private InAppBillingService(Application app, JSONArray catalogue) {
		this.app = app;
		this.catalogue = catalogue;
	}

	/** Puts the Play Store on the device: bindService with its intent then connects to this service. */
	public static InAppBillingService install(Application app, JSONArray catalogue) {
		InAppBillingService service = new InAppBillingService(app, catalogue);
		Intent intent = new Intent(BIND_ACTION).setPackage(PLAY_STORE);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(PLAY_STORE, InAppBillingService.class.getName()), service);
		return service;
	}

	/** The catalogue from the JSON file that -Dbilling.catalogue names, or none. */
	public static InAppBillingService install(Application app) throws IOException, JSONException {
		String file = System.getProperty("billing.catalogue");
		return install(app, file == null ? new JSONArray() : new JSONArray(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")));
	}

	/** For a test's own call only: the user owns this purchase, as signed by the test's key. */
	public void addPurchase(String purchaseData, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseData);
		owned.put(purchase.getString("purchaseToken"), new String[] { purchaseData, signature, purchase.getString("productId") });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		ArrayList<String> details = new ArrayList<String>();
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject product = catalogue.optJSONObject(i);
			if (skus.contains(product.optString("productId")) && type.equals(product.optString("type", "inapp")))
				details.add(product.toString());
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", OK);
		response.putStringArrayList("DETAILS_LIST", details);
		return response;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle response = new Bundle();
		boolean known = false;
		for (int i = 0; i < catalogue.length(); i++)
			known |= sku.equals(catalogue.optJSONObject(i).optString("productId"));
		response.putInt("RESPONSE_CODE", known ? OK : ITEM_UNAVAILABLE);
		if (known)
			response.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
					new Intent(app, BuyActivity.class).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return response;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		// Every owned purchase is listed whatever the type asked for, unlike the Play Store, which
		// lists only purchases of that type.
		for (String[] purchase : owned.values()) {
			skus.add(purchase[2]);
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", OK);
		response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return response;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	/** The Play Store's buy screen: the user leaves it without paying. */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
			finish();
		}
	}
}
