/*
 * Hosts a SellCarFragment as a standalone screen. The fragment receives all intent extras, a
 * prefilled SellCarInfo built from known extra keys, and a fromSellCarActivity flag. While
 * building that info, the activity also reports an analytics event when the intent carries all
 * three event fields. It registers with the default EventBus in onCreate, unregisters in
 * onDestroy, and finishes itself when a FINISH_SELL_CAR event arrives.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.privetor.data.SellCarInfo;
import com.privetor.util.EventTracker;
import com.ralrevel.toc.data.sellcar.DistrictInfo;
import com.ralrevel.toc.module.sellcar.SellCarFragment;

import app.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 独立的卖车页FragmentActivity容器
 */
public class SellCarActivity extends BaseActivity {

    /**
     * Extra keys read only by applyEventFromIntent.
     */
    private static final String KEY_EVENT_NAME = "eventName";//事件名称
    private static final String KEY_EVENT_KEY = "eventKey";//事件key
    private static final String KEY_EVENT_VALUE = "eventValue";//事件value

    /**
     * Extra keys used to prefill the sell form; absent int extras read as 0 and absent string
     * extras as null.
     */
    private static final String KEY_REG_YEAR = "regYear";
    private static final String KEY_BRAND_ID = "brandId";
    private static final String KEY_SERIES_ID = "seriesId";
    private static final String KEY_BRAND_NAME = "brandName";
    private static final String KEY_SERIES_NAME = "seriesName";
    private static final String KEY_CITY_ID = "cityId";
    private static final String KEY_CITY_NAME = "cityName";
    private static final String KEY_DISTRICT_ID = "districtId";
    private static final String KEY_DISTRICT_NAME = "districtName";
    private static final String KEY_PROV_ID = "provId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellcar);
        SellCarFragment sellCarFragment = new SellCarFragment();
        Bundle args = new Bundle();
        // Extras are copied first so the fragment sees every value the caller sent, next to the
        // built info.
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        SellCarInfo info = buildSellCarInfo();
        // The info is passed only when isEffective accepts it; otherwise the fragment gets no
        // "sellCarInfo" key.
        if (info != null) {
            args.putSerializable("sellCarInfo", info);
        }

        args.putBoolean("fromSellCarActivity", true);
        sellCarFragment.setArguments(args);
        sellCarFragment.setTag("SellCarFragmentA");
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, sellCarFragment).commit();
        // The isRegistered check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * 构建需要默认展示在卖车页的内容
     */
    private SellCarInfo buildSellCarInfo() {
        SellCarInfo sellCarInfo = new SellCarInfo();
        sellCarInfo.setCityName(getIntent().getStringExtra(KEY_CITY_NAME));
        sellCarInfo.setCityId(getIntent().getIntExtra(KEY_CITY_ID, 0));
        sellCarInfo.setProvId(getIntent().getIntExtra(KEY_PROV_ID, 0));

        String district = getIntent().getStringExtra(KEY_DISTRICT_NAME);
        int districtId = getIntent().getIntExtra(KEY_DISTRICT_ID, 0);
        // A DistrictInfo is always set, even when name and id are both absent (null and 0).
        sellCarInfo.setDistrictInfo(new DistrictInfo(district, districtId));

        sellCarInfo.setBrandId(getIntent().getIntExtra(KEY_BRAND_ID, 0));
        sellCarInfo.setBrandName(getIntent().getStringExtra(KEY_BRAND_NAME));
        sellCarInfo.setSeriesId(getIntent().getIntExtra(KEY_SERIES_ID, 0));
        sellCarInfo.setSeriesName(getIntent().getStringExtra(KEY_SERIES_NAME));

        // regYear may arrive as an int or a string. A non-zero int extra is converted to text;
        // otherwise the string extra is used, which is null when that key is absent or holds a
        // different type.
        if (getIntent().getIntExtra(KEY_REG_YEAR, 0) != 0) {
            sellCarInfo.setRegDate(getIntent().getIntExtra(KEY_REG_YEAR, 0) + "");
        } else {
            sellCarInfo.setRegDate(getIntent().getStringExtra(KEY_REG_YEAR));
        }

        // 统计传入的事件。
        applyEventFromIntent();

        return sellCarInfo.isEffective() ? sellCarInfo : null;
    }
    /**
     * 根据传入的参数进行事件统计
     */
    private void applyEventFromIntent() {
        String eventName = getIntent().getStringExtra(KEY_EVENT_NAME);
        String eventKey = getIntent().getStringExtra(KEY_EVENT_KEY);
        String eventValue = getIntent().getStringExtra(KEY_EVENT_VALUE);

        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(eventValue)) {
            EventTracker.trackSimpleEvent(eventName, eventKey, eventValue);
        }
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event.EventType type) {
        if (type == Event.EventType.FINISH_SELL_CAR) {
            finish();
        }
    }

}
