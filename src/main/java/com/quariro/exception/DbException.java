/*
 * Checked exception for database and mapping failures, carrying either a message or the cause it
 * wraps.
 */
package com.quariro.exception;

public class DbException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
