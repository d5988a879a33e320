/*
 * Opens a car's detail by id, taps its series summary and checks the web page that starts. The url
 * must name series 11, model 111, a prov parameter and the encoded series name, and the web view
 * activity must load exactly that url. The helper finds the WebView by type, searching the whole
 * view tree.
 */
package jobs.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import testsupport.AppTest;

import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeriesPraiseTest extends AppTest {

    // The series summary on a car's detail opens the series' word-of-mouth page for that car's series, model and province.
    @Test
    public void seriesSummaryOpensThePraisePage() throws Exception {
        CarDetailActivity detail = start(CarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("id", "1001"));
        View root = detail.getWindow().getDecorView();
        waitUntil("the series summary", () -> text(root, "新车指导价") != null);
        root.findViewById(R.id.ll_detail).performClick();
        Intent page = nextStarted(detail);
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.contains("/api/lib/util/series/koubei?series_id=11&model=111&prov="));
        // The series name is expected URL-encoded twice in UTF-8, so each percent sign of the
        // first encoding itself becomes %25; a url encoded only once would not match.
        assertTrue(url, url.contains("&series_name=" + URLEncoder.encode(URLEncoder.encode("奥迪A4L", "UTF-8"), "UTF-8")));

        SimpleWebViewActivity praise = start(SimpleWebViewActivity.class, page);
        // getLastLoadedUrl comes from the WebView's shadow, so equality proves the page was loaded
        // with the url unchanged.
        assertEquals(url, shadowOf(webView(praise.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView met, or null when the tree holds none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
