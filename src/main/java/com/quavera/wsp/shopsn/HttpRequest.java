/*
 * Sends a form-encoded POST on a new thread and delivers the outcome on the main thread. send
 * starts the thread. post builds the body from params, applies headers and reads the whole
 * response, and any IOException becomes ok=false with the exception text as the result.
 * setCallback must be called before send, since the callback field is only read when the result is
 * delivered.
 */
package com.quavera.wsp.shopsn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * 表单 POST 请求: 子线程发送, 主线程回调; 失败时 result 说明原因
 */
public class HttpRequest {
    public interface Callback {
        void onResult(boolean ok, String result);
    }

    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private Callback callback;

    public HttpRequest(Context context, String url, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.params = params;
        this.headers = headers;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                boolean ok = false;
                try {
                    result = post();
                    ok = true;
                } catch (IOException e) {
                    // The failure text is IOException.toString(), e.g. "java.io.IOException: HTTP
                    // 500 <url>" for a non-200 answer. Only IOException is turned into an ok=false
                    // result.
                    result = e.toString();
                }
                final boolean success = ok;
                final String text = result;
                // The values are copied into final locals above so the main-thread Runnable can
                // capture them. Posting to a Handler on the main Looper runs onResult on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(success, text);
                    }
                });
            }
        }).start();
    }

    private String post() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries are joined as k=v in the map's iteration order, with & before every entry
            // but the first. For example, {a:"1 2", b:"x"} gives a=1+2&b=x, since URLEncoder
            // writes a space as +.
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // These are set after Content-Type, so a Content-Type entry in headers replaces the
            // form type.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            // The \A delimiter makes the whole stream a single token. An empty body has no token
            // and gives "".
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
