package http;

import org.json.JSONObject;

/**
 * Receives the answer of an {@link HttpRequest} on the main thread: the "data" object of a
 * successful answer, or the error code and message.
 */
public abstract class HttpCallback {
    public abstract void onSuccess(JSONObject data);

    public abstract void onFailure(int code, String msg);
}
