// Stand-in for xUtils 2's HttpUtils, written from this app's calls: new HttpUtils(), configTimeout(int) and
// send(method, url, params, callback): HttpURLConnection on a background thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	/** Shared with BitmapUtils, as is request. */
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	private int timeout = 15000;

	public HttpUtils() {
	}

	/** Connect and read timeout in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Query parameters go into the URL for GET and POST alike; a POST's body holds the body parameters. */
	public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		String query = params == null ? "" : params.toQueryString();
		if (query.length() > 0) {
			if (url.indexOf('?') < 0) {
				url += "?";
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				url += "&";
			}
			url += query;
		}
		final String fullUrl = url;
		final String form = params == null ? "" : params.toBodyString();
		final int timeoutMs = timeout;
		// Only onSuccess or onFailure is ever called, and nothing is returned that could cancel
		// the request; xUtils 2 also calls onStart and onLoading and returns an HttpHandler.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				// The request is tried once, while xUtils 2 retries a failed request, by default
				// up to three times.
				try {
					body = new String(request(method, fullUrl, timeoutMs, form), Charset.forName("UTF-8"));
				} catch (HttpException e) {
					error = e;
				}
				final String result = body;
				final HttpException failure = error;
				if (callBack == null) {
					return;
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							callBack.onFailure(failure, failure.getMessage());
						}
					}
				});
			}
		});
	}

	static byte[] request(HttpRequest.HttpMethod method, String url, int timeout) throws HttpException {
		return request(method, url, timeout, "");
	}

	/** The body of a 2xx answer; any other answer or failure is an HttpException. A POST sends form in its body. */
	static byte[] request(HttpRequest.HttpMethod method, String url, int timeout, String form) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				byte[] bytes = form.getBytes(Charset.forName("UTF-8"));
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code, code + " " + conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new HttpException(0, e.getMessage() != null ? e.getMessage() : e.toString(), e);
		} catch (RuntimeException e) {
			// e.g. a malformed url
			throw new HttpException(0, e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
