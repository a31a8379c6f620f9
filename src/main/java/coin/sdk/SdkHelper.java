package coin.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import callback.DataCallback;
import cn.shuzilm.core.Main;
import turing.TuringManager;
import util.SpHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device ids the SDK sends: ANDROID_ID (or an id made once and kept), OAID, the device-id
 * SDK's id and the risk SDK's ticket. Kept in memory and in the SDK's preferences.
 */
public class SdkHelper {
    private static volatile String deviceId, oaid, shuzilmId, turingId;
    private static volatile JSONObject deviceInfo = new JSONObject();

    /** The id the server knows this device by: risk ticket, else device-id SDK id, else OAID, else device id. */
    public static String getTpId() {
        for (String id : new String[]{turingId, shuzilmId, oaid, deviceId}) {
            if (!TextUtils.isEmpty(id)) return id;
        }
        return "";
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static JSONObject getDeviceInfo() {
        return deviceInfo;
    }

    public static void setOaid(String value) {
        oaid = save("lck_oaid", value);
    }

    public static void setTuringId(String value) {
        turingId = save("lck_tid", value);
    }

    public static void fetchShuzilmId(DataCallback<String> cb) {
        shuzilmId = save("lck_szid", Main.getId());
    }

    public static void fetchTuringId(DataCallback<String> cb) {
        setTuringId(TuringManager.getTicket());
    }

    /** Reads ANDROID_ID (a device without one gets a random id kept in prefs) and the ids saved before. */
    public static void loadDeviceIds(Context context, DataCallback<String> cb) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SpHelper.getInstance().prefs.getString("lck_did", "");
            if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString().replace("-", "");
        }
        deviceId = save("lck_did", id);
        if (TextUtils.isEmpty(oaid)) oaid = SpHelper.getInstance().prefs.getString("lck_oaid", null);
        if (TextUtils.isEmpty(shuzilmId)) shuzilmId = SpHelper.getInstance().prefs.getString("lck_szid", null);
        if (TextUtils.isEmpty(turingId)) turingId = SpHelper.getInstance().prefs.getString("lck_tid", null);
    }

    /** Collects what reports send about the device. */
    public static void refreshDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        try {
            info.put("brand", Build.BRAND).put("model", Build.MODEL).put("os", Build.VERSION.RELEASE)
                    .put("sdk", Build.VERSION.SDK_INT).put("pkg", context.getPackageName())
                    .put("w", dm.widthPixels).put("h", dm.heightPixels)
                    .put("did", deviceId).put("oaid", oaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deviceInfo = info;
    }

    private static String save(String key, String value) {
        if (!TextUtils.isEmpty(value)) SpHelper.getInstance().prefs.edit().putString(key, value).apply();
        return value;
    }
}
