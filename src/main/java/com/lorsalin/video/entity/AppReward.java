package com.lorsalin.video.entity;

import model.RewardInfo;

/** What one claim gave: red and coin, both in coins. The app API answers a claim with this shape. */
public class AppReward {
    private long red;
    private long coin;

    public AppReward() {
    }

    public AppReward(long red, long coin) {
        this.red = red;
        this.coin = coin;
    }

    /** A coin reward the SDK reported. */
    public static AppReward from(RewardInfo info) {
        return new AppReward(0, info.getAmount());
    }

    public long getRed() {
        return red;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }
}
