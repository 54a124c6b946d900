/*
 * Forwards tracking broadcasts to analytics while the service is alive. onCreate registers one
 * receiver for thirteen PREFIX + name actions, and onDestroy unregisters it, so broadcasts sent
 * while the service is stopped are not received.
 */
package com.solmezo.wctt;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import stubs.Analytics;

/**
 * While running, hands each FLURRY... tracking broadcast to the analytics service: the event is
 * the action's part after "FLURRY", with the string extras (trackTag, status) as parameters.
 */
public class FlurryService extends Service {
	private static final String PREFIX = "android.intent.action.FLURRY";

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Map<String, String> params = new HashMap<String, String>();
			Bundle extras = intent.getExtras();
			// An intent without extras logs with an empty map. Bundle.getString gives null for any
			// extra that is not a String.
			if (extras != null)
				for (String key : extras.keySet())
					params.put(key, extras.getString(key));
			// The filter lets in only the listed actions, so each action starts with PREFIX. For
			// example, PREFIX + "ENDGAME" logs the event ENDGAME.
			Analytics.logEvent(intent.getAction().substring(PREFIX.length()), params);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		for (String event : new String[] {"FBLOGIN", "FBPOST", "FBLOGOUT", "TRACKMAIL", "STARTGAME",
				"ENDGAME", "MUSICFROMOPTS", "MUSICFROMPAUSE", "CAFISSUE", "TRACKSMPBUY", "TRACKSMPUBUY",
				"TRACKSMTBUY", "TRACKSMTUBUY"})
			filter.addAction(PREFIX + event);
		// The receiver must be registered exactly once per service lifetime, matching the single
		// unregister in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is meant to be started, not bound; returning null refuses binding.
		return null;
	}
}
