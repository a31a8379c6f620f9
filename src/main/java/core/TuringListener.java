package core;

import coin.sdk.SdkHelper;
import turing.TuringFd;

/**
 * Keeps the ticket the risk SDK hands out when it starts.
 */
public class TuringListener implements TuringFd.Listener {
    @Override
    public void onTicket(String ticket) {
        SdkHelper.setTuringId(ticket);
    }
}
