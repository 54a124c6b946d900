// Stand-in for the outside AdMarvel ads library, not rebuilt.
package com.admarvel.android.ads;

public class AdMarvelAd {
}
