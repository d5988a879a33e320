/*
 * Lets the user report a car listing by picking one reason and submitting it. The reasons are
 * fetched from the server into the tips list, which backs the ListView adapter. Tapping a row sets
 * selectedTip and redraws the list, so that row shows the selected circle. Submit sends car_id and
 * the reason's content_id; on code 1 it opens SubmitResultActivity for a result, and when that
 * screen returns this activity finishes too. The NetHintView overlay shows loading and failure,
 * and reload retries the fetch.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.GenericListAdapter;
import com.privetor.adapter.binder.HolderHelper;
import com.caltevio.component.NetHintView;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.TipInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;

import app.network.ApiClient;
import app.net.HttpClient;

import java.util.ArrayList;

/**
 * Description:车源举报
 */

public class TipActivity extends NoFragmentActivity {
    /**
     * Request code for the result screen; any result for it, OK or not, closes this activity.
     */
    private static final int REQUEST_SUBMIT = 1;
    @BindView(R.id.list)
    ListView list;
    @BindView(com.caltevio.activity.R.id.submit)
    TextView submit;
    @BindView(com.caltevio.activity.R.id.net_hint)
    NetHintView netHint;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and the adapter
     * is notified instead of being replaced.
     */
    private ArrayList<TipInfo> tips = new ArrayList<>();
    /**
     * Compared by reference in renderTip; null until the user taps a row, and submit is refused
     * while it is null.
     */
    private TipInfo selectedTip;
    private String carId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carId = getIntent().getStringExtra("carId");
        // A blank carId closes the screen, but finish only schedules the close, so the setup below
        // still runs.
        if (AppUtils.isBlank(carId)) finish();
        setContentView(R.layout.activity_tip);
        setTitleBar("车源举报", R.drawable.left_arrow, 0);
        ButterKnife.bind(this);
        list.setAdapter(new GenericListAdapter<TipInfo>(this)
                .setLayoutId(R.layout.item_tip)
                .setItemList(tips)
                .setItemBinder((helper, item) -> renderTip(helper, item)));
        list.setOnItemClickListener((parent, view, position, id) -> onTipSelected(parent, view, position, id));
        loadTips();
    }

    private void renderTip(HolderHelper helper, TipInfo tip) {
        helper.setText(R.id.text, tip.getContent());
        // Identity comparison with selectedTip; after a reload, tips holds new objects, so no row
        // shows as selected.
        helper.setImageResource(R.id.select, tip == selectedTip ? R.drawable.circle_selected : R.drawable.circle_default);
    }


    private void loadTips() {
        netHint.showLoading();
        HttpClient.fromContext(this)
                .path("Car_accuse_authorized/accuse_reason")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .request(new HttpClient.HttpCallback<JsonArrayInfo<TipInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<TipInfo> jsonArrayInfo) {
                        // Success here is decided by HttpClient.isSuccess, while the submit call
                        // checks for code 1 directly.
                        if (HttpClient.isSuccess(jsonArrayInfo)) {
                            tips.clear();
                            tips.addAll(jsonArrayInfo.getData());
                            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                            // Reveals the content view and hides the overlay once the reasons are
                            // loaded.
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            netHint.setVisibility(View.GONE);
                        } else {
                            showError(jsonArrayInfo.getMsg());
                            netHint.showLoadFailed();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        netHint.showLoadFailed();
                    }
                });
    }

    private void onTipSelected(AdapterView<?> parent, View v, int position, long id) {
        // position indexes tips directly, because the adapter is built on that same list.
        selectedTip = tips.get(position);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_SUBMIT) finish();
            return;
        }
        if (requestCode == REQUEST_SUBMIT) finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @OnClick({R.id.icon1, R.id.submit, R.id.reload})
    public void onClick(View view) {
        switch (view.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case com.caltevio.activity.R.id.reload:
                loadTips();
                break;
            case com.caltevio.activity.R.id.submit:
                // A reason must be chosen first; without one, a toast is shown and nothing is
                // sent.
                if (selectedTip == null) {
                    showToastMessage("请选择原因");
                    return;
                }
                // The analytics event is recorded before the request, so it is logged even if the
                // submission then fails.
                EventTracker.trackSimpleEvent("提交举报信息", "举报原因", selectedTip.getContent());
                netHint.showLoading();
                HttpClient.fromContext(this)
                        .path("Car_accuse_authorized/accuse")
                        .param("car_id", carId)
                        .param("content_id", selectedTip.getContent_id() + "")
                        .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                        .request(new HttpClient.HttpCallback<JsonObjectInfo>() {
                            @Override
                            public void onSuccess(JsonObjectInfo jsonObjectInfo) {
                                // Only code 1 opens the result screen; other codes show the server
                                // message and keep the user on this screen.
                                if (jsonObjectInfo.getCode() == 1) {
                                    startActivityForResult(new Intent(TipActivity.this, SubmitResultActivity.class), REQUEST_SUBMIT);
                                } else showError(jsonObjectInfo.getMsg());
                                // The loading overlay is hidden after the response whether or not
                                // the code was 1.
                                netHint.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailed(String msg) {
                                showError(msg);
                                netHint.setVisibility(View.GONE);
                            }
                        });
        }
    }
}
