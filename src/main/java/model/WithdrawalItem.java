package model;

import org.json.JSONObject;

/**
 * One withdrawal tier (red or coin): amount in cents, the code the server wants back, the stock
 * left for this user, and the conditions with their progress (0-100).
 */
public class WithdrawalItem {
    private long amount;
    private String code;
    private int stock;
    private boolean cash;
    private int progress;
    private int adCount;
    private int signDays;
    private long requiredCoin;
    private int loginDays;
    private int loginCount;
    private int levelRequire;
    private int level;

    public long getAmount() { return amount; }

    public String getCode() { return code; }

    public int getStock() { return stock; }

    public boolean isCash() { return cash; }

    public int getProgress() { return progress; }

    public int getAdCount() { return adCount; }

    public int getSignDays() { return signDays; }

    public long getRequiredCoin() { return requiredCoin; }

    public int getLoginDays() { return loginDays; }

    public int getLoginCount() { return loginCount; }

    public int getLevelRequire() { return levelRequire; }

    public int getLevel() { return level; }

    /** All conditions met and stock left. */
    public boolean isReady() { return progress >= 100 && stock > 0; }

    /** No stock left for this user. */
    public boolean isFinished() { return stock <= 0; }

    public static WithdrawalItem fromJson(JSONObject j) {
        WithdrawalItem w = new WithdrawalItem();
        w.amount = j.optLong("amount");
        w.code = j.optString("code");
        w.stock = j.optInt("stock");
        w.cash = j.optBoolean("cash");
        w.progress = j.optInt("progress");
        w.adCount = j.optInt("adCount");
        w.signDays = j.optInt("signDays");
        w.requiredCoin = j.optLong("requiredCoin");
        w.loginDays = j.optInt("loginDays");
        w.loginCount = j.optInt("loginCount");
        w.levelRequire = j.optInt("levelRequire");
        w.level = j.optInt("level");
        return w;
    }
}
