/*
 * A thin wrapper over BitmapFactory for stream input.
 */
package com.quariro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecodeUtil {

	/**
	 * Decodes the stream into a Bitmap; null when it holds no image.
	 */
	public static Bitmap inputStream2Bitmap(InputStream inputStream) {
		// The stream is read but left open; closing it is up to the caller.
		return BitmapFactory.decodeStream(inputStream);
	}
}
