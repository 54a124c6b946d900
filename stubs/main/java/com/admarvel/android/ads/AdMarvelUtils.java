// Stand-in for the outside AdMarvel ads library, not rebuilt.
package com.admarvel.android.ads;

public class AdMarvelUtils {

	public enum SDKAdNetwork { MILLENNIAL, GREYSTRIPE, ADMOB }

	public enum ErrorReason {}
}
