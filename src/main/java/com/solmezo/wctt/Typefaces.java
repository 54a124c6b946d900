/*
 * Caches fonts by name, so that each assets/fonts/name.ttf file is read once per process. get is
 * synchronized because the static map is shared between threads.
 */
package com.solmezo.wctt;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from assets/fonts, each loaded once and kept.
 */
public class Typefaces {
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static synchronized Typeface get(Context context, String name) {
		Typeface font = cache.get(name);
		// The first call for a name loads the font; later calls return the same object.
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
			cache.put(name, font);
		}
		return font;
	}
}
