/*
 * Drives the buy valuation report from a hand-built BaseAssessInfo, as the buy flow opens it, and
 * waits for the deal list on the buy page. It then follows the "more" row to
 * MoreAssessHistoryActivity. The JSON params of that intent are checked first, and the history
 * page is started from the same intent, so both halves see one set of values.
 */
package jobs.assess;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.webview.MoreAssessHistoryActivity;
import com.privetor.data.BaseAssessInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import testsupport.AppTest;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The buy report lists recent deals of the model and its "more" row opens the deal-history page with the car's values.
public class DealHistoryTest extends AppTest {

    @Test
    public void theReportListsRecentDealsAndMoreOpensTheDealHistoryPage() {
        BaseAssessInfo info = new BaseAssessInfo();
        info.setCity("10");
        info.setProv("6");
        info.setBrand("5");
        info.setSeries("51");
        info.setModel("511");
        info.setModelName("2019款 卡罗拉 1.2T S-CVT GL先锋版");
        info.setMile("2.5");
        info.setRegDate("2020-03");
        NewAssessResultActivity report = start(NewAssessResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewAssessResultActivity.class)
                .putExtra("assessInfo", info).putExtra("from", "buyAssess").putExtra("city_name", "南京"));
        // The buy page and its list may not exist yet when the activity starts, so the condition
        // checks for a null page before it reads the adapter count.
        waitUntil("the deals", () -> {
            View page = AssessReportTest.buyPage(report);
            return page != null && ((ListView) page.findViewById(R.id.car_deal_ll)).getAdapter().getCount() > 0;
        });
        View page = AssessReportTest.buyPage(report);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_deal_succeed).getVisibility());
        String deals = QuickAssessTest.texts(page.findViewById(R.id.car_deal_ll), new ArrayList<>()).toString();
        assertTrue(deals, deals.contains("万公里") && deals.contains("上牌"));

        page.findViewById(R.id.show_more_ll).performClick();
        Intent more = nextStarted(report);
        assertEquals(MoreAssessHistoryActivity.class.getName(), more.getComponent().getClassName());
        JsonObject params = JsonParser.parseString(more.getStringExtra("params")).getAsJsonObject();
        assertEquals("511", params.get("modelId").getAsString());
        // The regDate "2020-03" reaches the params split at the dash, as regYear "2020" and
        // regMonth "03", with the month keeping its leading zero.
        assertEquals("2020", params.get("regYear").getAsString());
        assertEquals("03", params.get("regMonth").getAsString());
        assertEquals("2", params.get("priceType").getAsString());

        MoreAssessHistoryActivity history = start(MoreAssessHistoryActivity.class, more);
        // Once the page has loaded, it is handed the car's values.
        WebView web = history.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing by itself, so the test fires the page-finished
        // callback by hand, through the client the activity registered.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getOriginalUrl());
        // The shadow records the last URL given to loadUrl, which here is the javascript: call; it
        // must carry model id 511 and year 2020 from the params.
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:getHistoryCarList(") && call.contains("511") && call.contains("2020"));
    }
}
