/*
 * Shows today's oil prices for one province and lets the user switch province. onCreate wires the
 * views and loads prices only if cityLocator already has a saved province. loadPrices shows a
 * loading hint, writes the province into the title views, and runs PriceQueryTask through
 * TaskExecutor. The task posts its result to the handler, which hides the hint and either fills
 * the adapter and update time or shows a toast. Choosing a province in GetProvActivity (request
 * 7000) saves it, clears the list and loads again.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.adapter.OilPriceAdapter;
import com.caltevio.component.NetHintView;
import com.caltevio.data.OilPriceInfo;
import com.caltevio.data.RestResult;
import com.caltevio.util.StringUtils;
import com.caltevio.util.TaskExecutor;

import java.text.MessageFormat;

/**
 * 今日油价
 */
public class OilPriceActivity extends BaseActivity {

	/**
	 * Handler message codes; PriceQueryTask sends these, and the handler switches on them.
	 */
	private static final int MSG_PRICES_LOADED = 0;
	private static final int MSG_LOAD_FAILED = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oil_price);
		initTitleBar("今日油价", R.drawable.left_arrow, 0);
		findViewById(R.id.icon1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		netHintView = (NetHintView) findViewById(R.id.netHintView);
		//价格清单
		lvPrices = (ListView) findViewById(R.id.lv_prices);
		priceAdapter = new OilPriceAdapter();
		lvPrices.setAdapter(priceAdapter);
		updateTimeView = (TextView) findViewById(R.id.tv_updatetime);
		titleView = (TextView) findViewById(R.id.tv_title);
		provView = (TextView) findViewById(R.id.tv_prov);
		findViewById(R.id.ll_prov).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(OilPriceActivity.this, GetProvActivity.class);
				// Request code 7000 must match the check in onActivityResult.
				startActivityForResult(i, 7000);
			}
		});
		final String prov = cityLocator.getOilPriceProv();
		// When no province has been saved, nothing is requested until the user picks one.
		if (StringUtils.isNotEmpty(prov)) {
			loadPrices(prov);
		}
	}
	private void loadPrices(String prov) {
		netHintView.showLoadingMessage("获取油价中");
		showProvince(prov);
		TaskExecutor.execute(new PriceQueryTask(prov));
	}

	private void showProvince(String prov) {
		// MessageFormat replaces {0} with the province name.
		titleView.setText(MessageFormat.format("{0}今日油价", prov));
		provView.setText(prov);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the activity starts finishing are dropped so no views are
			// updated.
			if (!isFinishing()) {
                // The hint is hidden on both success and failure.
                netHintView.setVisibility(View.GONE);
				switch (msg.what) {
				case MSG_PRICES_LOADED:
					OilPriceInfo oi = (OilPriceInfo) msg.obj;
					priceAdapter.setPrices(oi.getPriceMap());
					updateTimeView.setText(MessageFormat.format("更新时间：{0}", oi.getUpdateTime()));
					break;
                case MSG_LOAD_FAILED:
                    showToast((String) msg.obj);
                    break;
				}
			}
		}
	};
	
	private NetHintView netHintView;
	private ListView lvPrices;
	private OilPriceAdapter priceAdapter;
	private TextView titleView;
	private TextView provView;
	private TextView updateTimeView;

	class PriceQueryTask implements Runnable {

		private String provName;

		PriceQueryTask(String prov) {
			provName = prov;
		}

		@Override
		public void run() {
			// Runs on the executor's thread, so this call does not block the UI; results reach the
			// views only through the handler.
			RestResult rr = cityLocator.getOilPriceByProv(provName);
			if (rr.isSuccess()) {
				// On success msg.obj carries the OilPriceInfo; on failure it carries the error
				// text shown in the toast.
				handler.obtainMessage(MSG_PRICES_LOADED, rr.getData()).sendToTarget();
			} else {
				handler.obtainMessage(MSG_LOAD_FAILED, rr.getMessage()).sendToTarget();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 7000) {
			String prov = data.getStringExtra("prov");
			if (null != prov) {
				// Old prices are cleared before the new request, so the previous province's list
				// is not shown while loading.
				priceAdapter.clear();
				cityLocator.saveCity("OilPriceActivity", prov);
				loadPrices(prov);
			}
		}
	}
}
