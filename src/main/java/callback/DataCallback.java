package callback;

import ad.AdError;

/**
 * Receives the result of one CoinSdk call, on the main thread.
 */
public interface DataCallback<T> {
    default void onProgress(String progress) {}

    void onSaveSucceeded(T result);

    void onError(AdError error);
}
