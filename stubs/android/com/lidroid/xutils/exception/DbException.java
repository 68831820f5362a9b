// Stand-in for xUtils 2's DbException, written from this app's calls: the checked exception every DbUtils
// method but create() throws; the app only catches it.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * This stub has only this constructor; xUtils 2's DbException can also be made with no
	 * argument, with a message, or with a message and a cause.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
