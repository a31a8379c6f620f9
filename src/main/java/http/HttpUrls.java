/*
 * Rewrites SDK URLs to the configured server and adds the channel, appId and package query
 * parameters.
 */
package http;

import android.content.Context;
import android.net.Uri;

import core.ApiConfig;

/**
 * Points a URL at the configured server and adds the parameters every request carries.
 */
public class HttpUrls {
    public static String appendParams(Context context, String url) {
        String server = ApiConfig.server;
        if (server != null && !server.isEmpty() && url.startsWith(ApiConfig.BASE)) {
            url = server + url.substring(ApiConfig.BASE.length());
        }
        Uri.Builder b = Uri.parse(url).buildUpon()
                .appendQueryParameter("channel", ApiConfig.channel)
                .appendQueryParameter("appId", ApiConfig.appId);
        // pkg is added only when a context is given.
        if (context != null) b.appendQueryParameter("pkg", context.getPackageName());
        return b.build().toString();
    }
}
