// Stand-in for the Google Mobile Ads SDK's AdListener: an ad service is not rebuilt here.
// Only the callbacks that the app overrides; each does nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
