/*
 * Two modes for a multipart entity: strict or browser compatible.
 */
package com.quariro.http.client.multipart;

public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
