package turing;

import android.content.Context;

/**
 * Stand-in for the closed risk-control SDK ("Turing"): a configuration made from its Builder.
 */
public class TuringFdBuilder extends TuringFd {
    public TuringFdBuilder(Builder b) {
        super(b.context, "https://turing.example/", b.channel, false, b.listener, b.infoProvider);
    }

    public static class Builder {
        final Context context;
        final Listener listener;
        public int channel;
        public InfoProvider infoProvider;

        public Builder(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }
    }
}
