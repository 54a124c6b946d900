/*
 * Static helpers over the preferences file MyPrefsFile, covering purchase state, language,
 * game-network acceptance, last username, music file path and location, plus a connectivity check
 * and asset reading. Every write uses commit, so it is on disk when the call returns. Reads fall
 * back to defaults, so a fresh install reads not purchased, language en, nothing chosen or
 * accepted, an empty username and path, and location 0,0.
 */
package com.solmezo.wctt;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Values kept in the preferences file "MyPrefsFile", the network check and asset reading.
 */
public class Utils {

	/**
	 * Stats also writes its kind_unchievement banner keys into this same file, so new key names
	 * must not collide with them.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so a caller on the UI thread waits for the disk.
	 */
	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Records a purchase that billing reported; boughtCanceled clears it.
	 */
	public static void appHasBeenBought(Context context) {
		putBoolean(context, "purchased", true);
	}

	public static void boughtCanceled(Context context) {
		putBoolean(context, "purchased", false);
	}

	public static boolean isPurchased(Context context) {
		return prefs(context).getBoolean("purchased", false);
	}

	/**
	 * The default en matches the first code offered by LanguagesTest.
	 */
	public static String getSelectedLanguage(Context context) {
		return prefs(context).getString("language", "en");
	}

	public static void setSelectedLanguage(Context context, String code) {
		putString(context, "language", code);
	}

	/**
	 * The key keeps the spelling languageChoosen. Renaming it would make existing installs read
	 * false.
	 */
	public static boolean isLanguageChosen(Context context) {
		return prefs(context).getBoolean("languageChoosen", false);
	}

	public static void setLanguageChosen(Context context) {
		putBoolean(context, "languageChoosen", true);
	}

	public static boolean isgcAccepted(Context context) {
		return prefs(context).getBoolean("gcAccepted", false);
	}

	public static void setgcAccepted(Context context) {
		putBoolean(context, "gcAccepted", true);
	}

	public static String readLastUsername(Context context) {
		return prefs(context).getString("lastUsername", "");
	}

	public static void storeLastUsername(Context context, String name) {
		putString(context, "lastUsername", name);
	}

	/**
	 * An empty string means no file was picked, and SndService then plays its bundled music.
	 */
	public static String readMusicFilePath(Context context) {
		return prefs(context).getString("musicFilePath", "");
	}

	/**
	 * The Uri is kept as its text, so Uri.parse("") clears the choice.
	 */
	public static void storeMusicFilePath(Uri uri, Context context) {
		putString(context, "musicFilePath", uri.toString());
	}

	/**
	 * The stored coordinates, 0,0 before any is stored.
	 */
	public static Location readLocation(Context context) {
		Location location = new Location("gps");
		location.setLatitude(prefs(context).getFloat("latitude", 0));
		location.setLongitude(prefs(context).getFloat("longitude", 0));
		return location;
	}

	public static void storeLocation(Context context, Location location) {
		// Doubles are narrowed to float, which keeps about seven significant digits, enough for
		// latitude and longitude to roughly a metre.
		prefs(context).edit().putFloat("latitude", (float) location.getLatitude())
				.putFloat("longitude", (float) location.getLongitude()).commit();
	}

	/**
	 * As in SendingMail, no active network counts as not connected.
	 */
	public static boolean connectedToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// getActiveNetworkInfo returns null when no network is active; the resulting
			// NullPointerException is turned into false.
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * The whole asset as UTF-8 text, or "" when it cannot be read.
	 */
	public static String ReadFromAssetFile(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in chunks of up to 4096 bytes until read returns -1. For example, a 10000-byte
			// asset might take reads of 4096, 4096 and 1808 bytes.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoding the whole buffer at once keeps a multi-byte UTF-8 character that spans two
			// chunks intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
