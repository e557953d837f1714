package com.alretix.android.iap.util;

import java.util.HashMap;
import java.util.Map;

/*
	Inventory: The products' details and the user's purchases, by SKU.
*/
public class Inventory {
	public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	public Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
}
