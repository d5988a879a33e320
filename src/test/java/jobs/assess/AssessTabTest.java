package jobs.assess;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.NaviActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

public class AssessTabTest extends AppTest {

    @Test
    public void explore() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class);
        i.putExtra("fragment", "QuickAssessFragment");
        NaviActivity a = start(NaviActivity.class, i);
        waitUntil("x", () -> false || true);
        dump(a.getWindow().getDecorView(), "");
    }

    public static void dump(View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), ind + " ");
    }
}
