/*
 * Base checked exception for this library's database and JSON errors, offering the four usual
 * Exception constructors; the static errorMsgMap is one map shared by every subclass.
 */
package com.quariro.exception;

import java.util.HashMap;
import java.util.Map;

public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Preset messages by error code, filled by the subclasses.
	 */
	protected static final Map<Integer, String> errorMsgMap = new HashMap<Integer, String>();

	public BaseException() {
	}

	public BaseException(String detailMessage) {
		super(detailMessage);
	}

	public BaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BaseException(Throwable throwable) {
		super(throwable);
	}
}
