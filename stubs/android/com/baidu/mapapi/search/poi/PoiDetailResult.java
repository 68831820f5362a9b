// Stand-in for the Baidu search SDK: the type of a place's detail result. This stand-in has no
// detail search, so none is ever delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult {
	public SearchResult.ERRORNO error;

	/** The web detail page; there is none here. */
	public String getDetailUrl() {
		return null;
	}
}
