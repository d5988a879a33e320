/*
 * Binds the views of a payment screen's layout onto fields of AccurateDingJiaPayActivity and sends
 * clicks from five of those views to the activity's onClick. The constructor looks up each view by
 * id under a source view and casts it to the field's declared type. Butter Knife's Utils throws
 * when an id is missing or the view has the wrong class. The five clickable views are also kept in
 * this binder's own fields. unbind then clears the target's fields first and uses those copies to
 * detach the listeners. Bind on the UI thread after the layout exists, and call unbind at most
 * once.
 */
package com.caltevio.activity.accuratedingjia;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;
import com.dranotia.toasty.R;

/**
 * Implements Unbinder so the activity can drop every bound reference and listener through a single
 * unbind call.
 */
public class AccurateDingJiaPayActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; unbind treats null here as proof that it already
   * ran.
   */
  private AccurateDingJiaPayActivity target;

  /**
   * Holds the raw clicked view, separate from the typed target field, so its listener can still be
   * removed after target.icon1 has been nulled.
   */
  private View icon1View;
  private View wxPayView;
  private View aliPayView;
  private View tvPayView;
  private View rlCouponView;

  /**
   * Searches from the window's decor view, so all ids below must be in the activity's content
   * view. Construct only after setContentView, or the first required lookup throws.
   */
  @UiThread
  public AccurateDingJiaPayActivity_ViewBinding(AccurateDingJiaPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccurateDingJiaPayActivity_ViewBinding(final AccurateDingJiaPayActivity target, View source) {
    this.target = target;

    // The title id is read from the com.dranotia.toasty R class, while every other id comes from
    // com.caltevio.activity.R. Both must still resolve to views under the same source tree.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Scratch slot for the clickable views: each is found untyped, then cast. The same instance
    // goes into the target field and into the binder field used by unbind.
    View view;
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.id_icon_1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, com.caltevio.activity.R.id.id_icon_1, "field 'icon1'", ImageButton.class);
    icon1View = view;
    // The library's debouncing listener ignores further clicks until the main thread runs its
    // re-enable post. A quick double tap therefore reaches onClick once, and the gate is shared by
    // all five listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five clickable views forward to this one onClick, so the activity must tell them
        // apart by v.getId().
        target.onClick(v);
      }
    });
    target.icon2 = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.id_icon_2, "field 'icon2'", ImageButton.class);
    target.headerRl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.header_rl, "field 'headerRl'", RelativeLayout.class);
    target.orderPriceTip = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.order_price_tip, "field 'orderPriceTip'", TextView.class);
    target.orderPriceUnit = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.order_price_unit, "field 'orderPriceUnit'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.price, "field 'price'", TextView.class);
    target.orderOrderTip = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.order_order_tip, "field 'orderOrderTip'", TextView.class);
    target.orderNo = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.order_no, "field 'orderNo'", TextView.class);
    target.tip2 = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tip2, "field 'tip2'", TextView.class);
    target.carInfo = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.car_info, "field 'carInfo'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.city, "field 'city'", TextView.class);
    target.cardDate = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.card_date, "field 'cardDate'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.distance, "field 'distance'", TextView.class);
    target.splitLine = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.split_line, "field 'splitLine'", TextView.class);
    target.transferCount = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.transfer_count, "field 'transferCount'", TextView.class);
    target.transferLl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.transfer_ll, "field 'transferLl'", LinearLayout.class);
    target.color = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.color, "field 'color'", TextView.class);
    target.colorLl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.color_ll, "field 'colorLl'", LinearLayout.class);
    target.outward = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.outward, "field 'outward'", TextView.class);
    target.outwardLl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.outward_ll, "field 'outwardLl'", LinearLayout.class);
    target.inside = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.inside, "field 'inside'", TextView.class);
    target.insideLl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.inside_ll, "field 'insideLl'", LinearLayout.class);
    target.condition = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.condition, "field 'condition'", TextView.class);
    target.conditionLl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.condition_ll, "field 'conditionLl'", LinearLayout.class);
    target.madedate = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.madedate, "field 'madedate'", TextView.class);
    target.madedateLl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.madedate_ll, "field 'madedateLl'", LinearLayout.class);
    target.topInfoLl = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.top_info_ll, "field 'topInfoLl'", LinearLayout.class);
    target.ckWx = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ck_wx, "field 'ckWx'", CheckBox.class);
    // The listener goes on the wx_pay row, not on the ckWx checkbox bound just above, which gets
    // no listener from this binder.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.wx_pay, "field 'wxPay' and method 'onClick'");
    target.wxPay = Utils.castView(view, com.caltevio.activity.R.id.wx_pay, "field 'wxPay'", LinearLayout.class);
    wxPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.line1 = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.line1, "field 'line1'", FrameLayout.class);
    target.ckAlipay = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ck_alipay, "field 'ckAlipay'", CheckBox.class);
    // Like the WeChat row, the listener is on the ali_pay container; ckAlipay is bound only as a
    // field.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.ali_pay, "field 'aliPay' and method 'onClick'");
    target.aliPay = Utils.castView(view, com.caltevio.activity.R.id.ali_pay, "field 'aliPay'", LinearLayout.class);
    aliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.tv_pay, "field 'tvPay' and method 'onClick'");
    // The cast accepts any TextView subclass. A Button at tv_pay would pass, while an ImageView
    // would make castView throw.
    target.tvPay = Utils.castView(view, com.caltevio.activity.R.id.tv_pay, "field 'tvPay'", TextView.class);
    tvPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.re1 = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.re_1, "field 're1'", RelativeLayout.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.llPayType = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.ll_pay_type, "field 'llPayType'", LinearLayout.class);
    // Coupon row click, the last of the five views routed to onClick. Its view is kept in
    // rlCouponView for unbind.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.rl_coupon, "field 'rlCoupon' and method 'onClick'");
    target.rlCoupon = Utils.castView(view, com.caltevio.activity.R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
    rlCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The view at default_net_hint_layout must already be a NetHintView when binding runs; any
    // other class there makes the cast throw.
    target.mViewStub = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.default_net_hint_layout, "field 'mViewStub'", NetHintView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before any clearing. A second call
    // then fails the null check above instead of quietly running again.
    AccurateDingJiaPayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every target field set in the constructor so the activity keeps no views after
    // unbind. Any field added to the constructor needs a matching line here.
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
    target.rlCoupon = null;
    target.mViewStub = null;
    target.ivArrow = null;

    // Listeners are removed through the binder's own copies because the target's fields are
    // already null. This releases the anonymous listeners, each of which holds the target
    // activity.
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
