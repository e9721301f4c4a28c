package com.quariro.http.callback;

import android.graphics.Bitmap;

import com.quariro.util.BitmapDecodeUtil;
import com.quariro.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class BitmapDownloadHandler {

	/**
	 * Returns null when there is no entity or when updateProgress returns false, either before
	 * reading starts or after any chunk of bytes.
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
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			int len;
			byte[] buffer = new byte[4096];
			inputStream = entity.getContent();
			while ((len = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
				// Progress counts the bytes read, so current ends at total.
				current += len;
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
		return BitmapDecodeUtil.inputStream2Bitmap(new ByteArrayInputStream(bytes.toByteArray()));
	}

}
