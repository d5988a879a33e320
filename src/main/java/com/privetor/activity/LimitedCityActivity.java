/*
 * Lets the user pick one city from a list passed in by the caller as the "limitedCities" extra,
 * and returns its name as the "cityName" result. The list ends with a footer row. A SlideBar of
 * initials from CityAdapter jumps to the first city under a touched letter. The back icon is
 * handled through the activity's own onClick.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privetor.adapter.CityAdapter;
import com.privetor.component.SlideBar;
import com.privetor.data.CityInfo;

import java.util.List;

public class LimitedCityActivity extends NoFragmentActivity {

    private ListView cityListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        setTitleBar("选择城市", R.drawable.left_arrow, 0);
        ImageButton back = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        // Registered before the early return below, so back still works when no cities arrive.
        back.setOnClickListener(this);
        List<CityInfo> limitedCitys = (List<CityInfo>) getIntent().getSerializableExtra("limitedCities");
        // A null or empty list shows a toast asking the user to check the network and stops here.
        // The list is then left without an adapter and the slide bar without letters.
        if (limitedCitys == null || limitedCitys.size() == 0) {
            showToastMessage("无法获得城市列表，请检查网络。");
            return;
        }
        cityListView = (ListView) findViewById(R.id.cityList);
        View footerView = getLayoutInflater().inflate(R.layout.limited_city_footer, null);
        // The footer is added before setAdapter, which older ListView versions require.
        cityListView.addFooterView(footerView);
        final CityAdapter adapter = new CityAdapter(LimitedCityActivity.this, limitedCitys);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The footer row carries no data item, so a tap on it reads null and is ignored.
                // For example, with 5 cities the footer is at position 5 and getItemAtPosition(5)
                // returns null.
                if (item == null || !(item instanceof CityInfo)) return;
                CityInfo cityInfo = (CityInfo) item;
                Intent intent = new Intent();
                intent.putExtra("cityName", cityInfo.getCityName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        SlideBar slideBar = (SlideBar) findViewById(com.caltevio.activity.R.id.slideBar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String text) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Press and drag scroll the list to the first city under the letter; other
                        // touch actions are ignored.
                        cityListView.setSelection(adapter.positionOfInitial(text));
                        break;
                }
            }
        });
        slideBar.setLetters(adapter.getInitials());
    }

    @Override
    public void onClick(View v) {
        // Only icon1 is registered with this listener, so any other id falls through to the empty
        // default.
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            default:
                break;
        }
    }
}
