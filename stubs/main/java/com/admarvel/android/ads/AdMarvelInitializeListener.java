// Stand-in for the outside AdMarvel ads library, not rebuilt.
package com.admarvel.android.ads;

import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;

public interface AdMarvelInitializeListener {
	void onInitialized(SDKAdNetwork sdkNetwork);
}
