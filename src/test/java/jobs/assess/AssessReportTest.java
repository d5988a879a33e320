/*
 * Opens the valuation report straight from an intent shaped like the quick form's and checks its
 * buy and sell pages. buyPage and dealerPrice read the price4 text inside the buy_car block of the
 * buy page. An empty string means the page or price is not there yet, which is what the waits poll
 * on. The tests compare prices before and after picking the excellent condition and after reset.
 * They also check that a tap beside the slider after a cancelled press keeps its progress.
 */
package jobs.assess;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.data.BaseAssessInfo;
import com.caltevio.component.NoSkipSeekBar;
import com.privetor.fragment.BuyAssessFragment;
import com.privetor.fragment.SellAssessFragment;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The buy-side report follows the condition the user picks and opens the prices of other provinces.
public class AssessReportTest extends AppTest {

    /**
     * Returns the view of the first BuyAssessFragment that has one, or null while none is
     * attached.
     */
    static View buyPage(NewAssessResultActivity report) {
        for (Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyAssessFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    /**
     * Returns empty text when the buy page is missing, so callers can poll it without a null
     * check.
     */
    static String dealerPrice(NewAssessResultActivity report) {
        View page = buyPage(report);
        return page == null ? "" : ((TextView) page.findViewById(R.id.buy_car).findViewById(R.id.price4)).getText().toString();
    }

    /** The report as the quick form's buy button (buyAssess) or sell button (sellAssess) opens it: a 卡罗拉 in 南京. */
    private NewAssessResultActivity openReport(String from) {
        BaseAssessInfo info = new BaseAssessInfo();
        info.setCity("10");
        info.setProv("6");
        info.setBrand("5");
        info.setBrandName("丰田");
        info.setSeries("51");
        info.setSeriesName("卡罗拉");
        info.setModel("511");
        info.setModelName("2019款 卡罗拉 1.2T S-CVT GL先锋版");
        info.setMile("2.5");
        info.setRegDate("2020-03");
        info.setMinRegYear("2019");
        info.setMaxRegYear("2021");
        // selectSell is true only for the sellAssess source, so the same info opens either page.
        // city_name supplies the name for city id 10.
        return start(NewAssessResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewAssessResultActivity.class)
                .putExtra("assessInfo", info).putExtra("from", from).putExtra("selectSell", from.equals("sellAssess")).putExtra("city_name", "南京"));
    }

    @Test
    public void aBetterConditionRaisesTheBuyPriceAndOtherProvincesOpenTheirPricePage() {
        NewAssessResultActivity report = openReport("buyAssess");
        waitUntil("the buy price", () -> !dealerPrice(report).isEmpty());
        double good = Double.parseDouble(dealerPrice(report));
        // The value itself is the failure message. The default buy price must lie strictly between
        // 3 and 12.18.
        assertTrue(String.valueOf(good), good > 3 && good < 12.18);

        buyPage(report).findViewById(R.id.car_info_excellent).performClick();
        double excellent = Double.parseDouble(dealerPrice(report));
        // Picking excellent must scale the default price by 1.03 within 0.02. For example, a
        // default of 10.00 must become a value from 10.28 to 10.32.
        assertEquals(good * 1.03, excellent, 0.02);

        // The click is repeated on each check of the wait until an activity has started. peek
        // leaves that intent queued for nextStarted.
        waitUntil("the province prices", () -> {
            buyPage(report).findViewById(R.id.show_allprice_rl).performClick();
            return shadowOf(report).peekNextStartedActivity() != null;
        });
        Intent provinces = nextStarted(report);
        assertEquals(SimpleWebViewActivity.class.getName(), provinces.getComponent().getClassName());
        String url = provinces.getStringExtra("url");
        assertTrue(url, url.contains("prov_prices?model=511") && url.contains("params="));
    }

    /** A press on the buy-price slider's thumb that a scroll takes over, then a tap beside the thumb: the slider stays put. */
    @Test
    public void aTapBesideTheSliderAfterACancelledPressLeavesIt() {
        NewAssessResultActivity report = openReport("buyAssess");
        waitUntil("the buy price", () -> !dealerPrice(report).isEmpty());
        NoSkipSeekBar bar = buyPage(report).findViewById(R.id.buy_car).findViewById(R.id.seek_bar_sell);
        // The thumb bounds give the press point. The assert requires a bar wider than 200 and a
        // thumb with size, without which the touch points would not land on it.
        Rect thumb = bar.getSeekBarThumb().getBounds();
        assertTrue("slider laid out: " + thumb + " in " + bar.getWidth(), bar.getWidth() > 200 && !thumb.isEmpty());
        float y = thumb.centerY();
        touch(bar, MotionEvent.ACTION_DOWN, thumb.centerX(), y);
        // A cancel right after the down stands for a scroll taking over the gesture. The progress
        // is recorded after it.
        touch(bar, MotionEvent.ACTION_CANCEL, thumb.centerX(), y);
        int progress = bar.getProgress();
        // The second tap goes to the far side from the thumb. It lands 5 px from the right edge
        // when the thumb is in the left half, else 5 px from the left. For example, with a width
        // of 1000 and a thumb centered at 300, it lands at 995.
        float beside = thumb.centerX() < bar.getWidth() / 2 ? bar.getWidth() - 5 : 5;
        touch(bar, MotionEvent.ACTION_DOWN, beside, y);
        touch(bar, MotionEvent.ACTION_UP, beside, y);
        assertEquals(progress, bar.getProgress());
    }

    /**
     * Builds one event at the given view-local point with down and event time both now, dispatches
     * it to the bar's own touch handling, and then recycles it.
     */
    private static void touch(SeekBar bar, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void resetBringsBackTheDefaultBuyPrice() {
        NewAssessResultActivity report = openReport("buyAssess");
        waitUntil("the buy price", () -> !dealerPrice(report).isEmpty());
        String byDefault = dealerPrice(report);

        buyPage(report).findViewById(R.id.car_info_excellent).performClick();
        // The excellent pick must change the price, or the reset check below would pass without
        // testing anything.
        assertTrue(!byDefault.equals(dealerPrice(report)));
        // the reset button undoes the picked condition
        buyPage(report).findViewById(R.id.re_setting).performClick();
        assertEquals(byDefault, dealerPrice(report));
    }

    @Test
    public void resetBringsBackTheDefaultSellPrice() {
        NewAssessResultActivity report = openReport("sellAssess");
        // The sell price is read through QuickAssessTest.price with price4 rather than through
        // buyPage.
        waitUntil("the sell price", () -> !QuickAssessTest.price(report, R.id.price4).isEmpty());
        String byDefault = QuickAssessTest.price(report, R.id.price4);
        View sellPage = null;
        // The last SellAssessFragment with a view wins. If none has one, sellPage stays null and
        // the test fails at the next click.
        for (Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (f instanceof SellAssessFragment && f.getView() != null) sellPage = f.getView();
        }

        sellPage.findViewById(R.id.car_info_excellent).performClick();
        assertTrue(!byDefault.equals(QuickAssessTest.price(report, R.id.price4)));
        // the reset button undoes the picked condition
        sellPage.findViewById(R.id.re_setting).performClick();
        assertEquals(byDefault, QuickAssessTest.price(report, R.id.price4));
    }
}
