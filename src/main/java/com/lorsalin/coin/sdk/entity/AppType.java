package com.lorsalin.coin.sdk.entity;

/**
 * Kind of app package the server assigns to the user (stored by ordinal: append only).
 */
public enum AppType {
    UNKNOWN, RED, COIN
}
