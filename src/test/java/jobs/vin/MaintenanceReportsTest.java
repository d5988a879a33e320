/*
 * Signs in, creates two maintenance orders, pays one, and opens MyOrderActivity with flag "3".
 * Each order's row is found by its VIN text through rowOf. The unpaid row must lead to
 * CommonPayActivity, and the paid row to a report whose url ends with the paid order id.
 */
package jobs.vin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Maintenance report list: a paid order's row opens its report; an unpaid one only leads to payment.
@Config(qualifiers = "h1200dp")  // both order rows on one screen
public class MaintenanceReportsTest extends AppTest {
    /**
     * The two VINs differ only in their last five characters; rowOf matches exact text, so the
     * rows stay apart.
     */
    static final String PAID_VIN = "LVSHCAMB1CE012345";
    static final String UNPAID_VIN = "LVSHCAMB1CE054321";

    @Test
    public void onlyThePaidOrderOpensItsReport() {
        String tel = "13900000407";
        Accounts.signIn(tel);
        // order returns the order id; the paid id is checked against the report url at the end.
        String paid = Accounts.order(tel, "api/inception/order_authorized/mtnc_order_create", "vin=" + PAID_VIN);
        Accounts.pay(tel, paid);
        Accounts.order(tel, "api/inception/order_authorized/mtnc_order_create", "vin=" + UNPAID_VIN);

        MyOrderActivity orders = start(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("flag", "3"));
        View[] row = new View[1];
        // The one-element array lets the lambda store the row it finds while waiting.
        waitUntil("the unpaid order", () -> (row[0] = rowOf(orders.getWindow().getDecorView(), UNPAID_VIN)) != null);
        // An unpaid order offers payment, not the photo upload of a requery.
        assertEquals(View.GONE, row[0].findViewById(R.id.tv_requery_status_2).getVisibility());
        row[0].performClick();
        // peek leaves the intent queued for getNextStartedActivity on the next line.
        waitUntil("the pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(CommonPayActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        View paidRow = rowOf(orders.getWindow().getDecorView(), PAID_VIN);
        paidRow.performClick();
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // String.valueOf turns a missing report or url into "null", which fails the check instead
        // of throwing.
        assertTrue(String.valueOf(report), report != null && String.valueOf(report.getStringExtra("url")).endsWith("/" + paid));
    }

    /** The clickable row that shows the text. */
    private static View rowOf(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            View p = v;
            while (p.getParent() instanceof View && !p.isClickable()) p = (View) p.getParent();
            return p;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = rowOf(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }
}
