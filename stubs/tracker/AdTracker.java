package tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the closed ad-tracking SDK that is told of each closed ad. It keeps every call as
 * {deviceId, adSource, adId, adType} in {@link #tracked} so a test can read it.
 */
public final class AdTracker {
    private static final AdTracker INSTANCE = new AdTracker();

    public final List<String[]> tracked = Collections.synchronizedList(new ArrayList<>());

    public static AdTracker getInstance() {
        return INSTANCE;
    }

    public void trackAd(String deviceId, String adSource, String adId, String adType) {
        tracked.add(new String[]{deviceId, adSource, adId, adType});
    }
}
