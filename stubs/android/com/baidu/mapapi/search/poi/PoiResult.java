// Stand-in for the Baidu search SDK: the places PoiSearch.searchInCity found.
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> allPoi;

	/** found is null when the search failed. */
	PoiResult(List<PoiInfo> found) {
		error = found == null ? ERRORNO.NETWORK_ERROR : found.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		this.allPoi = error == ERRORNO.NO_ERROR ? found : null;
	}

	/** Null unless error is NO_ERROR. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
