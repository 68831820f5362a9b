// Stand-in for xUtils 2's RequestParams, written from this app's calls: new RequestParams() and
// addQueryStringParameter(name, value); HttpUtils puts them in the URL's query string for GET and POST.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> queryParams = new ArrayList<String[]>();

	public RequestParams() {
	}

	/** A null value is sent empty ("name="), as a form sends an empty field. */
	public void addQueryStringParameter(String name, String value) {
		if (name != null) {
			queryParams.add(new String[] { name, value == null ? "" : value });
		}
	}

	/** The parameters as name=value pairs joined by '&', URL-encoded as UTF-8; "" when there are none. */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : queryParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
