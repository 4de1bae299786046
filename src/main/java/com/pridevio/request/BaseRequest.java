/*
 * A subclass sets its URL, overrides run to call post, and maps the answer to a code for
 * notifyResult. post goes through NetworkUtils.request, which may notify CODE_TIMEOUT or
 * CODE_SESSION_INVALID itself before the subclass reports its own code.
 */
package com.pridevio.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A call to the server. run() does the call on a worker thread of RequestManager and reports
 * the result code through notifyResult, on the main thread.
 */
public abstract class BaseRequest implements Runnable {
    /** Answer of the server when the request took too long. */
    public static final int CODE_TIMEOUT = 122;
    /** Answer of the server when the session is no longer valid. */
    public static final int CODE_SESSION_INVALID = 185;

    /**
     * Null until the constructor or setUrl sets it; a post without it fails when NetworkUtils
     * builds the URL.
     */
    private String url;
    private OnResponseListener listener;
    private boolean useCache;
    /** The server's message of the last answer that was not done. */
    protected String serverMessage;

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

    /** Lets the answer come from the HTTP cache. */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    /**
     * Posts params and returns the answer when the server says done (flag 0); else null, with the
     * server's message, if any, in serverMessage.
     */
    protected JSONObject post(HashMap<String, String> params) throws Exception {
        String result = NetworkUtils.request(this, params);
        // A null or empty body, which is what any non-200 answer gives, becomes an empty object.
        // Its missing flag defaults to 1, so it counts as a failure, and serverMessage is set to
        // null.
        JSONObject answer = TextUtils.isEmpty(result) ? new JSONObject() : new JSONObject(result);
        // {"flag":0} returns the object, while {"flag":2,"msg":"x"} returns null with
        // serverMessage x; a body that is not JSON throws instead. On success, serverMessage keeps
        // its earlier value.
        if (answer.optInt("flag", 1) != 0) {
            serverMessage = answer.optString("msg", null);
            return null;
        }
        return answer;
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing here; each subclass supplies the call.
     */
    @Override
    public void run() {
    }

    /** Hands the result to the listener on the main thread, where screens change their views. */
    public void notifyResult(final int code, final BaseRequest request) {
        if (listener != null) {
            // Copied so that a result already posted still goes to the listener set at notify
            // time; with no listener, the result is dropped.
            final OnResponseListener target = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onResponse(code, request);
                }
            });
        }
    }
}
