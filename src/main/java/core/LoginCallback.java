package core;

import callback.DataCallback;
import util.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a WeChat login: stores the token (lck_acctk) and uid (lck_uid) and hands on the token.
 */
public class LoginCallback extends ResultCallback<String> {
    public LoginCallback(DataCallback<String> callback) {
        super(callback);
    }

    @Override
    String parse(JSONObject data) throws JSONException {
        String token = data.getString("token");
        SpHelper.getInstance().prefs.edit().putString("lck_acctk", token).putLong("lck_uid", data.getLong("uid")).apply();
        return token;
    }
}
