// Stand-in for Google Mobile Ads' AdRequest (an ad service): a plain stand-in.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
