/*
 * Connects `SellerFragment`'s view fields to views found by id under a given root, and routes
 * clicks on the sort and brand rows to `target.onClick`. `unbind` nulls those fields and detaches
 * the two click listeners.
 */
package com.caltevio.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltevio.activity.R;
import com.privetor.component.HorizontalListView;

public class SellerFragment_ViewBinding implements Unbinder {
  /**
   * Set until `unbind`; null afterwards, and a second `unbind` call relies on that to throw.
   */
  private SellerFragment target;

  /**
   * The sort row is kept here so `unbind` can remove its click listener after the fragment's field
   * is cleared.
   */
  private View linSortView;

  /**
   * The brand row is kept here so `unbind` can remove its click listener.
   */
  private View linBrandView;

  @UiThread
  public SellerFragment_ViewBinding(final SellerFragment target, View source) {
    this.target = target;

    View view;
    target.tvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tvSort'", TextView.class);
    target.ivSort = Utils.findRequiredViewAsType(source, R.id.iv_sort, "field 'ivSort'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.lin_sort, "field 'linSort' and method 'onClick'");
    target.linSort = Utils.castView(view, R.id.lin_sort, "field 'linSort'", LinearLayout.class);
    linSortView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before it re-enables, so
    // a fast double tap opens one popup or selector.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBrand = Utils.findRequiredViewAsType(source, R.id.tv_brand, "field 'tvBrand'", TextView.class);
    target.ivBrand = Utils.findRequiredViewAsType(source, R.id.iv_brand, "field 'ivBrand'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.lin_brand, "field 'linBrand' and method 'onClick'");
    target.linBrand = Utils.castView(view, R.id.lin_brand, "field 'linBrand'", LinearLayout.class);
    linBrandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.ivPrice = Utils.findRequiredViewAsType(source, R.id.iv_price, "field 'ivPrice'", ImageView.class);
    // The price row gets no listener here; `SellerFragment.initFilters` sets the price popup as
    // its click listener.
    target.linPrice = Utils.findRequiredViewAsType(source, R.id.lin_price, "field 'linPrice'", LinearLayout.class);
    target.selector = Utils.findRequiredViewAsType(source, R.id.selector, "field 'selector'", LinearLayout.class);
    target.lvTagList = Utils.findRequiredViewAsType(source, R.id.lv_tag_list, "field 'lvTagList'", HorizontalListView.class);
    // The divider is bound as a plain `View`, so no cast is applied.
    target.tagLine = Utils.findRequiredView(source, R.id.tag_line, "field 'tagLine'");
    target.lvSeller = Utils.findRequiredViewAsType(source, R.id.lv_seller, "field 'lvSeller'", ListView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    target.noSeller = Utils.findRequiredViewAsType(source, R.id.no_seller, "field 'noSeller'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SellerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSort = null;
    target.ivSort = null;
    target.linSort = null;
    target.tvBrand = null;
    target.ivBrand = null;
    target.linBrand = null;
    target.tvPrice = null;
    target.ivPrice = null;
    target.linPrice = null;
    target.selector = null;
    target.lvTagList = null;
    target.tagLine = null;
    target.lvSeller = null;
    target.refresh = null;
    target.noSeller = null;

    linSortView.setOnClickListener(null);
    linSortView = null;
    linBrandView.setOnClickListener(null);
    linBrandView = null;
  }
}
