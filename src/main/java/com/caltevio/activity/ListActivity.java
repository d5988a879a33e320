/*
 * Shows one paged list of articles or of apps, chosen by the "type" extra, where each row opens
 * its URL in SimpleWebViewActivity. initContent picks the adapter and starts loading page 1. Each
 * load calls dataLoader on a new thread and posts the result to messageHandler, which runs on the
 * main thread, appends rows to the shared articles list, refreshes the adapter and clears the
 * loading flag. The scroll listener asks for the next page when the list comes to rest at its end.
 * When the activity is opened with "come" set to "home", a banner header is added and the first
 * loaded article moves into it.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.caltevio.adapter.AppAdapter;
import com.caltevio.adapter.ArticleAdapter;
import com.privetor.component.LoadingDialog;
import com.caltevio.data.AppInfo;
import com.caltevio.data.Article;
import com.privetor.data.RestResult;
import com.privetor.util.AppUtils;

import java.util.ArrayList;
import com.privetor.activity.NoFragmentActivity;

public class ListActivity extends NoFragmentActivity {

    /**
     * Message codes sent from loader threads to messageHandler; a success code carries the fetched
     * list in obj, and MSG_ERROR carries the error text.
     */
    private static final int MSG_ARTICLES = 1;
    private static final int MSG_APPS = 2;
    private static final int MSG_ERROR = 0;

    private ImageButton backButton;

    private ListView listView;
    private TextView bannerTitle;
    private TextView bannerHeader;

    /**
     * Taken from the first non-empty article batch when the activity is opened from home;
     * firstBanner stays true until then, so the banner article is taken only once.
     */
    private Article bannerArticle;
    private boolean firstBanner = true;

    private LoadingDialog loadingDialog;

    /**
     * Raw list shared by whichever adapter initContent installs; it holds Article objects for the
     * article types and AppInfo objects for "apps", and it is changed only on the main thread in
     * messageHandler.
     */
    private ArrayList articles = new ArrayList();
    private ImageView loadingIcon;
    private TextView footerText;

    /**
     * Page of the latest request, starting at 1; it is raised before a next-page request and
     * lowered again on MSG_ERROR, so a failed page is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * Set only when the type extra is one of the three handled values; while it is null the scroll
     * listener never loads more.
     */
    private String type;

    /**
     * Cleared when a page comes back with no rows; after that no further page is requested.
     */
    private boolean hasMore = true;

    /**
     * True from the start of a request until messageHandler handles its reply, so a second scroll
     * stop cannot start another request in parallel.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        listView = (ListView) findViewById(R.id.list);
        initBanner();
        View footerView = getLayoutInflater().inflate(R.layout.list_footer_item, null);
        loadingIcon = (ImageView) footerView.findViewById(R.id.iv_loading);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer);
        // The footer is added before initContent calls setAdapter, so the ListView wraps the
        // adapter in a HeaderViewListAdapter; messageHandler relies on that wrapper when it
        // unwraps the adapter to notify changes.
        listView.addFooterView(footerView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Load the next page once the list is scrolled to its end
                        if (!loading && type != null && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
                            // getCount() includes the footer and any banner header. With 20 rows
                            // and the footer, the check needs position 20 visible, which is the
                            // footer itself.
                            page++;

                            // Both article types go through loadArticles, which reads type itself
                            // to choose the category.
                            switch (type) {
                                case "car_friend":
                                    loadArticles();
                                    break;

                                case "inspect":
                                    loadArticles();
                                    break;

                                case "apps":
                                    loadApps();
                                    break;

                                default:
                                    break;
                            }

                            // The animation starts only while the icon is hidden, so repeated
                            // scroll stops during one load do not restart it; messageHandler hides
                            // the icon again when a page comes back empty.
                            if(loadingIcon.getVisibility() == View.GONE) {
                                loadingIcon.setVisibility(View.VISIBLE);

                                Animation loadingAnimation = AnimationUtils.loadAnimation(ListActivity.this, R.anim.footer_loading);
                                loadingIcon.startAnimation(loadingAnimation);

                                footerText.setText("拼命加载中...");
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Runs after initBanner and the footer setup because it sets the adapter, and the header
        // and footer are added before that.
        initContent();

        findViewById(R.id.nav_left_imageButton).setOnClickListener(this);
    }

    /**
     * The header is built only for launches from home; otherwise bannerHeader and bannerTitle stay
     * null, and messageHandler uses bannerTitle only behind the same isFromHome check. backButton
     * is looked up in the activity layout, not in the header.
     */
    private void initBanner() {
        View headView = View.inflate(this, R.layout.layout_banner, null);
        backButton = (ImageButton) findViewById(R.id.nav_left_imageButton);

        if (isFromHome()) {
            listView.addHeaderView(headView);

            bannerHeader = (TextView) headView.findViewById(R.id.banner_tt_header);
            bannerTitle = (TextView) headView.findViewById(R.id.banner_tt_content);

            headView.findViewById(R.id.banner_fl).setOnClickListener(this);
        }
    }

    /**
     * True only when the "come" extra is exactly "home"; a missing extra gives null, which
     * TextUtils.isEmpty treats as empty, so equals is never called on null.
     */
    private boolean isFromHome() {
        Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("come")) && intent.getStringExtra("come").equals("home")) {
            return true;
        }

        return false;
    }

    /**
     * Each handled type stores itself in the type field, starts the first load, shows the dialog
     * that messageHandler later dismisses, and installs an adapter over articles with a click
     * listener. A type the switch does not match leaves the screen with no adapter and no title.
     */
    private void initContent() {
        String type = getIntent().getStringExtra("type");

        loadingDialog = new LoadingDialog(this);

        if (type != null) {
            switch (type) {
                case "car_friend":
                    this.type = type;
                    // Starting the load before the adapter is set works because the reply is
                    // handled on the main thread, which is still inside onCreate here; the adapter
                    // exists by the time the message runs.
                    loadArticles();

                    loadingDialog.showDialog();

                    initTitleBar("车友驿站", R.drawable.left_arrow, 0);
                    listView.setAdapter(new ArticleAdapter(ListActivity.this, articles));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // getItemAtPosition goes through the wrapping adapter, so the header
                            // and the footer give null here, and the null check skips them.
                            Article article = (Article) parent.getItemAtPosition(position);

                            if (article != null && AppUtils.isNotEmpty(article.getUrl())) {
                                Intent intent = new Intent(ListActivity.this, SimpleWebViewActivity.class);
                                intent.putExtra("title", article.getTitle());
                                intent.putExtra("url", article.getUrl());
                                startActivity(intent);
                            }
                        }
                    });

                    // The footer shows this all-loaded text until the scroll listener swaps in the
                    // loading text.
                    footerText.setText("全部文章已加载");
                    break;

                case "inspect":
                    this.type = type;
                    loadArticles();

                    loadingDialog.showDialog();

                    initTitleBar("图说故事", R.drawable.left_arrow, 0);
                    listView.setAdapter(new ArticleAdapter(ListActivity.this, articles));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Article article = (Article) parent.getItemAtPosition(position);

                            if (article != null && AppUtils.isNotEmpty(article.getUrl())) {
                                Intent intent = new Intent(ListActivity.this, SimpleWebViewActivity.class);
                                intent.putExtra("title", article.getTitle());
                                intent.putExtra("url", article.getUrl());
                                startActivity(intent);
                            }
                        }
                    });

                    footerText.setText("全部文章已加载");
                    break;

                case "apps":
                    this.type = type;
                    loadApps();

                    loadingDialog.showDialog();

                    initTitleBar("应用推荐", R.drawable.left_arrow, 0);
                    // AppAdapter reads the same articles list, which holds AppInfo items for this
                    // type.
                    listView.setAdapter(new AppAdapter(ListActivity.this, articles));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AppInfo app = (AppInfo) parent.getItemAtPosition(position);

                            if (app != null && AppUtils.isNotEmpty(app.getUrl())) {
                                Intent intent = new Intent(ListActivity.this, SimpleWebViewActivity.class);
                                intent.putExtra("title", app.getName());
                                intent.putExtra("url", app.getUrl());
                                startActivity(intent);
                            }
                        }
                    });

                    footerText.setText("全部应用已加载");
                    break;
            }

        } else {
            // Without a type extra nothing is loaded and type stays null, so scrolling does
            // nothing.
            initTitleBar("无列表", R.drawable.left_arrow, 0);
            showToastMessage("无列表数据");
        }
    }

    /**
     * Fetches the current page of the app list on a background thread and posts MSG_APPS with the
     * list, or MSG_ERROR with the message. page is read when the thread runs, not when it is
     * started.
     */
    private void loadApps() {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = dataLoader.getAppList(page);

                if (result.isSuccess()) {
                    messageHandler.obtainMessage(MSG_APPS, result.getData()).sendToTarget();

                } else {
                    messageHandler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Works like loadApps; "inspect" requests category 2, and every other type requests category
     * 1.
     */
    private void loadArticles() {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result;

                if ("inspect".equals(type)) {
                    result = dataLoader.getArticle(page, 2);

                } else {
                    result = dataLoader.getArticle(page, 1);
                }

                if (result.isSuccess()) {
                    messageHandler.obtainMessage(MSG_ARTICLES, result.getData()).sendToTarget();

                } else {
                    messageHandler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Handles the title-bar back button and taps on the banner; a banner tap does something only
     * after a banner article with a URL has been loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_imageButton:
                finish();
                break;

            case R.id.banner_fl:
                if (bannerArticle != null && AppUtils.isNotEmpty(bannerArticle.getUrl())) {
                    Intent intent = new Intent(this, SimpleWebViewActivity.class);
                    intent.putExtra("title", bannerArticle.getTitle());
                    intent.putExtra("url", bannerArticle.getUrl());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Runs on the main thread, which owns articles, page and the views. It returns early once the
     * activity is finishing, so a late reply touches no views and leaves loading set.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(isFinishing()) {
                return true;
            }

            loading = false;

            switch (msg.what) {
                case MSG_ARTICLES:
                    // An empty page marks the end: hasMore becomes false and the footer's loading
                    // indicator is replaced by the all-loaded text.
                    if(((ArrayList<Article>)msg.obj).size() == 0) {
                        ListActivity.this.hasMore = false;

                        loadingIcon.clearAnimation();
                        loadingIcon.setVisibility(View.GONE);
                        footerText.setText("全部文章已加载");
                    } else {
                        articles.addAll((ArrayList<Article>)msg.obj);

                        if (isFromHome()) {
                            // The first loaded article is shown in the banner instead of the list
                            if (firstBanner) {
                                // On the first non-empty batch, articles was empty before addAll,
                                // so index 0 is that batch's first article. For a first page of
                                // 10, the banner shows item one and the list shows the other 9.
                                bannerArticle = (Article) articles.get(0);
                                articles.remove(0);
                                firstBanner = false;
                            }

                            // Set on every article batch, though the banner article changes only
                            // once.
                            bannerTitle.setText(bannerArticle.getTitle());
                        }

                        // The adapter is wrapped because of the footer; the inner BaseAdapter is
                        // the one that must be notified.
                        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case MSG_APPS:
                    if(((ArrayList<AppInfo>)msg.obj).size() == 0) {
                        hasMore = false;

                        loadingIcon.clearAnimation();
                        loadingIcon.setVisibility(View.GONE);
                        footerText.setText("全部应用已加载");
                    } else {
                        articles.addAll((ArrayList<AppInfo>)msg.obj);

                        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case MSG_ERROR:
                    // Undoes the raise made before the request, so the same page is requested next
                    // time. After a failed first load page becomes 0, and the next scroll asks for
                    // page 1 again.
                    page--;
                    showToastMessage((String) msg.obj);
                    break;
            }

            // Called after every handled reply, including replies to next-page requests started by
            // scrolling.
            loadingDialog.dismissDialog();

            return false;
        }
    });
}
