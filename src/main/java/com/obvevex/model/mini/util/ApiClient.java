package com.obvevex.model.mini.util;

import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.model.mini.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import core.framework.app.common.thread.ThreadUtils;

/**
 * GET requests to the template server. Callbacks run on the worker thread that made the request.
 */
public class ApiClient {
    /** The request in flight, so a cancel can disconnect it. */
    private static volatile HttpURLConnection currentCall;

    public interface ResultCallback {
        void onSuccess(String json);

        void onFailure(Exception e);
    }

    public static void getFormworkDetail(String id, ResultCallback callback) {
        get("template/detail?id=" + id, callback);
    }

    public static void getAdFormworkList(ResultCallback callback) {
        get("template/list", callback);
    }

    /** Disconnects the request in flight; its callback then gets a failure. */
    public static void cancelCurrentCall() {
        HttpURLConnection call = currentCall;
        if (call != null) call.disconnect();
    }

    private static void get(String route, ResultCallback callback) {
        ThreadUtils.runOnWorkThread(() -> {
            HttpURLConnection conn = null;
            String body;
            try {
                String host = MyApplication.appContext.getString(R.string.api_host);
                conn = (HttpURLConnection) new URL(host + route).openConnection();
                currentCall = conn;
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    FileUtils.copy(in, out);
                }
                body = out.toString(StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            } finally {
                if (conn != null) {
                    if (currentCall == conn) currentCall = null;
                    conn.disconnect();
                }
            }
            callback.onSuccess(body);
        });
    }
}
