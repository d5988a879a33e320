/*
 * Covers the points screens against server data, with each test signing in its own number so
 * balances and records stay apart. The shop and the sign-in page are expected to sign the day in
 * and show 105, and a second try must leave 105. A lottery ticket must still show on a later
 * opening. An exchange must succeed within the balance and be refused beyond it. Dialogs and
 * toasts are read through Robolectric's shadows.
 */
package jobs.points;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.integral.GoodsDetailActivity;
import com.ralrevel.toc.module.integral.MyChangeActivity;
import com.ralrevel.toc.module.integral.PointDetailActivity;
import com.ralrevel.toc.module.integral.PointShopActivity;
import com.ralrevel.toc.module.integral.SignInActivity;
import com.ralrevel.toc.module.onePiece.OnePieceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends AppTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shop signs the day in by itself and shows the balance; its detail list shows each change. */
    @Test
    public void pointShopSignsInAndListsPointChanges() {
        Community.signIn("13800000201");
        PointShopActivity shop = start(PointShopActivity.class);
        // The detail list below then shows the sign-in row with +5.
        waitUntil("the balance after signing in", () -> text(shop, R.id.tv_point).equals("105"));
        assertNotNull(Community.text(shop.getWindow().getDecorView(), "车况查询5元券"));

        shop.findViewById(R.id.tv_point_detail).performClick();
        PointDetailActivity detail = start(PointDetailActivity.class, nextStarted(shop));
        waitUntil("the list", () -> Community.text(detail.getWindow().getDecorView(), "签到") != null);
        // The amount is a sibling of the sign-in label under the same parent.
        assertEquals("+5", ((TextView) ((android.view.View) Community.text(detail.getWindow().getDecorView(), "签到").getParent())
                .findViewById(com.caltevio.activity.R.id.tv_point)).getText().toString());
    }

    /** Signing in from the sign-in page adds the day's points once; a second try adds none. */
    @Test
    public void dailySignInAddsPointsOnce() {
        Community.signIn("13800000202");
        // auto_signin true makes opening the page sign in, and the same intent is reused for the
        // second opening.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("auto_signin", true).putExtra("from", "mineFragment");
        SignInActivity page = start(SignInActivity.class, i);
        waitUntil("the streak", () -> text(page, R.id.tv_signin_days).contains("1"));
        waitUntil("the balance", () -> text(page, R.id.tv_my_jifen).equals("105"));

        // On the second opening the streak still contains 1 and the balance stays 105, so the
        // repeated automatic sign-in added nothing.
        SignInActivity again = start(SignInActivity.class, i);
        waitUntil("the rules", () -> text(again, R.id.tv_signin_days).contains("1"));
        assertEquals("105", text(again, R.id.tv_my_jifen));
    }

    /** The weekly lottery hands out a ticket code, shown as the user's ticket afterwards. */
    @Test
    public void lotteryTicketIsReceived() {
        Community.signIn("13800000204");
        OnePieceActivity lottery = start(OnePieceActivity.class);
        waitUntil("the draw", () -> lottery.findViewById(R.id.tv_receive).getVisibility() == android.view.View.VISIBLE
                && text(lottery, R.id.tv_desc).equals("车载吸尘器"));
        lottery.findViewById(R.id.tv_receive).performClick();
        // Until the server answers, there may be no dialog, or one without the ticket view, so
        // both are checked.
        waitUntil("the ticket", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ticket) != null);
        String ticket = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ticket)).getText().toString();
        // The code comes from the server, so only a length above 4 is checked.
        assertTrue(ticket, ticket.length() > 4);
        ShadowDialog.getLatestDialog().dismiss();
        // Idling runs the work queued by the dismiss, so the page shows the ticket before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ticket, text(lottery, R.id.tv_prize_number1));

        OnePieceActivity again = start(OnePieceActivity.class);
        waitUntil("my ticket", () -> text(again, R.id.tv_prize_number1).equals(ticket));
        // A user who already holds a ticket no longer sees the receive button.
        assertEquals(android.view.View.GONE, again.findViewById(R.id.tv_receive).getVisibility());
    }

    /** A coupon is exchanged for points and listed under my exchanges; goods dearer than the balance are refused. */
    @Test
    public void exchangeGoodsForPoints() {
        Community.signIn("13800000203");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", "803");
        GoodsDetailActivity goods = start(GoodsDetailActivity.class, i);
        waitUntil("the goods", () -> text(goods, R.id.tv_submit).equals("立即兑换"));
        goods.findViewById(R.id.tv_submit).performClick();
        // sure confirms the dialog that the submit button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitUntil("the exchange", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Success is a showing dialog whose message starts with the exchange-code prefix.
            return d.isShowing() && d.findViewById(R.id.message) != null
                    && ((TextView) d.findViewById(R.id.message)).getText().toString().startsWith("兑换码【EX");
        });

        MyChangeActivity mine = start(MyChangeActivity.class);
        waitUntil("my exchanges", () -> Community.text(mine.getWindow().getDecorView(), "车况查询5元券") != null);

        // Goods 804, opened with a copy of the same intent, is expected to cost more than the
        // balance left, so the exchange ends in a refusal toast.
        GoodsDetailActivity dear = start(GoodsDetailActivity.class, new Intent(i).putExtra("id", "804"));
        waitUntil("the goods", () -> text(dear, R.id.tv_submit).equals("立即兑换"));
        dear.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitUntil("the refusal", () -> "积分不足，快去赚积分吧！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
