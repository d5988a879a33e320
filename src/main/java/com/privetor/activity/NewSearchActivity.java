/*
 * Runs a car search screen: each edit of the search box starts a background fuzzy lookup, and the
 * reply is posted back to the UI thread through the handler, tagged with a request id so that
 * stale replies are dropped. The same handler fills the hot-search and history chip rows from
 * lists loaded on worker threads. Every pick (fuzzy row, chip, server keyword search or photo
 * identification) goes through onCarSearchSelected, which records it in history under the current
 * category and finishes via finishWithSearchInfo. Hot platforms and the car-source picker finish
 * with a "carSource" map instead.
 */
package com.privetor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.baseAdapter.RPAdapter;
import com.privetor.component.ChannelLinearLayout;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CarSearchInfo;
import com.privetor.data.HotSourceInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.NewCarSearchInfo;
import com.privetor.data.RestResult;
import com.privetor.data.TwoInfo;
import com.privetor.data.search.CarIdentifyBean;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.JsonUtil;
import com.ralrevel.toc.helper.SimpleTextWatcher;
import com.ralrevel.toc.helper.ViewLoaderKt;
import com.ralrevel.toc.module.search.CarIdentifyActivity;
import com.branerio.permission.PermissionRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.net.HttpClient;
import app.network.ApiClient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSearchActivity extends NoFragmentActivity {
    /**
     * Message codes for handler. For MSG_FUZZY_RESULT, arg1 carries the request id of the lookup
     * that produced the reply.
     */
    private static final int MSG_FUZZY_RESULT = 0;
    private static final int MSG_FUZZY_ERROR = 1;
    private static final int MSG_HOT_SEARCH = 2;
    private static final int MSG_HISTORY = 3;
    private View hintView;
    private ListView fuzzyListView;
    private EditText searchEditText;
    private String keyword;
    /**
     * Backs the fuzzy ListView. An accepted reply replaces it, and both the row click and the
     * search-button case read from it by index.
     */
    private ArrayList<CarSearchInfo> fuzzyResults = new ArrayList<CarSearchInfo>();
    private View historyContainer;
    private ChannelLinearLayout historyLayout;
    private ChannelLinearLayout hotSearchLayout;
    /**
     * After readIntentExtras this is exactly "newcarprice", "buy" or "default". It keys the stored
     * history and picks the search-button behaviour.
     */
    private String category;
    /**
     * Changed only on the UI thread by the text watcher. Each lookup captures the value it saw, so
     * only the newest lookup matches when it returns.
     */
    private int fuzzyRequestId;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            // The dialog is dismissed for every message type, including stale fuzzy replies and
            // errors, so any reply clears the spinner.
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case MSG_FUZZY_RESULT:
                    // Replies from lookups started before the latest text change are dropped.
                    if (msg.arg1 != fuzzyRequestId) {
                        break;
                    }
                    // msg.obj is the RestResult data passed by the lookup thread, cast without a
                    // check. A fresh adapter is built over the new list each time.
                    fuzzyResults = (ArrayList<CarSearchInfo>) msg.obj;
                    fuzzyListView.setAdapter(new ArrayAdapter<>(NewSearchActivity.this, R.layout.fuzzy_item,
                            fuzzyResults));
                    break;
                case MSG_FUZZY_ERROR:
                    break;
                case MSG_HOT_SEARCH:
                    // popSearchList is written by the loadPopSearch worker just before it sends
                    // this message. A null or empty list leaves the hot section as it was.
                    if (popSearchList != null && popSearchList.size() > 0) {
                        // Clearing first means a repeated MSG_HOT_SEARCH rebuilds the chips
                        // instead of appending duplicates.
                        hotSearchLayout.removeAllViewsInLayout();
                        findViewById(R.id.ll_hotsearch).setVisibility(View.VISIBLE);
                        // One listener serves all hot chips. It reads the NewCarSearchInfo from
                        // the tag and copies its brand, series and title into a CarSearchInfo, so
                        // hot picks take the same path as other selections.
                        View.OnClickListener hotClickListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Object tag = v.getTag();
                                if (tag instanceof NewCarSearchInfo) {
                                    NewCarSearchInfo carSearchInfo = (NewCarSearchInfo) tag;
                                    CarSearchInfo csi = new CarSearchInfo();
                                    csi.setBrandId(carSearchInfo.getBrand());
                                    csi.setSeriesId(carSearchInfo.getSeries());
                                    csi.setTitle(carSearchInfo.getTitle());
                                    onCarSearchSelected(csi);
                                }
                            }
                        };
                        for (NewCarSearchInfo hot : popSearchList) {
                            TextView tv = (TextView) LayoutInflater.from(NewSearchActivity.this).inflate(R.layout
                                    .model_good_item, null).findViewById(com.caltevio.activity.R.id.tv_desc);
                            tv.setText(hot.getTitle());
                            hotSearchLayout.addView(tv);
                            tv.setTag(hot);
                            tv.setOnClickListener(hotClickListener);
                        }
                    }

                    break;
                case MSG_HISTORY:
                    List<CarSearchInfo> history = (List<CarSearchInfo>) msg.obj;
                    // historyList is a reused field, so it is emptied before refilling. That keeps
                    // repeated loadHistory calls from stacking entries.
                    historyList.clear();
                    if (history.size() > 0) {
                        historyContainer.setVisibility(View.VISIBLE);
                        // Only the first ten entries are shown. For example, 14 stored entries
                        // give subList(0, 10), while 7 entries are all added.
                        if (history.size() < 10) {
                            historyList.addAll(history);
                        } else {
                            historyList.addAll(history.subList(0, 10));
                        }
                        historyLayout.removeAllViewsInLayout();
                        View.OnClickListener listener = view -> {
                            Object tag = view.getTag();
                            if (tag instanceof CarSearchInfo) {
                                onCarSearchSelected((CarSearchInfo) tag);
                            }
                        };
                        for (CarSearchInfo info : historyList) {
                            TextView tv = (TextView) LayoutInflater.from(NewSearchActivity.this).inflate(R.layout
                                    .model_good_item, null).findViewById(com.caltevio.activity.R.id.tv_desc);
                            String desc = info.getTitle();
                            // Chip text is cut to 20 characters plus "...". A 25-character title
                            // shows its first 20 characters, while the tag still holds the full
                            // info used on click.
                            if (desc.length() > 20) {
                                desc = desc.substring(0, 20) + "...";
                            }
                            tv.setText(desc);
                            tv.setTag(info);
                            tv.setOnClickListener(listener);
                            historyLayout.addView(tv);
                        }
                    } else {
                        // An empty history hides the whole container, including the clear button.
                        historyContainer.setVisibility(View.GONE);
                    }
                    break;
                // In the "buy" category, the typed text goes to the server keyword search, and
                // blank input does nothing. Other categories take the first current fuzzy result.
                // With no results, they show a toast saying only brand or series search is
                // supported.
                case 42://点击搜索按钮
                    if ("buy".equals(category)) {
                        String input = searchEditText.getText().toString();
                        if (AppUtils.isBlank(input)) {
                            return;
                        }
                        searchKeyword(input);
                    } else {
                        CarSearchInfo csi = null;
                        if (fuzzyResults != null && fuzzyResults.size() > 0) {
                            csi = fuzzyResults.get(0);
                        } else {
                            showToast("仅支持品牌车系搜索");
                        }
                        if (csi != null) {
                            onCarSearchSelected(csi);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
    List<CarSearchInfo> historyList = new ArrayList<>();
    private List<NewCarSearchInfo> popSearchList = null;
    private String lastClassName;
    private LinearLayout cameraLayout;
    private final int REQUEST_CAR_SOURCE = 100;

    /**
     * Asks the server to classify the keyword. A JSON-object reply with type 3 becomes a free-text
     * pick with searchType 1, titled with the server's non-blank title or else the keyword. Any
     * other object is parsed as a CarSearchInfo with searchType 0. A failed or non-object reply
     * shows the server message or a default network toast.
     */
    private void searchKeyword(final String keyword) {
        showLoading();
        HttpClient.fromContext(this)
                .path("util/fuzzy/search")
                .param("string", keyword)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .request(new HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<JsonElement> result) {
                        hideLoading();
                        if (HttpClient.isSuccess(result)
                                && result.getData() instanceof JsonObject) {
                            JsonObject root = (JsonObject) result.getData();
                            // Tracked only when the reply succeeded and carried a JSON object.
                            EventTracker.trackSimpleEvent("用户搜索记录", "搜索记录", keyword);
                            if (root.has("type")
                                    && root.get("type").getAsInt() == 3) {
                                String title = keyword;
                                if (root.has("title")) {
                                    String serverTitle = root.get("title").getAsString();
                                    if (!AppUtils.isBlank(serverTitle)) {
                                        title = serverTitle;
                                    }
                                }
                                CarSearchInfo info = new CarSearchInfo();
                                info.setTitle(title);
                                info.setSearchType(1);
                                onCarSearchSelected(info);
                            } else {
                                // If parsing yields null, nothing is selected and the screen stays
                                // open without a toast.
                                CarSearchInfo info = (CarSearchInfo) JsonUtil.parseObject(root
                                                .toString(),
                                        CarSearchInfo.class);
                                if (info != null) {
                                    info.setSearchType(0);
                                    onCarSearchSelected(info);
                                }
                            }


                            return;
                        }
                        // Falls back to the fixed network message when either the result or its
                        // message is null.
                        showToast(result == null ? "网络开小差了，请检查网络！"
                                : result.getMsg() == null ? "网络开小差了，请检查网络！"
                                : result.getMsg());
                    }

                    @Override
                    public void onFailed(String e) {
                        hideLoading();
                        showToast(e);
                    }
                });
    }

    //加载历史搜索记录
    private void loadHistory() {

        // Reads stored history for the current category off the UI thread and hands it to handler
        // as MSG_HISTORY. Nothing is posted if the activity is already finishing.
        ThreadUtils.execute(() -> {
            List<CarSearchInfo> history = dataLoader.getSearchInfo(category);
            if (isFinishing()) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = MSG_HISTORY;
            msg.obj = history;
            handler.sendMessage(msg);

        });


    }

    /**
     * The history write runs as its own background task, while the reload and finish proceed at
     * once on the calling thread without waiting for it.
     */
    private void onCarSearchSelected(CarSearchInfo info) {
        ThreadUtils.execute(() -> dataLoader.addSearchInfo(info, category));
        loadHistory();
        finishWithSearchInfo(info);
    }

    private void initHistoryView() {
        TextView btn = hintView.findViewById(com.caltevio.activity.R.id.tv_clear);
        btn.setOnClickListener(this);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to 14dp
        // square here first.
        Drawable drawable = getResources().getDrawable(R.drawable.subscription_delete);
        if (drawable != null) {
            drawable.setBounds(0, 0, UiUtils.dipToPx(this, 14.0F), UiUtils.dipToPx(this, 14.0F));
        }
        btn.setCompoundDrawables(drawable, null, null, null);

        historyContainer = hintView.findViewById(R.id.search_history);
        historyLayout = historyContainer.findViewById(R.id.grid_history);
        loadHistory();
    }

    private void loadPopSearch() {
        // Assigned on the UI thread before the worker starts, so the field is set by the time
        // MSG_HOT_SEARCH is handled.
        hotSearchLayout = (ChannelLinearLayout) hintView.findViewById(R.id.lv_search);
        ThreadUtils.execute(() -> {
            popSearchList = dataLoader.getPopSearch();
            handler.sendEmptyMessage(MSG_HOT_SEARCH);
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        // Any other value, null included, becomes "default". For example, "sell" maps to
        // "default", so history for unknown callers shares one bucket.
        if (!"newcarprice".equals(category) && !"buy".equals(category)) {
            category = "default";
        }
        lastClassName = intent.getStringExtra("last_class_name");
    }

    /**
     * Creates the loadingDialog that the text watcher and handler use, so it must run before any
     * text change or handler message.
     */
    private void initHintView() {
        loadingDialog = new LoadingDialog(this);
        hintView = findViewById(R.id.search_hint);
        // Touching the hint area hides the keyboard. Returning false lets the touch continue to
        // the chips underneath.
        hintView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Fetches the hot platform list through a cached request on the io scheduler and delivers it
     * on the main thread. An error hides the section. An empty or unparsable list leaves it
     * unchanged.
     */
    private void initHotSource() {
        findViewById(R.id.more_source).setOnClickListener(this);
        HashMap<String, String> map = new HashMap<>();
        ApiClient.getArrayCached(true, ApiClient.TYPE_DEFAULT, "util/car/hotCarSource", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<JsonArray>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        findViewById(R.id.ll_hotSource).setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(JsonArray array) {
                        List<HotSourceInfo> list = JsonUtil.parseListOf(array.toString(), HotSourceInfo.class);
                        if (list != null && !list.isEmpty()) {
                            findViewById(R.id.ll_hotSource).setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = findViewById(R.id.rv_hotSource);
                            recyclerView.setAdapter(new RPAdapter<HotSourceInfo>(NewSearchActivity.this,
                                    list, R.layout.item_hot_source).setBindListener((holder, info, position) -> {
                                // The count is embedded in HTML so that only the number is
                                // coloured.
                                holder.setText(com.caltevio.activity.R.id.num, Html.fromHtml
                                        ("全国" + "<font color='#ff9702'>" +
                                                info.getCar_count() + "</font>" + "辆在售"));
                                ViewLoaderKt.createLoader(holder.getView(R.id.image))
                                        .placeholder(R.drawable.img_logo_moren)
                                        .error(R.drawable.img_logo_moren)
                                        .load(info.getIcon_url());
                                // Tracking uses position + 1, so the first row is reported as
                                // number 1. The click finishes with the row's carSource.
                                holder.getItemView().setOnClickListener(view -> {
                                    EventTracker.getInstance().trackClickPopularPlatform(MessageFormat
                                            .format("热门平台{0}", position + 1));
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("carSource", info.getCar_source());
                                    finishWithResult(hashMap);
                                });
                            }));
                            // Turns off the RecyclerView's own vertical scrolling.
                            recyclerView.setLayoutManager(new LinearLayoutManager(NewSearchActivity.this) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            });
                        }
                    }
                });
    }

    private void initSearchBar() {
        cameraLayout = findViewById(R.id.ll_camera);
        ImageView iv_camera = findViewById(com.dranotia.photoalbum.R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        View searchIcon = findViewById(R.id.iv_search);

        View searchTv = findViewById(com.caltevio.activity.R.id.tv_search);
        searchTv.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchEditText = findViewById(com.caltevio.activity.R.id.et_search);

        // The listener is given handler, so editor actions on the box can reach handleMessage.
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(handler));
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                // Incremented even when the text becomes empty, so any lookup still running for
                // earlier text is discarded when it returns.
                fuzzyRequestId++;
                // Empty text brings back the hint view and the camera entry (except for the
                // carSelector caller) and empties the fuzzy list in place. The current adapter
                // then refreshes to show nothing.
                if (keyword.equals("")) {
                    hintView.setVisibility(View.VISIBLE);
                    fuzzyListView.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    if (!"carSelector".equals(lastClassName)) {
                        cameraLayout.setVisibility(View.VISIBLE);
                    }
                    if (fuzzyResults != null) {
                        fuzzyResults.clear();
                        ListAdapter adapter = fuzzyListView.getAdapter();
                        if (
                                adapter instanceof android.widget.BaseAdapter) {
                            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
                        }
                    }
                } else {
                    cameraLayout.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.INVISIBLE);
                    fuzzyListView.setVisibility(View.VISIBLE);
                    loadingDialog.dismissDialog();
                    loadingDialog.showDialog();
                    // Each keystroke starts its own lookup thread. Earlier ones are not
                    // cancelled, but only the reply tagged with the latest request id sets the list.
                    final int requestId = fuzzyRequestId;
                    final String query = keyword;
                    new Thread(() -> {
                        String cate = "";
                        // The extra category "1" is sent only when the caller is newCarPrice.
                        // Every other caller sends an empty string.
                        if ("newCarPrice".equals(lastClassName)) {
                            cate = "1";
                        }
                        RestResult result = dataLoader
                                .getFuzzyList(query, "", cate);
                        if (result.isSuccess()) {
                            handler.obtainMessage(MSG_FUZZY_RESULT, requestId, 0, result.getData()).sendToTarget();
                        } else {
                            // Errors carry no request id. The handler only dismisses the dialog
                            // for them, so the previous list stays on screen.
                            handler.obtainMessage(MSG_FUZZY_ERROR, result.getMessage()).sendToTarget();
                        }
                    }).start();
                }
            }

        });
        fuzzyListView = findViewById(R.id.lv_fuzzy);
        fuzzyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rejects positions outside the current list, for example when fuzzyResults was
                // emptied by clearing the text.
                if (position >= 0 && !fuzzyResults.isEmpty() && position < fuzzyResults.size()) {
                    CarSearchInfo item = fuzzyResults.get(position);
                    onCarSearchSelected(item);
                }
            }
        });
    }

    /**
     * The map goes back under the "NewCarSearchMap" key with RESULT_OK. The keyboard is hidden
     * after finish() so it does not linger during the exit.
     */
    private void finishWithResult(HashMap<String, String> map) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("NewCarSearchMap", map);
        setResult(RESULT_OK, resultIntent);
        finish();
        hideKeyboard();
    }

    /**
     * Builds the result map. A blurred "buy" search sends only search_title. Otherwise brand and
     * series ids are always sent, and names are filled from whatever the info has, falling back to
     * its title.
     */
    private void finishWithSearchInfo(CarSearchInfo info) {
        HashMap<String, String> map = new HashMap<>();
        if ("buy".equals(category) && info.isBlurSearch()
                && AppUtils.isNotEmpty(info.getTitle())) {
            map.put("search_title", info.getTitle());
        } else {
            String brandId = info.getBrandId();
            String seriesId = info.getSeriesId();
            map.put("brand", brandId);
            map.put("series", seriesId);
            if (AppUtils.isNotEmpty(info.getSeries_name())
                    && AppUtils.isNotEmpty(info.getBrand_name())) {
                map.put("series_name", info.getSeries_name());
                map.put("brandName", info.getBrand_name());
            }
            // With only a brand name present, the title stands in as the series name when
            // toIntLimit of seriesId is positive. For example, brand_name "A", series_name empty
            // and seriesId "12" give series_name = title and brandName "A".
            if (!AppUtils.isNotEmpty(info.getSeries_name()) && AppUtils.isNotEmpty(info.getBrand_name())) {
                if (AppUtils.toIntLimit(seriesId) > 0) {
                    map.put("series_name", info.getTitle());
                }
                map.put("brandName", info.getBrand_name());
            }
            // With neither name present, the title names the series if seriesId is positive,
            // otherwise the brand if brandId is positive. For example, seriesId "0" and brandId
            // "5" put the title under brandName.
            if (!AppUtils.isNotEmpty(info.getSeries_name()) && !AppUtils.isNotEmpty(info.getBrand_name())) {
                if (AppUtils.toIntLimit(seriesId) > 0) {
                    map.put("series_name", info.getTitle());
                } else if (AppUtils.toIntLimit(brandId) > 0) {
                    map.put("brandName", info.getTitle());
                }
            }
            // Tracking can receive null when no series_name was put in the map.
            EventTracker.getInstance().trackSearchHistory(map.get("series_name"));
        }
        finishWithResult(map);
    }

    public void hideKeyboard() {
        if (searchEditText != null) {
            UiUtils.hideSoftKeyboard(searchEditText);
        }

    }

    /**
     * Results other than RESULT_OK are ignored. A car-source pick finishes with its attach value
     * as carSource. A photo identification becomes a CarSearchInfo titled with the series name and
     * goes through the normal selection path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAR_SOURCE:
                TwoInfo twoInfo = (TwoInfo) data.getSerializableExtra("info");
                if (twoInfo != null) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("carSource", twoInfo.getAttach());
                    finishWithResult(hashMap);
                }
                break;
            case REQUEST_CAR_IDENTIFY:
                CarIdentifyBean identifyBean = (CarIdentifyBean) data.getSerializableExtra("caiIdentify");
                if (identifyBean != null) {
                    CarSearchInfo info = new CarSearchInfo();
                    info.setBrandId(identifyBean.getBrand_id());
                    info.setSeriesId(identifyBean.getSeries_id());
                    info.setSeries_name(identifyBean.getSeries_name());
                    info.setBrand_name(identifyBean.getBrand_name());
                    info.setTitle(identifyBean.getSeries_name());
                    onCarSearchSelected(info);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Clearing runs on the UI thread before the reload, so the reload reads storage after
            // it has been cleared.
            case com.caltevio.activity.R.id.tv_clear:
                dataLoader.clearSearchInfo(category);
                loadHistory();
                showToast("已清空");
                break;
            case R.id.iv_search:
                // Setting empty text fires the watcher's empty branch, which restores the hint
                // view before history is reloaded.
                searchEditText.setText("");
                loadHistory();
                break;
            // Leaves without setting a result.
            case com.caltevio.activity.R.id.tv_search:
                finish();
                hideKeyboard();
                break;
            case com.dranotia.photoalbum.R.id.iv_camera:
                if ("carFragment".equals(lastClassName)) {
                    EventTracker.trackSimpleEvent("进入拍照识车页面", "来源", "淘车页搜索框");
                }
                if ("home".equals(lastClassName)) {
                    EventTracker.trackSimpleEvent("进入拍照识车页面", "来源", "首页搜索框");
                }
                // Camera and storage permissions are requested first. The identify screen opens
                // only from the granted callback.
                PermissionRequest.with(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).request(() -> startActivityForResult(new
                        Intent(this, CarIdentifyActivity.class), REQUEST_CAR_IDENTIFY));
                break;
            case R.id.more_source:
                startActivityForResult(new Intent(this, CarSourceActivity.class), REQUEST_CAR_SOURCE);
                break;
            default:
                break;
        }
    }

    /**
     * Kept distinct from REQUEST_CAR_SOURCE (100) so onActivityResult can tell the two replies
     * apart.
     */
    private final int REQUEST_CAR_IDENTIFY = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        // Must run first because category and lastClassName are read by the steps below.
        // initHintView must also precede loadPopSearch and initHistoryView, which both look up
        // views inside hintView.
        readIntentExtras();
        initSearchBar();
        initHintView();
        loadPopSearch();
        initHistoryView();
        // Hidden here for carSelector callers. The watcher's empty branch also never reshows it
        // for them.
        if ("carSelector".equals(lastClassName)) {
            cameraLayout.setVisibility(View.GONE);
        }
        if (("carSelector".equals(lastClassName) || "newCarPrice".equals(lastClassName))) {
            searchEditText.setHint("请输入车系或品牌");
        }
        // The hot platform list is fetched and shown only when the caller is carFragment.
        if ("carFragment".equals(lastClassName)) {
            initHotSource();
        }
    }

    @Override
    public String getTitleText() {
        return "车源搜索";
    }
}
