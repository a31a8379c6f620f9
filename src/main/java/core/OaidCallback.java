package core;

import android.app.Application;
import android.text.TextUtils;

import coin.sdk.SdkHelper;
import com.fun.openid.sdk.FunOpenIDSdk;

/**
 * Keeps the OAID the OAID SDK answers and refreshes the device info that carries it.
 */
public class OaidCallback implements FunOpenIDSdk.OnGetOaidListener {
    private final Application application;

    public OaidCallback(Application application) {
        this.application = application;
    }

    @Override
    public void onGetOaid(String oaid) {
        if (TextUtils.isEmpty(oaid)) return;
        SdkHelper.setOaid(oaid);
        SdkHelper.refreshDeviceInfo(application);
    }
}
