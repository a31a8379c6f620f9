// Stand-in for the closed ad SDK's load listener.
package adsdk;

public interface LoadListener {
    void onAdLoaded(String sid);

    void onAdLoadError(String sid, int code, String message);
}
