/*
 * Reads a serializable CarBaseInfo and an optional city name from the fragment's arguments and
 * fills three text views. On first creation it also places two child fragments that receive the
 * same argument Bundle. Without a "baseInfo" entry the view stays unfilled and no children are
 * added.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.R;
import com.privetor.data.CarBaseInfo;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.module.cardetail.CarDetailMaintainFragment;
import com.ralrevel.toc.module.cardetail.CarSeriesInfoFragment;

/**
 * The body of the car detail screen: title, price and the car's city, registration and mileage
 * from the "baseInfo" argument, above the series summary and the maintenance-record entry, which
 * get the same arguments.
 */
public class CarBaseInfoFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_base_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() can be null when the fragment was created without arguments, so it is
        // checked before the cast.
        CarBaseInfo info = getArguments() == null ? null : (CarBaseInfo) getArguments().getSerializable("baseInfo");
        if (info == null) {
            return;
        }
        // A non-empty cityName argument wins over the car's own city, so "" or a missing argument
        // falls back to info.getCityName(). The title falls back to the model name only when it is
        // null, so an empty title is shown as it is.
        String cityName = getArguments().getString("cityName");
        ((TextView) view.findViewById(R.id.tv_title)).setText(info.getTitle() == null ? info.getModel_name() : info.getTitle());
        ((TextView) view.findViewById(R.id.tv_price)).setText(AppUtils.roundOneDecimal((float) info.getPrice()) + "万");
        ((TextView) view.findViewById(R.id.tv_info)).setText((AppUtils.isEmpty(cityName) ? info.getCityName() : cityName)
                + " | " + info.getRegister_date() + " | " + info.getMile_age() + "万公里");
        // Only on first creation: after a restore the child fragment manager brings back both
        // children itself, and replacing them here would build fresh copies.
        if (savedInstanceState == null) {
            Fragment series = new CarSeriesInfoFragment();
            // Both children get the same Bundle object rather than a copy, so a change one makes
            // to its arguments is seen by the other.
            series.setArguments(getArguments());
            Fragment maintain = new CarDetailMaintainFragment();
            maintain.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_series_info, series)
                    .replace(R.id.fl_maintain, maintain)
                    .commit();
        }
    }
}
