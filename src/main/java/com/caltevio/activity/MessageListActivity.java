/*
 * Shows one category of push messages, chosen by the integer "msg_type" extra (0 to 5), as a paged
 * list with pull-to-refresh, scroll-triggered preloading and a multi-select delete mode.
 * loadMessages builds each request from msgType and the page counter. Its main-thread callback
 * appends each page to MessageAdapter, advances page, and sets noMoreData when a page has fewer
 * than pageSize items. The loading flag is shared by the refresh listener, the scroll listener,
 * the reload link and the local broadcast receiver, so only one load runs at a time. The confirm
 * button joins the selected ids and calls deleteMessages, whose success path reloads from page
 * one.
 */
package com.caltevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevio.adapter.MessageAdapter;
import com.caltevio.component.EditModeCallback;
import com.caltevio.component.NetHintView;
import com.caltevio.data.MessageInfo;
import com.caltevio.data.MessageListResultBean;
import com.caltevio.data.ResultInfo;
import com.caltevio.net.ApiClient;
import com.caltevio.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements EditModeCallback so the adapter can report selection changes through
 * onSelectionChanged, which keeps the select-all label and the confirm button colour in step with
 * the adapter's selected positions.
 */
public class MessageListActivity extends BaseActivity implements EditModeCallback {

    /**
     * Codes handled by handler: MSG_SHOW_HINT carries a String hint, and MSG_OPEN_URL carries a
     * MessageInfo whose URL is opened with its needLogin flag.
     */
    private static final int MSG_SHOW_HINT = 0;
    private static final int MSG_OPEN_URL = 2;

    private static final String COUNT_HINT_TEMPLATE = "以上是您的{0}条消息";

    // 删除全部后，显示无消息提示框
    private RelativeLayout emptyLayout;

    // 编辑模式下，全选|重置按钮
    private TextView selectAllButton;
    // 编辑模式下，删除|取消按钮
    private TextView deleteButton;
    //底部确认按钮
    private TextView confirmButton;
    private ImageView backButton;

    /**
     * Category index from the "msg_type" extra, defaulting to 0. It picks the title in onCreate
     * and the business_key list in loadMessages, and it is the value the broadcast receiver
     * compares against.
     */
    private int msgType;

    // 下拉刷新布局
    private SwipeRefreshLayout refreshLayout;
    // 消息列表
    private RecyclerView messageList;
    // 消息列表适配器
    private MessageAdapter adapter;
    // 消息条数提示框布局
    private LinearLayout countLayout;
    // 消息条数提示框
    private TextView countView;

    // 错误提示控件
    private NetHintView netHintView;

    // 编辑模式
    private boolean editing = false;
    // 是否处理全选状态
    private boolean allSelected = false;
    // 下一页页码
    private int page = 1;
    // 一次加载的信息条数
    private final int pageSize = 20;
    // 距底部多远开始预加载
    private static final int PRELOAD_THRESHOLD = 6;
    // 是否正在加载消息
    private boolean loading;
    // 是否已经加载完毕了
    private boolean noMoreData;


    /**
     * Holds only the latest page from the server, because onNext replaces it, while the adapter
     * keeps the accumulated list. A full reload clears both.
     */
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();

    /**
     * Messages arriving after the activity has started finishing are ignored.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case MSG_SHOW_HINT:
                        String hint = (String) msg.obj;
                        showHint(hint);
                        break;
                    case MSG_OPEN_URL:
                        MessageInfo info = (MessageInfo) msg.obj;
                        StringUtils.openUrl(info.getUrl(), MessageListActivity.this, null, info.getNeedLogin());
                        break;
                }
                // Runs after either message kind, so handling a message also hides the loading or
                // error hint.
                netHintView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Sets up the title from msgType, the refresh and scroll listeners, the adapter, receivers for
     * all six categories and the bottom bar. The first loadMessages(false) comes last, so
     * refreshLayout, adapter and netHintView, which it touches directly, already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg);

        final ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        backBtn.setOnClickListener(this);

        // 错误提示
        netHintView = (NetHintView) findViewById(R.id.summary_nethinview);
        netHintView.setBadReloadClick(this);

        // An optional "toast" extra is shown once, as a long toast, when the screen opens.
        String hint = getIntent().getStringExtra("toast");
        if (!StringUtils.isEmpty(hint)) {
            Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
        }

        msgType = getIntent().getIntExtra("msg_type", 0);
        TextView titleView = (TextView) findViewById(R.id.title);
        // Values outside 0 to 5 leave the layout's title text unchanged.
        switch (msgType) {
            case 0:
                titleView.setText("系统消息");
                break;
            case 1:
                titleView.setText("调价消息");
                break;
            case 2:
                titleView.setText("车源推荐");
                break;
            case 3:
                titleView.setText("业务消息");
                break;
            case 4:
                titleView.setText("二手车直卖网小秘书");
                break;
            case 5:
                titleView.setText("互动消息");
                break;
        }

        initCountView();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_layout);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page one. If a request is already running,
                // loadMessages only stops the spinner.
                loadMessages(false);
            }
        });
        messageList = (RecyclerView) findViewById(R.id.message_list);
        // 实现消息控件滚动监听，实现加载更多
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                synchronized (this) {
                    // Preloading is skipped while the adapter reports load-more as blocked, while
                    // a request is running, or after a short page set noMoreData.
                    if (!adapter.isLoadMoreBlocked()) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        if (!noMoreData && !loading) {
                            // Loads the next page once the last visible row is within
                            // PRELOAD_THRESHOLD of the end. For example, with totalItemCount 21, a
                            // last visible position of 15 gives 21 >= 21 and triggers
                            // loadMessages(true), while 14 gives 20 and does not.
                            if (lastVisibleItem + PRELOAD_THRESHOLD >= totalItemCount) {
                                loadMessages(true);
                            }
                        }
                    }

                }
            }
        });

        // The adapter gets the category, this activity as edit-mode callback and click listener,
        // and its load-more footer setup before it is attached to the list.
        adapter = new MessageAdapter(this, msgType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        adapter.setEditModeCallback((EditModeCallback) this);
        adapter.setLoadMoreEnabled(true);
        adapter.initFooter();
        adapter.refreshFooter();
        adapter.prepare();
        adapter.setOnClickListener(this);
        messageList.setAdapter(adapter);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        // The same receiver is registered under six actions, "0" to "5", one per category.
        // onReceive then filters on an extra, and the single unregisterReceiver in onDestroy
        // removes all six registrations.
        IntentFilter filter = new IntentFilter(String.valueOf(0));
        lbm.registerReceiver(refreshReceiver, filter);
        filter = new IntentFilter(String.valueOf(1));
        lbm.registerReceiver(refreshReceiver, filter);
        filter = new IntentFilter(String.valueOf(2));
        lbm.registerReceiver(refreshReceiver, filter);
        filter = new IntentFilter(String.valueOf(3));
        lbm.registerReceiver(refreshReceiver, filter);
        filter = new IntentFilter(String.valueOf(4));
        lbm.registerReceiver(refreshReceiver, filter);
        filter = new IntentFilter(String.valueOf(5));
        lbm.registerReceiver(refreshReceiver, filter);

        initBottomBar();
        loadMessages(false);
    }

    /**
     * Starts in browse mode: select-all, delete and the empty layout are hidden, and confirm gets
     * the grey text4 background used when nothing is selected. Delete reappears only after a page
     * with messages arrives.
     */
    protected void initBottomBar() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        selectAllButton = (TextView) findViewById(R.id.icon3);
        selectAllButton.setText("全选");
        deleteButton.setText("删除");
        deleteButton.setTextColor(getResources().getColor(R.color.text2));
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setTextColor(getResources().getColor(R.color.text2));
        selectAllButton.setVisibility(View.GONE);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setText("删除");
        confirmButton.setBackgroundResource(R.color.text4);
        confirmButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        emptyLayout = (RelativeLayout) findViewById(R.id.top_layout);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Runs after every load answered with code "2000", whether or not the page held any messages.
     */
    private void sendReadBroadcast() {
        // 查询发送广播
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent("com.caltevio.BORADCAST_READ_MSG");
        intent.putExtra("BORADCAST_EXTRA_TYPE", "com.caltevio.BORADCAST_READ_MSG");
        lbm.sendBroadcast(intent);
    }

    protected void initCountView() {

        countLayout = (LinearLayout) findViewById(R.id.ll_count);
        // Hides the message-count strip when the screen opens.
        countLayout.setVisibility(View.GONE);

    }

    // 发来新消息后，接收消息的广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // The reload depends on the BROADCAST_MSG_TYPE extra compared as text with msgType. For
        // example, msgType 3 matches an extra of "3", and a missing extra never matches.
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("BROADCAST_MSG_TYPE");
            String currentType = String.valueOf(msgType);
            if (currentType.equals(type))
                loadMessages(false);
        }

    };


    /**
     * Switches to the empty view only for a count of zero. Any other count leaves the current
     * views unchanged.
     */
    public void updateEmptyState(int count) {
        if (count == 0) {
            showEmptyState();
        }

    }

    @Override
    public void onClick(View v) {
        // One handler for back, the delete/cancel toggle, netHintView's reload link, confirm and
        // select-all.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            //底部删除
            case R.id.tv_delete:
                // The tv_delete button doubles as cancel: in edit mode it leaves edit mode,
                // otherwise it enters edit mode.
                if (editing) {
                    adapter.setEditing(false);
                    exitEditMode();

                } else {
                    if (adapter != null) {
                        // 开启编辑模式
                        enterEditMode();
                        adapter.setEditing(true);
                    }

                }
                break;
            case R.id.tv_reload:
                loadMessages(false);
                break;

            //编辑状态下，编辑模式下删除按钮
            case R.id.tv_confirm:
                List<Integer> selected = adapter.getSelectedPositions();
                List<MessageInfo> tempWorkUnits = adapter.getMessages();
                // Joins the ids of the selected rows with commas; positions index into the
                // adapter's list. For example, positions [0, 2] holding ids 11 and 15 give
                // "11,15".
                StringBuilder recordId = new StringBuilder();
                boolean first = true;
                for (int i = 0; i < selected.size(); i++) {
                    if (!first) {
                        recordId.append(",");
                    } else {
                        first = false;
                    }
                    recordId.append(tempWorkUnits.get(selected.get(i)).getId());
                }
                // With nothing selected, a hint is shown and the screen stays in edit mode without
                // sending a request.
                if (selected == null || selected.size() == 0) {
                    showHint("请选择至少一项删除");
                    return;
                }
                // Status "-1" with position -1 makes this a batch delete, so the success path
                // exits edit mode and reloads. Edit mode is also left here right away, before the
                // response arrives.
                deleteMessages("-1", recordId.toString(), -1);
                exitEditMode();
                break;
            case R.id.icon3:

                // Toggles between selecting every row and clearing the selection, with the button
                // label and allSelected flag following.
                if (!allSelected) {
                    selectAll(true);
                    selectAllButton.setText(getResources().getString(R.string.reset));
                    allSelected = true;
                } else {
                    selectAllButton.setText(getResources().getString(R.string.select_all));
                    selectAll(false);
                    allSelected = false;
                }
            default:
                break;
        }
    }

    /**
     * With select true, adds each index from 0 to count - 1 that is not already in
     * getSelectedPositions, so no duplicates appear. With false, clears that list.
     * notifyDataSetChanged then redraws the rows.
     */
    private void selectAll(boolean select) {
        List<Integer> selected = adapter.getSelectedPositions();
        int messageCount = adapter.getMessages().size();
        if (select) {
            for (int i = 0; i < messageCount; i++) {
                if (!selected.contains(i)) {
                    selected.add(i);
                }
            }
        } else {
            selected.clear();
        }
        adapter.notifyDataSetChanged();
    }

    //编辑消息入口
    private void enterEditMode() {
        // Hides back and disables pull-to-refresh so neither interrupts a selection, clears the
        // previous selection, and shows the confirm and select-all controls.
        findViewById(R.id.ib_back).setVisibility(View.GONE);
        refreshLayout.setEnabled(false);
        allSelected = false;
        selectAllButton.setText("全选");
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setOnClickListener(this);
        adapter.clearSelection();
        adapter.setCheckable(true);
        editing = true;

        confirmButton.setVisibility(View.VISIBLE);
        deleteButton.setText("取消");

        // 显示并设置checkbox
        MessageAdapter.MessageHolder holder;
        // Only rows bound to a view holder are changed here; off-screen positions return null and
        // are skipped. notifyDataSetChanged below rebinds the rest, with swiping turned off for
        // the changed rows.
        for (int i = 0; i < adapter.getMessages().size(); i++) {
            holder = (MessageAdapter.MessageHolder) messageList.findViewHolderForAdapterPosition(i);
            if (holder == null || holder.checkBox == null) {
                continue;
            }
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.swipeLayout.setSwipeEnabled(false);
        }

        adapter.notifyDataSetChanged();
    }

    // 退出编辑信息
    protected void exitEditMode() {
        // Restores browse mode. The delete button is shown again only if the adapter still holds
        // messages.
        refreshLayout.setEnabled(true);
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        allSelected = false;
        selectAllButton.setVisibility(View.GONE);
        adapter.setCheckable(false);
        editing = false;

        // 关闭编辑模式
        confirmButton.setVisibility(View.GONE);
        deleteButton.setText("删除");
        if (adapter.getMessages().size() == 0) {
            deleteButton.setVisibility(View.GONE);

        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // 隐藏并恢复默认的checkbox
        MessageAdapter.MessageHolder holder;
        // Resets each bound row: checkbox unchecked and hidden, and swiping re-enabled.
        for (int i = 0, l = adapter.getMessages().size(); i < l; i++) {
            holder = (MessageAdapter.MessageHolder) messageList.findViewHolderForAdapterPosition(i);
            if (holder == null || holder.checkBox == null) {
                continue;
            }
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.swipeLayout.setSwipeEnabled(true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 选中种类改变
     */
    @Override
    public void onSelectionChanged(boolean isSelectAll) {
        // Called by the adapter. isSelectAll sets the label and allSelected, and confirm turns
        // orange once at least one position is selected, or grey text4 when none is.
        if (isSelectAll) {
            selectAllButton.setText("重置");
            allSelected = true;
        } else {
            allSelected = false;
            selectAllButton.setText("全选");
        }
        if (adapter.getSelectedPositions().size() == 0) {
            confirmButton.setBackgroundResource(R.color.text4);
        } else {
            confirmButton.setBackgroundResource(R.color.orange);
        }
    }



    protected void showList() {
        // Counterpart of showEmptyState, used when a non-empty page is added.
        deleteButton.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    // 显示空状态的消息内容
    protected void showEmptyState() {
        // Also hides select-all and shows back, both of which edit mode toggles, so the empty
        // screen shows the browse-mode header.
        deleteButton.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used when a load fails with nothing listed. netHintView's reload click was bound to this
     * activity in onCreate.
     */
    public void showNetError() {
        deleteButton.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        netHintView.showError();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends edit mode so it comes back in browse mode.
        if (editing) {
            exitEditMode();
        }

    }

    // 返回监听器，发送返回标志
    @Override
    public void finish() {
        // Reports RESULT_OK to the caller every time the screen closes.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
        // Matches the registrations in onCreate; without it the receiver would keep the destroyed
        // activity reachable.
        lbm.unregisterReceiver(refreshReceiver);
    }

    /**
     * Requests one page for the current category. A full reload resets page to 1, clears both
     * lists and disables pull-to-refresh until the response arrives; a load-more keeps the page
     * counter. Both return at once if loading is set, and a full reload also stops the refresh
     * spinner in that case.
     */
    private void loadMessages(boolean loadMore) {
        // This local string shadows the field. It starts as the key list for category 0, and
        // this.msgType values 1 to 5 replace it; any other value keeps the default.
        String msgType = "SYSTEM_MSG,USER_COUPON_MSG,C2C_LOTTERY_RESULT";
        HashMap<String, String> params = new HashMap<>();
        if (this.msgType == 1) {
            msgType = "PRICE_MSG";
        }
        if (this.msgType == 3) {
            msgType = "C2C_MTA_FAIL_MSG,C2C_MTA_SUCC_MSG,C2C_VH_HIS_SUCC_MSG,C2C_VH_HIS_FAIL_MSG," + "C2C_EN_SALE_SUCC_MSG," + "C2C_INS_FAIL_MSG,C2C_INS_SUCC_MSG,C2C_NEW_ILLEGAL_MSG";
        }
        if (this.msgType == 2) {
            msgType = "TOPIC_MSG,C2C_GROUPCAST_MSG,C2C_OWN_BUSINESS_MSG";
        }
        if (this.msgType == 4) {
            msgType = "C2C_FAVOR_CAR_EVAL_USER,C2C_BUY_CAR_EVAL_USER,C2C_BUY_CAR_EVAL_GROUP";
        }
        if (this.msgType == 5) {
            msgType = "COMMENT_PRAISE,COMMENT_REPLY,TOPIC_REJECT,TOPIC_PRAISE,TOPIC_REPLY";
        }
        if (!loadMore) {
            if (loading) {
                refreshLayout.setRefreshing(false);
                return;
            }
            refreshLayout.setEnabled(false);
            page = 1;
            loading = true;
            noMoreData = false;
            messages.clear();
            adapter.clear();
        } else {
            if (loading) {
                return;
            }
            loading = true;
            adapter.setNoMoreData(false);
        }

        // Shown for both kinds of load; the success callback hides it again.
        netHintView.showLoading();

        params.put("business_key", msgType);
        params.put("is_read", "yes");
        // Sent as a decimal string, for example "1" on a full reload.
        params.put("page", page + "");

        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // can change views and the loading flag directly.
        ApiClient.request(false, ApiClient.BASE_URL, "api/push/get_msg_record", params).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Clears loading so a later scroll or refresh can retry. With rows already
                        // listed only a hint appears; otherwise the full error view is shown.
                        loading = false;
                        noMoreData = false;
                        refreshLayout.setRefreshing(false);
                        if (adapter.getMessages().size() > 0) {
                            showHint(getResources().getString(R.string.network_loading_fail));
                        } else {
                            showNetError();
                        }

                        // Pull-to-refresh is re-enabled 100 ms later, after the spinner has
                        // stopped.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setEnabled(true);
                            }
                        }, 100);
                    }

                    @Override
                    public void onNext(Object s) {
                        // The response is taken as a Gson JsonObject, turned back into text, and
                        // parsed into MessageListResultBean below.
                        String jsonStr = ((com.google.gson.JsonObject) s).toString();

                        netHintView.setVisibility(View.GONE);
                        loading = false;
                        // Only a full reload disabled pull-to-refresh, so only it re-enables it,
                        // again after 100 ms.
                        if (!loadMore) {
                            refreshLayout.setRefreshing(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setEnabled(true);
                                }
                            }, 100);
                        }
                        // 从json串中解析数据，更新页面

                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<MessageListResultBean>() {
                        }.getType();

                        MessageListResultBean resultBean = (MessageListResultBean) jsonParser.fromJson(jsonStr, type);
                        // Only code "2000" updates the list. Any other code leaves the rows and
                        // flags as they were, apart from loading, which was cleared above.
                        if ("2000".equals(resultBean.getCode())) {
                            messages = resultBean.convertToMessageIngoList();
                            // 第一页无数据，没有任何消息条目，显示没有消息的提示
                            if (messages.size() == 0 && adapter.getMessages().size() == 0) {
                                showEmptyState();
                                if (loadMore) {
                                    adapter.setNoMoreData(true);
                                    noMoreData = true;
                                }
                                deleteButton.setVisibility(View.GONE);
                            } else {
                                deleteButton.setVisibility(View.VISIBLE);
                                showList();
                                adapter.addMessages(messages);
                                // page advances only when a page was added, so an empty first load
                                // asks for page 1 again next time.
                                page++;

                                adapter.refreshFooter();
                                // A short page ends paging. With pageSize 20, a page of 13 sets
                                // noMoreData and stops preloading, while a full page of 20 allows
                                // another request.
                                if (messages.size() < pageSize) {
                                    adapter.setNoMoreData(true);
                                    noMoreData = true;
                                } else {
                                    noMoreData = false;
                                }
                                // 没有消息时的页面
                                updateEmptyState(adapter.getMessages().size());
                            }

                            // 查询发送广播
                            sendReadBroadcast();


                        }


                    }
                });
    }

    /**
     * Sends the comma-joined record ids and a status to update_msg_status. The callbacks act only
     * for status "-1": they show failure hints, or on code "2000" either exit edit mode (position
     * -1) or remove the row at position, then reload from page one. Other statuses get no handling
     * beyond hiding netHintView.
     */
    public void deleteMessages(final String status, String recordId, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("record_id", recordId);
        params.put("status", status);
        netHintView.showLoadingMessage("删除中");
        ApiClient.request(false, ApiClient.BASE_URL, "api/push/update_msg_status", params).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // 批量删除失败时提示
                        if (status.equalsIgnoreCase("-1")) {
                            showHint(getResources().getString(R.string.network_loading_fail));

                        }

                        netHintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object s) {
                        String jsonStr = ((com.google.gson.JsonObject) s).toString();
                        // 从json串中解析数据，更新页面

                        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<ResultInfo>() {
                        }.getType();
                        //处理批量删除的逻辑判断
                        if (status.equalsIgnoreCase("-1")) {
                            ResultInfo resultInfo = (ResultInfo) jsonParser.fromJson(jsonStr, type);

                            if ("2000".equals(resultInfo.getCode())) {
                                showHint(getResources().getString(R.string.success_delete));
                                if (position == -1) {

                                    exitEditMode();
                                } else {
                                    adapter.removeItem(position);
                                }

                                loadMessages(false);
                            } else {
                                showHint(getResources().getString(R.string.fail_delete));
                            }

                        }

                        // Hides the "deleting" indicator whatever the status or result.
                        netHintView.setVisibility(View.GONE);
                    }
                });
    }


}
