/*
 * Shows the deal-record list passed in the "deal_history" intent extra, using DealRecordAdapter
 * tagged with the "model_id" extra. The title-bar back icon closes the screen.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.privetor.adapter.DealRecordAdapter;

import java.util.List;

public class MoreDealHistoryActivity extends NoFragmentActivity {

    @Override
    public void onClick(View v) {
        if (v.getId() == com.caltevio.activity.R.id.icon1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        ListView dealHistoryList = (ListView) findViewById(R.id.list);
        setTitleBar(R.string.more_assess_his, R.drawable.left_arrow, 0);
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);

        // The extra is read as a raw List and handed to the adapter unchanged.
        List dealHistory = (List) getIntent().getSerializableExtra("deal_history");

        String model_id = getIntent().getStringExtra("model_id");
        // When model_id is missing, finish only schedules the close; the rest of onCreate still
        // runs and builds the adapter.
        if (model_id == null) {
            finish();
        }

        DealRecordAdapter adapter = new DealRecordAdapter(this, dealHistory);
        adapter.setModelId(model_id);
        dealHistoryList.setAdapter(adapter);
    }
}
