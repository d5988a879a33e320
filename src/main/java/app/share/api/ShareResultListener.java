package app.share.api;

/**
 * Reports which platform button of the share board was clicked, by its view id.
 */
public interface ShareResultListener {
    void onResult(int viewId);
}
