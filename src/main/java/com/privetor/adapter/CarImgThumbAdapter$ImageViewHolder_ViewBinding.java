/*
 * Binds the two views of a thumbnail row to the holder's public fields, and clears them again. The
 * constructor finds each view by id under the given root and casts it to the field's type. Unbind
 * nulls both fields and may run only once.
 */
package com.privetor.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.CarThumbView;

public class CarImgThumbAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private CarImgThumbAdapter.ImageViewHolder holder;

  @UiThread
  public CarImgThumbAdapter$ImageViewHolder_ViewBinding(CarImgThumbAdapter.ImageViewHolder holder,
                                                        View source) {
    this.holder = holder;

    // ButterKnife's findRequiredViewAsType throws if the id is absent or the view has another
    // type; the quoted text names the field in that error.
    holder.imageView = Utils.findRequiredViewAsType(source, R.id.iv, "field 'imageView'", CarThumbView.class);
    // This id comes from com.caltevio.activity.R, not the adapter's own R.
    holder.ivVideo = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.iv_video, "field 'ivVideo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarImgThumbAdapter.ImageViewHolder holder = this.holder;
    // A null holder means unbind already ran, so a second call fails here.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.imageView = null;
    holder.ivVideo = null;
  }
}
