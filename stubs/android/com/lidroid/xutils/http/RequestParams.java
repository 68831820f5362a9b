// Stand-in for xUtils 2's RequestParams, written from this app's calls: new RequestParams() and
// addQueryStringParameter(name, value), which HttpUtils puts in the URL's query string for GET and POST, and
// addBodyParameter(name, value), which it sends form-encoded in a POST's body.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/**
	 * xUtils 2's RequestParams also holds headers, a charset and file body parameters; this stub
	 * keeps only string name-value pairs for the query and the form body.
	 */
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public RequestParams() {
	}

	/** A null value is sent empty ("name="), as a form sends an empty field. */
	public void addQueryStringParameter(String name, String value) {
		if (name != null) {
			queryParams.add(new String[] { name, value == null ? "" : value });
		}
	}

	/** Sent in the body, out of the URL; a null value is sent empty, as above. */
	public void addBodyParameter(String name, String value) {
		if (name != null) {
			bodyParams.add(new String[] { name, value == null ? "" : value });
		}
	}

	public String toQueryString() {
		return encode(queryParams);
	}

	/** The body parameters, encoded as the query string's. */
	public String toBodyString() {
		return encode(bodyParams);
	}

	/** The parameters as name=value pairs joined by '&', URL-encoded as UTF-8; "" when there are none. */
	private static String encode(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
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
