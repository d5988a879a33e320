/*
 * Connects VinCameraActivity to its layout. Each annotated field is looked up by id in a source
 * view and assigned to the activity. Clicks on back, album, camera, flash, re_camere and sure are
 * routed to the activity's onClick. unbind reverses all of this. The view fields keep their own
 * references to the clicked views, so their listeners can still be detached after the activity's
 * fields have been nulled.
 */
package com.caltevio.activity.comstoncamera;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.toc.component.camera.CameraLayout;
import com.caltevio.activity.R;

public class VinCameraActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private VinCameraActivity target;

  /**
   * Each of these holds one view that received a click listener, kept so unbind can remove that
   * listener.
   */
  private View view2131755432;

  private View view2131755439;

  private View view2131755441;

  private View view2131755434;

  private View view2131755772;

  private View view2131755773;

  @UiThread
  public VinCameraActivity_ViewBinding(VinCameraActivity target) {
    // Uses the window's decor view as the source, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VinCameraActivity_ViewBinding(final VinCameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string is used in that error
    // message.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    // castView checks that the found view really is a RelativeLayout before assigning it.
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    view2131755432 = view;
    // The debouncing listener swallows rapid repeat clicks, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views have no click handler, so they are only looked up by type and assigned.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraLayout.class);
    target.indexImg = Utils.findRequiredViewAsType(source, R.id.index_img, "field 'indexImg'", ImageView.class);
    target.tempImg = Utils.findRequiredViewAsType(source, R.id.temp_img, "field 'tempImg'", ImageView.class);
    target.frPre = Utils.findRequiredViewAsType(source, R.id.fr_pre, "field 'frPre'", FrameLayout.class);
    target.flCl = Utils.findRequiredViewAsType(source, R.id.fl_cl, "field 'flCl'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.album, "field 'album' and method 'onClick'");
    // album, camera and flash are plain View fields, so no cast is needed.
    target.album = view;
    view2131755439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera, "field 'camera' and method 'onClick'");
    target.camera = view;
    view2131755441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flash, "field 'flash' and method 'onClick'");
    target.flash = view;
    view2131755434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.re_camere, "field 'reCamere' and method 'onClick'");
    target.reCamere = Utils.castView(view, R.id.re_camere, "field 'reCamere'", TextView.class);
    view2131755772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure, "field 'sure' and method 'onClick'");
    target.sure = Utils.castView(view, R.id.sure, "field 'sure'", TextView.class);
    view2131755773 = view;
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
    VinCameraActivity target = this.target;
    // Unbinding twice fails here instead of dereferencing nulls below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the field references stops the activity from holding views after unbind.
    target.back = null;
    target.cameraView = null;
    target.indexImg = null;
    target.tempImg = null;
    target.frPre = null;
    target.flCl = null;
    target.album = null;
    target.camera = null;
    target.flash = null;
    target.reCamere = null;
    target.sure = null;

    // Each listener is removed before its view reference is dropped, so the views no longer point
    // back at the activity.
    view2131755432.setOnClickListener(null);
    view2131755432 = null;
    view2131755439.setOnClickListener(null);
    view2131755439 = null;
    view2131755441.setOnClickListener(null);
    view2131755441 = null;
    view2131755434.setOnClickListener(null);
    view2131755434 = null;
    view2131755772.setOnClickListener(null);
    view2131755772 = null;
    view2131755773.setOnClickListener(null);
    view2131755773 = null;
  }
}
