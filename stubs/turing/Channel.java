package turing;

/**
 * Stand-in for the closed risk-control SDK ("Turing"): the channel code the SDK is started with.
 */
public class Channel {
    public static int code;
}
