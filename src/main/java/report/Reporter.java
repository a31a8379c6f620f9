/*
 * Events wait in pending until a provider is set. From then on, send merges the provider's
 * parameters into each event and posts it unauthenticated to the report endpoint. Failures are
 * only logged.
 */
package report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import core.ApiUrls;
import http.HttpCallback;
import http.HttpRequest;

/**
 * Sends SDK reports to the server with the provider's parameters merged in. Reports made before a
 * provider is set wait and go out when it arrives.
 */
public class Reporter {
    /**
     * Null until setParamsProvider runs; guarded by the pending lock.
     */
    private static JsonProvider provider;
    private static final List<JSONObject> pending = new ArrayList<>();

    public static void setParamsProvider(JsonProvider p) {
        List<JSONObject> queued;
        // Setting the provider and draining the queue under one lock means a concurrent send
        // either queued before the drain or sees the new provider, so no event is stranded.
        synchronized (pending) {
            provider = p;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        // Queued events go out outside the lock, in the order they arrived, and each now finds the
        // provider.
        for (JSONObject event : queued) send(event);
    }

    public static void send(JSONObject event) {
        JsonProvider p;
        synchronized (pending) {
            p = provider;
            if (p == null) {
                pending.add(event);
                return;
            }
        }
        // provide runs for every send outside the lock, so the parameters reflect the moment of
        // sending.
        JSONObject params = p.provide();
        try {
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String k = it.next();
                // A provider key the event already has overwrites it; a provider ts, for example,
                // would replace the event's ts.
                event.put(k, params.get(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest(ApiUrls.build("https://api.example/api/v1/report"), event,
                HttpCallback.logFailure("report"));
        // Reports go without the token header.
        request.needAuth = false;
        request.post();
    }
}
