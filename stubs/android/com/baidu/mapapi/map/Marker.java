// Stand-in for the Baidu map SDK: a marker on the map, made from MarkerOptions.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private final Bundle extraInfo;
	private final BitmapDescriptor icon;

	Marker(LatLng position, Bundle extraInfo, BitmapDescriptor icon) {
		this.position = position;
		this.extraInfo = extraInfo;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The Bundle given to MarkerOptions.extraInfo, or null. */
	public Bundle getExtraInfo() {
		return extraInfo;
	}

	BitmapDescriptor getIcon() {
		return icon;
	}
}
