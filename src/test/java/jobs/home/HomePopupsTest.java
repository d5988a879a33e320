/*
 * Covers the popups that the navigation activity shows once it starts. withPopups first sets up
 * the state the popups read: a saved city, granted location permissions, loaded online params and
 * the server's privacy version stored as already agreed. It then starts the tab, reports window
 * focus, and closes the update offer that must appear first. Each test then works with the popup
 * that follows, which is either the city prompt or a server notice fragment tagged GENERAL_DIALOG.
 * The city tests read back the city the app saved, and the notice tests check where the notice
 * leads and when it may show.
 */
package jobs.home;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.extensions.PrefUtil;

import com.privetor.activity.MyCouponActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.data.DialogInfo;
import com.ralrevel.toc.application.d.OnlineParamsLoader;
import com.ralrevel.toc.module.dialog.GeneralDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The home page's start-up popups that follow the privacy, update and location steps.
public class HomePopupsTest extends AppTest {

    /** The home tab with its start-up popups running: the privacy policy agreed before, the update offer closed, location granted and known (南京). */
    private static NaviActivity homeWithPopups() {
        return withPopups("HomeFragment");
    }

    /**
     * The order matters: the city, permissions and privacy version must be stored before the
     * activity starts, because the popups read them when it starts.
     */
    private static NaviActivity withPopups(String tab) {
        Application app = RuntimeEnvironment.getApplication();
        DataLoader.getInstance(app).save(app, "city", "南京");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DataLoader.getOnlineInfo();
        waitUntil("the online switches", OnlineParamsLoader.instance::isLoaded);
        // Storing the server's current privacy version is what marks the policy as agreed.
        PrefUtil.putLong(app, "privacyAgreementVersion", DataLoader.getOnlineInfo().getPrivacyAgreementVersion());
        NaviActivity navi = start(NaviActivity.class, new Intent(app, NaviActivity.class).putExtra("fragment", tab));
        // Focus is reported explicitly, and only after that is the update offer waited for and
        // closed; that leaves the later popups free to show.
        navi.onWindowFocusChanged(true);
        waitUntil("the update offer", () -> navi.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment") != null);
        DialogFragment update = (DialogFragment) navi.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        update.getDialog().findViewById(com.ralrevel.update.R.id.sdk_update_close).performClick();
        // Idling after the close runs the dismissal before the caller looks for the next popup.
        shadowOf(Looper.getMainLooper()).idle();
        return navi;
    }

    /** Browsing another city than the located one, the user is offered the located city; taking it reloads the home for it. */
    @Test
    public void locatedCityIsOffered() {
        Application app = RuntimeEnvironment.getApplication();
        // The browsed city differs from the saved located city, and that difference is what brings
        // up the prompt.
        DataLoader.getInstance(app).save(app, "HomeLeftTopCityName", "上海");
        NaviActivity navi = homeWithPopups();
        waitUntil("the city prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The message names the browsed city first and the located city second.
        assertEquals("您正在浏览的城市是：上海\n当前定位城市是南京，是否切换", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        prompt.findViewById(R.id.sure).performClick();
        // The browsed city is saved when the user accepts, before the home reloads.
        assertEquals("南京", DataLoader.getInstance(app).getHomeLeftTopCity());
        waitUntil("the home of the located city", () -> HomeTest.texts(navi.getWindow().getDecorView()).contains("南京二手车"));
    }

    /** Declining keeps the browsed city and remembers it, so the same offer is not made for it again. */
    @Test
    public void decliningKeepsTheBrowsedCity() {
        Application app = RuntimeEnvironment.getApplication();
        DataLoader.getInstance(app).save(app, "HomeLeftTopCityName", "上海");
        homeWithPopups();
        waitUntil("the city prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海", DataLoader.getInstance(app).getHomeLeftTopCity());
        // The declined city is remembered under its own key; the empty default means this assert
        // fails if nothing was stored.
        assertEquals("上海", DataLoader.getInstance(app).load(app, "noChangeCityName", ""));
    }

    /** A signed-in user with coupons gets the server's notice on the home; its picture opens the coupons. */
    @Test
    public void serverNoticeOpensItsLink() {
        Accounts.signIn("13800000041");
        NaviActivity navi = homeWithPopups();
        waitUntil("the notice", () -> navi.getSupportFragmentManager().findFragmentByTag("GENERAL_DIALOG") != null);
        DialogFragment notice = (DialogFragment) navi.getSupportFragmentManager().findFragmentByTag("GENERAL_DIALOG");
        View picture = notice.getDialog().findViewById(R.id.iv_content);
        // The picture is clickable only once the notice's content has loaded, so the test waits
        // for its listener.
        waitUntil("the notice's picture", picture::hasOnClickListeners);
        picture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStarted(navi);
        assertEquals(MyCouponActivity.class.getName(), next.getComponent().getClassName());
        // After the click the notice is dismissed: either its dialog is gone or it is no longer
        // showing.
        assertTrue(notice.getDialog() == null || !notice.getDialog().isShowing());
    }

    /** A server notice without a background picture still shows, with its content picture. */
    @Test
    public void noticeWithoutBackgroundShows() {
        NaviActivity navi = homeWithPopups();
        // The notice is built from JSON with a content image but no background image; its image
        // URL is based on the test server address taken from a system property.
        DialogInfo info = new com.google.gson.Gson().fromJson("{\"title\":\"通知\",\"content\":\"下单时自动抵扣\","
                + "\"content_image\":{\"image\":\"" + System.getProperty(backend.StandInServer.PROPERTY) + "/img/FFCA28.png\",\"aspect_rate\":1.5,\"width_rate\":0.7}}", DialogInfo.class);
        GeneralDialogFragment notice = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("dialog_info", info);
        notice.setArguments(args);
        notice.show(navi.getSupportFragmentManager(), "GENERAL_DIALOG");
        shadowOf(Looper.getMainLooper()).idle();
        // showing the fragment and idling is enough to bring up its dialog.
        assertTrue(notice.getDialog().isShowing());
        // A positive width shows that the content picture's size was worked out from its
        // width_rate even without a background.
        assertTrue(notice.getDialog().findViewById(R.id.iv_content).getLayoutParams().width > 0);
    }

    /** A notice that loads while another tab is shown waits for the home tab; the tabs keep switching meanwhile. */
    @Test
    public void serverNoticeWaitsForTheHomeTab() {
        Accounts.signIn("13800000042");
        NaviActivity navi = withPopups("QuickAssessFragment");
        // A fixed three seconds of wall clock is used because the absence of a notice has nothing
        // to poll for.
        long settled = System.currentTimeMillis() + 3000;
        waitUntil("the notices to load", () -> System.currentTimeMillis() > settled);
        // While another tab is shown, the notice that has loaded is held back.
        assertNull(navi.getSupportFragmentManager().findFragmentByTag("GENERAL_DIALOG"));
        navi.findViewById(R.id.rl_foot_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs still works while the notice is waiting.
        assertNotNull(navi.getSupportFragmentManager().findFragmentByTag("FindFragment"));
        navi.findViewById(R.id.ll_home).performClick();
        // Returning to the home tab lets the held notice show; it is dismissed afterwards so it
        // does not outlive the test.
        waitUntil("the notice", () -> navi.getSupportFragmentManager().findFragmentByTag("GENERAL_DIALOG") != null);
        ((DialogFragment) navi.getSupportFragmentManager().findFragmentByTag("GENERAL_DIALOG")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
