/*
 * Stand-in for the ad service's banner view; no registry serves the real SDK. It is a plain grey
 * View in the banner's place: loadAd and destroy reach no network and load no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.GRAY);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
