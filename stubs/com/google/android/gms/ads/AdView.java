// Stand-in for the Google Mobile Ads banner view: the ad service is not to be had here, so it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no ad to show, the banner takes no room, as a banner with no ad loaded does.
		setVisibility(GONE);
	}

	/**
	 * Ignores the request; the library's view fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
