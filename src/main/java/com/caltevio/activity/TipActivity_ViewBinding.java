/*
 * Wires TipActivity's views and click handlers by id and undoes that wiring in unbind. The
 * constructor looks up list, submit and netHint into the activity's fields, failing when a
 * required view is missing or has the wrong type. It also puts debouncing click listeners on
 * submit, back and retry_load that all forward to the activity's onClick. It keeps its own
 * references to those three clickable views so unbind can detach their listeners.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;

public class TipActivity_ViewBinding implements Unbinder {

    private TipActivity target;
    private View submitView;
    private View backView;
    private View retryView;

    @UiThread
    public TipActivity_ViewBinding(TipActivity target) {
        // This form searches the whole window through the decor view, so it needs the content view
        // to be set already.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TipActivity_ViewBinding(final TipActivity target, View source) {
        this.target = target;

        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);

        View view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
        target.submit = Utils.castView(view, R.id.submit, "field 'submit'", TextView.class);
        submitView = view;
        // DebouncingOnClickListener drops a click that follows another too quickly, then passes
        // the view to onClick, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.netHint = Utils.findRequiredViewAsType(source, R.id.netHint, "field 'netHint'", NetHintView.class);

        view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.retry_load, "method 'onClick'");
        retryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TipActivity target = this.target;
        // A second unbind throws; the target is nulled first so any later call hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list = null;
        target.submit = null;
        target.netHint = null;

        // Listeners are removed so the views stop holding the activity through these anonymous
        // classes.
        submitView.setOnClickListener(null);
        submitView = null;
        backView.setOnClickListener(null);
        backView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    }
    }
