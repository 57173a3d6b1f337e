/*
 * Gives the app's screens (Take among them) two ad calls on Ads: banner adds the ad view at the
 * slot's full width and its natural height, and Anuncio shows the interstitial at once.
 */
package com.velrira.photolook;

import android.app.Activity;
import android.widget.LinearLayout;

import ads.Ads;

/**
 * Base of the app's screens: shows the ads of the ad network (the stand-in in stubs/ads).
 */
public class Anuncios extends Activity {

	/**
	 * Puts a banner into the slot it is given.
	 */
	public void banner(LinearLayout hueco) {
		hueco.addView(Ads.banner(this), LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Loads and shows a full-screen (interstitial) ad.
	 */
	public void Anuncio() {
		Ads.interstitial(this).show();
	}
}
