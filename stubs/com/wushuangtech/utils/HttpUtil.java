// Stand-in for the TTT RTC SDK's HttpUtil (com.wushuangtech, local AAR, not served): working replacement
// with only the members this app calls. A real HTTP GET on a background thread; the body (2xx) or the
// error goes to the CallBack on the main thread.
package com.wushuangtech.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {


    public abstract static class CallBack {
        private final String mTag;

        public CallBack(String tag) {
            mTag = tag;
        }

        public String getTag() {
            return mTag;
        }

        public abstract void onRequestComplete(String result);

        public abstract void onRequestError(String message);
    }

    public static void doGetAsyn(String urlStr, int timeoutMs, CallBack callBack) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urlStr).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                int code = connection.getResponseCode();
                if (code / 100 != 2) throw new java.io.IOException("HTTP " + code);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                }
                String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                if (callBack != null) new Handler(Looper.getMainLooper()).post(() -> callBack.onRequestComplete(body));
            } catch (Exception e) {
                String message = e.toString();
                if (callBack != null) new Handler(Looper.getMainLooper()).post(() -> callBack.onRequestError(message));
            } finally {
                if (connection != null) connection.disconnect();
            }
        }, "HttpUtil-get").start();
    }
}
