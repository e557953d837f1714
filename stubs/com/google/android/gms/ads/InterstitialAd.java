// Stand-in for Google Mobile Ads' InterstitialAd (an ad service): a plain stand-in that loads
// an ad without a network, on the main thread's next turn, once an ad unit ID is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null || adUnitId.isEmpty())
			throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
		// Always loads; the real ad may call onAdFailedToLoad.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}
}
