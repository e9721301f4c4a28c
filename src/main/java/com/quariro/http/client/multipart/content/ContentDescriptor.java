/*
 * Describes a part's body for the headers MultipartEntity writes before it.
 */
package com.quariro.http.client.multipart.content;

/**
 * What a part's headers tell of its body.
 */
public interface ContentDescriptor {

    String getMimeType();

    /**
     * The body's charset, or null where it has none.
     */
    String getCharset();

    /**
     * Written as Content-Transfer-Encoding, only in STRICT mode.
     */
    String getTransferEncoding();

    /**
     * The body's length in bytes, or -1 where it is not known.
     */
    long getContentLength();

}
