/*
 * Maps layout resources of this module to their generated data-binding classes, and hands two
 * further mappers to the data-binding runtime through collectDependencies. getDataBinder first
 * turns a layout resource id into a local id through layoutIdMap, then checks the root view's tag
 * before building the binding; only activity_booking_car is known here. getLayoutId does the
 * reverse lookup from tag to layout, and convertBrIdToString names binding variable ids; both use
 * holder classes whose tables are filled on first access.
 */
package com.privetor.activity;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privetor.activity.databinding.ActivityBookingCarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids must be above zero, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder treats 0 as an unknown layout.
   */
  private static final int BOOKING_CAR_LAYOUT_ID = 1;

  private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

  static {
    layoutIdMap.put(R.layout.activity_booking_car, BOOKING_CAR_LAYOUT_ID);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIdMap.get(layoutId);
    // A layout this mapper does not know yields null rather than an exception.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view without a tag cannot be matched to a layout variant, so it fails hard.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  BOOKING_CAR_LAYOUT_ID: {
          // The tag must match exactly; a known layout with any other tag throws
          // IllegalArgumentException.
          if("layout/activity_booking_car_0".equals(tag)) {
            return new ActivityBookingCarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_booking_car is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here binds from several root views, so after the tag check this overload returns
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    // An unknown tag maps to 0, the same value used for a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for an id missing from brIds, so only 0 and 1 have names.
    return BrIdHolder.brIds.get(id);
  }

  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds;

    static {
        layoutIds = new HashMap<String, Integer>(1);
        layoutIds.put("layout/activity_booking_car_0", R.layout.activity_booking_car);
    }
  }

  private static class BrIdHolder {
    static final SparseArray<String> brIds;

    static {
        brIds = new SparseArray<String>(2);
        // Id 0 is "_all" and id 1 is the onlineInfo variable.
        brIds.put(0, "_all");
        brIds.put(1, "onlineInfo");
    }
  }
}
