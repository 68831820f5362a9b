// Stand-in for the Baidu search SDK: a city search asks android.location.Geocoder (with the
// context SDKInitializer kept) for "city + keyword" and delivers the places on the main thread.
package com.baidu.mapapi.search.poi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class PoiSearch {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Searches on a background thread; the result comes on the main thread, unless destroy() came first. */
	public void searchInCity(PoiCitySearchOption option) {
		final String query = nonNull(option.city) + nonNull(option.keyword);
		final int max = option.pageCapacity;
		new Thread(new Runnable() {

			@Override
			public void run() {
				final PoiResult result = new PoiResult(find(query, max));
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onGetPoiResult(result);
						}
					}
				});
			}
		}).start();
	}

	private static List<PoiInfo> find(String query, int max) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		if (!Geocoder.isPresent() || max <= 0) {
			return pois;
		}
		List<Address> found;
		try {
			found = new Geocoder(SDKInitializer.getContext()).getFromLocationName(query, max);
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return pois;
		}
		if (found == null) {
			return pois;
		}
		for (Address address : found) {
			if (!address.hasLatitude() || !address.hasLongitude()) {
				continue;
			}
			PoiInfo poi = new PoiInfo();
			poi.name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
			// A stable id: the place's index with the hash of its name.
			poi.uid = pois.size() + "-" + Integer.toHexString(nonNull(poi.name).hashCode());
			poi.hasCaterDetails = false;
			poi.location = new LatLng(address.getLatitude(), address.getLongitude());
			pois.add(poi);
		}
		return pois;
	}

	/** Results still on their way are dropped. */
	public void destroy() {
		listener = null;
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}
}
