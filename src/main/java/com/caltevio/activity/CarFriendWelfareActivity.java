/*
 * Shows a paged list of car-owner coupons, either current or expired. Expired mode is chosen when
 * the launching intent carries a non-empty "channel" extra. onCreate builds a CouponApi bound to
 * the activity's handler, reads that mode, builds the views and requests the current page. Each
 * result reaches handleMessage, which appends rows to the shared couponInfo, swaps the list
 * footer, rebuilds the adapter and restores the scroll position. When scrolling stops, the next
 * page is requested. The loading, page and allLoaded fields are shared between the scroll listener
 * and the handler, and keep requests from overlapping.
 */
package com.caltevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.R;
import com.caltevio.adapter.CouponAdapter;
import com.caltevio.api.CouponApi;
import com.caltevio.component.NetHintView;
import com.caltevio.data.CouponInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.UiUtils;
import com.privetor.activity.NoFragmentActivity;

/**
 * 车友福利
 * 显示可领取的优惠券列表 以及过期优惠券
 */
public class CarFriendWelfareActivity extends NoFragmentActivity implements View.OnClickListener {
    private Activity activity; // 上下文
    private CouponAdapter adapter;// 适配器
    /**
     * Holds the rows of every page loaded so far. total_rows and page_size are overwritten by each
     * response, while data only grows.
     */
    private CouponInfo couponInfo = new CouponInfo();
    private NetHintView netHintView; // 提示界面
    private View footerView;// 底部内容视图
    public CouponApi couponApi; // 访问接口
    private ListView listView;// 列表
    private ImageView loadingIcon;
    private TextView loadingText;
    private View loadingFooter; // 加载数据的底部布局
    /**
     * 是否展示过期优惠券
     */
    private boolean expired = false;
    /**
     * Set when the scroll listener asks for a page and cleared by the handler on success or error.
     * It also tells the error path whether page was incremented.
     */
    private boolean loading = false; // 是否正在加载下一页
    /**
     * Page to request. The scroll listener increments it before each request, and a failed paging
     * request decrements it again.
     */
    private int page = 1; // 当前请求页码
    /**
     * Becomes true once the loaded rows reach total_rows. After that, scrolling requests no more
     * pages.
     */
    private boolean allLoaded = false;//是否已经加载完毕

    /**
     * Created on the main thread and handed to both CouponApi and CouponAdapter, so API results
     * and the adapter's copy notices all arrive here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CouponApi.MSG_COUPONS:// 获取到的优惠券数据
                    CouponInfo couponInfoTmp = (CouponInfo) msg.obj;
                    // An exact "0" total means there is nothing to show, so couponInfo is left
                    // untouched and the empty state replaces the list.
                    if (couponInfoTmp.getTotal_rows().equals("0")) {
                        showEmpty(); // 当前展示为 暂无数据
                        netHintView.setVisibility(View.GONE);
                        return;
                    }
                    couponInfo.setTotal_rows(couponInfoTmp.getTotal_rows());
                    couponInfo.setPage_size(couponInfoTmp.getPage_size());
                    // Appends this page, so the adapter built below always shows every page loaded
                    // so far.
                    couponInfo.getData().addAll(couponInfoTmp.getData());
                    if (couponInfo.getData().size() == 0) {
                        showEmpty();
                        netHintView.setVisibility(View.GONE);
                        return;
                    }
                    // For example, with total_rows "25" and 10 rows per page: after page 2 there
                    // are 20 rows, 20 < 25, so the loading footer stays. After page 3 there are 25
                    // rows, 25 >= 25, so the finished footer is shown and paging stops.
                    if (couponInfo.getData().size() >= Integer
                            .valueOf(couponInfo.getTotal_rows())) {// 判断是否还有更多数据可加载
                        updateFooter(true);
                        allLoaded = true;
                    } else {
                        updateFooter(false);
                    }
                    // Saves the first visible row and its top offset before the adapter is
                    // replaced, because setting a new adapter moves the list back to the top.
                    // setSelectionFromTop then puts the same row at the same offset, for example
                    // row 7 at -30 px.
                    int firstPos = listView.getFirstVisiblePosition();
                    View firstChild = listView.getChildAt(0);
                    int firstTop = firstChild == null ? 0 : firstChild.getTop();
                    adapter = new CouponAdapter(activity, handler,
                            couponInfo.getData(), expired);
                    listView.setAdapter(adapter);// 适配器
                    listView.setSelectionFromTop(firstPos, firstTop);
                    loading = false;
                    netHintView.setVisibility(View.GONE);
                    break;
                case CouponApi.MSG_ERROR: //拉取数据异常
                    // loading is only true for requests made by the scroll listener, which had
                    // already done ++page. Undoing that lets the next idle scroll ask for the same
                    // page again. A failed loadData leaves page unchanged.
                    if (loading) {
                        page--;
                    }
                    loading = false;
                    String errorMsg = (String) msg.obj;
                    // Matches the exact network-error text. If rows are already shown, only the
                    // loading footer is dropped. On a first load, the bad-network view appears,
                    // whose reload control leads back to loadData.
                    if ("网络开小差了，请检查网络！".equals(errorMsg)) {
                        if (couponInfo != null && couponInfo.getData().size() > 0) {
                                listView.removeFooterView(loadingFooter);
                        } else {
                            //第一次拉取异常展示提示界面
                            netHintView.showBadNetwork();
                        }
                    } else {
                        showToastMessage(errorMsg);
                        netHintView.setVisibility(View.GONE);
                    }
                    break;
                // Sent by the adapter after it copies a coupon; shows a custom toast view.
                case CouponAdapter.MSG_COPIED: // 复制优惠券到剪切板
                    View view = LayoutInflater.from(activity).
                            inflate(R.layout.toast_view,null);
                    UiUtils.showToast(getApplicationContext(),view); // Toast 自定义
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.my_coupon_layout);
        // Results come back as messages on the handler created with this activity, so the view
        // updates in handleMessage run on the main thread.
        couponApi = new CouponApi(dataLoader, handler);// 接口类 使用handler异步回调
        // Must run before initViews, because the title chosen there depends on expired.
        readChannel();
        initViews();
        loadData();
    }

    /**
     * 读取 及判断渠道
     */
    public void readChannel() {
        Intent intent = getIntent();
        if (intent != null) {
            String channel = intent.getStringExtra("channel");
            // Any non-empty value switches to expired mode. This screen's own links pass
            // "EXPIRED_COUPON".
            if (!AppUtils.isEmpty(channel)) {
                expired = true;
            }
        }
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        netHintView = (NetHintView) findViewById(R.id.net_hint);
        netHintView.setBadReloadClick(this);
        // Footer offering the expired-coupons entry. updateFooter adds it only after all rows are
        // loaded and only in current-coupon mode.
        footerView = LayoutInflater.from(activity).inflate(R.layout.layout_coupon_footer, null);
        footerView.findViewById(R.id.footer_show_ixpired).setOnClickListener(this);
        footerView.findViewById(R.id.footer_ll).setOnClickListener(this);
        // Footer with a spinning icon and text. It is shown while more pages remain.
        loadingFooter = getLayoutInflater().inflate(R.layout.list_footer_item, null);
        loadingIcon = (ImageView) loadingFooter.findViewById(R.id.iv_loading);
        loadingText = (TextView) loadingFooter.findViewById(R.id.tv_footer);
        TextView title = (TextView) findViewById(com.dranotia.toasty.R.id.title);
        if (expired) {
            title.setText("过期福利");
        } else {
            title.setText("车友福利");
        }
        ImageButton btnLeft = (ImageButton) findViewById(R.id.icon1);
        btnLeft.setImageResource(R.drawable.left_arrow);

        ImageButton rightBefor = (ImageButton) findViewById(R.id.icon2);
        rightBefor.setImageResource(R.drawable.nav_phone_black);
        rightBefor.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        // The back and icon2 buttons, and the view with the raw id 2131755832, all route to
        // onClick. There the raw-id view reruns loadData.
        findViewById(R.id.icon1).setOnClickListener(this);
        findViewById(R.id.icon2).setVisibility(View.VISIBLE);
        findViewById(R.id.icon2).setOnClickListener(this);
        findViewById(2131755832).setOnClickListener(this);

        // 初始化ListView
        listView = (ListView) findViewById(R.id.content_list);
        // A transparent cache color hint keeps the list background visible while it scrolls.
        listView.setCacheColorHint(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止时，若未在加载且未加载完毕，请求下一页数据
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !loading && !allLoaded) {
                    loading = true;
                    if (expired) {// 已过期
                        // Pre-increment, so the first idle scroll after the initial load asks for
                        // page 2.
                        couponApi.getExpiredCoupons(++page);
                    } else {// 未过期
                        couponApi.getCoupons(++page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // Expired coupons are not clickable. Positions at or past getCount() belong to
                // footer rows, which follow the adapter's items in the ListView's positions.
                if (!expired && i < adapter.getCount()) {
                    Intent intent = new Intent();
                    CouponInfo.CouponItem dto = (CouponInfo.CouponItem) adapter.getItem(i);
                    // Appends the query parameters with "&", so detail_url is expected to already
                    // carry a query string. The result opens in CordovaWebViewActivity.
                    intent.putExtra("url",new StringBuilder(dto.getDetail_url())
                            .append("&tel=").append(dto.getUser_tel()).append("&device_id=")
                            .append(AppUtils.getInfoByType(2,activity)).append("&che300_app=android")
                            .append("&").append("che300_wap=android").toString());

                    intent.setClass(activity, CordovaWebViewActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.icon1:// 返回
                finish();
                break;
            case R.id.icon2:// 客服热线
                UiUtils.showCallDialog(CarFriendWelfareActivity.this);
                break;
            // Reloads using the current page value; loadData does not change page.
            case 2131755832: // 重新加载
                loadData();
                break;
            // Opens a new instance of this activity in expired mode. The footer_ll click also
            // reaches this method but falls through to default.
            case R.id.footer_show_ixpired:// 查看过期福利
                Intent intent = new Intent();
                intent.putExtra("channel", "EXPIRED_COUPON");
                intent.setClass(this, CarFriendWelfareActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Shows the loading hint and requests the page without setting loading. So an error here
        // never decrements page.
        netHintView.showLoading();
        if (expired) {// 已过期
            couponApi.getExpiredCoupons(page);
            return;
        }
        couponApi.getCoupons(page);// 未过期
    }

    /**
     * Replaces the list with the no-data view. Only in current-coupon mode does it also offer a
     * link that opens the expired list.
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        findViewById(R.id.ll_nodata).setVisibility(View.VISIBLE);
        if (!expired) {
            findViewById(R.id.show_more_data).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_show_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("channel", "EXPIRED_COUPON");
                    intent.setClass(activity, CarFriendWelfareActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 更新列表底部：加载完毕时显示过期福利入口，否则显示加载中
     */
    public void updateFooter(boolean finished) {
        if (finished) {// 判断是否还有下一页数据
            // Relies on the only footers added here being loadingFooter and footerView. A count of
            // 1 when finished means the loading footer is present and is removed. Then, with no
            // footer left, the expired entry is added, but not in expired mode.
            if (listView.getFooterViewsCount() == 1) {
                listView.removeFooterView(loadingFooter);
            }
            if (listView.getFooterViewsCount() == 0) {
                if (!expired) {
                    listView.addFooterView(footerView);
                }
            }
        } else {
            // Adds the loading footer and starts its animation only when there is no footer yet,
            // so repeated partial pages do not stack footers.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(loadingFooter);
                loadingIcon.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(this, R.anim.footer_loading);
                loadingIcon.startAnimation(a);
                loadingText.setText("拼命加载中...");
            }
        }
    }

    @Override
    public void finish() {
        // Every finish, including the back button, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }
}
