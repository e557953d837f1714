/*
 * Maps two ActionScript function names to their function objects and holds one Google Mobile Ads
 * InterstitialAd, created on first use. Load results are only logged, and readiness is polled
 * through isInterstitialLoaded.
 */
package com.elvetro.ane.admobane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elvetro.ane.admobane.functions.CacheInterstitial;
import com.elvetro.ane.admobane.functions.IsInterstitialLoaded;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class ExtensionContext extends FREContext {

  private static final String TAG = "AdMobANE";
  private InterstitialAd interstitial;

  @Override
  public Map<String, FREFunction> getFunctions() {
    // A new map is built on each call, so each call gets fresh function instances.
    Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
    functions.put("cacheInterstitial", new CacheInterstitial());
    functions.put("isInterstitialLoaded", new IsInterstitialLoaded());
    return functions;
  }

  @Override
  public void dispose() {
    // Only drops the reference; a later cacheInterstitial builds a new ad.
    interstitial = null;
  }

  public void log(String message) {
    Log.d(TAG, message);
  }

  // Loads an interstitial ad for the ad unit the app's string resource admob_interstitial_id names
  public void cacheInterstitial() {
    // The ad and its listener are made once; later calls only request another ad on the same
    // object.
    if (interstitial == null) {
      interstitial = new InterstitialAd(getActivity());
      interstitial.setAdUnitId(getActivity().getString(getResourceId("string.admob_interstitial_id")));
      interstitial.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          log("interstitial loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
          log("interstitial failed to load: " + errorCode);
        }
      });
    }
    interstitial.loadAd(new AdRequest.Builder().build());
  }

  public Boolean isInterstitialLoaded() {
    // False until cacheInterstitial has run and the ad has finished loading, and again after
    // dispose clears it.
    return interstitial != null && interstitial.isLoaded();
  }
}
