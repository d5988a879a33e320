package jobs.vin;

import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.traffic.TrafficControlNetworkActivity;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

// F20 Traffic service points: the city's traffic offices of the first service.
public class TrafficServicePointsTest extends AppTest {

    @Test
    public void servicePointsOfTheCityAreListed() {
        TrafficControlNetworkActivity points = start(TrafficControlNetworkActivity.class);
        TextView[] name = new TextView[1];
        waitUntil("a service point", () -> (name[0] = points.findViewById(R.id.tv_name)) != null && name[0].getText().length() > 0);
        assertTrue(name[0].getText().toString(), name[0].getText().toString().endsWith("车管所"));
    }
}
