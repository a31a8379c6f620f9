package model;

import org.json.JSONObject;

/**
 * One past withdrawal: type "red"/"coin", amount in cents, channel (1 Alipay, 0 WeChat), status,
 * time in ms.
 */
public class WithdrawalRecord {
    public long id;
    public String type;
    public long amount;
    public int channel;
    public int status;
    public long time;

    public static WithdrawalRecord fromJson(JSONObject j) {
        WithdrawalRecord r = new WithdrawalRecord();
        r.id = j.optLong("id");
        r.type = j.optString("type");
        r.amount = j.optLong("amount");
        r.channel = j.optInt("channel");
        r.status = j.optInt("status");
        r.time = j.optLong("time");
        return r;
    }
}
