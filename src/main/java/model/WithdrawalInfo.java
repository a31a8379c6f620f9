/*
 * Splits the tier answer into red and coin WithdrawalItem lists and reads the threshold.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The withdrawal screen's tiers: red tiers, coin tiers, and the least whole-balance coin
 * withdrawal (goldThreshold, cents).
 */
public class WithdrawalInfo {
    public List<WithdrawalItem> redItems;
    public List<WithdrawalItem> coinItems;
    public long goldThreshold;

    public static WithdrawalInfo fromJson(JSONObject j) {
        WithdrawalInfo w = new WithdrawalInfo();
        // The red key fills redItems and the coin key fills coinItems; each list keeps the
        // server's order.
        w.redItems = items(j.optJSONArray("red"));
        w.coinItems = items(j.optJSONArray("coin"));
        w.goldThreshold = j.optLong("goldThreshold");
        return w;
    }

    private static List<WithdrawalItem> items(JSONArray a) {
        List<WithdrawalItem> list = new ArrayList<>();
        // A null array gives an empty list, so callers never get a null list from fromJson.
        for (int i = 0; a != null && i < a.length(); i++) list.add(WithdrawalItem.fromJson(a.optJSONObject(i)));
        return list;
    }
}
