/*
 * Opens the ten-percent-down offers page and waits until the list inside its refresh layout shows
 * a first row with a click listener. It clicks that row and checks that the started intent's url
 * ends with the offer page path.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privetor.activity.OnePaymentActivity;
import com.privetor.component.refresh.RefreshLayout;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

public class TenPercentDownTest extends AppTest {

    /** The 10%-down page lists its offers; an offer opens its page. */
    @Test
    public void offerOpensItsPage() {
        OnePaymentActivity offers = start(OnePaymentActivity.class);
        RefreshLayout refresh = offers.findViewById(com.caltevio.activity.R.id.refresh);
        ListView list = refresh.getListView();
        // Waiting for the click listener as well as the row count keeps the click off a row that
        // was drawn but not yet wired.
        waitUntil("the offers", () -> list.getChildCount() > 0 && list.getChildAt(0).hasOnClickListeners());
        View offer = list.getChildAt(0);
        offer.performClick();
        Intent page = nextStarted(offers);
        // endsWith keeps the check free of the server address the url starts with, and the url
        // itself is the failure text.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/h5pages/ten_percents"));
    }
}
