/*
 * Checks that IntegralManager tasks award points once a day and report each award in a custom
 * toast. report reads the tv_toast text of the latest toast and returns null when there is no
 * toast or no custom view.
 */
package jobs.points;

import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.integral.IntegralManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PointTaskTest extends AppTest {

    private static String report() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        TextView tv = t.getView().findViewById(R.id.tv_toast);
        return tv == null ? null : tv.getText().toString();
    }

    /** A task done with the day's login reports both awards; the same task again the same day awards nothing. */
    @Test
    public void tasksAwardPointsOncePerDay() throws Exception {
        Community.signIn("13800000211");
        IntegralManager.INSTANCE.doTaskWithLogin(IntegralManager.TASK_SCAN, true);
        // The toast carries the task name and its points on two lines.
        waitUntil("the reports", () -> "浏览车源\n积分+5".equals(report()));
        String list = Community.ask("score/User_authorized/score_list", "tel", "13800000211");
        assertTrue(list, list.contains("浏览车源"));

        IntegralManager.INSTANCE.doTask(IntegralManager.TASK_SCAN, IntegralManager.TASK_SHARE);
        waitUntil("the share report", () -> "分享\n积分+5".equals(report()));
        String again = Community.ask("score/User_authorized/score_list", "tel", "13800000211");
        // The first and last index are equal, so the repeated TASK_SCAN added no second entry to
        // the score list.
        assertEquals(again, again.indexOf("浏览车源"), again.lastIndexOf("浏览车源"));
    }
}
