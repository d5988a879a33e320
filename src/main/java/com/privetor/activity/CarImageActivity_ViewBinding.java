/*
 * Connects CarImageActivity's annotated fields and handlers to the views in its layout, using
 * ButterKnife. It looks up the pager, the thumbnail list and the count label, forwards pager page
 * selection to onPageSelected and forwards title-icon clicks to onClick. unbind undoes all of this
 * and may be called only once.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CarImageActivity_ViewBinding implements Unbinder {
  private CarImageActivity target;

  private View vpView;

  private ViewPager.OnPageChangeListener vpPageChangeListener;

  private View icon1View;

  @UiThread
  public CarImageActivity_ViewBinding(CarImageActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarImageActivity_ViewBinding(final CarImageActivity target, View source) {
    this.target = target;

    View view;
    // Throws, naming this description, if the layout lacks the view.
    view = Utils.findRequiredView(source, R.id.vp, "field 'vp_' and method 'onPageSelected'");
    target.vp_ = Utils.castView(view, R.id.vp, "field 'vp_'", ViewPager.class);
    vpView = view;
    // Only page selection is forwarded to the activity; scroll and scroll-state events are
    // ignored.
    vpPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        target.onPageSelected(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(vpPageChangeListener);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'gallery'", RecyclerView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, com.caltevio.activity.R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, com.caltevio.activity.R.id.icon1, "method 'onClick'");
    icon1View = view;
    // The debouncing listener ignores a click that follows too quickly after another, so a quick
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarImageActivity target = this.target;
    // A second unbind fails fast instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled and listeners removed so the views and this binder no longer reach the
    // activity.
    target.vp_ = null;
    target.gallery = null;
    target.tvCount = null;

    ((ViewPager) vpView).removeOnPageChangeListener(vpPageChangeListener);
    vpPageChangeListener = null;
    vpView = null;
    icon1View.setOnClickListener(null);
    icon1View = null;
  }
}
