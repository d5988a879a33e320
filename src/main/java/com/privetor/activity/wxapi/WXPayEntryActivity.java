/*
 * Receives payment callbacks from the SDK: every incoming intent, at creation or through
 * onNewIntent, is passed to IWXAPI.handleIntent, which calls onResp on this handler. A pay
 * response is posted on EventBus as WX_PAY_RESULT carrying its error code, and the activity then
 * closes.
 */
package com.privetor.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privetor.util.AppUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.event.Event;
import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the WX_APPID meta-data entry of the application info.
        wxApi = WXAPIFactory.createWXAPI(this, AppUtils.getApplicationInfo(this).metaData.getString("WX_APPID"));

        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Responses of any other type leave the activity open.
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Event.EventType eventType = Event.EventType.WX_PAY_RESULT;
            // WX_PAY_RESULT is an enum constant, so setValue changes one shared value that every
            // subscriber reads until the next payment sets it again.
            eventType.setValue(resp.errCode);
            EventBus.getDefault().post(eventType);
            finish();
        }
    }

}
