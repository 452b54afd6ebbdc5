/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no package registry here
 * serves (and which needs a key and AMap's servers). Written from the app's callers.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
