/*
 * Builds the caller's list of past withdrawals from the records array of the answer.
 */
package core;

import callback.DataCallback;
import model.WithdrawalRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the withdrawal records, newest first.
 */
public class WithdrawalRecordCallback extends ResultCallback<List<WithdrawalRecord>> {
    public WithdrawalRecordCallback(DataCallback<List<WithdrawalRecord>> callback) {
        super(callback);
    }

    @Override
    List<WithdrawalRecord> parse(JSONObject data) throws JSONException {
        // getJSONArray throws when records is absent, so the caller then gets AdError -2 instead
        // of an empty list.
        JSONArray a = data.getJSONArray("records");
        List<WithdrawalRecord> list = new ArrayList<>();
        // Records keep the order the server sends them in.
        for (int i = 0; i < a.length(); i++) list.add(WithdrawalRecord.fromJson(a.getJSONObject(i)));
        return list;
    }
}
