/*
 * Shows the server's list of report reasons for one car, lets the user pick one and posts that
 * choice with the car id. onCreate reads the car id, binds the views, puts an adapter over the
 * shared tips list and starts loadReasons, which refills that list and refreshes the adapter.
 * selectTip stores the picked TipInfo and refreshes, so bindItem redraws each row's circle icon by
 * comparing the row item with it by reference. A successful submit opens a result screen for a
 * result, and this screen closes when that one returns.
 */
package com.caltevio.activity;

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

import com.caltevio.adapter.common.CouponAdapter;
import com.caltevio.adapter.holder.CouponHolder;
import com.caltevio.api.ApiClient;
import com.caltevio.component.NetHintView;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.JsonObjectInfo;
import com.caltevio.data.TipInfo;
import com.caltevio.http.RequestBuilder;
import com.caltevio.util.Analytics;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;

public class TipActivity extends BaseActivity {
    /**
     * Request code for the result screen, matched again in onActivityResult.
     */
    private static final int REQUEST_SUBMIT = 1;

    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.netHint)
    NetHintView netHint;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<TipInfo> tips = new ArrayList<>();
    /**
     * Null until a row is tapped, and submit is refused while null; bindItem compares it with ==
     * so only that exact instance in tips shows as selected.
     */
    private TipInfo selectedTip;
    private String carId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The report needs a car id; an empty or missing one ends the screen.
        carId = getIntent().getStringExtra("carId");
        if (StringUtils.isEmpty(carId)) {
            finish();
        }

        setContentView(R.layout.activity_tip);

        initTitle("车源举报", R.drawable.left_arrow, 0);

        ButterKnife.bind(this);

        // The adapter reads tips directly and calls bindItem for each row it draws.
        list.setAdapter(new CouponAdapter(this).setLayout(R.layout.item_tip).setData(tips).setBinder(this::bindItem));
        list.setOnItemClickListener(this::selectTip);

        loadReasons();
    }

    private void loadReasons() {
        // The loading hint stays until the callback either hides it or switches it to the
        // bad-network state.
        netHint.showLoading();

        RequestBuilder.with(this)
                .url("api/lib/Car_accuse_authorized/accuse_reason")
                .post()
                .baseUrl(ApiClient.getBaseUrl(ApiClient.SERVER))
                .executeArray(new RequestBuilder.HttpCallback<JsonArrayInfo<TipInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<TipInfo> data) throws Exception {
                        // On success the reasons replace the list and the content container
                        // appears; otherwise the server message is shown and the hint offers a
                        // retry.
                        if (RequestBuilder.isSuccess(data)) {
                            tips.clear();
                            tips.addAll(data.getData());
                            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            netHint.setVisibility(View.GONE);
                        } else {
                            showMessage(data.getMsg());
                            netHint.showBadNetwork();
                        }
                    }

                    @Override
                    public void onFailed(String erroMsg) {
                        // Transport failure; the hint's retry_load button routes through onClick
                        // back into this method.
                        netHint.showBadNetwork();
                    }
                });
    }

    /**
     * position indexes tips directly because the adapter was built on that same list.
     */
    private void selectTip(AdapterView<?> parent, View view, int position, long id) {
        selectedTip = tips.get(position);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    private void bindItem(CouponHolder holder, TipInfo item) {
        holder.setText(R.id.text, item.getContent());
        // Only the row whose item is the same object as selectedTip gets the selected circle;
        // every other row gets the default one.
        holder.setImageResource(R.id.select, item == selectedTip ? R.drawable.circle_selected : R.drawable.circle_default);
    }

    @OnClick({R.id.back, R.id.submit, R.id.retry_load})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // With no reason chosen nothing is sent, only a hint is shown.
                if (selectedTip == null) {
                    showHint("请选择原因");
                } else {
                Analytics.onEvent("提交举报信息","举报原因",selectedTip.getContent());
                    netHint.showLoading();

                    RequestBuilder.with(this)
                            .url("api/lib/Car_accuse_authorized/accuse")
                            .post()
                            .param("car_id", carId)
                            .param("content_id", selectedTip.getContent_id() + "")
                            .baseUrl(ApiClient.getBaseUrl(ApiClient.SERVER))
                            .execute(new RequestBuilder.HttpCallback<JsonObjectInfo>() {
                                @Override
                                public void onSuccess(JsonObjectInfo data) throws Exception {
                                    // Code 1 means the report was accepted; any other code shows
                                    // the server message and leaves the user on this screen.
                                    if (data.getCode() == 1) {
                                        startActivityForResult(new Intent(TipActivity.this, SubmitResultActivity.class), REQUEST_SUBMIT);
                                    } else {
                                        showMessage(data.getMsg());
                                    }
                                    // The hint is hidden in both branches so the screen can be
                                    // used again.
                                    netHint.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailed(String erroMsg) {
                                    showMessage(erroMsg);
                                    netHint.setVisibility(View.GONE);
                                }
                            });
                }
                break;
            case R.id.retry_load:
                loadReasons();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For REQUEST_SUBMIT the screen finishes whatever the result code; super is only called
        // when the result is OK.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_SUBMIT) {
                finish();
            }
        } else {
            switch (requestCode) {
                case REQUEST_SUBMIT:
                    finish();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
