/*
 * Checks under Robolectric that two text watchers rewrite what is put into an EditText. Each
 * setText fires the attached watcher, which replaces the text in place, so reading the field back
 * shows the cleaned value.
 */
package app.input

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The price and mileage fields keep their input to the allowed digits and show a clear button.
@RunWith(RobolectricTestRunner::class)
class InputWatchersTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun threeDigitPriceFieldCutsTheDigitTooManyAndShowsClearButton() {
        val field = EditText(context)
        val clear = View(context).apply { visibility = View.GONE }
        field.addTextChangedListener(ClearableThreeDigitWatcher(field, clear))

        // A fourth integer digit exceeds the limit, so the last one is dropped and 1000 becomes
        // 100.
        field.setText("1000")
        assertEquals("100", field.text.toString())
        assertEquals(View.VISIBLE, clear.visibility)

        // At most two decimals are kept, so 12.345 loses its third and becomes 12.34.
        field.setText("12.345")
        assertEquals("12.34", field.text.toString())

        // A lone point is given a leading zero.
        field.setText(".")
        assertEquals("0.", field.text.toString())

        // Emptying the field hides the clear button again.
        field.setText("")
        assertEquals(View.GONE, clear.visibility)
    }

    @Test
    fun decimalFieldTakesFourIntegerDigitsAndNoLeadingZero() {
        val field = EditText(context)
        field.addTextChangedListener(DecimalInputWatcher(field))

        field.setText("1234.5")
        assertEquals("1234.5", field.text.toString())
        // A fifth integer digit is cut, so 12345 becomes 1234.
        field.setText("12345")
        assertEquals("1234", field.text.toString())
        // A zero may not be followed by another integer digit, so 05 keeps only the 0.
        field.setText("05")
        assertEquals("0", field.text.toString())
    }
}
