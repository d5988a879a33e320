package jobs.vin;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltevio.activity.comstoncamera.VinCameraActivity;
import com.privetor.activity.R;
import com.privetor.component.VinEditText;
import com.ralrevel.toc.module.carinfo.CarInfoActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// F11 Vehicle info verification: licence photo -> VIN and plate filled -> order -> pay (refused while unpaid) -> the report.
public class VehicleInfoTest extends PayFlow {

    @Test
    public void photographedLicenceFillsTheFormAndThePaidOrderOpensItsReport() {
        Accounts.signIn("13900000411");
        CarInfoActivity query = start(CarInfoActivity.class);
        Photos.grantCamera();
        query.findViewById(R.id.layout_photo).performClick();
        Photos.shoot(start(VinCameraActivity.class, nextStarted(query)));

        VinEditText vin = query.findViewById(R.id.et_vin);
        waitUntil("the licence to be read", () -> vin.getVin().length() == 17);
        assertTrue(((TextView) query.findViewById(R.id.et_car_plate)).getText().toString().startsWith("苏A"));
        TextView tip = query.findViewById(R.id.tv_tip);
        waitUntil("the VIN check", () -> "此车架号可查询".equals(tip.getText().toString()));
        ((CheckBox) query.findViewById(R.id.checkbox)).setChecked(true);
        query.findViewById(R.id.sell_submit).performClick();
        waitUntil("the pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payIntent = nextStarted(query);
        assertEquals(vin.getVin(), payIntent.getStringExtra("vin"));

        payRefusedThenPaid(query, payIntent, "27");
        waitUntil("the report", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SimpleWebViewActivity.class.getName(), nextStarted(query).getComponent().getClassName());
    }
}
