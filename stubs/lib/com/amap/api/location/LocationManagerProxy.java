/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no package registry here
 * serves (and which needs a key and AMap's servers). Written from the app's callers. It hands on
 * to the platform: fixes come from the system LocationManager's network provider, and city and
 * district from android.location.Geocoder.
 */
package com.amap.api.location;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Listens to the network provider whatever provider is named. Each fix is geocoded: city is
	 * Address.getLocality(), district Address.getSubLocality() (the locality when that is null).
	 * A fix the Geocoder gives no locality for is not handed on.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				AMapLocation aMapLocation = toAMapLocation(location);
				if (aMapLocation != null) {
					listener.onLocationChanged(aMapLocation);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		removeUpdates(listener);
		listeners.put(listener, platform);
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, platform);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platform = listeners.remove(listener);
		if (platform != null) {
			manager.removeUpdates(platform);
		}
	}

	public void destory() {
		for (LocationListener platform : listeners.values()) {
			manager.removeUpdates(platform);
		}
		listeners.clear();
	}

	private AMapLocation toAMapLocation(Location location) {
		List<Address> addresses;
		try {
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e) {
			return null;
		}
		if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
			return null;
		}
		Address address = addresses.get(0);
		String district = address.getSubLocality() != null ? address.getSubLocality() : address.getLocality();
		return new AMapLocation(location, address.getLocality(), district);
	}
}
