/*
 * Success-or-error callback; PushConfig holds one, with matching event-name strings.
 */
package app.push.api;

public interface ResultCallback {

    void onError(int code, String desc);

    void onSuccess();
}
