/*
 * Gson type token that keeps the List<CarBaseInfo> element type for deserializing, and holds a
 * reference to the selecting activity.
 */
package com.privetor.activity;

import com.privetor.data.CarBaseInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class CarBaseInfoListToken extends TypeToken<List<CarBaseInfo>> {
    final CarInfoCmpSelectActivity activity;
    CarBaseInfoListToken(CarInfoCmpSelectActivity activity) {
        super();
        this.activity = activity;
    }
}
