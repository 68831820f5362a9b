// Stand-in for the Baidu map SDK: initialisation only keeps the application context,
// which the map, icon and search stand-ins use later.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		Context app = c.getApplicationContext();
		context = app != null ? app : c;
	}

	/** The context given to initialize, or null before it is called. */
	public static Context getContext() {
		return context;
	}
}
