/*
 * Shows the user's detection history as a paged list, with pull-to-refresh, paging on scroll to
 * the bottom and an empty state. fetchHistory hands a HistoryLoader bound to the current page to
 * ThreadUtils. The loader fetches that page through dataLoader and posts the result to the
 * handler, which runs on the main thread and updates records, the adapter and the refresh
 * indicator. The fields page, hasMore and loadingMore are shared by the scroll listener, the
 * refresh listener, reload and the handler, and together they decide which page is requested next.
 * A city list loaded in the background decides whether the empty state offers a button that opens
 * CloudInspectActivity.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.caltevio.adapter.HistoryAdapter;
import com.privetor.application.BaseApplication;
import com.caltevio.component.NetHintView;
import com.privetor.data.CityInfo;
import com.caltevio.data.CloudDetectionHistoryInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import com.privetor.activity.NoFragmentActivity;

public class CloudDetectionHistoryActivity extends NoFragmentActivity {

    /**
     * Message codes posted by HistoryLoader; code 23, handled below without a constant, asks for
     * the refresh spinner.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 0;
    public ListView historyList;
    NetHintView netHintView;
    private BaseAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page number of the most recent request, starting at 1; page 1 means the list is replaced
     * rather than appended to.
     */
    private int page = 1;
    private List<CloudDetectionHistoryInfo> records = new ArrayList<>();
    /**
     * Set false once a page comes back empty, which stops further scroll-triggered requests until
     * a pull-to-refresh sets it true again.
     */
    private boolean hasMore = true;
    /**
     * True from a scroll-triggered page request until its success or failure message arrives, so a
     * second stop at the bottom cannot request another page meanwhile.
     */
    private boolean loadingMore = false;
    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper and all list and view changes happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 正在销毁时不进行处理
            if (isFinishing()) return;

            switch (msg.what) {
                case MSG_SUCCESS:
                    // Cleared on every success, whether or not the request came from scrolling, so
                    // the next stop at the bottom may request again.
                    loadingMore = false;
                    refreshLayout.setRefreshing(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setEnabled(true);
                        }
                    }, 100);
                    netHintView.setVisibility(View.GONE);
                    List<CloudDetectionHistoryInfo> results = (List<CloudDetectionHistoryInfo>) msg.obj;

                    int size = results.size();
                    // An empty page ends paging: on page 1 it means there are no records at all,
                    // and on a later page only that the list is complete.
                    if (size == 0) {
                        hasMore = false;
                        if (page == 1) {
                            showEmptyView();
                        } else {
                            showToast("没有更多数据了");
                        }
                    } else {
                        hideEmptyView();
                        // Page 1 replaces the list, as after a pull-to-refresh; later pages
                        // append, so a page of 10 rows grows the list by 10.
                        if (page == 1) {
                            records.clear();
                        }
                        records.addAll(results);
                        onPageLoaded(size);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_FAILURE:
                    // A failed later page is requested again on the next scroll to the bottom.
                    if (loadingMore) {
                        loadingMore = false;
                        if (page > 1) page--;
                    }
                    refreshLayout.setRefreshing(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setEnabled(true);
                        }
                    }, 100);
                    // With no rows shown yet, the full bad-network view with its reload button is
                    // used; otherwise the existing rows stay and the server's message is only
                    // toasted.
                    if (records.size() == 0) {
                        netHintView.showBadNetwork();
                    } else {
                        String message = (String) msg.obj;
                        showToast(message);
                        netHintView.setVisibility(View.GONE);
                    }
                    break;
                // Posted by HistoryLoader only for page 1; it is skipped when the spinner is
                // already running, as it is after a pull gesture.
                case 23:
                    // 显示下拉刷新动画
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.measure(0, 0);
                        refreshLayout.setRefreshing(true);
                    }
                    break;
            }
        }
    };
    /**
     * Cities returned by getTestCity. The list starts empty and is replaced by the background
     * loadCities thread, so until that finishes the empty view shows no apply button.
     */
    ArrayList<CityInfo> cities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_new);

        netHintView = ((NetHintView) findViewById(R.id.nh_nethint));
        // Passes this activity as the listener, so the reload button is handled in onClick under
        // nh_reload.
        netHintView.setBadReloadClick(this);

        this.initTitleBar(R.string.detection_report, R.drawable.left_arrow, 0);
        findViewById(R.id.button_left).setOnClickListener(this);

        historyList = ((ListView) findViewById(R.id.detection_list));
        adapter = new HistoryAdapter(this, records);
        historyList.setAdapter(adapter);

        // Opens the tapped record's report URL in a web view, taking the record from the adapter
        // at the clicked position.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudDetectionHistoryInfo info = (CloudDetectionHistoryInfo) adapter.getItem(position);
                Intent intent = new Intent(CloudDetectionHistoryActivity.this,
                        SimpleWebViewActivity.class);
                intent.putExtra("url", info.getReport_url());
                intent.putExtra("title", "报告详情");
                startActivity(intent);
            }
        });

        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops with the last row visible. Each such stop requests
                // the next page while hasMore holds and no later page is still loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 滚动到底端时自动加载下一页
                    if (hasMore && !loadingMore) {
                        loadingMore = true;
                        page++;
                        fetchHistory();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.srl_refresher));
        refreshLayout.setColorSchemeResources(R.color.orange);
        // A pull resets paging to page 1 and re-enables paging, so the handler then replaces
        // records instead of appending to them.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hasMore = true;
                page = 1;
                fetchHistory();
            }
        });
        // City loading runs in parallel with the first history request; neither waits for the
        // other.
        loadCities();
        reload();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.button_left:
                finish();
                break;
            case R.id.nh_reload:// 网络重新加载
                // Hides both views before retrying; the handler shows the list again through
                // hideEmptyView on success, or the empty view or the hint otherwise.
                historyList.setVisibility(View.GONE);
                netHintView.setVisibility(View.GONE);
                reload();
                break;
            case R.id.tv_btn:
                // Forwards the caller's last_class_name extra, which CloudInspectActivity uses to
                // look up the inspection city.
                Intent intent = new Intent(this, CloudInspectActivity.class);
                intent.putExtra("last_class_name", getIntent().getStringExtra("last_class_name"));
                startActivity(intent);
                break;
        }
    }


    public void onPageLoaded(int recordsFetched) {
        if (recordsFetched == 0) showEmptyView();
    }

    /**
     * Starts over from page 1; when the user is not logged in it calls login() and requests
     * nothing here.
     */
    public void reload() {
        page = 1;
        if (((BaseApplication) this.getApplication()).isLoggedIn()) {
            fetchHistory();
        } else {
            login();
        }
    }

    /**
     * The page number is copied into the loader when it is created, so later changes to page do
     * not alter a request that is already queued.
     */
    public void fetchHistory() {
        ThreadUtils.execute(new HistoryLoader(page));
    }


    protected void showEmptyView() {
        historyList.setVisibility(View.GONE);

        // The stub can be found only until its first inflation replaces it, so the layout is
        // inflated once and later calls just make the existing view visible.
        ViewStub viewStub = (ViewStub) findViewById(R.id.vs_no_record);

        if (viewStub != null) viewStub.inflate();
        View empty = findViewById(R.id.rl_no_record);
        if (empty != null) empty.setVisibility(View.VISIBLE);
        ImageView Image = (ImageView) findViewById(R.id.iv_no_record_show);
        Image.setImageResource(R.drawable.my_examining_report_default);
        TextView emptyText = (TextView) findViewById(R.id.tv_no_record_show);
        emptyText.setText("您还没有检测记录呦");
        TextView button = (TextView) findViewById(R.id.tv_btn);
        // The apply button is shown only when the home city matches a loaded city, ignoring case;
        // with an empty or not-yet-loaded list its visibility is left as the layout set it.
        boolean contains = false;
        if (cities != null) {
            String city = DataLoader.getInstance(this).getHomeLeftTopCity();
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getCityName().equalsIgnoreCase(city)) {
                    contains = true;
                }
            }
        }
        if (contains) {
            button.setText("申请检测");
            button.setOnClickListener(this);

            button.setVisibility(View.VISIBLE);
        }

    }

    // 隐藏空记录视图。
    public void hideEmptyView() {
        historyList.setVisibility(View.VISIBLE);
        View empty = findViewById(R.id.rl_no_record);
        if (empty != null) empty.setVisibility(View.GONE);
    }

    /**
     * Fetches the testable cities on a plain thread; cities is replaced only when a result with
     * data comes back, so a failed call keeps the empty list.
     */
    private void loadCities() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = dataLoader.getTestCity();
                if (result != null &&
                        result.getData() != null) {
                    cities = ((ArrayList<CityInfo>) result.getData());
                }
            }
        }).start();
    }

    /**
     * Runs on a ThreadUtils worker and reports one page back to the handler as a single message.
     */
    class HistoryLoader implements Runnable {
        private int pageNumber;

        HistoryLoader(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        @Override
        public void run() {
            // Only first-page loads show the pull-to-refresh spinner; later pages load without it.
            if (pageNumber == 1) {
                handler.obtainMessage(23).sendToTarget();
            }
            RestResult response = dataLoader.getDetectionHistory(this.pageNumber);
            // On success the message carries the page's records; on failure it carries the server
            // message, which the handler toasts when rows are already listed.
            if (response.isSuccess()) {
                handler.obtainMessage(MSG_SUCCESS, response.getData()).sendToTarget();
            } else {
                handler.obtainMessage(MSG_FAILURE, response.getMessage()).sendToTarget();
            }
        }
    }

}
