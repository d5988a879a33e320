// Written by hand as the data binding generator writes it for layout/activity_booking_car (the
// generator does not run in this build): the view tagged binding_1 shows onlineInfo's buy-help tip.
package com.privetor.activity.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.privetor.activity.BR;
import com.privetor.data.OnlineInfo;

public class ActivityBookingCarBindingImpl extends ActivityBookingCarBinding {
    private static final long DIRTY_ONLINE_INFO = 0x1L;
    private static final long DIRTY_ALL = 0x2L;

    private final TextView mboundView1;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityBookingCarBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        mboundView1 = root.findViewWithTag("binding_1");
        mboundView1.setTag(null);
        root.setTag(null);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = DIRTY_ALL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.onlineInfo == variableId) {
            setOnlineInfo((OnlineInfo) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setOnlineInfo(OnlineInfo onlineInfo) {
        mOnlineInfo = onlineInfo;
        synchronized (this) {
            mDirtyFlags |= DIRTY_ONLINE_INFO;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        OnlineInfo onlineInfo = mOnlineInfo;
        mboundView1.setText(onlineInfo != null ? onlineInfo.getHelp_buy_tip() : null);
    }
}
