/*
 * Connects the activity's annotated view fields to views found by id under a source view, by
 * default the window's decor view, and clears them again on unbind. Each lookup is a required one,
 * cast to the field's type, and the string passed names the field for the failure message.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BookCarContainsCustomItemActivity_ViewBinding implements Unbinder {
    private BookCarContainsCustomItemActivity activity;

    @UiThread
    public BookCarContainsCustomItemActivity_ViewBinding(BookCarContainsCustomItemActivity activity) {
        // Uses the activity's whole window as the search root.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public BookCarContainsCustomItemActivity_ViewBinding(BookCarContainsCustomItemActivity activity, View source) {
        this.activity = activity;
        activity.name = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.name, "field 'name'", TextView.class);
        activity.tvConfirm = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        activity.ev1 = Utils.findRequiredViewAsType(source, R.id.ev_1, "field 'ev1'", EditText.class);
        activity.ev2 = Utils.findRequiredViewAsType(source, R.id.ev_2, "field 'ev2'", EditText.class);
        activity.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
        activity.custom = Utils.findRequiredViewAsType(source, R.id.custom, "field 'custom'", LinearLayout.class);
        activity.tvUnit1 = Utils.findRequiredViewAsType(source, R.id.tv_unit1, "field 'tvUnit1'", TextView.class);
        activity.tvUnit2 = Utils.findRequiredViewAsType(source, R.id.tv_unit2, "field 'tvUnit2'", TextView.class);
        activity.errorBack2 = Utils.findRequiredViewAsType(source, R.id.errorBack2, "field 'errorBack2'", LinearLayout.class);
        activity.errorBack1 = Utils.findRequiredViewAsType(source, R.id.errorBack1, "field 'errorBack1'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookCarContainsCustomItemActivity target = activity;
        // A second unbind is rejected, because the first call sets activity to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;
        // Each field is nulled so the views can be released; the activity must not use them after
        // unbinding.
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
