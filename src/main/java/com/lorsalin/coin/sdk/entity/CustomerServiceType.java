package com.lorsalin.coin.sdk.entity;

/**
 * Which customer-service contact is asked for; its name is the server's type and the cache key.
 */
public enum CustomerServiceType {
    WITHDRAWAL, GENERAL
}
