/*
 * Robolectric tests of the routing done by the splash screen and by the deep-link entry
 * TempActivity. A cold splash hands its extras on to the main screen, renaming url to
 * newADSwitchUri and dropping empty ones. A warm resume instead opens the ad link itself, either
 * in the in-app ad page or through the system. A dealer link goes to the splash with the part
 * after the scheme as its router extra, or straight to the main screen once that is open. The main
 * screen then opens the route.
 */
package jobs.start;

import android.content.Intent;
import android.net.Uri;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.webview.AdWebviewActivity;
import com.ralrevel.toc.module.splash.SplashActivity;
import com.ralrevel.toc.module.temp.TempActivity;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Splash routing (SplashActivity + SplashRouter), dealer:// deep links (TempActivity).
public class SplashRoutingTest extends AppTest {

    @Test
    public void splashHandsItsExtrasToTheMainScreen() {
        SplashActivity splash = start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("url", "https://ad.example/landing").putExtra("fragment", "QuickAssessFragment")
                .putExtra("router", "che300://open/native/free_eval"));
        Intent next = nextStarted(splash);
        assertEquals(NaviActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("QuickAssessFragment", next.getStringExtra("fragment"));
        // The splash passes its url extra on as newADSwitchUri.
        assertEquals("https://ad.example/landing", next.getStringExtra("newADSwitchUri"));
        assertEquals("che300://open/native/free_eval", next.getStringExtra("router"));
        // The splash finishes once it has handed off.
        assertTrue(splash.isFinishing());

        // empty extras are dropped
        SplashActivity bare = start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("fragment", ""));
        Intent plain = nextStarted(bare);
        assertFalse(plain.hasExtra("fragment"));
        assertFalse(plain.hasExtra("newADSwitchUri"));
        assertFalse(plain.hasExtra("router"));
    }

    @Test
    public void aWarmResumeOpensTheAdPageOrTheSystemViewer() {
        // from=resumeApp marks a warm resume, so the splash opens the url itself instead of the
        // main screen.
        SplashActivity web = start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("from", "resumeApp").putExtra("url", "https://ad.example/landing"));
        Intent page = nextStarted(web);
        assertEquals(AdWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ad.example/landing", page.getStringExtra("url"));
        assertTrue(web.isFinishing());

        // A market: url goes to the system as an ACTION_VIEW intent instead of the ad page.
        SplashActivity other = start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("from", "resumeApp").putExtra("url", "market://details?id=x"));
        Intent view = nextStarted(other);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
        assertTrue(other.isFinishing());
    }

    @Test
    public void aDealerLinkGoesThroughTheSplashOrToTheOpenMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dealer://open/native/topic_detail?topic_uuid=t3"));
        link.setClass(RuntimeEnvironment.getApplication(), TempActivity.class);
        TempActivity temp = start(TempActivity.class, link);
        Intent next = nextStarted(temp);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The router extra is the link with its scheme and :// removed.
        assertEquals("open/native/topic_detail?topic_uuid=t3", next.getStringExtra("router"));
        assertTrue(temp.isFinishing());

        // the splash hands the link to the main screen, which opens the topic
        NaviActivity main = start(NaviActivity.class, nextStarted(start(SplashActivity.class, next)));
        Intent topic = nextStarted(main);
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t3", topic.getStringExtra("uuid"));

        // with the main screen open, the link goes straight to it
        TempActivity again = start(TempActivity.class, link);
        Intent toMain = nextStarted(again);
        assertEquals(NaviActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("open/native/topic_detail?topic_uuid=t3", toMain.getStringExtra("router"));
    }
}
