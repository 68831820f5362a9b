// Stand-in for the Baidu map SDK: a marker icon, holding its bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The icon's bitmap, or null when the resource could not be decoded. */
	Bitmap getBitmap() {
		return bitmap;
	}
}
