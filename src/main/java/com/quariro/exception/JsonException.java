/*
 * Checked exception for JSON syntax errors, built from a message only.
 */
package com.quariro.exception;

public class JsonException extends BaseException {
	private static final long serialVersionUID = 1L;

	public JsonException(String detailMessage) {
		super(detailMessage);
	}
}
