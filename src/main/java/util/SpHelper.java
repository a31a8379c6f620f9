/*
 * Keeps one SharedPreferences handle on the private "coin_sdk" file for whichever context CoinSdk
 * currently holds, rebuilding it under the class lock when that context changes.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import coin.sdk.CoinSdk;

/**
 * The SDK's preferences file, opened on CoinSdk's context (re-opened when that context changes).
 */
public class SpHelper {
    private static SpHelper instance;
    public final SharedPreferences prefs;
    private final Context context;

    private SpHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("coin_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SpHelper getInstance() {
        Context context = CoinSdk.getInstance().getContext();
        // The check is by reference, so a different Context object opens the file again even if it
        // is equal to the old one.
        if (instance == null || instance.context != context) instance = new SpHelper(context);
        return instance;
    }
}
