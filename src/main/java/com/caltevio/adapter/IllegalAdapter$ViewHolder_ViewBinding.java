/*
 * Binds the five text views of a record row (content, price, score, address and time) to the
 * holder's fields by id, each required and typed as TextView, and sets them back to null on
 * unbind. A missing view makes the constructor throw.
 */
package com.caltevio.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltevio.activity.R;

public class IllegalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private IllegalAdapter.ViewHolder target;

  @UiThread
  public IllegalAdapter$ViewHolder_ViewBinding(IllegalAdapter.ViewHolder target, View view) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(view, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(view, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(view, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(view, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IllegalAdapter.ViewHolder target = this.target;
    // Guards against a second unbind: target is cleared after the first call, so calling again
    // throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvPrice = null;
    target.tvScore = null;
    target.tvAddress = null;
    target.tvTime = null;
  }
}
