/*
 * Drives the violation query end to end. Submitting without a city must only raise a toast. Then
 * the city picker is opened, a province and a city are chosen by their shown names, and the
 * picker's result is fed back by hand to the query screen. With plate, engine and VIN numbers
 * filled in, a second submit must start the history screen with the prefixed plate and a list
 * extra. position finds rows by their text, so the test does not depend on list order.
 */
package jobs.vin;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.activity.GetIllegalQueryCityActivity;
import com.privetor.activity.IllegalHistoryActivity;
import com.privetor.activity.IllegalQueryActivity;
import com.privetor.activity.R;
import com.privetor.data.ProvinceInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Traffic violations: city, plate and car numbers -> the plate's violations.
public class TrafficViolationsTest extends AppTest {

    @Test
    public void violationsOfThePlateAreShown() {
        Accounts.signIn("13900000409");
        IllegalQueryActivity query = start(IllegalQueryActivity.class);
        query.findViewById(R.id.btn_submmit).performClick();
        assertEquals("请选择查询城市", ShadowToast.getTextOfLatestToast());

        // The click on the city row is repeated on each check until some activity has been
        // started. The started intent is kept in the array for the later result hand-back.
        Intent[] pick = new Intent[1];
        waitUntil("the city list", () -> {
            query.findViewById(com.caltevio.activity.R.id.ll_city).performClick();
            return (pick[0] = shadowOf(query).getNextStartedActivity()) != null;
        });
        assertEquals(GetIllegalQueryCityActivity.class.getName(), pick[0].getComponent().getClassName());
        GetIllegalQueryCityActivity cities = start(GetIllegalQueryCityActivity.class, pick[0]);
        ListView provinces = cities.findViewById(com.caltevio.R.id.prov_list);
        provinces.performItemClick(null, position(provinces, "江苏"), 0);
        ListView inProvince = cities.findViewById(com.caltevio.R.id.city_list);
        inProvince.performItemClick(null, position(inProvince, "南京"), 0);
        assertTrue(cities.isFinishing());
        // Robolectric does not return the picker's result by itself, so its result code and intent
        // are delivered to the query screen against the request intent. The following idle lets
        // the query screen update its city view.
        shadowOf(query).receiveResult(pick[0], shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("南京", ((TextView) query.findViewById(com.caltevio.activity.R.id.tv_city)).getText().toString());
        ((EditText) query.findViewById(R.id.et_license_num)).setText("A12345");
        ((EditText) query.findViewById(R.id.et_engine_num)).setText("123456");
        ((EditText) query.findViewById(R.id.et_vin_num)).setText("654321");
        query.findViewById(R.id.btn_submmit).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        waitUntil("the violations", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent history = shadowOf(query).getNextStartedActivity();
        assertEquals(IllegalHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The expected plate is the entered A12345 with a one-character province prefix in front,
        // which shows that the province choice reaches the request.
        assertEquals("苏A12345", history.getStringExtra("license"));
        assertNotNull((List<?>) history.getSerializableExtra("list"));
    }

    /**
     * Returns the adapter index of the first item showing the given text. ProvinceInfo items are
     * matched by their province name and anything else by String.valueOf. An absent name fails the
     * test with an AssertionError naming it, instead of returning -1.
     */
    private static int position(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof ProvinceInfo ? ((ProvinceInfo) item).getProvinceName() : String.valueOf(item);
            if (shown.equals(name)) return i;
        }
        throw new AssertionError(shown + " is not listed");
    }
}
