package com.pridevio.request;

/**
 * A call to the server. run() does the call on a worker thread of RequestManager and reports
 * the result code through notifyResult.
 */
public abstract class BaseRequest implements Runnable {
    /** Answer of the server when the request took too long. */
    public static final int CODE_TIMEOUT = 122;
    /** Answer of the server when the session is no longer valid. */
    public static final int CODE_SESSION_INVALID = 185;

    private String url;
    private OnResponseListener listener;

    public BaseRequest() {
    }

    public BaseRequest(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
    }

    public void notifyResult(int code, BaseRequest request) {
        if (listener != null) {
            listener.onResponse(code, request);
        }
    }
}
