package jobs.start;

import android.app.Activity;

import org.junit.Test;

import testsupport.AppTest;

public class ScratchTitleBarTest extends AppTest {
    @Test
    public void open() throws Exception {
        String[] names = {"com.privetor.activity.BookCarContainsCustomItemActivity", "com.privetor.activity.CarImageActivity",
                "com.privetor.activity.CarInfoCmpActivity", "com.privetor.activity.DateActivity", "com.privetor.activity.IllegalQueryActivity",
                "com.privetor.activity.OilPriceActivity", "com.ralrevel.toc.module.Direct.DirectCardActivity",
                "com.ralrevel.toc.module.integral.PointDetailActivity", "com.ralrevel.toc.module.integral.ReceiveAddressActivity",
                "com.ralrevel.toc.module.keepSell.KeepSellPayActivity", "com.caltevio.activity.BookCarActivity", "com.caltevio.activity.InspectActivity"};
        StringBuilder out = new StringBuilder();
        for (String n : names) {
            try {
                start(Class.forName(n).asSubclass(Activity.class));
                out.append("OK ").append(n).append('\n');
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                out.append("FAIL ").append(n).append(" ").append(c).append(" at ").append(c.getStackTrace().length > 0 ? c.getStackTrace()[0] : "").append('\n');
            }
        }
        System.out.println("SCRATCH\n" + out);
    }

    static void dump(android.view.View v, String indent) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == android.view.View.VISIBLE ? "" : " [hidden]") + t);
        if (indent.length() > 24) return;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void secondNavi() {
        com.privetor.activity.NaviActivity a = start(com.privetor.activity.NaviActivity.class);
        a.onWindowFocusChanged(true);
        long end = System.currentTimeMillis() + 3000;
        waitUntil("x", () -> System.currentTimeMillis() > end);
        com.privetor.activity.NaviActivity b = start(com.privetor.activity.NaviActivity.class);
        b.onWindowFocusChanged(true);
        long end2 = System.currentTimeMillis() + 3000;
        waitUntil("x", () -> System.currentTimeMillis() > end2);
        System.out.println("SECOND finishing=" + b.isFinishing());
        dump(b.getWindow().getDecorView(), "");
    }
}
