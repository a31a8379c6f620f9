/*
 * Adapts the withdrawal answer for a DataCallback: ResultCallback handles errors, and this
 * subclass only builds the WithdrawalResult from the data object.
 */
package core;

import callback.DataCallback;
import model.WithdrawalResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a whole-balance (or given amount) coin withdrawal.
 */
public class ApplyWithdrawalCallback extends ResultCallback<WithdrawalResult> {
    public ApplyWithdrawalCallback(DataCallback<WithdrawalResult> callback) {
        super(callback);
    }

    @Override
    WithdrawalResult parse(JSONObject data) throws JSONException {
        // Missing fields come back as zero because fromJson reads them with optLong and optInt.
        return WithdrawalResult.fromJson(data);
    }
}
