/*
 * Holds the withdrawal rules read from the server answer, one field per key.
 */
package model;

import org.json.JSONObject;

/**
 * The server's withdrawal rules: least whole-balance withdrawal and daily limits (cents), coin rate.
 */
public class WithdrawalConfig {
    public long goldThreshold;
    /**
     * The conversion rate comes from the server, not from a constant here.
     */
    public long coinsPerYuan;
    public int dailyCount;
    public long dailyAmount;
    public long wxDailyAmount;

    public static WithdrawalConfig fromJson(JSONObject j) {
        WithdrawalConfig c = new WithdrawalConfig();
        c.goldThreshold = j.optLong("goldThreshold");
        c.coinsPerYuan = j.optLong("coinsPerYuan");
        c.dailyCount = j.optInt("dailyCount");
        c.dailyAmount = j.optLong("dailyAmount");
        c.wxDailyAmount = j.optLong("wxDailyAmount");
        // Every absent key comes back as 0, so a zero limit can also mean the server sent none.
        return c;
    }
}
