/*
 * Two screen tests on traffic pages. The first starts the service-point list and waits for its
 * first name view to hold text, and that text must end with a fixed suffix. The second opens a
 * page served by StandInServer and routes the native limit_ingoing link from it. It then confirms
 * the dialog that appears and checks that the next web page loads a bundled asset whose HTML holds
 * a fixed phrase.
 */
package jobs.vin;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.traffic.TrafficControlNetworkActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.route.Router;
import app.route.UrlRouter;
import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Traffic service points: the city's traffic offices of the first service; the emission standard page of the limit_ingoing link.
public class TrafficServicePointsTest extends AppTest {

    @Test
    public void servicePointsOfTheCityAreListed() {
        TrafficControlNetworkActivity points = start(TrafficControlNetworkActivity.class);
        TextView[] name = new TextView[1];
        // The one-element array lets the lambda hand the found view out to the assertion. The view
        // is looked up again on each check because it is null until the list is filled, and an
        // empty name keeps the wait going.
        waitUntil("a service point", () -> (name[0] = points.findViewById(R.id.tv_name)) != null && name[0].getText().length() > 0);
        assertTrue(name[0].getText().toString(), name[0].getText().toString().endsWith("车管所"));
    }

    @Test
    public void emissionNoticeOpensTheEmissionStandardPage() throws Exception {
        SimpleWebViewActivity from = start(SimpleWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SimpleWebViewActivity.class).putExtra("url", System.getProperty(StandInServer.PROPERTY) + "/h5pages/limit"));
        Router.from(from).open(UrlRouter.NATIVE_PREFIX + "limit_ingoing");
        // Idling the main looper runs the work the route posted, so the confirmation dialog exists
        // before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        SimpleWebViewActivity page = start(SimpleWebViewActivity.class, nextStarted(from));
        String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/emission_standard.html", loaded);
        try (InputStream html = page.getAssets().open(loaded.substring("file:///android_asset/".length()))) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("排放标准"));
        }
    }
}
