// Stand-in for the outside AdMarvel ads library, not rebuilt.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
