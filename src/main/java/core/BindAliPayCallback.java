package core;

import callback.DataCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of binding the Alipay account: true once the server has stored it.
 */
public class BindAliPayCallback extends ResultCallback<Boolean> {
    public BindAliPayCallback(DataCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    Boolean parse(JSONObject data) throws JSONException {
        return true;
    }
}
