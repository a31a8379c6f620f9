/*
 * Serves one in-memory world over HTTP, and `start()` must run before `url()` or `stop()` can be
 * used. `handle` decodes query pairs (a pair without an `=` or with an empty key is dropped),
 * parses a non-empty body as JSON and passes method plus path to the synchronized `route`, so
 * every state change happens under one lock. A `Fail` or `JSONException` becomes the error body,
 * but it still goes out with HTTP status 200. Each login with a code reuses or creates that code's
 * user and issues a fresh token, so the user's earlier token stops matching the `at` header.
 * Withdrawals pass the tier `progress` check and `pay`'s per-UTC-day count and amount limits
 * before anything is deducted.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the two servers the app talks to, both missing here: the coin SDK's server
 * (/api/v1/...) and the app's own API (/api/app/...). One JDK HttpServer on 127.0.0.1, free port,
 * state in memory. Answers {code:0,msg:"ok",data} or {code,msg:"H<code>",error:{code,message}}.
 * Balances are coins; tiers and withdrawals are cents (COINS_PER_CENT coins a cent).
 */
public class StandInServer {
    public static final long COINS_PER_CENT = 100; // 10000 coins = 1 yuan = 100 cents

    public static class Tier {
        public long amount, requiredCoin;
        public String code;
        public int stock, adCount, signDays, loginDays, levelRequire;
        public boolean cash;

        public Tier(long amount, String code, int stock, boolean cash) {
            this.amount = amount; this.code = code; this.stock = stock; this.cash = cash;
        }
    }

    public static class Task {
        public long id, coin;
        public String code, name;
        public int times, done;

        public Task(long id, String code, String name, long coin, int times) {
            this.id = id; this.code = code; this.name = name; this.coin = coin; this.times = times;
        }
    }

    public static class User {
        public long uid, red, coin, signDay = -1;
        public String token, nickname, avatar = "", aliAccount = "", aliName = "", inviteCode, invitedBy;
        public String appType = "UNKNOWN", buyType = "UNKNOWN";
        public JSONObject adfBidAll;
        public int level = 1, ads, signCount, claims, active;
        public boolean invt;
        public final Set<Long> loginDays = new HashSet<>();
        public final List<Tier> redTiers = new ArrayList<>(), coinTiers = new ArrayList<>();
        public final List<Task> tasks = new ArrayList<>();
        public final List<JSONObject> records = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) { this.code = code; }
    }

    /** Users by WeChat login code. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Customer-service contact by CustomerServiceType name. */
    public final Map<String, String> customerService = new ConcurrentHashMap<>();
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> adReports = Collections.synchronizedList(new ArrayList<>());
    /** Cents: least whole-balance withdrawal, daily limits; coins: red cap, invite reward. */
    public long goldThreshold = 30, dailyAmount = 100000, wxDailyAmount = 50000, redCap = 3000, inviteCoins = 10000;
    public int dailyCount = 5;
    private long nextUid = 10001, nextRecord = 1;
    private HttpServer http;

    public static StandInServer start() {
        StandInServer s = new StandInServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public User byUid(long uid) {
        for (User u : users.values()) if (u.uid == uid) return u;
        return null;
    }

    /** A new user's tiers and tasks. */
    protected void seed(User u) {
        u.redTiers.add(new Tier(30, "R30", 1, false));
        Tier t = new Tier(5000, "R5000", 1, false), t2 = new Tier(10000, "R10000", 1, false);
        t.signDays = 7;
        t.requiredCoin = 500000;
        t2.adCount = 50;
        t2.loginDays = 15;
        t2.levelRequire = 10;
        Collections.addAll(u.redTiers, t, t2);
        for (long c : new long[]{30, 50, 100, 500, 1000}) u.coinTiers.add(new Tier(c, "C" + c, c < 100 ? 1 : 3, true));
        Collections.addAll(u.tasks, new Task(1, "VC0001", "watch video", 200, 5),
                new Task(2, "VC0002", "more videos", 300, 10), new Task(3, "DVT0001", "daily video", 500, 20));
    }

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject out;
        try {
            out = o("code", 0, "msg", "ok", "data", route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), q,
                    in.isEmpty() ? new JSONObject() : new JSONObject(in), ex.getRequestHeaders().getFirst("at")));
        } catch (Fail | JSONException e) {
            int code = e instanceof Fail ? ((Fail) e).code : 4000;
            out = o("code", code, "msg", "H" + code, "error", o("code", code, "message", "H" + code));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized Object route(String call, Map<String, String> q, JSONObject b, String at) throws JSONException {
        switch (call) {
            case "POST /api/v1/users/login": return login(q.getOrDefault("code", ""), "1".equals(q.get("invt")));
            case "GET /api/v1/users/cs": return o("value", customerService.getOrDefault(q.get("type"), ""));
            case "POST /api/v1/report": reports.add(b); return o("count", reports.size());
        }
        User u = null;
        for (User v : users.values()) if (v.token != null && v.token.equals(at)) u = v;
        if (u == null && call.equals("GET /api/v1/task/withdrawal")) seed(u = new User()); // a guest sees a new user's tiers
        if (u == null) throw new Fail(401);
        switch (call) {
            case "GET /api/v1/users": return userJson(u);
            case "POST /api/v1/users/active": return o("active", ++u.active);
            case "POST /api/v1/users/aliUser":
                String acc = q.getOrDefault("aliPayAccount", ""), name = q.getOrDefault("aliPayName", "");
                if (acc.isEmpty() || name.isEmpty()) throw new Fail(4001);
                u.aliAccount = acc;
                u.aliName = name;
                return userJson(u);
            case "GET /api/v1/task":
                JSONArray a = new JSONArray();
                for (Task t : u.tasks) a.put(o("id", t.id, "code", t.code, "name", t.name, "coin", t.coin, "times", t.times, "done", t.done));
                return o("tasks", a, "signCount", u.signCount);
            case "POST /api/v1/task/adar": return adReport(u, b);
            case "GET /api/v1/task/withdrawal": return o("goldThreshold", goldThreshold, "red", tiers(u, u.redTiers), "coin", tiers(u, u.coinTiers));
            case "POST /api/v1/task/withdrawal": return tierWithdraw(u, false, b.optString("code"), b.optInt("channel"));
            case "POST /api/app/withdrawal": return tierWithdraw(u, true, b.optString("code"), b.optInt("channel"));
            case "POST /api/v1/task/withdrawal/apply":
                long coins = b.has("amount") ? b.getLong("amount") : u.coin, cents = coins / COINS_PER_CENT;
                if (coins <= 0 || coins > u.coin) throw new Fail(4004);
                if (cents < goldThreshold) throw new Fail(4008);
                int ch = b.optInt("payChannel");
                pay(u, "coin", cents, ch);
                u.coin -= cents * COINS_PER_CENT;
                return o("amount", cents, "payChannel", ch, "coin", cents * COINS_PER_CENT);
            case "GET /api/v1/task/withdrawal/config":
                return o("goldThreshold", goldThreshold, "coinsPerYuan", COINS_PER_CENT * 100, "dailyCount", dailyCount,
                        "dailyAmount", dailyAmount, "wxDailyAmount", wxDailyAmount);
            case "GET /api/v1/task/withdrawal/record": return o("records", new JSONArray(u.records));
            case "POST /api/app/reward/claim":
                long red = claimRed(u, b.has("amount") ? b.optLong("amount") : b.optLong("baseAmount"));
                if (red <= 0) throw new Fail(4001);
                return o("red", red);
            case "GET /api/app/reward/query": return o("red", maxRed(u));
            case "POST /api/app/invite/bind":
                User inviter = null;
                for (User v : users.values()) if (v.inviteCode.equals(b.optString("invitationCode"))) inviter = v;
                if (inviter == null || inviter == u) throw new Fail(4009);
                if (!u.invt || u.invitedBy != null) throw new Fail(4010);
                u.invitedBy = inviter.inviteCode;
                inviter.coin += inviteCoins;
                u.coin += inviteCoins;
                return o("coin", inviteCoins);
        }
        throw new Fail(4040);
    }

    private JSONObject login(String code, boolean invt) {
        if (code.isEmpty()) throw new Fail(4001);
        User u = users.get(code);
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.uid = nextUid++;
            u.nickname = "User" + u.uid;
            u.inviteCode = Long.toString(u.uid, 36).toUpperCase();
            u.invt = invt;
            seed(u);
            users.put(code, u);
        }
        u.token = UUID.randomUUID().toString();
        u.loginDays.add(today());
        return o("token", u.token, "uid", u.uid, "isNew", isNew, "invt", u.invt);
    }

    private JSONObject userJson(User u) {
        return o("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "alipayAccount", u.aliAccount,
                "alipayName", u.aliName, "level", u.level, "red", u.red, "coin", u.coin, "inviteCode", u.inviteCode,
                "appType", u.appType, "buyType", u.buyType, "adfBidAll", u.adfBidAll);
    }

    /** A reward report (ptype 2) counts an ad and signs the day; type 4 pays the named or current task's coins, 3 pays red. */
    private JSONObject adReport(User u, JSONObject b) {
        adReports.add(b);
        long coin = 0, red = 0;
        if (b.optInt("ptype") == 2) {
            u.ads++;
            if (u.signDay != today()) {
                u.signDay = today();
                u.signCount++;
            }
            if (b.optInt("rewardType") == 4) {
                Task task = null, first = null;
                for (Task t : u.tasks) {
                    if (t.done >= t.times) continue;
                    if (first == null) first = t;
                    if (t.code.equals(b.optString("taskCode")) || t.id == b.optLong("taskId")) task = t;
                }
                if (task == null) task = first;
                if (task != null) {
                    task.done++;
                    coin = task.coin;
                }
            } else if (b.optInt("rewardType") == 3) {
                red = claimRed(u, b.optLong("baseAmount"));
            }
        }
        u.coin += coin;
        return o("coin", coin, "red", red, "coinBalance", u.coin, "redBalance", u.red);
    }

    private JSONArray tiers(User u, List<Tier> list) {
        JSONArray a = new JSONArray();
        for (Tier t : list) {
            a.put(o("amount", t.amount, "code", t.code, "stock", t.stock, "cash", t.cash, "progress", progress(u, t),
                    "adCount", t.adCount, "signDays", t.signDays, "requiredCoin", t.requiredCoin, "loginDays", t.loginDays,
                    "loginCount", u.loginDays.size(), "levelRequire", t.levelRequire, "level", u.level));
        }
        return a;
    }

    /** Mean share of the tier's conditions met (each capped at 1), in percent; 100 with no condition. */
    private int progress(User u, Tier t) {
        double[][] parts = {{t.adCount, u.ads}, {t.signDays, u.signCount}, {t.requiredCoin, u.coin},
                {t.loginDays, u.loginDays.size()}, {t.levelRequire, u.level}};
        double sum = 0;
        int n = 0;
        for (double[] p : parts) {
            if (p[0] > 0) {
                sum += Math.min(1, p[1] / p[0]);
                n++;
            }
        }
        return n == 0 ? 100 : (int) (100 * sum / n);
    }

    private JSONObject tierWithdraw(User u, boolean redBag, String code, int channel) throws JSONException {
        Tier tier = null;
        for (Tier t : redBag ? u.redTiers : u.coinTiers) if (t.code.equals(code)) tier = t;
        if (tier == null || code.isEmpty()) throw new Fail(4002);
        if (tier.stock <= 0) throw new Fail(4003);
        if (progress(u, tier) < 100) throw new Fail(4006);
        long coins = tier.amount * COINS_PER_CENT;
        if ((redBag ? u.red : u.coin) < coins) throw new Fail(4004);
        pay(u, redBag ? "red" : "coin", tier.amount, channel);
        tier.stock--;
        if (redBag) u.red -= coins;
        else u.coin -= coins;
        return o("amount", tier.amount, "payChannel", channel, "coin", coins);
    }

    /** Checks the Alipay binding (channel 1) and today's limits, then records the payment. */
    private void pay(User u, String type, long cents, int channel) throws JSONException {
        if (channel == 1 && u.aliAccount.isEmpty()) throw new Fail(4005);
        int count = 0;
        long sum = 0, wx = 0;
        for (JSONObject r : u.records) {
            if (r.getLong("time") / 86400000L != today()) continue;
            count++;
            sum += r.getLong("amount");
            if (r.getInt("channel") == 0) wx += r.getLong("amount");
        }
        if (count >= dailyCount) throw new Fail(4026);
        if (sum + cents > dailyAmount) throw new Fail(4027);
        if (channel == 0 && wx + cents > wxDailyAmount) throw new Fail(4028);
        u.records.add(0, o("id", nextRecord++, "type", type, "amount", cents, "channel", channel, "status", 1,
                "time", System.currentTimeMillis()));
    }

    /** Credits a red claim of up to [amount] coins, capped by maxRed; returns what was credited (0 for none). */
    private long claimRed(User u, long amount) {
        long red = Math.max(0, Math.min(amount, maxRed(u)));
        if (red > 0) {
            u.red += red;
            u.claims++;
        }
        return red;
    }

    /** Largest red (coins) one claim pays: shrinks as the user claims more. */
    private long maxRed(User u) {
        return redCap * 10 / (10 + u.claims);
    }

    private static long today() {
        return System.currentTimeMillis() / 86400000L;
    }
}
