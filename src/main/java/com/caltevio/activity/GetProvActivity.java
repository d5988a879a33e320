/*
 * Shows a list of provinces and hands the chosen province name back to the caller as the "prov"
 * extra with RESULT_OK, then closes. If the launching intent has the boolean extra "getAll" set to
 * true, a "全国" entry with sld "a" goes in front of the provinces from Data.getProvinces(). A
 * SlideBar holds the letters the adapter reports. Touching a letter scrolls the list to the
 * position the adapter gives for that letter.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltevio.adapter.ProvinceAdapter;
import com.caltevio.component.SlideBar;
import com.caltevio.data.Data;
import com.caltevio.data.ProvinceInfo;

import java.util.ArrayList;

/**
 * 省份选择
 *
 */

public class GetProvActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_prov);
        initTitleBar("选择省份", R.drawable.left_arrow,0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = (ListView) findViewById(R.id.prov_list);
        // The adapter and the click listener share this one list, so a clicked position points to
        // the same entry that is shown. With getAll set, position 0 is "全国" and position 1 is the
        // first entry from Data.
        final ArrayList<ProvinceInfo> provinces = new ArrayList<>();
        if(getIntent().getBooleanExtra("getAll",false)){
            ProvinceInfo provinceInfo = new ProvinceInfo();
            provinceInfo.setProvinceName("全国");
            provinceInfo.setSld("a");
            provinces.add(provinceInfo);
        }
        provinces.addAll(Data.getProvinces());
        final ProvinceAdapter adapter = new ProvinceAdapter(this, provinces);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Only the display name goes back to the caller; the sld stays behind.
                intent.putExtra("prov", provinces.get(position).getProvinceName());
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        //设置slideBar点击监听器
        SlideBar slideBar = (SlideBar) findViewById(R.id.slideBar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnLetterTouchListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String s) {
                int action = event.getAction();
                // Scrolling happens on both down and move events, so the list keeps following a
                // finger dragged along the bar. Lifting the finger does nothing.
                if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
                    //将listView选择到需要选择的位置
                    listView.setSelection(adapter.getPositionForLetter(s));
                }
            }
        });
        // The letters come from the adapter built on this same list, so each letter has a position
        // to scroll to.
        slideBar.setLetters(adapter.getLetters());

    }
}
