/*
 * Checks that the app's native calculator link starts the web screen with the server's calculator
 * URL as an extra, and that the created screen's WebView loads that URL.
 */
package jobs.finance;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.privetor.activity.R;
import com.privetor.activity.webview.CalculatorOrLowestPriceActivity;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Loan calculator (web): the app's "calculator" link opens the calculator page in the app's web screen.
public class LoanCalculatorTest extends AppTest {

    @Test
    public void calculatorLinkOpensTheCalculatorPage() {
        // A plain set-up activity serves as the link's context, so nextStarted can read the intent
        // that openLink starts from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openLink(AppUtils.NATIVE_PREFIX + "calculator", from, "", false);
        Intent page = nextStarted(from);
        assertEquals(CalculatorOrLowestPriceActivity.class.getName(), page.getComponent().getClassName());
        String url = DataLoader.getServerURL() + "/calculator";
        // The expected URL is built from the same server base that the app uses, so the check
        // holds for whichever server is configured.
        assertEquals(url, page.getStringExtra("url"));

        // the page it loads on creating (on starting it runs its own script)
        CalculatorOrLowestPriceActivity calculator = Robolectric.buildActivity(CalculatorOrLowestPriceActivity.class, page).create().get();
        // The shadow WebView records the last URL handed to it; only create() was run, so this is
        // the URL loaded on creation.
        assertEquals(url, shadowOf((WebView) calculator.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
