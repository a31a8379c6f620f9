package turing;

/**
 * Stand-in for the closed risk-control SDK ("Turing"): holds the configuration that was started.
 */
public class TuringHolder {
    public static final TuringHolder instance = new TuringHolder();
    public volatile TuringFd config;
}
