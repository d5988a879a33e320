/*
 * Opens the navigation screen on the sell fragment, answers its city picker with a city and a
 * district, then opens a new screen and waits for the same label. No picker actually runs, so its
 * result is fed back by hand through receiveResult. The second screen shows that the pick was
 * stored rather than only held by the first screen.
 */
package jobs.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.CityInfo;
import com.ralrevel.toc.data.sellcar.DistrictInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// A setting kept as a stored object — the sell tab's city and district, picked once, come back the next time the tab opens.
public class PrefsTest extends AppTest {

    private static NaviActivity sellTab() {
        return start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("fragment", "SellCarFragmentA"));
    }

    @Test
    public void pickedSellCityIsKeptForTheNextVisit() {
        NaviActivity first = sellTab();
        first.findViewById(R.id.lin_sell_city).performClick();
        // Idling lets the picker started by the click be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(first).getNextStartedActivityForResult();
        CityInfo city = new CityInfo();
        city.setId(10);
        city.setCityName("南京");
        city.setProvinceId(6);
        // The extras use the keys cityInfo and districtInfo, and the cast selects putExtra's
        // Parcelable overload for the city.
        shadowOf(first).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("cityInfo", (android.os.Parcelable) city).putExtra("districtInfo", new DistrictInfo("鼓楼区", 1001)));
        shadowOf(Looper.getMainLooper()).idle();
        // The label joins the city name with the district in brackets.
        assertEquals("南京(鼓楼区)", ((TextView) first.findViewById(R.id.tv_sell_city)).getText().toString());
        first.finish();

        NaviActivity again = sellTab();
        TextView shown = again.findViewById(R.id.tv_sell_city);
        // The test waits here instead of asserting at once, because the stored choice may reach
        // the label after start returns.
        waitUntil("the kept city", () -> "南京(鼓楼区)".equals(shown.getText().toString()));
    }
}
