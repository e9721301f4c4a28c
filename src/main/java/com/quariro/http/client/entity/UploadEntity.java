/*
 * Lets an upload entity receive the callback used for progress updates.
 */
package com.quariro.http.client.entity;

import com.quariro.http.callback.RequestCallBackHandler;

public interface UploadEntity {

	void setCallBackHandler(RequestCallBackHandler callBackHandler);

}
