/*
 * Base of the typed answer handlers: HttpRequest calls onSuccess or onFailure on the main thread,
 * a subclass's parse turns the data object into T, and the wrapped DataCallback gets the result or
 * an AdError.
 */
package core;

import ad.AdError;
import callback.DataCallback;
import http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an answer's data into T for the DataCallback; server and network errors become AdError.
 */
abstract class ResultCallback<T> extends HttpCallback {
    private final DataCallback<T> callback;

    ResultCallback(DataCallback<T> callback) {
        this.callback = callback;
    }

    abstract T parse(JSONObject data) throws JSONException;

    @Override
    public void onSuccess(JSONObject data) {
        T result;
        try {
            result = parse(data);
        } catch (JSONException e) {
            // Parse errors use code -2, apart from the -1 that HttpRequest gives network and JSON
            // faults; return skips delivering a result.
            callback.onError(new AdError(-2, "bad answer: " + e.getMessage()));
            return;
        }
        callback.onSaveSucceeded(result);
    }

    @Override
    public void onFailure(int code, String msg) {
        // The server or HTTP code and message pass through unchanged.
        callback.onError(new AdError(code, msg));
    }
}
