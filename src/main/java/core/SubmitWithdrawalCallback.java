package core;

import callback.DataCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a coin tier withdrawal: true once the server has paid it.
 */
public class SubmitWithdrawalCallback extends ResultCallback<Boolean> {
    public SubmitWithdrawalCallback(DataCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    Boolean parse(JSONObject data) throws JSONException {
        return true;
    }
}
