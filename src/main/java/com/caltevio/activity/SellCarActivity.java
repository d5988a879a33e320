/*
 * Hosts the sell-car screen as a single fragment and closes itself when a matching event arrives
 * on the default EventBus. onCreate copies all intent extras into the fragment's arguments, adds a
 * "comeFrom" marker and adds the fragment into R.id.fl. It picks SellCarFragmentB when the home
 * online info has sell-car view "A" and SellCarFragment otherwise. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, and onUserEvent finishes it on
 * FINISH_SELL_CAR.
 */
package com.caltevio.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.caltevio.data.DataLoader;
import com.caltevio.event.AppEvents;
import com.caltevio.fragment.BaseFragment2;
import com.caltevio.fragment.SellCarFragment;
import com.caltevio.fragment.SellCarFragmentB;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SellCarActivity extends BaseActivity2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellcar);
        BaseFragment2 fragment = new SellCarFragment();
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }
        bundle.putString("comeFrom","sellCarActivity");
        // The home info is null-checked first, so when no info is loaded the default fragment is
        // used.
        if(DataLoader.getHomeOnlineInfo()!=null &&"A".equals(DataLoader.getHomeOnlineInfo().getC2c_sell_car_view())){
            fragment = new SellCarFragmentB();
        }
        fragment.setArguments(bundle);
        fragment.setPageName("SellCarFragmentA");
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fl, fragment);
        transaction.commit();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(AppEvents.EventType  eventType) {
        if(eventType == AppEvents.EventType.FINISH_SELL_CAR){
            finish();
        }
    }
}
