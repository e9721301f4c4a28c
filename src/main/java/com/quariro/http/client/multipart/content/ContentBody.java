/*
 * Content of one multipart part: a descriptor with a filename, written to a stream, taking
 * callback info from MultipartEntity.
 */
package com.quariro.http.client.multipart.content;

import com.quariro.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    String getFilename();

    void writeTo(OutputStream out) throws IOException;

	void setCallBackInfo(MultipartEntity.CallBackInfo callbackInfo);

}
