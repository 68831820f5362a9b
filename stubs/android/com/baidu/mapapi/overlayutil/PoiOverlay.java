// Stand-in for the Baidu map SDK's PoiOverlay helper: puts a marker for each place of a
// PoiResult on a BaiduMap, with a small solid default icon.
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlay {
	private static final int ICON_SIZE = 16;

	private final BaiduMap map;
	private PoiResult result;

	public PoiOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(PoiResult result) {
		this.result = result;
	}

	public void addToMap() {
		if (result == null) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(0x3F, 0x7F, 0xE0));
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
		for (PoiInfo poi : result.getAllPoi()) {
			if (poi.location == null) {
				continue;
			}
			map.addOverlay(new MarkerOptions().position(poi.location).title(poi.name).icon(icon));
		}
	}
}
