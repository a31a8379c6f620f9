// Stand-in for the closed ad SDK's ad controller: loads one ad per request into a per-sid cache and
// "plays" a cached ad by calling the show listener as the real SDK does after the user watched it.
package adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import com.fun.ad.sdk.FunNativeAd2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AdController {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<AdInfo>> cache = new HashMap<>();
    private long nextId = 1;
    /** While set, every load fails with this message (the way a test asks for a failed load). */
    public volatile String failLoads;

    AdController(Context context) {}

    public boolean isReady(String sid) {
        List<AdInfo> ads = cache.get(sid);
        return ads != null && !ads.isEmpty();
    }

    /** Answers on the main thread, like the network-backed SDK. */
    public void load(Context context, AdRequest request, LoadListener listener) {
        String sid = request.sid;
        String error = failLoads;
        main.post(() -> {
            if (error != null) {
                listener.onAdLoadError(sid, -1, error);
                return;
            }
            long id = nextId++;
            cache.computeIfAbsent(sid, k -> new ArrayList<>()).add(new AdInfo(sid, "ad-" + id, id, "standin", "video"));
            listener.onAdLoaded(sid);
        });
    }

    /** Plays the oldest cached ad of the sid: shown, rewarded, verified with a trade number, closed. */
    public void show(Activity activity, ViewGroup container, String sid, ShowListener listener) {
        List<AdInfo> ads = cache.get(sid);
        AdInfo ad = ads == null || ads.isEmpty() || activity.isFinishing() ? null : ads.remove(0);
        main.post(() -> {
            if (ad == null) {
                listener.onAdFailed(sid);
                return;
            }
            String extra = "{\"adId\":\"" + ad.adId + "\"}";
            listener.onAdShown(sid);
            listener.onAdRewarded(sid, ad.adSource, ad.adId, ad.adType, extra);
            listener.onAdVerified(sid, true, ad.adSource, 0, "TN" + System.currentTimeMillis() + ad.tid,
                    UUID.randomUUID().toString(), extra, "");
            listener.onAdClosed(sid, ad.adSource, ad.adId, ad.adType, extra);
        });
    }

    public List<AdInfo> getCachedAds(String sid) {
        List<AdInfo> ads = cache.get(sid);
        return ads == null ? new ArrayList<>() : new ArrayList<>(ads);
    }

    /** Takes a cached ad of the sid as a native ad, or null when none is loaded. */
    public FunNativeAd2 getNativeAd(String sid) {
        List<AdInfo> ads = cache.get(sid);
        if (ads == null || ads.isEmpty()) return null;
        AdInfo ad = ads.remove(0);
        return new FunNativeAd2("Sponsored " + ad.adId, "An ad from " + ad.adSource + " for slot " + sid);
    }

    public void destroy(String sid) {
        cache.remove(sid);
    }
}
