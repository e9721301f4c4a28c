/*
 * Reads an HTTP entity as text in the given charset, reports progress through the optional
 * callback, then parses the text as Json and returns the object under "data" when "success" is
 * true. It returns null for a missing entity or when updateProgress returns false, and throws
 * HttpException carrying "message" when the reply is not a success.
 */
package com.quariro.http.callback;

import com.quariro.LogUtil;
import com.quariro.exception.HttpException;
import com.quariro.exception.JsonException;
import com.quariro.json.Json;
import com.quariro.util.IOUtil;
import com.quariro.util.OtherUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

public class JsonDownloadHandler {

	public static final String SUCCESS = "success";
	public static final String DATA = "data";
	public static final String MSG = "message";

	public Json handleEntity(HttpEntity entity,
			RequestCallBackHandler callBackHandler, String charset)
			throws Exception {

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
				// Terminators removed by readLine never reach sizeOfString, so they add nothing to
				// current.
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

			LogUtil.d("服务器返回数据：" + sb.toString());
			
			Json json=new Json(sb.toString());
			// getBoolean yields false for a missing or empty "success", so such replies count as
			// failures.
			if (!json.getBoolean(SUCCESS)) {
				throw new HttpException(json.getString(MSG));
			}
			
			return json.getJson(DATA);
		} catch (JsonException e) {
			throw new HttpException("数据解析失败");
		} finally {
			IOUtil.closeQuietly(inputStream);
		}
	}

}
