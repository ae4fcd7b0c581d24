/*
 * Listens to the GPS and network providers from construction until closeGPS and keeps the latest
 * reported fix. On request it returns the newest of that fix and each provider's last known
 * location.
 */
package com.dradebex.hailiaosdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 取GPS/网络定位的最新位置，不阻塞，没有位置时为null
 */
public class GpsUtil {

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager locationManager;
	/**
	 * volatile because updates arrive on the main thread while getLocation may be called from any
	 * thread.
	 */
	private volatile Location location;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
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

	public GpsUtil(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			try {
				// Updates come every 1000 ms with no minimum distance. The main looper delivers
				// callbacks even when the constructor runs on a thread without a looper.
				locationManager.requestLocationUpdates(provider, 1000, 0,
						locationListener, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// 没有定位权限或没有该定位源
				e.printStackTrace();
			}
		}
	}

	/**
	 * 监听到的位置和各定位源最后已知位置中最新的一个
	 */
	public Location getLocation() {
		Location newest = location;
		for (String provider : PROVIDERS) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				// Newest is judged by Location.getTime, the fix's UTC time in milliseconds.
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// 没有权限或没有该定位源时当作没有位置
			}
		}
		return newest;
	}

	public void closeGPS() {
		locationManager.removeUpdates(locationListener);
	}
}
