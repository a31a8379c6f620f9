package model;

import org.json.JSONObject;

/**
 * A done withdrawal: amount paid in cents, pay channel (1 Alipay, 0 WeChat), coins taken.
 */
public class WithdrawalResult {
    public long amount;
    public int payChannel;
    public long coin;

    public static WithdrawalResult fromJson(JSONObject j) {
        WithdrawalResult r = new WithdrawalResult();
        r.amount = j.optLong("amount");
        r.payChannel = j.optInt("payChannel");
        r.coin = j.optLong("coin");
        return r;
    }
}
