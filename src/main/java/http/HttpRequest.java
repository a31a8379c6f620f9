/*
 * get or post hands the work to a shared pool; run opens the connection, writes the body for POST,
 * reads the whole answer and splits it into code, msg and data. It then posts the outcome to
 * CoinSdk's main handler. Only code 0 counts as success. Set needAuth before calling get or post,
 * since run reads it on the worker thread.
 */
package http;

import coin.sdk.CoinSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One HTTP call to the coin server on a background thread. POST sends the body as JSON, GET adds
 * its keys to the query. The token goes in the "at" header unless needAuth is false. The answer
 * {code, msg, data} reaches the callback on the main thread.
 */
public class HttpRequest {
    /**
     * Daemon threads keep a pending request from holding the process open; the cached pool grows
     * with concurrent requests.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "coin-http");
        t.setDaemon(true);
        return t;
    });

    /**
     * Read when the request runs, so it must be changed before get or post.
     */
    public boolean needAuth = true;
    private final String url;
    private final JSONObject body;
    private final HttpCallback callback;

    public HttpRequest(String url, JSONObject body, HttpCallback callback) {
        this.url = url;
        // A null body becomes empty, so get adds no query and post sends {}.
        this.body = body == null ? new JSONObject() : body;
        this.callback = callback;
    }

    public void get() {
        StringBuilder u = new StringBuilder(url);
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            // Uses ? for the first key only when the URL has none yet: "…/cs?type=A" with body
            // {x:1} becomes "…/cs?type=A&x=1", while a plain URL with keys a and b gets
            // "?a=…&b=…".
            u.append(u.indexOf("?") < 0 ? '?' : '&').append(android.net.Uri.encode(k))
                    .append('=').append(android.net.Uri.encode(body.opt(k).toString()));
        }
        EXECUTOR.execute(() -> run("GET", u.toString()));
    }

    public void post() {
        EXECUTOR.execute(() -> run("POST", url));
    }

    private void run(String method, String target) {
        int code;
        String msg;
        JSONObject data = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            // Reads the current token at send time, so a login that finishes before the request
            // runs is picked up.
            if (needAuth) c.setRequestProperty("at", CoinSdk.getInstance().getAccessToken());
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream; getInputStream would
            // throw for them.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                in.close();
            }
            c.disconnect();
            String text = buf.toString("UTF-8");
            // Only a non-200 answer with an empty body becomes an HTTP error; a non-200 with a
            // body is still parsed, and its code field decides.
            if (status != 200 && text.isEmpty()) {
                code = status;
                msg = "HTTP " + status;
            } else {
                // Text that is not a JSON object throws here and ends as code -1 in the catch.
                JSONObject answer = new JSONObject(text);
                // An answer without a code field counts as failure -1.
                code = answer.optInt("code", -1);
                msg = answer.optString("msg", "");
                data = answer.optJSONObject("data");
                // Success callbacks always receive an object, empty when the answer had no data.
                if (data == null) data = new JSONObject();
            }
        } catch (Exception e) {
            code = -1;
            // String.valueOf turns a null exception message into "null" instead of passing null
            // on.
            msg = String.valueOf(e.getMessage());
        }
        final int fCode = code;
        final String fMsg = msg;
        final JSONObject fData = data;
        CoinSdk.getInstance().getMainHandler().post(() -> {
            // onSuccess only for code 0; any other code, including HTTP statuses and -1, goes to
            // onFailure.
            if (fCode == 0) callback.onSuccess(fData);
            else callback.onFailure(fCode, fMsg);
        });
    }
}
