package jobs.cars;

import android.content.Intent;

import com.privetor.activity.CarDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

public class CarDetailTest extends AppTest {

    private static CarDetailActivity open(String id) {
        return start(CarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("id", id));
    }

    @Test
    public void detailShowsTheCar() {
        CarDetailActivity detail = open("1001");
        waitUntil("the detail", () -> !Community.texts(detail.getWindow().getDecorView(), "奥迪A4L").isEmpty());
        assertEquals(1, Community.texts(detail.getWindow().getDecorView(), "21.8万").size());
    }

    @Test
    public void aCarNoLongerListedSaysSo() {
        open("999999");
        waitUntil("the answer", () -> "车源不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
    }
}
