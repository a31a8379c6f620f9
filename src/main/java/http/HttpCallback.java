package http;

import android.util.Log;

import org.json.JSONObject;

/**
 * Receives the answer of an {@link HttpRequest} on the main thread: the "data" object of a
 * successful answer, or the error code and message.
 */
public abstract class HttpCallback {
    public abstract void onSuccess(JSONObject data);

    public abstract void onFailure(int code, String msg);

    /** For a request whose answer nobody waits for: a failure is only logged, named by what. */
    public static HttpCallback logFailure(String what) {
        return new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.w("HttpCallback", what + " failed " + code + " " + msg);
            }
        };
    }
}
