/*
 * Parses the withdrawal-rules answer into a WithdrawalConfig that ResultCallback passes on to the
 * caller.
 */
package core;

import callback.DataCallback;
import model.WithdrawalConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the withdrawal rules.
 */
public class WithdrawalConfigCallback extends ResultCallback<WithdrawalConfig> {
    public WithdrawalConfigCallback(DataCallback<WithdrawalConfig> callback) {
        super(callback);
    }

    @Override
    WithdrawalConfig parse(JSONObject data) throws JSONException {
        // Absent keys read as zero, since fromJson uses optLong and optInt.
        return WithdrawalConfig.fromJson(data);
    }
}
