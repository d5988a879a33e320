/*
 * Clicks the plate field and checks that the province keyboard shows first, types one province
 * key, then after a second click types on the letter keyboard and checks the final text. press
 * reaches KeyboardView's private listener getter by reflection and plays a full press, key and
 * release, since the test sends no touch events.
 */
package jobs.utils;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.privetor.activity.R;
import com.ralrevel.toc.module.mortgage.MortgageStateActivity;

import org.junit.Test;

import java.lang.reflect.Method;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

// The plate field opens the province keyboard, then the letter keyboard, which leaves out I and O.
public class PlateKeyboardTest extends AppTest {

    /** A key pressed on a keyboard view, as its touch handling reports it. */
    private static void press(KeyboardView view, int code) throws Exception {
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(view);
        // onPress, onKey and onRelease come in the same order a real tap delivers them.
        keys.onPress(code);
        keys.onKey(code, new int[]{code});
        keys.onRelease(code);
    }

    @Test
    public void plateIsTypedOnTheProvinceThenTheLetterKeyboard() throws Exception {
        MortgageStateActivity screen = start(MortgageStateActivity.class);
        EditText plate = screen.findViewById(R.id.et_car_plate);
        plate.performClick();
        KeyboardView provinces = screen.findViewById(R.id.keyboard_view_city);
        KeyboardView letters = screen.findViewById(R.id.keyboard_view_abc);
        assertEquals(View.VISIBLE, provinces.getVisibility());
        assertEquals(View.GONE, letters.getVisibility());

        press(provinces, 110);
        // A second click on the field, after a province has been typed, must switch to the letter
        // keyboard.
        plate.performClick();
        assertEquals(View.VISIBLE, letters.getVisibility());
        press(letters, 'A');
        press(letters, 'I');
        press(letters, '1');
        press(letters, Keyboard.KEYCODE_DELETE);
        press(letters, '2');
        assertEquals("苏A2", plate.getText().toString());
    }
}
