/*
 * Opens the navigation screen on the quick-valuation tab, finds the mileage field inside the
 * nested QuickAssessFragment and types into it key by key, checking what the input watcher lets
 * through.
 */
package jobs.utils;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.fragment.QuickAssessFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

// The mileage field of the valuation form keeps to 0.xx or at most 100 (ten-thousand km) with two decimals,
// dropping each key that breaks it, and turns a lone dot into "0.".
public class InputWatcherTest extends AppTest {

    private static String type(EditText field, String keys) {
        field.setText("");
        // Appending one character at a time makes the watcher judge every key, as typing would,
        // instead of judging the whole string once.
        for (char key : keys.toCharArray()) field.append(String.valueOf(key));
        return field.getText().toString();
    }

    @Test
    public void mileageKeepsItsFormWhileTyping() {
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("fragment", "QuickAssessFragment"));
        Fragment assess = navi.getSupportFragmentManager().findFragmentByTag("QuickAssessFragment");
        EditText mileage = null;
        for (Fragment f : assess.getChildFragmentManager().getFragments()) {
            if (f instanceof QuickAssessFragment) mileage = f.getView().findViewById(R.id.xslicheng);
        }

        assertEquals("12", type(mileage, "123"));
        // The keys 1, 0, 0 give 100, the ceiling; the 5 would make 1005 and is dropped.
        assertEquals("100", type(mileage, "1005"));
        // The dot becomes 0., then 5 and 6 fill the two decimals, and 7, a third decimal, is
        // dropped.
        assertEquals("0.56", type(mileage, ".567"));
        assertEquals("8.5", type(mileage, "8.5"));
        // A second leading zero is refused, leaving 0.
        assertEquals("0", type(mileage, "00"));
    }
}
