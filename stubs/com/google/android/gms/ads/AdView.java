// Stand-in for the Google Mobile Ads SDK's AdView: an ad service is not rebuilt here.
// No ad network is reachable, so every loadAd answers its listener with no fill and nothing
// is ever shown. As with the real SDK, a view's ad size can be set only once.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		if (this.adSize != null) {
			throw new IllegalStateException("ad size already set");
		}
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
