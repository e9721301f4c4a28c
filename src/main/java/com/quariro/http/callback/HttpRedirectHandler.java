/*
 * Interface that builds a follow-up request from an HTTP response.
 */
package com.quariro.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpRedirectHandler {
    HttpRequestBase getDirectRequest(HttpResponse response);
}
