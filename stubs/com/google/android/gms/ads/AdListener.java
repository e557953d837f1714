// Stand-in for Google Mobile Ads' AdListener (an ad service): a plain stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
