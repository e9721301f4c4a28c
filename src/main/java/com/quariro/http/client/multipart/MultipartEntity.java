/*
 * Builds a multipart/form-data request body from named parts and writes it while reporting upload
 * progress. addPart gives each body the shared CallBackInfo, so the bodies and this class add to
 * one byte counter, pos, as they write; writeTo sets totalLength from getContentLength before the
 * first byte. Part heads and the closing line come from the same methods for counting and for
 * writing, so the computed length matches the bytes sent. If any body's length is unknown the
 * whole length is -1 and the entity reports itself chunked and streaming.
 */
package com.quariro.http.client.multipart;

import com.quariro.http.callback.RequestCallBackHandler;
import com.quariro.http.client.entity.UploadEntity;
import com.quariro.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data entity whose upload reports its progress.
 */
public class MultipartEntity implements HttpEntity, UploadEntity {

    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final String CRLF = "\r\n";

    private final HttpMultipartMode mode;
    private final String boundary;
    private final List<String> names = new ArrayList<String>();
    private final List<ContentBody> bodies = new ArrayList<ContentBody>();
    /**
     * One instance per entity, shared by every part added to it.
     */
    private final CallBackInfo callBackInfo = new CallBackInfo();

    /**
     * The progress of one upload, shared with each part's body.
     */
    public static class CallBackInfo {
        public RequestCallBackHandler callBackHandler;
        public long totalLength;
        public long pos;

        /**
         * Reports the progress; false means the upload is to stop.
         */
        public boolean doCallBack(boolean forceUpdateUI) {
            // With no handler the upload always continues.
            return callBackHandler == null
                    || callBackHandler.updateProgress(totalLength, pos, forceUpdateUI);
        }
    }

    public MultipartEntity(HttpMultipartMode mode) {
        this.mode = mode;
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        // 32 random characters from the 64 in BOUNDARY_CHARS make the boundary unlikely to occur
        // inside a part's content.
        for (int i = 0; i < 32; i++) {
            sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
        }
        this.boundary = sb.toString();
    }

    public void addPart(String name, ContentBody body) {
        // Setting the shared progress info here is what lets the body count its bytes in writeTo,
        // so every body must be added through addPart.
        body.setCallBackInfo(callBackInfo);
        names.add(name);
        bodies.add(body);
    }

    @Override
    public void setCallBackHandler(RequestCallBackHandler callBackHandler) {
        callBackInfo.callBackHandler = callBackHandler;
    }

    /**
     * The boundary line and headers written before the body of part i.
     */
    private byte[] partHead(int i) {
        ContentBody body = bodies.get(i);
        StringBuilder sb = new StringBuilder("--").append(boundary).append(CRLF);
        sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
        if (body.getFilename() != null) {
            sb.append("; filename=\"").append(body.getFilename()).append('"');
        }
        sb.append(CRLF);
        // Content-Type is written for every part in STRICT mode, otherwise only for file parts.
        if (mode == HttpMultipartMode.STRICT || body.getFilename() != null) {
            sb.append("Content-Type: ").append(body.getMimeType());
            if (body.getCharset() != null) {
                sb.append("; charset=").append(body.getCharset());
            }
            sb.append(CRLF);
        }
        if (mode == HttpMultipartMode.STRICT) {
            sb.append("Content-Transfer-Encoding: ").append(body.getTransferEncoding()).append(CRLF);
        }
        // The extra CRLF is the blank line ending the headers. Example outside STRICT mode: a part
        // named a with no filename gives a 36-byte boundary line, 42 bytes of Content-Disposition
        // and 2 for the blank line, 80 bytes in all.
        return sb.append(CRLF).toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] closing() {
        return ("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public long getContentLength() {
        // Example, same mode: one text part named a holding hi is 80 + 2 + 2 bytes plus the
        // 38-byte closing line, 122 in all.
        long length = closing().length;
        for (int i = 0; i < bodies.size(); i++) {
            long bodyLength = bodies.get(i).getContentLength();
            if (bodyLength < 0) {
                // One unknown body length makes the whole length unknown.
                return -1;
            }
            length += partHead(i).length + bodyLength + CRLF.length();
        }
        return length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Counting restarts at 0 on each write; the forced first report lets the handler stop
        // before anything is sent.
        callBackInfo.totalLength = getContentLength();
        callBackInfo.pos = 0;
        if (!callBackInfo.doCallBack(true)) {
            // Stopping is reported as an IOException, which ends the write.
            throw new IOException("stop");
        }
        for (int i = 0; i < bodies.size(); i++) {
            write(out, partHead(i));
            bodies.get(i).writeTo(out);
            // The CRLF after each body precedes the next boundary line, as counted in
            // getContentLength.
            write(out, CRLF.getBytes(StandardCharsets.UTF_8));
        }
        write(out, closing());
        out.flush();
        // A final forced report, with pos now equal to totalLength when the length is known.
        callBackInfo.doCallBack(true);
    }

    private void write(OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
        callBackInfo.pos += bytes.length;
    }

    @Override
    public boolean isRepeatable() {
        // A known length is taken as repeatable; an unknown one makes the entity chunked and
        // streaming.
        return getContentLength() >= 0;
    }

    @Override
    public boolean isChunked() {
        return !isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return !isRepeatable();
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() {
        // The body can only be sent through writeTo.
        throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
    }

    @Override
    @Deprecated
    public void consumeContent() {
    }
}
