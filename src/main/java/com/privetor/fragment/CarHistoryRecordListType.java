package com.privetor.fragment;

import com.privetor.data.CarHistoryRecordBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Gson type for a list of car history records
class CarHistoryRecordListType extends TypeToken<ArrayList<CarHistoryRecordBean>> {
    final CarHistoryRecordFragment fragment;

    /**
     * Subclassing TypeToken keeps ArrayList<CarHistoryRecordBean> readable at runtime despite
     * erasure.
     */
    CarHistoryRecordListType(CarHistoryRecordFragment fragment) {
        this.fragment = fragment;
    }
}
