/*
 * Shows a list of past deals taken from the launching intent's "deal_history" extra and hands the
 * "model_id" extra to DealHistoryAdapter alongside it; the title bar's left arrow closes the
 * screen.
 */
package com.caltevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.caltevio.adapter.DealHistoryAdapter;

import java.util.List;

public class MoreDealHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        ListView listView = (ListView) findViewById(R.id.list);
        initTitleBar(R.string.more_assess_his,
                R.drawable.left_arrow, 0);
        // The activity is the click listener for icon1, and onClick below closes the screen when
        // it is tapped.
        findViewById(R.id.icon1).setOnClickListener(this);

        List dataList = (List) getIntent().getSerializableExtra("deal_history");
        String modelId = getIntent().getStringExtra("model_id");

        if(modelId==null){
            finish();
        }

        DealHistoryAdapter dealHistoryAdapter=new DealHistoryAdapter(this,dataList);
        dealHistoryAdapter.setModelId(modelId);
        listView.setAdapter(dealHistoryAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.icon1:
                finish();
                break;
        }
    }
}
