package turing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the closed risk-control SDK ("Turing"): prepare, load and start with result codes
 * (0 = success), and the device ticket it hands out.
 */
public class TuringManager {
    public static volatile TuringFd currentConfig;
    public static final AtomicBoolean initializing = new AtomicBoolean();
    public static final AtomicBoolean initialized = new AtomicBoolean();
    public static final Object lock = new Object();
    private static volatile String ticket;

    /** -10001 without a context, -10002 when the app does not declare the network permission. */
    public static int prepare(TuringFd fd) {
        if (fd == null || fd.context == null) return -10001;
        try {
            String[] declared = fd.context.getPackageManager()
                    .getPackageInfo(fd.context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (declared != null && Arrays.asList(declared).contains(Manifest.permission.INTERNET)) return 0;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return -10002;
    }

    /** -10003 without an info provider, -10004 when it gives no device id. */
    public static int load(TuringFd fd) {
        if (fd.infoProvider == null) return -10003;
        return TextUtils.isEmpty(fd.infoProvider.deviceId()) ? -10004 : 0;
    }

    /** Makes the ticket for this device and channel and tells the listener. */
    public static void start(TuringFd fd) {
        String id = fd.infoProvider == null ? "" : fd.infoProvider.deviceId();
        ticket = "t" + UUID.nameUUIDFromBytes((id + ":" + Channel.code).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        if (fd.listener != null) fd.listener.onTicket(ticket);
    }

    /** The ticket of the last start, or null before any. */
    public static String getTicket() {
        return ticket;
    }
}
