/*
 * Shows a car brand list with a letter index bar. After a brand is chosen, it opens a side drawer
 * listing that brand's series grouped by series group name, and picking a series opens a price web
 * page. Loading runs on plain worker threads that store into brandData or seriesList and post a
 * message code; messageHandler then updates the views. A brand can be chosen by tapping the list,
 * by setSelectedBrand, by a "brand" id in the NewCarSearchMap argument, or by a
 * NEW_CAR_SELECTED_BRAND EventBus event; the last three go through scrollToSelectedBrand.
 * selectedBrand is shared by all these paths and read again when a series row is tapped.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.R;
import com.privetor.adapter.BrandSelectListAdapter;
import com.privetor.adapter.GroupedListAdapter;
import com.privetor.component.LoadingDialog;
import com.caltevio.component.NetHintView;
import com.privetor.component.SlideBar;
import com.privetor.data.BrandInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.NewBrandInfo;
import com.privetor.data.SeriesInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.WebLinkHelper;

import app.event.Event;
import app.extensions.ViewExtKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrandSelectFragment extends Fragment implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ListView brandListView;
    private SlideBar slideBar;
    private BrandInfo selectedBrand;
    private NetHintView netHintView;
    private LoadingDialog loadingDialog;
    private ListView seriesListView;
    /**
     * Written by the brand worker thread before it posts MSG_BRAND_LOADED, then read by the
     * handler.
     */
    private NewBrandInfo brandData = null;
    /**
     * Written by the series worker thread before it posts its result code; null means the fetch
     * failed and empty means the brand has no series.
     */
    private List<SeriesInfo> seriesList = null;

    private static final int MSG_NET_ERROR = 1;
    private static final int MSG_BRAND_LOAD_FAILED = 2;
    private static final int MSG_BRAND_LOADED = 4;
    private static final int MSG_SERIES_LOADED = 5;
    private static final int MSG_NO_SERIES = 7;

    /**
     * Bound to the Looper of the thread that constructs the fragment; worker threads post result
     * codes here so that view work happens on that thread.
     */
    private Handler messageHandler = new Handler() {

        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public void handleMessage(android.os.Message msg) {

            // Drops messages that arrive after the fragment has left its activity, since
            // getActivity is then null.
            if (getActivity() == null)
                return;

            switch (msg.what) {
                case MSG_BRAND_LOAD_FAILED:
                    netHintView.showNetError();
                    break;

                case MSG_BRAND_LOADED:
                    netHintView.setVisibility(View.GONE);
                    if (brandData == null)
                        return;

                    // If getInitial returns null, the side bar keeps its previous letters but is
                    // still redrawn.
                    List<String> letters = brandData.getInitial();
                    if (letters != null) {
                        String[] letterArr = letters.toArray(new String[letters.size()]);
                        slideBar.setLetters(letterArr);
                    }
                    slideBar.invalidate();

                    // The double cast only relabels the hot brand list as BrandInfo without
                    // copying; because of erasure, element types are not checked until an item is
                    // used.
                    BrandSelectListAdapter adapter = new BrandSelectListAdapter(BrandSelectFragment.this, brandData.getData(), (List<BrandInfo>) (List<?>) brandData.getHot_brand_list());

                    brandListView.setAdapter(adapter);

                    /* 更新选择的品牌 */
                    Map<String, String> map = null;
                    // Preselection from arguments: a "brand" id in NewCarSearchMap sets only the
                    // id on selectedBrand and keeps its other fields. A blank id leaves the id
                    // unchanged, and a non-numeric id makes parseInt throw.
                    if (getArguments() != null) {
                        map = (Map<String, String>) getArguments().getSerializable("NewCarSearchMap");
                    }

                    if (map != null) {
                        String brandId = map.get("brand");
                        if (selectedBrand == null) {
                            selectedBrand = new BrandInfo();
                        }
                        if (AppUtils.isNotEmpty(brandId)) {
                            int id = Integer.parseInt(brandId);
                            selectedBrand.setId(id);
                        }
                    }
                    // Runs even without an argument map, so a brand set earlier by
                    // setSelectedBrand or an event is scrolled to once the list has its adapter.
                    scrollToSelectedBrand();
                    break;

                case MSG_NET_ERROR:
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastText(getActivity(), "网络开小差了，请检查网络！");
                    break;

                case MSG_SERIES_LOADED:
                    loadingDialog.dismissDialog();
                    if (seriesList == null)
                        return;

                    // The drawer is locked closed from onCreateView until the first series list
                    // arrives; unlocking it here lets the user swipe it from then on.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // A new adapter is built on each load from groupSeriesByName. Rows with an
                    // image load it with a corner radius of 6.0f, others get a plain placeholder,
                    // and rows whose stop_sale is "1" show a fixed text instead of the
                    // lowest-highest guide price.
                    GroupedListAdapter<SeriesInfo> groupedListAdapter = new GroupedListAdapter<SeriesInfo>(getActivity(), groupSeriesByName(seriesList), R.layout.item_new_series) {
                        @Override
                        public void bindItem(View view, SeriesInfo entity) {
                            final ImageView iBSeries = (ImageView) view.findViewById(R.id.iv_series);
                            if (AppUtils.isNotEmpty(entity.getImage())) {
                                ViewExtKt.loadRadius(iBSeries, entity.getImage(), 6.0f);
                            } else {
                                iBSeries.setImageResource(R.drawable.button_6dp_f5f5f5);
                            }
                            TextView nameView = (TextView) view.findViewById(com.caltevio.activity.R.id.name);
                            nameView.setText(entity.getName());

                            TextView price = (TextView) view.findViewById(R.id.price);
                            if (AppUtils.isNotEmpty(entity.getStop_sale()) && entity.getStop_sale().equals("1")) {
                                price.setText("该车系已停售");
                            } else {
                                price.setText("指导价：" + entity.getLowestPrice() + "-" + entity.getHighestPrice() + "万");
                            }
                        }
                    };
                    seriesListView.setAdapter(groupedListAdapter);
                    seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressWarnings({"unchecked"})
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The series is read from the adapter and the brand from selectedBrand
                            // at tap time, so the brand extras name whichever brand is selected
                            // when the row is tapped.
                            GroupedListAdapter<SeriesInfo> seriesAdapter = (GroupedListAdapter<SeriesInfo>) seriesListView.getAdapter();
                            SeriesInfo seriesInfo = (SeriesInfo) seriesAdapter.getItem(position);
                            Intent intent = new Intent();
                            intent.putExtra("series", String.valueOf(seriesInfo.getId()));
                            intent.putExtra("series_name", seriesInfo.getName());
                            intent.putExtra("brand", String.valueOf(selectedBrand.getId()));
                            intent.putExtra("brandName", selectedBrand.getName());
                            intent.putExtra("last_class_name", "HomeFragment");
                            WebLinkHelper.openFloorPriceH5(getActivity(), intent);
                            EventTracker.getInstance().trackSeriesPage(selectedBrand.getName(), seriesInfo.getName(), "新车底价-品牌选车-选择车系");
                            EventTracker.trackSimpleEvent("进入本地新车底价车系页", "来源", "新车报价选择新车-品牌选车");
                        }
                    });
                    // Opens the end-side drawer that holds the series list; it is closed by the
                    // back row or by closeDrawerIfOpen.
                    drawerLayout.openDrawer(GravityCompat.END);
                    break;

                case MSG_NO_SERIES:
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastText(getActivity(), "暂无车系");
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Groups runs of consecutive items that share a group name, in first-seen order. It relies on
     * equal names being adjacent: for names A, A, B, A, the final put for A replaces [1,2] with
     * [4], so the map holds A=[4] and B=[3], in the order A, B. It is only called with a non-empty
     * list.
     */
    private LinkedHashMap<String, List<SeriesInfo>> groupSeriesByName(List<SeriesInfo> arrays) {
        LinkedHashMap<String, List<SeriesInfo>> groups = new LinkedHashMap<String, List<SeriesInfo>>();

        String last = "";
        List<SeriesInfo> items = new ArrayList<SeriesInfo>();
        for (Object object : arrays) {
            SeriesInfo seriesInfo = (SeriesInfo) object;
            String curr = seriesInfo.getSeriesGroupName();
            if (!last.equals(curr)) {
                // The size check skips storing the empty run that exists before the first item.
                if (items.size() > 0) {
                    groups.put(last, items);
                }
                items = new ArrayList<SeriesInfo>();
                last = curr;
            }
            items.add(seriesInfo);
        }
        // The last run is stored after the loop because no name change follows it.
        groups.put(last, items);

        return groups;
    }

    private void scrollToSelectedBrand() {
        // Needs a positive id and an adapter already set on brandListView. The list jumps to the
        // brand's row at once; 100 ms later the row is marked and its series are loaded.
        if (selectedBrand != null && selectedBrand.getId() > 0) {
            final BrandSelectListAdapter adapter = (BrandSelectListAdapter) brandListView.getAdapter();
            final int pos = adapter.findBrandPosition(selectedBrand.getId());
            brandListView.setSelection(pos);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    adapter.setSelectedPosition(pos);
                    adapter.notifyDataSetChanged();
                    loadSeries();
                }
            }, 100);
        }
    }

    private void initBrandList() {

        brandListView = (ListView) drawerLayout.findViewById(R.id.carBrandList);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BrandSelectListAdapter adapter = (BrandSelectListAdapter) brandListView.getAdapter();
                Object obj = adapter.getItem(position);
                // Only BrandInfo rows change the selection and load series; null items and String
                // items are ignored.
                if (obj != null && !(obj instanceof String)) {
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();

                    BrandInfo brandInfo = (BrandInfo) obj;
                    selectedBrand = brandInfo;
                    loadSeries();
                }
            }
        });

        loadBrands();
    }

    private void initSlideBar() {
        slideBar = (SlideBar) drawerLayout.findViewById(com.caltevio.activity.R.id.slideBar);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterTouched(MotionEvent event, String c) {
                int action = event.getAction();
                // Only down and move touches scroll the list; findLetterPosition maps the touched
                // letter to a row.
                if (!(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE))
                    return;

                final BrandSelectListAdapter brandAdapter = (BrandSelectListAdapter) brandListView.getAdapter();
                if (brandAdapter == null)
                    return;

                int position = brandAdapter.findLetterPosition(c);
                brandListView.setSelection(position);
            }
        });
    }

    private void loadBrands() {
        // Missing brand data or an empty data list counts as failure and shows the net error view;
        // its reload button calls this method again.
        netHintView.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                brandData = DataLoader.getInstance(getActivity()).getNewCarBrandList();
                if (brandData == null || brandData.getData() == null || brandData.getData().size() == 0) {
                    messageHandler.obtainMessage(MSG_BRAND_LOAD_FAILED).sendToTarget();
                } else {
                    messageHandler.obtainMessage(MSG_BRAND_LOADED).sendToTarget();
                }
            }
        }).start();
    }

    private void loadSeries() {
        loadingDialog.setMessage("加载车系中");
        loadingDialog.showDialog();
        // Shows the loading dialog here; every result code dismisses it: null gives MSG_NET_ERROR,
        // an empty list MSG_NO_SERIES, otherwise MSG_SERIES_LOADED.
        final GroupedListAdapter<SeriesInfo> gmAdapter = (GroupedListAdapter<SeriesInfo>) seriesListView.getAdapter();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // selectedBrand is read when the thread runs, not when loadSeries was called.
                seriesList = DataLoader.getInstance(getActivity())
                        .getNewCarSeriesList(selectedBrand.getId());
                if (seriesList == null) {
                    messageHandler.obtainMessage(MSG_NET_ERROR).sendToTarget();
                } else if (seriesList.size() == 0) {
                    messageHandler.obtainMessage(MSG_NO_SERIES).sendToTarget();
                } else {
                    messageHandler.obtainMessage(MSG_SERIES_LOADED).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Called from onCreateView right after drawerLayout is inflated. netHintView and loadingDialog
     * must be assigned before initBrandList, because initBrandList calls loadBrands, which shows
     * loading on netHintView at once. EventBus registration is skipped if this instance is already
     * registered.
     */
    public void initView() {

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        seriesListView = (ListView) drawerLayout.findViewById(R.id.series_list);
        DisplayMetrics dm = UiUtils.getDisplayMetrics(getActivity());
        // Width is 80% of the screen rounded to the nearest pixel; for example, 1080 pixels gives
        // (int)(864 + 0.5) = 864.
        seriesListView.setLayoutParams(new LinearLayout.LayoutParams((int) (0.8 * dm.widthPixels + 0.5),
                ViewGroup.LayoutParams.MATCH_PARENT));
        drawerLayout.findViewById(R.id.ll_back_series).setOnClickListener(this);

        FragmentActivity activity = getActivity();
        loadingDialog = new LoadingDialog(activity);

        netHintView = (NetHintView) drawerLayout.findViewById(com.caltevio.activity.R.id.net_hint);
        drawerLayout.findViewById(com.caltevio.activity.R.id.reload).setOnClickListener(this);

        initSlideBar();
        initBrandList();
    }

    /**
     * Returns true only when it closed the open series drawer, which lets a back press be
     * consumed. A fragment that is not visible, or that has no drawer yet, reports false.
     */
    public boolean closeDrawerIfOpen() {
        if (!isVisible()) {
            return false;
        }
        if (drawerLayout == null) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return true;
        }
        return false;
    }

    public void setSelectedBrand(BrandInfo selectedBrand) {
        this.selectedBrand = selectedBrand;
        // Scrolls at once, so when the id is positive the brand list must already have its
        // adapter.
        scrollToSelectedBrand();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back_series) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else if (id == com.caltevio.activity.R.id.reload) {
            loadBrands();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        drawerLayout = (DrawerLayout) inflater.inflate(R.layout.fragment_brand_select, container, false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        initView();

        return drawerLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Event.EventType event) {
        // Only NEW_CAR_SELECTED_BRAND is handled, and its value must be a string HashMap. A
        // numeric "brand" id replaces selectedBrand with a fresh BrandInfo holding only that id,
        // so any earlier name is dropped.
        if (event == null)
            return;

        switch (event) {
            case NEW_CAR_SELECTED_BRAND:
                HashMap<String, String> map = (HashMap<String, String>) event.getValue();
                String brandId = map.get("brand");
                if (selectedBrand == null) {
                    selectedBrand = new BrandInfo();
                }
                if (AppUtils.isNotEmpty(brandId)) {
                    int id = Integer.parseInt(brandId);
                    selectedBrand = new BrandInfo();
                    selectedBrand.setId(id);
                }
                // The adapter is set only when a brand load has succeeded. Until then the brands
                // are loaded first, and MSG_BRAND_LOADED scrolls to this brand unless an argument
                // map's brand id overrides it.
                if (brandData == null || brandListView.getAdapter() == null) {
                    loadBrands();
                } else {
                    scrollToSelectedBrand();
                }
                break;

            default:
                break;
        }
    }
}
