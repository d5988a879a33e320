/*
 * ButterKnife binding for TipActivity. The constructor stores the list, submit and net hint views
 * in the activity's fields and attaches debouncing listeners that forward submit, icon1 and reload
 * clicks to onClick. icon1 and reload are click targets only, held just in this binding so unbind
 * can clear their listeners. unbind nulls the activity fields, detaches all three listeners, and
 * throws IllegalStateException on a second call.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.component.NetHintView;

public class TipActivity_ViewBinding implements Unbinder {
  private TipActivity target;

  private View viewSubmit;

  private View viewIcon1;

  private View viewReload;

  @UiThread
  public TipActivity_ViewBinding(TipActivity target) {
    // Searches from the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TipActivity_ViewBinding(final TipActivity target, View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    // submit is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = Utils.castView(view, com.caltevio.activity.R.id.submit, "field 'submit'", TextView.class);
    viewSubmit = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.netHint = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.net_hint, "field 'netHint'", NetHintView.class);
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "method 'onClick'");
    viewIcon1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.reload, "method 'onClick'");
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
    TipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.submit = null;
    target.netHint = null;

    // Listeners are removed through the kept views, because icon1 and reload have no field in the
    // activity.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
    viewReload.setOnClickListener(null);
    viewReload = null;
  }
}
