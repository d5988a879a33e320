/*
 * Binds CarImageActivity's pager, thumbnail list and hint view, and routes page selections and two
 * clicks to the activity. The constructor looks up each view and attaches listeners, keeping each
 * listener's view. unbind clears the activity fields and removes those listeners. Each step must
 * happen once, in that order.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.R;
import com.caltevio.component.NetHintView;

public class CarImageActivity_ViewBinding implements Unbinder {
  private CarImageActivity target;

  private View viewPager;

  /**
   * Kept so unbind can remove this exact listener from the pager.
   */
  private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

  private View viewIcon1;

  private View viewReload;

  @UiThread
  public CarImageActivity_ViewBinding(CarImageActivity target) {
    // Searches the whole window's decor view, so any id in the activity's window resolves.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarImageActivity_ViewBinding(final CarImageActivity target, View source) {
    this.target = target;

    View view;
    // Lookups fail with an exception naming the description if the id is missing or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.vp, "field 'vp_' and method 'onPageSelected'");
    target.vp_ = Utils.castView(view, R.id.vp, "field 'vp_'", ViewPager.class);
    viewPager = view;
    // Only page selection is forwarded to the activity; scroll callbacks do nothing.
    viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        target.onPageSelected(position);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(viewPagerPageChangeListener);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.rv_gallery, "field 'gallery'", RecyclerView.class);
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.net_hint, "field 'netHintView'", NetHintView.class);
    view = Utils.findRequiredView(source, R.id.icon1, "method 'onClick'");
    viewIcon1 = view;
    // Debounced, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Raw numeric id, wired to onClick like icon1.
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
    CarImageActivity target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp_ = null;
    target.gallery = null;
    target.netHintView = null;

    ((ViewPager) viewPager).removeOnPageChangeListener(viewPagerPageChangeListener);
    viewPagerPageChangeListener = null;
    viewPager = null;
    viewIcon1.setOnClickListener(null);
    viewIcon1 = null;
    viewReload.setOnClickListener(null);
    viewReload = null;
  }
}
