// Stand-in for the closed ad SDK's entry point (aggregating ad network SDK); only the members the app calls.
package adsdk;

import android.content.Context;

public final class AdSdk {
    private static AdController controller;
    private static String userId;

    private AdSdk() {}

    /** Called once per application start; a new start gets a new controller with an empty cache. */
    public static synchronized void init(Context context) {
        controller = new AdController(context.getApplicationContext());
    }

    public static boolean isInitialized() {
        return controller != null;
    }

    public static AdController getController() {
        return controller;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    /** The network an ad came from, as the number the reward reports carry (0 = unknown). */
    public static int getSourceType(String adSource) {
        if (adSource == null) return 0;
        switch (adSource) {
            case "gdt": return 1;
            case "csj": return 2;
            case "ks": return 3;
            default: return 0;
        }
    }
}
