/*
 * Binds views from a PayActivity layout to the activity's fields and sends clicks on five of them
 * to the activity's onClick. unbind later undoes all of this. The one-argument constructor
 * searches the activity window's decor view, while the two-argument one searches any given root
 * view. A missing id or a view of the wrong type makes the lookup throw, which stops construction
 * at that field. The five View fields keep the clickable views so unbind can detach their
 * listeners, and unbind may run only once per instance.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PayActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is also how a
     * second unbind is detected.
     */
    private PayActivity target;
    /**
     * These View fields are kept only so unbind can remove click listeners. Each is named after
     * its id, not after the activity field, so viewAliPay holds the ali_pay view that the activity
     * sees as textPay.
     */
    private View viewIcon1;

    private View viewAliPay;

    private View viewTvPay;

    private View viewWxPay;

    private View viewRlCoupon;

    @UiThread
    public PayActivity_ViewBinding(PayActivity target) {
        // The decor view is the root of the whole window, so every view in it can be found,
        // including the shared icon1 button. The layout must already be set, or the required
        // lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayActivity_ViewBinding(final PayActivity target, View source) {
        this.target = target;

        View view;
        // Clickable views use findRequiredView plus castView rather than findRequiredViewAsType,
        // because the untyped View is also kept for unbind. The description string is what appears
        // in the exception if the id is missing.
        view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
        target.icon1 = Utils.castView(view, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
        viewIcon1 = view;
        // The debouncing listener ignores a click that arrives before the main thread has finished
        // with the previous bound click, so a double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All five clickable views feed the same target.onClick, so the activity has to
                // tell them apart by v.getId().
                target.onClick(v);
            }
        });
        target.vin = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.vin, "field 'vin'", TextView.class);
        target.ckAlipay = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ck_alipay, "field 'ckAlipay'", CheckBox.class);
        view = Utils.findRequiredView(source, com.caltevio.activity.R.id.ali_pay, "field 'textPay' and method 'onClick'");
        target.textPay = Utils.castView(view, com.caltevio.activity.R.id.ali_pay, "field 'textPay'", LinearLayout.class);
        viewAliPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ckWx = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ck_wx, "field 'ckWx'", CheckBox.class);
        view = Utils.findRequiredView(source, com.caltevio.activity.R.id.wx_pay, "field 'wxPay' and method 'onClick'");
        target.wxPay = Utils.castView(view, com.caltevio.activity.R.id.wx_pay, "field 'wxPay'", LinearLayout.class);
        viewWxPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.caltevio.activity.R.id.tv_pay, "field 'tvPay' and method 'onClick'");
        target.tvPay = Utils.castView(view, com.caltevio.activity.R.id.tv_pay, "field 'tvPay'", TextView.class);
        viewTvPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // This id and rl_coupon_title resolve against this package's R, while the others use
        // com.caltevio.activity.R.
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        target.tvCoupon = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
        target.llPayType = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ll_pay_type, "field 'llPayType'", LinearLayout.class);
        // The coupon row follows the same pattern as the other clickable views: it is stored in
        // rlCoupon, kept in viewRlCoupon for unbind, and routed to onClick.
        view = Utils.findRequiredView(source, com.caltevio.activity.R.id.rl_coupon, "field 'rlCoupon' and method 'onClick'");
        target.rlCoupon = Utils.castView(view, com.caltevio.activity.R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
        viewRlCoupon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rlCouponTitle = Utils.findRequiredViewAsType(source, R.id.rl_coupon_title, "field 'rlCouponTitle'", RelativeLayout.class);
        target.ivArrow = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.iv_msg_right_arrow, "field 'ivArrow'", ImageView.class);
        target.tvOrderId = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_order_id, "field 'tvOrderId'", TextView.class);
        target.tvVin = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_vin, "field 'tvVin'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayActivity target = this.target;
        // A second call fails loudly here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon1 = null;
        target.vin = null;
        target.ckAlipay = null;
        target.textPay = null;
        target.ckWx = null;
        target.wxPay = null;
        target.tvPay = null;
        target.price = null;
        target.tvCoupon = null;
        target.llPayType = null;
        target.rlCoupon = null;
        target.rlCouponTitle = null;
        target.ivArrow = null;
        target.tvOrderId = null;
        target.tvVin = null;

        // Removing each listener drops the anonymous listener, and with it the captured activity
        // reference, from views that may outlive this binding.
        viewIcon1.setOnClickListener(null);
        viewIcon1 = null;
        viewAliPay.setOnClickListener(null);
        viewAliPay = null;
        viewWxPay.setOnClickListener(null);
        viewWxPay = null;
        viewTvPay.setOnClickListener(null);
        viewTvPay = null;
        viewRlCoupon.setOnClickListener(null);
        viewRlCoupon = null;
    }
}
