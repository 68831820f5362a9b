// Stand-in for the Baidu search SDK: the places PoiSearch.searchInCity found.
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;

public class PoiResult {
	private final List<PoiInfo> allPoi;

	PoiResult(List<PoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	/** Never null; empty when nothing was found. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
