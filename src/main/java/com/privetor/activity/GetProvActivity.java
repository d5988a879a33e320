/*
 * Shows a province picker and returns the tapped province's name to the caller as the "prov"
 * result extra, then finishes. The list holds the provinces from Data, optionally preceded by a
 * nationwide entry. A SlideBar shows index letters taken from the adapter, and touching a letter
 * scrolls the list to that letter's first row.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privetor.adapter.ProvinceListAdapter;
import com.privetor.component.SlideBar;
import com.privetor.data.Data;
import com.privetor.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;

public class GetProvActivity extends NoFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_prov);
        setTitleBar("选择省份", R.drawable.left_arrow, 0);
        // The icon1 button finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = (ListView) findViewById(R.id.prov_list);
        List<ProvinceInfo> provinces = new ArrayList<>();
        boolean getAll = getIntent().getBooleanExtra("getAll", false);
        // When the getAll extra is true, the "全国" (nationwide) entry takes index 0 and every real
        // province moves down one row, so position 0 returns "全国".
        if (getAll) {
            ProvinceInfo provAll = new ProvinceInfo();
            provAll.setProvinceName("全国");
            provAll.setSld("a");
            provinces.add(provAll);
        }
        provinces.addAll(Data.getProvinces());
        final ProvinceListAdapter adapter = new ProvinceListAdapter(this, provinces);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes provinces directly, which matches the adapter rows because the
                // list has no header views.
                intent.putExtra("prov", provinces.get(position).getProvinceName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        SlideBar slideBar = (SlideBar) findViewById(com.caltevio.activity.R.id.slideBar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String text) {
                // Only press and drag move the list; lifting the finger or any other action leaves
                // the selection as it is.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        listView.setSelection(adapter.findLetterPosition(text));
                        break;
                }
            }
        });
        // The letters come from the same adapter the listener queries, so each shown letter
        // resolves to a position in this list.
        slideBar.setLetters(adapter.getLetters());
    }

}
