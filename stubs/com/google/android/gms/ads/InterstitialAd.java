// Stand-in for the Google Mobile Ads interstitial: the ad service is not to be had here, so no ad ever loads
// and show() opens nothing; callers that check isLoaded() carry on without the ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/**
	 * No ad unit check here; the library throws when none is set.
	 */
	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
