package ad;

import org.json.JSONObject;

/**
 * An error from the coin server or the network: code, server message (e.g. "H4026") and the text
 * meant for the user.
 */
public class AdError {
    public int code;
    public String message;
    public String clientMessage;

    public AdError(int code, String message) {
        this(code, message, message);
    }

    public AdError(int code, String message, String clientMessage) {
        this.code = code;
        this.message = message;
        this.clientMessage = clientMessage;
    }

    public static AdError fromJson(JSONObject json) {
        String message = json.optString("message", "");
        return new AdError(json.optInt("code"), message, json.optString("clientMessage", message));
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + message + ")";
    }
}
