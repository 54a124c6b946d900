// Stand-in for the outside AdMarvel ads library, not rebuilt: an empty view, no ad ever arrives.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.admarvel.android.ads.AdMarvelUtils.ErrorReason;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;

import java.util.Map;

public class AdMarvelView extends View {

	public interface AdMarvelViewListener {
		void onRequestAd(AdMarvelView adMarvelView);
		void onReceiveAd(AdMarvelView adMarvelView);
		void onFailedToReceiveAd(AdMarvelView adMarvelView, int resultCode, ErrorReason errorReason);
		void onExpand();
		void onClose();
		void onClickAd(AdMarvelView adMarvelView, String landingUrl);
	}

	private boolean disableAnimation = false;

	public AdMarvelView(Context context) {
		super(context);
	}

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds, AdMarvelInitializeListener listener) {
	}

	public static void uninitialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
	}

	public void setListener(AdMarvelViewListener listener) {
	}

	public boolean isDisableAnimation() {
		return disableAnimation;
	}

	public void setDisableAnimation(boolean disable) {
		disableAnimation = disable;
	}

	/**
	 * Empty body: no ad is requested and no listener callback fires. setListener also ignores its
	 * listener.
	 */
	public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
	}
}
