/*
 * Renders a list of districts for one city, showing each district's name in a row. Tapping a row
 * tells GetAllCityActivity which city was chosen and packs the city into a result Intent. The
 * district is added only when its id is positive. The Intent is returned with RESULT_OK and the
 * activity finishes.
 */
package com.privetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.data.CityInfo;
import com.ralrevel.toc.data.sellcar.DistrictInfo;

import java.util.List;

class DistrictAdapter extends AbstractListAdapter<DistrictInfo> {
    final GetAllCityActivity activity;
    /**
     * The same city is sent back whichever district row is tapped.
     */
    final CityInfo cityInfo;

    DistrictAdapter(GetAllCityActivity activity, Context context, List<DistrictInfo> data, int resId, CityInfo cityInfo) {
        super(context, data, resId);
        this.activity = activity;
        this.cityInfo = cityInfo;
    }

    @Override
    public void convert(ViewHolder helper, final DistrictInfo info) {
        helper.setText(R.id.text, info.getDistrictName());
        helper.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.trySelectCity(cityInfo.getCityName());
                Intent intent = new Intent();
                intent.putExtra("cityInfo", (Parcelable) cityInfo);
                // A district id of 0 or less means no specific district was chosen
                if (info.getDistrictId() > 0) {
                    intent.putExtra("districtInfo", (Parcelable) info);
                }
                // setResult must come before finish so the caller receives this Intent.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

    }
}
