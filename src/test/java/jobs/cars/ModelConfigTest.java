/*
 * Builds a BaseAssessInfo with a model, mileage, registration date and city, and opens
 * CarConfigureActivity with it and the carId "1001". It checks the URL loaded into the WebView. It
 * then calls refreshContrastButton on the activity, after which the icon2 button must be visible,
 * and a tap on it must add 1001 to CarCompareStore.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.privetor.activity.CarConfigureActivity;
import com.privetor.activity.R;
import com.privetor.data.BaseAssessInfo;
import com.ralrevel.toc.module.car.compare.CarCompareStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModelConfigTest extends AppTest {

    /** The sheet of the car's model loads; when the page asks for it, its button adds the car to the compare list. */
    @Test
    public void configSheetLoadsAndAddsToCompare() {
        BaseAssessInfo info = new BaseAssessInfo();
        info.setModel("111");
        info.setMile("3.2");
        info.setRegDate("2019-08");
        info.setCity("10");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarConfigureActivity.class)
                .putExtra("info", info).putExtra("carId", "1001");
        CarConfigureActivity screen = start(CarConfigureActivity.class, intent);
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        // The check needs modelId, mile and regDate in that order after the configure path, and
        // the URL must end with carId and addCarContrastButton=1. The city value is not checked.
        assertTrue(url, url.contains("/modelConfigure/modelConfigure/new_simple_c?modelId=111&mile=3.2&regDate=2019-08")
                && url.endsWith("&carId=1001&addCarContrastButton=1"));

        screen.refreshContrastButton("");
        // Idling runs whatever the refresh queued on the main looper before the button's
        // visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View add = screen.findViewById(com.caltevio.activity.R.id.icon2);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(CarCompareStore.INSTANCE.getCompareCarIds(screen).contains("1001"));
    }
}
