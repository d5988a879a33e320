/*
 * Shows toasts through one shared Toast, so a new message replaces the visible one instead of
 * queuing.
 */
package app.push.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void showShortToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            //用于Toast连续显示时A之前的Toast的覆盖，显示新的Toast
            toast.setText(text);
        }
        toast.show();
    }

    public static void showLongToast(Context context, String text) {
        if (toast == null) {
            // Duration is fixed when the Toast is first created; later calls change only the text,
            // so a long toast after a short one stays short.
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
