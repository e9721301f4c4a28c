/*
 * Progress callback; returning false makes the download handlers return null.
 */
package com.quariro.http.callback;

public interface RequestCallBackHandler {

	boolean updateProgress(long total, long current, boolean forceUpdateUI);

}
