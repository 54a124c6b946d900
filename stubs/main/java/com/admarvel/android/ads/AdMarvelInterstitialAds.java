// Stand-in for the outside AdMarvel ads library, not rebuilt: no interstitial ever arrives.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;

import com.admarvel.android.ads.AdMarvelUtils.ErrorReason;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;

import java.util.Map;

public class AdMarvelInterstitialAds {

	public interface AdMarvelInterstitialAdListener {
		void onRequestInterstitialAd();
		void onReceiveInterstitialAd(SDKAdNetwork sdkNetwork, String adKey, AdMarvelAd ad);
		void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkNetwork, String adKey, int errorCode, ErrorReason errorReason);
		void onCloseInterstitialAd();
		void onAdmarvelActivityLaunched(AdMarvelActivity activity);
		void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity);
	}

	public AdMarvelInterstitialAds(Context context, int a, int b, int c, int d) {
	}

	public static void setListener(AdMarvelInterstitialAdListener listener) {
	}

	public void requestNewInterstitialAd(Context context, Map<String, String> targetParams, String partnerId, String siteId) {
	}

	/**
	 * Empty body: no ad is requested or shown, and no listener is called.
	 */
	public void displayInterstitial(Activity activity, SDKAdNetwork sdkNetwork, String adKey, AdMarvelAd ad) {
	}
}
