/*
 * Reads the stored id string, posts it as the single form field carIds, and turns each returned
 * JSON element into a CarInfo for the shared car-list adapter. One NetHintView shows loading and
 * network errors, and its retry button runs the same load again. A separate empty view covers both
 * the no-ids case and an empty reply. loadHistory uses netHintView, emptyView and adapter without
 * null checks, so createContentView must have set them first.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.privetor.activity.R;
import com.privetor.adapter.CarListAdapter;
import com.caltevio.component.NetHintView;
import com.privetor.data.CarInfo;
import com.privetor.data.Constant;
import com.privetor.data.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.RxSchedulers;
import app.network.ApiClient;

/**
 * The cars the user looked at lately, newest first: the ids kept by DataLoader.addBrowseHistory
 * are looked up with the server, which returns the cars still on sale.
 */
public class BrowseHistoryFragment extends PageFragment {

    private NetHintView netHintView;
    private View emptyView;
    private CarListAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_history, container, false);
        netHintView = view.findViewById(R.id.browse_net_hint);
        emptyView = view.findViewById(R.id.browse_empty);
        RecyclerView list = view.findViewById(R.id.browse_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CarListAdapter(getContext());
        adapter.setRecordCountVisible(true);
        list.setAdapter(adapter);
        // Retry goes back through loadHistory, so the ids are read again from storage rather than
        // reused from the failed attempt.
        netHintView.setBadReloadClick(v -> loadHistory());
        return view;
    }

    @Override
    public void onFirstVisible() {
        loadHistory();
    }

    private void loadHistory() {
        // The ids are kept as one string and sent unchanged. With nothing stored the default ""
        // leads straight to the empty view, and no request is made.
        String ids = dataLoader.load(getContext(), Constant.BROWSED_CAR_IDS, "");
        if (TextUtils.isEmpty(ids)) {
            showEmpty();
            return;
        }
        netHintView.setVisibility(View.VISIBLE);
        // The hint stays visible until the reply is handled. On an error it switches to the
        // bad-network state, keeps any rows shown earlier and leaves emptyView as it was.
        netHintView.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("carIds", ids);
        ApiClient.postFormArrayCached(true, ApiClient.TYPE_DEFAULT, "util/car/view_history_cars", params)
                .compose(RxSchedulers.rxSchedulers())
                .subscribe(array -> {
                    List<CarInfo> cars = new ArrayList<>();
                    // Each element is turned back into text and parsed again with org.json,
                    // because DataUtil.getCarInfoFromJson takes a JSONObject.
                    for (JsonElement car : array) {
                        try {
                            // An element that is not a JSON object throws JSONException here and
                            // is skipped, so one bad entry drops only that car.
                            CarInfo info = DataUtil.getCarInfoFromJson(new JSONObject(car.toString()));
                            // Every returned car gets status "1" before it reaches the adapter.
                            info.setCarStatus("1");
                            cars.add(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    netHintView.setVisibility(View.GONE);
                    // Old rows are cleared before the empty check, so a reload that returns
                    // nothing also removes what was shown before.
                    adapter.clear();
                    if (cars.isEmpty()) {
                        showEmpty();
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    adapter.setHasMoreData();
                    adapter.addCars(cars);
                }, error -> netHintView.showBadNetwork());
    }

    private void showEmpty() {
        netHintView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
