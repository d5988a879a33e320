/*
 * Shows a paged list of car dealers filtered by sort order, brand and series, price range and the
 * stored home city. All filter state lives in the shared `filters` map. `initFilters` restores
 * that map from a JSON string kept under `LOAD_MAP_KEY`. Each `reload` rebuilds the removable tag
 * row, resets paging, bumps `loadGeneration`, requests page 1 and saves the map again.
 * `requestSellers` sends the whole map plus a sign built from the page and filter values. Its
 * callbacks drop any reply whose captured generation is no longer current. Scrolling near the end
 * fetches the next page, and a city change reloads at once or waits until the fragment becomes
 * visible.
 */
package com.caltevio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.CarSelectorActivity;
import com.caltevio.activity.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.component.HorizontalListView;
import com.privetor.component.ListFooterLoader;
import com.privetor.component.NewEnergyPriceFilterPopup;
import com.privetor.component.SingleSelectPopup;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.SellerListInfo;
import com.privetor.data.TwoInfo;
import app.net.HttpClient;
import com.privetor.util.Analytics;
import com.privetor.util.SpUtils;
import com.privetor.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tz.crypt.Crypt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.privetor.fragment.BaseFragment;
import com.privetor.data.DataLoader;

/**
 * Listens on the "share" preferences file; the listener is registered in `initViews` and removed
 * in `onDestroy`, so changes arriving between those calls can trigger reloads.
 */
public class SellerFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preferences key holding `filters` as a Gson JSON map; it is read once in `initFilters` and
     * rewritten at the end of every `reload`.
     */
    private static final String LOAD_MAP_KEY = "sellerLoadMap";

    @BindView(R.id.tv_sort) TextView tvSort;
    @BindView(R.id.iv_sort) ImageView ivSort;
    @BindView(R.id.lin_sort) LinearLayout linSort;
    @BindView(R.id.tv_brand) TextView tvBrand;
    @BindView(R.id.iv_brand) ImageView ivBrand;
    @BindView(R.id.lin_brand) LinearLayout linBrand;
    @BindView(R.id.tv_price) TextView tvPrice;
    @BindView(R.id.iv_price) ImageView ivPrice;
    @BindView(R.id.lin_price) LinearLayout linPrice;
    @BindView(R.id.selector) LinearLayout selector;
    @BindView(R.id.lv_tag_list) HorizontalListView lvTagList;
    @BindView(R.id.tag_line) View tagLine;
    @BindView(R.id.lv_seller) ListView lvSeller;
    @BindView(R.id.refresh) SwipeRefreshLayout refresh;
    @BindView(R.id.no_seller) LinearLayout noSeller;

    private BaseAdapter sellerAdapter;
    private ArrayList<SellerListInfo> sellers = new ArrayList<>();
    /**
     * One-based page to request next: `reload` sets it to 1, near-end scrolling increments it, and
     * a failed request for a later page decrements it again.
     */
    private int page;
    /**
     * Incremented by every `reload`; each request captures the value, and its callbacks return
     * early if it has changed, so a late reply for an old filter set neither replaces nor appends
     * to the list.
     */
    private int loadGeneration;
    /**
     * Set when the city preference changes while the fragment is hidden; `setUserVisibleHint`
     * clears it and reloads once the fragment is shown.
     */
    boolean needsReload = false;
    /**
     * Backing list of the tag row's `ArrayAdapter`; `updateTags` clears and refills this same
     * instance so the adapter sees the new tags after `notifyDataSetChanged`.
     */
    List<TwoInfo> tagInfos = new ArrayList<>();
    /**
     * Becomes false once a page returns fewer than 20 dealers; only `reload` sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * True from `requestSellers` until a current-generation callback arrives; while true, scroll
     * paging and tag clicks are ignored.
     */
    boolean loading = false;
    /**
     * Holds the request keys (sort, price, brand_id, series_id, city_id, prov_id) and the display
     * keys (priceName, brandName, series_name); the whole map is sent as request parameters.
     */
    HashMap<String, String> filters = new HashMap<>();
    private ListFooterLoader loadingHelper;

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seller, container, false);
    }

    @Override public void initViews() {
        ButterKnife.bind(this, rootView);
        initFilters();
        setupSellerList();
        // Must run after `initFilters`, which restores the filters and sets the tag adapter that
        // `updateTags` casts, and after `setupSellerList`, which creates `loadingHelper` and the
        // list adapter.
        reload();

        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    @Override public void onDestroy() {
        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs all three conditions: `setUserVisibleHint` can be called before the view exists,
        // and a reload with no pending city change would refetch for nothing.
        if (isVisibleToUser && isVisible() && needsReload) {
            needsReload = false;
            reload();
        }
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the home-city key reacts; changes to any other key in the "share" file are ignored.
        switch (key) {
            case "HomeLeftTopCityName":
                if (getUserVisibleHint() && isVisible()) {
                    reload();
                } else {
                    needsReload = true;
                }
                break;
        }
    }

    NewEnergyPriceFilterPopup priceFilter;
    private SingleSelectPopup sortPopup;

    private void initFilters() {
        priceFilter = new NewEnergyPriceFilterPopup(getActivity(), this::onPriceSelected);
        priceFilter.setSelectedRange(filters.get("price"));
        linPrice.setOnClickListener(priceFilter);
        sortPopup = new SingleSelectPopup(getActivity(), Constant.sellerSortItem) {
            @Override public void onItemSelected(TwoInfo info) {
                if (info != null) {
                    filters.put("sort", info.getAttach());
                    reload();
                }else{
                    ivSort.setImageResource(R.drawable.down_arrow);
                }
            }
        };
        // A null result from Gson falls through to the defaults branch, which seeds empty brand,
        // series and price filters and "default_sort".
        HashMap<String, String> map = new Gson().fromJson(SpUtils.getString(getActivity(), LOAD_MAP_KEY), new TypeToken<HashMap<String, String>>() {}.getType());
        if (map != null) {
            // A stored sort of "onsale_count_sort" is swapped for "default_sort" before the map is
            // merged, so that value is never restored.
            if ("onsale_count_sort".equals(map.get("sort"))) {
                map.put("sort", "default_sort");
            }
            filters.putAll(map);
        } else {
            filters.put("sort", "default_sort");
            filters.put("price", "");
            filters.put("brand_id", "");
            filters.put("series_id", "");
        }

        // The sort label takes the main text of the item whose attach value equals the current
        // sort; if nothing matches, the label keeps its layout text.
        for (TwoInfo info : Constant.sellerSortItem) {
            if (info.getAttach().equals(filters.get("sort"))) {
                tvSort.setText(info.getMain());
            }
        }

        setupTagList();
    }

    private void onPriceSelected(String price) {
        MobclickAgent.onEvent(getActivity(), "shops_filter_price");
        // For example, "5-10" stores priceName "5-10万" and "30" stores "30万以上". Null, empty or "0"
        // becomes an empty price, so `updateTags` shows no price tag, and priceName keeps its old
        // value.
        if (AppUtils.isNotEmpty(price) && !price.equals("0")) {
            // a range such as "5-10" or a lower bound such as "30"
            if (price.contains("-")) {
                filters.put("priceName", price + "万");
                Analytics.getInstance().trackPriceFilter(price + "万");
            } else {
                filters.put("priceName", price + "万以上");
                Analytics.getInstance().trackPriceFilter(price + "万以上");
            }
        } else {
            price = "";
            Analytics.getInstance().trackPriceFilter("不限");
        }
        filters.put("price", price);
        reload();
    }

    private void setupTagList() {
        lvTagList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.select_item, R.id.tv_select, tagInfos));
        lvTagList.setOnItemClickListener(this::onTagClick);
    }

    /**
     * The tag's attach value is the filter key it clears; `updateTags` gives brand and series tags
     * their name key as the other value, which is cleared as well.
     */
    private void onTagClick(AdapterView<?> parent, View view, int position, long id) {
        if (!loading) {
            // clicking a tag clears the filter it stands for
            TwoInfo info = tagInfos.get(position);
            filters.put(info.getAttach(), "");
            if ("price".equals(info.getAttach())) {
                priceFilter.setSelectedRange("");
            } else if ("brand_id".equals(info.getAttach())) {
                // A brand tag also clears the series id and name, so removing a brand never leaves
                // its series filter or series tag behind.
                filters.put("series_id", "");
                filters.put("series_name", "");
            }
            if (AppUtils.isNotEmpty(info.getOther())) {
                filters.put(info.getOther(), "");
            }
            reload();
        }
    }

    private void setupSellerList() {
        sellerAdapter = new AbstractListAdapter<SellerListInfo>(getActivity(), sellers, R.layout.item_seller) {
            @Override public void convert(ViewHolder holder, SellerListInfo item) {
                // Only the string "1" shows the certified or top badge; any other value, including
                // null, hides it.
                holder.getView(R.id.certified).setVisibility("1".equals(item.getIs_certified()) ? View.VISIBLE : View.GONE); //认证
                holder.getView(R.id.top).setVisibility("1".equals(item.getIs_top()) ? View.VISIBLE : View.GONE);
                //主营品牌
                if (AppUtils.isNotEmpty(item.getOnsale_brands())) {
                    holder.getView(R.id.tv_brand).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_brand, "主营品牌：" + item.getOnsale_brands());
                } else {
                    holder.getView(R.id.tv_brand).setVisibility(View.GONE);
                }

                holder.setText(R.id.tv_seller_name, item.getDealer_name());
                holder.setText(R.id.tv_grade, item.getDealer_score());
                holder.setText(R.id.tv_credit, item.getDealer_credit());
                holder.setText(R.id.tv_address, item.getAddress());
            }
        };
        lvSeller.setAdapter(sellerAdapter);
        refresh.setColorSchemeResources(R.color.orange);
        refresh.setOnRefreshListener(this::reload);
        lvSeller.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the last visible row is exactly three before the end of the
                // count, so with 20 rows the next page loads when position 17 is last visible. The
                // `loading` guard keeps repeated scroll events from sending duplicate requests.
                if (!loading && view.getLastVisiblePosition() == view.getCount() - 3) {
                    if (hasMore) {
                        // The page is advanced before the request; `onFailed` rolls it back so the
                        // next near-end scroll asks for the same page again.
                        page++;
                        requestSellers();
                        loadingHelper.showFooterLoading("拼命获取更多车商中...");
                    }
                }
            }
        });
        lvSeller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips clicks on positions past the dealer data, such as a footer row, before
                // indexing `sellers`.
                if(position<sellers.size()) {
                    if ("1".equals(sellers.get(position).getIs_top())) {
                        MobclickAgent.onEvent(getContext(), "browse_shops_list_promotion");
                        Analytics.getInstance().onListClick("商家列表");
                    }

                    Analytics.getInstance().onShopPageView("商家页");

                    MobclickAgent.onEvent(getContext(), "shops_store");
                    Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                    intent.putExtra("url",sellers.get(position).getDetail_url());
                    intent.putExtra("title", "商家店铺");
                    startActivity(intent);
                }
            }
        });
        // Created after the scroll listener is attached, but before any scroll or request callback
        // can call it, because `initViews` calls `reload` only after this method.
        loadingHelper=new ListFooterLoader(lvSeller);
    }

    /**
     * `updateTags` runs first so the tag row matches `filters`. The generation bump invalidates
     * any request still in flight. The map is saved after `requestSellers`, so the stored JSON
     * also holds the city_id and prov_id it writes.
     */
    final void reload() {
        updateTags();
        hasMore = true;
        page = 1;
        loadGeneration++;
        if (noSeller.getVisibility() == View.VISIBLE) {
            noSeller.setVisibility(View.GONE);
        }
        // Pull-to-refresh has already started the spinner; for other reloads this turns it on, and
        // the current-generation callback turns it off.
        if (!refresh.isRefreshing()) refresh.setRefreshing(true);
        requestSellers();
        SpUtils.putString(getActivity(), LOAD_MAP_KEY, new Gson().toJson(filters));
    }

    /**
     * Tags appear in a fixed order: brand, series, then price. Each shows the matching name key,
     * and the whole row and its divider hide when no filter is set.
     */
    private void updateTags() {
        tagInfos.clear();
        if(AppUtils.isNotEmpty(filters.get("brand_id"))){
            tagInfos.add(new TwoInfo(filters.get("brandName"),"brand_id","brandName"));
        }
        if(AppUtils.isNotEmpty(filters.get("series_id"))) {
            tagInfos.add(new TwoInfo(filters.get("series_name"), "series_id", "series_name"));
        }
        if (AppUtils.isNotEmpty(filters.get("price"))) {
            tagInfos.add(new TwoInfo(filters.get("priceName"), "price"));
        }
        if (tagInfos.size() > 0) {
            lvTagList.setVisibility(View.VISIBLE);
            tagLine.setVisibility(View.VISIBLE);
        } else {
            lvTagList.setVisibility(View.GONE);
            tagLine.setVisibility(View.GONE);
        }
        ((BaseAdapter) lvTagList.getAdapter()).notifyDataSetChanged();
    }

    private void requestSellers() {
        loading = true;
        // Copies of the page and generation taken now; the callbacks compare against these and not
        // the fields, which may have changed by the time the reply arrives.
        final int pageNo = page;
        final int generation = loadGeneration;
        // The city name is read under the same key that `onSharedPreferenceChanged` watches, with
        // "全国" as the default; its attach value becomes city_id and its main value becomes
        // prov_id.
        TwoInfo twoInfo = Data.getCityAndProvId(DataLoader.getInstance(getContext()).load(getContext(), "HomeLeftTopCityName", "全国"));
        filters.put("city_id", twoInfo.getAttach());
        filters.put("prov_id", twoInfo.getMain());

        String sort = filters.get("sort");
        String brand = filters.get("brand_id");
        String price = filters.get("price");
        String prov = filters.get("prov_id");
        String city = filters.get("city_id");
        String series = filters.get("series_id");
        // Coordinates default to "0" when no location is stored.
        String lon = DataLoader.getInstance(getContext()).load(getContext(), "Longitude", "0");
        String lat = DataLoader.getInstance(getContext()).load(getContext(), "Latitude", "0");
        // Every entry in `filters` is sent, display names included. The sign is built from the
        // page, then sort, brand, price, prov, city and series, then "android_evaluate". Empty
        // filters add nothing, so page 2 with sort "default_sort" and no other filters gives
        // "2default_sort", then prov and city, then "android_evaluate". A null value would add
        // "null".
        HttpClient.with(getActivity())
                .param("page", page + "")
                .param("longitude", lon)
                .param("latitude", lat)
                .param("from", "android_evaluate")
                .params(this.filters)
                .param("sign", Crypt.getEncryptText(getActivity(), pageNo + sort + brand + price + prov + city + series + "android_evaluate"))
                .url("util/dealer/list")
                .enqueue(new HttpClient.HttpCallback<JsonArrayInfo<SellerListInfo>>() {
                    @Override public void onSuccess(JsonArrayInfo<SellerListInfo> result) throws Exception {
                        handleResult(result);
                    }

                    public void handleResult(JsonArrayInfo<SellerListInfo> result) {
                        // A reply for a superseded load returns before touching `loading`; the
                        // newer request has already set it to true and will clear it.
                        if (generation != loadGeneration) return;
                        loading = false;
                        loadingHelper.hideFooter();
                        refresh.setRefreshing(false);
                        if (HttpClient.isSuccess(result)) {
                            // A first page replaces the list and scrolls to the top; any later
                            // page is appended.
                            if (pageNo == 1) {
                                sellers.clear();
                                lvSeller.smoothScrollToPositionFromTop(0, 0, 0);
                            }
                            sellers.addAll(result.getData());
                            sellerAdapter.notifyDataSetChanged();
                            // An empty first page shows the no-dealer view. Any other page with
                            // fewer than 20 items ends paging, so 12 items on page 3 sets
                            // `hasMore` false and shows the end message in the footer.
                            if (result.getData().size() == 0 && pageNo == 1) {
                                noSeller.setVisibility(View.VISIBLE);
                            } else if (result.getData().size() == 0 || result.getData().size() < 20) {
                                hasMore = false;
                                loadingHelper.showFooterMessage("没有了，更多车商敬请期待～");
                            }
                        } else {
                            // A non-success reply shows the server message and leaves the list and
                            // `page` as they are.
                            showToast(result.getMsg());
                        }
                    }

                    // A failed page 1 keeps `page` at 1; a failed later page steps it back so that
                    // page is asked for again.
                    @Override public void onFailed(String msg) {
                        if (generation != loadGeneration) return;
                        loading = false;
                        loadingHelper.hideFooter();
                        refresh.setRefreshing(false);
                        showToast("网络开小差了，请检查网络！");
                        if(pageNo!=1){
                            page--;
                        }
                    }
                });
    }

    @Override public void onFirstVisible() {

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The sort arrow is turned up here and goes back down only when the popup reports a null
     * selection. Price clicks go to `priceFilter`, which `initFilters` sets as that row's
     * listener.
     */
    @OnClick({R.id.lin_sort, R.id.lin_brand})
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_sort:
                sortPopup.showPopup(tvSort);
                ivSort.setImageResource(R.drawable.up_arrow);
                break;
            case R.id.lin_brand:
                Intent intent = new Intent(getActivity(), CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", 2);
                // Request code 5000 is matched in `onActivityResult`; a cancelled selection
                // changes no filters.
                startActivityForResult(intent, 5000);
                break;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5000:
                    // Missing extras read as 0, and any id of 0 or less stores an empty filter. So
                    // brandId 12 with seriesId 0 gives brand_id "12" and series_id "", and
                    // `updateTags` shows only the brand tag.
                    int brandId = data.getIntExtra("brandId", 0);
                    int seriesId = data.getIntExtra("seriesId", 0);
                    // The analytics label is the brand name followed by the series name; a missing
                    // extra adds "null" to the string.
                    Analytics.getInstance().onBrandFilter(data.getStringExtra("brandName") + data.getStringExtra("series_name"));
                    MobclickAgent.onEvent(getActivity(), "shops_filter_brand");
                    filters.put("brand_id", brandId <= 0 ? "" : String.valueOf(brandId));
                    filters.put("series_id", seriesId <= 0 ? "" : String.valueOf(seriesId));
                    filters.put("brandName",data.getStringExtra("brandName"));
                    filters.put("series_name",data.getStringExtra("series_name"));
                    reload();
                    break;
            }
        }
    }
}
