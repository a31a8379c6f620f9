package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

/**
 * Risk checks from what the device shows: accessibility services, su binaries, emulator or
 * app-cloning signs.
 */
public class DeviceInfo {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/su/bin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/app/Superuser.apk"};

    /** True when accessibility is on and at least one service is enabled (auto-clickers use it). */
    public static boolean isAllyApp(Context context) {
        if (context == null) return false;
        int on = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return on == 1 && !TextUtils.isEmpty(services);
    }

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** True on an emulator, or when the app runs inside another app's container (cloned app). */
    public static boolean isVirtualEnv(Context context) {
        String fp = String.valueOf(Build.FINGERPRINT);
        String hw = String.valueOf(Build.HARDWARE);
        if (fp.startsWith("generic") || fp.contains("emulator") || fp.contains("vbox")
                || hw.contains("goldfish") || hw.contains("ranchu")
                || String.valueOf(Build.MODEL).contains("Android SDK built for")
                || String.valueOf(Build.PRODUCT).startsWith("sdk")) {
            return true;
        }
        if (context == null) return false;
        String dataDir = context.getApplicationInfo().dataDir;
        String pkg = context.getPackageName();
        // A cloned app's data lives under the host app's directory, not under its own package.
        return dataDir != null && !dataDir.contains(pkg);
    }
}
