/*
 * Loads the AdMob extension into the AIR host and checks that no interstitial is loaded until
 * cacheInterstitial is called, after which isInterstitialLoaded answers true.
 */
package com.elvetro.ane.admobane;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobExtensionTest {
	@Test
	public void cacheInterstitialLoadsOne() throws Exception {
		AirHost host = AirHost.start(null);
		host.load("com.elvetro.ane.admobane.Extension");
		assertFalse(host.call("isInterstitialLoaded").getAsBool());
		host.call("cacheInterstitial");
		assertTrue(host.call("isInterstitialLoaded").getAsBool());
	}
}
