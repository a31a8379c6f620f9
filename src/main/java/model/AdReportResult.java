package model;

import org.json.JSONObject;

/**
 * What an ad report earned (coin, red; coins) and the balances after it.
 */
public class AdReportResult {
    public long coin;
    public long red;
    public long coinBalance;
    public long redBalance;

    public static AdReportResult fromJson(JSONObject j) {
        AdReportResult r = new AdReportResult();
        r.coin = j.optLong("coin");
        r.red = j.optLong("red");
        r.coinBalance = j.optLong("coinBalance");
        r.redBalance = j.optLong("redBalance");
        return r;
    }
}
