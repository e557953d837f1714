/*
 * Tests an in-app purchase extension loaded into a simulated AIR host under Robolectric, backed by
 * a fake billing service stocked with two products. Before each test, load() starts the host,
 * installs the catalogue, loads the extension and calls init with a fresh RSA public key. Tests
 * call extension functions by name, then check the dispatched events by position in host.events()
 * and fetch results through the matching "CB" call.
 */
package com.alretix.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class IapExtensionTest {
	/**
	 * Signatures are made over this exact string, so any edit to it is also what gets signed and
	 * verified.
	 */
	private static final String GOLD = "{\"orderId\":\"order-1\",\"packageName\":\"air.com.alretix.extensions\","
			+ "\"productId\":\"gold_100\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

	private AirHost host;
	private InAppBillingService billing;
	private KeyPair keys;

	@Before
	public void load() throws Exception {
		host = AirHost.start(null);
		// Catalogue of two items; any other product id is one the store does not sell.
		billing = InAppBillingService.install(RuntimeEnvironment.getApplication(), new JSONArray(
				"[{\"productId\":\"gold_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"Gold\",\"description\":\"A bag\"},"
						+ "{\"productId\":\"gems_50\",\"type\":\"inapp\",\"price\":\"$1.99\",\"title\":\"Gems\",\"description\":\"A pile\"}]"));
		host.load("com.alretix.android.iap.IapExtension");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		// The public key goes in as its standard X.509 encoding in Base64 without line breaks;
		// purchases signed by the matching private key in keys are the ones expected to verify.
		host.call("init", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	/**
	 * Signs with SHA1withRSA over the UTF-8 bytes and returns Base64 without line breaks, the same
	 * form init received for the key.
	 */
	private String sign(String data, KeyPair by) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(by.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	@Test
	public void loadProducts() throws Exception {
		// "unknown" is not in the catalogue, so three ids ask for products but only two come back.
		host.call("loadProducts", new JSONArray("[\"gold_100\", \"gems_50\", \"unknown\"]"));
		assertEquals("MonetizationEvent.ProductsReceived Item", host.events().get(0));
		FREArray products = (FREArray) host.call("loadProductsCB");
		assertEquals(2, products.getLength());
		for (int i = 0; i < 2; i++) {
			FREObject product = products.getObjectAt(i);
			String id = product.getProperty("productId").getAsString();
			// Values are checked by productId rather than array position, so the test does not
			// depend on the order products are returned in.
			assertEquals(id.equals("gold_100") ? "$0.99" : "$1.99", product.getProperty("price").getAsString());
			assertEquals(id.equals("gold_100") ? "Gold" : "Gems", product.getProperty("title").getAsString());
			assertEquals("inapp", product.getProperty("type").getAsString());
		}
	}

	@Test
	public void purchaseEndsUnpaid() throws Exception {
		// With the static purchase field cleared, the purchase must end as failed and purchaseCB
		// must give null.
		IapExtension.purchase = null;
		host.call("purchase", "gold_100");
		assertEquals("MonetizationEvent.TransactionsFailed Purchase", host.events().get(0));
		assertNull(host.call("purchaseCB"));
	}

	@Test
	public void purchaseThatCannotStartEndsItsActivity() throws Exception {
		// an item the store does not sell: no buy screen starts
		host.call("purchase", "unknown");
		assertEquals("MonetizationEvent.TransactionsFailed Purchase", host.events().get(0));
		assertTrue(host.runningActivities().isEmpty());
		// the billing service cannot be bound
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppBillingService.BIND_ACTION);
		host.call("purchase", "gold_100");
		assertEquals("MonetizationEvent.TransactionsFailed Purchase", host.events().get(1));
		assertTrue(host.runningActivities().isEmpty());
	}

	@Test
	public void restoreThenConsume() throws Exception {
		billing.addPurchase(GOLD, sign(GOLD, keys));
		host.call("restore");
		assertEquals("MonetizationEvent.Restore Restore", host.events().get(0));
		FREArray purchases = (FREArray) host.call("restoreCB");
		assertEquals(1, purchases.getLength());
		FREObject purchase = purchases.getObjectAt(0);
		assertEquals("gold_100", purchase.getProperty("productId").getAsString());
		assertEquals("order-1", purchase.getProperty("orderId").getAsString());
		assertEquals("token-1", purchase.getProperty("token").getAsString());
		// 1700000000000 is exactly representable as a double, so a delta of 0 is enough.
		assertEquals(1700000000000.0, purchase.getProperty("purchaseTime").getAsDouble(), 0);

		FREArray consume = FREArray.newArray(0);
		consume.setObjectAt(0, purchase);
		host.call("consume", consume);
		assertEquals("MonetizationEvent.ConsumeSucceeded Restore", host.events().get(1));
		host.call("restore");
		assertEquals(0, ((FREArray) host.call("restoreCB")).getLength());
		// the store no longer owns it
		host.call("consume", consume);
		// Index 3 because the events so far are Restore (0), ConsumeSucceeded (1), the second
		// restore (2), then this ConsumeFailed.
		assertEquals("MonetizationEvent.ConsumeFailed Restore", host.events().get(3));
	}

	@Test
	public void purchaseSignedByAnotherKeyIsRefused() throws Exception {
		// A second, unrelated key pair; the purchase signed with it cannot verify against the key
		// given to init, so restore reports RestoreFailed and never Restore.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		billing.addPurchase(GOLD, sign(GOLD, generator.generateKeyPair()));
		host.call("restore");
		assertFalse(host.events().contains("MonetizationEvent.Restore Restore"));
		assertTrue(host.events().contains("MonetizationEvent.RestoreFailed Restore"));
	}
}
