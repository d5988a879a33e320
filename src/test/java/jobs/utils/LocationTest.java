/*
 * Drives the city picker's GPS row through the permission rationale and a granted permission, with
 * the location library preset to one fix, and checks both the picker's result and the city
 * DataLoader keeps. The static client held by DataLoader is cleared by reflection before and after
 * each test, so the picker always builds a fresh one.
 */
package jobs.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.privetor.activity.R;
import com.privetor.data.CityInfo;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.selector.CitySelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The city picker locates the user and hands the located city back; the city is kept as the app's located city.
public class LocationTest extends AppTest {

    /** The location client is made once per process and keeps the first test's Application: each test here starts without one. */
    @Before
    @After
    public void noLocationClient() throws Exception {
        // getDeclaredField reaches the private static field, and set(null, null) works without an
        // instance because the field is static.
        Field client = DataLoader.class.getDeclaredField("mLocationClient");
        client.setAccessible(true);
        client.set(null, null);
        LocationClient.setLocation(null);
    }

    @Test
    public void locatedCityIsPickedAndKept() {
        BDLocation fix = new BDLocation();
        fix.setLatitude(32.06);
        fix.setLongitude(118.79);
        fix.setAddr(new Address("江苏省", "南京市", "鼓楼区", "320106"));
        // The fix is set before the picker starts; the reset method clears it again by passing
        // null.
        LocationClient.setLocation(fix);

        CitySelectorActivity picker = start(CitySelectorActivity.class);
        picker.findViewById(R.id.ll_gps_city).performClick();
        // Idling lets the work posted by the click show the rationale dialog before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.branerio.permission.R.id.btn_confirm).performClick();
        // Both location permissions are answered as granted in one request; the picker finishes
        // only after that.
        PermissionTest.answer(picker, true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        waitUntil("the located city", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        CityInfo city = shadowOf(picker).getResultIntent().getParcelableExtra(CitySelectorActivity.CITY_INFO_KEY);
        // The address carries 南京市, yet both the result and the kept city are expected as 南京,
        // without its last character.
        assertEquals("南京", city.getCityName());
        assertEquals("南京", DataLoader.getInstance(picker).getInitCity());
    }
}
