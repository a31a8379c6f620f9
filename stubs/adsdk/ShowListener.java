// Stand-in for the closed ad SDK's show listener (interstitial, reward video).
package adsdk;

public interface ShowListener {
    default void onAdShown(String sid) {}

    default void onAdRewarded(String sid, String adSource, String adId, String adType, String extra) {}

    default void onAdClosed(String sid, String adSource, String adId, String adType, String extra) {}

    default void onAdVerified(String sid, boolean verified, String adSource, int code, String tradeNo,
                              String traceId, String extraOne, String extraTwo) {}

    /** The ad could not be shown (none loaded for the sid, or it expired). */
    default void onAdFailed(String sid) {}
}
