/*
 * Shows the traffic-violation history for one plate. It reads the plate and a list of IllegalInfo
 * from the launching intent and displays the list through IllegalAdapter. It also totals the
 * count, score and price into the summary fields. ButterKnife binds the views after the layout is
 * set, and icon1 finishes the activity.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.adapter.IllegalAdapter;
import com.privetor.data.IllegalInfo;
import com.privetor.util.AppUtils;

import java.util.List;

public class IllegalHistoryActivity extends NoFragmentActivity {
    @BindView(R.id.tv_license_num)
    TextView tvLicenseNum;
    @BindView(R.id.tv_times)
    TextView tvTimes;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(com.caltevio.activity.R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.lv_history)
    ListView lvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_history);
        setTitleBar("违章详情", R.drawable.left_arrow, 0);
        // bind must follow setContentView because the binding looks up views from the window's
        // decor view.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // The caller must pass both the "license" string and the "list" extra; the plate is shown
        // in upper case.
        tvLicenseNum.setText(intent.getStringExtra("license").toUpperCase());
        final List<IllegalInfo> illegalListDatas = (List<IllegalInfo>) intent.getSerializableExtra("list");
        IllegalAdapter adapter = new IllegalAdapter(this,illegalListDatas);
        lvHistory.setAdapter(adapter);
        //统计信息
        int times = 0;
        int score=0;
        int price = 0;
        // Example: two entries that toIntLimit turns into scores 3 and 6 and prices 200 and 100
        // give "2次", "9分" and "300元".
        for (IllegalInfo info : illegalListDatas) {
            times++;
            score = score + AppUtils.toIntLimit((Object) info.getScore());
            price = price + AppUtils.toIntLimit((Object) info.getPrice());
        }
        tvTimes.setText(times+"次");
        tvScore.setText(score+"分");
        tvPrice.setText(price+"元");
    }

    @OnClick(com.caltevio.activity.R.id.icon1)
    void back(){
        this.finish();
    }
}
