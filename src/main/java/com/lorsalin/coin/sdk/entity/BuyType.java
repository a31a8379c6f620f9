package com.lorsalin.coin.sdk.entity;

/**
 * How the user came to the app, as the server says (stored by ordinal: append only).
 */
public enum BuyType {
    UNKNOWN, NATURAL, PAID
}
