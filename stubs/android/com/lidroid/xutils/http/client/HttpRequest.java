// Stand-in for xUtils 2's HttpRequest, written from this app's calls: only its nested HttpMethod (GET, POST),
// passed to HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * xUtils 2 also lists PUT, DELETE, HEAD and other methods; this stub has only GET and
		 * POST.
		 */
		GET, POST
	}
}
