/*
 * Checks the welfare coupon list of CarFriendWelfareActivity for a signed-in user. A listed coupon
 * opens a CordovaWebViewActivity page carrying the coupon id and the user's phone. The link at the
 * end of the list opens the expired welfare as a second instance of the same activity. A tap on
 * the paging footer starts nothing. The second test first has the user receive eight coupons
 * through the server, so the list spans more than one page.
 */
package jobs.community;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltevio.activity.CarFriendWelfareActivity;
import com.caltevio.activity.CordovaWebViewActivity;
import com.privetor.activity.R;

import org.junit.Test;

import testsupport.AppTest;

import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelfareTest extends AppTest {

    // The signed-in user's welfare lists the usable coupons; a tapped one opens its page with the user's phone; the expired welfare, empty here, says so.
    @Test
    public void couponsAreListedAndOpened() {
        signIn("13900001916");
        CarFriendWelfareActivity welfare = start(CarFriendWelfareActivity.class);
        View root = welfare.getWindow().getDecorView();
        waitUntil("the coupons", () -> text(root, "车况查询立减5元") != null);
        assertNotNull(text(root, "车友福利"));
        ListView list = welfare.findViewById(R.id.content_list);
        // performItemClick calls the list's item handler for position 0, the first coupon, with
        // the drawn row as its view.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = nextStarted(welfare);
        assertEquals(CordovaWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The url is checked up to device_id=, and the device value itself is not compared.
        assertTrue(url, url.contains("/h5pages/coupon?id=901&tel=13900001916&device_id="));

        waitUntil("the end of the list", () -> text(root, "查看过期福利") != null);
        text(root, "查看过期福利").performClick();
        Intent expiredIntent = nextStarted(welfare);
        // The expired list is the same activity class, started with the intent the link built.
        CarFriendWelfareActivity expired = start(CarFriendWelfareActivity.class, expiredIntent);
        View expiredRoot = expired.getWindow().getDecorView();
        waitUntil("the empty notice", () -> text(expiredRoot, "暂无福利") != null);
        assertNotNull(text(expiredRoot, "过期福利"));
    }

    // With more coupons than one page holds, a tap on the loading row under the first page opens nothing (and does not crash the list).
    @Test
    public void loadingRowOpensNothing() throws Exception {
        signIn("13900001918");
        // Eight coupons are received before the screen opens, so the first page fills and a
        // loading row is added under it.
        for (int i = 0; i < 8; i++) {
            Community.ask("Coupon_activity/receive_coupon", "tel", "13900001918", "activity_id", "welfare" + i);
        }
        CarFriendWelfareActivity welfare = start(CarFriendWelfareActivity.class);
        ListView list = welfare.findViewById(R.id.content_list);
        // getCount includes footers, so a count of 11 with one footer leaves ten other rows, which
        // makes position 10 the footer.
        waitUntil("the first page and the loading row", () -> list.getAdapter() != null && list.getFooterViewsCount() == 1 && list.getCount() == 11);
        // The footer position is passed with a null view; the list must not crash, and no activity
        // may start.
        list.performItemClick(null, 10, 0);
        assertNull(shadowOf(welfare).getNextStartedActivity());
    }
}
