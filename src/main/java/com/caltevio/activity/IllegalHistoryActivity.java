/*
 * Lists the traffic violation records passed in for one licence plate, with totals for count,
 * points and fine above them. ButterKnife binds the views after setContentView. The intent must
 * carry the "license" string and the "list" of IllegalInfo records.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.adapter.IllegalAdapter;
import com.caltevio.data.IllegalInfo;
import com.caltevio.util.StringUtils;

import java.util.List;

public class IllegalHistoryActivity extends BaseActivity {

    @BindView(R.id.tv_license_num)
    TextView tvLicenseNum;
    @BindView(R.id.tv_times)
    TextView tvTimes;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.lv_history)
    ListView lvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_history);
        initTitleBar("违章详情", R.drawable.left_arrow,0);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String licenseNum = intent.getStringExtra("license");
        // The plate is always shown in upper case, whatever case it was entered in.
        tvLicenseNum.setText(licenseNum.toUpperCase());

        // The list is read back as a serialized extra and cast unchecked to a list of IllegalInfo.
        List<IllegalInfo> list = (List<IllegalInfo>) intent.getSerializableExtra("list");
        IllegalAdapter adapter = new IllegalAdapter(this,list);
        lvHistory.setAdapter(adapter);

        int score = 0;
        int times = 0;
        int price = 0;
        // The count equals the list size. Each record's score and price go through
        // StringUtils.toInt before being added to the totals.
        for (IllegalInfo info : list) {
            times ++;
            score += StringUtils.toInt((Object) info.getScore());
            price += StringUtils.toInt((Object) info.getPrice());
        }
        // The suffixes 次, 分 and 元 label the totals as count, points and money.
        tvTimes.setText(times + "次");
        tvScore.setText(score + "分");
        tvPrice.setText(price + "元");
    }

    @OnClick(R.id.back)
    void back(){
        finish();
    }
}
