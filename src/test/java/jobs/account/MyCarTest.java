/*
 * Fills EditMyCarActivity from a DrvingLicenseInfo extra and walks through its checks in order. It
 * submits first without mileage, then without consent, then with everything filled in. The full
 * save opens NaviActivity and leaves the car in the server's record for the signed-in number.
 */
package jobs.account;

import android.content.Intent;
import android.widget.EditText;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.CityInfo;
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo;
import com.ralrevel.toc.module.myCar.EditMyCarActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCarTest extends AppTest {

    /**
     * Idling the main looper after each click runs whatever the click posted, so the toast read
     * next is the one this tap caused.
     */
    private static void tap(EditMyCarActivity page, int id) {
        page.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The user's car, opened with its licence data, is saved with the mileage typed in; the form checks mileage and consent first. */
    @Test
    public void myCarIsSaved() throws Exception {
        Community.signIn("13800000111");
        DrvingLicenseInfo info = new DrvingLicenseInfo();
        // Brand, series and model ids, the model name, city and registration month are the licence
        // data the form starts from.
        info.getModel_info().setBrandId(1);
        info.getModel_info().setSeriesId(11);
        info.getModel_info().setModelId(111);
        info.getModel_info().setModelName("40 TFSI 时尚型");
        CityInfo city = info.getCity_info();
        city.setId(6);
        city.setCityName("深圳");
        city.setProvinceId(5);
        info.setRegister_date("2020-05");
        EditMyCarActivity page = start(EditMyCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMyCarActivity.class).putExtra("licenseInfo", info));

        // Mileage is checked first: with the field empty, the save stops at its toast.
        tap(page, R.id.submit);
        assertEquals("请输入行驶里程", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_mile)).setText("3.5");
        tap(page, R.id.submit);
        assertEquals("请同意《用户协议》", ShadowToast.getTextOfLatestToast());

        // Ticks the agreement box, which is the last check before the form is sent.
        tap(page, R.id.lin_check);
        tap(page, R.id.submit);
        waitUntil("saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NaviActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        String car = Community.ask("util/user/mycar", "tel", "13800000111");
        // The saved car must carry model id 111 as a number, the mileage as the string "3.5", and
        // the city name.
        assertTrue(car, car.contains("\"model_id\":111") && car.contains("\"mile\":\"3.5\"") && car.contains("深圳"));
    }
}
