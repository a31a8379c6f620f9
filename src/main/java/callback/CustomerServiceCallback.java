package callback;

/**
 * Receives the customer-service contact; an empty string when there is none.
 */
public interface CustomerServiceCallback {
    void onResult(String value);
}
