/*
 * Books a vehicle detection end to end, entering through its native route with brand and series
 * parameters. PoiSearch is given one place first. The pay screen must reject a missing contact,
 * and the address comes back from the map screen through a result delivered by hand. A first
 * payment, with PayTask still cancelled, must fail while the order already appears in the server's
 * order list. After the order is marked paid and the status switched, payment finishes the screen
 * and opens the order detail, where the order is cancelled with a picked reason. The After hook
 * resets both static settings.
 */
package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.privetor.activity.R;
import com.ralrevel.toc.module.baidumap.BaiduMapSelectAddressActivity;
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionHomeActivity;
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionOrderCancelActivity;
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionOrderDetailActivity;
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionPayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import app.route.UrlRouter;
import backend.StandInServer;
import jobs.start.RoutesTest;
import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Vehicle detection booking (opened by its route): the car's series, a contact and an address picked on the map make an order, paid only once the payment is taken, then cancelled.
public class VehicleDetectionTest extends AppTest {
    /**
     * One number serves for sign-in, for the expected prefilled phone field and for the order list
     * queries, so these must stay equal.
     */
    private static final String TEL = "13900000412";

    @After
    public void reset() {
        // Static PayTask and PoiSearch settings would otherwise carry into later tests: payment
        // goes back to cancelled and the place search to an empty list.
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
        PoiSearch.setPlaces(Collections.emptyList());
    }

    @Test
    public void bookingWithAMapAddressIsOrderedAndPaid() throws Exception {
        Accounts.signIn(TEL);
        PoiInfo place = new PoiInfo();
        place.name = "金陵饭店";
        place.address = "南京市鼓楼区汉中路2号";
        place.city = "南京市";
        place.adCode = 100010;
        place.location = new LatLng(32.062, 118.792);
        // This single place is what the map's nearby list shows. Its name is then matched in that
        // list, on the pay screen's address and in the server's order list.
        PoiSearch.setPlaces(Collections.singletonList(place));

        // The route query supplies the brand id, the series id and the series name. The series
        // name is what the pay screen later shows in its brand field.
        VehicleDetectionHomeActivity home = start(VehicleDetectionHomeActivity.class, RoutesTest.open(UrlRouter.NATIVE_PREFIX
                + "vehicle_detection?key_brand_id=5&key_series_id=51&key_series_name=丰田-卡罗拉"));
        waitUntil("the service", () -> Community.text(home.getWindow().getDecorView(), "上门检测") != null);
        home.findViewById(R.id.btn_order).performClick();
        Intent payIntent = nextStarted(home);
        assertEquals(VehicleDetectionPayActivity.class.getName(), payIntent.getComponent().getClassName());

        VehicleDetectionPayActivity pay = start(VehicleDetectionPayActivity.class, payIntent);
        waitUntil("the price", () -> ((TextView) pay.findViewById(R.id.tv_pay)).getText().toString().startsWith("确认支付 ¥"));
        assertEquals("丰田-卡罗拉", ((TextView) pay.findViewById(R.id.tv_brand)).getText().toString());
        assertEquals(TEL, ((EditText) pay.findViewById(R.id.et_tel)).getText().toString());
        // Paying before a contact name is entered must only raise the validation toast.
        tap(pay, R.id.ll_pay);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());

        ((EditText) pay.findViewById(R.id.et_userName)).setText("王先生");
        tap(pay, R.id.lin_address);
        Intent mapIntent = nextStarted(pay);
        BaiduMapSelectAddressActivity map = start(BaiduMapSelectAddressActivity.class, mapIntent);
        RecyclerView places = map.findViewById(R.id.recyclerview_poi);
        waitUntil("the nearby places", () -> Community.text(places, "金陵饭店") != null);
        // Position 0 is the single place set on PoiSearch above.
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
        // The map's result code and intent are handed to the pay screen against mapIntent, since
        // Robolectric does not return results by itself. The idle then lets the address view
        // update.
        shadowOf(pay).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("金陵饭店", ((TextView) pay.findViewById(R.id.tv_address)).getText().toString());

        ((CheckBox) pay.findViewById(R.id.cb_user_agreement)).setChecked(true);
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        // With the agreement and the payment method checked, this attempt reaches PayTask, which
        // is still set to cancelled, so it must fail and leave the pay screen open.
        tap(pay, R.id.ll_pay);
        waitUntil("the refusal", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        String list = Community.ask("car_detection/order_list", "tel", TEL);
        assertTrue(list, list.contains("金陵饭店") && list.contains("王先生"));
        // The leading .* is greedy, so the capture is the last order_id string value in the JSON
        // text, and (?s) lets the dots cross line breaks. If no order_id is present, replaceFirst
        // returns the whole list unchanged and the later checks fail.
        String orderId = list.replaceFirst("(?s).*\"order_id\":\"([^\"]*)\".*", "$1");

        // Before the retry, the order is marked paid on StandInServer and PayTask is given a
        // non-cancelled status.
        StandInServer.setPaid(orderId);
        PayTask.setResultStatusForTest("9000");
        tap(pay, R.id.ll_pay);
        waitUntil("the payment", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent detail = nextStarted(pay);
        assertEquals(VehicleDetectionOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra(VehicleDetectionPayActivity.KEY_ORDER_ID));

        VehicleDetectionOrderDetailActivity shown = start(VehicleDetectionOrderDetailActivity.class, detail);
        View cancel = shown.findViewById(R.id.txt_cancel);
        // The wait ends only once the cancel view has become visible on the started detail screen.
        waitUntil("the paid order", () -> cancel.getVisibility() == View.VISIBLE);
        tap(shown, R.id.txt_cancel);
        Intent cancelIntent = nextStarted(shown);
        VehicleDetectionOrderCancelActivity cancelling = start(VehicleDetectionOrderCancelActivity.class, cancelIntent);
        TextView refund = cancelling.findViewById(R.id.tv_backPrice);
        waitUntil("the refund", () -> refund.getText().length() > 0);
        tap(cancelling, R.id.ll_do);
        // Confirming before a reason is chosen must only raise the reason-required toast.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        tap(cancelling, R.id.ll_reason);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.lv_reason);
        // The view for row 1 is taken straight from the adapter and clicked. The second reason's
        // text is then expected in the reason field after the idle.
        reasons.getAdapter().getView(1, null, reasons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("时间不合适", ((TextView) cancelling.findViewById(R.id.tv_reason)).getText().toString());
        tap(cancelling, R.id.ll_do);
        waitUntil("the cancellation", cancelling::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // After cancelling, the order id must no longer appear in the order list for this phone.
        assertFalse(Community.ask("car_detection/order_list", "tel", TEL).contains(orderId));
    }

    /**
     * Clicks the view, then advances the main looper clock by 1100 ms. Work posted or delayed by
     * up to that long, such as toasts, has then run before the caller asserts. An id missing from
     * the layout makes v null and throws here.
     */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
