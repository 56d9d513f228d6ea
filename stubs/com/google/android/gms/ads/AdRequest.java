// Stand-in for the Google Mobile Ads SDK's AdRequest: an ad service is not rebuilt here.
package com.google.android.gms.ads;

public final class AdRequest {
	/** No ad was available to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
