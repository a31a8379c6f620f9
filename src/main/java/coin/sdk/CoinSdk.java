/*
 * Exposes one process-wide object through which an app drives a task/reward backend. init stores
 * the config and pushes it into the static ApiConfig, starts device-identifier lookups, and brings
 * up the Turing component under a shared lock and flags. It then marks the object initialized,
 * triggers reports and registers a params provider with Reporter. The other public methods each
 * build a JSON payload or query URL, send an HttpRequest, and deliver the parsed result
 * asynchronously through a wrapper that feeds the caller's DataCallback. Local state such as the
 * token, uid, type ordinals and cached customer-service entries is read from and cleared in
 * SpHelper preferences. init must run first, because several methods read config and context
 * directly.
 */
package coin.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.AdError;

import callback.CustomerServiceCallback;
import callback.DataCallback;

import cn.shuzilm.core.Main;

import com.fun.openid.sdk.FunOpenIDSdk;
import com.lorsalin.coin.sdk.entity.AppType;
import com.lorsalin.coin.sdk.entity.BuyType;
import com.lorsalin.coin.sdk.entity.CustomerServiceType;

import core.ApiConfig;
import core.ApiUrls;
import core.ApplyWithdrawalCallback;
import core.BindAliPayCallback;
import core.LoginCallback;
import core.OaidCallback;
import core.PackageReceiver;
import core.ReportAdCallback;
import core.SdkUtil;
import core.SubmitWithdrawalCallback;
import core.TaskCallback;
import core.TuringInfoProvider;
import core.TuringListener;
import core.UserInfoCallback;
import core.WithdrawalCallback;
import core.WithdrawalConfigCallback;
import core.WithdrawalRecordCallback;

import http.HttpRequest;
import http.HttpUrls;

import model.AdAction;
import model.AdReportResult;
import model.TaskInfo;
import model.UserInfo;
import model.WithdrawalConfig;
import model.WithdrawalInfo;
import model.WithdrawalRecord;
import model.WithdrawalResult;

import report.JsonProvider;
import report.Reporter;

import turing.Channel;
import turing.TuringFd;
import turing.TuringFdBuilder;
import turing.TuringHolder;
import turing.TuringManager;

import util.DeviceInfo;
import util.SpHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinSdk {
    /**
     * Set by init through setContext to the Application. isAdbEnabled, isAllyApp, isVirtualEnv and
     * reinitSdk read it, and it is null until then.
     */
    private Context context;
    /**
     * Null until init. getConfig falls back to a default, but getAppType and getBuyType
     * dereference this field directly, so they need init to have run.
     */
    private SdkConfig config;
    /**
     * Bound to the main looper at construction, so anything posted to it runs on the UI thread
     * whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile CoinSdk instance;

    /**
     * Results arrive through the callback, not a return value. The wrapper turns the raw GET
     * response into a WithdrawalInfo for the caller.
     */
    public void fetchWithdrawal(@NonNull DataCallback<WithdrawalInfo> withdrawalCallback) {
        new HttpRequest(ApiUrls.build("https://api.example/api/v1/task/withdrawal"),
                new JSONObject(),
                new WithdrawalCallback(withdrawalCallback))
                .get();
    }

    public void fetchWithdrawalRecords(@NonNull DataCallback<List<WithdrawalRecord>> callback) {
        new HttpRequest(ApiUrls.build("https://api.example/api/v1/task/withdrawal/record"),
                new JSONObject(),
                new WithdrawalRecordCallback(callback))
                .get();
    }


    /**
     * A JSONException is only printed, and the request is still posted with whatever fields were
     * added before it.
     */
    public void submitWithdrawal(String code,
                                 int channel,
                                 @NonNull DataCallback<Boolean> callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("code", code);
            payload.put("channel", channel);
            payload.put("tpId", SdkHelper.getTpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(ApiUrls.build("https://api.example/api/v1/task/withdrawal"),
                payload,
                new SubmitWithdrawalCallback(callback));
        request.post();
    }

    /**
     * When gold is null the "amount" key is left out entirely, rather than sent as null.
     */
    public void applyWithdrawal(@Nullable Long gold,
                                int payChannel,
                                @NonNull DataCallback<WithdrawalResult> callback) {
        JSONObject payload = new JSONObject();
        try {
            if (gold != null) payload.put("amount", gold);
            payload.put("payChannel", payChannel);
            payload.put("tpId", SdkHelper.getTpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(ApiUrls.build("https://api.example/api/v1/task/withdrawal/apply"),
                payload,
                new ApplyWithdrawalCallback(callback));
        request.post();
    }

    /**
     * Both values are URI-encoded so characters in them cannot split the query, e.g. "a b&c"
     * becomes "a%20b%26c". appendParams then adds common parameters using the stored context. The
     * body is an empty JSON object.
     */
    public void bindAliPay(String aliPayAccount, String aliName, @NonNull DataCallback<Boolean> callback) {
        new HttpRequest(HttpUrls.appendParams(getInstance().getContext(),
                "https://api.example/api/v1/users/aliUser?aliPayAccount=" + Uri.encode(aliPayAccount)
                + "&aliPayName=" + Uri.encode(aliName)),
                new JSONObject(),
                new BindAliPayCallback(callback))
                .post();
    }

    /**
     * Wipes every preference in SpHelper, including the token, uid, stored type ordinals and
     * cached customer-service entries.
     */
    public void clearPrefs() {
        SpHelper.getInstance().prefs.edit().clear().apply();
    }

    /**
     * Yields the empty string when no token has been stored.
     */
    public String getAccessToken() {
        return SpHelper.getInstance()
                .prefs.getString("lck_acctk", "");
    }

    @NonNull
    public AppType getAppType() {
        // The type is stored as an enum ordinal and defaults to UNKNOWN when absent. The stored
        // number must be a valid index into AppType.values(), and reordering the enum constants
        // changes which type a stored number maps to.
        int ordinalStored = SpHelper.getInstance()
                .prefs.getInt("lck_apkgtp", AppType.UNKNOWN.ordinal());
        AppType appType = AppType.values()[ordinalStored];
        if (config.debug) Log.e("=====", "get a type " + appType);
        return appType;
    }

    @NonNull
    public BuyType getBuyType() {
        // Same ordinal storage and index rule as getAppType, using the BuyType constants.
        int ordinalStored = SpHelper.getInstance()
                .prefs.getInt("lck_apkgbuytp", BuyType.UNKNOWN.ordinal());
        BuyType buyType = BuyType.values()[ordinalStored];
        if (config.debug) Log.e("=====", "get b type " + buyType);
        return buyType;
    }

    /**
     * An empty stored string yields null. Malformed JSON is printed and also yields null.
     */
    @Nullable
    public AdError getAdfBidAll() {
        String adfBidAll = SpHelper.getInstance()
                .prefs.getString("lck_adfbidall", "");
        if (!TextUtils.isEmpty(adfBidAll)) {
            try {
                return AdError.fromJson(new JSONObject(adfBidAll));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fields are written in a fixed order: common fields, then extras, then subtype fields, then
     * tpId. Because JSONObject.put replaces existing keys, later writes win.
     */
    public void reportAdAction(AdAction trackAction,
                               @NonNull DataCallback<AdReportResult> callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("reqId", trackAction.reqId);
            payload.put("taskCode", trackAction.taskCode);
            payload.put("adPid", trackAction.adPid);
            payload.put("tid", trackAction.tid);
            payload.put("vsTs", trackAction.vsTs);
            payload.put("vfTs", trackAction.vfTs);
            payload.put("vdur", trackAction.vdur);
            payload.put("adAppId", trackAction.adAppId);
            payload.put("ylhTraceId", trackAction.ylhTraceId);
            payload.put("ylhTransId", trackAction.ylhTransId);
            payload.put("cvValid", trackAction.cvValid);
            payload.put("cvCode", trackAction.cvCode);

            // Extras go in after the common fields, so an extras key such as "reqId" overwrites
            // the value set above.
            if (trackAction.extras != null) {
                for (Map.Entry<String, Object> e: trackAction.extras.entrySet()) {
                    payload.put(e.getKey(), e.getValue());
                }
            }

            // RewardAction is tagged with ptype 2 and ClickAction with ptype 1. Any other AdAction
            // gets no ptype or subtype fields.
            if (trackAction instanceof AdAction.RewardAction) {
                AdAction.RewardAction action = (AdAction.RewardAction) trackAction;
                payload.put("ptype", 2);
                payload.put("rewardType", action.rewardType);
                payload.put("redenv", action.redenv);
                payload.put("baseAmount", action.baseAmount);
                payload.put("round", action.round);
            } else if (trackAction instanceof AdAction.ClickAction) {
                AdAction.ClickAction action = (AdAction.ClickAction) trackAction;
                payload.put("ptype", 1);
                payload.put("actionType", action.actionType);
                payload.put("hasClick", action.hasClick);
                payload.put("ctoken", action.ctoken);
                payload.put("arpuChannel", action.arpuChannel);
                payload.put("beginTime", action.beginTime);
            }

            // Written last, so it overrides any "tpId" supplied through extras.
            payload.put("tpId", SdkHelper.getTpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(ApiUrls.build("https://api.example/api/v1/task/adar"),
                payload,
                new ReportAdCallback(callback));
        request.post();

        // These run right after the request is queued, without waiting for the server's answer.
        SdkUtil.report(2);
        setActive();
    }

    /**
     * The cache key is "lck_custsev_" plus the enum constant name. A non-empty cached value is
     * answered synchronously on the caller's thread; otherwise SdkUtil.fetchCustomerService
     * handles it.
     */
    public void getCustomerService(@NonNull CustomerServiceType type,
                                   @NonNull CustomerServiceCallback callback) {
        String cached = SpHelper.getInstance()
                .prefs.getString("lck_custsev_" + type.name(), "");
        if (!TextUtils.isEmpty(cached)) {
            callback.onResult(cached);
            return;
        }
        SdkUtil.fetchCustomerService(type, callback);
    }


    /**
     * 0 when no uid has been stored.
     */
    public long getUid() {
        return SpHelper.getInstance()
                .prefs.getLong("lck_uid", 0);
    }

    /**
     * Context and config are set first because applyConfig and the helpers below read them.
     * ApiConfig is populated before any request is issued.
     */
    public void init(Application application, SdkConfig config) {
        setContext(application);
        this.config = config;
        applyConfig(config);

        // The OAID lookup completes asynchronously and is handled by OaidCallback.
        FunOpenIDSdk.getOaid(application, new OaidCallback(application));
        // Any exception from this device-id SDK or the id fetch is swallowed, so the rest of init
        // still runs.
        try {
            Main.init(application, config.shuzilmKey);
            SdkHelper.fetchShuzilmId(null);
        } catch (Exception e) {
            // a failing device id SDK must not stop the init
        }

        SdkHelper.loadDeviceIds(application, null);
        SdkHelper.refreshDeviceInfo(application);

        // The Turing config gets a fixed channel and an info provider. It is published to
        // TuringManager.currentConfig before the log string below reads it back.
        TuringListener turingListener = new TuringListener();
        TuringFdBuilder.Builder turingBuilder = new TuringFdBuilder.Builder(application, turingListener);
        turingBuilder.channel = 108961;
        turingBuilder.infoProvider = new TuringInfoProvider(application);
        TuringFd turingConfig = new TuringFdBuilder(turingBuilder);
        TuringManager.currentConfig = turingConfig;
        // initializing is a static flag shared through TuringManager. When it is already set, the
        // whole startup block is skipped and code stays 0.
        AtomicBoolean initializing = TuringManager.initializing;
        int code = 0;
        if (!initializing.get()) {
            // This string only goes to Log.i and does not affect startup. Each builder adds ";"
            // only when it already holds text, so the first item has no leading separator; custom
            // ends up "rfr;rs".
            StringBuilder versionInfo = new StringBuilder();
            versionInfo.append(String.format(Locale.getDefault(), "TuringFD v%d", Integer.valueOf(74)));
            versionInfo.append(" (95658355465D796A");
            versionInfo.append(", base");
            versionInfo.append(", b0f0c3e");
            StringBuilder customSb = new StringBuilder();
            if (customSb.toString().length() > 0) {
                customSb.append(";");
            }
            customSb.append("rfr");
            if (customSb.toString().length() > 0) {
                customSb.append(";");
            }
            String custom = customSb.append("rs").toString();
            if (!TextUtils.isEmpty(custom)) {
                versionInfo.append(", ");
                versionInfo.append(custom);
            }
            versionInfo.append(", ");

            StringBuilder extSb = new StringBuilder();
            if (extSb.toString().length() > 0) {
                extSb.append(";");
            }
            versionInfo.append(extSb.append("wup").toString());
            versionInfo.append(String.format(Locale.getDefault(), ", compiled %s)", "2022_03_31_19_25_23"));

            // The bracketed part lists url, channel code and "ext" when extended, e.g.
            // "[url(x);c(5)]".
            TuringFd fd = TuringManager.currentConfig;
            if (fd != null) {
                versionInfo.append(" [");
                StringBuilder extFlagSb = new StringBuilder();
                String urlPart = "url(" + fd.url + ")";
                if (extFlagSb.toString().length() > 0) {
                    extFlagSb.append(";");
                }
                extFlagSb.append(urlPart);
                String channelPart = "c(" + fd.channelCode + ")";
                if (extFlagSb.toString().length() > 0) {
                    extFlagSb.append(";");
                }
                extFlagSb.append(channelPart);
                if (fd.extended) {
                    if (extFlagSb.toString().length() > 0) {
                        extFlagSb.append(";");
                    }
                    extFlagSb.append("ext");
                }
                versionInfo.append(extFlagSb.toString());
                versionInfo.append("]");
            }
            Log.i("TuringFdJava", versionInfo.toString());

            // The lock serializes the channel update and the prepare/load/start sequence. A
            // positive channelCode is copied into Channel.code first.
            synchronized (TuringManager.lock) {
                int channelCode = turingConfig.channelCode;
                if (channelCode > 0) {
                    Channel.code = channelCode;
                }

                // If Turing is already initialized it is only started again. Otherwise prepare and
                // then load must each return 0 before start; a non-zero result becomes code.
                AtomicBoolean turingReady = TuringManager.initialized;
                if (turingReady.get()) {
                    TuringManager.start(turingConfig);
                } else if (!initializing.get()) {
                    // Set before prepare and cleared only on the successful start path. Any other
                    // outcome leaves it set, so a later init skips the block.
                    initializing.set(true);
                    int result = TuringManager.prepare(turingConfig);
                    if (result == 0) {
                        result = TuringManager.load(turingConfig);
                        if (result == 0) {
                            // Channel.code stays 0 when no positive channel code was ever set.
                            // Turing is then not started and code becomes -10018.
                            if (Channel.code == 0) {
                                Log.e("TuringFdJava", "pleace input valid channel !");
                                turingReady.set(false);
                                code = -10018;
                            } else {
                                // The holder receives the config before start is called.
                                TuringHolder.instance.config = turingConfig;
                                TuringManager.start(turingConfig);
                                turingReady.set(true);
                                initializing.set(false);
                            }
                        } else {
                            turingReady.set(false);
                            code = result;
                        }
                    } else {
                        turingReady.set(false);
                        code = result;
                    }
                }
            }
        }
        Log.e("===", "TuringSDK init code = " + code);

        // Code is also 0 when the startup block was skipped, so the Turing id is then still
        // fetched.
        if (code == 0) {
            SdkHelper.fetchTuringId(null);
        }

        // Set regardless of the Turing result or device-id failures.
        initialized = true;
        SdkUtil.report(1);
        // init passes true here, whereas setActive passes false.
        SdkUtil.refresh(true);

        // The "package" data scheme is needed because package-added broadcasts carry package:
        // URIs, and a filter without it would not match them. Registration errors are ignored.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            application.registerReceiver(new PackageReceiver(), intentFilter);
        } catch (Exception e) {
            // receiver registration is optional
        }

        // provide is evaluated on each call, so the token and device flags reflect current state.
        // Each flag is encoded as 1 or 0.
        Reporter.setParamsProvider(new JsonProvider() {
            @Override
            public JSONObject provide() {
                JSONObject json = new JSONObject();
                try {
                    json.put("at", getAccessToken());
                    json.put("s_ab", isAdbEnabled() ? 1 : 0);
                    json.put("s_vn", isVirtualEnv() ? 1 : 0);
                    json.put("s_ally", isAllyApp() ? 1 : 0);
                    json.put("s_rt", isRooted() ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
        });
    }

    /**
     * Reads the ADB setting through Settings.Secure.getInt with a default of 0, so a missing
     * setting counts as disabled. Needs context.
     */
    public boolean isAdbEnabled() {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    /**
     * inviteNew is sent as invt=1 or 0. This is the only request here that clears needAuth.
     */
    public void loginWeChat(String code,
                            boolean inviteNew,
                            @NonNull DataCallback<String> loginCallback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("tpId", SdkHelper.getTpId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(HttpUrls.appendParams(getInstance().getContext(),
                "https://api.example/api/v1/users/login?code=" + code + "&type=WeChat&invt=" + (inviteNew ? 1 : 0)),
                payload,
                new LoginCallback(loginCallback));
        request.needAuth = false;
        request.post();
    }

    /**
     * Removes only the token and uid keys, unlike clearPrefs, using two separate apply calls.
     */
    public void clearLoginState() {
        SpHelper.getInstance().prefs.edit().remove("lck_acctk").apply();
        SpHelper.getInstance().prefs.edit().remove("lck_uid").apply();
    }

    public void fetchTasks(@NonNull DataCallback<TaskInfo> taskCallback) {
        new HttpRequest(ApiUrls.build("https://api.example/api/v1/task"),
                new JSONObject(),
                new TaskCallback(taskCallback))
                .get();
    }

    /**
     * setActive runs as soon as the request is queued, not when the response arrives.
     */
    public void fetchUserInfo(@NonNull DataCallback<UserInfo> userInfoCallback) {
        new HttpRequest(ApiUrls.build("https://api.example/api/v1/users"),
                new JSONObject(),
                new UserInfoCallback(userInfoCallback))
                .get();

        setActive();
    }

    public void fetchWithdrawalConfig(@NonNull DataCallback<WithdrawalConfig> configCallback) {
        new HttpRequest(ApiUrls.build("https://api.example/api/v1/task/withdrawal/config"),
                new JSONObject(),
                new WithdrawalConfigCallback(configCallback))
                .get();
    }

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private CoinSdk() {
    }

    /**
     * Copies the settings into static ApiConfig fields.
     */
    private void applyConfig(SdkConfig config) {
        ApiConfig.debug = config.debug;
        ApiConfig.channel = config.channel;
        ApiConfig.appKey = config.appKey;
        ApiConfig.appId = config.appId;
    }

    /**
     * The first null check avoids locking once created. The second, inside the lock, stops two
     * racing threads from each creating an instance.
     */
    public static CoinSdk getInstance() {
        if (instance == null) {
            synchronized (CoinSdk.class) {
                if (instance == null)
                    instance = new CoinSdk();
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Before init, each call returns a fresh default config that is not stored.
     */
    public SdkConfig getConfig() {
        if (config == null) return new SdkConfig.Builder().build();
        return config;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public boolean isAllyApp() {
        return DeviceInfo.isAllyApp(context);
    }

    /**
     * Set at the end of init and never reset.
     */
    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isRooted() {
        return DeviceInfo.isRooted();
    }

    public boolean isVirtualEnv() {
        return DeviceInfo.isVirtualEnv(context);
    }

    /**
     * Repeats only the device-id load, device-info refresh and Turing id fetch using the stored
     * context. Turing startup and applyConfig are not re-run.
     */
    public void reinitSdk() {
        SdkHelper.loadDeviceIds(context, null);
        SdkHelper.refreshDeviceInfo(context);
        SdkHelper.fetchTuringId(null);
    }

    /**
     * Passes false, whereas init passes true.
     */
    public void setActive() {
        SdkUtil.refresh(false);
    }
}
