/*
 * Shows the cars that match a saved subscription as a paged, pull-to-refresh list, with removable
 * filter tags, a sort popup, a price popup and a brand picker that all rewrite one shared filter
 * map. Each change to filterParams goes through reloadCarList, which rebuilds the tags from the
 * map, clears the adapter and runs a CarListTask on a worker thread. The task posts its result to
 * messageHandler, and the handler updates the list on the main thread. A single isLoading flag
 * guards every load. A reload asked for while a load runs is queued in reloadPending and starts as
 * soon as that load reports back.
 */
package com.privetor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.adapter.CarListAdapter;
import com.privetor.adapter.SubscriptionCarListAdapter;
import app.net.config.ApiHost;
import com.privetor.component.PriceFilterCallback;
import com.privetor.component.HorizontalListView;
import com.privetor.component.LoadingDialog;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.SortPopup;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import app.net.HttpClient;
import com.privetor.util.Analytics;
import com.privetor.util.UiUtils;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import app.extensions.NumberUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionCarListActivity extends NoFragmentActivity implements PriceFilterCallback {
    /**
     * Running sum of vertical scroll deltas since the list was built, used to tell whether the
     * list is scrolled away from its top.
     */
    private int scrollOffset;
    /**
     * Pages already received in normal mode; a first-page result sets it to 1, so the next
     * load-more asks for page 2.
     */
    private int pageIndex = 0;
    /**
     * Single-flight guard shared by the first-page, load-more, near-list and car-count paths; set
     * before a worker starts and cleared by the handler case that receives its result.
     */
    private boolean isLoading;
    private boolean noMoreData;
    private CarListAdapter carAdapter;
    private SwipeRefreshLayout refreshLayout;
    private View noItemView;
    /**
     * Page number for the near-list request; starts at 1 and goes up after each near-list result.
     */
    private int nearPageIndex = 1;
    private boolean isNearMode;
    private View sortLayout;
    private TextView carCountView;
    private HorizontalListView tagListView;
    ArrayAdapter tagAdapter;
    private View tagListContainer;
    private PriceFilterPopup priceDialog;
    private RecyclerView carRecyclerView;
    private ImageView switchView;
    /**
     * Query parameters for every list and count request; seeded from the subscription in onCreate
     * and then edited by tag removal, the brand picker, the price popup and the filter callback.
     */
    private Map<String, String> filterParams;
    /**
     * A further page is requested once the last visible position comes within this many items of
     * the adapter's item count.
     */
    private final static int PREFETCH_COUNT = 6;
    private View topButton;
    /**
     * Sort fields merged into each list request after the filters, so a sort key overrides a
     * filter key of the same name.
     */
    private Map<String, String> sortParams = new HashMap<>();
    /**
     * Set when a reload is requested during a running load; runPendingReload consumes it when that
     * load reports back.
     */
    private boolean reloadPending;


    /**
     * Builds the screen, copies the subscription's criteria into filterParams and starts the first
     * load. initTagList and the adapter must exist before reloadCarList, because reloadCarList
     * goes through buildFilterTags, which notifies tagAdapter and sets the adapter's header
     * height.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_car);
        findViewById(R.id.line).setVisibility(View.GONE);
        initTitle("我的订阅", R.drawable.left_arrow, 0);
        ((ImageButton) findViewById(com.caltevio.activity.R.id.icon1)).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载更多车源中");
        sortLayout = findViewById(R.id.ll_sort);
        tagListView = (HorizontalListView) findViewById(com.caltevio.activity.R.id.lv_tag_list);
        tagListContainer = findViewById(com.caltevio.activity.R.id.ll_tag_list);
        topButton = findViewById(com.caltevio.activity.R.id.iv_top);
        topButton.setOnClickListener(this);
        TextView sortLabel = (TextView) findViewById(com.caltevio.activity.R.id.tv_sort);
        TextView sortLabel2 = (TextView) findViewById(R.id.tv_performance);
        switchView = (ImageView) findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);
        LinearLayout lin_sort = (LinearLayout) findViewById(com.caltevio.activity.R.id.lin_sort);
        ImageView iv_sort = (ImageView) findViewById(com.caltevio.activity.R.id.iv_sort);
        // The popup gets messageHandler, so its results can arrive as handler messages; case 27 in
        // the handler replaces sortParams from a message and reloads.
        SortPopup sortPopup = new SortPopup(this, messageHandler, sortLabel, iv_sort, sortLabel2);
        lin_sort.setOnClickListener(sortPopup);
        sortLabel2.setOnClickListener(sortPopup);

        LinearLayout lin_brand = (LinearLayout) findViewById(com.caltevio.activity.R.id.lin_brand);
        lin_brand.setOnClickListener(this);
        View lin_price = findViewById(com.caltevio.activity.R.id.lin_price);
        noItemView = findViewById(R.id.no_item);
        refreshLayout = (SwipeRefreshLayout) findViewById(com.caltevio.activity.R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.orange);
        // Pull-to-refresh goes through reloadCarList, so a pull during a running load only marks
        // reloadPending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCarList();
            }
        });
        carRecyclerView = (RecyclerView) findViewById(com.caltevio.activity.R.id.car_list);
        // Scroll listener that hides or shows the header rows, shows the back-to-top button, and
        // starts the next page when the list nears its end.
        carRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Layout passes can report a zero delta; these are ignored so the offset and
                // visibility are left alone.
                if (dx == 0 && dy == 0) {
                    return;
                }
                scrollOffset += dy;
                // The top button shows only while the user scrolls upward and is not yet back at
                // the start. Any downward scroll hides it again.
                if (scrollOffset > 0 && dy < 0)
                    topButton.setVisibility(View.VISIBLE);
                else
                    topButton.setVisibility(View.GONE);

                // Past 100dp of scrolling, a downward step of more than 10px hides the count, sort
                // bar and tag rows. Smaller deltas change nothing, which keeps small jitters from
                // making the rows flicker.
                if (scrollOffset > UiUtils.dipToPx(SubscriptionCarListActivity.this, 100.0F) && dy > 10) {
                    carCountView.setVisibility(View.GONE);
                    if (sortLayout.getVisibility() == View.VISIBLE)
                        sortLayout.setVisibility(View.GONE);
                    if (tagListView.getVisibility() == View.VISIBLE)
                        tagListView.setVisibility(View.GONE);
                    if (tagListContainer.getVisibility() == View.VISIBLE)
                        tagListContainer.setVisibility(View.GONE);
                } else if (dy < -10) {
                    // On a clear upward scroll the tag rows return only when there are tags to
                    // show; the sort bar always returns.
                    if (tagListContainer.getVisibility() == View.GONE) {
                        if (selectedLabels.size() > 0)
                            tagListContainer.setVisibility(View.VISIBLE);
                    }
                    if (tagListView.getVisibility() == View.GONE) {
                        if (selectedLabels.size() > 0)
                            tagListView.setVisibility(View.VISIBLE);
                    }
                    if (sortLayout.getVisibility() == View.GONE)
                        sortLayout.setVisibility(View.VISIBLE);
                }

                // Decides whether to prefetch; the early return below means no request starts
                // while one is running or after the last page has come back empty.
                synchronized (this) {
                    LinearLayoutManager lm = (LinearLayoutManager) carRecyclerView.getLayoutManager();
                    int totalItemCount = lm.getItemCount();
                    int lastVisibleItem = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                    if (noMoreData || isLoading) {
                        // 正在加载或已无更多数据
                        return;
                    }
                    // Example: with 40 items and the last visible position at 34, 34 + 6 = 40
                    // reaches the count, so the next page is requested.
                    if ((lastVisibleItem + PREFETCH_COUNT) >= totalItemCount) {
                        if (isNearMode)
                            loadNearCarList();
                        else
                            loadCarPage(pageIndex + 1);
                    }
                }
            }
        });

        Intent intent = getIntent();
        // The subscription may be absent; then filterParams stays empty and no price popup is
        // created.
        SubscribeInfo subscribeInfo = (SubscribeInfo) intent.getSerializableExtra("subscribeInfo");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        carRecyclerView.setLayoutManager(layoutManager);
        carAdapter = new SubscriptionCarListAdapter(this, subscribeInfo);
        carAdapter.enableHeader();
        carAdapter.enableFooter();
        carAdapter.bindActivity(this);
        carRecyclerView.setAdapter(carAdapter);
        filterParams = new HashMap<>();
        if (subscribeInfo!=null) {
            // Copies each subscription criterion into the map under the parameter name the list
            // request uses; null getters still produce entries with null values.
            Map<String, String> map = new HashMap<>();
            map.put("subKey", subscribeInfo.getSubKey());
            map.put("city", subscribeInfo.getCityId());
            map.put("prov", subscribeInfo.getProvId());
            map.put("brand", subscribeInfo.getBrandId());
            map.put("series", subscribeInfo.getSeriesId());
            map.put("model", subscribeInfo.getModelId());
            map.put("engine", subscribeInfo.getEngineType());
            map.put("gear", subscribeInfo.getGearType());
            map.put("mile", subscribeInfo.getCarMile());
            map.put("year", subscribeInfo.getCarAge());
            map.put("price", subscribeInfo.getCarPrice());
            map.put("liter", subscribeInfo.getCarLiter());
            map.put("ds", subscribeInfo.getStandard());
            map.put("sellerType", subscribeInfo.getSellerType());
            map.put("level", subscribeInfo.getLevel());
            map.put("color", subscribeInfo.getColor_());
            map.put("makerType", subscribeInfo.getMade_());
            map.put("brandName", subscribeInfo.getBrandName());
            map.put("series_name", subscribeInfo.getSeriesName());
            map.put("modelName", subscribeInfo.getModelName());
            map.put("carName", subscribeInfo.getTitle());
            map.put("fuel_type", subscribeInfo.getFuelType());
            map.put("carSource", subscribeInfo.getSource());
            map.put("driveType", subscribeInfo.getDriveType());
            map.put("seatNumber", subscribeInfo.getSeatNumber());
            map.put("body_type", subscribeInfo.getBodyType());
            map.put("ignore_cities", subscribeInfo.getIgnoreCity());
            // The price popup starts from the subscription's price and reports back through the
            // PriceFilterCallback methods below.
            priceDialog = new PriceFilterPopup(this, map.get("price"), this);
            lin_price.setOnClickListener(priceDialog);
            this.filterParams.putAll(map);
        }


        carCountView = (TextView) findViewById(R.id.tv_car_count);

        TextView titleTextView = (TextView) findViewById(com.sdk.R.id.title);
        // An optional title extra replaces the title set by initTitle.
        String title = intent.getStringExtra("title");
        if (AppUtils.isNotEmpty(title))
            titleTextView.setText(title);
        initTagList();
        reloadCarList();
    }

    /**
     * Fetches the total match count for the current filters and shows it in a popping banner. It
     * is skipped while a list load runs, and a response that arrives during a later load is
     * dropped too, so the count is not shown for a filter set that has since changed.
     */
    private void loadCarCount() {
        if (isLoading) {
            return;
        }
        HttpClient.with(this).params(filterParams)
                .baseUrl(ApiHost.getHost(ApiHost.API))
                .path("util/car/mixed_car_count")
                .get(new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(Object obj) throws Exception {
                        parseCount((JsonArray) obj);
                    }

                    // Expects a JSON array whose first element is an object with a "count" field.
                    // An empty array, a missing field, a blank value or "0" leaves the banner
                    // hidden.
                    public void parseCount(JsonArray response) {
                        if (isLoading) {
                            return;
                        }
                        if (response == null || response.size() == 0) {
                            return;
                        }
                        JsonElement temp = response.get(0);
                        if (temp != null && temp.isJsonObject()) {
                            JsonElement countElement = temp.getAsJsonObject().get("count");
                            if (countElement == null)
                                return;
                            String count = countElement.getAsString();
                            if (AppUtils.isBlank(count) || "0".equals(count))
                                return;
                            showCarCount(count);
                        }
                    }
                });
    }

    /**
     * Shows the count banner. It slides down 51dp while fading in from half to full opacity over
     * 500 ms, holds for 2 s and then plays the same set in reverse. The reverse runnable is kept
     * in the view's tag, so a new count first cancels the pending reverse of the previous one.
     */
    private void showCarCount(String count) {
        carCountView.setVisibility(View.VISIBLE);
        carCountView.setText(count + "辆车");
        messageHandler.removeCallbacks((Runnable) carCountView.getTag());

        carCountView.clearAnimation();
        ObjectAnimator popShow = ObjectAnimator.ofFloat(carCountView, "translationY", 0.0f,
                UiUtils.dipToPxFloat(this, 51f));
        ObjectAnimator alphaPop = ObjectAnimator.ofFloat(carCountView, "alpha", 0.5f, 1.0f);
        popShow.setRepeatCount(0);
        popShow.setRepeatMode(ObjectAnimator.REVERSE);

        alphaPop.setRepeatCount(0);
        alphaPop.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(popShow).with(alphaPop);
        // The lambda captures this call's animators, so each banner reverses only its own
        // animation.
        Runnable playReverse = () -> playReverse(animatorSet, popShow, alphaPop);
        carCountView.setTag(playReverse);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500)
                .addListener(new AnimatorListenerAdapter() {

                    // Runs at the end of the forward play. It posts the delayed reverse, which
                    // keeps the banner visible for 2 s first.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.i("AnimatorListenerAdapter", "onAnimationEnd 一个参数方法");
                        messageHandler.postDelayed(playReverse, 2000L);
                    }

                    // On newer platforms the set reports its end through this two-argument
                    // callback, and the default implementation forwards to the one-argument one.
                    // Returning on a reverse end keeps the reverse from scheduling yet another
                    // reverse; the forward end is passed on so the delayed reverse gets posted.
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        Log.i("AnimatorListenerAdapter", "onAnimationEnd 两个参数方法 isReverse:" + isReverse);
                        if (isReverse)
                            return;
                        super.onAnimationEnd(animation, isReverse);

                    }
                });
        animatorSet.start();
    }

    /**
     * Plays the banner animation backwards. AnimatorSet.reverse exists only from API 26, so older
     * versions reverse the two animators one at a time. Since that path does not reverse the set,
     * the set's end listener is not called for it.
     */
    private static void playReverse(AnimatorSet animatorSet, ObjectAnimator popShow, ObjectAnimator alphaPop) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            animatorSet.reverse();
        } else {
            popShow.reverse();
            alphaPop.reverse();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes the current filters under "FilterSearchMap" each time the screen comes forward,
        // so that entry follows this screen's filters while it is shown.
        dataLoader.saveMap("FilterSearchMap", filterParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Overwrites the same entry with an empty map when the screen is destroyed.
        dataLoader.saveMap("FilterSearchMap", new HashMap<>());
    }

    /**
     * Binds the tag strip to selectedLabels and handles tag taps. A tap removes one tag, adjusts
     * filterParams to match, reloads the list and saves the filters. Taps are ignored during a
     * load, so the tags cannot change under a running request.
     */
    private void initTagList() {
        HorizontalListView selectListView = (HorizontalListView) findViewById(com.caltevio.activity.R.id.lv_tag_list);
        tagAdapter = new ArrayAdapter(this,
                R.layout.select_item, R.id.tv_select, selectedLabels);
        selectListView.setAdapter(tagAdapter);
        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isLoading)
                    return;
                // selectedLabels and selectedKeys are parallel lists. The label goes first so the
                // adapter refreshes, but the key at the same position is read before it is removed
                // a few lines below.
                selectedLabels.remove(position);
                if (selectedLabels.size() == 0) {
                    tagListView.setVisibility(View.GONE);
                    tagListContainer.setVisibility(View.GONE);
                }
                tagAdapter.notifyDataSetChanged();
                String key = selectedKeys.get(position);
                // Keeps brand, series and model consistent. Dropping the series also drops the
                // model, and the brand too unless a brand tag is still shown. Dropping the model
                // also drops the series id unless a series tag remains. Dropping the brand clears
                // all five brand, series and model entries.
                switch (key) {
                    case "series_name":
                        filterParams.remove("series");
                        filterParams.remove("model");
                        filterParams.remove("modelName");
                        if (!selectedKeys.contains("brandName")) {
                            filterParams.remove("brand");
                        }
                        break;
                    case "modelName":
                        filterParams.remove("model");
                        if (!selectedKeys.contains("series_name")) {
                            filterParams.remove("series");
                        }
                        break;
                    case "brandName":
                        filterParams.remove("brand");
                        filterParams.remove("series");
                        filterParams.remove("model");
                        filterParams.remove("series_name");
                        filterParams.remove("modelName");
                        break;
                    case "price":
                        // Resets the price popup's selection so it no longer shows the removed
                        // price.
                        priceDialog.setSelectedPrice("");
                        break;
                }
                selectedKeys.remove(position);
                // Removing the key clears the whole multi-value entry. The blocks below rebuild it
                // from the tags that still carry that key.
                String removedValue = filterParams.remove(key);
                // Colors are stored as the label text joined by commas. Example: "red,blue" makes
                // two tags; tapping "red" rebuilds the entry as "blue". If no color tag is left,
                // the key stays removed.
                if ("color".equals(key)) {
                    StringBuilder drivedBuilder = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("color".equals(selectedKeys.get(i))) {
                            drivedBuilder.append(selectedLabels.get(i)).append(",");
                        }
                    }
                    if (drivedBuilder.length() > 0) {
                        drivedBuilder.deleteCharAt(drivedBuilder.length() - 1);
                        filterParams.put("color", drivedBuilder.toString());
                    }
                }
                // Car-source tags show display names, so each one is mapped back through
                // AppUtils.findAttachByMain before being joined.
                if ("carSource".equals(key)) {
                    StringBuilder drivedBuilder = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("carSource".equals(selectedKeys.get(i))) {
                            drivedBuilder.append(AppUtils.findAttachByMain(selectedLabels.get(i))).append(",");
                        }
                    }
                    if (drivedBuilder.length() > 0) {
                        drivedBuilder.deleteCharAt(drivedBuilder.length() - 1);
                        filterParams.put("carSource", drivedBuilder.toString());
                    }
                }
                // Fuel tags are joined and then passed through AppUtils.getBookingValue before
                // being stored.
                if ("fuel_type".equals(key)) {
                    StringBuilder drivedBuilder = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("fuel_type".equals(selectedKeys.get(i))) {
                            drivedBuilder.append(selectedLabels.get(i)).append(",");
                        }
                    }
                    if (drivedBuilder.length() > 0) {
                        drivedBuilder.deleteCharAt(drivedBuilder.length() - 1);
                        filterParams.put("fuel_type", AppUtils.getBookingValue("fuel_type", drivedBuilder.toString()));
                    }
                } else if ("body_type".equals(key)) {
                    StringBuilder drivedBuilder = new StringBuilder();
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("body_type".equals(selectedKeys.get(i))) {
                            drivedBuilder.append(selectedLabels.get(i)).append(",");
                        }
                    }
                    if (drivedBuilder.length() > 0) {
                        drivedBuilder.deleteCharAt(drivedBuilder.length() - 1);
                        filterParams.put("body_type", drivedBuilder.toString());
                    }
                } else if ("ignore_cities".equals(key)) {
                    StringBuilder drivedBuilder = new StringBuilder();
                    // Tags show city names, so each stored id is kept while its tag remains.
                    for (String temp : TextUtils.split(removedValue, ",")) {
                        String name = Data.getCityName(NumberUtils.toInt(temp));
                        if (!AppUtils.isNotEmpty(name) || selectedLabels.contains("屏蔽" + name)) {
                            drivedBuilder.append(temp).append(",");
                        }
                    }
                    if (drivedBuilder.length() > 0) {
                        drivedBuilder.deleteCharAt(drivedBuilder.length() - 1);
                        filterParams.put("ignore_cities", drivedBuilder.toString());
                    }
                }
                // The reload rebuilds all tags from the edited map, so the strip then matches
                // filterParams even where a case above removed several keys.
                reloadCarList();
                dataLoader.saveMap("FilterSearchMap", filterParams);

            }
        });
    }

    /**
     * Tag texts and the filterParams key each one came from, kept index-aligned; buildFilterTags
     * refills both and the tap handler removes from both at the same position.
     */
    List<String> selectedLabels = new ArrayList<>();
    ArrayList<String> selectedKeys = new ArrayList<>(8);


    /**
     * Rebuilds both tag lists from filterParams in a fixed key order, then updates header spacing
     * and the strip. Empty values add nothing. Brand, series and model names containing "不限" are
     * skipped as well. Multi-value keys add one tag per comma-separated part, each paired with the
     * same key.
     */
    private void buildFilterTags() {
        selectedLabels.clear();
        selectedKeys.clear();
        String key = null;
        String value = null;
        key = "brandName";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value) && !value.contains("不限")) {
            selectedLabels.add(value);
            selectedKeys.add(key);
        }
        key = "level";
        value = filterParams.get(key);
        // Level is stored as a code and shown under the name AppUtils.findMainByAttachAlt returns;
        // no tag is added if that name is empty.
        value = AppUtils.findMainByAttachAlt(value);
        if (AppUtils.isNotEmpty(value)) {
            selectedLabels.add(value);
            selectedKeys.add(key);
        }
        key = "series_name";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value) && !value.contains("不限")) {
            selectedLabels.add(value);
            selectedKeys.add(key);
        }
        key = "modelName";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value) && !value.contains("不限")) {
            selectedLabels.add(value);
            selectedKeys.add(key);
        }
        key = "price";
        value = filterParams.get(key);
        // Example: "10-20" becomes the label "10-20万", while "30" becomes "30万以上". Either label is
        // also passed to Analytics.recordPrice. A value of "0" means no price filter and adds no
        // tag.
        if (AppUtils.isNotEmpty(value) && !value.equals("0")) {
            if (value.contains("-")) {
                selectedLabels.add(value + "万");
                Analytics.getInstance().recordPrice(value + "万");
            } else {
                selectedLabels.add(value + "万以上");
                Analytics.getInstance().recordPrice(value + "万以上");
            }
            selectedKeys.add(key);
        }
        key = "ignore_cities";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value)) {
            // Each blocked city id becomes its own tag: "屏蔽" followed by the city name. Ids whose
            // name is empty get no tag. The tap handler relies on this label shape to decide which
            // ids to keep.
            String temps[] = TextUtils.split(value, ",");
            for (String temp : temps) {
                String name = Data.getCityName(NumberUtils.toInt(temp));
                if (AppUtils.isNotEmpty(name)) {
                    selectedLabels.add("屏蔽" + name);
                    selectedKeys.add(key);
                }
            }
        }
        key = "mile";
        value = filterParams.get(key);
        // Mileage, age and displacement follow the same pattern: a range containing "-" gets a
        // plain unit suffix, and a single number gets a lower-bound suffix. "0" adds no tag.
        if (AppUtils.isNotEmpty(value) && !value.equals("0")) {
            if (value.contains("-")) {
                selectedLabels.add(value + "万公里");
            } else {
                selectedLabels.add(value + getString(R.string.filter_mile_only_min_mile));
            }
            selectedKeys.add(key);
        }
        key = "year";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value) && !value.equals("0")) {
            if (value.contains("-")) {
                selectedLabels.add(value + "年");
            } else {
                selectedLabels.add(value + getString(R.string.filter_year_only_min_year));
            }
            selectedKeys.add(key);
        }

        key = "liter";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value) && !value.equals("0")) {
            if (value.contains("-")) {
                selectedLabels.add(value + "L");
            } else {
                selectedLabels.add(value + "L及以上");
            }
            selectedKeys.add(key);
        }

        key = "engine";
        value = filterParams.get(key);
        // Only "0" and "1" produce an engine tag; any other value adds none.
        if (AppUtils.isNotEmpty(value)) {
            if (value.equals("0")) {
                selectedLabels.add("自然吸气");
                selectedKeys.add(key);
            } else if (value.equals("1")) {
                selectedLabels.add("涡轮增压");
                selectedKeys.add(key);
            }
        }
        key = "body_type";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value)) {
            String[] strings = value.split(",");
            for (String str : strings) {
                if (AppUtils.isNotEmpty(str)) {
                    selectedLabels.add(str);
                    selectedKeys.add(key);
                }
            }
        }
        key = "gear";
        value = filterParams.get(key);

        if (AppUtils.isNotEmpty(value)) {
            // Only "2" and "1" produce a gearbox tag.
            if (value.equals("2")) {
                selectedLabels.add("自动");
                selectedKeys.add(key);
            } else if (value.equals("1")) {
                selectedLabels.add("手动");
                selectedKeys.add(key);
            }
        }
        key = "driveType";
        value = filterParams.get(key);

        if (AppUtils.isNotEmpty(value)) {
            String labelStr = AppUtils.getDisplayValue(key, value);
            selectedLabels.add(labelStr);
            selectedKeys.add(key);
        }
        key = "ds";
        value = filterParams.get(key);

        if (AppUtils.isNotEmpty(value)) {
            // Only the four listed emission ranges add a label. The key is added for any non-empty
            // value.
            switch (value) {
                case "5":
                    selectedLabels.add("国五");
                    break;
                case "4-5":
                    selectedLabels.add("国四及以上");
                    break;
                case "3-5":
                    selectedLabels.add("国三及以上");
                    break;
                case "2-5":
                    selectedLabels.add("国二及以上");
                    break;
            }
            selectedKeys.add(key);
        }
        key = "sellerType";
        value = filterParams.get(key);
        value = AppUtils.getUserTypeName(value);
        if (AppUtils.isNotEmpty(value)) {
            selectedLabels.add(value);
            selectedKeys.add(key);
        }
        //颜色单独处理
        key = "color";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value)) {
            String[] colors = value.split(",");
            for (String color : colors) {
                selectedLabels.add(color);
                selectedKeys.add(key);
            }
        }
        //车源单独处理
        key = "carSource";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value)) {
            String[] carSources = value.split(",");
            for (String carSource : carSources) {
                // Only car-source parts that map to a non-empty display name become tags.
                if (AppUtils.isNotEmpty(AppUtils.convertAttachesToMains(carSource))) {
                    selectedLabels.add(AppUtils.convertAttachesToMains(carSource));
                    selectedKeys.add(key);
                }
            }
        }
        key = "makerType";
        value = filterParams.get(key);
        value = AppUtils.getOriginName(value);
        if (AppUtils.isNotEmpty(value)) {
            selectedLabels.add(value);
            selectedKeys.add(key);
        }
        key = "fuel_type";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value)) {
            String[] values = value.split(",");
            for (String v : values) {
                // Each fuel part is mapped to its display name, and parts with an empty name are
                // skipped.
                if (AppUtils.isNotEmpty(AppUtils.findOilMainByAttach(v))) {
                    selectedLabels.add(AppUtils.findOilMainByAttach(v));
                    selectedKeys.add(key);
                }
            }
        }
        //座位数
        key = "seatNumber";
        value = filterParams.get(key);
        if (AppUtils.isNotEmpty(value)) {
            String seatValue = AppUtils.getSeatMain(value);
            selectedLabels.add(seatValue);
            selectedKeys.add(key);
        }
        updateTagVisibility();
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * 根据已选标签更新相关视图的可见性和布局
     */
    private void updateTagVisibility() {
        // Picks two heights in dp: the list header, which leaves room for the bars drawn over the
        // list, and where the refresh spinner stops. With tags they are 86 and 131; without tags
        // they are 41 and 86.
        int actionPaddingHeight = 86;
        int topMarginHeight = 41;
        if (selectedLabels.size() > 0) {
            tagListView.setVisibility(View.VISIBLE);
            tagListContainer.setVisibility(View.VISIBLE);
            actionPaddingHeight = 86;
            topMarginHeight = 131;
        } else {
            tagListView.setVisibility(View.GONE);
            tagListContainer.setVisibility(View.GONE);
            actionPaddingHeight = 41;
            topMarginHeight = 86;
        }
        int topPadding = actionPaddingHeight;
        carAdapter.setHeaderHeight(topPadding);
        // The spinner end target is converted from dp to pixels for this screen's density.
        refreshLayout.setProgressViewEndTarget(true, UiUtils.dipToPx(this, (float) topMarginHeight));
    }

    /**
     * Loads the next near-list page on a plain thread. It copies filterParams, then the page, then
     * sortParams into a fresh map, and posts message 32 with the data or 14 with the error text.
     */
    private void loadNearCarList() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        carAdapter.setNoMoreData(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.putAll(filterParams);
                params.put("page", Integer.toString(nearPageIndex));
                params.putAll(sortParams);
                RestResult carResult = dataLoader.getNearCarList(params);
                if (carResult.isSuccess())
                    messageHandler.obtainMessage(32, carResult.getData()).sendToTarget();
                else {
                    messageHandler.obtainMessage(14, carResult.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Handles the title back icon, the subscribe button, the back-to-top button, the brand
        // selector and the list-mode switch.
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case R.id.tv_subscription_car:
                //订阅车源
                Intent intent = new Intent(this, NewBookCarActivity.class);
                // Sends the current filter map to the booking screen, where it is read as the
                // "carMap" extra.
                intent.putExtra("bookCarActivityType", 2);
                intent.putExtra("carMap", (Serializable) filterParams);
                startActivity(intent);
                break;
            case com.caltevio.activity.R.id.iv_top:
                // Going back to the top restores the sort bar, and the tag rows too if any tags
                // exist, because the scroll listener may have hidden them.
                sortLayout.setVisibility(View.VISIBLE);
                if (selectedLabels.size() > 0) {
                    tagListView.setVisibility(View.VISIBLE);
                    tagListContainer.setVisibility(View.VISIBLE);
                }
                carRecyclerView.scrollToPosition(0);
                topButton.setVisibility(View.GONE);
                break;
            case com.caltevio.activity.R.id.lin_brand:
                Intent brandIntent = new Intent(this, CarSelectorActivity.class);
                brandIntent.putExtra("enableNoLimit", true);
                brandIntent.putExtra("category", "default");
                brandIntent.putExtra("carSelectLevel", 2);
                // The selector's answer comes back in onActivityResult under request code 5000.
                startActivityForResult(brandIntent, 5000);
                break;
            case R.id.iv_switch:
                UiUtils.switchListMode(this, dataLoader, switchView, carRecyclerView, messageHandler);
                break;
        }
    }

    /**
     * Starts over from the first page with the current filters. If a load is running, it only
     * marks reloadPending and returns. The tags are rebuilt and the adapter cleared before the
     * task is created, so the task copies the filters as they are now.
     */
    private void reloadCarList() {
        if (isLoading) {
            // The running load is dropped when it ends and a reload starts in its place.
            reloadPending = true;
            return;
        }
        isLoading = true;
        isNearMode = false;
        buildFilterTags();
        // Reset to 0; the first-page result in case 13 raises it to 1.
        pageIndex = 0;
        noMoreData = false;
        carAdapter.clear();
        sortLayout.setVisibility(View.VISIBLE);
        ThreadUtils.execute(new CarListTask());
    }

    /**
     * Called by each normal-list result case right after isLoading is cleared. If a reload is
     * pending it starts that reload and returns true, and the caller then drops the stale result
     * without showing it.
     */
    private boolean runPendingReload() {
        if (!reloadPending)
            return false;
        reloadPending = false;
        reloadCarList();
        return true;
    }

    /**
     * Loads one more page. It is a no-op while any load runs, and the result arrives as message
     * 22.
     */
    private void loadCarPage(final int page) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        carAdapter.setNoMoreData(false);
        ThreadUtils.execute(new CarListTask(page));
    }

    /**
     * Applies worker results on the main thread. Messages that arrive after the activity starts
     * finishing are dropped, so no view is touched after it leaves.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SubscriptionCarListActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Result of a load-more. A null list shows a network error. An empty list marks
                // the end and returns early, which skips the super call. Otherwise the page
                // counter goes up and the items go to UiUtils.filterNewCars.
                case 22:
                    loadingDialog.dismissDialog();
                    isLoading = false;
                    if (runPendingReload())
                        break;
                    List dataItems = (List) msg.obj;
                    if (dataItems == null) {
                        showToast(R.string.network_error);
                        break;
                    } else {
                        pageIndex++;
                        if (dataItems.size() == 0) {
                            noMoreData = true;
                            carAdapter.setNoMoreData(true);
                            return;
                        }
                        UiUtils.filterNewCars(carRecyclerView, dataItems);
                        noMoreData = false;
                    }
                    break;
                // Any failed list or near-list request ends here. The loading flag is cleared
                // first, so the user can retry by pulling down.
                case 14:
                    loadingDialog.dismissDialog();
                    isLoading = false;
                    if (runPendingReload())
                        break;
                    refreshLayout.setRefreshing(false);
                    String errMsg = (String) msg.obj;
                    showMessage(errMsg);
                    break;
                // Posted when a first-page task starts, so the spinner shows even when no
                // pull-to-refresh triggered the load.
                case 23:
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                // First-page result. An empty list shows the empty view. Otherwise the count
                // banner is requested, which is allowed now that isLoading is false. Fewer than 20
                // items means there is nothing more to page through.
                case 13:
                    isLoading = false;
                    if (runPendingReload())
                        break;
                    refreshLayout.setRefreshing(false);
                    List items = (List) msg.obj;
                    if (items == null) {
                        showToast(R.string.network_error);
                    } else {
                        if (items.size() == 0) {
                            noItemView.setVisibility(View.VISIBLE);
                        } else {
                            loadCarCount();
                            noItemView.setVisibility(View.GONE);
                            pageIndex++;
                            carAdapter.resetLoadMore();
                            UiUtils.filterNewCars(carRecyclerView, items);
                            // Example: a first page of 12 items marks the adapter as finished,
                            // while 20 items leaves load-more enabled.
                            if (items.size() < 20) {
                                carAdapter.setNoMoreData(true);
                            }
                        }
                    }
                    break;
                case 25:
                    onPriceDismissed();
                    break;
                case 27:
                    // The message object replaces the whole sort map, then the list reloads with
                    // it.
                    sortParams = (Map<String, String>) msg.obj;
                    reloadCarList();
                    break;
                case 26:
                    //刷新车辆列表
                    List carItems = (List) msg.obj;
                    UiUtils.filterNewCars(carRecyclerView, carItems);
                    break;
                // Near-list page result. It appends the items, stops paging when fewer than 20
                // arrive and moves to the next near page.
                case 32:
                    isLoading = false;
                    List items2 = (List) msg.obj;
                    carAdapter.addItems(items2);
                    if (items2.size() < 20) {
                        carAdapter.setNoMoreData(true);
                        noMoreData = true;
                    }
                    nearPageIndex++;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One list request. Its parameters are copied from the activity's maps when the task is
     * constructed, on the calling thread, and the request itself runs on a worker. A first-page
     * task posts 23 and then 13; a load-more posts 22; either posts 14 on failure.
     */
    class CarListTask implements Runnable {
        private boolean isLoadMore = false;
        /**
         * First-page tasks keep page 1; the load-more constructor replaces it with the requested
         * page.
         */
        private int page = 1;
        // Built on the main thread, so later filter changes do not touch a running request.
        private final Map<String, String> params = new HashMap<>();

        CarListTask() {
            super();
            copyParams();
        }

        CarListTask(int pageNumber) {
            super();
            page = pageNumber;
            isLoadMore = true;
            copyParams();
        }

        /**
         * Merge order is filters, page, then sort. When no sort is set, "postDateSort" = "desc" is
         * written into the shared sortParams itself, so later requests keep that default too.
         */
        private void copyParams() {
            params.putAll(filterParams);
            params.put("page", Integer.toString(page));
            if (sortParams.size() == 0)
                sortParams.put("postDateSort", "desc");
            params.putAll(sortParams);
        }

        @Override
        public void run() {
            // Only a first-page load turns on the refresh spinner; load-more has its own footer.
            if (!isLoadMore) {
                messageHandler.obtainMessage(23).sendToTarget();
            }
            // Blocking request on the worker thread; its outcome goes back through messageHandler.
            RestResult carResult = dataLoader.getCarList(params);
            if (carResult.isSuccess()) {
                if (isLoadMore)
                    messageHandler.obtainMessage(22,
                            carResult.getData()).sendToTarget();
                else
                    messageHandler.obtainMessage(13,
                            carResult.getData()).sendToTarget();
            } else {
                messageHandler.obtainMessage(14,
                        carResult.getMessage()).sendToTarget();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks leave the filters unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5000:
                ModelInfo modelInfo;
                int brandId;
                int seriesId;
                int modelId;
                String modelName = "";
                String noLimit = data.getStringExtra("noLimit");
                String carName;
                // A "no limit" pick carries a label and may carry brand or series ids. An id of -1
                // is stored as 0, and the model is always 0. Example: brandId -1 and seriesId 7
                // store brand "0", series "7" and model "0".
                if (noLimit != null) {
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                    modelId = 0;
                    carName = noLimit;
                } else {
                    // A specific model pick takes the model's id and name from the ModelInfo
                    // extra.
                    modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    modelName = modelInfo.getName();
                    modelId = modelInfo.getId();
                    carName = modelInfo.getName();
                }
                // Every brand, series and model entry is overwritten, so a new pick fully replaces
                // the earlier selection before the reload rebuilds the tags.
                filterParams.put("carName", carName);
                filterParams.put("brand", "" + brandId);
                filterParams.put("series",  "" + seriesId);
                filterParams.put("model",  "" + modelId);
                filterParams.put("brandName", data.getStringExtra("brandName"));
                filterParams.put("series_name", data.getStringExtra("series_name"));
                filterParams.put("modelName", modelName);
                reloadCarList();
                break;
        }
    }

    @Override
    public void onFilterReset() {
    }

    @Override
    public void onFilterApplied(Map<String, Serializable> selectMap) {
        ModelInfo modelInfo = (ModelInfo) selectMap.get("modelInfo");
        if (modelInfo != null) {
            filterParams.put("model", String.valueOf(modelInfo.getId()));
            filterParams.put("modelName", modelInfo.getName());
        } else {
            filterParams.put("model", "0");
            filterParams.put("modelName", null);
        }
        int seriesId = AppUtils.toIntLimit(selectMap.get("seriesId"));
        if (seriesId > 0) {
            filterParams.put("series", String.valueOf(seriesId));
            filterParams.put("series_name", (String) selectMap.get("series_name"));

        } else {
            filterParams.put("series", "0");
            filterParams.put("series_name", null);
        }
        int brandId = AppUtils.toIntLimit(selectMap.get("brandId"));
        if (brandId > 0) {
            filterParams.put("brand", String.valueOf(brandId));
            filterParams.put("brandName", (String) selectMap.get("brandName"));

        } else {
            filterParams.put("brand", "0");
            filterParams.put("brandName", null);
        }
        reloadCarList();
    }

    @Override
    public void onPriceSelected(String price) {
        // Empty or "0" removes the price filter; any other value, such as "10-20", is stored as
        // given and shows up as a tag after the reload.
        if (AppUtils.isNotEmpty(price) && !price.equals("0"))
            filterParams.put("price", price);
        else
            filterParams.remove("price");
        reloadCarList();
    }

    @Override
    public void onPriceOpened() {
    }

    @Override
    public void onPriceDismissed() {
    }

    @Override
    public String getPageTitle() {
        return "筛选后车源";
    }
}
