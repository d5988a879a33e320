package jobs.utils;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

// scratch (jobs-m): opens screens of issues 8/9 and prints what breaks; not a job test, removed before the report.
public class ZzScreensM extends AppTest {

    private static void open(Class<? extends Activity> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        try {
            start(c, i);
            waitUntil("x", () -> true);
            System.out.println("SCREEN OK " + c.getName());
        } catch (Throwable t) {
            Throwable r = t;
            while (r.getCause() != null) r = r.getCause();
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement e : r.getStackTrace()) {
                if (e.getClassName().startsWith("com.") || e.getClassName().startsWith("app.")) { sb.append(" @ ").append(e); if (sb.length() > 600) break; }
            }
            System.out.println("SCREEN FAIL " + c.getName() + " :: " + r + sb);
        }
    }

    @Test
    public void screens() {
        open(com.privetor.activity.FavoriteActivity.class);
        open(com.privetor.activity.NewSearchActivity.class, "category", "buy", "last_class_name", "HomeFragment");
        open(com.caltevio.activity.CarRankActivity.class);
        open(com.caltevio.activity.ListActivity.class, "type", "1");
        open(com.caltevio.activity.SellRankActivity.class);
        open(com.caltevio.activity.CarFriendWelfareActivity.class);
        open(com.caltevio.activity.InstallmentBuyActivity.class, "last_class_name", "HomeFragment", "city", "南京");
        open(com.caltevio.activity.CloudInspectActivity.class, "last_class_name", "CarDetailActivity", "car_id", "1001");
        open(com.ralrevel.toc.module.invite.InviteContactsActivity.class);
    }
}
