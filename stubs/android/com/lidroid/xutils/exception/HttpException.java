// Stand-in for xUtils 2's HttpException, written from this app's calls: handed to RequestCallBack.onFailure,
// read with getMessage(); carries the HTTP status (0 when no response came).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	/**
	 * This stub has only this constructor; xUtils 2's HttpException also has constructors without
	 * a code or without a message.
	 */
	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
