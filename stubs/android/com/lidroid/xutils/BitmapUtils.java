// Stand-in for xUtils 2's BitmapUtils, written from this app's calls: new BitmapUtils(context) and
// display(imageView, url): download on a background thread, set on the main thread; a failure leaves the view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView imageView, final String url) {
		if (imageView == null || url == null || url.length() == 0) {
			return;
		}
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					HttpUtils.MAIN.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			byte[] bytes = HttpUtils.request(HttpRequest.HttpMethod.GET, url, 15000);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (HttpException e) {
			Log.w("BitmapUtils", "could not load " + url, e);
			return null;
		}
	}
}
