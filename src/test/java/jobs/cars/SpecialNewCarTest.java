/*
 * Opens the special-price new-car list, finds a car's title, climbs to its nearest clickable
 * ancestor and clicks it. It then starts the detail screen from the intent that click produced and
 * waits for the detail title to match. The list's title view is kept, so the detail must show the
 * same text the list did.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.newCar.NewCarListActivity;
import com.ralrevel.toc.module.newCar.NewCarSaleDetailActivity;

import org.junit.Test;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

public class SpecialNewCarTest extends AppTest {

    /** The special-price list shows new cars with their prices, and a car opens its detail. */
    @Test
    public void listOpensTheCarDetail() {
        NewCarListActivity list = start(NewCarListActivity.class);
        waitUntil("the cars", () -> Community.text(list.getWindow().getDecorView(), "奥迪A4L") != null);
        TextView title = Community.text(list.getWindow().getDecorView(), "奥迪A4L");
        View row = title;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent open = nextStarted(list);
        assertEquals(NewCarSaleDetailActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric does not launch started activities, so the recorded intent is used here to
        // start the detail.
        NewCarSaleDetailActivity detail = start(NewCarSaleDetailActivity.class, open);
        waitUntil("the detail", () -> ((TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals(title.getText().toString()));
    }
}
