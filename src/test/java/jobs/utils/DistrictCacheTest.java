/*
 * Opens the city picker with needDist set, taps the province named 江苏, then the city 南京, waits for
 * that city's districts and taps the first one. The screen must finish with RESULT_OK, handing
 * back a CityInfo for the city and a DistrictInfo whose name matches the tapped row. The city and
 * district lists use another module's resource ids, while the row views use the app's.
 */
package jobs.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.data.CityInfo;
import com.privetor.data.ProvinceInfo;
import com.ralrevel.toc.data.sellcar.DistrictInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// With districts asked for, province → city loads that city's districts and hands back city and district.
public class DistrictCacheTest extends AppTest {

    @Test
    public void aCityOpensItsDistrictsAndADistrictIsReturned() {
        GetAllCityActivity picker = start(GetAllCityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetAllCityActivity.class).putExtra("needDist", true));
        ListView provinces = picker.findViewById(R.id.prov_list);
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            Object item = provinces.getAdapter().getItem(i);
            if (item instanceof ProvinceInfo && "江苏".equals(((ProvinceInfo) item).getProvinceName())) {
                // performItemClick with no view still runs the list's item listener for position
                // i.
                provinces.performItemClick(null, i, 0);
            }
        }
        ListView cities = picker.findViewById(com.caltevio.activity.R.id.city_list);
        waitUntil("the cities", () -> cities.getAdapter() != null);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // Row views are built straight from the adapter, and the tap goes to their inner
            // layout view rather than to the list.
            View row = cities.getAdapter().getView(i, null, cities);
            if ("南京".equals(((TextView) row.findViewById(R.id.text)).getText().toString())) row.findViewById(R.id.layout).performClick();
        }
        ListView districts = picker.findViewById(com.caltevio.activity.R.id.district_list);
        waitUntil("the districts", () -> districts.getAdapter() != null && districts.getAdapter().getCount() > 0);
        View first = districts.getAdapter().getView(0, null, districts);
        String name = ((TextView) first.findViewById(R.id.text)).getText().toString();
        // The first district is expected to begin with the city name.
        assertTrue(name, name.startsWith("南京"));
        first.findViewById(R.id.layout).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("南京", ((CityInfo) result.getParcelableExtra("cityInfo")).getCityName());
        assertEquals(name, ((DistrictInfo) result.getParcelableExtra("districtInfo")).getDistrictName());
    }
}
