// Stand-in for the Baidu search SDK: the error codes of search results.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}
}
