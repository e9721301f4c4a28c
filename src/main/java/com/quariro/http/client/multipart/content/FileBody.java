/*
 * Streams a file from disk as one multipart part, adding each chunk to the shared progress counter
 * and letting the handler stop the upload between chunks.
 */
package com.quariro.http.client.multipart.content;

import com.quariro.http.client.multipart.MultipartEntity;
import com.quariro.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file part, sent under the file's name as application/octet-stream unless a type is given.
 */
public class FileBody implements ContentBody {

    private final File file;
    private final String mimeType;
    private MultipartEntity.CallBackInfo callBackInfo;

    public FileBody(File file) {
        this(file, "application/octet-stream");
    }

    public FileBody(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    @Override
    public String getFilename() {
        return file.getName();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // setCallBackInfo, done by MultipartEntity.addPart, must run before writeTo, which uses
        // callBackInfo on every chunk.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                callBackInfo.pos += len;
                // forceUpdateUI is false between chunks; a false result stops the upload, and the
                // finally block still closes the file.
                if (!callBackInfo.doCallBack(false)) {
                    throw new IOException("stop");
                }
            }
            out.flush();
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    @Override
    public void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        // binary because the file's bytes are sent unchanged.
        return "binary";
    }

    @Override
    public long getContentLength() {
        // Read from the file each time it is called, so MultipartEntity's length matches only if
        // the file does not change before it is written.
        return file.length();
    }
}
