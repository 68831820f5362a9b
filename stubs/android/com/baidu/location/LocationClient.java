// Stand-in for the Baidu location SDK: start() takes the newest last known fix of
// android.location.LocationManager, adds its Geocoder address and hands it to the listener.
package com.baidu.location;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private BDLocationListener listener;
	private volatile boolean started;

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Replaces any earlier listener, while the Baidu SDK keeps every listener that has been
	 * registered.
	 */
	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks for a fix on a background thread (the Geocoder may use the network) and delivers it
	 * once on the main thread. With no fix at all, nothing is delivered.
	 */
	public void start() {
		// Each start delivers at most one location, the last known one, even with a scan span set;
		// the Baidu SDK locates afresh and, with a scan span, keeps reporting until stop().
		started = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Location fix = lastKnownFix();
				if (fix == null) {
					return;
				}
				final BDLocation location = toBDLocation(fix);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (started && listener != null) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	/** The newest last known location over all providers, or null. */
	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			Location location;
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException | IllegalArgumentException e) {
				// No permission for this provider, or it went away.
				continue;
			}
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	private BDLocation toBDLocation(Location fix) {
		double latitude = fix.getLatitude();
		double longitude = fix.getLongitude();
		String addrStr = null;
		String city = null;
		String cityCode = null;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					addrStr = addressLines(address);
					city = address.getLocality();
					cityCode = address.getPostalCode();
				}
			} catch (IOException | IllegalArgumentException e) {
				// No address service or no network: the fix goes out without an address.
			}
		}
		return new BDLocation(latitude, longitude, addrStr, city, cityCode);
	}

	private static String addressLines(Address address) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String line = address.getAddressLine(i);
			if (line != null) {
				if (lines.length() > 0) {
					lines.append(' ');
				}
				lines.append(line);
			}
		}
		return lines.length() > 0 ? lines.toString() : null;
	}
}
