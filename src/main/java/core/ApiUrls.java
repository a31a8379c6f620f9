package core;

import coin.sdk.CoinSdk;
import http.HttpUrls;

/**
 * Builds the final URL of an SDK endpoint: server setting and common parameters applied.
 */
public class ApiUrls {
    public static String build(String url) {
        return HttpUrls.appendParams(CoinSdk.getInstance().getContext(), url);
    }
}
