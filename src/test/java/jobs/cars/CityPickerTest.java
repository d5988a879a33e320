package jobs.cars;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.data.ProvinceInfo;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityPickerTest extends AppTest {

    /** A province lists its cities in the second drawer along the same edge; a city is handed back to the caller. */
    @Test
    public void provinceThenCityReturnsTheCity() {
        GetAllCityActivity picker = start(GetAllCityActivity.class);
        ListView provinces = picker.findViewById(R.id.prov_list);
        int position = -1;
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            Object item = provinces.getAdapter().getItem(i);
            if (item instanceof ProvinceInfo && "江苏".equals(((ProvinceInfo) item).getProvinceName())) position = i;
        }
        provinces.performItemClick(null, position, 0);
        ListView cities = picker.findViewById(com.caltevio.activity.R.id.city_list);
        waitUntil("the cities", () -> cities.getAdapter() != null);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            android.view.View row = cities.getAdapter().getView(i, null, cities);
            if ("南京".equals(((android.widget.TextView) row.findViewById(R.id.text)).getText().toString())) row.findViewById(R.id.layout).performClick();
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("南京", result.getStringExtra("cityName"));
    }
}
