/*
 * Checks the two city pickers. In GetAllCityActivity, a province tap fills a second city list, and
 * a city tap finishes with RESULT_OK and the city name. In CitySelectorActivity, a city saved as
 * the initial one is picked once in single mode; the choseMore mode then offers it as a recent
 * pick and returns it in a parcelable list. Rows are found by reading item data, or by building
 * and binding the views by hand, never by scrolling.
 */
package jobs.cars;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.data.CityInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.ProvinceInfo;
import com.ralrevel.toc.module.selector.CitySelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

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
        // position stays -1 if 江苏 is missing. The loop keeps the last match rather than the first.
        int position = -1;
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            Object item = provinces.getAdapter().getItem(i);
            if (item instanceof ProvinceInfo && "江苏".equals(((ProvinceInfo) item).getProvinceName())) position = i;
        }
        provinces.performItemClick(null, position, 0);
        ListView cities = picker.findViewById(com.caltevio.activity.R.id.city_list);
        waitUntil("the cities", () -> cities.getAdapter() != null);
        // Every row is built with getView, without being attached, and matched by its R.id.text
        // label. Only a matching row has its R.id.layout child clicked, and the loop goes on
        // building rows after a match.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            android.view.View row = cities.getAdapter().getView(i, null, cities);
            if ("南京".equals(((android.widget.TextView) row.findViewById(R.id.text)).getText().toString())) row.findViewById(R.id.layout).performClick();
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("南京", result.getStringExtra("cityName"));
    }

    /** A city picked once is offered among the recent picks; picking it in the several-cities picker hands it back in the list its caller reads. */
    @Test
    public void recentCityComesBackFromTheSeveralCitiesPicker() {
        // 南京 is stored as the initial city. The single picker's ll_gps_city tap then picks it, and
        // that pick is what makes it a recent city for the second screen.
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).saveInitCity("南京");
        CitySelectorActivity single = start(CitySelectorActivity.class, new Intent(RuntimeEnvironment.getApplication(), CitySelectorActivity.class)
                .putExtra("showRecently", true));
        single.findViewById(R.id.ll_gps_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(single.isFinishing());

        CitySelectorActivity several = start(CitySelectorActivity.class, new Intent(RuntimeEnvironment.getApplication(), CitySelectorActivity.class)
                .putExtra("choseMore", true).putExtra("showRecently", true));
        RecyclerView recent = several.findViewById(R.id.rv_near_city);
        // Row 0 of the recent list is created and bound by hand, so its click handler is attached
        // without a layout pass. Row 0 must be 南京 for the final assert to hold.
        RecyclerView.ViewHolder row = recent.getAdapter().createViewHolder(recent, recent.getAdapter().getItemViewType(0));
        recent.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(several.isFinishing());
        ArrayList<CityInfo> picked = shadowOf(several).getResultIntent().getParcelableArrayListExtra(CitySelectorActivity.CITY_LIST_KEY);
        // A missing extra maps to the text "null", so the assert fails with a readable message
        // instead of a NullPointerException.
        assertEquals("[南京]", picked == null ? "null" : picked.stream().map(CityInfo::getCityName).collect(java.util.stream.Collectors.toList()).toString());
    }
}
