package model;

import org.json.JSONObject;

/**
 * A reward granted to the user: its amount in coins.
 */
public class RewardInfo {
    private final long amount;

    public RewardInfo(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    public static RewardInfo fromJson(JSONObject j) {
        return new RewardInfo(j.optLong("amount"));
    }
}
