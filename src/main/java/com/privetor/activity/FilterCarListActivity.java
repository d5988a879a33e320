/*
 * Shows a paged list of cars that match a filter map, with the active filters as removable tags.
 * The filter map is built in onCreate from a subscription or the launching intent's extras, and it
 * changes through tag taps, the price popup, sorting, the brand picker and the filter screen. Each
 * search runs on a background thread that posts its result to the handler by message number. The
 * loading and reloadPending flags keep one load running at a time. When a first page comes back
 * empty, paging switches to nearby cars. The filter map is saved as "FilterSearchMap" on resume
 * and after each tag removal, and an empty map is saved on destroy.
 */
package com.privetor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.adapter.CarFragmentTabAdapter;
import com.privetor.adapter.CarListAdapter;
import com.caltevio.component.NetHintView;
import com.privetor.component.PriceFilterCallback;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.SortMenuClickListener;
import com.privetor.data.CarInfo;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import app.network.ApiClient;
import app.net.HttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.privetor.util.AppUtils.*;

public class FilterCarListActivity extends NoFragmentActivity implements PriceFilterCallback {

    NetHintView netHint;
    TextView carCountText;

    CarFragmentTabAdapter tagAdapter;
    /**
     * How close to the end of the list a scroll must come before the next page is fetched. With 20
     * items, reaching visible position 14 loads more, because 14 + 6 >= 20.
     */
    private static final int PREFETCH_OFFSET = 6;
    private static final int FIRST_PAGE = 1;
    private String flag;
    /**
     * Number of search pages loaded so far. It is reset to 0 by loadFirstPage and incremented on
     * each successful first-page or next-page result, so the next request asks for pageIndex + 1.
     */
    private int pageIndex = 0;
    private boolean nearMode;
    /**
     * Page number for the nearby-car request. It is reset to 1 when a first page comes back empty,
     * and incremented after each nearby result.
     */
    private int nearPage = FIRST_PAGE;
    /**
     * Stops the scroll listener from asking for more pages once a page comes back empty or nearby
     * results fall short of 20.
     */
    private boolean noMoreData;

    private CarListAdapter carAdapter;
    /**
     * Current search criteria as string pairs. They are sent with every list and count request,
     * passed whole to the booking screens, and persisted by dataLoader.saveMap.
     */
    private Map<String, String> filterMap;
    /**
     * Sort parameters merged into each request after the filters, so on a clashing key the sort
     * value wins. They are replaced by the sort menu through message 27, or by the "sort" extra.
     */
    private Map<String, String> sortParams = new HashMap<>();

    /**
     * True from the start of a load until its result message is handled. While it is set, new
     * page, nearby and count requests are refused, tag taps are ignored, and loadFirstPage defers
     * itself through reloadPending.
     */
    private boolean loading;

    /**
     * Set when a new search is asked for while a load runs; that search starts when the load ends.
     */
    private boolean reloadPending;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView tagList;
    private LinearLayout filterButton;
    private View topButton;
    private ImageView switchButton;
    private View subButton;
    private int scrollY = 0;
    private View tagContainer;
    private PriceFilterPopup priceFilter;
    SubscribeInfo subscribeInfo;
    /**
     * Runs on the thread that created the activity and receives every background result. The
     * numbers are: 13 first page, 22 next page, 32 nearby page, 14 failure with a message, 23 show
     * the refresh spinner, 26 cars from elsewhere, 27 new sort map, and 25 price popup opened.
     * Messages that arrive after finish are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            // Only the four messages that end a load are intercepted here, so a pending search is
            // never started while another load is still in flight.
            if (reloadPending && (msg.what == 13 || msg.what == 14
                    || msg.what == 22 || msg.what == 32)) {
                // A new search was asked for while this load ran, so this result is dropped and
                // that search starts now.
                reloadPending = false;
                loading = false;
                loadFirstPage();
                return;
            }
            List<CarInfo> items;
            switch (msg.what) {
                // A null list means no data arrived. The count request goes out only after loading
                // is cleared, because loadCarCount refuses to run while a load is in progress.
                case 13: // first page loaded
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    items = (List<CarInfo>) msg.obj;
                    if (items == null) {
                        showToastRes(R.string.network_error);
                    } else {
                        loadCarCount();
                        // With no direct matches, the list shows its empty view and switches to
                        // nearby cars starting at page 1. The scroll listener then keeps calling
                        // loadNearCars instead of loadNextPage.
                        if (items.size() == 0) {
                            nearMode=true;
                            nearPage=1;
                            carAdapter.addEmptyView();
                            carAdapter.clear();
                            noMoreData = false;
                            loadNearCars();
                        } else {
                            pageIndex++;
                            carAdapter.removeEmptyView();
                            UiUtils.filterNewCars(recyclerView, items);
                            // A page shorter than 20 items is taken as the last one. For example,
                            // 12 results mark the adapter as having reached the end.
                            if (items.size() < 20) {
                                carAdapter.setReachedEnd(true);
                            }
                        }
                    }
                    netHint.setVisibility(View.GONE);
                    break;
                // The full-screen bad-network view is shown only when nothing is listed yet.
                // Otherwise the cars already shown stay, and the server message is shown as an
                // error.
                case 14: // loading failed
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    String message = (String) msg.obj;
                    if (carAdapter.getCars() == null
                            || carAdapter.getCars().size() == 0) {
                        netHint.showBadView();
                    } else {
                        showError(message);
                    }
                    break;
                // An empty next page marks the end and returns straight away, which also skips the
                // base handler call and the net-hint hiding below.
                case 22: // next page loaded
                    loading = false;
                    items = (List<CarInfo>) msg.obj;
                    if (items == null) {
                        showToastRes(R.string.network_error);
                    } else {
                        pageIndex++;
                        if (items.size() == 0) {
                            noMoreData = true;
                            carAdapter.setReachedEnd(true);
                            return;
                        }
                        UiUtils.filterNewCars(recyclerView, items);
                        noMoreData = false;
                    }
                    netHint.setVisibility(View.GONE);
                    break;
                // Sent by CarLoadTask before a first-page request, so pull-to-refresh and
                // programmatic reloads show the same spinner.
                case 23: // first page load started
                    if (!swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                    }
                    break;
                case 25:
                    onPriceOpened();
                    break;
                case 26:
                    items = (List<CarInfo>) msg.obj;
                    UiUtils.filterNewCars(recyclerView, items);
                    break;
                // The sort menu sends its new parameter map here, and a fresh search starts from
                // page one with it.
                case 27: // sort changed
                    sortParams = (Map<String, String>) msg.obj;
                    loadFirstPage();
                    break;
                // Nearby results are appended directly. A short page, under 20 items, ends nearby
                // paging by setting noMoreData.
                case 32: // nearby cars loaded
                    loading = false;
                    List<CarInfo> nearbyCars = (List<CarInfo>) msg.obj;
                    carAdapter.addCars(nearbyCars);
                    if (nearbyCars.size() < 20) {
                        carAdapter.setReachedEnd(true);
                        noMoreData = true;
                    }
                    nearPage++;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parallel lists in which index i of tagKeys names the filterMap key that produced the label
     * at index i of tagLabels. Multi-value filters such as color add one entry per value under the
     * same key, and the tap handler depends on this pairing.
     */
    List<String> tagLabels =  new ArrayList<>();
    ArrayList<String> tagKeys = new ArrayList<>(8);
    /**
     * Rebuilds both tag lists from filterMap in a fixed order, then shows or hides the tag bar and
     * adjusts the list header and refresh spinner offset to match. Related-list screens keep their
     * tags hidden, so nothing is built for them.
     */
    private void buildTags() {
        if (isFromRelatedList()) {
            return;
        }
        tagLabels.clear();
        tagKeys.clear();
        String brand = filterMap.get("brandName");
        // Brand, series and model values containing 不限 are treated as unset and produce no tag.
        if (isNotEmpty(brand) && !brand.contains("不限")) {
            tagLabels.add(brand);
            tagKeys.add("brandName");
        }
        String level = findMainByAttachAlt(filterMap.get("level"));
        if (isNotEmpty(level)) {
            tagLabels.add(level);
            tagKeys.add("level");
        }
        String series = filterMap.get("series_name");
        if (isNotEmpty(series) && !series.contains("不限")) {
            tagLabels.add(series);
            tagKeys.add("series_name");
        }
        String model = filterMap.get("modelName");
        if (isNotEmpty(model) && !model.contains("不限")) {
            tagLabels.add(model);
            tagKeys.add("modelName");
        }
        // A range such as "10-20" becomes "10-20万". A single value such as "30" becomes "30万以上".
        // "0" means no price limit and produces no tag.
        String maxPrice = filterMap.get("price");
        if (isNotEmpty(maxPrice) && !maxPrice.equals("0")) {
            if (maxPrice.contains("-")) {
                tagLabels.add(maxPrice + "万");
            } else {
                tagLabels.add(maxPrice + "万以上");
            }
            tagKeys.add("price");
        }
        // Each ignored city becomes its own tag, prefixed with 屏蔽. Its label is mapped to its
        // CityInfo in ignoredCities so a tap can remove that exact city from the JSON list. A city
        // with a blank city name falls back to its province name.
        String ignoreCities = filterMap.get("ignore_cities");
        ignoredCities.clear();
        if (isNotEmpty(ignoreCities)) {
            for (CityInfo cityInfo : parseCities(ignoreCities)) {
                String city = cityInfo.getCityName();
                if (isBlank(city)) {
                    city = cityInfo.getProvinceName();
                }
                city = "屏蔽"+city;
                tagLabels.add(city);
                ignoredCities.put(city,cityInfo);
                tagKeys.add("ignore_cities");
            }
        }
        String mile = filterMap.get("mile");
        if (isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                tagLabels.add(mile + "万公里");
            } else {
                tagLabels.add(mile + getString(R.string.filter_mile_only_min_mile));
            }
            tagKeys.add("mile");
        }
        String year = filterMap.get("year");
        if (isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                tagLabels.add(year + "年");
            } else {
                tagLabels.add(year
                        + getString(R.string.filter_year_only_min_year));
            }
            tagKeys.add("year");
        }
        String liter = filterMap.get("liter");
        if (isNotEmpty(liter) && !liter.equals("0")) {
            if (liter.contains("-")) {
                tagLabels.add(liter + "L");
            } else {
                tagLabels.add(liter + "L及以上");
            }
            tagKeys.add("liter");
        }
        String engine = filterMap.get("engine");
        if (isNotEmpty(engine)) {
            if (engine.equals("0")) {
                tagLabels.add("自然吸气");
                tagKeys.add("engine");
            } else if (engine.equals("1")) {
                tagLabels.add("涡轮增压");
                tagKeys.add("engine");
            }
        }
        String gear = filterMap.get("gear");
        if (isNotEmpty(gear)) {
            if (gear.equals("2")) {
                tagLabels.add("自动");
                tagKeys.add("gear");
            } else if (gear.equals("1")) {
                tagLabels.add("手动");
                tagKeys.add("gear");
            }
        }
        String driveType = filterMap.get("driveType");
        if (isNotEmpty(driveType)) {
            tagLabels.add(getDisplayValue("driveType", driveType));
            tagKeys.add("driveType");
        }
        String ds = filterMap.get("ds");
        if(isNotEmpty(ds)){
            tagLabels.add(getDisplayValue("ds", ds));
            tagKeys.add("ds");
        }
        String seller = getUserTypeName(filterMap.get("sellerType"));
        if (isNotEmpty(seller)) {
            tagLabels.add(seller);
            tagKeys.add("sellerType");
        }
        // A comma list such as "红,黑" yields two tags, both keyed "color". The tap handler later
        // rebuilds the list from whichever tags remain.
        String color = filterMap.get("color");
        if (isNotEmpty(color)) {
            String[] colors = color.split(",");
            for (String colorItem : colors) {
                tagLabels.add(colorItem);
                tagKeys.add("color");
            }
        }
        String country = filterMap.get("country");
        if (isNotEmpty(country)) {
            String[] countrys = country.split(",");
            for (String countryItem : countrys) {
                tagLabels.add(countryItem);
                tagKeys.add("country");
            }
        }
        // Car source and highlight values are converted to display names first. Items with no
        // display name are dropped, so they get no tag and cannot be removed from here.
        String carSource = filterMap.get("carSource");
        if (isNotEmpty(carSource)) {
            String[] sources = carSource.split(",");
            for (String sourceItem : sources) {
                if(isNotEmpty(convertAttachesToMains(sourceItem))){
                    tagLabels.add(convertAttachesToMains(sourceItem));
                    tagKeys.add("carSource");
                }

            }
        }
        String makerType = getOriginName(
                filterMap.get("makerType"));
        if (isNotEmpty(makerType)) {
            tagLabels.add(makerType);
            tagKeys.add("makerType");
        }
        String fuelType = filterMap.get("fuel_type");
        if (isNotEmpty(fuelType)) {
            String[] fuelTypes = fuelType.split(",");
            for (String fuelItem : fuelTypes) {
                if(isNotEmpty(findOilMainByAttach(fuelItem))){
                    tagLabels.add(findOilMainByAttach(fuelItem));
                    tagKeys.add("fuel_type");
                }
            }
        }
        String seatNumber = getSeatMain(filterMap.get("seatNumber"));
        if (isNotEmpty(seatNumber)) {
            tagLabels.add(seatNumber);
            tagKeys.add("seatNumber");
        }

        String highlightConfig = filterMap.get("highlightConfig");
        if (isNotEmpty(highlightConfig)) {
            String[] highlightConfigs = highlightConfig.split(",");
            for (String configItem : highlightConfigs) {
                String config = convertHighlightAttachesToMains(configItem);
                if(isNotEmpty(config)){
                    tagLabels.add(config);
                    tagKeys.add("highlightConfig");
                }
            }
        }
        // With no tags the bar is hidden, the header is 41 high and the spinner stops at 86dp.
        // With tags shown, both grow by 45, giving 86 and 131dp.
        if (tagLabels.size() <= 0) {
            findViewById(com.caltevio.activity.R.id.lv_tag_list).setVisibility(View.GONE);
            findViewById(R.id.ll_tag_list).setVisibility(View.GONE);
            carAdapter.setHeaderHeight(41);
            swipeRefresh.setProgressViewEndTarget(true, UiUtils.dipToPx(this, 86.0F));
        } else {
            findViewById(com.caltevio.activity.R.id.lv_tag_list).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tag_list).setVisibility(View.VISIBLE);
            carAdapter.setHeaderHeight(86);
            swipeRefresh.setProgressViewEndTarget(true, UiUtils.dipToPx(this, 131.0F));
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Sent with each list request as max_page_id. A first-page request resets it to empty, and a
     * successful first page stores back the value that was sent.
     */
    private String maxPageId = "";

    /**
     * Maps each displayed ignored-city label, such as "屏蔽" plus the city name, to the CityInfo it
     * came from. It is cleared on each buildTags run.
     */
    private ArrayMap<String,CityInfo> ignoredCities = new ArrayMap<>(10);

    /**
     * Drops from the ignore list any city whose id matches the current "city" filter, comparing
     * the id as a string. The key is removed altogether when the list ends up empty, so no empty
     * JSON array is stored.
     */
    private void removeIgnoredCity() {
        String city = filterMap.get("city");
        List<CityInfo> ignores = parseCities(filterMap.get("ignore_cities"));
        ArrayList<CityInfo> newList=new ArrayList<>(ignores);
        for(CityInfo item:ignores){
            if(String.valueOf(item.getId()).equals(city)){
                newList.remove(item);
            }
        }
        if (newList.isEmpty()) {
            filterMap.remove("ignore_cities");
        } else {
            filterMap.put("ignore_cities", JsonUtil.listToJson(newList));
        }
    }

    /**
     * Screens opened from a same-price or same-series list hide the tag bar and filter selector,
     * and they animate the car count into view instead of out.
     */
    private boolean isFromRelatedList() {
        return "car_detail_from_same_price_list".equals(flag)||
                "car_detail_from_same_series_list".equals(flag);
    }

    /**
     * Turns the stored JSON city list into a comma-separated id string for the request. For
     * example, cities with ids 5 and 9 give "5,9". Blank input gives an empty string.
     */
    private String joinCityIds(String ignore_cities) {
        if (isBlank(ignore_cities)) {
            return "";
        }
        Iterator<CityInfo> iterator = parseCities(ignore_cities).iterator();
        StringBuilder array = new StringBuilder();
        if (iterator.hasNext()) {
            array.append(iterator.next().getId());
        }
        while (iterator.hasNext()) {
            array.append(",");
            array.append(iterator.next().getId());
        }
        return array.toString();
    }

    /**
     * Returns a new mutable list, so callers can remove entries without touching filterMap. Blank
     * input gives an empty list.
     */
    private ArrayList<CityInfo> parseCities(String ignore_cities) {
        ArrayList<CityInfo> cities = new ArrayList<>();
        if (isBlank(ignore_cities)) {
            return cities;
        }
        cities.addAll((List<CityInfo>) JsonUtil.parseList(ignore_cities, new TypeToken<ArrayList<CityInfo>>(){}));
        return cities;
    }

    /**
     * Sets up the horizontal tag strip. Tapping a tag removes it together with its filter and then
     * starts a new search.
     */
    private void initTagAdapter() {

        tagAdapter = new CarFragmentTabAdapter(this, tagLabels);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tagList.setLayoutManager(layoutManager);
        tagAdapter.setOnItemClickListener((view, position) -> {
            // Tags are not removed during a load, because the search in flight was built from the
            // current filterMap.
            if (loading) return;
            String label = tagLabels.remove(position);
            if (tagLabels.size() == 0) {
                tagList.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
            }
            tagAdapter.notifyDataSetChanged();
            // The key is read at the same index before tagKeys is shrunk, so it still pairs with
            // the removed label.
            String tagKey = tagKeys.get(position);
            // Removing a brand also clears series and model. Removing a series clears the model,
            // and it drops the brand id when no brand tag is shown. Removing a price tag resets
            // the price popup's selection.
            switch (tagKey) {
                case "brandName":
                    filterMap.remove("brand");
                    filterMap.remove("series");
                    filterMap.remove("model");
                    filterMap.remove("series_name");
                    filterMap.remove("modelName");
                    break;
                case "series_name":
                    filterMap.remove("series");
                    filterMap.remove("model");
                    filterMap.remove("modelName");
                    if (!tagKeys.contains("brandName")) {
                        filterMap.remove("brand");
                    }
                    break;
                case "modelName":
                    filterMap.remove("model");
                    if (!tagKeys.contains("series_name")) {
                        filterMap.remove("series");
                    }
                    break;
                case "price":
                    priceFilter.setSelectedPrice("");
                    break;
                default:
            }
            tagKeys.remove(position);
            // Removes the whole key, including all values of a multi-value filter. The blocks
            // below put back the values whose tags remain, and they use the removed value for
            // ignored cities.
            String value = filterMap.remove(tagKey);
            // For example, with color tags 红 and 黑, tapping 红 leaves "color" = "黑". Tapping the
            // last color tag leaves the key absent.
            if ("color".equals(tagKey)) {
                StringBuilder valueBuilder = new StringBuilder("");
                for (int i = 0; i < tagLabels.size(); i++) {
                    if ("color".equals(tagKeys.get(i))) {
                        valueBuilder.append(tagLabels.get(i));
                        valueBuilder.append(",");
                    }
                }
                if (valueBuilder.length() > 0) {
                    valueBuilder.deleteCharAt(valueBuilder.length() - 1);
                    filterMap.put("color", valueBuilder.toString());
                }
            }
            if ("country".equals(tagKey)) {
                StringBuilder valueBuilder = new StringBuilder("");
                for (int i = 0; i < tagLabels.size(); i++) {
                    if ("country".equals(tagKeys.get(i))) {
                        valueBuilder.append(tagLabels.get(i));
                        valueBuilder.append(",");
                    }
                }
                if (valueBuilder.length() > 0) {
                    valueBuilder.deleteCharAt(valueBuilder.length() - 1);
                    filterMap.put("country", valueBuilder.toString());
                }
            }

            // Car source and highlight labels are mapped back to request values. Tags whose label
            // has no mapped value are skipped in the rebuilt list.
            if ("carSource".equals(tagKey)) {
                StringBuilder valueBuilder = new StringBuilder("");
                for (int i = 0; i < tagLabels.size(); i++) {
                    String attaches = findAttachByMain(tagLabels.get(i));

                    if ("carSource".equals(tagKeys.get(i))&&attaches!=null) {
                        valueBuilder.append(attaches);
                        valueBuilder.append(",");
                    }
                }
                if (valueBuilder.length() > 0) {
                    valueBuilder.deleteCharAt(valueBuilder.length() - 1);
                    filterMap.put("carSource", valueBuilder.toString());
                }
            }
            if ("highlightConfig".equals(tagKey)) {
                StringBuilder valueBuilder = new StringBuilder("");
                for (int i = 0; i < tagLabels.size(); i++) {
                    String attaches = findAttachByMainAlt(tagLabels.get(i));

                    if ("highlightConfig".equals(tagKeys.get(i))&&attaches!=null) {
                        valueBuilder.append(attaches);
                        valueBuilder.append(",");
                    }
                }
                if (valueBuilder.length() > 0) {
                    valueBuilder.deleteCharAt(valueBuilder.length() - 1);
                    filterMap.put("highlightConfig", valueBuilder.toString());
                }
            }
            // Remaining fuel labels are joined and converted back to booking values through
            // getBookingValue before they are stored.
            if ("fuel_type".equals(tagKey)) {
                StringBuilder valueBuilder = new StringBuilder("");
                for (int i = 0; i < tagLabels.size(); i++) {
                    if ("fuel_type".equals(tagKeys.get(i))) {
                        valueBuilder.append(tagLabels.get(i));
                        valueBuilder.append(",");
                    }
                }
                if (valueBuilder.length() > 0) {
                    valueBuilder.deleteCharAt(valueBuilder.length() - 1);
                    filterMap.put("fuel_type",
                            getBookingValue("fuel_type", valueBuilder.toString()));
                }
            } else if ("ignore_cities".equals(tagKey)) {
                List<CityInfo> ignores = parseCities(value);
                ignores.remove(ignoredCities.get(label));
                if (ignores.isEmpty()) {
                    filterMap.remove("ignore_cities");
                } else {
                    filterMap.put(tagKey, JsonUtil.listToJson(ignores));
                }
            }
            // The search starts before the reduced map is saved as "FilterSearchMap".
            loadFirstPage();
            dataLoader.saveMap("FilterSearchMap", filterMap);

        });
        tagList.setAdapter(tagAdapter);
    }

    /**
     * Starts a search from page one: it clears nearby mode, rebuilds the tags, resets the paging
     * counters and empties the list. During a load it only sets reloadPending, and the handler
     * runs it when that load finishes, so rapid changes collapse into one later search.
     */
    private void loadFirstPage() {
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        nearMode=false;
        buildTags();
        pageIndex=0;
        noMoreData = false;
        carAdapter.clear();
        ThreadUtils.execute(new CarLoadTask());
    }

    /**
     * Asks for the total match count with the same filters and shows it in an animated banner. The
     * count is skipped during a load, and ignored if a load has begun by the time the reply
     * arrives. A missing, blank or "0" count shows nothing.
     */
    private void loadCarCount() {
        if (loading) return;
            HttpClient.fromContext(this)
                    .addParams(filterMap)
                    .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                    .url("util/car/mixed_car_count")
                    .request(new HttpClient.HttpCallback<JsonArray>() {
                        @Override
                        public void onSuccess(JsonArray infoList) {
                            if (loading) {
                                return;
                            }
                            if(infoList==null||infoList.size()==0) return;
                            JsonElement jsonElement = infoList.get(0);
                            if(null!=jsonElement&&jsonElement.isJsonObject()){
                                JsonElement count = jsonElement.getAsJsonObject().get("count");
                                if(count==null) return;
                                String carCount = count.getAsString();
                                if (isBlank(carCount) || "0".equals(carCount)) {
                                    return;
                                }

                                showCarCount(carCount);
                            }
                        }
                    });
        }

    /**
     * Loads the given page through the shared CarLoadTask. Setting reachedEnd to false first lets
     * the adapter show loading for more while it runs.
     */
    private void loadNextPage(int pageIndex) {
        if (loading) return;
        loading = true;
        carAdapter.setReachedEnd(false);
        ThreadUtils.execute(new CarLoadTask(pageIndex));
    }

    /**
     * Fetches one page of nearby cars on a plain thread with the filters, nearPage and the sort
     * map. It posts 32 with the data, or 14 with the message on failure.
     */
    private void loadNearCars() {
        if (loading) return;
        loading = true;
        carAdapter.setReachedEnd(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> searchMap = new HashMap<>();
                searchMap.putAll(filterMap);
                searchMap.put("page", Integer.toString(nearPage));
                searchMap.putAll(sortParams);
                RestResult result = dataLoader.getNearCarList(searchMap);
                if (result.isSuccess()) {
                    handler.obtainMessage(32, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(14, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Sets the count text and plays a 500ms slide with a fade from 0.5 to full. When it ends, a
     * reverse is posted two seconds later. The reverse runnable is kept in the view's tag, so a
     * new count can cancel the pending reverse before the next animation starts.
     */
    private void showCarCount(String carCount) {
        carCountText.setText(carCount+"辆车");
        handler.removeCallbacks((Runnable) carCountText.getTag());
        carCountText.clearAnimation();

        ObjectAnimator oa ;
        // Related-list screens show the banner by sliding it down 51dp into place. Other screens
        // slide it 51dp down from where it sits.
        if(isFromRelatedList()){
            carCountText.setVisibility(View.VISIBLE);
             oa = ObjectAnimator.ofFloat(carCountText, "translationY",
                    -UiUtils.dipToPxFloat(this, 51.0f), 0);

        }else{
            oa = ObjectAnimator.ofFloat(carCountText, "translationY",
                    0, UiUtils.dipToPxFloat(this, 51.0f));
        }

        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(carCountText, "alpha", 0.5f, 1);


        oa.setRepeatCount(0);
        oa.setRepeatMode(ValueAnimator.REVERSE);

        fadeAnimator.setRepeatCount(0);
        fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(oa).with(fadeAnimator);
        // On API 26 and above the whole set reverses. Below that, each animator reverses on its
        // own, so the set's end listener does not fire again.
        Runnable postRunnable= ()->{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                animatorSet.reverse();
            } else {
                oa.reverse();
                fadeAnimator.reverse();
            }
        };
        carCountText.setTag(postRunnable);

        animatorSet.setInterpolator(new LinearInterpolator());

        // The one-argument end callback posts the delayed reverse. On newer platforms the
        // framework calls the two-argument form, which returns for a reverse run and forwards only
        // a forward run to the one-argument form, so the reverse is not re-posted in a loop.
        animatorSet.setDuration(500).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 一个参数方法");
                handler.postDelayed(postRunnable, 2000);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 两个参数方法 isReverse:" + isReverse);
                if(isReverse){
                    return;
                }
                super.onAnimationEnd(animation, isReverse);
            }

        });
        animatorSet.start();

    }


    /**
     * Background runnable for list pages. The first-page form also resets maxPageId and asks for
     * the spinner. Both forms build the request from filterMap and sortParams and post 13, 22 or
     * 14.
     */
    class CarLoadTask implements Runnable {
        private int page;
        private boolean loadMore;

        /**
         * Delegates to the page constructor with page 1, then sets loadMore to false, because that
         * constructor sets it to true.
         */
        CarLoadTask() {
            this(FIRST_PAGE);
            loadMore = false;
        }

        CarLoadTask(int pageIndex) {
            page = pageIndex;
            loadMore = true;
        }

        @Override
        public void run() {

            if (!loadMore) {
                maxPageId = "";
                handler.obtainMessage(23).sendToTarget();
            }

            Map<String, String> searchMap = new HashMap<>();
            searchMap.putAll(filterMap);
            searchMap.put("page", Integer.toString(page));
            if (sortParams.size() == 0) {
                sortParams.put("", "");
            }
            searchMap.putAll(sortParams);
            // The stored ignore list is JSON, but the request carries only the comma-joined ids.
            String remove = searchMap.remove("ignore_cities");
            searchMap.put("ignore_cities", joinCityIds(remove));
            searchMap.put("max_page_id", maxPageId);

            RestResult result = dataLoader.getCarList(searchMap);
            if (result.isSuccess()) {
                if (loadMore) {
                    handler.obtainMessage(22,
                            result.getData()).sendToTarget();
                } else {
                    maxPageId = searchMap.get("max_page_id");
                    handler.obtainMessage(13,
                            result.getData()).sendToTarget();
                }
            } else {

                handler.obtainMessage(14,
                        result.getMessage()).sendToTarget();
            }
        }

    }

    /**
     * Applies brand, series and model picks from the filter callback. A missing pick stores id "0"
     * and a null name, then a new search starts.
     */
    @Override
    public void onFilterApplied(Map<String, Serializable> keyMap) {
        ModelInfo model = (ModelInfo) keyMap.get("modelInfo");
        if (model != null) {
            filterMap.put("model", String.valueOf(model.getId()));
            filterMap.put("modelName", model.getName());
        } else {
            filterMap.put("model", "0");
            filterMap.put("modelName", null);
        }
        // Serializable ids are converted with toIntLimit, and only positive results count as
        // chosen.
        int seriesId = toIntLimit(keyMap.get("seriesId"));
        if (seriesId > 0) {
            filterMap.put("series", String.valueOf(seriesId));
            filterMap.put("series_name", (String) keyMap.get("series_name"));
        } else {
            filterMap.put("series", "0");
            filterMap.put("series_name", null);
        }
        int brandId = toIntLimit(keyMap.get("brandId"));
        if (brandId > 0) {
            filterMap.put("brand", String.valueOf(brandId));
            filterMap.put("brandName", (String) keyMap.get("brandName"));
        } else {
            filterMap.put("brand", "0");
            filterMap.put("brandName", null);
        }
        loadFirstPage();
    }

    @Override
    public void onFilterReset() {

    }

    @Override
    public void onPriceOpened() {

    }

    @Override
    public void onPriceDismissed() {

    }

    /**
     * An empty or "0" price removes the price filter, so neither the request nor the tags carry a
     * price limit.
     */
    @Override
    public void onPriceSelected(String maxPrice) {
        if (isNotEmpty(maxPrice) && !maxPrice.equals("0")) {
            filterMap.put("price", maxPrice);
        } else {
            filterMap.remove("price");
        }
        loadFirstPage();
    }

    /**
     * Result codes other than RESULT_OK leave the filters unchanged. Request 1 is the full filter
     * screen and 5000 is the car selector.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The filter screen's result replaces every filter. The city name is looked up
                // from the returned province and city ids, then each non-blank extra is copied in,
                // and the price popup is synced before the search.
                filterMap.clear();
                int cityIdInt = toIntLimit(data.getStringExtra("city"));
                String cityName = Data.getCityName(
                        toIntLimit(data.getStringExtra("prov")),
                        cityIdInt);
                filterMap.put("cityName", cityName);
                Bundle extras = data.getExtras();
                for (String key : extras.keySet()) {
                    String value = data.getStringExtra(key);
                    if (isBlank(value)) continue;
                    filterMap.put(key, value);
                }
                priceFilter.setSelectedPrice(data.getStringExtra("price"));
                loadFirstPage();

                break;
            case 5000:
                String isNoBrand = data.getStringExtra("noLimit");
                String carName;
                String modelName;
                int brandId;
                int seriesId;
                int modelId;
                // Without the noLimit extra, a specific model was picked, so the ids and names
                // come from the returned ModelInfo. With it, the brand or series was chosen
                // without a model, a -1 id becomes 0, and the noLimit text is used as the car
                // name.
                if (isNoBrand == null) {
                    ModelInfo model = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    modelName = model.getName();
                    modelId = model.getId();
                    carName = model.getName();

                } else {
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                    modelName = "";
                    modelId = 0;
                    carName = isNoBrand;
                }
                filterMap.put("carName", carName);
                filterMap.put("brand", brandId + "");
                filterMap.put("series", seriesId + "");
                filterMap.put("model", modelId + "");
                filterMap.put("brandName", data.getStringExtra("brandName"));
                filterMap.put("series_name", data.getStringExtra("series_name"));

                filterMap.put("modelName", modelName);
                loadFirstPage();
                break;
            default:
                break;
        }

    }

    @Override
    public String getTitleText() {
        return "筛选后车源";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Routes taps for the brand picker, the booking and filter screens, reload, back, list-mode
     * switch, scroll-to-top and the login-gated subscribe button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_brand:
                String category = "default";
                Intent intent = new Intent(FilterCarListActivity.this,
                        CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", category);
                intent.putExtra("carSelectLevel", 2);
                startActivityForResult(intent, 5000);
                break;
            case R.id.tv_subscription_car:
                Intent subIntent = new Intent(this, NewBookCarActivity.class);
                subIntent.putExtra("bookCarActivityType", 2);
                subIntent.putExtra("carMap", (Serializable) filterMap);
                startActivity(subIntent);
                break;
            case R.id.lin_filter:
                onPriceOpened();
                if(null!=flag) {
                    switch (flag) {
                        case "car_detail_from_assess_taoche":
                            EventTracker.getInstance().trackAdvancedFilterEnter("估值报告-全网淘车");
                            break;
                        case "car_detail_from_accurate_taoche":
                            EventTracker.getInstance().trackAdvancedFilterEnter("精准定价报告-车源列表");
                            break;
                    }
                }

                // The filter screen receives the current filterMap and returns the new criteria to
                // onActivityResult under request 1.
                Intent bookCarIntent = new Intent(FilterCarListActivity.this,
                        NewBookCarActivity.class);
                bookCarIntent.putExtra("bookCarActivityType", 3);
                bookCarIntent.putExtra("carMap", (Serializable) filterMap);
                startActivityForResult(bookCarIntent, 1);
                break;
            case com.caltevio.activity.R.id.reload:
                netHint.setVisibility(View.GONE);
                loadFirstPage();
                break;
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case R.id.iv_switch:
                UiUtils.switchListMode(this, dataLoader, switchButton, recyclerView, handler);
                break;
            case com.caltevio.activity.R.id.iv_top:
                recyclerView.scrollToPosition(0);
                topButton.setVisibility(View.GONE);
                break;
            case R.id.iv_sub:
                // The subscribe screen opens only when the network is available and LoginHelper
                // reports a logged-in user, passing the current filters.
                if (!AppUtils.isNetworkAvailable(this)) {
                    showError(getString(R.string.network_error_new));
                    return;
                } else {

                    LoginHelper.loginWithListener(this, new LoginCallback() {
                        @Override
                        public void isLogin() {
                            Intent subIntent = new Intent(FilterCarListActivity.this,
                                    NewBookCarActivity.class);
                            subIntent.putExtra("bookCarActivityType", 2);
                            subIntent.putExtra("carMap", (Serializable) filterMap);
                            startActivity(subIntent);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Binds the views and listeners, builds filterMap from a SubscribeInfo extra or from the other
     * extras, sets up the price popup and tags, then starts the first search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_car);
        findViewById(com.ralrevel.gdmm.R.id.line).setVisibility(View.GONE);
        setTitleBar("车源列表",R.drawable.left_arrow,0);
        ImageButton back = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        back.setOnClickListener(this);
        netHint = (NetHintView) findViewById(com.caltevio.activity.R.id.net_hint);
        netHint.setBadReloadClick(this);
        filterButton = (LinearLayout) findViewById(R.id.lin_filter);
        filterButton.setOnClickListener(this);
        carCountText = (TextView) findViewById(R.id.tv_car_count);

        tagList = (RecyclerView) findViewById(com.caltevio.activity.R.id.lv_tag_list);
        tagContainer = findViewById(R.id.ll_tag_list);
        topButton = findViewById(com.caltevio.activity.R.id.iv_top);
        subButton = findViewById(R.id.iv_sub);
        topButton.setOnClickListener(this);
        subButton.setOnClickListener(this);

        final TextView tvSort = (TextView) findViewById(com.caltevio.activity.R.id.tv_sort);
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        switchButton.setOnClickListener(this);
        LinearLayout lSort = (LinearLayout) findViewById(com.caltevio.activity.R.id.lin_sort);
        final ImageView ivSort = (ImageView) findViewById(com.caltevio.activity.R.id.iv_sort);
        lSort.setOnClickListener(new SortMenuClickListener(this, handler, tvSort,
                ivSort));
        LinearLayout brandLayout = (LinearLayout) findViewById(R.id.lin_brand);
        brandLayout.setOnClickListener(this);
        View priceLayout = findViewById(com.caltevio.activity.R.id.lin_price);
        swipeRefresh = (SwipeRefreshLayout) findViewById(com.caltevio.activity.R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.orange);

        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        loadFirstPage();
                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.car_list);
        // Tracks the total scroll to show the back-to-top button, and starts the next page or
        // nearby page when near the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx == 0 && dy == 0) {
                    return;
                }

                // The button shows only while the list sits below its top and the user scrolls
                // upward. Any downward scroll hides it.
                scrollY += dy;
                if (scrollY > 0 && dy < 0) {
                    topButton.setVisibility(View.VISIBLE);
                } else {
                    topButton.setVisibility(View.GONE);
                }

                synchronized (this) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (noMoreData || loading) return;
                    // For example, with 40 items, reaching visible position 34 triggers the next
                    // load, because 34 + 6 >= 40.
                    if (lastVisibleItem + PREFETCH_OFFSET >= totalItemCount) {
                        if(nearMode){
                            loadNearCars();
                        }else{
                            loadNextPage(pageIndex + 1);
                        }
                    }
                }
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        carAdapter = new CarListAdapter(this);
        carAdapter.showHeader();
        carAdapter.hideFooter();
        carAdapter.setSubscriptionClickListener(this);
        recyclerView.setAdapter(carAdapter);
        filterMap = new HashMap<String, String>();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("showSub", false)) {
            subButton.setVisibility(View.VISIBLE);
        } else {
            subButton.setVisibility(View.GONE);
        }
        // A non-empty sort map from the caller sets the label and becomes the initial sort
        // parameters. Otherwise the label reads 默认排序.
        HashMap<String, String> sort = (HashMap<String, String>) intent
                .getSerializableExtra("sort");
        if (sort != null && sort.size() > 0) {
            UiUtils.showSortLabel(sort, tvSort, ivSort);
            sortParams = sort;
        } else {
            tvSort.setText("默认排序");
        }
        flag = intent.getStringExtra("flag");
        carAdapter.setSourceTag(flag);
        Object subInfo = intent.getSerializableExtra("subscribeInfo");
        if (subInfo != null) {
            subscribeInfo = (SubscribeInfo) subInfo;
            Map<String, String> subMap = new HashMap<>();
            subMap.put("subKey", subscribeInfo.getSubKey());
            subMap.put("city", subscribeInfo.getCityId());
            subMap.put("prov", subscribeInfo.getProvId());
            subMap.put("brand", subscribeInfo.getBrandId());
            subMap.put("series", subscribeInfo.getSeriesId());
            subMap.put("model", subscribeInfo.getModelId());
            subMap.put("engine", subscribeInfo.getEngineType());
            subMap.put("gear", subscribeInfo.getGearType());
            subMap.put("mile", subscribeInfo.getCarMile());
            subMap.put("year", subscribeInfo.getCarAge());
            subMap.put("price", subscribeInfo.getCarPrice());
            subMap.put("liter", subscribeInfo.getCarLiter());
            subMap.put("ds", subscribeInfo.getStandard());
            subMap.put("sellerType", subscribeInfo.getSellerType());
            subMap.put("level", subscribeInfo.getLevel());
            subMap.put("color", subscribeInfo.getColor_());
            subMap.put("makerType", subscribeInfo.getMade_());
            subMap.put("brandName", subscribeInfo.getBrandName());
            subMap.put("series_name", subscribeInfo.getSeriesName());
            subMap.put("modelName", subscribeInfo.getModelName());
            subMap.put("carName", subscribeInfo.getTitle());
            filterMap.putAll(subMap);
        } else {
            // Each extra is stored through String.valueOf. Alternate caller keys such as
            // seriesName, carAge, cityId, provId, brandId and seriesId are then moved to the keys
            // the request uses.
            Bundle extra = intent.getExtras();
            if (extra != null) {
                for (String key : extra.keySet()) {
                    String value = String.valueOf(extra.get(key));
                    if (isNullOrEmpty(value)) continue;
                    filterMap.put(key, value);
                }
                String value = filterMap.remove("seriesName");
                if (isNotEmpty(value)) filterMap.put("series_name", value);
                value = filterMap.remove("carAge");
                if (isNotEmpty(value)) filterMap.put("year", value);
                value = filterMap.remove("cityId");
                if (isNotEmpty(value)) filterMap.put("city", value);
                value = filterMap.remove("provId");
                if (isNotEmpty(value)) filterMap.put("prov", value);
                value = filterMap.remove("brandId");
                if (isNotEmpty(value)) filterMap.put("brand", value);
                value = filterMap.remove("seriesId");
                if (isNotEmpty(value)) filterMap.put("series", value);
            }
        }
        // The ds value is replaced by its normalized form when normalizeRange returns one, and
        // otherwise left as it came.
        if (filterMap.containsKey("ds")) {
            String ds = normalizeRange(filterMap.get("ds"));
            if (ds != null) filterMap.put("ds", ds);
        }

        // The popup starts with the incoming price filter and reports changes back through this
        // activity's PriceFilterCallback methods.
        priceLayout.setOnClickListener(priceFilter = new PriceFilterPopup(this,
                filterMap.get("price"), this));
        TextView titleView = (TextView) findViewById(butterknife.R.id.title);
        String title = intent.getStringExtra("title");
        if (isNotEmpty(title)) {
            titleView.setText(title);
        }
        initTagAdapter();
        // Related-list screens hide the tag strip, selector bar and count banner, and shrink the
        // list header to 1.
        if (isFromRelatedList()) {
            // 隐藏筛选标签和筛选按钮
            findViewById(com.caltevio.activity.R.id.lv_tag_list).setVisibility(View.GONE);
            findViewById(com.caltevio.activity.R.id.selector).setVisibility(View.GONE);
            carAdapter.setHeaderHeight(1);
            carCountText.setVisibility(View.GONE);
        }
        loadFirstPage();

    }

    /**
     * An empty map is stored on destroy, so a later read does not see this screen's filters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataLoader.saveMap("FilterSearchMap", new HashMap<>());
    }

    /**
     * Saves the current filters as "FilterSearchMap" each time the screen becomes active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dataLoader.saveMap("FilterSearchMap", filterMap);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
