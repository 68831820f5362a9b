// Stand-in for the Baidu map SDK: a simple linear projection around the map's current centre,
// at a fixed scale, with the centre at the middle of the MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	/** Screen pixels per degree of latitude or longitude. */
	static final double PIXELS_PER_DEGREE = 2000;

	private final BaiduMap map;
	private final MapView view;

	Projection(BaiduMap map, MapView view) {
		this.map = map;
		this.view = view;
	}

	/** With no centre yet, the given point itself is taken as the centre. */
	public Point toScreenLocation(LatLng point) {
		LatLng center = map.getCenter() != null ? map.getCenter() : point;
		int x = (int) Math.round(view.getWidth() / 2.0 + (point.longitude - center.longitude) * PIXELS_PER_DEGREE);
		int y = (int) Math.round(view.getHeight() / 2.0 - (point.latitude - center.latitude) * PIXELS_PER_DEGREE);
		return new Point(x, y);
	}
}
