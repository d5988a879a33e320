/*
 * Shows the user's subscriptions and lets them open one, add one, or delete several in edit mode.
 * Loading runs on worker threads and reports back through messageHandler, as code 1 with the list
 * or code 0 with an error text. For a logged-in user, refresh starts loadCarSource and
 * LoadCarLevelTask; when the latter succeeds it posts MSG_LOAD_SUBSCRIPTIONS, which starts
 * LoadSubscriptionsTask. A successful delete posts MSG_REFRESH, which reloads. adapter, listView,
 * editMode, allSelected and the edit-bar controls are inherited and shared by the click handlers.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.SubscriptionAdapter;
import com.privetor.application.BaseApplication;
import com.privetor.component.SelectableItemClickListener;
import com.caltevio.component.NetHintView;
import com.privetor.component.swipe.util.Attributes.Mode;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.util.Analytics;
import com.privetor.util.UiUtils;
import com.privetor.util.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.List;

public class SubscriptionActivity extends BaseNoSelectAllActivity {
    /**
     * onCreate registers this activity as the view's bad-network reload click handler.
     */
    NetHintView netHint;

    /**
     * The count is passed as a String so MessageFormat inserts it unchanged: 1234 gives "1234",
     * not the grouped "1,234" a number argument would produce.
     */
    private static final String COUNT_MESSAGE_FORMAT = "以上是您近期订阅历史的{0}条记录";
    /**
     * Besides codes 0 (error text) and 1 (loaded list), handleMessage accepts these two: start the
     * subscriptions fetch, and reload after a delete.
     */
    private static final int MSG_LOAD_SUBSCRIPTIONS = 2;
    protected static final int MSG_REFRESH = 3;
    private View footerView;
    private View addButton;
    private TextView countText;
    /**
     * Because the field is static, every instance of this activity shares it. onResume sets it to
     * true before each refresh.
     */
    private static boolean firstLoad;
    private ImageButton backButton;
    /**
     * Created with the activity on the UI thread, so it handles messages there. Worker threads
     * post results here so that only the UI thread touches views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after finish() are dropped, so the views of a closing screen are
            // left alone.
            if (isFinishing()) return;
            switch (msg.what) {
                case 0:
                    String message = (String) msg.obj;
                    // Only this exact error text switches to the bad-network view and hides the
                    // add button. Any other text is shown as a toast and the hint is hidden.
                    if ("网络开小差了，请检查网络！".equals(message)) {
                        netHint.showBadNetwork();
                        addButton.setVisibility(View.GONE);
                    } else {
                        showToastMessage(message);
                        netHint.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    netHint.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                    List<SubscribeInfo> subscriptions = (List<SubscribeInfo>) msg.obj;
                    int count = subscriptions.size();
                    // An empty result shows the empty view without calling setData.
                    if (count == 0) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                        ((SubscriptionAdapter) adapter).setData(subscriptions);
                        showRecordCount(count);
                        // addFooterView with isSelectable false means the footer is not clickable
                        // as a row. After the first non-empty load only the footer's count text
                        // changes.
                        if (listView.getFooterViewsCount() == 0) {
                            // 没有footerview要添加
                            listView.addFooterView(footerView, null, false);
                        }
                    }
                    if (!firstLoad) {
                        firstLoad = false;
                        // This puts the add button back to bottom_button_height and shows it.
                        // Entering edit mode sets the height on the same params object to 0.
                        final ViewGroup.LayoutParams params = addButton.getLayoutParams();
                        params.height = (int) getResources().getDimension(R.dimen.bottom_button_height);
                        addButton.setLayoutParams(params);
                        addButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_LOAD_SUBSCRIPTIONS:
                    // Starts the second fetch step on a ThreadUtils worker thread, so the network
                    // call stays off the UI thread.
                    ThreadUtils.execute(new LoadSubscriptionsTask());
                    break;

                case MSG_REFRESH:
                    netHint.setVisibility(View.GONE);
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set when a row opens its detail screen, so that the next onResume skips one refresh. The
     * row's hasNew flag has already been cleared locally by then.
     */
    private boolean skipNextRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        TextView title = (TextView) findViewById(com.sdk.R.id.title);
        title.setText(R.string.my_subscription);
        netHint = (NetHintView) findViewById(com.caltevio.activity.R.id.net_hint);
        netHint.setBadReloadClick(this);
        initViews();
        progressView.setVisibility(View.GONE);
        backButton = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        backButton.setImageResource(R.drawable.left_arrow);

        listView = (ListView) findViewById(R.id.sub_list);
        // Inflated without a parent, so it becomes visible only once handleMessage attaches it as
        // the list footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.record_count, null);
        countText = (TextView) footerView.findViewById(com.caltevio.activity.R.id.tv_count);
        adapter = new SubscriptionAdapter(this);
        adapter.setChoiceMode(Mode.Single);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // A long press opens the operation dialog only while the row's checkbox is hidden.
                // When the checkbox is visible it returns false, so the press is not consumed.
                View view = UiUtils.getListItemView(position, listView);
                View cb_select = view.findViewById(R.id.cb_select);
                if (cb_select.getVisibility() == View.VISIBLE)
                    return false;
                // ItemSelectAction is an inner class of the adapter, so it is created through the
                // adapter instance and tied to this position.
                final SubscriptionAdapter.ItemSelectAction action = ((SubscriptionAdapter) adapter).new ItemSelectAction(position);
                UiUtils.showOperationDialog(SubscriptionActivity.this, false, action);
                return true;
            }
        });
        listView.setOnItemClickListener(new SelectableItemClickListener() {

            @Override
            public void onRowClick(int position) {
                // Outside edit mode a row click opens the subscription's car list. In edit mode
                // this handler does nothing.
                if (!adapter.isEditMode()) {
                    MobclickAgent.onEvent(SubscriptionActivity.this, "sub_item");
                    SubscribeInfo subscribeInfo = (SubscribeInfo) adapter.getItem(position);
                    if (subscribeInfo == null) {
                        return;
                    }
                    Intent intent = new Intent(SubscriptionActivity.this, SubscriptionCarListActivity.class);
                    intent.putExtra("subscribeInfo", subscribeInfo);
                    intent.putExtra("title", "我的订阅");
                    startActivity(intent);
                    // Clearing hasNew and notifying the adapter updates the row at once. Setting
                    // skipNextRefresh keeps onResume from reloading the list when the user comes
                    // back.
                    subscribeInfo.setHasNew(false);
                    adapter.notifyDataSetChanged();
                    skipNextRefresh = true;
                }
            }
        });
        // handleMessage uses addButton, but queued messages are handled on the UI thread only
        // after onCreate returns, so addButton is assigned before any result is applied.
        loadData();
        addButton = findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The skip is one-shot: the flag is cleared here, so the following resume refreshes again.
        if (skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }
        firstLoad = true;
        refresh();
    }


    public void showRecordCount(int count) {
        // A count of 0 shows the empty view. Any other count, e.g. 5, sets the footer text with
        // {0} replaced by "5".
        if (count == 0) {
            showEmptyView();
        } else {
            countText.setText(MessageFormat.format(COUNT_MESSAGE_FORMAT, String.valueOf(count)));
        }
    }

    @Override
    public void onClick(View v) {
        ((BaseApplication) getApplication()).isLoggedIn();
        int id_ = v.getId();
        if (id_ == com.caltevio.activity.R.id.reload) {
            refresh();
        } else if (id_ == R.id.tv_add) {
            Analytics.trackEvent("进入订阅编辑页面", "来源", "我的订阅-新增订阅");
            Intent intent = new Intent(this, NewBookCarActivity.class);
            intent.putExtra("bookCarActivityType", 2);
            intent.putExtra("intoBookFlag", "mineInto");
            intent.putExtra("newSub", true); // 表示从新增订阅过来的
            startActivityForResult(intent, 0);
        } else if (id_ == com.caltevio.activity.R.id.tv_confirm) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            if (selectedPositions == null || selectedPositions.size() == 0) {
                showToastMessage("请选择至少一项删除");
                return;
            }
            netHint.showProgress("删除中");
            deleteSubscriptions(selectedPositions);
            adapter.setEditMode(false);
            editMode = false;
            selectAllButton.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
            actionButton.setText("删除");
            findViewById(com.caltevio.activity.R.id.icon1).setVisibility(View.VISIBLE);
            // Restores the add button height that entering edit mode set to 0.
            final ViewGroup.LayoutParams params = addButton.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.bottom_button_height);
            addButton.setLayoutParams(params);
        } else if (id_ == com.caltevio.activity.R.id.icon1) {
            finish();
        } else if (id_ == com.caltevio.activity.R.id.icon2) {
            final ViewGroup.LayoutParams params = addButton.getLayoutParams();
            // icon2 toggles edit mode. Leaving restores the add button's height and applies it;
            // entering sets the height to 0.
            if (editMode) {
                exitEditMode();
                params.height = (int) getResources().getDimension(R.dimen.bottom_button_height);
                addButton.setLayoutParams(params);
            } else {
                if (adapter == null) return;
                enterEditMode();
                params.height = 0;
            }

        } else if (id_ == R.id.icon3) {
            // The inherited field is passed in, so toggleSelectAll sees the same value as its
            // parameter and as this.allSelected.
            toggleSelectAll(allSelected);
        }
    }

    @Override
    protected void deleteSubscriptions(List<Integer> positions) {
        // Joins the selected rows' subKeys with commas, adding no comma after the last one: keys
        // a, b and c give "a,b,c".
        StringBuilder subKeys = new StringBuilder();
        int count = positions.size();
        for (int i = 0; i < count; i++) {
            SubscribeInfo subInfo = (SubscribeInfo) adapter.getItem(positions.get(i));
            subKeys.append(subInfo.getSubKey());
            if (i < count - 1) {
                subKeys.append(",");
            }
        }
        // An empty string comes from an empty position list or from all-empty keys. In that case
        // no request is sent and no message is posted.
        if (subKeys.length() == 0) {
            return;
        }
        // The delete runs on a plain thread. Success posts MSG_REFRESH, and failure posts code 0
        // with the server's message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult deleteResult = subscribeService.deleteSubscription(subKeys.toString());
                if (!deleteResult.isSuccess()) {
                    messageHandler.obtainMessage(0, deleteResult.getMessage()).sendToTarget();
                } else {
                    messageHandler.obtainMessage(MSG_REFRESH).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void refresh() {
        BaseApplication app = (BaseApplication) getApplication();
        boolean loggedIn = app.isLoggedIn();
        // The loading state is shown before any of the loads start.
        netHint.showLoading();
        // The car-source load runs on its own thread alongside the other loads. Nothing waits for
        // it and its result is not posted back.
        loadCarSource();
        if (loggedIn) {
            ThreadUtils.execute(new LoadCarLevelTask());
        } else {
            // A logged-out user gets local data, and car levels and subscriptions are not fetched
            // from the network.
            loadLocalData();
        }
    }

    public void loadCarSource() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                subscribeService.loadCarSource();
            }
        }).start();
    }

    /**
     * First of the two chained worker steps for a logged-in user. On success, the UI thread starts
     * LoadSubscriptionsTask when it handles MSG_LOAD_SUBSCRIPTIONS.
     */
    class LoadCarLevelTask implements Runnable {

        @Override
        public void run() {
            RestResult result = subscribeService.loadCarLevel();
            // On failure the message is posted as code 0, and subscriptions are not fetched.
            if (result.isSuccess()) {
                messageHandler.sendEmptyMessage(MSG_LOAD_SUBSCRIPTIONS);
            } else {
                messageHandler.obtainMessage(0, result.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * Second step: result.getData() goes to handleMessage, which casts it to List<SubscribeInfo>
     * under code 1.
     */
    class LoadSubscriptionsTask implements Runnable {

        @Override
        public void run() {
            RestResult result = subscribeService.getSubScriptionsFromWeb();
            if (result.isSuccess()) {
                messageHandler.obtainMessage(1, result.getData()).sendToTarget();
            } else {
                messageHandler.obtainMessage(0, result.getMessage()).sendToTarget();
            }
        }
    }

    @Override
    protected void showEmptyView() {
        // Fills the empty view prepared by the base class with a subscription icon and texts, and
        // makes tv_sub visible explicitly.
        super.showEmptyView();
        ((ImageView) findViewById(com.caltevio.activity.R.id.iv_icon)).setImageResource(R.drawable.my_subscription_default);
        ((TextView) findViewById(com.caltevio.activity.R.id.tv_main)).setText("您还没有订阅车源呦");
        TextView subTextView = (TextView) findViewById(R.id.tv_sub);
        subTextView.setText("您可以立即添加订阅\n当有新车时会即刻提醒您");
        subTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled editor, leaves the list unchanged.
        if (resultCode != RESULT_OK) return;
        refresh();
    }

    @Override
    public void finish() {
        // Every finish path, the back button included, reports RESULT_OK to the screen that
        // started this one.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void updateSelectAllButton(boolean allSelected) {
        // The field tells what the next select-all press does. When every row is selected the
        // button reads reset and the field is false, so the next press clears the selection;
        // otherwise it is true and the next press selects all.
        if (allSelected) {
            selectAllButton.setText("重置");
            this.allSelected = false;
        } else {
            this.allSelected = true;
            selectAllButton.setText("全选");
        }
    }

    /**
     * Hides the back button and clears earlier selections, so edit mode starts with nothing
     * checked. allSelected is set to true so that the first select-all press selects every row.
     */
    protected void enterEditMode() {
        if (adapter == null) return;
        findViewById(com.caltevio.activity.R.id.icon1).setVisibility(View.GONE);
        adapter.clearSelection();
        adapter.setEditMode(true);
        editMode = true;
        allSelected = true;
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText("全选");
        editBar.setVisibility(View.VISIBLE);
        actionButton.setText("取消");
    }

    /**
     * Selections stay in the adapter after leaving edit mode; enterEditMode clears them the next
     * time.
     */
    protected void exitEditMode() {
        findViewById(com.caltevio.activity.R.id.icon1).setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        editMode = false;
        allSelected = false;
        actionButton.setText("删除");
        selectAllButton.setVisibility(View.GONE);
        editBar.setVisibility(View.GONE);
    }

    /**
     * Edits the adapter's own selection list in place, with the branch chosen by this.allSelected.
     * The parameter sets both the new field value and the checkbox state. Trace with true passed
     * in: positions 0..count-1 are added, the field becomes false, and each enabled row is
     * checked. On the next press false is passed, so the list is cleared, the field becomes true
     * and the checkboxes are unchecked.
     */
    private void toggleSelectAll(boolean allSelected) {
        List<Integer> positions = adapter.getSelectedPositions();
        if (this.allSelected) {
            positions.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                positions.add(i);
            }
            selectAllButton.setText("重置");
        } else {
            positions.clear();
            selectAllButton.setText("全选");
        }
        this.allSelected = !allSelected;
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            // Disabled positions keep their checkbox as it is. Each enabled position is matched to
            // its row view through UiUtils.getListItemView.
            if (!adapter.isEnabled(i)) continue;
            View cur = UiUtils.getListItemView(i, listView);
            CheckBox ckb = (CheckBox) cur.findViewById(R.id.cb_select);
            ckb.setChecked(allSelected);
        }
    }
}
