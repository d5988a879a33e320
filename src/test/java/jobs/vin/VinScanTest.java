/*
 * Reaches a VIN through the scan screen. With camera permission granted, the discern screen's scan
 * icon starts the scan screen. Its licence camera takes and confirms a picture, and the result
 * intent names the saved file, which is handed back to the discern screen. Once the VIN has been
 * read to 17 characters and the brand lookup has settled, the PayFlow helpers submit the order and
 * run the refused-then-paid payment.
 */
package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.VinEditText;
import com.ralrevel.toc.module.scan.VinScanActivity;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.ralrevel.toc.module.vin.VinPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// VIN scan: the scan screen's licence photo -> VIN filled -> order -> pay screen (refused while unpaid, then paid).
public class VinScanTest extends PayFlow {

    @Test
    public void licencePhotoOfTheScanScreenFillsTheVinOfTheOrder() {
        Accounts.signIn("13900000405");
        VinDiscernActivity discern = start(VinDiscernActivity.class);
        Photos.grantCamera();
        discern.findViewById(R.id.iv_vin).performClick();
        waitUntil("the scan screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent scanIntent = nextStarted(discern);
        VinScanActivity scan = start(VinScanActivity.class, scanIntent);
        scan.findViewById(R.id.tv_drive_license).performClick();
        // The camera view is looked up on each check, and the null test keeps the wait going
        // instead of throwing before the licence mode has shown it.
        waitUntil("the licence camera", () -> scan.findViewById(R.id.ivCamera) != null && scan.findViewById(R.id.ivCamera).isShown());
        scan.findViewById(R.id.ivCamera).performClick();
        waitUntil("the picture", () -> scan.findViewById(R.id.tvSure).isShown());
        scan.findViewById(R.id.tvSure).performClick();
        Intent photo = shadowOf(scan).getResultIntent();
        // The result is handed back only once the file at vin_camera_path is non-empty.
        // File.length returns 0 for a file that does not exist yet.
        waitUntil("the saved picture", () -> new File(photo.getStringExtra("vin_camera_path")).length() > 0);
        shadowOf(discern).receiveResult(scanIntent, Activity.RESULT_OK, photo);

        VinEditText vin = discern.findViewById(R.id.et_vin);
        // A partial read keeps the wait going; only a full 17-character VIN ends it.
        waitUntil("the VIN to be read", () -> vin.getVin().length() == 17);
        TextView tip = discern.findViewById(R.id.tv_tip);
        waitUntil("the brand", () -> !tip.getText().toString().startsWith("正在"));
        Intent payIntent = submitOrder(discern);
        assertEquals(VinPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(vin.getVin(), payIntent.getStringExtra("vin"));
        payRefusedThenPaid(discern, start(VinPayActivity.class, payIntent), payIntent, R.id.tv_pay);
    }
}
