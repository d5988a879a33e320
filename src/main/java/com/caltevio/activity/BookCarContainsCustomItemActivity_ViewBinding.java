/*
 * Wires the ten view fields of BookCarContainsCustomItemActivity to their views by ID from a given
 * root view, using the window's decor view when none is given. Each lookup is required and
 * type-checked, naming the field in the failure message. unbind clears the same fields and may run
 * only once.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BookCarContainsCustomItemActivity_ViewBinding implements Unbinder {
    private BookCarContainsCustomItemActivity target;

    @UiThread
    public BookCarContainsCustomItemActivity_ViewBinding(BookCarContainsCustomItemActivity target) {
        // The decor view is the activity window's top view, so every bound ID is searched in the
        // whole layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookCarContainsCustomItemActivity_ViewBinding(BookCarContainsCustomItemActivity target, View source) {
        this.target = target;

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        target.ev1 = Utils.findRequiredViewAsType(source, R.id.ev_1, "field 'ev1'", EditText.class);
        target.ev2 = Utils.findRequiredViewAsType(source, R.id.ev_2, "field 'ev2'", EditText.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
        target.custom = Utils.findRequiredViewAsType(source, R.id.custom, "field 'custom'", LinearLayout.class);
        target.tvUnit1 = Utils.findRequiredViewAsType(source, R.id.tv_unit1, "field 'tvUnit1'", TextView.class);
        target.tvUnit2 = Utils.findRequiredViewAsType(source, R.id.tv_unit2, "field 'tvUnit2'", TextView.class);
        target.errorBack2 = Utils.findRequiredViewAsType(source, R.id.errorBack2, "field 'errorBack2'", LinearLayout.class);
        target.errorBack1 = Utils.findRequiredViewAsType(source, R.id.errorBack1, "field 'errorBack1'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookCarContainsCustomItemActivity target = this.target;
        // A second unbind call fails because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Dropping the target first makes any later unbind call fail before touching the fields.
        this.target = null;

        target.name = null;
        target.tvConfirm = null;
        target.ev1 = null;
        target.ev2 = null;
        target.tvError = null;
        target.custom = null;
        target.tvUnit1 = null;
        target.tvUnit2 = null;
        target.errorBack2 = null;
        target.errorBack1 = null;
    }
}
