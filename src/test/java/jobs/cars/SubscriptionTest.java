/*
 * Tests subscriptions to car filters from end to end. The cases are: saving a brand filter from
 * the advanced-filter screen, refusing an empty filter, subscribing from the buy-car tab, and
 * keeping a row whose selection is undone before delete. Each saved subscription is checked by
 * starting a new SubscriptionActivity and waiting for its text. The private row helper finds the
 * clickable row that holds a given text.
 */
package jobs.cars;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.adv_filter.data.Condition;
import com.ralrevel.adv_filter.data.Option;
import com.ralrevel.toc.module.car.AdvFilterCarActivity;
import com.ralrevel.toc.module.subscribe.SubscriptionActivity;
import com.ralrevel.toc.module.subscribe.SubscriptionCarListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscriptionTest extends AppTest {

    /** A filter saved as a subscription is listed under my subscriptions, and opens the cars it matches. */
    @Test
    public void savedFilterListsItsCars() {
        // Each test signs in its own number, so subscriptions made by one test do not show in
        // another's list.
        Community.signIn("13800000201");
        // The option's value is JSON text with brand_id 3 and brand_name 本田. The later checks look
        // for 本田 in the list and for 雅阁 among the matched cars.
        ArrayList<Condition> conditions = new ArrayList<>(Collections.singletonList(
                new Condition("brand", "brand", Collections.singletonList(new Option("brand", "{\"brand_id\":3,\"brand_name\":\"本田\"}", "本田")))));
        // With KEY_PAGE_TYPE set to TYPE_SUBSCRIBE_NEW, the bottom button is expected to read
        // 立即订阅, which is asserted before any click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvFilterCarActivity.class)
                .putExtra(AdvFilterCarActivity.KEY_PAGE_TYPE, AdvFilterCarActivity.TYPE_SUBSCRIBE_NEW)
                .putParcelableArrayListExtra(AdvFilterCarActivity.KEY_FILTER_LIST, conditions);
        AdvFilterCarActivity filter = start(AdvFilterCarActivity.class, intent);
        TextView subscribe = filter.findViewById(R.id.tv_filter);
        assertEquals("立即订阅", subscribe.getText().toString());
        androidx.recyclerview.widget.RecyclerView index = filter.findViewById(R.id.rv_adv_filter_index);
        // The click waits for the index adapter, so the filter sections exist before subscribing.
        waitUntil("the filter sections", () -> index.getAdapter() != null);
        subscribe.performClick();
        // The latest dialog is looked up again on every evaluation, since a newer dialog replaces
        // it. It must be showing and contain 订阅成功 at the same time.
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Community.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "订阅成功") != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The finish is asserted only after the dialog is dismissed and the looper idled, so work
        // queued by the dismissal has run.
        assertTrue(filter.isFinishing());

        SubscriptionActivity subscriptions = start(SubscriptionActivity.class);
        waitUntil("the subscription", () -> Community.text(subscriptions.getWindow().getDecorView(), "本田") != null);
        View row = Community.text(subscriptions.getWindow().getDecorView(), "本田");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent open = nextStarted(subscriptions);
        assertEquals(SubscriptionCarListActivity.class.getName(), open.getComponent().getClassName());

        SubscriptionCarListActivity cars = start(SubscriptionCarListActivity.class, open);
        // 雅阁 is a car the brand filter matches and 奥迪 one it leaves out. The absence check runs
        // only after a match has shown, so an empty list cannot pass it.
        waitUntil("the matching cars", () -> !Community.texts(cars.getWindow().getDecorView(), "雅阁").isEmpty());
        assertTrue(Community.texts(cars.getWindow().getDecorView(), "奥迪").isEmpty());
    }

    /** A subscription without any condition is refused before it is sent. */
    @Test
    public void emptyFilterIsNotSaved() {
        Community.signIn("13800000202");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvFilterCarActivity.class)
                .putExtra(AdvFilterCarActivity.KEY_PAGE_TYPE, AdvFilterCarActivity.TYPE_SUBSCRIBE_NEW);
        AdvFilterCarActivity filter = start(AdvFilterCarActivity.class, intent);
        androidx.recyclerview.widget.RecyclerView index = filter.findViewById(R.id.rv_adv_filter_index);
        waitUntil("the filter sections", () -> index.getAdapter() != null);
        // There is no wait after the click: the refusal dialog must be showing at once, and the
        // screen must stay open.
        filter.findViewById(R.id.tv_filter).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Community.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请添加订阅条件") != null);
        assertTrue(!filter.isFinishing());
    }

    /** Signed in, the buy-car tab's subscribe button saves the tab's filter, listed under my subscriptions. */
    @Test
    public void buyCarTabSubscribesItsFilter() {
        Community.signIn("13800000203");
        // The subscription list is later searched for 苏州, which ties the saved filter to the home
        // city stored here before the main screen starts.
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "苏州");
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "CarFragment"));
        // The button is clicked without waiting for the tab's list, so the filter saved is
        // whatever the tab holds when it opens.
        navi.findViewById(R.id.ll_subscribe).performClick();
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Community.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "订阅成功") != null);

        SubscriptionActivity subscriptions = start(SubscriptionActivity.class);
        waitUntil("the subscription", () -> Community.text(subscriptions.getWindow().getDecorView(), "苏州") != null);
    }

    /** A row checked, then 全选, then unchecked again is not deleted: with nothing checked, 删除 deletes nothing. */
    @Test
    public void rowUncheckedAfterSelectAllIsKept() throws Exception {
        Community.signIn("13800000204");
        // The subscription is added over HTTP as another client would add it, with brand 3. The
        // test therefore starts from a saved row without going through the filter screens.
        Community.ask("subscribe_authorized/add", "tel", "13800000204", "brand", "3");
        SubscriptionActivity subscriptions = start(SubscriptionActivity.class);
        waitUntil("the subscription", () -> Community.text(subscriptions.getWindow().getDecorView(), "本田") != null);
        // The order of clicks matters: icon2, the row, icon3, the same row again, then tv_add.
        // Each row lookup idles first, so the list has redrawn after the click before it.
        subscriptions.findViewById(R.id.icon2).performClick();
        row(subscriptions, "本田").performClick();
        subscriptions.findViewById(R.id.icon3).performClick();
        row(subscriptions, "本田").performClick();
        subscriptions.findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast shows that delete was refused with nothing checked. A fresh screen still
        // finding 本田 shows nothing was removed.
        assertEquals("请至少选择一项删除", ShadowToast.getTextOfLatestToast());

        SubscriptionActivity again = start(SubscriptionActivity.class);
        waitUntil("the subscription kept", () -> Community.text(again.getWindow().getDecorView(), "本田") != null);
    }

    /**
     * Idles the looper so recent clicks have redrawn the list, then climbs from the first shown
     * match to its nearest clickable ancestor. If the text is not shown, row is null and the loop
     * throws NullPointerException.
     */
    private static View row(SubscriptionActivity screen, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = Community.text(screen.getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        return row;
    }
}
