/*
 * Submits BookingCarActivity, the buy-help form. With a brand and series in the extras and a
 * signed-in user, the success toast appears. A bare form opens a dialog instead and sends nothing.
 */
package jobs.cars;

import android.content.Intent;
import android.widget.TextView;

import com.privetor.activity.BookingCarActivity;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BuyHelpTest extends AppTest {

    /** A buy-help request for a series in the home city is taken by the server. */
    @Test
    public void bookingIsSent() {
        Community.signIn("13800000211");
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingCarActivity.class)
                .putExtra("brand_id", "3").putExtra("series_id", "31").putExtra("brand_name", "本田").putExtra("series_name", "雅阁");
        BookingCarActivity booking = start(BookingCarActivity.class, intent);
        // The city field is filled from the home city saved above; no extra carries it.
        assertEquals("南京", ((TextView) booking.findViewById(com.privetor.activity.R.id.adv_city)).getText().toString());
        booking.findViewById(com.caltevio.activity.R.id.submit).performClick();
        // Only this exact success text ends the wait, so any other toast keeps it going.
        waitUntil("the answer", () -> "提交成功，顾问会尽快联系你".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without a brand or a price the request is not sent: the screen asks for one of them. */
    @Test
    public void brandOrPriceIsRequired() {
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        BookingCarActivity booking = start(BookingCarActivity.class);
        booking.findViewById(com.caltevio.activity.R.id.submit).performClick();
        // The refusal comes as a dialog, not a toast, and asks for either an intended brand or an
        // expected price.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNotNull(Community.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "意向品牌和期望价格必须选择其中一项"));
    }
}
