package com.quariro.http.callback;

import android.graphics.Bitmap;

import com.quariro.util.BitmapDecodeUtil;
import com.quariro.util.IOUtil;
import com.quariro.util.OtherUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

public class BitmapDownloadHandler {

	/**
	 * Returns null when there is no entity or when updateProgress returns false, either before
	 * reading starts or after any line.
	 */
	public Bitmap handleEntity(HttpEntity entity,
			RequestCallBackHandler callBackHandler, String charset)
			throws IOException {

		if (entity == null) {
			return null;
		}

		long current = 0;
		long total = entity.getContentLength();
		if (callBackHandler != null
				&& !callBackHandler.updateProgress(total, current, true)) {
			return null;
		}

		InputStream inputStream = null;
		StringBuilder sb = new StringBuilder();
		try {
			String line = "";
			inputStream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
					charset));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				// Progress counts the bytes of each line in the given charset. Terminators dropped
				// by readLine are not counted, so current can end below total.
				current += OtherUtil.sizeOfString(line, charset);
				if (callBackHandler != null
						&& !callBackHandler.updateProgress(total, current,
								false)) {
					return null;
				}
			}
			if (callBackHandler != null) {
				callBackHandler.updateProgress(total, current, true);
			}
		} finally {
			IOUtil.closeQuietly(inputStream);
		}
		return BitmapDecodeUtil.inputStream2Bitmap(inputStream);
	}

}
