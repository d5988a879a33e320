/*
 * Shows a list of car brands under a header fragment and, when a brand is tapped, fetches that
 * brand's car series and shows them in a side drawer that can be filtered by level tags. Brands
 * are read from a cache on a worker thread and reach the UI through a Handler message, which
 * passes the list to the brand adapter. Series come from an HTTP call whose callback fills
 * allSeries, builds the tag row, then calls showSeriesFor to fill and open the drawer. Tapping a
 * series, or choosing a series in the search screen, opens a floor-price web page using the brand
 * and series fields. The drawer is locked closed except while a series list is shown, and is
 * closed on pause, back press and brand reload.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.activity.NewCarPriceActivity;
import com.privetor.activity.NewSearchActivity;
import com.privetor.activity.R;
import com.privetor.adapter.BrandListAdapter;
import com.privetor.adapter.GroupedListAdapter;
import com.privetor.adapter.binder.HolderHelper;
import com.privetor.adapter.binder.ItemBinder;
import com.privetor.adapter.baseAdapter.RBAdapter;
import com.privetor.component.LooseGravityLimitDrawerLayout;
import com.privetor.component.LowPriceDrawerLayout;
import com.privetor.component.SlideBar;
import com.privetor.data.BrandInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.DataUtil;
import com.privetor.data.SeriesInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.UiUtils;
import com.ralrevel.basic_utils.JsonUtils;
import com.ralrevel.toc.helper.CacheHelper;
import com.ralrevel.toc.helper.WebLinkHelper;
import com.ralrevel.toc.module.newCar.NewCarHeaderFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.event.Event;
import app.net.HttpClient;
import app.network.ApiClient;
import app.extensions.ViewExtKt;
import analytics.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LowPriceCarFragment extends BaseFragment {
    /**
     * Current selection: set by selectBrand, a series tap or a search result, and read by
     * openSeriesDetail and loadSeriesOfBrand.
     */
    private int brandId, seriesId;
    private String brandName, seriesName;
    private ListView brandListView, seriesListView;
    private LowPriceDrawerLayout drawerLayout;
    private SlideBar slideBar;
    private LinearLayout seriesListLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Values for Message.what; the worker thread in loadBrands posts them so view work runs on the
     * handler's thread.
     */
    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_BRANDS_LOADED = 4;
    private static final int MSG_RESERVED = 5;
    private static final int MSG_NO_SERIES = 7;
    private static final int MSG_BRANDS_EMPTY = 9;


    /**
     * Replaced as a whole by loadBrands; once it holds entries, later loadBrands calls return at
     * once.
     */
    private List<BrandInfo> brands = new ArrayList<>();
    /**
     * filteredSeries is what the drawer shows; allSeries holds every series of the current brand
     * from the last response.
     */
    private List<SeriesInfo> filteredSeries = new ArrayList<>();
    private List<SeriesInfo> allSeries = new ArrayList<>();
    private View headerView;

    private RecyclerView tagsRecycler;

    /**
     * Level tag currently highlighted; empty means no filter. showTagList resets it for each
     * brand.
     */
    private String selectedTag = "";

    private RBAdapter tagAdapter;

    /**
     * The no-argument Handler runs messages on the Looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Drops messages that arrive after the fragment has left its activity, since toasts
            // and views need one.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {

                case MSG_NETWORK_ERROR:
                    showToast("网络开小差了，请检查网络！");
                    break;
                case MSG_BRANDS_LOADED:
                    // 品牌数据加载完成
                    BrandListAdapter adapter = null;
                    // Once a header view is added, ListView wraps the adapter in a
                    // HeaderViewListAdapter, so it is unwrapped to reach the BrandListAdapter.
                    if (brandListView.getHeaderViewsCount() == 0) {
                        adapter = (BrandListAdapter) brandListView.getAdapter();
                    } else {
                        HeaderViewListAdapter headerViewListAdapter=((HeaderViewListAdapter) brandListView.getAdapter());
                        adapter = (BrandListAdapter) headerViewListAdapter.getWrappedAdapter();
                    }

                    adapter.setBrands(brands);

                    // Closes any drawer still showing series of an earlier brand.
                    closeSeriesDrawer();
                    break;

                case MSG_NO_SERIES:
                    showToast("暂无车系");
                    break;
                case MSG_BRANDS_EMPTY:

                    break;

            }

        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment system.
        return inflater.inflate(R.layout.new_car_list, container, false);
    }


    @Override
    public void initViews() {
        initBrandList();
        // The check keeps EventBus from throwing on a second register if initViews runs again.
        if (!EventBus.getDefault().isRegistered(LowPriceCarFragment.this)) {
            EventBus.getDefault().register(LowPriceCarFragment.this);
        }
    }

    /**
     * Returns false instead of failing when the drawer view or the layout has not been set up yet.
     */
    private boolean isDrawerOpenFor(View drawerView) {
        if (drawerView == null) {
            return false;
        }
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(drawerView);

    }

    private void openSeriesDetail() {
        Intent intent = new Intent();
        // Both ids are sent as strings.
        intent.putExtra("series", String.valueOf("" + seriesId)); //车系id
        intent.putExtra("series_name", seriesName);
        intent.putExtra("brand", "" + brandId); //车品牌id
        intent.putExtra("brand_name", brandName);
        intent.putExtra("last_class_name", "HomeFragment");
        WebLinkHelper.openFloorPriceH5(getActivity(), intent);
    }

    /**
     * Hides the row and clears the selection first, so a brand with no usable levels shows no row
     * and an unfiltered list. The first non-empty level is preselected: levels ["全部", "SUV", ""]
     * give tags [全部, SUV] and selectedTag 全部.
     */
    private void showTagList(JsonArray levels) {
        selectedTag = "";
        tagsRecycler.setVisibility(View.GONE);
        if (levels == null) {
            return;
        }
        ArrayList<String> tags = new ArrayList<>();
        for (JsonElement l : levels) {
            String s = l.getAsString();
            if (!TextUtils.isEmpty(s)) {
                tags.add(s);
            }
        }
        if (tags.size() <= 0) {
            return;
        }
        selectedTag = tags.get(0);
        tagsRecycler.setVisibility(View.VISIBLE);
        // A new adapter is built for each brand; the binder compares each tag with the shared
        // selectedTag to choose its colours.
        tagAdapter = new RBAdapter<String>(getContext(), tags)
                .setLayoutId(R.layout.item_new_car_tag)
                .setBindListener(new ItemBinder<String>() {
                    @Override
                    public void convert(HolderHelper helper, String tag) {
                        TextView tagView = (TextView) helper.getItemView().findViewById(R.id.txt_tag);
                        tagView.setText(tag);
                        if (selectedTag != null && selectedTag.equals(tag)) {
                            tagView.setTextColor(0xffffffff);
                            tagView.setBackground(getContext().getResources().getDrawable(R.drawable.item_car_tag_bg_selected));
                        } else {
                            tagView.setTextColor(getResources().getColor(R.color.gray_333333));
                            tagView.setBackground(getContext().getResources().getDrawable(R.drawable.item_car_tag_bg_unselected));
                        }
                        // Updates the shared selection, rebinds every tag so only one stays
                        // highlighted, then refilters the drawer.
                        tagView.setOnClickListener(v -> {
                            selectedTag = tag;
                            tagAdapter.notifyDataSetChanged();
                            showSeriesFor(tag);
                        });
                    }
                });
        tagsRecycler.setAdapter(tagAdapter);
    }

    /**
     * The parameter shadows the field; the tag click and loadSeriesOfBrand both pass in the
     * current selection.
     */
    private void showSeriesFor(String selectedTag) {
        if (allSeries == null) {
            return;
        }
        // An empty tag or 全部 shows everything; filteredSeries then points at the same list as
        // allSeries.
        if (TextUtils.isEmpty(selectedTag) || "全部".equals(selectedTag)) {
            filteredSeries = allSeries;
        } else {
            filteredSeries = filterSeriesByLevel(selectedTag);
        }

        // Unlocks the drawer so it can open; onDrawerClosed locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        GroupedListAdapter<SeriesInfo> adapter = new GroupedListAdapter<SeriesInfo>(getContext(), groupSeriesByGroup(filteredSeries), R.layout.item_new_series) {
            @Override
            public void bindItem(View itemView, SeriesInfo info) {
                ImageView ivSeries = (ImageView) itemView.findViewById(R.id.iv_series);
                if (AppUtils.isNotEmpty(info.getImage())) {
                    ViewExtKt.loadRadius(ivSeries,info.getImage(),6F);
                } else {
                    ivSeries.setImageResource(R.drawable.button_6dp_f5f5f5);
                }
                TextView name = (TextView) itemView.findViewById(com.caltevio.activity.R.id.name);
                name.setText(info.getName());
                TextView price = (TextView) itemView.findViewById(R.id.price);
                // A stop_sale of "1" replaces the price with a discontinued note; otherwise lowest
                // 10.98 and highest 15.98 show as 10.98-15.98 with the unit suffix.
                if (AppUtils.isNotEmpty(info.getStop_sale()) && info.getStop_sale().equals("1")) {
                    price.setText("该车系已停售");
                } else {
                    price.setText("指导价：" + info.getLowestPrice() + "-" + info.getHighestPrice() + "万");
                }

            }
        };
        seriesListView.setAdapter(adapter);
        seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read back from the list and the position used as is, since no
                // header views are added to this list.
                GroupedListAdapter<SeriesInfo> groupedListAdapter = (GroupedListAdapter<SeriesInfo>) seriesListView.getAdapter();
                SeriesInfo info = (SeriesInfo) groupedListAdapter.getItem(position);
                seriesId = info.getId();
                seriesName = info.getName();
                openSeriesDetail();

                EventTracker.trackSimpleEvent("进入本地新车底价车系页", "来源",
                        "新车列表-品牌选择器");

                EventTracker.trackSimpleEvent("新车车系侧滑页面", "操作",
                        "点击侧滑页品牌车系");
            }
        });

        // Opens the drawer on the end edge once the new adapter is in place.
        drawerLayout.openDrawer(Gravity.END);

    }

    /**
     * Splits the list into runs of equal group names in input order. Equal names merge only when
     * adjacent, so input ordered by group gives one entry per group: groups [X, X, Y] give {X: [1,
     * 2], Y: [3]}.
     */
    private LinkedHashMap<String, List<SeriesInfo>> groupSeriesByGroup(List<SeriesInfo> series) {
        LinkedHashMap<String, List<SeriesInfo>> result = new LinkedHashMap<>();
        String lastGroup = "";
        List<SeriesInfo> items = new ArrayList<>();
        for (SeriesInfo s : series) {
            String group = s.getSeriesGroupName();
            if (!lastGroup.equals(group)) {
                if (items.size() > 0) {
                    result.put(lastGroup, items);
                }
                items = new ArrayList<>();
                lastGroup = group;
            }
            items.add(s);
        }
        // Flushes the last run after the loop; an empty input yields a single entry mapping "" to
        // an empty list.
        result.put(lastGroup, items);
        return result;
    }

    /**
     * Exact, case-sensitive match on the level name.
     */
    private List<SeriesInfo> filterSeriesByLevel(String selectedTag) {
        List<SeriesInfo> result = new ArrayList<>();
        for (SeriesInfo s : allSeries) {
            if (selectedTag.equals(s.getLevelName())) {
                result.add(s);
            }
        }
        return result;
    }

    private void initBrandList() {
        tagsRecycler = (RecyclerView) rootView.findViewById(R.id.recy_tags);
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tagsRecycler.setLayoutManager(layoutManager);

        brandListView = (ListView) rootView.findViewById(R.id.carBrandList);
        slideBar = (SlideBar) rootView.findViewById(com.caltevio.activity.R.id.slideBar);
        seriesListLayout = (LinearLayout) rootView.findViewById(R.id.ll_seriesList);
        LinearLayout packupSeriesBtn = (LinearLayout) rootView.findViewById(R.id.ll_packup_series);
        seriesListView = (ListView) rootView.findViewById(R.id.carSerieslist);
        double width = (double) UiUtils.getDisplayMetrics(getContext()).widthPixels;
        // Series list takes 80% of the screen width, rounded by adding 0.5 before the cast: 1080
        // px gives 864.5, stored as 864.
        seriesListView.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.8 + 0.5), ViewGroup.LayoutParams.MATCH_PARENT));

        drawerLayout = (LowPriceDrawerLayout) rootView.findViewById(com.caltevio.activity.R.id.drawer_layout);
        slideBar.setVisibility(View.GONE);

        rootView.findViewById(com.caltevio.activity.R.id.fl_search).setOnClickListener(this);

        Context headContext = getContext();
        // The header is a plain FrameLayout with a fixed id, so the child fragment manager can
        // place the header fragment in it.
        headerView = new FrameLayout(headContext);
        headerView.setId(R.id.fl_new_car_header);
        // Reuses a header fragment the child manager already holds, so a recreated fragment does
        // not get a second one.
        NewCarHeaderFragment headerFragment = findHeaderFragment();
        if (headerFragment == null) {
            headerFragment = new NewCarHeaderFragment();
            // commitNowAllowingStateLoss runs at once, so the header fragment exists before
            // setListener below.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_new_car_header, headerFragment)
                    .commitNowAllowingStateLoss();
        }
        // The header's load callbacks drive the pull-to-refresh spinner.
        NewCarHeaderFragment.LoadCallback callback = new NewCarHeaderFragment.LoadCallback() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
            }
        };
        headerFragment.setListener(callback);

        // The header is added before setAdapter, which makes the ListView wrap the adapter; the
        // unwrapping code elsewhere depends on this.
        brandListView.addHeaderView(headerView);
        BrandListAdapter brandListAdapter = new BrandListAdapter(LowPriceCarFragment.this, brands);
        brandListView.setAdapter(brandListAdapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.caltevio.activity.R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadBrands does nothing once brands are loaded, so a pull mostly refreshes the
                // header.
                loadBrands();
                refreshHeader();
            }
        });

        packupSeriesBtn.setOnClickListener(v -> {
            drawerLayout.closeDrawer(seriesListLayout);
        });


        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {

            @Override
            public void onLetterTouched(MotionEvent event, String letter) {
                int action = event.getAction();
                // Only press and drag jump the list; release and other actions are ignored.
                if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
                    return;

                int headerViewCount = brandListView.getHeaderViewsCount();
                BrandListAdapter adapter;
                if (headerViewCount == 0) {
                    adapter = (BrandListAdapter) brandListView.getAdapter();
                } else {
                    HeaderViewListAdapter headerViewListAdapter=((HeaderViewListAdapter) brandListView.getAdapter());
                    adapter = (BrandListAdapter) headerViewListAdapter.getWrappedAdapter();
                }
                if (adapter == null)
                    return;
                int position = adapter.getInitialPosition(letter);

                // Adapter positions leave out header views, so the header count is added back:
                // letter at 12 with one header selects row 13.
                brandListView.setSelection(position + headerViewCount);
            }
        });

        // The drawer stays locked closed until a brand's series are shown; a scrim colour of 0
        // means the content behind is not dimmed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setScrimColor(0);
        drawerLayout.setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerListener() {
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
                EventTracker.trackSimpleEvent("新车车系侧滑页面", "操作", "收起侧滑页");

                // Only the series drawer is relocked when it closes.
                if (drawerView.getId() == R.id.ll_seriesList) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                drawerLayout.setCloseMore(false);
            }
        });

        //品牌列表事件监听器
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the series drawer is open, a tap on the brand list just closes it.
                if (isDrawerOpenFor(seriesListLayout)) {
                    closeSeriesDrawer();
                    return;
                }
                EventTracker.trackSimpleEvent("点击新车首页底部品牌", "操作",
                        "点击新车品牌");

                BrandListAdapter adapter;
                int headerViewCount = brandListView.getHeaderViewsCount();
                if (headerViewCount == 0) {
                    adapter = (BrandListAdapter) brandListView.getAdapter();
                } else {
                    HeaderViewListAdapter headerViewListAdapter=((HeaderViewListAdapter) brandListView.getAdapter());
                    adapter = (BrandListAdapter) headerViewListAdapter.getWrappedAdapter();
                }
                // Converts the list position to an adapter position: with one header, a tap at 5
                // reads item 4.
                position -= headerViewCount;
                Object obj = adapter.getItem(position);
                if (obj == null)
                    return;
                // String items are not brands and are ignored.
                if (obj instanceof String) {
                    return;
                } else {
                    // Marks the tapped brand, then loads its series through selectBrand.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    BrandInfo brandInfo = (BrandInfo) obj;
                    int brandId = brandInfo.getId();
                    String brandName = brandInfo.getName();

                    selectBrand(brandId, brandName);
                }
            }
        });

        brandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the letter bar once the header has scrolled up to within 20 dp of fully
                // hidden: a 600 px header at 3x density shows it when its top reaches -540.
                if (Math.abs(headerView.getTop()) >= (headerView.getHeight() - UiUtils.dipToPx(getContext(), 20.0F))) {
                    // The early returns keep the letters from being rebuilt on every scroll
                    // callback.
                    if (slideBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    slideBar.setVisibility(View.VISIBLE);
                    List<String> letters = DataLoader.getInstance(getContext()).getBrandInitials();
                    if (letters != null) {
                        // "#" is taken out of the initials before they reach the bar.
                        letters.remove("#");
                        String[] le = new String[letters.size()];
                        le = letters.toArray(le);
                        slideBar.setLetters(le);
                    }
                    slideBar.invalidate();
                } else {
                    if (slideBar.getVisibility() == View.GONE) {
                        return;
                    }
                    slideBar.setVisibility(View.GONE);
                }
            }
        });

        // First load of the brand list.
        loadBrands();

    }

    public void refreshHeader() {
        NewCarHeaderFragment headerFragment = findHeaderFragment();
        if (headerFragment != null) {
            // Only a visible header fragment is refreshed.
            if (headerFragment.isVisible()) {
                headerFragment.refresh();
            }
        }
    }

    private NewCarHeaderFragment findHeaderFragment() {
        // getChildFragmentManager throws when the fragment is not attached, so null is returned
        // instead.
        if (getActivity() == null) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fl_new_car_header);
        if (fragment instanceof NewCarHeaderFragment) {
            return (NewCarHeaderFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Stores the brand used by the request and by openSeriesDetail, then fetches its series.
     */
    public void selectBrand(int brandId, String brandName) {
        this.brandId = brandId;
        this.brandName = brandName;
        loadSeriesOfBrand();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == com.caltevio.activity.R.id.fl_search) {
            new Track().addParam("来源", "新车首页搜索")
                    .logEvent("进入搜索页面");
            intent.setClass(getActivity(), NewSearchActivity.class);
            intent.putExtra("category", "newcarprice");
            intent.putExtra("last_class_name", "newCarPrice");
            // Request code 2000 is the one onActivityResult handles.
            startActivityForResult(intent, 2000);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case 2000:
                // A positive series id opens the series page directly; an empty or non-positive id
                // opens the brand search page with the same map. Series "123" opens the detail
                // page, "" opens the search page.
                HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("NewCarSearchMap");
                String series = map.get("series");
                seriesId = AppUtils.toIntLimit(series);
                seriesName = map.get("series_name");
                if (AppUtils.isNotEmpty(series)) {
                    if (seriesId > 0) {
                        openSeriesDetail();
                    } else {
                        openNewCarPriceSearch("brand", map);
                    }
                } else {
                    openNewCarPriceSearch("brand", map);
                }
        }
    }

    /**
     * type is passed as the select extra, and the search map is forwarded as is.
     */
    private void openNewCarPriceSearch(String type, HashMap<String, String> map) {
        EventTracker.getInstance().trackNewCarPriceHome("首页入口");
        Intent intent = new Intent(getActivity(), NewCarPriceActivity.class);
        intent.putExtra("select", type);
        intent.putExtra("title", "选择新车");
        intent.putExtra("NewCarSearchMap", map);
        startActivity(intent);
    }

    public void closeSeriesDrawer() {
        if (isDrawerOpenFor(seriesListLayout)) {
            drawerLayout.closeDrawer(seriesListLayout);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is only consumed when this fragment is visible and the series drawer is open.
        if (!isVisible()) {
            return false;
        }
        if (drawerLayout == null) {
            return false;
        }
        if (isDrawerOpenFor(seriesListLayout)) {
            drawerLayout.closeDrawer(seriesListLayout);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initViews.
        EventBus.getDefault().unregister(LowPriceCarFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves no drawer open when the user moves away.
        closeSeriesDrawer();
    }

    public void loadBrands() {
        // Already loaded brands are kept, so refresh and network recovery do not reread the cache.
        if (brands != null && this.brands.size() > 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The cache is read off the main thread; the handler message then hands the field
                // to the adapter.
                brands = CacheHelper.getCarBrands();
                if (brands == null || brands.size() == 0) {
                    handler.obtainMessage(MSG_BRANDS_EMPTY).sendToTarget();

                    return;
                }

                // Copies into a new resizable list so removing the first entry leaves the cached
                // list unchanged; Collections.copy needs the target to be at least as long, hence
                // the list of nulls of the same size. 50 cached brands leave 49.
                List<BrandInfo> tempBrands = new ArrayList<BrandInfo>(Arrays.asList(new BrandInfo[brands.size()]));
                Collections.copy(tempBrands, brands);
                brands = tempBrands;
                // 去掉第一项
                brands.remove(0);
                // Returns to the handler's thread to update the adapter.
                handler.obtainMessage(MSG_BRANDS_LOADED).sendToTarget();

            }
        }).start();
    }

    private void loadSeriesOfBrand() {
        // Fetches every series of brandId; the request is tied to this fragment.
        HttpClient.fromFragment(this)
                .setPath("util/brand/find_series_by_brand")
                .setParams(ApiClient.defaultParams())
                .addParam("brand", "" + brandId)
                .addParam("unlimited", "0")
                .execute(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onFailed(String errMsg) {
                        showToast("网络开小差了，请检查网络！");
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        // A null response is handled like a network failure.
                        if (response == null) {
                            onFailed("");
                            return;
                        }
                        try {
                            // Order matters: allSeries must be filled and showTagList must set
                            // selectedTag before showSeriesFor reads them. Any parse error falls
                            // back to the failure toast.
                            allSeries = DataUtil.convertCarsForBrandToJava(response.toString());
                            showTagList(JsonUtils.getJsonArray(response.toString(), "levels"));
                            showSeriesFor(selectedTag);
                        } catch (Exception e) {
                            onFailed("");
                        }

                    }
                });
    }

    /**
     * Runs on the main thread, so loadBrands and refreshHeader can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event.EventType eventType) {
        switch (eventType) {
            case NEWWORK_RECOVER_4HOMEFRAGMENT:
                // 网络恢复
                loadBrands();
                refreshHeader();
                break;
        }
    }
}
