/*
 * Opens DirectCardActivity through the common_router route. The Android parameter names the
 * activity class, and title and brand_id=1 are passed along as query values. The test then checks
 * that a car of that brand and its price text show, that no car of another brand shows, and that
 * the end-of-list line appears.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;

import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.ralrevel.toc.module.Direct.DirectCardActivity;

import org.junit.Test;

import app.route.UrlRouter;
import jobs.community.Community;
import jobs.start.RoutesTest;
import testsupport.AppTest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DirectCardsTest extends AppTest {

    /** The inspected-car list of one brand (a link's class-name route) shows that brand's dealer cars with their prices, and its end line. */
    @Test
    public void brandListShowsItsInspectedCars() {
        Intent intent = RoutesTest.open(UrlRouter.NATIVE_PREFIX + "common_router?Android=" + DirectCardActivity.class.getName() + "&title=奥迪专场&brand_id=1");
        DirectCardActivity cards = start(DirectCardActivity.class, intent);
        waitUntil("the cars", () -> Community.text(cards.getWindow().getDecorView(), "奥迪Q5L") != null);
        assertNotNull(Community.text(cards.getWindow().getDecorView(), "21.80万"));
        assertTrue(Community.texts(cards.getWindow().getDecorView(), "宝马").isEmpty());
        // The end line is read from the RefreshLayout's load-more footer, not from the car rows.
        View lastLine = ((RefreshLayout) cards.findViewById(R.id.refresh_list)).getLoadMoreView(); // a short last page ends the list
        assertNotNull(Community.text(lastLine, "没有更多了"));
    }
}
