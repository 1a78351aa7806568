/*
 * Sends a GET to the REST service and turns its JSON reply into a CommonResult. doGet builds the
 * URL from BASE_URL, the path and the encoded query, then runs the connection inside a FutureTask
 * on a new thread. It blocks in task.get() until read and parse return, and any exception thrown
 * there reaches the caller wrapped in an ExecutionException.
 */
package com.pelvolix.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * GET requests to the REST service. The callers run on the UI thread, so the request runs on a
 * worker thread and the caller waits for its result.
 */
public class RequestUtil {

    /**
     * The host comes from the mobo.host system property when set, so a run can point requests
     * elsewhere; the port is fixed.
     */
    public static final String BASE_URL = "http://" + System.getProperty("mobo.host", "203.0.113.10") + ":9080";

    public static CommonResult doGet(String path, Map<String, String> params)
            throws MalformedURLException, ExecutionException, InterruptedException {
        // The URL is built before the worker starts, so a malformed URL is thrown directly instead
        // of being wrapped.
        final URL url = new URL(BASE_URL + path + query(params));
        FutureTask<CommonResult> task = new FutureTask<CommonResult>(new Callable<CommonResult>() {
            @Override
            public CommonResult call() throws Exception {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setRequestMethod("GET");
                try {
                    // Codes of 400 and above read the error stream, so a failure reply's JSON body
                    // is still parsed rather than getInputStream throwing.
                    InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    return parse(read(is));
                } finally {
                    conn.disconnect();
                }
            }
        });
        new Thread(task).start();
        // There is no timeout on this wait itself; only the connection's connect and read timeouts
        // limit it.
        return task.get();
    }

    private static String query(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The first pair gets '?' and later ones get '&', in the map's iteration order;
                // for example {a=1, b=x y} gives ?a=1&b=x+y, and a null value gives b=.
                sb.append(sb.length() == 0 ? "?" : "&");
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
                sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream is) throws Exception {
        if (is == null) {
            // getErrorStream returns null when there is no body; the resulting empty string then
            // makes the JSONObject constructor in parse throw.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }

    private static CommonResult parse(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        Object data = json.opt("data");
        if (data == JSONObject.NULL) {
            data = null;
        }
        // getInt throws when code is missing or not a number, which fails the whole request.
        return new CommonResult(json.getInt("code"), data);
    }
}
