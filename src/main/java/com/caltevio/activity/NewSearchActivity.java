/*
 * Runs a car search screen that hands the user's choice back to the calling activity as a string
 * map and then finishes. Each text change starts a background fuzzy lookup. Hot searches and saved
 * history load on worker tasks. All of these report to the main-thread handler through the MSG_
 * codes, and the handler rebuilds the suggestion list, the hot-search chips and the history chips.
 * Every pick, whether from a suggestion, a chip, photo identification or a server fuzzy search,
 * passes through onSearchItemSelected, which stores it in history and ends in returnResult. The
 * category and last_class_name extras, read first in onCreate, decide the history bucket, the hint
 * text, whether the camera shows and which analytics fire.
 */
package com.caltevio.activity;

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
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.toc.listener.SimpleTextWatcher;
import com.ralrevel.toc.module.search.CarIdentifyActivity;
import com.caltevio.adapter.base.BaseListAdapter;
import com.caltevio.adapter.base.ViewHolder;
import com.caltevio.component.ChannelLinearLayout;
import com.caltevio.component.EditorActionHandler;
import com.caltevio.component.LoadingDialog;
import com.caltevio.data.CarSearchInfo;
import com.caltevio.data.HotSourceInfo;
import com.caltevio.data.JsonObjectInfo;
import com.caltevio.data.NewCarSearchInfo;
import com.caltevio.data.RestResult;
import com.caltevio.data.TwoInfo;
import com.caltevio.data.search.CarIdentifyBean;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.Analytics;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.StringUtils;
import com.caltevio.util.TaskExecutor;
import com.caltevio.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the inherited cityLocator, loadingDialog, showLoading, hideLoading and showToast. It also
 * registers itself as the click listener for its buttons, so every button click lands in onClick.
 */
public class NewSearchActivity extends BaseActivity {
    /**
     * The Constant MSG_FUZZY_RESULT.
     */
    private static final int MSG_FUZZY_RESULT = 0;

    /**
     * The Constant MSG_FUZZY_ERROR.
     */
    private static final int MSG_FUZZY_ERROR  = 1;

    /**
     * The Constant MSG_HOT_SEARCH.
     */
    private static final int MSG_HOT_SEARCH   = 2;

    /**
     * The Constant MSG_HISTORY.
     */
    private static final int MSG_HISTORY      = 3;

    /**
     * The search input.
     */
    EditText                 searchInput;

    /**
     * The search text.
     */
    String                   searchText;

    /**
     * The category.
     */
    String                   category;

    /**
     * The last class name.
     */
    String                   lastClassName;

    /**
     * The history layout.
     */
    ChannelLinearLayout      historyLayout;

    /**
     * The camera layout.
     */
    LinearLayout             cameraLayout;

    /**
     * The search hint view.
     */
    View                     searchHintView;

    /**
     * The fuzzy list view.
     */
    ListView                 fuzzyListView;

    /**
     * The hot search layout.
     */
    ChannelLinearLayout      hotSearchLayout;

    /**
     * The history view.
     */
    View                     historyView;

    /**
     * The fuzzy results.
     */
    ArrayList<CarSearchInfo> fuzzyResults     = new ArrayList<CarSearchInfo>();

    /**
     * The handler.
     */
    @SuppressLint("HandlerLeak")
    Handler                  handler          = new Handler() {
                                                  @Override
                                                  public void handleMessage(Message msg) {
                                                      // A message that arrives after finish() is dropped.
                                                      // Any other message first dismisses the loading
                                                      // dialog, error replies included, so the spinner
                                                      // shown by the text watcher is closed by whichever
                                                      // reply comes in.
                                                      if (!isFinishing()) {
                                                          loadingDialog.dismiss();

                                                          switch (msg.what) {
                                                              case MSG_FUZZY_RESULT:
                                                                  // The list carried in msg.obj replaces fuzzyResults
                                                                  // outright, so the item-click listener indexes the
                                                                  // same list the adapter displays.
                                                                  fuzzyResults = (ArrayList<CarSearchInfo>) msg.obj;
                                                                  fuzzyListView.setAdapter(new ArrayAdapter<>(NewSearchActivity.this, R.layout.fuzzy_item, fuzzyResults));
                                                                  break;
                                                              // Message 42 acts on the current input. In the buy
                                                              // category it runs a server fuzzy search on the
                                                              // text, if the text is non-empty. In other
                                                              // categories it picks the first current suggestion,
                                                              // and does nothing when there are none.
                                                              case 42:
                                                                  if ("buy".equals(category)) {
                                                                      String text = searchInput.getText().toString();
                                                                      if (StringUtils.isNotEmpty(text)) {
                                                                          searchFuzzy(text);
                                                                      }
                                                                  } else {
                                                                      CarSearchInfo searchInfo = null;
                                                                      if (fuzzyResults != null && fuzzyResults.size() > 0) {
                                                                          searchInfo = fuzzyResults.get(0);
                                                                      }
                                                                      if (searchInfo != null) {
                                                                          onSearchItemSelected(searchInfo);
                                                                      }
                                                                  }
                                                                  break;
                                                              case MSG_FUZZY_ERROR:
                                                                  break;
                                                              case MSG_HOT_SEARCH:
                                                                  // Hot-search chips are rebuilt only when
                                                                  // popSearchInfos, filled by the worker in
                                                                  // initHistoryViews, holds entries. Otherwise the
                                                                  // section keeps its layout default.
                                                                  if (null != popSearchInfos && popSearchInfos.size() > 0) {
                                                                      hotSearchLayout.removeAllViewsInLayout();
                                                                      findViewById(R.id.ll_hotsearch).setVisibility(View.VISIBLE);
                                                                      // Hot entries carry only brand, series and title. A
                                                                      // fresh CarSearchInfo is built from those three
                                                                      // before the common selection path runs.
                                                                      View.OnClickListener listener = new View.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              Object tag = v.getTag();
                                                                              if (tag instanceof NewCarSearchInfo) {
                                                                                  NewCarSearchInfo newSearch = (NewCarSearchInfo) tag;
                                                                                  CarSearchInfo info = new CarSearchInfo();
                                                                                  info.setBrandId(newSearch.getBrand());
                                                                                  info.setSeriesId(newSearch.getSeries());
                                                                                  info.setTitle(newSearch.getTitle());
                                                                                  onSearchItemSelected(info);
                                                                              }
                                                                          }
                                                                      };

                                                                      for (NewCarSearchInfo item : popSearchInfos) {
                                                                          // Each chip inflates the shared item layout, but
                                                                          // only its model_name TextView is tagged, wired and
                                                                          // added to the chip container.
                                                                          View view = LayoutInflater.from(NewSearchActivity.this).inflate(R.layout.model_good_item, null);
                                                                          TextView onTxtView = (TextView) view.findViewById(R.id.model_name);
                                                                          onTxtView.setText(item.getTitle());
                                                                          hotSearchLayout.addView(onTxtView);
                                                                          onTxtView.setTag(item);
                                                                          onTxtView.setOnClickListener(listener);
                                                                      }
                                                                  }
                                                                  break;
                                                              case MSG_HISTORY:
                                                                  // msg.obj is the list that refreshHistory read for
                                                                  // the current category on a worker thread.
                                                                  List<CarSearchInfo> his = (List<CarSearchInfo>) msg.obj;

                                                                  // Clearing first keeps historyInfos equal to what is
                                                                  // on screen, even when the new list is empty.
                                                                  historyInfos.clear();
                                                                  if (his.size() > 0) {
                                                                      historyView.setVisibility(View.VISIBLE);
                                                                      // At most ten entries are shown. With 14 stored,
                                                                      // subList(0, 10) keeps the first ten; with 7 stored,
                                                                      // all seven are kept.
                                                                      if (his.size() < 10) {
                                                                          historyInfos.addAll(his);
                                                                      } else {
                                                                          historyInfos.addAll(his.subList(0, 10));
                                                                      }

                                                                      historyLayout.removeAllViewsInLayout();
                                                                      View.OnClickListener listener = v -> {
                                                                          Object tag = v.getTag();
                                                                          if (tag instanceof CarSearchInfo) {
                                                                              onSearchItemSelected((CarSearchInfo) tag);
                                                                          }
                                                                      };

                                                                      for (CarSearchInfo item : historyInfos) {
                                                                          View view = LayoutInflater.from(NewSearchActivity.this).inflate(R.layout.model_good_item, null);
                                                                          TextView onTxtView = (TextView) view.findViewById(R.id.model_name);
                                                                          String text = item.getTitle();
                                                                          // Long titles are shortened only on the chip. A
                                                                          // 25-character title becomes its first 20 characters
                                                                          // plus "...", 23 characters in all, while the tag
                                                                          // still holds the full item for selection.
                                                                          if (text.length() > 20) {
                                                                              text = text.substring(0, 20) + "...";
                                                                          }
                                                                          onTxtView.setText(text);
                                                                          onTxtView.setTag(item);
                                                                          onTxtView.setOnClickListener(listener);

                                                                          historyLayout.addView(onTxtView);
                                                                      }
                                                                  } else {
                                                                      // An empty history hides the whole history section
                                                                      // instead of showing an empty container.
                                                                      historyView.setVisibility(View.GONE);
                                                                  }
                                                                  break;
                                                          }
                                                      }
                                                  }
                                              };

    /**
     * The history infos.
     */
    List<CarSearchInfo>      historyInfos     = new ArrayList<CarSearchInfo>();

    /**
     * The pop search infos.
     */
    List<NewCarSearchInfo>   popSearchInfos   = null;

    /** The source request code. */
    private final int        sourceRequestCode = 100;

    /** The identify request code. */
    private final int        identifyRequestCode = 101;

    /**
     * Search fuzzy.网络模糊数据请求
     *
     * @param text the text
     */
    private void searchFuzzy(String text) {
        // The loading state is shown before the request, and each of the two callbacks hides it
        // again.
        showLoading();
        RequestBuilder.create(this)
                      .url("util/fuzzy/search")
                      .param("string", text)
                      .host(ApiClient.getHost(ApiClient.hostType))
                      .callback(new RequestBuilder.HttpCallback<JsonObjectInfo>() {
                          @Override
                          public void onSuccess(JsonObjectInfo result) throws Exception {
                              JsonObjectInfo<com.google.gson.JsonElement> info = (JsonObjectInfo<com.google.gson.JsonElement>) result;
                              hideLoading();
                              // A result is used only when it reports success and its data is a
                              // com.google.gson.JsonObject. Otherwise the server message is shown, or the fixed
                              // network text when there is none.
                              if (RequestBuilder.isSuccess(info) && info.getData() instanceof com.google.gson.JsonObject) {
                                  com.google.gson.JsonObject data = (com.google.gson.JsonObject) info.getData();
                                  Analytics.event("用户搜索记录", "搜索记录", text);
                                  // When the reply's type is 3, the selection is built from a
                                  // title alone. The server title is used, or the typed text when
                                  // the title is missing or empty, and the item is marked with
                                  // search type 1.
                                  if (data.has("type") && data.get("type").getAsInt() ==3) {
                                      String title;
                                      if (!data.has("title") || !StringUtils.isNotEmpty(title = data.get("title").getAsString())) {
                                          title = text;
                                      }
                                      CarSearchInfo searchInfo = new CarSearchInfo();
                                      searchInfo.setTitle(title);
                                      searchInfo.setSearchType(1);
                                      onSearchItemSelected(searchInfo);
                                  } else {
                                      // Any other reply is parsed as a full CarSearchInfo and
                                      // marked with search type 0. If parsing yields null, nothing
                                      // is selected and the screen stays open.
                                      CarSearchInfo searchInfo = JsonUtil.fromJson(data.toString(), CarSearchInfo.class);
                                      if (searchInfo != null) {
                                          searchInfo.setSearchType(0);
                                          onSearchItemSelected(searchInfo);
                                      }
                                  }
                              } else {
                                  String errorMsg = info != null && info.getMsg() != null ? info.getMsg() : "网络开小差了，请检查网络！";
                                  showToast(errorMsg);
                              }
                          }

                          @Override
                          public void onFailed(String error) {
                              hideLoading();
                              // The failure text from the request layer is shown as it comes, with
                              // no fallback text.
                              showToast(error);
                          }
                      });
    }

    /*
     * (non-Javadoc)
     *
     * @see com.caltevio.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call order matters. The extras are read before the views are set up, so category and
        // lastClassName are ready for the listeners. initSearchHint creates the loading dialog and
        // finds searchHintView, and initHistoryViews and initClearHistory both look inside that
        // view.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_new);
        readIntentExtras();
        initSearchViews();
        initSearchHint();

        initHistoryViews();
        initClearHistory();
        // carSelector callers get no camera button. The text watcher also skips re-showing it for
        // them when the input is cleared.
        if ("carSelector".equals(lastClassName)) {
            cameraLayout.setVisibility(View.GONE);
        }

        if ("carSelector".equals(lastClassName) || "newCarPrice".equals(lastClassName)) {
            searchInput.setHint("请输入车系或品牌");
        }

        // Hot car sources are requested only for home and carFragment callers. For other callers
        // the section stays as the layout defines it.
        if ("carFragment".equals(lastClassName) || "home".equals(lastClassName)) {
            loadHotSources();
        }

    }

    /**
     * Inits the search hint.
     */
    private void initSearchHint() {
        // This is the dialog that the text watcher shows and the handler dismisses.
        loadingDialog = new LoadingDialog(this);

        searchHintView = findViewById(R.id.search_hint);
        searchHintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch carry on to the hint area's children, so the
                // chips stay clickable while the keyboard closes.
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Read intent extras.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        category = intent.getStringExtra("category");
        // Any other value, including a missing extra, becomes "default". History is therefore
        // stored and read under exactly one of three category keys.
        if (!"newcarprice".equals(category) && !"buy".equals(category)) {
            category = "default";
        }
        lastClassName = intent.getStringExtra("last_class_name");
    }


    /**
     * Inits the search views.
     */
    private void initSearchViews() {
        cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);

        View cameraView = findViewById(R.id.iv_camera);
        // The camera icon, the clear icon and the tv_search text all route to onClick through this
        // activity.
        cameraView.setOnClickListener(this);

        View view = findViewById(R.id.iv_search);
        View tv = findViewById(R.id.tv_search);
        tv.setOnClickListener(this);
        view.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_search);
        // The editor action listener receives the main handler. Message 42 in handleMessage is
        // where the handler acts on the current input.
        searchInput.setOnEditorActionListener(new EditorActionHandler(handler));
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // searchText is trimmed, so input made only of whitespace counts as empty and
                // brings back the hint panel.
                searchText = s.toString().trim();
                if (searchText.equals("")) {
                    searchHintView.setVisibility(View.VISIBLE);
                    fuzzyListView.setVisibility(View.INVISIBLE);
                    // Here, view is the iv_search clear icon, which is visible only while there is
                    // text.
                    view.setVisibility(View.GONE);
                    if (!"carSelector".equals(lastClassName)){
                        cameraLayout.setVisibility(View.VISIBLE);
                    }
                    loadingDialog.dismiss();

                    // Emptying the old suggestions keeps a stale list from being used by message
                    // 42 after the input is cleared.
                    if (fuzzyResults != null) {
                        fuzzyResults.clear();
                    }
                } else {
                    cameraLayout.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    searchHintView.setVisibility(View.INVISIBLE);
                    fuzzyListView.setVisibility(View.VISIBLE);
                    // Each non-empty keystroke restarts the loading dialog. The handler dismisses
                    // it when any reply message arrives.
                    loadingDialog.dismiss();
                    loadingDialog.show();
                    // Fuzzy lookup runs off the main thread and reports back through the handler
                    final String query = searchText;
                    new Thread(() -> {
                        // newCarPrice callers send type "1" with the lookup; all other callers
                        // send an empty type.
                        String type = "newCarPrice".equals(lastClassName) ? "1" : "";
                        RestResult fuzzyList = cityLocator.getFuzzyList(query, "", type);
                        // Replies are delivered only while the input still holds the text they
                        // were requested for.
                        if (fuzzyList.isSuccess()) {
                            // The check runs on the main thread, where searchText is also written.
                            // A slow reply for "bm" is therefore dropped once the input already
                            // reads "bmw", so older lookups cannot overwrite newer suggestions.
                            handler.post(() -> { if (query.equals(searchText)) handler.obtainMessage(MSG_FUZZY_RESULT, fuzzyList.getData()).sendToTarget(); });
                        } else {
                            handler.post(() -> { if (query.equals(searchText)) handler.obtainMessage(MSG_FUZZY_ERROR, fuzzyList.getMessage()).sendToTarget(); });
                        }
                    }).start();
                }
            }
        });
        // fuzzyListView is assigned after the watcher is registered. The watcher only touches it
        // once text changes, which is after onCreate.
        fuzzyListView = (ListView) findViewById(R.id.lv_fuzzy);
        fuzzyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // position indexes fuzzyResults, which the handler installs as the adapter's
                // backing list.
                CarSearchInfo searchInfo = fuzzyResults.get(position);
                onSearchItemSelected(searchInfo);
            }
        });
    }

    /**
     * Inits the hot search views.
     */
    private void initHistoryViews() {
        // Loads the hot-search chips, not history. The worker fetches popSearchInfos and then
        // posts MSG_HOT_SEARCH, so the list is filled before the handler reads it.
        hotSearchLayout = (ChannelLinearLayout) searchHintView.findViewById(R.id.lv_search);
        TaskExecutor.execute(() -> {
            popSearchInfos = cityLocator.getPopSearch();
            handler.sendEmptyMessage(MSG_HOT_SEARCH);
        });
    }

    /**
     * 请求热门列表
     */
    private void loadHotSources() {
        View more = findViewById(R.id.more_source);
        more.setOnClickListener(this);
        // The request runs on the io scheduler and delivers on the main thread, so onNext and
        // onError can touch views directly. Any error hides the hot-source section.
        ApiClient.request(false, ApiClient.hostType, "api/lib/util/car/hotCarSource", new HashMap<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<com.google.gson.JsonArray>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        findViewById(R.id.ll_hotSource).setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(com.google.gson.JsonArray jArray) {
                        handleHotSources(jArray);               //处理热门列表
                    }
                });
    }

    public void handleHotSources(com.google.gson.JsonArray jArray) {
        findViewById(R.id.ll_hotSource).setVisibility(View.VISIBLE);
        ListView lv = (ListView) findViewById(R.id.lv_hotSource);
        // The parsed list backs both the adapter and the click handler, so a row's position maps
        // straight to its source.
        final List<HotSourceInfo> list = JsonUtil.fromJsonList(jArray.toString(), HotSourceInfo.class);
        final ImageLoader.DisplayOptions displayOptions = ImageLoader.DisplayOptionsBuilder.create(R.drawable.img_logo_moren);
        lv.setAdapter(new BaseListAdapter<HotSourceInfo>(NewSearchActivity.this, list, R.layout.item_hot_source) {
            @Override
            public void convert(ViewHolder viewHolder, HotSourceInfo hotSourceInfo) {
                // The car count is placed inside an orange font tag within the fixed text; a count
                // of 120, for example, shows as an orange 120.
                viewHolder.setText(R.id.num, Html.fromHtml("全国<font color='#ff9702'>" + hotSourceInfo.getCar_count() + "</font>辆在售"));
                ImageLoader.display(hotSourceInfo.getIcon_url(), (ImageView) viewHolder.getView(R.id.image), displayOptions);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are reported one-based: the first row logs 热门平台1 and the third logs
                // 热门平台3.
                Analytics.getInstance().onHotPlatformClick(MessageFormat.format("热门平台{0}", position + 1));
                Map<String, String> data = new HashMap<>();
                // Choosing a platform returns only its carSource and finishes, without touching
                // search history.
                data.put("carSource", list.get(position).getCar_source());
                returnResult(data);
            }
        });
    }

    private void initClearHistory() {
        TextView clearHistory = (TextView) searchHintView.findViewById(R.id.clear_history);
        clearHistory.setOnClickListener(this);

        // setCompoundDrawables draws with the drawable's own bounds, which start empty. They are
        // set to a 14dp square first so the icon has a size on screen.
        Drawable drawable = getResources().getDrawable(R.drawable.subscription_delete);
        if (null != drawable) {
            int wh = ViewUtils.dp2px(this, 14.0F);
            drawable.setBounds(0, 0, wh, wh);
        }
        clearHistory.setCompoundDrawables(drawable, null, null, null);

        historyView = searchHintView.findViewById(R.id.search_history);
        historyLayout = (ChannelLinearLayout) historyView.findViewById(R.id.grid_history);
        // History is read once at start. Later refreshes follow a selection, a clear, or a tap on
        // the clear-text icon.
        refreshHistory();
    }

    /**
     * Refresh history.刷新搜索历史列表
     */
    private void refreshHistory() {
        // The read runs on a worker. The message is skipped if the activity is already finishing,
        // and the handler checks again when the message arrives.
        TaskExecutor.execute(() -> {
            List<CarSearchInfo> searchInfo = cityLocator.getSearchInfo(category);
            if (!isFinishing()) {
                Message message = Message.obtain();
                message.what = MSG_HISTORY;
                message.obj = searchInfo;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * On search item selected.
     *
     * @param item the item
     */
    private void onSearchItemSelected(CarSearchInfo item) {
        // Saving the item and refreshing history run as separate worker tasks. The activity
        // finishes right after in returnSearchResult, so a history reply that arrives later is
        // dropped by the handler's isFinishing check.
        TaskExecutor.execute(() -> cityLocator.addSearchInfo(item, category));

        refreshHistory();
        // Home and carFragment callers each fire their own analytics events; other callers fire
        // none here.
        if ("home".equals(lastClassName)) {
            Analytics.getInstance().onSearchEntry("首页搜索入口");
            Analytics.getInstance().onSearchEntryClick("首页搜索入口");
            MobclickAgent.onEvent(this, "search_from_home");

        }

        if ("carFragment".equals(lastClassName)) {
            MobclickAgent.onEvent(this, "search_from_taoche");
        }

        returnSearchResult(item);
    }

    /**
     * Return search result.
     *
     * @param item the item
     */
    private void returnSearchResult(CarSearchInfo item) {
        Map<String, String> map = new HashMap<String, String>();
        // In the buy category, a blur search with a title returns only search_title. Everything
        // else returns the brand and series ids plus whichever name keys apply.
        if ("buy".equals(category) && item.isBlurSearch() && StringUtils.hasText(item.getTitle())) {
            map.put("search_title", item.getTitle());
        } else {

            String brand = item.getBrandId();
            String series = item.getSeriesId();

            map.put("brand", brand);
            map.put("series", series);
            // The name keys depend on which names the item has. With both names, both are copied.
            // With only a brand name, brandName is copied, and series_name is set to the title
            // when series parses above zero, e.g. "12". With neither name, series_name is the
            // title. With only a series name, no name key is added.
            if (StringUtils.hasText(item.getSeries_name()) && StringUtils.hasText(item.getBrand_name())) {
                map.put("series_name", item.getSeries_name());
                map.put("brandName", item.getBrand_name());
            }
            if (!StringUtils.hasText(item.getSeries_name()) && StringUtils.hasText(item.getBrand_name())) {
                if (StringUtils.parseInt((Object) series) > 0) {
                    map.put("series_name", item.getTitle());
                }
                map.put("brandName", item.getBrand_name());
            }
            if (!StringUtils.hasText(item.getSeries_name()) && !StringUtils.hasText(item.getBrand_name())) {
                map.put("series_name", item.getTitle());
            }

            // series_name may be absent from the map, in which case null is passed to the
            // analytics call.
            Analytics.getInstance().onSeriesSearch(map.get("series_name"));
        }

        returnResult(map);
    }

    /**
     * Return result.返回搜索结果
     *
     * @param data the data
     */
    private void returnResult(Map<String, String> data) {
        Intent intent = new Intent();

        // Every caller in this class passes a HashMap, which is Serializable, so the cast holds.
        // The receiving activity reads the map under this key.
        intent.putExtra("NewCarSearchMap", (Serializable) data);
        setResult(RESULT_OK, intent);
        finish();
        // The keyboard is hidden after finish() because finish only schedules teardown, and the
        // input view still exists at this point.
        hideKeyboard();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_history:
                // The clear call is made on the main thread before refreshHistory queues the
                // reload, which then shows the history section as empty.
                cityLocator.clearSearchInfo(category);
                refreshHistory();
                showToast("已清空");
                break;
            case R.id.iv_search:
                // Setting empty text fires the watcher, which restores the hint panel and the
                // camera button. The history is then reloaded.
                searchInput.setText("");
                refreshHistory();

                break;
            case R.id.tv_search:
                // Finishing without setResult leaves the default cancelled result, so the caller
                // receives no search map.
                finish();
                hideKeyboard();

                break;
            case R.id.more_source:
                Intent intent = new Intent(NewSearchActivity.this, CarSourceActivity.class);
                startActivityForResult(intent, sourceRequestCode);
                break;
            case R.id.iv_camera:
                // The analytics source depends on the caller; callers other than carFragment and
                // home log no entry event.
                if ("carFragment".equals(lastClassName)) {
                    Analytics.event("进入拍照识车页面", "来源", "淘车页搜索框");
                }
                if ("home".equals(lastClassName)) {
                    Analytics.event("进入拍照识车页面", "来源", "首页搜索框");
                }
                com.branerio.permission.h.a(this,
                                          Manifest.permission.CAMERA,
                                          Manifest.permission.READ_EXTERNAL_STORAGE,
                                          Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                 .a(() -> startActivityForResult(new Intent(NewSearchActivity.this, CarIdentifyActivity.class), identifyRequestCode));
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A cancelled source picker or identify screen leaves
        // this search screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case sourceRequestCode:
                    // A chosen source returns just its attach value as carSource, the same key
                    // handleHotSources uses.
                    TwoInfo info = (TwoInfo) data.getSerializableExtra("info");
                    if (info != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("carSource", info.getAttach());
                        returnResult(map);
                    }
                    break;
                case identifyRequestCode:
                    // The identify result is turned into a CarSearchInfo so it takes the same
                    // history, analytics and return path as a typed pick.
                    CarIdentifyBean identifyBean = (CarIdentifyBean) data.getSerializableExtra("caiIdentify");
                    if (identifyBean != null) {
                        Analytics.getInstance().onSearchEntryClick("首页搜索框拍照识车");
                        CarSearchInfo searchInfo = new CarSearchInfo();
                        searchInfo.setBrandId(identifyBean.getBrand_id());
                        searchInfo.setSeriesId(identifyBean.getSeries_id());
                        searchInfo.setTitle(identifyBean.getSeries_name());
                        onSearchItemSelected(searchInfo);
                    }
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.caltevio.activity.BaseActivity#getPageTitle()
     */
    @Override
    public String getPageTitle() {
        return "车源搜索";
    }

    /**
     * Public and null-guarded, so calling it before initSearchViews has assigned searchInput does
     * nothing.
     */
    public void hideKeyboard() {
        if (searchInput != null) {
            ViewUtils.hideSoftInput(searchInput);
        }
    }

}
