// Stand-in for the Baidu map SDK: makes MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	/** Moves the map's centre to the given point. */
	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(center);
	}
}
