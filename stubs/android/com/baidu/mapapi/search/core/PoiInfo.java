// Stand-in for the Baidu search SDK: one place found by PoiSearch.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String uid;
	public boolean hasCaterDetails;
	public LatLng location;
}
