// Stand-in for xUtils 2's ResponseInfo, written from this app's calls: callbacks read the public field result
// (the response body).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * xUtils 2's ResponseInfo also carries the status code and headers; this stub has only result.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
