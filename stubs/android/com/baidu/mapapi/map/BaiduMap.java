// Stand-in for the Baidu map SDK: the state of a MapView (markers, centre, marker-click listener).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final Projection projection;
	/** In the order added: the last one is drawn on top. */
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private LatLng center;

	BaiduMap(MapView view) {
		this.view = view;
		this.projection = new Projection(this, view);
	}

	/** The first marker added becomes the centre when none was set yet. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		if (overlay instanceof Marker) {
			Marker marker = (Marker) overlay;
			markers.add(marker);
			if (center == null) {
				center = marker.getPosition();
			}
		}
		view.postInvalidate();
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null) {
			center = update.center;
		}
		view.postInvalidate();
	}

	LatLng getCenter() {
		return center;
	}

	List<Marker> getMarkers() {
		return markers;
	}

	OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}
}
