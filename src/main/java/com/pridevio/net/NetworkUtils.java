/*
 * Checks the device's connection and sends the form posts of every BaseRequest. The connection
 * checks read only the active network, so isWifiConnected is false while mobile data is the active
 * network, even if Wi-Fi is also up. request merges the caller's params with the AuthSession keys,
 * form-encodes them, posts them to req.getUrl() and reads the answer as UTF-8 text. It can also
 * report to the request's listener: 185 on a 401 answer and 122 on a timeout. Each comes ahead of
 * the failure code that the request's own run reports afterwards.
 */
package com.pridevio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridevio.request.AuthSession;
import com.pridevio.request.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {
    /**
     * Used for both the connect and the read timeout, so each of those steps alone can take up to
     * 15 seconds before a SocketTimeoutException.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final int HTTP_UNAUTHORIZED = 401;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnectedTo(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnectedTo(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnectedTo(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * Posts params (null values left out) and the session, if any, to the request's URL and
     * returns the body, or null when the server answers with an error. A timeout is reported as
     * 122 and a refused session as 185, for every request alike.
     */
    public static String request(BaseRequest req, HashMap<String, String> params) throws Exception {
        // A copy, so the session keys added below never change the caller's map; they replace any
        // auth or id the caller put in params.
        HashMap<String, String> form = new HashMap<String, String>(params);
        AuthSession session = AuthSession.getInstance();
        // Both keys are added only when auth is set; id is read separately and, if null, is left
        // out by the loop below.
        if (session.getAuth() != null) {
            form.put("auth", session.getAuth());
            form.put("id", session.getId());
        }
        StringBuilder body = new StringBuilder();
        // Pairs follow HashMap order, which is not fixed; each key and value is encoded on its
        // own, so {"name": "a b"} becomes name=a+b.
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(req.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(req.isUseCache());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A 401 tells the listener 185 and then ends with null, like any other error status.
            int status = connection.getResponseCode();
            if (status == HTTP_UNAUTHORIZED) {
                req.notifyResult(BaseRequest.CODE_SESSION_INVALID, req);
                return null;
            }
            // Any status but 200 returns null without reading the body, and post then treats it as
            // a failed answer.
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream and, with a non-empty buffer, never returns
            // 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            req.notifyResult(BaseRequest.CODE_TIMEOUT, req);
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
