// Stand-in for the Baidu map SDK: a plain view that draws the markers' icons on a plain
// background and reports taps on them; no map tiles.
package com.baidu.mapapi.map;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private static final int BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The screen's lifecycle: this view holds nothing to pause, resume or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND);
		for (Marker marker : map.getMarkers()) {
			Rect bounds = boundsOf(marker);
			if (bounds != null) {
				canvas.drawBitmap(marker.getIcon().getBitmap(), bounds.left, bounds.top, null);
			}
		}
	}

	/** A tap calls the listener with the topmost marker under it (the last added one wins). */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			BaiduMap.OnMarkerClickListener listener = map.getOnMarkerClickListener();
			List<Marker> markers = map.getMarkers();
			for (int i = markers.size() - 1; i >= 0; i--) {
				Marker marker = markers.get(i);
				Rect bounds = boundsOf(marker);
				if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
					if (listener != null) {
						listener.onMarkerClick(marker);
					}
					break;
				}
			}
		}
		return true;
	}

	/** The icon's place on screen, its bottom centre at the marker's point; null with no icon. */
	private Rect boundsOf(Marker marker) {
		if (marker.getIcon() == null || marker.getIcon().getBitmap() == null || marker.getPosition() == null) {
			return null;
		}
		Bitmap bitmap = marker.getIcon().getBitmap();
		Point point = map.getProjection().toScreenLocation(marker.getPosition());
		int left = point.x - bitmap.getWidth() / 2;
		int top = point.y - bitmap.getHeight();
		return new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
	}
}
