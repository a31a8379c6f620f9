/*
 * Parses the withdrawal-tier answer into a WithdrawalInfo that ResultCallback delivers to the
 * caller.
 */
package core;

import callback.DataCallback;
import model.WithdrawalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the withdrawal tiers.
 */
public class WithdrawalCallback extends ResultCallback<WithdrawalInfo> {
    public WithdrawalCallback(DataCallback<WithdrawalInfo> callback) {
        super(callback);
    }

    @Override
    WithdrawalInfo parse(JSONObject data) throws JSONException {
        // A missing red or coin array becomes an empty list rather than null.
        return WithdrawalInfo.fromJson(data);
    }
}
