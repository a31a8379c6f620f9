package core;

import callback.DataCallback;
import android.content.SharedPreferences;

import com.lorsalin.coin.sdk.entity.AppType;
import com.lorsalin.coin.sdk.entity.BuyType;
import model.UserInfo;
import util.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the user info; also stores the app type and buy type (ordinals) and the forbid-all record.
 */
public class UserInfoCallback extends ResultCallback<UserInfo> {
    public UserInfoCallback(DataCallback<UserInfo> callback) {
        super(callback);
    }

    @Override
    UserInfo parse(JSONObject data) throws JSONException {
        SharedPreferences.Editor e = SpHelper.getInstance().prefs.edit()
                .putInt("lck_apkgtp", ordinal(AppType.values(), data.optString("appType")))
                .putInt("lck_apkgbuytp", ordinal(BuyType.values(), data.optString("buyType")));
        JSONObject forbid = data.optJSONObject("adfBidAll");
        if (forbid != null) e.putString("lck_adfbidall", forbid.toString());
        else e.remove("lck_adfbidall");
        e.apply();
        return UserInfo.fromJson(data);
    }

    /** The ordinal of the constant the server names; the first (UNKNOWN) for a name not known here. */
    private static int ordinal(Enum<?>[] values, String name) {
        for (Enum<?> v : values) {
            if (v.name().equals(name)) return v.ordinal();
        }
        return 0;
    }
}
