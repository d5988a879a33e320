package app.share.api;

/**
 * Reports a share outcome as one int code chosen by the caller.
 */
public interface ShareResultListener {
    void onResult(int i);
}
