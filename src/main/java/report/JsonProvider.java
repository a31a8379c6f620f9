package report;

import org.json.JSONObject;

/**
 * Supplies the parameters added to every report, built at the moment of sending.
 */
public interface JsonProvider {
    JSONObject provide();
}
