/*
 * Tests of three smaller web-based pieces. The hot-selling page loads a local HTML file and, when
 * told the page finished, pushes its data into it as a javascript: URL. The agreement links in the
 * consent text are ClickableSpans that start SimpleWebViewActivity with a url extra. The video
 * report's touch listener decides whether the parent may intercept from what the page reports
 * through the "baseJavascript" bridge.
 */
package jobs.web;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltevio.activity.webview.HotSellActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.component.VideoReportWebView;
import com.ralrevel.toc.module.index.OnePageIndexActivity;
import com.ralrevel.toc.module.video.WebViewTouchListener;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;
import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebWrappersTest extends AppTest {

    /** The hot-selling page loads its local page for the user's city and hands it the city's figures once loaded. */
    @Test
    public void hotSellPageShowsCityRanking() {
        // Created only: on start the page is sent a script call, which a stand-in web view would report as the last load.
        HotSellActivity page = Robolectric.buildActivity(HotSellActivity.class).create().get();
        // Looks for the title text anywhere under the decor view; null means no view shows it.
        assertNotNull(Community.text(page.getWindow().getDecorView(), "热销车系排行榜"));
        WebView web = page.findViewById(R.id.webview);
        String local = shadowOf(web).getLastLoadedUrl();
        // The first load must be a local file ending in hotsell.html, not a server URL.
        assertTrue(local, local.startsWith("file://") && local.endsWith("/hotsell.html"));
        // Fires onPageFinished by hand, since a Robolectric web view never finishes loading. The
        // client's reaction is a javascript: URL, which the shadow records as the latest load.
        shadowOf(web).getWebViewClient().onPageFinished(web, local);
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:showSeriesEvalCount(") && call.contains(System.getProperty(StandInServer.PROPERTY)));
    }

    /** The agreement links in the consent text open the agreement pages. */
    @Test
    public void agreementLinkOpensItsPage() {
        OnePageIndexActivity page = start(OnePageIndexActivity.class);
        TextView desc = page.findViewById(R.id.tv_desc);
        Spanned text = (Spanned) desc.getText();
        // Takes the last occurrence of the link text. The span covering its first character is the
        // one tapped, so the range from at to at + 1 must hit exactly one ClickableSpan.
        int at = text.toString().lastIndexOf("《隐私政策》");
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        // Calls the span's onClick directly, skipping the touch handling a real tap would go
        // through.
        spans[0].onClick(desc);
        Intent next = nextStarted(page);
        assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(System.getProperty(StandInServer.PROPERTY) + "/h5pages/H5pages/cappPrivacyPolicy", next.getStringExtra("url"));
    }

    /** The report inside a video lets its parent take the gesture only once the page says it is scrolled to the top. */
    @Test
    public void videoReportHandsGestureBackAtTop() {
        boolean[] disallowed = {false};
        // The parent only records the child's last disallow request instead of acting on it, so
        // each touch's effect can be read back.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        VideoReportWebView report = new VideoReportWebView(RuntimeEnvironment.getApplication());
        parent.addView(report);
        WebViewTouchListener touch = new WebViewTouchListener(true, report);
        // A down event at time 0 and position 0,0 with no meta state; the same event is sent
        // twice, before and after the page reports its scroll position.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch.onTouch(report, down);
        // Before the page says it is at the top, a down makes the listener claim the gesture for
        // the web view.
        assertTrue(disallowed[0]);

        // getView gives the inner WebView, whose shadow holds the interface the report registered
        // under "baseJavascript".
        VideoReportWebView.ScrollJsBridge bridge = (VideoReportWebView.ScrollJsBridge)
                shadowOf((WebView) report.getView()).getJavascriptInterface("baseJavascript");
        // Calls the bridge method as page script would when the page is scrolled to the top.
        bridge.hasScrollToTop(true);
        touch.onTouch(report, down);
        // The same down now lets the parent intercept again.
        assertFalse(disallowed[0]);
    }
}
