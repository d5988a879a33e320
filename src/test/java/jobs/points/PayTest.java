/*
 * Exercises the coupon list and the pay screen. text reads a TextView by id, and tap clicks a view
 * and then drains the main looper. The payment test creates a maintenance order on the server and
 * opens PayActivity with that order's id and price. It checks that the coupon is taken off the
 * price and that choosing no coupon restores the full price. It also checks that neither payment
 * method leaves the order paid.
 */
package jobs.points;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.privetor.activity.MyCouponActivity;
import com.privetor.activity.PayActivity;
import com.privetor.activity.SelectCouponActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {
    /**
     * The pay button's id comes from a different R class than the ids used in the coupon list
     * test.
     */
    private static final int R_ID_TV_PAY = com.caltevio.activity.R.id.tv_pay;

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** One tap, then the frame it ends (the screen's click listeners ignore a second tap in the same frame). */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the posted work, so the next tap counts as a separate one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void myCouponsListsUnusedCoupons() {
        Community.signIn("13800000301");
        MyCouponActivity coupons = start(MyCouponActivity.class);
        waitUntil("the coupons", () -> Community.text(coupons.getWindow().getDecorView(), "车况查询立减5元") != null);
        TextView first = Community.text(coupons.getWindow().getDecorView(), "车况查询立减5元");
        // The amount is a sibling of the coupon title, found through the title's parent.
        assertEquals("5", ((TextView) ((android.view.View) first.getParent()).findViewById(com.privetor.activity.R.id.tv_money)).getText().toString());
    }

    /** A maintenance order: its coupon is taken off the price, can be dropped, and a payment the provider doesn't confirm stays unpaid. */
    @Test
    public void orderPaymentWithCouponStaysUnpaid() throws Exception {
        Community.signIn("13800000302");
        String answer = Community.ask("api/inception/order_authorized/mtnc_order_create", "tel", "13800000302", "vin", "LSVAB2BR5FN123456");
        String orderId = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("order_id").getAsString();

        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("vin", "LSVAB2BR5FN123456").putExtra("type", "3").putExtra("order_id", orderId).putExtra("money", "29.90");
        PayActivity pay = start(PayActivity.class, i);
        waitUntil("the coupon", () -> text(pay, com.caltevio.activity.R.id.tv_coupon).equals("维保记录立减3元"));
        // 29.90 less the 3 coupon gives 26.9, the amount shown on the button.
        assertEquals("确认支付  ¥26.9", text(pay, R_ID_TV_PAY));

        tap(pay, com.caltevio.activity.R.id.rl_coupon);
        Intent pick = nextStarted(pay);
        assertEquals(SelectCouponActivity.class.getName(), pick.getComponent().getClassName());
        SelectCouponActivity select = start(SelectCouponActivity.class, pick);
        waitUntil("the list", () -> Community.text(select.getWindow().getDecorView(), "维保记录立减3元") != null);
        ((android.view.View) Community.text(select.getWindow().getDecorView(), "不使用优惠券").getParent()).performClick();
        assertTrue(select.isFinishing());
        // The two activities are not linked here, so the picker's result is delivered to the pay
        // screen by hand; the price then shows 29.90 exactly as passed in.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("确认支付  ¥29.90", text(pay, R_ID_TV_PAY));

        // With WeChat chosen and no WeChat app installed, the screen shows a dialog and leaves the
        // pay button clickable so that another method can be tried.
        tap(pay, com.caltevio.activity.R.id.wx_pay);
        tap(pay, R_ID_TV_PAY);
        assertEquals("微信支付无法使用，请安装最新版本微信",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.caltevio.activity.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(pay.findViewById(R_ID_TV_PAY).isClickable());

        // The Alipay attempt ends with a failure text, the screen stays open, and the server still
        // reports status 1 for the order.
        tap(pay, com.caltevio.activity.R.id.ali_pay);
        tap(pay, R_ID_TV_PAY);
        waitUntil("the payment answer", () -> Community.text(pay.getWindow().getDecorView(), "支付失败") != null);
        assertFalse(pay.isFinishing());
        assertTrue(Community.ask("api/inception/order_authorized/order_status", "tel", "13800000302", "order_id", orderId).contains("\"status\":\"1\""));
    }
}
