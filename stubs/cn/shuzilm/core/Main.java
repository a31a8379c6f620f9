package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the closed device-id SDK (shuzilm): init with the app's key, then a device id made
 * from that key and the device's ANDROID_ID (package name when the device has none).
 */
public class Main {
    private static volatile String id;

    public static void init(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) throw new IllegalArgumentException("context and key required");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = key + ":" + (TextUtils.isEmpty(androidId) ? context.getPackageName() : androidId);
        id = "D" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** Null before init. */
    public static String getId() {
        return id;
    }
}
