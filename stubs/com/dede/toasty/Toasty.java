// Stand-in for the Toasty toast helper (com.dede.toasty is not served): builds a platform Toast on
// the application context from any thread. A cancelable toast is replaced by the next one shown;
// a toast set not cancelable stays for its full time.
package com.dede.toasty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Toasty {
    /** Toast.LENGTH_LONG is used for durations above this many milliseconds. */
    private static final long SHORT_MAX_MILLIS = 2000L;

    private static Toast current;

    private CharSequence text = "";
    private long duration = SHORT_MAX_MILLIS;
    private Integer gravity;
    private boolean cancelable = true;

    public static Toasty makeText(CharSequence text) {
        return builder().setText(text);
    }

    public static Toasty builder() {
        return new Toasty();
    }

    public Toasty setText(CharSequence text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public Toasty setDuration(long millis) {
        this.duration = millis;
        return this;
    }

    public Toasty setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Toasty setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow();
        } else {
            new Handler(Looper.getMainLooper()).post(this::showNow);
        }
    }

    private void showNow() {
        Context context = application();
        if (context == null) return;
        if (current != null) current.cancel();
        Toast toast = Toast.makeText(context, text, duration > SHORT_MAX_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != null) toast.setGravity(gravity, 0, 0);
        toast.show();
        current = cancelable ? toast : null;
    }

    /** The running application; the callers hand in no Context. */
    @SuppressLint("PrivateApi")
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
