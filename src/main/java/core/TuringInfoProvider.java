package core;

import android.app.Application;

import coin.sdk.SdkHelper;
import turing.TuringFd;

/**
 * Gives the risk SDK this device's id, loading the ids first when none is known yet.
 */
public class TuringInfoProvider implements TuringFd.InfoProvider {
    private final Application application;

    public TuringInfoProvider(Application application) {
        this.application = application;
    }

    @Override
    public String deviceId() {
        if (SdkHelper.getDeviceId() == null) SdkHelper.loadDeviceIds(application, null);
        return SdkHelper.getDeviceId();
    }
}
