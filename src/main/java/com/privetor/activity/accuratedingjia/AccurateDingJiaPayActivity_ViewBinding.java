/*
 * Wires the pay screen's views into AccurateDingJiaPayActivity fields and routes clicks back to
 * it. The constructor looks up every required view under a root view, casts it to the field's type
 * and assigns it. For five clickable views it also attaches a debouncing listener that calls
 * target.onClick with the tapped view. Those five views are kept in this object so that unbind,
 * which may run only once, can clear the activity's view fields and detach the listeners.
 */
package com.privetor.activity.accuratedingjia;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;

public class AccurateDingJiaPayActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private AccurateDingJiaPayActivity target;

  /**
   * Views that received click listeners, held only so unbind can remove those listeners later.
   */
  private View icon1View;
  private View wxPayView;
  private View aliPayView;
  private View tvPayView;
  private View rlCouponView;

  /**
   * Binds against the activity's decor view, so every id is searched in the whole window content.
   */
  @UiThread
  public AccurateDingJiaPayActivity_ViewBinding(AccurateDingJiaPayActivity target) {
    // The layout must already be set on the activity, or the required lookups below find nothing
    // and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccurateDingJiaPayActivity_ViewBinding(final AccurateDingJiaPayActivity target,
      View source) {
    // target is stored first so unbind can later find the fields to clear.
    this.target = target;

    // view is reused as scratch for each clickable lookup before it is cast into its typed field.
    View view;
    // The title id comes from the imported R class, while the other ids name their module's R
    // class explicitly.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Bound views with a click handler are found first, then cast and stored separately, so the
    // same View object can be kept for unbind.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // ButterKnife's debouncer shares one enabled flag across all its listeners, so a second tap on
    // any bound view before the main thread runs its posted reset is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five listeners call the same onClick, which must tell the views apart from the View
        // it receives.
        target.onClick(p0);
      }
    });
    target.icon2 = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.icon2, "field 'icon2'", ImageButton.class);
    target.headerRl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.header_rl, "field 'headerRl'", RelativeLayout.class);
    target.orderPriceTip = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_price_tip, "field 'orderPriceTip'", TextView.class);
    target.orderPriceUnit = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_price_unit, "field 'orderPriceUnit'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.price, "field 'price'", TextView.class);
    target.orderOrderTip = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_order_tip, "field 'orderOrderTip'", TextView.class);
    target.orderNo = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.order_no, "field 'orderNo'", TextView.class);
    target.tip2 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.tip2, "field 'tip2'", TextView.class);
    target.carInfo = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.car_info, "field 'carInfo'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.city, "field 'city'", TextView.class);
    target.cardDate = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.card_date, "field 'cardDate'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.distance, "field 'distance'", TextView.class);
    target.splitLine = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.split_line, "field 'splitLine'", TextView.class);
    target.transferCount = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.transfer_count, "field 'transferCount'", TextView.class);
    target.transferLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.transfer_ll, "field 'transferLl'", LinearLayout.class);
    target.color = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.color, "field 'color'", TextView.class);
    target.colorLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.color_ll, "field 'colorLl'", LinearLayout.class);
    target.outward = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.outward, "field 'outward'", TextView.class);
    target.outwardLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.outward_ll, "field 'outwardLl'", LinearLayout.class);
    target.inside = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.inside, "field 'inside'", TextView.class);
    target.insideLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.inside_ll, "field 'insideLl'", LinearLayout.class);
    target.condition = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.condition, "field 'condition'", TextView.class);
    target.conditionLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.condition_ll, "field 'conditionLl'", LinearLayout.class);
    target.madedate = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.madedate, "field 'madedate'", TextView.class);
    target.madedateLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.madedate_ll, "field 'madedateLl'", LinearLayout.class);
    target.topInfoLl = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.top_info_ll, "field 'topInfoLl'", LinearLayout.class);
    // The checkbox gets no listener here; only icon1, wx_pay, ali_pay, tv_pay and rl_coupon
    // forward clicks to onClick.
    target.ckWx = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ck_wx, "field 'ckWx'", CheckBox.class);
    // Same find-cast-store-listen sequence as icon1; the stored wxPayView is what unbind detaches.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.wx_pay, "field 'wxPay' and method 'onClick'");
    target.wxPay = Utils.castView(view, com.caltevio.activity.R.id.wx_pay, "field 'wxPay'", LinearLayout.class);
    wxPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.line1 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.line1, "field 'line1'", FrameLayout.class);
    target.ckAlipay = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ck_alipay, "field 'ckAlipay'", CheckBox.class);
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.ali_pay, "field 'aliPay' and method 'onClick'");
    target.aliPay = Utils.castView(view, com.caltevio.activity.R.id.ali_pay, "field 'aliPay'", LinearLayout.class);
    aliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_pay follows the same pattern, and the debouncer keeps a double tap from reaching onClick
    // twice.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.tv_pay, "field 'tvPay' and method 'onClick'");
    target.tvPay = Utils.castView(view, com.caltevio.activity.R.id.tv_pay, "field 'tvPay'", TextView.class);
    tvPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.re1 = Utils.findRequiredViewAsType(source, com.privetor.activity.R.id.re_1, "field 're1'", RelativeLayout.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.llPayType = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ll_pay_type, "field 'llPayType'", LinearLayout.class);
    target.llTip = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ll_tip, "field 'llTip'", LinearLayout.class);
    target.tvTip = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_tip, "field 'tvTip'", TextView.class);
    // rl_coupon is the last clickable binding; each new clickable view needs a field, this
    // sequence and a matching detach in unbind.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.rl_coupon, "field 'rlCoupon' and method 'onClick'");
    target.rlCoupon = Utils.castView(view, com.caltevio.activity.R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
    rlCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mViewStub = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.net_hint, "field 'mViewStub'", NetHintView.class);
    // Any view added to the activity later needs a line here and a matching null in unbind.
    target.ivArrow = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.iv_msg_right_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccurateDingJiaPayActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the check above sees a released
    // binding on any later call.
    this.target = null;

    // Nulling each field lets the views be collected after teardown; code in the activity that
    // reads them after unbind will see null.
    target.title = null;
    target.icon1 = null;
    target.icon2 = null;
    target.headerRl = null;
    target.orderPriceTip = null;
    target.orderPriceUnit = null;
    target.price = null;
    target.orderOrderTip = null;
    target.orderNo = null;
    target.tip2 = null;
    target.carInfo = null;
    target.city = null;
    target.cardDate = null;
    target.distance = null;
    target.splitLine = null;
    target.transferCount = null;
    target.transferLl = null;
    target.color = null;
    target.colorLl = null;
    target.outward = null;
    target.outwardLl = null;
    target.inside = null;
    target.insideLl = null;
    target.condition = null;
    target.conditionLl = null;
    target.madedate = null;
    target.madedateLl = null;
    target.topInfoLl = null;
    target.ckWx = null;
    target.wxPay = null;
    target.line1 = null;
    target.ckAlipay = null;
    target.aliPay = null;
    target.tvPay = null;
    target.re1 = null;
    target.tvCoupon = null;
    target.llPayType = null;
    target.llTip = null;
    target.tvTip = null;
    target.rlCoupon = null;
    target.mViewStub = null;
    target.ivArrow = null;

    // Each listener captures target, so detaching it removes that path from these views back to
    // the activity; the stored views are then released too.
    icon1View.setOnClickListener(null);
    icon1View = null;
    wxPayView.setOnClickListener(null);
    wxPayView = null;
    aliPayView.setOnClickListener(null);
    aliPayView = null;
    tvPayView.setOnClickListener(null);
    tvPayView = null;
    rlCouponView.setOnClickListener(null);
    rlCouponView = null;
  }
}
