package jobs.cars;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

/** Temporary (jobs-d): starts each screen of area D and prints what fails. */
public class ZzSmokeTmpTest extends AppTest {
    @Test
    public void smoke() throws Exception {
        String[] names = System.getProperty("smoke", "com.privetor.activity.CarSelectorActivity,com.privetor.activity.CarSourceActivity,com.privetor.activity.GetAllCityActivity,com.privetor.activity.GetCityActivity,com.caltevio.activity.GetIllegalQueryCityActivity,com.caltevio.activity.LoanConsumptionActivity,com.ralrevel.toc.module.selector.CitySelectorActivity,com.ralrevel.toc.module.car.CarListActivity,com.ralrevel.toc.module.search.SearchCarListActivity,com.ralrevel.toc.module.subscribe.SubscriptionCarListActivity").split(",");
        for (String n : names) {
            try {
                @SuppressWarnings("unchecked") Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
                start(c, new Intent(RuntimeEnvironment.getApplication(), c));
                System.out.println("SMOKE OK " + n);
            } catch (Throwable t) {
                System.out.println("SMOKE FAIL " + n + " : " + t);
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.out.println("SMOKE ROOT " + c);
                for (StackTraceElement e : c.getStackTrace()) { if (e.getClassName().startsWith("com.") || e.getClassName().startsWith("app.")) { System.out.println("   at " + e); } }
            }
        }
    }
}
