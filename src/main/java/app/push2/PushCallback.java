/*
 * Supplies empty bodies for every method of the HeyTap mcssdk push callback interface, so an
 * instance can be handed wherever the SDK asks for one. Registration, status, push-time and
 * subscription results for accounts, tags and aliases all arrive here and stop.
 */
package app.push2;

import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * Every override ignores its arguments, so the result codes and lists passed in from the SDK's PushCallback
 * interface are not forwarded anywhere from this class.
 */
public class PushCallback implements com.heytap.mcssdk.callback.PushCallback {

    /**
     * Nothing here writes to PushConfig, so its OPPO token is not set from this callback.
     */
    @Override
    public void onRegister(int i, String s) {

    }

    @Override
    public void onUnRegister(int i) {

    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {

    }

    @Override
    public void onGetPushStatus(int i, int i1) {

    }

    @Override
    public void onSetPushTime(int i, String s) {

    }

    /**
     * The list-based methods for accounts, tags and aliases drop both the result code and the
     * SubscribeResult list.
     */
    @Override
    public void onSetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetAliases(int i, List<SubscribeResult> list) {

    }
}
