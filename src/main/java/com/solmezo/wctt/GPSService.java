package com.solmezo.wctt;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Keeps the last location for Utils.readLocation while location updates run. A missing
 * permission or provider only means no location is kept.
 */
public class GPSService implements LocationListener {
	private final Context context;
	private final LocationManager manager;

	public GPSService(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			try {
				manager.requestLocationUpdates(provider, 60000, 100, this);
			} catch (SecurityException | IllegalArgumentException e) {
				// NO-OP
			}
		}
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Utils.storeLocation(context, location);
	}
}
