/*
 * Binds OnePaymentActivity's icon1, icon2 and refresh layout by id through ButterKnife, and routes
 * icon1's taps to the activity's onClick. unbind nulls those fields and detaches the listener, and
 * a second call throws.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privetor.component.refresh.RefreshLayout;

public class OnePaymentActivity_ViewBinding implements Unbinder {
    private OnePaymentActivity target;
    /**
     * Kept only so unbind can remove the click listener from icon1.
     */
    private View icon1View;

    @UiThread
    public OnePaymentActivity_ViewBinding(OnePaymentActivity onePaymentActivity) {
        this(onePaymentActivity, onePaymentActivity.getWindow().getDecorView());
    }

    @UiThread
    public OnePaymentActivity_ViewBinding(final OnePaymentActivity onePaymentActivity, View view) {
        this.target = onePaymentActivity;
        View viewIcon1 = Utils.findRequiredView(view, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
        onePaymentActivity.icon1 = Utils.castView(viewIcon1, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
        this.icon1View = viewIcon1;
        // A debounced listener: a second tap before ButterKnife re-enables clicks is dropped.
        viewIcon1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                onePaymentActivity.onClick(view2);
            }
        });
        // icon2 and mLayout get no listener; a missing id or a view of the wrong class throws
        // IllegalStateException during binding.
        onePaymentActivity.icon2 = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.icon2, "field 'icon2'", TextView.class);
        onePaymentActivity.mLayout = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.refresh, "field 'mLayout'", RefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OnePaymentActivity onePaymentActivity = this.target;
        if (onePaymentActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so a repeat unbind fails at the null check above.
        this.target = null;
        onePaymentActivity.icon1 = null;
        onePaymentActivity.icon2 = null;
        onePaymentActivity.mLayout = null;
        this.icon1View.setOnClickListener(null);
        this.icon1View = null;
    }
}
