/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no package registry here
 * serves (and which needs a key and AMap's servers). Written from the app's callers.
 */
package com.amap.api.location;

import android.location.Location;

/** A platform fix with the city and district the Geocoder gave for it. */
public class AMapLocation extends Location {
	private final String city;
	private final String district;

	public AMapLocation(Location location, String city, String district) {
		super(location);
		this.city = city;
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
