/*
 * Runs a single HTTP call on a new thread with HttpURLConnection: a POST of URL-encoded form
 * fields when params are given, otherwise a GET. It allows 10 s to connect and 20 s to read, turns
 * statuses of 400 and up into failures and reads the body as UTF-8. The result or exception is
 * posted to the main looper, so callbacks may touch views.
 */
package com.mivanix.tickets.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivanix.tickets.Custom.LoadingDialog;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One request to the server, made off the main thread; the answer comes back on the main thread.
 * With the loader flag a LoadingDialog shows meanwhile and the WithLoader callbacks get it.
 */
public class ApiRequest {
    /**
     * A request made with the loader flag needs the WithLoader pair overridden, since only they
     * receive its result and the dialog.
     */
    public interface ApiCallback {
        void onResponse(String response, int code);

        void onFailure(Exception e, int code);

        default void onResponseWithLoader(String response, int code, LoadingDialog loading) {
        }

        default void onFailureWithLoader(Exception e, int code, LoadingDialog loading) {
        }
    }

    /**
     * Must be set before execute(); it is read on the main thread when the answer arrives.
     */
    public ApiCallback callback;
    private final Context context;
    private final String url;
    private final ArrayList<NameValuePair> params;
    private final boolean loader;

    /** Posts the params as a form. */
    public ApiRequest(Context context, String url, ArrayList<NameValuePair> params, boolean loader) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.loader = loader;
    }

    /** Gets the url. */
    public ApiRequest(Context context, String url, boolean loader) {
        this(context, url, (ArrayList<NameValuePair>) null, loader);
    }

    /** Gets the base url joined to the query. */
    public ApiRequest(Context context, String baseUrl, String query, Boolean loader) {
        this(context, baseUrl + query, loader.booleanValue());
    }

    public void execute() {
        // The dialog is created and shown on the calling thread, before the worker thread starts.
        final LoadingDialog loading = loader ? new LoadingDialog(context) : null;
        if (loading != null)
            loading.show();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays 0 when the failure comes before a status is read, such as a bad URL or a
            // refused connection, so callbacks then see code 0.
            int code = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                if (params != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        // The body must be written before getResponseCode(), which sends the
                        // request and waits for the status.
                        out.write(encode(params).getBytes("UTF-8"));
                    }
                }
                code = connection.getResponseCode();
                // The error body is not read; the callback gets an IOException naming the code,
                // and the code itself.
                if (code >= 400)
                    throw new IOException("HTTP " + code + " from " + url);
                final String response = read(connection.getInputStream());
                final int status = code;
                main.post(() -> {
                    if (loading != null)
                        callback.onResponseWithLoader(response, status, loading);
                    else
                        callback.onResponse(response, status);
                });
            } catch (Exception e) {
                final int status = code;
                main.post(() -> {
                    if (loading != null)
                        callback.onFailureWithLoader(e, status, loading);
                    else
                        callback.onFailure(e, status);
                });
            }
        }).start();
    }

    /**
     * Builds a form body: each name and value is percent-encoded as UTF-8, a null value becomes
     * empty, and pairs are joined with '&'; for example, q with "a b" and n with 1 gives
     * "q=a+b&n=1". An empty list gives "".
     */
    static String encode(ArrayList<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; try-with-resources
            // closes the stream either way.
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
