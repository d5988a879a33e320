/*
 * Wires the thumbnail holder's imageView to the layout's iv view as a CarThumbView and clears it
 * again on unbind. The constructor throws if that view is missing or of another type. unbind may
 * run only once, because target is set to null and a second call throws.
 */
package com.caltevio.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.caltevio.component.CarThumbView;

public class CarImgThumbAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private CarImgThumbAdapter.ImageViewHolder target;

  @UiThread
  public CarImgThumbAdapter$ImageViewHolder_ViewBinding(CarImgThumbAdapter.ImageViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv, "field 'imageView'", CarThumbView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarImgThumbAdapter.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
