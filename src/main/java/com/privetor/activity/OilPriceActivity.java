/*
 * Shows the day's oil prices for one province, chosen by the user and remembered between visits.
 * onCreate wires the title bar, list and province row, then loads prices at once if a province is
 * stored. loadOilPrice shows a loading hint, sets the title and hands a PriceLoader to
 * ThreadUtils.execute. PriceLoader posts either the price data or an error text to handler, which
 * updates the list or shows a toast. Picking a new province returns through onActivityResult,
 * which saves it and loads again.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.PriceAdapter;
import com.caltevio.component.NetHintView;
import com.privetor.data.OilPriceInfo;
import com.privetor.data.RestResult;
import com.privetor.util.ThreadUtils;
import com.privetor.util.AppUtils;

import java.text.MessageFormat;

public class OilPriceActivity extends NoFragmentActivity {
    /**
     * Message codes for handler: 0 carries an OilPriceInfo and 1 an error string. The switch below
     * uses the literal values.
     */
    private static final int MSG_ERROR = 1;
    private static final int MSG_PRICES = 0;
    private PriceAdapter priceAdapter;
    /**
     * Created with the no-argument constructor while the activity is built, so it is tied to that
     * thread's looper and handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Results that arrive after the activity starts finishing are dropped instead of
            // updating views.
            if (OilPriceActivity.this.isFinishing()) {
                return;
            }
            // The loading hint is hidden for both success and error.
            OilPriceActivity.this.netHintView.setVisibility(View.GONE);
            switch (message.what) {
                case 0:
                    OilPriceInfo oilPriceInfo = (OilPriceInfo) message.obj;
                    OilPriceActivity.this.priceAdapter.setPrices(oilPriceInfo.getPriceMap());
                    OilPriceActivity.this.updateTimeView.setText(MessageFormat.format("更新时间：{0}", oilPriceInfo.getUpdateTime()));
                    return;
                case 1:
                    OilPriceActivity.this.showToast((String) message.obj);
                    return;
                default:
                    return;
            }
        }
    };
    private NetHintView netHintView;
    private TextView provView;
    private TextView titleView;
    private TextView updateTimeView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_oil_price);
        initTitleBar("今日油价", R.drawable.left_arrow, 0);
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OilPriceActivity.this.finish();
            }
        });
        this.netHintView = (NetHintView) findViewById(com.caltevio.activity.R.id.net_hint);
        ListView listView = (ListView) findViewById(R.id.lv_prices);
        this.priceAdapter = new PriceAdapter();
        listView.setAdapter(this.priceAdapter);
        this.updateTimeView = (TextView) findViewById(R.id.tv_updatetime);
        this.titleView = (TextView) findViewById(com.caltevio.activity.R.id.tv_title);
        this.provView = (TextView) findViewById(R.id.tv_prov);
        findViewById(R.id.ll_prov).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(OilPriceActivity.this, GetProvActivity.class);
                OilPriceActivity.this.startActivityForResult(intent, 7000);
            }
        });
        // If the stored province is empty, no request is made, and the list stays empty until one
        // is picked through ll_prov.
        String oilPriceProv = dataLoader.getOilPriceProv();
        if (AppUtils.isNotEmpty(oilPriceProv)) {
            loadOilPrice(oilPriceProv);
        }
    }

    private void loadOilPrice(String str) {
        // The hint and title are set before the loader starts, so they are in place before any
        // result message can hide the hint.
        this.netHintView.showLoading("获取油价中");
        showProvince(str);
        ThreadUtils.execute(new PriceLoader(str));
    }

    /**
     * Holds the province it was made with, so each load asks for the province that was current
     * when it started. Overlapping loads post on their own, and the last message to arrive sets
     * the list.
     */
    class PriceLoader implements Runnable {
        private String province;

        PriceLoader(String str) {
            this.province = str;
        }

        @Override
        public void run() {
            RestResult oilPriceByProv = OilPriceActivity.this.dataLoader.getOilPriceByProv(this.province);
            if (oilPriceByProv.isSuccess()) {
                OilPriceActivity.this.handler.obtainMessage(0, oilPriceByProv.getData()).sendToTarget();
            } else {
                OilPriceActivity.this.handler.obtainMessage(1, oilPriceByProv.getMessage()).sendToTarget();
            }
        }
    }

    private void showProvince(String str) {
        this.titleView.setText(MessageFormat.format("{0}今日油价", str));
        this.provView.setText(str);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 7000 matches the request code sent from the ll_prov click.
        if (resultCode == RESULT_OK && requestCode == 7000) {
            // A missing prov extra leaves the current list and province as they are.
            String prov = intent.getStringExtra("prov");
            if (prov == null) {
                return;
            }
            // The old list is cleared first, so the previous province's prices don't show under
            // the new title while loading.
            this.priceAdapter.clear();
            dataLoader.saveCity("OilPriceActivity", prov);
            loadOilPrice(prov);
        }
    }
}
