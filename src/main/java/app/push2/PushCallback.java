package app.push2;

import com.heytap.mcssdk.h.c_2;
import com.heytap.mcssdk.n.i_2;

import java.util.List;

/**
 * Every override ignores its arguments, so the result codes and lists passed in from the c_2
 * interface are not forwarded anywhere from this class.
 */
public class PushCallback implements c_2 {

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

    @Override
    public void onSetUserAccounts(int i, List<i_2> list) {

    }

    @Override
    public void onUnsetUserAccounts(int i, List<i_2> list) {

    }

    @Override
    public void onGetUserAccounts(int i, List<i_2> list) {

    }

    @Override
    public void onSetTags(int i, List<i_2> list) {

    }

    @Override
    public void onUnsetTags(int i, List<i_2> list) {

    }

    @Override
    public void onGetTags(int i, List<i_2> list) {

    }

    @Override
    public void onSetAliases(int i, List<i_2> list) {

    }

    @Override
    public void onUnsetAliases(int i, List<i_2> list) {

    }

    @Override
    public void onGetAliases(int i, List<i_2> list) {

    }
}
