/*
 * Checks the residual-rate screen. Tapping start before a brand and series are chosen only shows a
 * toast. Once the hot list fills, tapping its first row opens SimpleWebViewActivity on the report
 * page, with that series' data passed as a JSON string.
 */
package jobs.assess;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.module.keepValue.KeepValueActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The residual (keep-value) rate of a series people look up, from the list the server serves.
public class KeepValueTest extends AppTest {

    @Test
    public void aHotSeriesOpensItsResidualReportAndStartWithoutACarIsRefused() {
        KeepValueActivity screen = start(KeepValueActivity.class);
        screen.findViewById(R.id.tv_start).performClick();
        assertEquals("请选择品牌车系", ShadowToast.getTextOfLatestToast());

        RecyclerView hot = screen.findViewById(R.id.rl_other);
        waitUntil("the hot series", () -> hot.getAdapter() != null && hot.getChildCount() > 0);
        String first = QuickAssessTest.texts(hot.getChildAt(0), new ArrayList<>()).toString();
        assertTrue(first, first.contains("奥迪A4L") && first.contains("50%"));

        hot.getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent queued, so nextStarted below still receives
        // it.
        waitUntil("the report", () -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent report = nextStarted(screen);
        assertEquals(SimpleWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("url").endsWith("/h5pages/H5pages/securityRateReport"));
        String json = report.getStringExtra("jsonString");
        // The residual_5 value in the JSON is the same 50% that the row showed.
        assertTrue(json, json.contains("奥迪A4L") && json.contains("\"residual_5\":\"50%\""));
    }
}
