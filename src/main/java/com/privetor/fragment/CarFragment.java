/*
 * Shows a paged, filterable list of cars for sale in one city, with removable filter tags, a sort
 * menu, a price popup, a series ranking header and a count label that slides in and then hides.
 * The live filter is filterMap. Clicks, activity results, preference changes and host calls edit
 * it and then call refreshCarList, which rebuilds the tags and runs a LoadCarsTask on a worker
 * thread. Worker threads post their results to the main-thread handler as numbered messages, and
 * the handler updates carInfos, the adapter and the paging state. The loading flag makes every
 * list loader return early while a request is running. The filter and city are saved after a first
 * page arrives and are read back by restoreFilterState.
 */
package com.privetor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caltevio.activity.BookCarActivity;
import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.NewBookCarActivity;
import com.privetor.activity.NewSearchActivity;
import com.privetor.activity.R;
import com.privetor.adapter.CarFragmentTabAdapter;
import com.privetor.adapter.CarListAdapter;
import com.privetor.adapter.binder.HolderHelper;
import com.privetor.adapter.baseAdapter.RPAdapter;
import app.net.config.ApiHost;
import com.privetor.component.PriceFilterCallback;
import com.privetor.component.ItemColorDecoration;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.SortMenuClickListener;
import com.privetor.data.CarInfo;
import com.privetor.data.CityInfo;
import com.caltevio.data.CommonLinkBean;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.TwoInfo;
import com.ralrevel.adv_filter.data.Condition;
import com.ralrevel.adv_filter.data.ConditionMaps;
import com.privetor.data.car.CarRankCount;
import app.event.Event;
import app.net.HttpClient;
import app.network.ApiClient;
import com.privetor.util.Analytics;
import com.privetor.util.DialogBuilder;
import com.privetor.util.JsonUtil;
import com.privetor.util.UiUtils;
import com.privetor.util.SpUtils;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import app.route.Router;
import app.extensions.NumberUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tz.crypt.Crypt;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, PriceFilterCallback {
    /**
     * Message that rebuilds the filter tags; the two background loads started in initViews post it
     * when their data is not empty.
     */
    private static final int MSG_REFRESH_TAGS = 3;
    private static final int MSG_SHOW_EMPTY = 1;
    private static final int MSG_LOAD_MORE_OK = 2;
    /**
     * Rows beyond the last visible one at which the scroll listener asks for more. Example: 40
     * items with item 34 last visible gives 34 + 6 = 40 >= 40, so the next page loads; at item 33
     * nothing loads.
     */
    private static final int PRELOAD_THRESHOLD = 6;
    private View topButton;
    private CarListAdapter listAdapter;
    private String currentCity;
    private LinearLayout bottomBar;
    private View rankHeader;
    private TextView rankTitle;
    private RecyclerView rankList;
    private ImageView sortIcon;
    private TextView sortText;
    private TextView carCountText;
    CarFragmentTabAdapter tabAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView carList;
    private PriceFilterPopup priceFilter;
    /**
     * True while a list request is in flight. refreshCarList, loadCarPage and fetchNextPage set it
     * before starting their work, and they return early while it is set. The handler clears it on
     * messages 13, 14, 22 and 32.
     */
    private boolean loading;
    /**
     * Stops scroll-triggered loading after an empty or short page. Refresh, resetList and any
     * failure (message 14) clear it again so scrolling can retry.
     */
    private boolean noMoreData;
    /**
     * Picks the paging path for scroll loads. resetList sets it, and later loads then go through
     * fetchNextPage and getNearCarList. refreshCarList clears it, and later loads then go through
     * LoadCarsTask and getCarList.
     */
    private boolean reloadFromStart;
    private ImageView switchIcon;
    private TextView cityText;
    private View sortBar;
    private RecyclerView tagList;
    private RelativeLayout tagContainer;
    /**
     * Request parameters keyed by server names, plus the name entries (brandName, series_name,
     * modelName, carName) that rebuildFilterTags reads for tag text; the whole map is sent with
     * each list request.
     */
    private Map<String, String> filterMap = new HashMap<>();
    /**
     * Sort map and filter copy from the last successful LoadCarsTask. reloadCurrentList compares
     * them with the saved sort and the live filter to decide whether the server must be asked
     * again.
     */
    private Map<String, String> lastLoadedParams = new HashMap<>();
    private Map<String, String> lastAppliedFilter = new HashMap<>();
    /**
     * Cars received through LoadCarsTask (messages 13 and 22). reloadCurrentList refills the list
     * from them without a request.
     */
    private List<CarInfo> carInfos = new ArrayList<>();
    /**
     * page counts LoadCarsTask responses since the last refresh (0 after refreshCarList), so a
     * scroll load asks for page + 1. nextPage is the page fetchNextPage sends next; it starts at 1
     * and grows with each message 32.
     */
    private int page = 0;
    private int nextPage = 1;
    /**
     * Receives results posted by worker threads and others given this handler. Every case is
     * ignored once the fragment has no activity, so views are not touched after detaching.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_TAGS:
                    rebuildFilterTags();
                    break;
                // First page of a refresh. Null data only shows the network-error toast. An empty
                // page clears the list and switches to the near-car path through resetList.
                // Otherwise the list is replaced, the count label is requested and the list
                // scrolls to the top.
                case 13: {
                    Log.d("CarFragment", "------------LOAD_CAR_OK");
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    List<CarInfo> carInfos = (List<CarInfo>) msg.obj;
                    if (carInfos == null) {
                        showToastById(R.string.network_error);
                    } else {
                        listAdapter.clear();
                        CarFragment.this.carInfos.clear();
                        // resetList then pages through getNearCarList with fetchNextPage, and its
                        // results come back as message 32.
                        if (carInfos.size() == 0) {
                            resetList();
                        } else {
                            loadCarCount();
                            onCarsLoaded(carInfos);
                            sortBar.setVisibility(View.VISIBLE);
                            // The tag row reappears only when tags exist, the same rule the
                            // top-button click uses.
                            if (tagTexts.size() > 0) {
                                tagContainer.setVisibility(View.VISIBLE);
                            }
                            carList.scrollToPosition(0);
                            // refreshCarList set page to 0, so this records page 1 as loaded and
                            // the next scroll load asks for page 2.
                            page++;
                            CarFragment.this.carInfos.addAll(carInfos);
                            listAdapter.removeEmptyView();
                            topButton.setVisibility(View.GONE);
                            UiUtils.filterNewCars(carList, carInfos);
                            // A first page of fewer than 20 cars puts the adapter into its end
                            // state.
                            if (carInfos.size() < 20) {
                                listAdapter.setReachedEnd(true);
                            }
                        }
                        // 缓存筛选条件和城市
                        saveFilterState();
                    }
                    break;
                }
                // Failure from any list loader; msg.obj is the server's message, shown as a toast.
                case 14: {
                    Log.d("CarFragment", "------------LOAD_CAR_FAIL");
                    loading = false;
                    noMoreData = false;
                    refreshLayout.setRefreshing(false);
                    String reason = (String) msg.obj;
                    showToast(reason);
                    break;
                }
                // Posted by LoadCarsTask at the start of a refresh, so the spinner also shows for
                // refreshes that did not start with a pull gesture.
                case 23:
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                case 25:
                    onPriceDismissed();
                    break;
                // Later page from loadCarPage. Cars are appended to carInfos; a non-empty page
                // goes to UiUtils.filterNewCars with the list, and an empty page ends paging.
                case 22: {
                    loading = false;
                    List<CarInfo> newPage = (List<CarInfo>) msg.obj;
                    if (newPage == null) {
                        showToastById(R.string.network_error);
                    } else {
                        // page advances for an empty page too, so it counts responses rather than
                        // pages that held cars.
                        page++;
                        carInfos.addAll(newPage);
                        if (newPage.size() == 0) {
                            listAdapter.setReachedEnd(true);
                            noMoreData = true;
                        } else {
                            UiUtils.filterNewCars(carList, newPage);
                            noMoreData = false;
                        }
                    }
                    break;
                }
                case 26: {
                    List<CarInfo> pack = (List<CarInfo>) msg.obj;
                    UiUtils.filterNewCars(carList, pack);
                    break;
                }
                // msg.obj is a sort map. It is saved under carSortKey before refreshCarList,
                // because LoadCarsTask reads the sort from that key and not from here.
                case 27:
                    dataLoader.saveMap("carSortKey", (Map<String, String>) msg.obj);
                    refreshCarList();
                    break;
                // Page from fetchNextPage. Cars go straight to the adapter and not into carInfos,
                // so reloadCurrentList cannot replay them. A page of fewer than 20 ends paging.
                case 32: {
                    loading = false;
                    List<CarInfo> list = (List<CarInfo>) msg.obj;
                    listAdapter.addCars(list);
                    if (list.size() < 20) {
                        listAdapter.setReachedEnd(true);
                        noMoreData = true;
                    }
                    nextPage++;
                    break;
                }
                // Posted by loadBuyEnabledCities once its request returns, so each showing ends
                // with reloadCurrentList on the main thread.
                case 81:
                    reloadCurrentList();
                    break;
            }
        }
    };
    /**
     * Sum of dy since the last refresh or jump to the top; positive means the list is scrolled
     * down.
     */
    private int scrollOffset = 0;// 列表滑动的偏移量
    /**
     * One-shot flag. When set, the next HomeLeftTopCityName callback only clears it instead of
     * reloading, for city writes that this fragment made itself.
     */
    private boolean suppressCityUpdate = false;
    /**
     * Parallel to tagKeys: tagKeys.get(i) is the filterMap key behind tagTexts.get(i).
     * rebuildFilterTags keeps both lists the same length, and onTagRemoved relies on that pairing.
     */
    List<String> tagTexts = new ArrayList<>();
    ArrayList<String> tagKeys = new ArrayList<>();
    /**
     * Maps each ignored-city tag text to its CityInfo, so removing the tag can find the entry to
     * drop from the ignore_cities JSON.
     */
    private ArrayMap<String, CityInfo> ignoredCityByTag = new ArrayMap<>(10);
    /**
     * Link from common/links. Once it is non-empty, the bottom bar is shown on scroll and
     * loadCommonLinks stops asking again.
     */
    private String pifaLink = "";

    // 获取当前车型在售数量
    private void loadCarCount() {
        // Skipped while the list loads. The success callback checks loading again, because a
        // refresh may have started after the request was sent.
        if (loading) {
            return;
        }

        // Posts the whole live filterMap. The count comes from the first array element's count
        // field, and a missing, empty or "0" count shows nothing.
        HttpClient.with(this).params(filterMap)
                .url(ApiHost.getHost(ApiHost.API)).url("util/car/mixed_car_count")
                .post(new HttpClient.Callback<JsonArray>() {
                    @Override
                    public void onSuccess(JsonArray jsonArray) throws Exception {
                        // 列表正在加载时不显示数量
                        if (loading || jsonArray == null || jsonArray.size() == 0) return;
                        // 第一个元素必须是对象
                        JsonElement first = jsonArray.get(0);
                        if (first == null || !first.isJsonObject()) return;
                        JsonObject object = first.getAsJsonObject();
                        JsonElement countElement = object.get("count");
                        if (countElement == null) return;
                        String count = countElement.getAsString();
                        if (AppUtils.isEmpty(count) || "0".equals(count)) return;
                        showCarCount(count);
                    }
                });
    }

    /**
     * Slides the label down 51 dp while it fades from half to full opacity over 500 ms, waits 2 s,
     * then plays the set backwards to hide it. The pending hide runnable is kept in the view's
     * tag.
     */
    private void showCarCount(String count) {
        carCountText.setText(count + "辆车");

        // A newer count cancels the hide that the previous animation scheduled, so an old hide
        // cannot cut the new display short.
        handler.removeCallbacks((Runnable) carCountText.getTag());
        carCountText.clearAnimation();

        ObjectAnimator moveIn = ObjectAnimator.ofFloat(carCountText, "translationY", 0, UiUtils.dipToPxFloat(getContext(), 51));
        ObjectAnimator hide = ObjectAnimator.ofFloat(carCountText, "alpha", 0.5f, 1f);
        moveIn.setRepeatCount(0);
        moveIn.setRepeatMode(ObjectAnimator.REVERSE);
        hide.setRepeatCount(0);
        hide.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(moveIn).with(hide);
        // Captures this call's set and animators, so the hide reverses exactly the animation that
        // was shown.
        final Runnable reverseTask = () -> reverseAnimators(animSet, moveIn, hide);

        carCountText.setTag(reverseTask);
        animSet.setInterpolator(new LinearInterpolator());
        // From API 26 the framework reports ends through the two-argument method, whose default
        // forwards to the one-argument one. Returning early on a reverse end stops the hide from
        // scheduling yet another reverse. Below API 26 the hide reverses the two animators rather
        // than the set, so this listener does not fire for it.
        animSet.setDuration(500).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 一个参数方法");
                handler.postDelayed(reverseTask, 2000);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 两个参数方法 isReverse:" + isReverse);
                if (isReverse) {
                    return;
                }
                super.onAnimationEnd(animation, isReverse);
            }
        });
        animSet.start();//开始动画
    }

    /**
     * AnimatorSet.reverse exists only from API 26. Below that, each animator is reversed on its
     * own, which also plays both backwards from their end values.
     */
    private static void reverseAnimators(AnimatorSet animSet, ObjectAnimator moveIn, ObjectAnimator hide) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            animSet.reverse();
        } else {
            moveIn.reverse();
            hide.reverse();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_car_sourse_with_subscribe, container, false);
    }

    /**
     * The request codes used here (2, 5000, 2000 and the login's 1) are handled in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Resetting scrollOffset matches the scroll listener's rule that the top button shows
            // only while the list is scrolled down.
            case com.caltevio.activity.R.id.iv_top:
                scrollOffset = 0;
                sortBar.setVisibility(View.VISIBLE);
                if (tagTexts.size() > 0) {
                    tagContainer.setVisibility(View.VISIBLE);
                }
                carList.scrollToPosition(0);
                topButton.setVisibility(View.GONE);
                break;
            // Opens the advanced filter. Its result (request 2) replaces the whole filter, city
            // and province included.
            case com.caltevio.activity.R.id.lin_filter:
                onPriceDismissed();
                Intent filterIntent = new Intent(getActivity(), NewBookCarActivity.class);
                filterIntent.putExtra("bookCarActivityType", 1);
                startActivityForResult(filterIntent, 2);
                Analytics.getInstance().trackFilterClick("淘车tab");
                break;
            case R.id.tv_subscription_car: {
                Intent i = new Intent(getActivity(), NewBookCarActivity.class);
                i.putExtra("bookCarActivityType", 2);
                i.putExtra("intoBookFlag", "carInto");
                i.putExtra("carMap", (Serializable) filterMap);
                startActivity(i);
                break;
            }
            // Brand and series selector. Its result (request 5000) sets brand, series and model,
            // and keeps the other conditions.
            case com.caltevio.activity.R.id.lin_brand: {
                Intent i = new Intent(getActivity(), CarSelectorActivity.class);
                i.putExtra("enableNoLimit", true);
                i.putExtra("category", "default");
                i.putExtra("carSelectLevel", 2);
                startActivityForResult(i, 5000);
                break;
            }
            // Subscribing needs a login. LoginHelper runs isLogin once the user is logged in, and
            // that posts the current filter as a subscription.
            case R.id.ll_subscribe:
                Analytics.onEvent("进入订阅编辑页面", "来源", "买车列表筛选栏订阅按钮");
                LoginHelper.loginWithListener(getContext(), new LoginCallback() {
                    @Override
                    public void isLogin() {
                        subscribeCurrentFilter();
                    }
                }, null);
                break;
            case R.id.go_book:
                Analytics.getInstance().trackBookCar(getSelectedCity(), "", "", "", "", "淘车页面顶部banner");
                Intent bookCarIntent = new Intent(getActivity(), BookCarActivity.class);
                bookCarIntent.putExtra("bookCarActivityType", 0);
                bookCarIntent.putExtra("last_class_name", "CarFragment");
                startActivity(bookCarIntent);
                DataLoader.getInstance(
                        getActivity().getApplicationContext())
                        .save(getActivity().getApplicationContext(), "car_resource_city4vipbuy", getSelectedCity());

                break;
            // The search result (request 2000) replaces every condition except city and prov.
            case R.id.iv_search:
                if (getActivity() == null) return;
                Analytics.onEvent("进入搜索页面", "来源", "淘车页");
                onPriceDismissed();
                Intent searchIntent = new Intent(getActivity(), NewSearchActivity.class);
                searchIntent.putExtra("city", getSelectedCity());
                searchIntent.putExtra("category", "buy");
                searchIntent.putExtra("last_class_name", "carFragment");
                NewCarFragment.searchStarted = true;
                startActivityForResult(searchIntent, 2000);
                break;
            // Checks the network first. A logged-out user goes to login with request 1, and an OK
            // result there opens the same subscription editor.
            case R.id.iv_sub:
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    showToast(getString(R.string.network_error_new));
                    return;
                }
                Analytics.onEvent("进入订阅编辑页面", "来源", "买车列表页悬浮icon");
                if (isLoggedIn()) {
                    Intent subscribeIntent = new Intent(getActivity(), NewBookCarActivity.class);
                    subscribeIntent.putExtra("intoBookFlag", "carInto");
                    subscribeIntent.putExtra("bookCarActivityType", 2);
                    subscribeIntent.putExtra("carMap", (Serializable) filterMap);
                    startActivity(subscribeIntent);
                } else {
                    requestLoginForResult(1);
                }
                break;
            // Hands the icon, list, dataLoader and handler to UiUtils, which switches the list's
            // display mode.
            case R.id.iv_switch:
                UiUtils.switchListMode(getActivity(), dataLoader, switchIcon, carList, handler);
                break;
        }
    }

    /**
     * Sends a copy of filterMap, so the live filter is not changed. ignore_cities is turned from
     * stored CityInfo JSON into a comma-separated id list, and body_type is renamed bodyType.
     * Example: ignored cities with ids 12 and 34 are sent as "12,34".
     */
    private void subscribeCurrentFilter() {
        HashMap filterMapParams = new HashMap(filterMap);
        String cityIds = (String) (filterMapParams.remove("ignore_cities"));
        // When no cities are ignored, remove returns null and joinIgnoredCityIds turns that into
        // an empty string.
        cityIds = joinIgnoredCityIds(cityIds);
        filterMapParams.put("ignore_cities", cityIds);
        filterMapParams.put("bodyType", filterMapParams.remove("body_type"));
        HttpClient.with(this).params(ApiClient.defaultParams())
                .url(ApiHost.getHost(ApiHost.API))
                .params(filterMapParams)
                .url("subscribe_authorized/add")
                .post(new HttpClient.Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) throws Exception {
                        handleSubscribeResult(result);
                    }

                    // A true status shows a confirmation dialog. Anything else shows the error
                    // field as a toast, or an empty message when the body has no error field.
                    public void handleSubscribeResult(JsonObject result) {
                        boolean status = false;
                        String msg = "";
                        if (result.has("status")) {
                            status = result.get("status").getAsBoolean();
                        }
                        if (result.has("error")) {
                            msg = result.get("error").getAsString();
                        }
                        if (status) {
                            new DialogBuilder(getActivity())
                                    .setMessage("订阅成功，您可以在“个人中心-我的订阅”中查看订阅车源。")
                                    .hideCancel()
                                    .setMessageGravity(Gravity.CENTER)
                                    .setSureText("我知道了")
                                    .create()
                                    .show();

                            return;
                        }
                        showToast(msg);
                    }

                    @Override
                    public void onFailed(String msg) {
                        super.onFailed(msg);
                        showToast(msg);
                    }
                });

    }

    /**
     * The city label belongs to the host. Until it is set, updateCityText does nothing and
     * getSelectedCity returns an empty string.
     */
    public void setCityView(TextView cityView) {
        this.cityText = cityView;
    }

    // 设置车源显示的城市
    private void updateCityText(String city) {
        if (cityText == null) {
            return;
        }
        if (city.equals("神农架林区")) {
            cityText.setText("神...林区");
        } else {
            cityText.setText(city);
        }
    }

    private String getSelectedCity() {
        if (cityText == null) return "";
        if (cityText.getText().toString().equals("神...林区")) {
            return "神农架林区";
        } else {
            return cityText.getText().toString();
        }
    }

    /**
     * Wires the views and listeners. The level and source lists load on two threads, then the
     * saved filter is restored.
     */
    @Override
    public void initViews() {
        // 加载车辆级别和车源数据
        Runnable loadCarLevelTask = new Runnable() {
            @Override
            public void run() {
                List<TwoInfo> result = dataLoader.loadCarLevel();
                if (!result.isEmpty()) {
                    handler.obtainMessage(MSG_REFRESH_TAGS).sendToTarget();
                }
            }
        };
        Runnable loadCarSourceTask = new Runnable() {
            @Override
            public void run() {
                List<TwoInfo> result = dataLoader.loadCarSource();
                if (!result.isEmpty()) {
                    handler.obtainMessage(MSG_REFRESH_TAGS).sendToTarget();
                }
            }
        };

        new Thread(loadCarLevelTask).start();
        new Thread(loadCarSourceTask).start();

        LinearLayout linFilter = (LinearLayout) rootView.findViewById(com.caltevio.activity.R.id.lin_filter);
        linFilter.setOnClickListener(this);

        sortBar = rootView.findViewById(R.id.ll_sort);
        tagList = (RecyclerView) rootView.findViewById(com.caltevio.activity.R.id.lv_tag_list);
        tagContainer = (RelativeLayout) rootView.findViewById(R.id.rl_tag);
        sortText = (TextView) rootView.findViewById(com.caltevio.activity.R.id.tv_sort);
        switchIcon = (ImageView) rootView.findViewById(R.id.iv_switch);
        switchIcon.setOnClickListener(this);

        LinearLayout linSort = (LinearLayout) rootView.findViewById(com.caltevio.activity.R.id.lin_sort);
        sortIcon = (ImageView) rootView.findViewById(com.caltevio.activity.R.id.iv_sort);
        linSort.setOnClickListener(new SortMenuClickListener(getActivity(), handler, sortText, sortIcon));

        LinearLayout linBrand = (LinearLayout) rootView.findViewById(com.caltevio.activity.R.id.lin_brand);
        linBrand.setOnClickListener(this);

        View subscribe = rootView.findViewById(R.id.ll_subscribe);
        subscribe.setOnClickListener(this);

        View linPrice = rootView.findViewById(com.caltevio.activity.R.id.lin_price);

        // 下拉刷新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.caltevio.activity.R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCarList();
            }
        });

        carList = (RecyclerView) rootView.findViewById(com.caltevio.activity.R.id.car_list);
        // 上拉加载
        carList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the bottom bar comes back, but only once a link has been
                // loaded.
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (AppUtils.isNotEmpty(pifaLink)) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dx == 0 && dy == 0) {
                    return; // 没有拖动
                }

                // The top button and bottom bar show only while scrolling up with the list still
                // below its top; scrolling down or reaching the top hides them.
                scrollOffset += dy;
                if (scrollOffset > 0 && dy < 0) {
                    topButton.setVisibility(View.VISIBLE);
                    if (AppUtils.isNotEmpty(pifaLink)) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    topButton.setVisibility(View.GONE);
                    if (AppUtils.isNotEmpty(pifaLink)) {
                        bottomBar.setVisibility(View.GONE);
                    }
                }

                synchronized (this) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) carList.getLayoutManager();
                    int itemCount = layoutManager.getItemCount();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    if (noMoreData || loading) {
                        return;
                    }

                    // 提前加载后续内容
                    lastVisiblePosition += PRELOAD_THRESHOLD;
                    if (lastVisiblePosition >= itemCount) {
                        // The near-car path pages with fetchNextPage; the normal path asks
                        // LoadCarsTask for page + 1.
                        if (reloadFromStart) {
                            fetchNextPage();
                        } else {
                            loadCarPage(page + 1);
                        }
                    }
                }
            }
        });

        topButton = rootView.findViewById(com.caltevio.activity.R.id.iv_top);
        topButton.setOnClickListener(this);

        View iv_sub = rootView.findViewById(R.id.iv_sub);
        iv_sub.setOnClickListener(this);

        bottomBar = (LinearLayout) rootView.findViewById(R.id.ll_bottom_bt);

        carCountText = (TextView) rootView.findViewById(R.id.tv_car_count);

        // 列表布局和适配器
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        carList.setLayoutManager(mLayoutManager);
        listAdapter = new CarListAdapter(getContext());
        listAdapter.setHasMoreData();
        listAdapter.showHeader();
        listAdapter.setSubscriptionClickListener(this);
        carList.setAdapter(listAdapter);

        initRankHeader();

        // 初始化标签
        initTagList();
        // Restores the saved filter. This must run before linPrice gets its listener, because
        // priceFilter is created while the filter is restored.
        migrateFilterCache();
        linPrice.setOnClickListener(priceFilter);
        UiUtils.showSortLabel(dataLoader.loadMap("carSortKey"), sortText, sortIcon);
        // City changes made elsewhere (HomeLeftTopCityName, home_select_car) reach
        // onSharedPreferenceChanged through this listener; onDestroy unregisters it.
        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Inflated once and kept detached. loadRankCounts attaches it as the list header only for a
     * ranking of at least 5 rows, and every other outcome removes it.
     */
    private void initRankHeader() {
        rankHeader = LayoutInflater.from(getContext())
                .inflate(R.layout.item_car_rank_list_header,carList,false);
        rankTitle = rankHeader.findViewById(R.id.tv_car_rank_title);
        rankList = rankHeader.findViewById(R.id.rv_car_rank);
        rankList.addItemDecoration(new ItemColorDecoration(UiUtils.dipToPx(getContext(),5)));
        rankList.setAdapter(new RPAdapter<CarRankCount>(getContext())
                .setLayoutId(R.layout.item_car_rank_layout)
                .setBindListener((h, item, pos) -> bindRankItem(h, item, pos)));
    }

    /**
     * Positions are 0-based, so the shown rank is pos + 1; the third row shows 3.
     */
    private void bindRankItem(HolderHelper h, CarRankCount item, int pos) {
        h.setText(R.id.tv_rank_index, String.valueOf(pos + 1));
        h.setText(R.id.tv_series_name, item.getSeriesName());
        h.setText(R.id.tv_car_count,item.getCount() + "辆");
        h.getItemView().setOnClickListener(v -> onRankClick(item,v));
    }

    /**
     * Narrows the list to the tapped series and keeps the rest of the filter. A non-zero series id
     * makes shouldShowRank false, so the ranking header goes away on the refresh.
     */
    private void onRankClick(CarRankCount item, View v) {
        Analytics.onEvent("点击二手车列表车系排行卡片", "来源", "二手车列表");
        filterMap.put("series", String.valueOf(item.getSeriesId()));
        String seriesName = String.valueOf(item.getSeriesName());
        filterMap.put("series_name", seriesName);
        filterMap.put("carName", seriesName);
        refreshCarList();
    }

    /**
     * The list loads when it is first shown and is checked again on every later showing:
     * reloadData shows the cached cars, or reloads them when the filter or sort has changed.
     */
    @Override
    public void onFirstVisible() {
        reloadData();
    }

    @Override
    protected void onVisible() {
        reloadData();
    }

    /**
     * Both are asynchronous. The cities request ends in message 81, which runs reloadCurrentList,
     * and loadCommonLinks returns at once when a link is already known.
     */
    public void reloadData() {
        loadBuyEnabledCities();
        loadCommonLinks();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "HomeLeftTopCityName": {// 首页选中的城市改变

                // Consumes the flag set when this fragment wrote the city itself, so that write
                // does not start a second reload.
                if (suppressCityUpdate) {
                    suppressCityUpdate = false;
                    return;
                }
                // "全国" is the default when no city is stored.
                String city = sharedPreferences.getString(key, "全国");

                onCityChanged(city);
                break;
            }
            // A car picked on the home page. Only its city is stored here; its filter is read by
            // restoreFilterState, which saves an empty map to consume it.
            case "home_select_car": {
                Map<String, String> map = dataLoader.loadMap(key);
                if (map.isEmpty()) return;

                String city = map.get("cityName");
                if (!AppUtils.isEmpty(city)) {
                    // 保存城市, 城市变化时再刷新列表
                    suppressCityUpdate = !city.equals(sharedPreferences.getString("HomeLeftTopCityName", null));
                    dataLoader.save(getContext(), "HomeLeftTopCityName", city);
                }
                break;
            }
        }
    }

    /**
     * Registered once per view and unregistered in onDestroyView, so REFRESH_CAR_LIST events
     * arrive only while the view exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Re-reads the stored filter, which also applies a pending home-page pick. reloadCurrentList
     * then asks the server only when the filter or sort differs from the last successful load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(Event.EventType eventType) {
        if (eventType != Event.EventType.REFRESH_CAR_LIST) {
            return;
        }
        migrateFilterCache();
        reloadCurrentList();
        loadCommonLinks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPriceOpened() {

    }

    @Override
    public void onFilterReset() {

    }

    /**
     * A tap on a tag removes that condition through onTagRemoved.
     */
    private void initTagList() {
        tabAdapter = new CarFragmentTabAdapter(getContext(), tagTexts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagList.setLayoutManager(layoutManager);
        tabAdapter.setOnItemClickListener((view, position) -> onTagRemoved(view, position));
        tagList.setAdapter(tabAdapter);
    }

    /**
     * Ignored while loading, because refreshCarList would drop the reload. The text is removed
     * first, but the key is read at the same position from tagKeys, which is shortened only
     * afterwards, so the pair stays matched.
     */
    private void onTagRemoved(View view, int position) {
        if (loading) {
            return;
        }
        String removedText = tagTexts.remove(position);
        if (tagTexts.size() == 0) {
            tagContainer.setVisibility(View.GONE);
        }
        tabAdapter.notifyDataSetChanged();
        String key = tagKeys.get(position);
        // Removing a parent clears its children. A brand removes series and model. A series
        // removes model, and brand too unless a brand tag exists. A model removes series unless a
        // series tag exists.
        switch (key) {
            case "brandName":
                filterMap.remove("brand");
                filterMap.remove("series");
                filterMap.remove("model");
                filterMap.remove("series_name");
                filterMap.remove("modelName");
                break;
            case "modelName":
                filterMap.remove("model");
                if (!tagKeys.contains("series_name")) {
                    filterMap.remove("series");

                }
                break;
            case "series_name":
                filterMap.remove("series");
                filterMap.remove("model");
                filterMap.remove("modelName");
                if (!tagKeys.contains("brandName")) {
                    filterMap.remove("brand");
                }
                break;
            case "price":
                priceFilter.setSelectedPrice("");
                break;
        }

        tagKeys.remove(position);
        // Drops the whole value for that key. Multi-value keys (color, carSource, fuel_type,
        // body_type) are then rebuilt from the tags of that key still left. Example: color
        // "red,blue" with the red tag removed becomes "blue". With no tags left, the key stays
        // removed.
        String removed = filterMap.remove(key);
        // 当颜色标签中存在多个颜色应当重新分组
        if ("color".equals(key)) {
            StringBuilder colors = new StringBuilder("");
            for (int i = 0; i < tagTexts.size(); i++) {
                if ("color".equals(tagKeys.get(i))) {
                    colors.append(tagTexts.get(i));
                    colors.append(",");
                }
            }
            if (colors.length() > 0) {
                colors.deleteCharAt(colors.length() - 1);
                filterMap.put("color", colors.toString());
            }
        }
        // carSource tags show display names, so each is mapped back with AppUtils.findAttachByMain
        // before joining.
        if ("carSource".equals(key)) {
            StringBuilder colors = new StringBuilder("");
            for (int i = 0; i < tagTexts.size(); i++) {
                if ("carSource".equals(tagKeys.get(i))) {
                    colors.append(AppUtils.findAttachByMain(tagTexts.get(i)));
                    colors.append(",");
                }
            }
            if (colors.length() > 0) {
                colors.deleteCharAt(colors.length() - 1);
                filterMap.put("carSource", colors.toString());
            }
        }
        // The joined fuel_type texts are converted back to filter values with
        // AppUtils.getBookingValue.
        if ("fuel_type".equals(key)) {
            StringBuilder colors = new StringBuilder();
            for (int i = 0; i < tagTexts.size(); i++) {
                if ("fuel_type".equals(tagKeys.get(i))) {
                    colors.append(tagTexts.get(i));
                    colors.append(",");
                }
            }
            if (colors.length() > 0) {
                colors.deleteCharAt(colors.length() - 1);
                filterMap.put("fuel_type", AppUtils.getBookingValue("fuel_type", colors.toString()));
            }
        } else if ("body_type".equals(key)) {
            StringBuilder colors = new StringBuilder();
            for (int i = 0; i < tagTexts.size(); i++) {
                if ("body_type".equals(tagKeys.get(i))) {
                    colors.append(tagTexts.get(i));
                    colors.append(",");
                }
            }
            if (colors.length() > 0) {
                colors.deleteCharAt(colors.length() - 1);
                filterMap.put("body_type", colors.toString());
            }
        } else if ("ignore_cities".equals(key)) {
            List<CityInfo> cityInfos = parseIgnoredCities(removed);
            cityInfos.remove(ignoredCityByTag.get(removedText));
            if (cityInfos.isEmpty()) {
                filterMap.remove("ignore_cities");
            } else {
                filterMap.put(key, JsonUtil.toJson(cityInfos));
            }
        }
        refreshCarList();
    }

    /**
     * Asks the server only when the saved sort or the filter differs from what the last successful
     * LoadCarsTask sent. Otherwise it refills the list from carInfos, or restarts the near-car
     * path when nothing is cached.
     */
    private void reloadCurrentList() {
        rebuildFilterTags();
        if (!dataLoader.loadMap("carSortKey").equals(lastLoadedParams) ||
                !filterMap.equals(lastAppliedFilter)) {
            refreshCarList();
        } else {
            UiUtils.clearAdapter(carList);
            if (carInfos.size() == 0) {
                resetList();
            } else {
                UiUtils.filterNewCars(carList, carInfos);
            }
        }
    }

    /**
     * Switches scroll loading to the near-car path and starts from page 1. The empty view goes in
     * before the adapter is cleared.
     */
    private void resetList() {
        reloadFromStart = true;
        nextPage = 1;
        listAdapter.addEmptyView();
        listAdapter.clear();
        noMoreData = false;
        fetchNextPage();
    }

    /**
     * Loads page nextPage of near cars. Success is message 32 and failure is message 14.
     */
    private void fetchNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        listAdapter.setReachedEnd(false);
        Runnable loadCarPageTask = new Runnable() {
            @Override
            public void run() {
                // The parameters are built on the worker thread when it runs, so they reflect
                // filterMap and the saved sort at that moment. Sort entries are added after page.
                Map<String, String> params = new HashMap<>();
                params.putAll(filterMap);
                params.put("page", Integer.toString(nextPage));
                params.putAll(dataLoader.loadMap("carSortKey"));
                RestResult result = dataLoader.getNearCarList(params);
                if (result.isSuccess()) {
                    handler.obtainMessage(32, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(14, result.getMessage()).sendToTarget();
                }
            }
        };
        new Thread(loadCarPageTask).start();
    }

    /**
     * Decides whether the series ranking fits the filter. city, prov and carName are ignored, as
     * are empty or "0" values and the "不限" brand or series names. It returns true only when
     * something is left, brand and price are not both set, and no listed detail key remains.
     * Example: city plus price "10-15" leaves only price, giving true; adding a color gives false.
     */
    private boolean shouldShowRank(Map<String, String> filterMap) {
        Map<String, String> extraFilterMap = new HashMap<>(filterMap);
        extraFilterMap.remove("city");
        extraFilterMap.remove("prov");
        extraFilterMap.remove("carName");
        for (Map.Entry<String, String> entry : filterMap.entrySet()) {
            String v = entry.getValue();
            String k = entry.getKey();
            // engine and fuel_type are exempt from the "0" rule, so a "0" there still counts;
            // rebuildFilterTags shows engine "0" as a tag of its own.
            if (k.equals("engine") && "0".equals(v) || k.equals("fuel_type") && "0".equals(v)) {
                continue;
            }
            if (k.equals("series_name") && "不限车系".equals(v)) {
                extraFilterMap.remove(k);
            }
            if (k.equals("brandName") && "不限品牌".equals(v)) {
                extraFilterMap.remove(k);
            }
            if (AppUtils.isEmpty(v) || "0".equals(v)) {
                extraFilterMap.remove(k);
            }
        }
        if (extraFilterMap.isEmpty()) {
            return false;
        }
        HashSet<String> possibleKeys = new HashSet<>(Arrays.asList("level", "color", "ds", "mile",
                "search_title", "model", "modelName", "body_type", "series", "year",
                "liter", "engine", "gear", "driveType", "sellerType",
                "carSource", "makerType", "fuel_type", "ignore_cities", "seatNumber"));
        Set<String> keySet = extraFilterMap.keySet();
        if (keySet.contains("brand") && keySet.contains("price")) {
            return false;
        }
        possibleKeys.retainAll(keySet);
        return possibleKeys.size() == 0;
    }

    // 按照条件筛选车源并且刷新列表
    private synchronized void refreshCarList() {
        if (loading) {
            return;
        }
        // Ignored cities equal to the current city are pruned before the tags are rebuilt and the
        // task copies the filter, so they are neither shown nor sent.
        pruneIgnoredCities();
        loading = true;
        reloadFromStart = false;
        rebuildFilterTags();
        scrollOffset = 0;// 滑动位置
        page = 0;
        noMoreData = false;
        sortBar.setVisibility(View.VISIBLE);
        // LoadCarsTask copies filterMap in its constructor on this thread, so edits after this
        // line do not change the request.
        ThreadUtils.execute(new LoadCarsTask(filterMap));
        if (shouldShowRank(filterMap)) {
            loadRankCounts(filterMap);
        } else {
            listAdapter.removeHeaderView(rankHeader);
        }
        // A range like "10-15" is tracked with the unit appended; a single value is tracked as a
        // lower bound.
        String price = filterMap.get("price");
        if (AppUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                Analytics.getInstance().trackPriceFilter(price + "万");
            } else {
                Analytics.getInstance().trackPriceFilter(price + "万以上");
            }

        }
    }

    /**
     * Ranks one dimension. With a brand set, the title comes from brandName, then carName, then
     * series_name, and price is cleared. Otherwise the price range gives the title and brand is
     * cleared. sign is Crypt's encryption of the values joined in each branch's own order:
     * brand+city+prov or city+price+prov.
     */
    private void loadRankCounts(Map<String, String> filterMap) {
        String price = filterMap.get("price");
        String brand = filterMap.get("brand");
        String city = filterMap.get("city");
        String prov = filterMap.get("prov");
        String subTitle = "";
        String paramsSign = "";

        if (AppUtils.isNotEmpty(brand) && !"0".equals(brand)) {
            String b = filterMap.get("brandName");
            if (AppUtils.isEmpty(b)) {
                b = filterMap.get("carName");
            }
            if (AppUtils.isEmpty(b)) {
                b = filterMap.get("series_name");
            }
            subTitle = b;
            price = "";
            paramsSign = brand + city + prov;
        } else if (AppUtils.isNotEmpty(price)) {
            if (price.contains("-")) {
                subTitle = price + "万";
            } else {
                subTitle = price + "万以上";
            }
            brand = "";
            paramsSign = city + price + prov;
        }
        String title = subTitle + "在售数量排行";
        HttpClient.with(this).param("brand", brand)
                .param("price", price)
                .param("city", city)
                .param("prov", prov)
                .param("sign", Crypt.getEncryptText(getContext(), paramsSign))
                .url(ApiHost.getHost(ApiHost.API))
                .url("car/car_list_top_count").post(new HttpClient.Callback<JsonArrayInfo<CarRankCount>>() {
            @Override
            public void onSuccess(JsonArrayInfo<CarRankCount> result) throws Exception {
                handleTopCount(result);
            }

            // A failed result, a failed request or fewer than 5 rows all remove the header; it is
            // added only after the title and rows are set.
            public void handleTopCount(JsonArrayInfo<CarRankCount> result) {
                if (!HttpClient.isSuccess(result)) {
                    listAdapter.removeHeaderView(rankHeader);
                    return;
                }
                ArrayList<CarRankCount> data = result.getData();
                if (data.size() < 5) {
                    listAdapter.removeHeaderView(rankHeader);
                    return;
                }
                rankTitle.setText(title);
                ((RPAdapter) rankList.getAdapter()).setItems(data);
                listAdapter.addHeaderView(rankHeader);
            }

            @Override
            public void onFailed(String msg) {
                listAdapter.removeHeaderView(rankHeader);
            }
        });
    }

    /**
     * Load-more mode. The result is message 22 and is appended to carInfos.
     */
    private void loadCarPage(int pageNumber) {
        if (loading) {
            return;
        }
        loading = true;
        listAdapter.setReachedEnd(false);
        ThreadUtils.execute(new LoadCarsTask(pageNumber, filterMap));
    }

    @Override
    public void onPriceSelected(String price) {
        filterMap.put("price", price);
        // refreshCarList drops a call made while a load runs, so the refresh waits for that load.
        handler.removeCallbacks(refreshWhenIdle);
        refreshWhenIdle.run();
    }

    /**
     * Checks every 100 ms until no load runs, then refreshes. It stops once the fragment has no
     * activity.
     */
    private final Runnable refreshWhenIdle = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            if (loading) {
                handler.postDelayed(this, 100);
            } else {
                refreshCarList();
            }
        }
    };

    // 动态修改城市并且刷新列表
    public void onCityChanged(String city) {

        currentCity = city;
        // 修改标题
        if (cityText != null) {
            if (city.equals("神农架林区")) {
                cityText.setText("神...林区");
            } else {
                cityText.setText(city);
            }
        }

        // 更新接口车源
        TwoInfo cityAndProvId = Data.getCityAndProvId(city);
        // The attach value becomes city and the main value prov, the same split used in
        // onActivityResult and restoreFilterState.
        filterMap.put("city", cityAndProvId.getAttach());
        filterMap.put("prov", cityAndProvId.getMain());
        refreshCarList();
    }

    /** Shows the cars of cityName (the host's city bar); only a refresh reloads the list. */
    public void updateCity(String cityName, boolean refresh) {
        // Without refresh only currentCity changes; filterMap keeps its old city and prov until
        // another path sets them.
        if (refresh) {
            onCityChanged(cityName);
        } else {
            currentCity = cityName;
        }
    }

    /** Opens the car search, as the search icon does; its result (request 2000) filters this list. */
    public void openSearch() {
        onClick(rootView.findViewById(R.id.iv_search));
    }

    /** Shows the cars matching a search's parameters in the current city. */
    public void onSearchResult(Map<String, String> params) {
        // Keeps city and prov only. Without a view, the filter is only changed, and no load
        // starts.
        resetFilterMap(false);
        filterMap.putAll(params);
        if (rootView != null) {
            refreshCarList();
        }
    }

    /** Replaces the filter with a host's conditions (a changed subscription) and reloads. */
    public void setFilterConditions(List<Condition> conditions) {
        resetFilterMap(false);
        filterMap.putAll(ConditionMaps.toValueMap(conditions));
        refreshCarList();
    }

    /**
     * The filter a host hands in its arguments: "conditions" (CarListActivity,
     * SubscriptionCarListActivity) or "NewCarSearchMap" (SearchCarListActivity); null for the
     * buy-car tab's own list.
     */
    private Map<String, String> hostFilter() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        // conditions wins when both arguments are present.
        ArrayList<Condition> conditions = args.getParcelableArrayList("conditions");
        if (conditions != null) {
            return ConditionMaps.toValueMap(conditions);
        }
        return (Map<String, String>) args.getSerializable("NewCarSearchMap");
    }

    @Override
    public void onPriceDismissed() {

    }

    @Override
    public void onFilterApplied(Map<String, Serializable> extraParams) {

    }

    private void onCarsLoaded(List<CarInfo> list) {
    }

    /**
     * Returns a new mutable list, empty for null or empty input, so callers can remove from it.
     */
    private ArrayList<CityInfo> parseIgnoredCities(String json) {
        ArrayList<CityInfo> result = new ArrayList<>();
        if (AppUtils.isEmpty(json)) {
            return result;
        }
        ArrayList<CityInfo> r = JsonUtil.fromJson(json, new TypeToken<ArrayList<CityInfo>>() {
        }.getType());
        result.addAll(r);
        return result;
    }

    /**
     * Example: JSON for cities with ids 3 and 7 gives "3,7"; one city gives its id alone; null or
     * empty input gives an empty string.
     */
    private String joinIgnoredCityIds(String json) {
        if (AppUtils.isEmpty(json)) {
            return "";
        }
        Iterator<CityInfo> it = parseIgnoredCities(json).iterator();
        StringBuilder sb = new StringBuilder();
        if (it.hasNext()) {
            sb.append(it.next().getId());
        }
        while (it.hasNext()) {
            sb.append(",").append(it.next().getId());
        }
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes anything. Each case matches a screen started from this fragment.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // After the login started by the floating icon, opens the subscription editor with the
            // current filter.
            case 1:
                Analytics.getInstance().trackSubscribe("买车列表订阅");
                Intent intent = new Intent(getActivity(), NewBookCarActivity.class);
                intent.putExtra("intoBookFlag", "carInto");
                intent.putExtra("bookCarActivityType", 2);
                intent.putExtra("carMap", (Serializable) filterMap);
                startActivity(intent);
                break;
            // 筛选的高级搜索
            case 2:
                // The advanced filter returns every condition, city and province included, so the
                // filter is cleared entirely first.
                resetFilterMap(true);
                String city = data.getStringExtra("city");

                // The returned prov and city ids become a city name. suppressCityUpdate is set
                // only when that name differs from currentCity, for the HomeLeftTopCityName
                // callback that follows the save.
                String provAndCity = Data.getCityName(NumberUtils.parseInt(data.getStringExtra("prov")), NumberUtils.parseInt(city));
                suppressCityUpdate = !provAndCity.equals(currentCity);
                currentCity = provAndCity;
                dataLoader.saveCity("HomeLeftTopCityName", currentCity);
                updateCityText(currentCity);
                Bundle extras = data.getExtras();
                Set<String> keys = extras.keySet();

                // Every non-empty string extra becomes a condition under its own key.
                // getStringExtra returns null for non-string extras, so those are skipped.
                for (String key : keys) {

                    String value = data.getStringExtra(key);
                    if (AppUtils.isEmpty(value)) {
                        continue;
                    }
                    filterMap.put(key, value);
                }

                priceFilter.setSelectedPrice(data.getStringExtra("price"));

                refreshCarList();
                break;
            // 选取汽车
            case 5000:
                String carSelectResult = data.getStringExtra("noLimit");
                int brand = 0, brand_series = 0, series_model = 0;
                String carName = "";
                String modelName = "";

                // A noLimit extra means a "no limit" level was picked: brand and series come from
                // the extras with -1 turned into 0, model stays 0, and carName is the noLimit
                // text. Otherwise a concrete model fills model, modelName and carName.
                if (carSelectResult != null) {
                    brand = data.getIntExtra("brandId", 0);
                    if (brand == -1) {
                        brand = 0;
                    }
                    brand_series = data.getIntExtra("seriesId", 0);
                    if (brand_series == -1) {
                        brand_series = 0;
                    }
                    carName = carSelectResult;
                } else {
                    ModelInfo selectedCarinfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brand = data.getIntExtra("brandId", 0);
                    brand_series = data.getIntExtra("seriesId", 0);
                    modelName = selectedCarinfo.getName();
                    series_model = selectedCarinfo.getId();
                    carName = selectedCarinfo.getName();


                }
                // search_title is dropped so an earlier text search does not combine with the
                // selection.
                filterMap.remove("search_title");
                filterMap.put("carName", carName);
                filterMap.put("brand", "" + brand);
                filterMap.put("series", "" + brand_series);
                filterMap.put("model", "" + series_model);
                filterMap.put("brandName", data.getStringExtra("brandName"));
                filterMap.put("series_name", data.getStringExtra("series_name"));
                filterMap.put("modelName", modelName);
                refreshCarList();
                Analytics.getInstance().trackCarSelect(data.getStringExtra("brandName"), data.getStringExtra("series_name"));
                break;
            // 从搜索页回来
            case 2000:
                // Keeps city and prov, then merges every entry of the search map.
                resetFilterMap(false);
                Map<String, String> map = (Map<String, String>) data.getSerializableExtra("NewCarSearchMap");
                filterMap.putAll(map);
                refreshCarList();
                break;
            // A city picked by name. city and prov are replaced with that name's ids, and the
            // other conditions stay; a missing name changes nothing.
            case 6000:
                String cityFromSelector = data.getStringExtra("cityName");
                if (cityFromSelector == null) {
                    return;
                }
                updateCityText(cityFromSelector);
                currentCity = cityFromSelector;
                filterMap.remove("city");
                filterMap.remove("prov");
                TwoInfo cityAndProvIdFromCity = Data.getCityAndProvId(cityFromSelector);
                filterMap.put("city", cityAndProvIdFromCity.getAttach());
                filterMap.put("prov", cityAndProvIdFromCity.getMain());
                refreshCarList();
                break;
        }
    }

    /**
     * Rebuilds both tag lists from filterMap in a fixed order, pairing each text with the key that
     * removes it. Empty values, "0" range values and "不限" names give no tag. Comma-separated keys
     * give one tag per value, all under the same key. Ends by resizing the tag row and notifying
     * the adapter.
     */
    private void rebuildFilterTags() {
        tagTexts.clear();
        tagKeys.clear();

        String brand = filterMap.get("brandName");
        if (AppUtils.isNotEmpty(brand) && !brand.contains("不限")) {
            tagTexts.add(brand);
            tagKeys.add("brandName");
        }
        String level = AppUtils.findMainByAttachAlt(filterMap.get("level"));
        if (AppUtils.isNotEmpty(level)) {
            tagTexts.add(level);
            tagKeys.add("level");
        }

        String serie = filterMap.get("series_name");
        if (AppUtils.isNotEmpty(serie) && !serie.contains("不限")) {
            tagTexts.add(serie);
            tagKeys.add("series_name");
        }

        String modelName = filterMap.get("modelName");
        if (AppUtils.isNotEmpty(modelName) && !modelName.contains("不限")) {
            tagTexts.add(modelName);
            tagKeys.add("modelName");
        }

        String searchTitle = filterMap.get("search_title");
        if (AppUtils.isNotEmpty(searchTitle)) {
            // Long search text is cut to 10 characters plus "..."; a 12-character title shows its
            // first 10.
            if (searchTitle.length() > 10) {
                searchTitle = searchTitle.substring(0, 10) + "...";
            }
            tagTexts.add(searchTitle);
            tagKeys.add("search_title");
        }

        String price = filterMap.get("price");
        // "10-15" shows as "10-15万"; a single "20" shows as "20万以上". mile, year and liter follow
        // the same range-or-minimum pattern.
        if (AppUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                tagTexts.add(price + "万");
            } else {
                tagTexts.add(price + "万以上");
            }
            tagKeys.add("price");
        }

        // Each ignored city shows as a prefix plus its city name, or the province name when the
        // city name is empty. The map lets onTagRemoved find the CityInfo by that text.
        String ignoredCities = filterMap.get("ignore_cities");
        ignoredCityByTag.clear();
        if (AppUtils.isNotEmpty(ignoredCities)) {
            for (CityInfo cityInfo : parseIgnoredCities(ignoredCities)) {
                String cityName = cityInfo.getCityName();
                if (AppUtils.isEmpty(cityName)) {
                    cityName = cityInfo.getProvinceName();
                }
                cityName = "屏蔽" + cityName;
                tagTexts.add(cityName);
                ignoredCityByTag.put(cityName, cityInfo);
                tagKeys.add("ignore_cities");
            }
        }

        String mile = filterMap.get("mile");
        if (AppUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                tagTexts.add(mile + "万公里");
            } else {
                tagTexts.add(mile + getString(R.string.filter_mile_only_min_mile));
            }
            tagKeys.add("mile");
        }

        String year = filterMap.get("year");
        if (AppUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                tagTexts.add(year + "年");
            } else {
                tagTexts.add(year + getString(R.string.filter_year_only_min_year));
            }
            tagKeys.add("year");
        }

        String liter = filterMap.get("liter");
        if (AppUtils.isNotEmpty(liter) && !liter.equals("0")) {
            if (liter.contains("-")) {
                tagTexts.add(liter + "L");
            } else {
                tagTexts.add(liter + "L及以上");
            }
            tagKeys.add("liter");
        }
        // Only "0" and "1" produce text. The key is added only when a text was added, keeping both
        // lists the same length; gear and ds use the same check.
        String engine = filterMap.get("engine");
        if (AppUtils.isNotEmpty(engine)) {
            if (engine.equals("0")) {
                tagTexts.add("自然吸气");
            } else if (engine.equals("1")) {
                tagTexts.add("涡轮增压");
            }
            if (tagTexts.size() > tagKeys.size()) tagKeys.add("engine");
        }
        String body_type = filterMap.get("body_type");
        if (AppUtils.isNotEmpty(body_type)) {
            // Empty segments are skipped, so "a,,b" gives two tags; the color split below keeps
            // empty segments.
            String[] split = body_type.split(",");
            for (String s : split) {
                if (AppUtils.isNotEmpty(s)) {
                    tagTexts.add(s);
                    tagKeys.add("body_type");
                }
            }
        }
        String gear = filterMap.get("gear");
        if (AppUtils.isNotEmpty(gear)) {
            if (gear.equals("2")) {
                tagTexts.add("自动");
            } else if (gear.equals("1")) {
                tagTexts.add("手动");
            }
            if (tagTexts.size() > tagKeys.size()) tagKeys.add("gear");
        }

        String driveType = filterMap.get("driveType");
        if (AppUtils.isNotEmpty(driveType)) {
            tagTexts.add(AppUtils.getDisplayValue("driveType", driveType));
            tagKeys.add("driveType");
        }

        String ds = filterMap.get("ds");
        if (AppUtils.isNotEmpty(ds)) {
            switch (ds) {
                case "5":
                    tagTexts.add("国五");
                    break;
                case "4-5":
                    tagTexts.add("国四及以上");
                    break;
                case "3-5":
                    tagTexts.add("国三及以上");
                    break;
                case "2-5":
                    tagTexts.add("国二及以上");
                    break;
            }
            if (tagTexts.size() > tagKeys.size()) tagKeys.add("ds");
        }
        String sell = AppUtils.getUserTypeName(filterMap.get("sellerType"));
        if (AppUtils.isNotEmpty(sell)) {
            tagTexts.add(sell);
            tagKeys.add("sellerType");
        }
        String color = filterMap.get("color");
        if (AppUtils.isNotEmpty(color)) {
            // Each color becomes its own tag, which onTagRemoved later joins back into one comma
            // list.
            String[] split = color.split(",");
            for (String s : split) {
                tagTexts.add(s);
                tagKeys.add("color");
            }
        }
        String car_source = filterMap.get("carSource");
        if (AppUtils.isNotEmpty(car_source)) {
            String[] split = car_source.split(",");
            for (String s : split) {
                // Stored values are converted to display names; a value with no display name gets
                // no tag.
                if (AppUtils.isNotEmpty(AppUtils.convertAttachesToMains(s))) {
                    tagTexts.add(AppUtils.convertAttachesToMains(s));
                    tagKeys.add("carSource");
                }
            }
        }
        String maker = AppUtils.getOriginName(filterMap.get("makerType"));
        if (AppUtils.isNotEmpty(maker)) {
            tagTexts.add(maker);
            tagKeys.add("makerType");
        }
        String fuel_type = filterMap.get("fuel_type");
        if (AppUtils.isNotEmpty(fuel_type)) {
            String[] split = fuel_type.split(",");
            for (String s : split) {
                if (AppUtils.isNotEmpty(AppUtils.findOilMainByAttach(s))) {
                    tagTexts.add(AppUtils.findOilMainByAttach(s));
                    tagKeys.add("fuel_type");
                }
            }

        }
        String seatNumber = AppUtils.getSeatMain(filterMap.get("seatNumber"));
        if (AppUtils.isNotEmpty(seatNumber)) {
            tagTexts.add(seatNumber);
            tagKeys.add("seatNumber");

        }

        updateTagContainer();
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * With tags shown, the refresh spinner ends at 131 dp instead of 86 and the list header height
     * stays 86. Without tags, the header height drops to 41.
     */
    private void updateTagContainer() {
        int rvHeight = 86;
        int rvPadding = 86;
        if (tagTexts.size() > 0) {
            tagContainer.setVisibility(View.VISIBLE);
            rvHeight += 45;
        } else {
            tagContainer.setVisibility(View.GONE);
            rvPadding = 41;
        }
        listAdapter.setHeaderHeight(rvPadding);
        refreshLayout.setProgressViewEndTarget(true, UiUtils.dipToPx(getActivity(),
                rvHeight));

    }

    /**
     * Clears the filter. Unless clearCity is true, city and prov are put back, as null values when
     * they were absent.
     */
    private void resetFilterMap(boolean clearCity) {
        String city = filterMap.get("city");
        String prov = filterMap.get("prov");
        filterMap.clear();
        if (!clearCity) {
            filterMap.put("city", city);
            filterMap.put("prov", prov);
        }
    }

    /**
     * A one-time migration, gated by mapVersion below 1, drops mile, year, color and fuel_type
     * from the saved NewCarSearchMap and then records version 1. It always ends by restoring the
     * filter, so callers use it as the restore entry point.
     */
    private void migrateFilterCache() {
        if (SpUtils.getIntOrDefault(getContext(), "mapVersion", 0) < 1) {
            Map<String, String> filter = dataLoader.loadMap("NewCarSearchMap");
            filter.remove("mile");
            filter.remove("year");
            filter.remove("color");
            filter.remove("fuel_type");
            dataLoader.saveMap("NewCarSearchMap", filter);
            SpUtils.putInt(getContext(), "mapVersion", 1);
        }
        restoreFilterState();
    }

    private void saveFilterState() {
        // A host's list keeps its filter to itself; only the buy-car tab's filter is restored later.
        if (getArguments() != null) {
            return;
        }
        dataLoader.saveMap("NewCarSearchMap", filterMap);
        dataLoader.saveCity("CarFragmentCity", currentCity);
    }

    /**
     * Takes the filter from the first source that applies. First a home-page hand-off flagged by
     * fromHomeFra, with the flag cleared once read. Then a home-page pick in home_select_car,
     * consumed by saving an empty map. Then a CarSearchMap entry, moved into NewCarSearchMap and
     * cleared. Last, the saved NewCarSearchMap. city and prov then come from currentCity.
     */
    private void restoreFilterState() {
        filterMap.clear();
        String frompage = dataLoader.load(getContext(), "fromHomeFra", "false");
        Map<String, String> stringStringMap = dataLoader.loadMap("home_select_car");
        if (frompage.equals("true")) {

            dataLoader.save(getContext(), "fromHomeFra", "false");

            // 显示上次选中的城市
            if (AppUtils.isNotEmpty(dataLoader.load(getContext(), "HomeLeftTopCityName", dataLoader.getInitCity()))) {
                currentCity = dataLoader.load(getContext(), "HomeLeftTopCityName", dataLoader.getInitCity());
            }
            // 车源条件
            filterMap.putAll(dataLoader.loadMap("NewCarSearchMap"));

        }
        else if (!stringStringMap.isEmpty()) {


            // 判断下当前城市
            String city = stringStringMap.get("cityName");
            if (AppUtils.isEmpty(city)){
                city = dataLoader.load(getActivity(),
                        "HomeLeftTopCityName", "全国");
            }else{
                dataLoader.save(getActivity(),"HomeLeftTopCityName",city);
            }
            currentCity = city;

            filterMap.putAll(stringStringMap);

            // 清除 home_select_car
            dataLoader.saveMap("home_select_car", new HashMap<>());

        } else{

            currentCity = dataLoader.load(getActivity(),
                    "HomeLeftTopCityName", "全国");
            Map<String, String> carMap = dataLoader.loadMap("CarSearchMap");
            if (!carMap.isEmpty()) {
                filterMap.putAll(carMap);
                // A stored fuel_type of "3" is widened to "3,4" when copied over.
                if ("3".equals(carMap.get("fuel_type"))) {
                    filterMap.put("fuel_type", "3,4");
                }
                carMap.clear();
                dataLoader.saveMap("CarSearchMap", carMap);
                dataLoader.saveMap("NewCarSearchMap", filterMap);
            } else {
                filterMap.putAll(dataLoader.loadMap("NewCarSearchMap"));
            }

        }


        updateCityText(currentCity);
        TwoInfo cityAndProvId = Data.getCityAndProvId(currentCity);
        filterMap.put("city", cityAndProvId.getAttach());
        filterMap.put("prov", cityAndProvId.getMain());

        // A host's filter replaces everything but city and prov, so a host list does not inherit
        // the tab's saved conditions.
        Map<String, String> hostFilter = hostFilter();
        if (hostFilter != null) {
            resetFilterMap(false);
            filterMap.putAll(hostFilter);
        }

        String price = filterMap.get("price");
        // The popup is created on the first restore only; later restores just set its selection.
        if (priceFilter == null) {
            priceFilter = new PriceFilterPopup(getActivity(), price,this);
        }

        if (price != null && !price.equals("")) {
            priceFilter.setSelectedPrice(price);
        } else {
            priceFilter.setSelectedPrice("");
        }


        UiUtils.showSortLabel(dataLoader.loadMap("carSortKey"), sortText, sortIcon);
    }

    /**
     * Drops from ignore_cities every city whose id equals the filter's city id, and removes the
     * key when none are left. Example: city "12" with ignored ids 12 and 34 leaves only 34.
     */
    private void pruneIgnoredCities() {
        String activeCity = filterMap.get("city");
        List<CityInfo> ignoredCityInfos = parseIgnoredCities(filterMap.get("ignore_cities"));
        // Removal happens on a copy, so the list being looped over is not changed mid-iteration.
        List<CityInfo> savedIgnoredCityInfos = new ArrayList<>(ignoredCityInfos);
        for (CityInfo cityInfo : ignoredCityInfos) {
            if (String.valueOf(cityInfo.getId()).equals(activeCity)) {
                savedIgnoredCityInfos.remove(cityInfo);
            }
        }
        if (savedIgnoredCityInfos.isEmpty()) {
            filterMap.remove("ignore_cities");
        } else {
            filterMap.put("ignore_cities", JsonUtil.toJson(savedIgnoredCityInfos));
        }

    }

    /**
     * Requests the cities on a new thread and posts message 81, which runs reloadCurrentList on
     * the main thread.
     */
    private void loadBuyEnabledCities() {
        Runnable loadBuyEnabledCityTask = new Runnable() {
            @Override
            public void run() {
                RestResult result = dataLoader.getBuyEnabledCityList();
                handler.obtainMessage(81, result).sendToTarget();
            }
        };
        new Thread(loadBuyEnabledCityTask).start();
    }

    /**
     * A failed request or an empty link leaves pifaLink empty, so the next showing asks again.
     */
    private void loadCommonLinks() {
        if (AppUtils.isNotEmpty(pifaLink)) {
            return;
        }
        HttpClient.with(this)
                .url(ApiHost.getHost(ApiHost.API))
                .url("common/links")
                .get(new HttpClient.Callback<JsonObjectInfo<CommonLinkBean>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<CommonLinkBean> result) throws Exception {
                        handleLinks(result);
                    }

                    public void handleLinks(JsonObjectInfo<CommonLinkBean> result) throws Exception {
                        if (HttpClient.isSuccess(result)) {
                            pifaLink = result.getData().getPifa_link();
                            if (AppUtils.isNotEmpty(pifaLink)){
                                bottomBar.setVisibility(View.VISIBLE);
                                bottomBar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openPifaPage(v);
                                    }

                                });
                            }
                        }
                    }

                    // Logs the tap to two analytics services, then hands the link to the app
                    // router.
                    private void openPifaPage(View v) {
                        MobclickAgent.onEvent(getContext(), "taoche_ziying");
                        Analytics.onEvent("进入特价自营页面", "来源", "淘车页悬浮按钮");
                        Router.Companion.with(getActivity()).open(pifaLink);
                    }
                });
    }

    /**
     * Runs one getCarList request on a worker thread. In first-page mode it posts 23, then 13 on
     * success. In load-more mode it posts 22 for page pageNumber. Failures post 14. Both
     * constructors copy the filter on the caller's thread.
     */
    class LoadCarsTask implements Runnable {
        private Map<String, String> params = new HashMap<>();
        private int pageNumber;
        private boolean loadMore;

        LoadCarsTask(int pageNumber, Map<String, String> params) {
            this.pageNumber = pageNumber;
            loadMore = true;
            this.params.putAll(params);
        }

        LoadCarsTask(Map<String, String> params) {
            this.pageNumber = 1;
            loadMore = false;
            this.params.putAll(params);
        }

        @Override
        public void run() {
            if (!loadMore) {
                handler.obtainMessage(23).sendToTarget();
            }
            // Taken before page, sort and the ignore_cities rewrite are added, so it compares
            // directly with filterMap in reloadCurrentList.
            Map<String, String> sentFilter = new HashMap<>(params);
            params.put("page", Integer.toString(pageNumber));
            Map<String, String> sortMap = dataLoader.loadMap("carSortKey");
            // An empty saved sort, or one holding reduceRate, is replaced by a map with a single
            // empty key. That map is saved, and the empty key is then removed before sending, so
            // this request carries no sort.
            if (sortMap.size() == 0 || AppUtils.isNotEmpty(sortMap.get("reduceRate"))) {
                sortMap.clear();
                sortMap.put("", "");
                dataLoader.saveMap("carSortKey", sortMap);
            }
            if(sortMap.containsKey("")){
                sortMap.remove("");
            }
            params.putAll(sortMap);
            // The stored CityInfo JSON is sent as a comma-separated id list; when no cities are
            // ignored an empty string is sent.
            String ignoredCityIds = params.remove("ignore_cities");
            ignoredCityIds = joinIgnoredCityIds(ignoredCityIds);
            params.put("ignore_cities", ignoredCityIds);
            RestResult result = dataLoader.getCarList(params);
            if (result.isSuccess()) {
                // The snapshot takes the filter copy that was sent, not the live filterMap. Only
                // successful loads update it.
                lastLoadedParams.clear();
                lastLoadedParams.putAll(sortMap);
                lastAppliedFilter.clear();
                lastAppliedFilter.putAll(sentFilter);
                if (loadMore) {
                    handler.obtainMessage(22, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(13, result.getData()).sendToTarget();
                }
            } else {
                handler.obtainMessage(14, result.getMessage()).sendToTarget();
            }
        }
    }
}
