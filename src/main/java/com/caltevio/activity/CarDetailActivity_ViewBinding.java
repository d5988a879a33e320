/*
 * Binds the detail screen's views to CarDetailActivity fields and sends clicks on seven views to
 * the activity's onClick. The constructor looks up each id and assigns the typed field. For every
 * clickable view it keeps a reference and attaches a listener. unbind later clears the activity
 * fields, then detaches those listeners. Construction and unbind must each happen once, in that
 * order, on the UI thread.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.R;
import com.caltevio.component.NetHintView;

public class CarDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views. It stays set until unbind; null means the bindings
   * were already cleared.
   */
  private CarDetailActivity target;

  /**
   * Each view* field keeps a view whose listener unbind must remove. For add_like_ll, contact_ll
   * and the raw-id view, this class holds the only reference, since the activity gets no field for
   * them.
   */
  private View viewTip;

  private View viewIcon2;

  private View viewIcon1;

  private View viewCompare;

  private View viewAddLike;

  private View viewContact;

  private View viewReload;

  @UiThread
  public CarDetailActivity_ViewBinding(CarDetailActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's window
    // resolve.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarDetailActivity_ViewBinding(final CarDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming this description if the id is missing from
    // the layout. castView also fails if the view is not an ImageView. So a layout change that
    // drops or retypes tip breaks binding at startup, not later.
    view = Utils.findRequiredView(source, R.id.tip, "field 'tip' and method 'onClick'");
    target.tip = Utils.castView(view, R.id.tip, "field 'tip'", ImageView.class);
    viewTip = view;
    // ButterKnife's debouncing listener lets one click through and drops further clicks until the
    // main thread re-enables it, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon2, "field 'icon2' and method 'onClick'");
    target.icon2 = Utils.castView(view, R.id.icon2, "field 'icon2'", ImageView.class);
    viewIcon2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llLoanBuy = Utils.findRequiredViewAsType(source, R.id.ll_loan_buy, "field 'llLoanBuy'", LinearLayout.class);
    target.loan_line = Utils.findRequiredView(source, R.id.loan_line, "field 'loan_line'");
    target.lin_bottom = Utils.findRequiredViewAsType(source, R.id.lin_bottom, "field 'lin_bottom'", LinearLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.net_hint, "field 'mViewStub'", NetHintView.class);
    target.add_like_img = Utils.findRequiredViewAsType(source, R.id.add_like_img, "field 'add_like_img'", ImageView.class);
    target.header_rl = Utils.findRequiredView(source, R.id.header_rl, "field 'header_rl'");
    view = Utils.findRequiredView(source, R.id.icon1, "field 'icon1' and method 'onClick'");
    target.icon1 = Utils.castView(view, R.id.icon1, "field 'icon1'", ImageView.class);
    viewIcon1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.compare, "field 'compare' and method 'onClick'");
    target.compare = Utils.castView(view, R.id.compare, "field 'compare'", ImageView.class);
    viewCompare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    // Bound for its click only; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.add_like_ll, "method 'onClick'");
    viewAddLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_ll, "method 'onClick'");
    viewContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Raw numeric id, resolved and wired the same way as the R.id lookups above.
    view = Utils.findRequiredView(source, 2131755832, "method 'onClick'");
    viewReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local, then nulls the field first. A second unbind therefore throws
    // instead of running twice.
    CarDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field on the activity, so it keeps no references to views after unbinding.
    target.tip = null;
    target.icon2 = null;
    target.llLoanBuy = null;
    target.loan_line = null;
    target.lin_bottom = null;
    target.mViewStub = null;
    target.add_like_img = null;
    target.header_rl = null;
    target.icon1 = null;
    target.compare = null;
    target.num = null;

    // Removing the listeners matters because each anonymous listener captures the activity; the
    // views would otherwise keep it reachable.
    viewTip.setOnClickListener(null);
    viewTip = null;
    viewIcon2.setOnClickListener(null);
    viewIcon2 = null;
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
    viewCompare.setOnClickListener(null);
    viewCompare = null;
    viewAddLike.setOnClickListener(null);
    viewAddLike = null;
    viewContact.setOnClickListener(null);
    viewContact = null;
    viewReload.setOnClickListener(null);
    viewReload = null;
  }
}
