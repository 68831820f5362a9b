// Stand-in for the Baidu search SDK: a search result's error code (NO_ERROR when places came back).
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
	}

	public ERRORNO error;
}
