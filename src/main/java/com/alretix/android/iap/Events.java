/*
 * Event code strings that IapExtension passes to dispatchStatusEventAsync so ActionScript can tell
 * which asynchronous billing step finished; each operation has a paired success code and failure
 * code.
 */
package com.alretix.android.iap;

public class Events {
	public static final String ITEM_DATA_LOADED = "MonetizationEvent.ProductsReceived";
	public static final String ITEM_DATA_FAILED = "MonetizationEvent.ProductsFailed";
	
	public static final String PURCHASE_SUCCEEDED = "MonetizationEvent.TransactionsReceived";
	public static final String PURCHASE_FAILED = "MonetizationEvent.TransactionsFailed";
	
	public static final String RESTORE_SUCCEEDED = "MonetizationEvent.Restore";
	public static final String RESTORE_FAILED = "MonetizationEvent.RestoreFailed";
	
	public static final String CONSUME_SUCCEEDED = "MonetizationEvent.ConsumeSucceeded";
	public static final String CONSUME_FAILED = "MonetizationEvent.ConsumeFailed";
}
