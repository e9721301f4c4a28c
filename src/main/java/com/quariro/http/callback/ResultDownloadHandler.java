/*
 * Reads an HTTP entity as text with progress callbacks, the same way as the JSON handler, then
 * parses it. When "success" is true it returns a Result holding data, total and message; otherwise
 * it throws HttpException with "message". Null comes back for a missing entity or when
 * updateProgress returns false.
 */
package com.quariro.http.callback;

import com.quariro.LogUtil;
import com.quariro.exception.HttpException;
import com.quariro.exception.JsonException;
import com.quariro.json.Json;
import com.quariro.json.Result;
import com.quariro.util.IOUtil;
import com.quariro.util.OtherUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

public class ResultDownloadHandler {

	public static final String SUCCESS = "success";
	public static final String DATA = "data";
	public static final String MSG = "message";
	public static final String TOTAL = "total";

	public Result handleEntity(HttpEntity entity,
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
		Result result = new Result();
		try {
			String line = "";
			inputStream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, charset));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				// Line terminators stripped by readLine are not added to current.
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
			Json json = new Json(sb.toString());
			if (!json.getBoolean(SUCCESS)) {
				throw new HttpException(json.getString(MSG));
			}
			result.success = true;
			result.data = json.getJson(DATA);
			// getInt gives 0 when "total" is absent or empty; text that is not an integer makes
			// Integer.valueOf throw NumberFormatException.
			result.total = json.getInt(TOTAL);
			result.message = json.getString(MSG);
			return result;
		} catch (JsonException e) {
			throw new HttpException("数据解析失败");
		} finally {
			// Runs on every exit, including the early null return inside the loop.
			IOUtil.closeQuietly(inputStream);
		}
	}

}
