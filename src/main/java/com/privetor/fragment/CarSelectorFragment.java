/*
 * Drives a three-level car picker: a brand list with a letter index bar and a recent-history
 * header, then a series drawer, then a model drawer. Background threads (loadBrands,
 * SeriesLoadTask, loadModels) store their results in fields and post MSG_* codes to
 * messageHandler, which builds adapters and wires clicks on the main thread. The current choice
 * lives in brandId, seriesId, brandName and seriesName and is mirrored in the his record, which
 * saveHistory copies into a recent list of at most five entries. carSelectLevel ends the flow at
 * brand (1) or series (2), and each final choice leaves as a map through
 * modelSelectListener.onFilterApplied, so setModelSelectListener has to be called before the user
 * can pick anything. A NewCarSearchMap argument pre-selects a brand and series once brands have
 * loaded.
 */
package com.privetor.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.R;
import com.privetor.adapter.HotBrandListAdapter;
import com.privetor.adapter.ModelListAdapter;
import com.privetor.adapter.SeriesAdapter;
import com.privetor.component.ChannelLinearLayout;
import com.caltevio.component.CorrectMeasureDrawerLayout;
import com.privetor.component.LooseGravityLimitDrawerLayout;
import com.caltevio.component.NetHintView;
import com.privetor.component.PriceFilterCallback;
import com.privetor.component.SlideBar;
import com.privetor.data.BrandInfo;
import com.privetor.data.CarSelectorHisInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.data.ModelListInfo;
import com.privetor.data.SeriesInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.CacheHelper;

import analytics.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSelectorFragment extends Fragment {

    private View rootView;
    /**
     * Package-private so BrandSelectTask can scroll it to a restored brand.
     */
    ListView brandListView;
    /**
     * Package-private so SeriesSelectTask can clear its adapter before a new series load.
     */
    ListView seriesListView;
    private ListView modelListView;
    // 车系车型
    private LinearLayout seriesLayout, modelLayout;
    /**
     * Loading hint inside the model drawer; loadModels shows it and MSG_MODELS_LOADED swaps it
     * back for modelListView.
     */
    private NetHintView modelLoadingView;

    private CorrectMeasureDrawerLayout drawerLayout;
    /**
     * These three lists are written by worker threads and read by messageHandler only after the
     * matching message is posted.
     */
    private java.util.List<BrandInfo> brandList = null;
    private java.util.List<SeriesInfo> seriesList = null;
    private ModelListInfo modelListInfo = null;
    private SlideBar side_bar;
    /**
     * Package-private for the restore tasks; 0 means nothing chosen, -1 is the no-limit series or
     * model entry, and values above 0 are real ids.
     */
    int brandId, seriesId;
    String brandName;
    private String seriesName;
    // 品牌车系车型记录
    CarSelectorHisInfo his = new CarSelectorHisInfo();
    /**
     * Newest first, capped at five, read and written under the "historyBrand" key.
     */
    private List<CarSelectorHisInfo> hisList = new ArrayList<>();

    NetHintView netHintView;
    // 是否能不限车系车型
    private boolean enableNoLimit;
    /**
     * 1 finishes at brand, 2 finishes at series, any other value (0 when the argument is absent)
     * goes on to models.
     */
    private int carSelectLevel;// 选择级别
    /**
     * Only "1" and "3" make trackBrandChoice log an event.
     */
    private String fromSource;
    /**
     * Codes posted from worker threads and click handlers to messageHandler.
     */
    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_BRAND_LOADING = 2;
    private static final int MSG_LOADING = 3;
    private static final int MSG_BRANDS_LOADED = 4;
    private static final int MSG_SERIES_LOADED = 5;
    private static final int MSG_MODELS_LOADED = 6;
    private static final int MSG_NO_SERIES = 7;
    private static final int MSG_NO_MODELS = 8;
    private static final int MSG_NO_BRANDS = 9;

    private PriceFilterCallback modelSelectListener;
    /**
     * Width handed to ModelListAdapter: the model list width minus 25dp, computed in initViews.
     */
    private float modelListWidth;


    /**
     * Needs an attached activity; for example a 1080 px wide screen with ratio 0.6 returns 648.0.
     */
    private Double getWidthByRatio(double ratio) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels * ratio;
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FragmentActivity activity = getActivity();
            // Workers can finish after the fragment has left its activity; such messages are
            // dropped.
            if (activity == null) return;
            switch (msg.what) {

                case MSG_NETWORK_ERROR:
                    netHintView.setVisibility(View.GONE);
                    showToast("网络开小差了，请检查网络！");
                    break;
                case MSG_BRANDS_LOADED:
                    netHintView.setVisibility(View.GONE);
                    List<String> listBanner = DataLoader.getInstance(activity).getBrandInitials();
                    // Without no-limit mode the "#" letter is removed before the letters reach the
                    // index bar.
                    if (!enableNoLimit && listBanner != null) listBanner.remove("#");
                    if (listBanner != null) {
                        String[] arrBanner = new String[listBanner.size()];
                        listBanner.toArray(arrBanner);
                        side_bar.setLetters(arrBanner);
                    }
                    side_bar.invalidate();
                    // 查询 历史 活跃品牌
                    hisList = DataLoader.getInstance(activity).getCarSelectHisList(activity, "historyBrand");
                    // Once a header is added, the ListView wraps the adapter in a
                    // HeaderViewListAdapter, which is why every other reader unwraps it when
                    // getHeaderViewsCount is non-zero.
                    if (hisList.size() > 0) {
                        LinearLayout headerGoodItem = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.listview_item_history, brandListView, false);
                        ChannelLinearLayout channelLayout = ((ChannelLinearLayout) headerGoodItem.findViewById(R.id.cl_his));
                        channelLayout.removeAllViewsInLayout();
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object tag = v.getTag();
                                // Each history TextView carries its CarSelectorHisInfo as the tag,
                                // set in the loop below.
                                if (tag instanceof CarSelectorHisInfo) {
                                    CarSelectorHisInfo his = (CarSelectorHisInfo) tag;
                                    String initial = his.getInitial();
                                    brandId = ((CarSelectorHisInfo) tag).getId();
                                    brandName = his.getName();
                                    CarSelectorFragment.this.his.setId(brandId);
                                    CarSelectorFragment.this.his.setName(brandName);
                                    CarSelectorFragment.this.his.setSeriesName(his.getSeriesName());
                                    CarSelectorFragment.this.his.setSeriesId(his.getSeriesId());
                                    CarSelectorFragment.this.his.setInitial(initial);
                                    trackBrandChoice();
                                    EventTracker.trackSimpleEvent("品牌选择器点历史记录", "品牌", brandName);
                                    // Brand-only entries, "#" brands and level 1 finish at once;
                                    // otherwise applySearchParams replays the entry, e.g. brand 5
                                    // with series 20 opens the series drawer and then restores
                                    // series 20 through SeriesSelectTask.
                                    if (brandId <= 0 || "#".equals(initial) || carSelectLevel == 1) {
                                        goToModelList(brandName);
                                    } else {
                                        Map<String, String> mapCarInfo = new HashMap<>();
                                        mapCarInfo.put("brand", String.valueOf(CarSelectorFragment.this.his.getId()));
                                        mapCarInfo.put("series", String.valueOf(CarSelectorFragment.this.his.getSeriesId()));
                                        mapCarInfo.put("brandName", CarSelectorFragment.this.his.getName());
                                        mapCarInfo.put("series_name", CarSelectorFragment.this.his.getSeriesName());
                                        applySearchParams(mapCarInfo);
                                    }
                                }
                            }
                        };
                        for (CarSelectorHisInfo his : hisList) {
                            View childAt = LayoutInflater.from(activity).inflate(R.layout.model_good_item, null);
                            TextView textView = childAt.findViewById(com.caltevio.activity.R.id.tv_desc);
                            String text = his.getSeriesName();
                            // Entries without a real series show the brand name instead, and
                            // entries with no text at all get no button.
                            if (his.getSeriesId() <= 0)
                                text = his.getName();
                            if(!AppUtils.isNotEmpty(text)) continue;
                            textView.setText(text);
                            channelLayout.addView(textView);
                            textView.setTag(his);
                            textView.setOnClickListener(listener);
                        }
                        // The header is added here, before setAdapter below.
                        brandListView.addHeaderView(headerGoodItem);
                    }


                    HotBrandListAdapter hotAdapter = new HotBrandListAdapter(CarSelectorFragment.this, brandList);
                    brandListView.setAdapter(hotAdapter);

                    // Optional pre-selection from the caller; applySearchParams returns at once
                    // when the map is null.
                    final Map<String, String> mapCarInfo = (Map<String, String>) getArguments()
                            .getSerializable("NewCarSearchMap");
                    applySearchParams(mapCarInfo);
                    // Closes any drawer still open from before the reload.
                    toggleDrawerPanel();
                    break;
                case MSG_SERIES_LOADED:
                    netHintView.setVisibility(View.GONE);
                    // Returning here leaves the series drawer as it was.
                    if (seriesList == null) return;
                    final SeriesAdapter seriesAdapter = new SeriesAdapter(activity, seriesList);
                    seriesListView.setAdapter(seriesAdapter);
                    seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            messageHandler.obtainMessage(MSG_LOADING).sendToTarget();
                            SeriesAdapter adapter = (SeriesAdapter) seriesListView.getAdapter();
                            Object value = adapter.getItem(position);
                            // Only SeriesInfo rows act; null or String items are ignored.
                            if (value != null && !(value instanceof String)) {
                                adapter.setSelectedPosition(position);
                                adapter.notifyDataSetChanged();
                                SeriesInfo item = (SeriesInfo) value;
                                seriesId = item.getId();
                                seriesName = item.getName();
                                his.setSeriesId(seriesId);
                                his.setSeriesName(seriesName);
                                // -1 is the no-limit entry added by SeriesLoadTask, so the
                                // selection ends at the brand with brandName as the noLimit label.
                                if (seriesId == -1) {
                                    goToModelList(brandName);
                                } else if (carSelectLevel == 2) {
                                    goToModelList(seriesName);
                                } else {
                                    // Mode 1 is set while models load; loadModels sets mode 0
                                    // again 500 ms later.
                                    drawerLayout.setDrawerLockMode(1);
                                    loadModels();
                                }
                            }
                        }
                    });

                    drawerLayout.openDrawer(seriesLayout);
                    // 选中品牌车系
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (seriesRestorePending) {
                                final int position = seriesAdapter.findPositionById(seriesId);
                                // An id not in the list shows a toast and returns before the flag
                                // is cleared, so it stays set for the next series load.
                                if (position == -1) {
                                    showToast("请选择车系");
                                    return;
                                }
                                // The name is taken from the loaded list, not from the search map.
                                seriesName = ((SeriesInfo) seriesAdapter.getItem(position)).getName();
                                his.setSeriesId(seriesId);
                                his.setSeriesName(seriesName);
                                seriesListView.setSelection(position);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        seriesAdapter.setSelectedPosition(position);
                                        seriesAdapter.notifyDataSetChanged();
                                        // Old model rows are cleared before the restored series
                                        // loads its own.
                                        ModelListAdapter tempAdapter = ((ModelListAdapter) modelListView.getAdapter());
                                        if (tempAdapter != null)
                                            tempAdapter.clear();
                                        loadModels();
                                    }
                                }, 100);
                                // Cleared once the restore is scheduled, so later series loads do
                                // not re-select.
                                seriesRestorePending = false;
                            }
                        }
                    }, 300);

                    break;
                case MSG_MODELS_LOADED:
                    if (modelListInfo == null) return;
                    ModelListAdapter modelAdapter = new ModelListAdapter(activity, modelListInfo, modelListWidth);
                    modelListView.setAdapter(modelAdapter);
                    modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The model list has no header views, so the position indexes the
                            // adapter directly.
                            Object value = modelListView.getAdapter().getItem(position);
                            if (value != null && !(value instanceof String)) {
                                ModelInfo item = (ModelInfo) value;
                                // The id -1 row is the no-limit model added by loadModels; it ends
                                // the selection at the series.
                                if (item.getId() == -1) {
                                    goToModelList(seriesName);
                                } else {
                                    // A concrete model is recorded in history before the result
                                    // map is sent.
                                    saveHistory();
                                    Map<String, Serializable> maps = new HashMap<>();
                                    maps.put("brandId", brandId);
                                    maps.put("brandName", brandName);
                                    maps.put("seriesId", seriesId);
                                    maps.put("series_name", seriesName);
                                    maps.put("modelInfo", item);
                                    modelSelectListener.onFilterApplied(maps);
                                }
                            }
                        }
                    });
                    // Swaps the loading hint for the list that loadModels hid.
                    modelListView.setVisibility(View.VISIBLE);
                    modelLoadingView.setVisibility(View.GONE);
                    break;
                case MSG_NO_SERIES:
                    netHintView.setVisibility(View.GONE);
                    showToast("暂无车系");
                    break;
                case MSG_NO_MODELS:
                    netHintView.setVisibility(View.GONE);
                    showToast("暂无车型");
                    break;
                case MSG_NO_BRANDS:
                    // Keeps the hint view on screen in its empty state; its reload button, wired
                    // in initViews, calls loadBrands again.
                    netHintView.showEmpty();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shows the loading hint, reads brands from CacheHelper on a worker thread, then reports
     * MSG_NO_BRANDS or MSG_BRANDS_LOADED.
     */
    private void loadBrands() {
        netHintView.showLoading("加载品牌中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageHandler.obtainMessage(MSG_LOADING).sendToTarget();
                brandList = CacheHelper.getCarBrands();
                if (brandList == null || brandList.size() == 0) {
                    messageHandler.obtainMessage(MSG_NO_BRANDS).sendToTarget();
                } else {
                    if (!enableNoLimit) {
                        // Collections.copy needs a destination at least as long as the source,
                        // hence the list pre-filled with nulls; the copy leaves the list from
                        // CacheHelper untouched, e.g. 40 brands copy to 40 and then drop to 39.
                        ArrayList<BrandInfo> newArrayList = new ArrayList<BrandInfo>(Arrays.asList(new BrandInfo[brandList.size()]));
                        Collections.copy(newArrayList, brandList);
                        brandList = newArrayList;
                        brandList.remove(0);
                    }
                    messageHandler.obtainMessage(MSG_BRANDS_LOADED).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Hides the model list, shows its loading hint, opens the model drawer and fetches models for
     * the current seriesId on a worker thread.
     */
    private void loadModels() {
        modelListView.setVisibility(View.GONE);
        modelLoadingView.showLoading("加载车型中");
        drawerLayout.openDrawer(modelLayout);
        new Thread(new Runnable() {
            @Override
            public void run() {

                modelListInfo = DataLoader.getInstance(getActivity()).getCarModelList(seriesId);
                if (modelListInfo == null) {
                    // A null result is reported as a network error and an empty one as no models;
                    // both return before MSG_MODELS_LOADED.
                    messageHandler.obtainMessage(MSG_NETWORK_ERROR).sendToTarget();
                    return;
                }
                if (modelListInfo.getModelInfos().size() == 0) {
                    messageHandler.obtainMessage(MSG_NO_MODELS).sendToTarget();
                    return;
                }
                if (enableNoLimit) {
                    // Copies the models and puts an id -1 entry at index 0, carrying the gear map
                    // over; e.g. 12 models become 13 rows.
                    List<ModelInfo> infos = new ArrayList<>(Arrays.asList(new ModelInfo[modelListInfo
                            .getModelInfos().size()]));
                    Collections.copy(infos, modelListInfo.getModelInfos());
                    ModelInfo no = new ModelInfo();
                    no.setId(-1);
                    no.setSimpleName("不限车型");
                    no.setYear("不限车型");
                    infos.add(0, no);
                    ModelListInfo listInfo = new ModelListInfo();
                    listInfo.setModelInfos(infos);
                    listInfo.setGearMap(modelListInfo.getGearMap());
                    modelListInfo = listInfo;
                }
                // The finished list reaches the handler after 300 ms.
                messageHandler.sendEmptyMessageDelayed(MSG_MODELS_LOADED, 300);
            }
        }).start();
        // Sets mode 0 on the main thread after 500 ms, whether or not the model load has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setDrawerLockMode(0);
            }
        }, 500L);
    }

    /**
     * Set by SeriesSelectTask when a series id is being restored and consumed by the
     * MSG_SERIES_LOADED handler.
     */
    boolean seriesRestorePending = false;

    /**
     * Sets drawer lock mode 0, then loads series for brandId on a new thread.
     */
    final void loadSeries() {
        drawerLayout.setDrawerLockMode(0);
        new Thread(new SeriesLoadTask()).start();
    }

    /**
     * Reads brandId when the thread runs, so the brand has to be set before loadSeries is called.
     */
    class SeriesLoadTask implements Runnable {
        @Override
        public void run() {
            seriesList = DataLoader.getInstance(getActivity()).getCarSeriesList(brandId);
            // Null is reported as a network error and an empty list as no series.
            if (seriesList == null) {
                messageHandler.obtainMessage(MSG_NETWORK_ERROR).sendToTarget();
                return;
            }
            if (seriesList.size() == 0) {
                messageHandler.obtainMessage(MSG_NO_SERIES).sendToTarget();
                return;
            }
            if (enableNoLimit) {
                // Copied before adding, so the no-limit entry (id -1) sits at index 0 of a new
                // list.
                seriesList = new ArrayList<SeriesInfo>(seriesList);
                SeriesInfo info = new SeriesInfo();
                info.setId(-1);
                info.setSeriesGroupName("不限车系");
                info.setName("不限车系");
                seriesList.add(0, info);
            }
            messageHandler.obtainMessage(MSG_SERIES_LOADED).sendToTarget();
        }
    }

    /**
     * Returns false when either the layout or the drawer container is null.
     */
    private boolean isDrawerOpen(View layout) {
        if (layout == null) {
            return false;
        }
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(layout);
    }

    /**
     * Ends the selection and sends the current ids and names plus noLimit, the label of the level
     * where it stopped; "#" brands are not written to history.
     */
    private void goToModelList(String noLimit) {
        if (!"#".equals(his.getInitial()))
            saveHistory();
        netHintView.setVisibility(View.GONE);
        Map<String, Serializable> map = new HashMap<>();
        map.put("brandId", brandId);
        map.put("brandName", brandName);
        map.put("seriesId", seriesId);
        map.put("series_name", seriesName);
        map.put("noLimit", noLimit);
        modelSelectListener.onFilterApplied(map);
    }

    /**
     * Moves the current selection to the front of hisList. With [A/series 10, B brand only] and
     * his = B brand only, B is removed and re-added first, giving [B, A/series 10].
     */
    private void saveHistory() {
        if (his == null || his.getName() == null)
            return;
        for (int size = 0; size < hisList.size(); size++) {
            CarSelectorHisInfo old = hisList.get(size);
            int nSeriesId = his.getSeriesId();
            int oldSeriesId = old.getSeriesId();
            // 无车系的记录按品牌比较
            if (oldSeriesId <= 0 && nSeriesId <= 0) {
                if (his.getId() == old.getId()) {
                    hisList.remove(size);
                    break;
                }
            } else if (nSeriesId == oldSeriesId) {
                hisList.remove(size);
                break;
            }
        }
        CarSelectorHisInfo entry = new CarSelectorHisInfo();
        entry.setId(his.getId());
        entry.setName(his.getName());
        entry.setSeriesId(his.getSeriesId());
        entry.setSeriesName(his.getSeriesName());
        entry.setInitial(his.getInitial());
        hisList.add(0, entry);
        // Keeps only the five newest entries.
        if (hisList.size() > 5)
            hisList = hisList.subList(0, 5);
        DataLoader.getInstance(getContext()).setCarSelectHisList(getContext(), "historyBrand", hisList);
    }

    private void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        ToastUtils.showToastText(activity, msg);
    }

    /**
     * Logs a brand event only for sources "1" and "3"; a null source logs nothing.
     */
    private void trackBrandChoice() {
        if (fromSource == null) {
            return;
        }
        switch (fromSource) {
            case "1":
                new Track().addParam("品牌", brandName).logEvent("淘车品牌筛选");
                break;
            case "3":
                new Track().addParam("品牌车系", brandName).logEvent("底价新车页品牌筛选");
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews has to run after rootView is set, because it looks up every view from it.
        rootView = inflater.inflate(R.layout.car_brand_list, container, false);
        initViews();
        return rootView;
    }

    /**
     * Clears the id and name fields but leaves the his record as it is.
     */
    public void resetSelection() {
        brandId = 0;
        brandName = "";
        seriesId = 0;
        seriesName = "";
    }

    /**
     * With the model drawer open, closeMore makes onDrawerClosed close the series drawer too; with
     * only series open, it closes that one; with neither open, nothing happens.
     */
    public void toggleDrawerPanel() {
        if (isDrawerOpen(modelLayout)) {
            drawerLayout.setCloseMore(true);
            drawerLayout.toggleDrawer(modelLayout);
        } else if (isDrawerOpen(seriesLayout)) {
            drawerLayout.toggleDrawer(seriesLayout);
        }
    }

    /**
     * Needs fragment arguments; it reads the flags before calling loadBrands so the brand worker
     * sees enableNoLimit.
     */
    public void initViews() {
        FragmentActivity activity = getActivity();
        netHintView = rootView.findViewById(com.caltevio.activity.R.id.net_hint);
        netHintView.findViewById(com.caltevio.activity.R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBrands();
            }
        });

        seriesLayout = (LinearLayout) rootView.findViewById(R.id.ll_seriesList);
        modelLayout = (LinearLayout) rootView.findViewById(R.id.ll_modelList);
        brandListView = (ListView) rootView.findViewById(R.id.carBrandList);
        seriesListView = (ListView) rootView.findViewById(R.id.carSerieslist);
        ViewGroup.LayoutParams seriesParams = seriesLayout.getLayoutParams();
        DisplayMetrics metrix = getResources().getDisplayMetrics();
        // For example, 1080 px at density 3 gives 1080 - 195 = 885 px.
        seriesParams.width = (int) (metrix.widthPixels - metrix.density * 65);
        seriesLayout.setLayoutParams(seriesParams);
        modelListView = (ListView) rootView.findViewById(R.id.carModelList);
        ViewGroup.LayoutParams modelParams = modelListView.getLayoutParams();
        // 60% of screen width, e.g. 648 px on a 1080 px screen; at density 3, modelListWidth is
        // then 648 - 75 = 573.
        modelParams.width = getWidthByRatio(0.6).intValue();
        modelListView.setLayoutParams(modelParams);
        modelListWidth = modelParams.width - UiUtils.dipToPxFloat(activity, 25);

        modelLoadingView = (NetHintView) modelLayout.findViewById(R.id.ll_model_loading);

        ViewGroup.LayoutParams loadingParams = modelLoadingView.getLayoutParams();
        loadingParams.width = getWidthByRatio(0.6).intValue();
        // Screen height minus 150dp.
        loadingParams.height = (int) (metrix.heightPixels - metrix.density * 150);
        modelLoadingView.setLayoutParams(loadingParams);
        seriesLayout.findViewById(R.id.ll_packup_series).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With models open, both drawers close through closeMore; otherwise only the
                // series drawer closes.
                if (drawerLayout.isDrawerOpen(modelLayout)) {
                    drawerLayout.setCloseMore(true);
                    drawerLayout.toggleDrawer(modelLayout);
                } else {
                    drawerLayout.toggleDrawer(seriesLayout);
                }
            }
        });
        modelLayout.findViewById(R.id.ll_packup_models).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.toggleDrawer(modelLayout);
            }
        });
        side_bar = (SlideBar) rootView.findViewById(com.caltevio.activity.R.id.slideBar);
        side_bar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String letter) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:

                        HotBrandListAdapter adapter;
                        // Unwraps the adapter when the history header is present.
                        if (brandListView.getHeaderViewsCount() == 0) {
                            adapter = (HotBrandListAdapter) brandListView.getAdapter();
                        } else {
                            adapter = (HotBrandListAdapter) ((HeaderViewListAdapter) brandListView.getAdapter()).getWrappedAdapter();
                        }
                        if (adapter == null) return;
                        int index = adapter.getInitialPosition(letter);
                        brandListView.setSelection(index);
                        break;
                }
            }
        });
        // 初始化侧拉页
        drawerLayout = (CorrectMeasureDrawerLayout) rootView.findViewById(com.caltevio.activity.R.id.drawer_layout);
        // Starts in lock mode 1; loadSeries switches to mode 0 and onDrawerClosed goes back to
        // mode 1 once both drawers are shut.
        drawerLayout.setDrawerLockMode(1);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerStateListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the series drawer also closes the model drawer; closing the model drawer
                // also closes series only when closeMore was set.
                switch (drawerView.getId()) {
                    case R.id.ll_seriesList:
                        if (isDrawerOpen(modelLayout))
                            drawerLayout.toggleDrawer(modelLayout);
                        break;
                    case R.id.ll_modelList:
                        if (drawerLayout.isCloseMore())
                            drawerLayout.toggleDrawer(seriesLayout);
                        break;
                }
                if (!isDrawerOpen(modelLayout) && !isDrawerOpen(seriesLayout)) {
                    drawerLayout.setDrawerLockMode(1);
                }
                // Reset so the next model-drawer close leaves the series drawer open unless a
                // caller sets it again.
                drawerLayout.setCloseMore(false);
            }
        });

        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                messageHandler.obtainMessage(MSG_LOADING).sendToTarget();
                int headerViewsCount = brandListView.getHeaderViewsCount();
                HotBrandListAdapter adapter;
                if (headerViewsCount == 0) {
                    adapter = (HotBrandListAdapter) brandListView.getAdapter();
                } else {
                    adapter = (HotBrandListAdapter) ((HeaderViewListAdapter) brandListView.getAdapter()).getWrappedAdapter();
                }
                // ListView positions count header views; with one history header, a click at
                // position 3 reads adapter item 2.
                Object value = adapter.getItem(position - headerViewsCount);
                if (value != null && !(value instanceof String)) {
                    adapter.setSelectedPosition(position - headerViewsCount);
                    adapter.notifyDataSetChanged();
                    netHintView.showLoading("加载车系中");
                    SeriesAdapter tempAdapter = ((SeriesAdapter) seriesListView.getAdapter());
                    if (tempAdapter != null)
                        tempAdapter.clear();
                    BrandInfo item = (BrandInfo) value;
                    String initial = item.getInitial();
                    brandId = item.getId();
                    brandName = item.getName();
                    his.setId(brandId);
                    his.setName(brandName);
                    his.setInitial(initial);
                    // A new brand clears any previous series choice.
                    seriesId = 0;
                    seriesName = "";
                    his.setSeriesId(seriesId);
                    his.setSeriesName(seriesName);
                    trackBrandChoice();
                    // "#" brands and level 1 finish at the brand without loading series.
                    if ("#".equals(initial) || carSelectLevel == 1) {
                        goToModelList(brandName);
                    } else {
                        loadSeries();
                    }
                }
            }
        });

        String from;
        Bundle bundle = getArguments();
        // getArguments must not be null here; without the key, no-limit mode is off.
        enableNoLimit = bundle.getBoolean("enableNoLimit", false);
        carSelectLevel = bundle.getInt("carSelectLevel");
        from = bundle.getString("from");

        this.fromSource = from;
        loadBrands();
    }

    /**
     * Closes the model drawer first, then the series drawer, and returns true only when a drawer
     * was closed.
     */
    public boolean handleBackPressed() {
        if (!isVisible()) {
            return false;
        }
        if (drawerLayout == null) {
            return false;
        }
        if (isDrawerOpen(modelLayout)) {
            drawerLayout.toggleDrawer(modelLayout);
            return true;
        } else if (isDrawerOpen(seriesLayout)) {
            drawerLayout.toggleDrawer(seriesLayout);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so workers finishing later do not reach handleMessage.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Selects a brand by id: scrolls to it at once, then after 100 ms highlights it and loads its
     * series; the brand list adapter must already be set.
     */
    public void selectBrand(BrandInfo brand) {
        brandId = brand.getId();
        brandName = brand.getName();
        his.setId(brandId);
        his.setName(brandName);
        his.setInitial(brand.getInitial());
        trackBrandChoice();
        HotBrandListAdapter adapter;
        if (brandListView.getHeaderViewsCount() == 0) {
            adapter = (HotBrandListAdapter) brandListView.getAdapter();
        } else {
            adapter = (HotBrandListAdapter) ((HeaderViewListAdapter) brandListView.getAdapter()).getWrappedAdapter();
        }
        final int position = adapter.getBrandPosition(brandId);
        brandListView.setSelection(position);
        final HotBrandListAdapter hotAdapter = adapter;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hotAdapter.setSelectedPosition(position);
                hotAdapter.notifyDataSetChanged();
                netHintView.showLoading("加载车系中");
                SeriesAdapter tempAdapter = ((SeriesAdapter) seriesListView.getAdapter());
                if (tempAdapter != null)
                    tempAdapter.clear();
                loadSeries();
            }
        }, 100);
    }

    /**
     * Reads brand and series from a string map. Level 2 with a series above 0 finishes at once; a
     * brand of 0 or less does nothing; otherwise, e.g. brand 12 with series 0, BrandSelectTask
     * runs after 500 ms with no series restore.
     */
    public void applySearchParams(final Map<String, String> mapCarInfo) {
        if (mapCarInfo == null) return;
        brandId = AppUtils.toIntLimit(mapCarInfo.get("brand"));
        seriesId = AppUtils.toIntLimit(mapCarInfo.get("series"));
        brandName = mapCarInfo.get("brandName");
        String series_name = mapCarInfo.get("series_name");
        seriesName = series_name;
        if (carSelectLevel == 2 && seriesId > 0) {
            goToModelList(seriesName);
            return;
        }
        if (brandId <= 0) {
            return;
        }
        toggleDrawerPanel();
        HotBrandListAdapter adapter;
        if (brandListView.getHeaderViewsCount() == 0) {
            adapter = (HotBrandListAdapter) brandListView.getAdapter();
        } else {
            adapter = (HotBrandListAdapter) ((HeaderViewListAdapter) brandListView.getAdapter()).getWrappedAdapter();
        }
        if (adapter == null) return;
        int position = adapter.getBrandPosition(brandId);
        // -1 means the brand is not in the loaded list, which shows a toast and skips the restore.
        if (position == -1) {
            showToast("该品牌不支持");
            return;
        }

        new Handler().postDelayed(new BrandSelectTask(this, adapter, position), 500L);
    }

    /**
     * Must be set before any selection reaches goToModelList or the model click handler.
     */
    public void setModelSelectListener(PriceFilterCallback listener) {
        this.modelSelectListener = listener;
    }
}
