package core;

import android.text.TextUtils;

import callback.CustomerServiceCallback;
import coin.sdk.CoinSdk;
import coin.sdk.SdkHelper;
import com.lorsalin.coin.sdk.entity.CustomerServiceType;
import http.HttpCallback;
import http.HttpRequest;
import report.Reporter;
import util.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK reports (init, ad action, install), the active ping, and the customer-service fetch.
 */
public class SdkUtil {
    /** Report types: 1 init, 2 ad action (both from CoinSdk), 3 package installed. */
    static final int REPORT_INSTALL = 3;

    public static void report(int type) {
        report(type, null);
    }

    static void report(int type, String pkg) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type).put("tpId", SdkHelper.getTpId()).put("device", SdkHelper.getDeviceInfo())
                    .put("ts", System.currentTimeMillis()).put("pkg", pkg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Reporter.send(event);
    }

    /** Tells the server the logged-in user is active (init = app start); nothing without a token. */
    public static void refresh(boolean init) {
        if (TextUtils.isEmpty(CoinSdk.getInstance().getAccessToken())) return;
        JSONObject body = new JSONObject();
        try {
            body.put("init", init).put("tpId", SdkHelper.getTpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(ApiUrls.build("https://api.example/api/v1/users/active"), body,
                HttpCallback.logFailure("active")).post();
    }

    /** Fetches the contact for a type; a non-empty one is cached under "lck_custsev_" + name. */
    public static void fetchCustomerService(CustomerServiceType type, CustomerServiceCallback cb) {
        HttpRequest request = new HttpRequest(ApiUrls.build("https://api.example/api/v1/users/cs?type=" + type.name()),
                new JSONObject(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String value = data.optString("value");
                if (!value.isEmpty()) SpHelper.getInstance().prefs.edit().putString("lck_custsev_" + type.name(), value).apply();
                cb.onResult(value);
            }

            @Override
            public void onFailure(int code, String msg) {
                cb.onResult("");
            }
        });
        request.needAuth = false;
        request.get();
    }
}
