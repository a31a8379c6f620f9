/*
 * Maps the flat user-info answer into UserInfo, grouping the profile fields into Info and the
 * level into Level.
 */
package model;

import org.json.JSONObject;

/**
 * The logged-in user: profile (info), level, and the red and coin balances (both in coins;
 * 10000 coins = 1 yuan).
 */
public class UserInfo {
    public long uid;
    public Info info;
    public Level level;
    public long red;
    public long coin;
    public String inviteCode;

    public static class Info {
        public String nickname;
        public String avatar;
        public String alipayAccount;
        public String alipayName;
    }

    public static class Level {
        public int level;
    }

    public static UserInfo fromJson(JSONObject j) {
        UserInfo u = new UserInfo();
        u.uid = j.optLong("uid");
        // Profile fields are read from the top level of the answer, not from a nested object, and
        // only grouped into Info here.
        u.info = new Info();
        u.info.nickname = j.optString("nickname");
        u.info.avatar = j.optString("avatar");
        u.info.alipayAccount = j.optString("alipayAccount");
        u.info.alipayName = j.optString("alipayName");
        u.level = new Level();
        // Level also comes from a top-level level key; absent gives 0.
        u.level.level = j.optInt("level");
        // Both balances read as 0 when the server omits them.
        u.red = j.optLong("red");
        u.coin = j.optLong("coin");
        u.inviteCode = j.optString("inviteCode");
        return u;
    }
}
