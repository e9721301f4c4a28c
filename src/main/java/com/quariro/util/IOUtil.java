/*
 * A close helper for cleanup code that accepts null.
 */
package com.quariro.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes the stream if there is one, ignoring any error.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// Only IOException is swallowed; a RuntimeException from close still escapes.
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
