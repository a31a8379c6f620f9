package core;

import callback.DataCallback;
import model.AdReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of an ad report: what it earned and the balances after.
 */
public class ReportAdCallback extends ResultCallback<AdReportResult> {
    public ReportAdCallback(DataCallback<AdReportResult> callback) {
        super(callback);
    }

    @Override
    AdReportResult parse(JSONObject data) throws JSONException {
        return AdReportResult.fromJson(data);
    }
}
