package turing;

import android.content.Context;

/**
 * Stand-in for the closed risk-control SDK ("Turing"): one start configuration.
 */
public class TuringFd {
    /** Told the device ticket once the SDK has started. */
    public interface Listener {
        void onTicket(String ticket);
    }

    /** Gives the SDK the host app's device id. */
    public interface InfoProvider {
        String deviceId();
    }

    public final Context context;
    public final String url;
    public final int channelCode;
    public final boolean extended;
    public final Listener listener;
    public final InfoProvider infoProvider;

    TuringFd(Context context, String url, int channelCode, boolean extended, Listener listener, InfoProvider infoProvider) {
        this.context = context;
        this.url = url;
        this.channelCode = channelCode;
        this.extended = extended;
        this.listener = listener;
        this.infoProvider = infoProvider;
    }
}
