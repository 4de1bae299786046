/*
 * The one callback every request uses to report its numeric outcome together with itself.
 */
package com.pridevio.request;

/**
 * Receives the result code of a request, on the thread the request ran on.
 */
public interface OnResponseListener {
    void onResponse(int code, BaseRequest request);
}
