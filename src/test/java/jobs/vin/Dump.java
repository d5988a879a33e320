package jobs.vin;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TEMP debug helper (removed before report). */
public final class Dump {
    public static void dump(String where) {
        System.err.println("DUMP " + where + " toast=" + ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.getWindow() != null) {
            StringBuilder sb = new StringBuilder();
            texts(d.getWindow().getDecorView(), sb);
            System.err.println("DUMP dialog showing=" + d.isShowing() + " " + sb);
        }
    }

    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
