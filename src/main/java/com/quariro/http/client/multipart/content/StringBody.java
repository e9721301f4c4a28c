/*
 * Holds text as bytes encoded once in the constructor, so the length reported and the bytes
 * written are always the same.
 */
package com.quariro.http.client.multipart.content;

import com.quariro.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A text part: text/plain in UTF-8 unless another charset is given.
 */
public class StringBody implements ContentBody {

    private final byte[] content;
    private final Charset charset;
    private MultipartEntity.CallBackInfo callBackInfo;

    public StringBody(String text) {
        this(text, StandardCharsets.UTF_8);
    }

    public StringBody(String text, Charset charset) {
        // Example: "é" is 2 bytes in UTF-8 and 1 in ISO-8859-1.
        this.content = text.getBytes(charset);
        this.charset = charset;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
        // The whole text is one write and one progress report; callBackInfo must have been set by
        // addPart first.
        callBackInfo.pos += content.length;
        if (!callBackInfo.doCallBack(false)) {
            throw new IOException("stop");
        }
        out.flush();
    }

    @Override
    public void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public String getCharset() {
        // The charset's canonical name, e.g. UTF-8, goes into the part's Content-Type header
        // whenever one is written.
        return charset.name();
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public long getContentLength() {
        return content.length;
    }
}
