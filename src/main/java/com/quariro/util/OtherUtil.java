/*
 * A byte-length helper for encoded text.
 */
package com.quariro.util;

import java.io.UnsupportedEncodingException;

public class OtherUtil {

	/**
	 * The number of bytes the text takes in the given charset.
	 */
	public static long sizeOfString(String str, String charset) throws UnsupportedEncodingException {
		// Encodes the whole text to count it: "é" is 2 bytes in UTF-8 but 1 in ISO-8859-1. A null
		// str throws NullPointerException.
		return str.getBytes(charset).length;
	}
}
