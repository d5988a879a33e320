// Written by hand as the data binding generator writes it for layout/activity_booking_car (the
// generator does not run in this build): the binding's one variable, onlineInfo.
package com.privetor.activity.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privetor.data.OnlineInfo;

public abstract class ActivityBookingCarBinding extends ViewDataBinding {
    protected OnlineInfo mOnlineInfo;

    protected ActivityBookingCarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setOnlineInfo(OnlineInfo onlineInfo);

    public OnlineInfo getOnlineInfo() {
        return mOnlineInfo;
    }
}
