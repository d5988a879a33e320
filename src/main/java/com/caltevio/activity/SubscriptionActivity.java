/*
 * Lists the user's vehicle subscriptions and lets the user open one, add one, or select several
 * and delete them. Server calls run on background threads that report back through a Handler. When
 * logged in, refresh runs LoadCarLevelTask, whose success posts message 2, which starts
 * LoadSubscriptionsTask, which posts 1 with the list or 0 with an error; when logged out,
 * loadCachedSubscriptions is used instead. Deletion sends the selected keys as one comma-joined
 * string and posts 3 on success, which refreshes the list. Edit-mode state (editMode, allSelected,
 * the select-all button, the bottom bar and the edit button text) comes from BaseListActivity and
 * is toggled by enterEditMode, exitEditMode and onClick.
 */
package com.caltevio.activity;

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

import com.caltevio.R;
import com.caltevio.adapter.SubscriptionAdapter;
import com.caltevio.application.AppSession;
import com.caltevio.component.NetHintView;
import com.caltevio.component.SimpleItemClickListener;
import com.caltevio.component.swipe.mode.ChoiceMode;
import com.caltevio.data.RestResult;
import com.caltevio.data.SubscribeInfo;
import com.caltevio.util.Analytics;
import com.caltevio.util.TaskExecutor;
import com.caltevio.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.List;

public class SubscriptionActivity extends BaseListActivity {

    protected static final int pageSize = 3;
    /**
     * MessageFormat pattern; showRecordCount replaces {0} with the number of subscriptions.
     */
    private static final String RECORD_COUNT_FORMAT = "以上是您近期订阅历史的{0}条记录";
    private static final int maxSelection = 2;
    /**
     * Static, so one value is shared by every instance of this activity and outlives any one of
     * them; onResume sets it to true.
     */
    private static boolean resumed = false;
    NetHintView netHintView;
    private ImageButton backButton;
    private TextView countText;
    private View addView;
    private View countFooterView;

    /**
     * Built without a Looper during activity construction, so it runs on the main thread. Results
     * from worker threads therefore touch views safely here, and the isFinishing check drops
     * results that arrive after the activity starts closing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    case 0:
                        String message = (String) msg.obj;
                        // This exact network-error text switches the screen to the bad-network
                        // view and hides the add button, while any other error text is shown as a
                        // toast.
                        if ("网络开小差了，请检查网络！".equals(message)) {
                            netHintView.showBadNetwork();
                            addView.setVisibility(View.GONE);
                        } else {
                            showToast(message);
                            netHintView.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        netHintView.setVisibility(View.GONE);
                        addView.setVisibility(View.VISIBLE);
                        // For what 1, obj is the data of a successful RestResult from
                        // LoadSubscriptionsTask, cast without checking to a list.
                        List<SubscribeInfo> subscribes = (List<SubscribeInfo>) msg.obj;
                        int listSize = subscribes.size();
                        if (listSize == 0) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                            ((SubscriptionAdapter) adapter).setData(subscribes);
                            showRecordCount(listSize);
                            // The footer is added only while none exists, so repeated refreshes
                            // don't stack copies, and passing false makes it unselectable.
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(countFooterView, null, false);
                            }
                        }
                        // Runs only while resumed is false, restoring the add button to the
                        // standard bottom-button height and showing it.
                        if (!resumed) {
                            resumed = false;
                            ViewGroup.LayoutParams params = addView.getLayoutParams();
                            params.height = (int) (getResources().getDimension(R.dimen.bottom_button_height));
                            addView.setLayoutParams(params);
                            addView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Posted only when the car-level load succeeds, so if that load fails this
                    // path never fetches the subscriptions.
                    case 2:
                        // 车源等级加载完成后加载订阅
                        TaskExecutor.execute(
                                new LoadSubscriptionsTask()
                        );
                        break;
                    case 3:
                        // 删除成功
                        netHintView.setVisibility(View.GONE);
                        refresh();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ((TextView) findViewById(com.dranotia.toasty.R.id.title)).setText(R.string.my_subscription);
        netHintView = (NetHintView) findViewById(R.id.netHintView);
        netHintView.setBadReloadClick(this);
        initViews();
        // The base class's progress view is hidden because netHintView shows loading on this
        // screen.
        progressView.setVisibility(View.GONE);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setImageResource(R.drawable.left_arrow);
        listView = (ListView) findViewById(R.id.sub_list);
        // Inflated once with no parent and added to the list in handler case 1, after the first
        // non-empty result.
        countFooterView = LayoutInflater.from(this).inflate(
                R.layout.record_count, null);
        countText = (TextView) countFooterView.findViewById(R.id.tv_count);
        adapter = new SubscriptionAdapter(this);
        adapter.setMode(ChoiceMode.SelectionMode.Single);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                View cb = ViewUtils.getViewByPosition(position, listView).findViewById(R.id.cb_select);
                boolean flag;
                // A visible checkbox means the row is already in selection, so false leaves the
                // long press unconsumed. Otherwise selection starts at this position and true
                // consumes it, so no normal click follows.
                if (cb.getVisibility() == View.VISIBLE) {
                    flag = false;
                } else {
                    SubscriptionAdapter.ItemSelection itemSelection = ((SubscriptionAdapter) adapter).new ItemSelection(position);
                    ViewUtils.startItemSelection(SubscriptionActivity.this, false, itemSelection);
                    flag = true;
                }
                return flag;
            }
        });
        listView.setOnItemClickListener(new SimpleItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Outside edit mode a click opens the subscription's car list, then clears its
                // hasNew flag and notifies the adapter so the row redraws.
                if (!adapter.isEditMode()) {
                    MobclickAgent.onEvent(SubscriptionActivity.this, "sub_item");
                    SubscribeInfo sub = (SubscribeInfo) adapter.getItem(position);
                    if (sub == null) return;
                    Intent intent = new Intent(SubscriptionActivity.this,
                            SubscriptionCarListActivity.class);
                    intent.putExtra("subscribeInfo", sub);
                    intent.putExtra("title", "我的订阅");
                    startActivity(intent);
                    sub.setHasNew(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        this.initListView();
        addView = findViewById(R.id.tv_add);
        addView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        refresh();
    }

    public void showRecordCount(int count) {
        if (count == 0) {
            showEmptyView();
        } else {
            // String.valueOf keeps MessageFormat from grouping digits. For example, 1234 stays
            // "1234" instead of "1,234", and 5 gives "以上是您近期订阅历史的5条记录".
            String displayText = MessageFormat.format(RECORD_COUNT_FORMAT,
                    String.valueOf(count));
            countText.setText(displayText);
        }
    }

    @Override
    public void onClick(View view) {
        AppSession session = (AppSession) getApplication();
        session.isLoggedIn();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                // When leaving edit mode, the add button goes back to the dimension-defined
                // bottom-button height.
                ViewGroup.LayoutParams params = addView.getLayoutParams();
                if (editMode) {
                    exitEditMode();
                    params.height = (int) (getResources().getDimension(R.dimen.bottom_button_height));
                    addView.setLayoutParams(params);
                } else {
                    if (adapter != null) {
                        enterEditMode();
                        params.height = 0;
                    }
                }
                break;
            case R.id.tv_add:
                Analytics.logEvent("进入订阅编辑页面", "来源", "我的订阅-新增订阅");
                Intent intent = new Intent(this, NewBookCarActivity.class);
                intent.putExtra("bookCarActivityType", 2);
                intent.putExtra("intoBookFlag", "mineInto");
                intent.putExtra("newSub", true);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_confirm:
                // deleteSubscriptions builds the key string synchronously from the current
                // positions before the screen leaves edit mode. The server call finishes later and
                // reports through message 0 or 3.
                List<Integer> selectedList = adapter.getSelectedPositions();
                if (selectedList == null || selectedList.size() == 0) {
                    showToast("请选择至少一项删除");
                } else {
                    netHintView.showLoadingMessage("删除中");
                    deleteSubscriptions(selectedList);
                    adapter.setEditMode(false);
                    editMode = false;
                    selectAllButton.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    editButton.setText("删除");
                    findViewById(R.id.back).setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = addView.getLayoutParams();
                    layoutParams.height = (int) (getResources().getDimension(R.dimen.bottom_button_height));
                    addView.setLayoutParams(layoutParams);
                }
                break;
            case R.id.reload:
                refresh();
                break;
            case R.id.icon3: //全选
                // Passes the current allSelected, which here means "the next press selects
                // everything".
                selectAllItems(allSelected);
                break;
            default:
                break;
        }
    }

    /**
     * 批量删除订阅
     *
     * @param selectedList selectedList
     */
    @Override
    protected void deleteSubscriptions(List<Integer> selectedList) {
        // Joins keys with commas placed only between items. For example, positions [0, 2] with
        // keys k0 and k2 give "k0,k2". An empty selection leaves the builder empty, so no thread
        // starts.
        final StringBuilder ids = new StringBuilder();
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            int e = selectedList.get(i).intValue();
            ids.append(((SubscribeInfo) adapter.getItem(e)).getSubKey());
            if (i < size - 1) {
                ids.append(",");
            }
        }
        if (ids.length() != 0) {
            new Thread(new Runnable() {
                public void run() {
                    // This blocking call runs on a plain new thread, and the outcome goes back to
                    // the UI thread only through handler messages.
                    RestResult result = restService.deleteSubscription(ids
                            .toString());
                    if (!result.isSuccess()) {
                        handler.obtainMessage(0, result.getMessage())
                                .sendToTarget();
                    } else {
                        handler.obtainMessage(3).sendToTarget();
                    }

                }
            }).start();
        }
    }

    @Override
    public void refresh() {
        // loadSubscriptions starts for both branches, while login status chooses between the
        // server chain and the cached list.
        AppSession session = (AppSession) getApplication();
        boolean isLogin = session.isLoggedIn();
        netHintView.showLoading();
        loadSubscriptions();
        if (isLogin) {
            TaskExecutor.execute(new LoadCarLevelTask());
        } else {
            loadCachedSubscriptions();
        }
    }

    /**
     * 从服务器加载初始化数据
     */
    public void loadSubscriptions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs alongside the other loads, and its result is not used here.
                restService.loadCarSource();
            }
        }).start();
    }

    @Override
    protected void showEmptyView() {
        // The base empty view is shown first, then its image and texts are replaced with
        // subscription-specific content.
        super.showEmptyView();
        ((ImageView) findViewById(R.id.tv_desc)).setImageResource(R.drawable.my_subscription_default);
        ((TextView) findViewById(R.id.tv_end)).setText("您还没有订阅车源呦");
        TextView tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_sub.setText("您可以立即添加订阅\n当有新车时会即刻提醒您");
        tv_sub.setVisibility(View.VISIBLE);
    }

    /**
     * 加载订阅车源
     */
    class LoadSubscriptionsTask implements Runnable {

        public void run() {
            // Runs on a TaskExecutor thread, started from handler case 2.
            RestResult subResult = restService.getSubScriptionsFromWeb();
            if (subResult.isSuccess()) {
                handler.obtainMessage(1, subResult.getData()).sendToTarget();
            } else {
                handler.obtainMessage(0, subResult.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * 车源等级
     */
    class LoadCarLevelTask implements Runnable {
        @Override
        public void run() {
            if (restService.loadCarLevel().isSuccess()) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK, such as from NewBookCarActivity started
        // with request 0, shows the toast and refreshes.
        if (resultCode == RESULT_OK) {
            showToast("订阅成功，车源更新将在第一时间内通知您");
            refresh();
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back button, reports RESULT_OK to whatever started this
        // activity.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * 设置全选 按钮状态
     *
     * @param isAll
     */
    @Override
    public void setSelectAllState(boolean isAll) {
        // allSelected records what the next select-all press does. After everything is selected,
        // the button offers reset and the flag is false; otherwise the flag is true and the button
        // offers select all.
        if (isAll)//全选
        {
            selectAllButton.setText("重置");
            allSelected = false;
        } else {
            allSelected = true;
            selectAllButton.setText("全选");
        }
    }


    /**
     * 进入编辑状态
     */
    protected void enterEditMode() {
        // Clears any earlier selection and sets allSelected true, so the first select-all press
        // selects everything. Back is hidden, leaving the edit button, now reading cancel, as the
        // way out.
        if (adapter != null) {
            findViewById(R.id.back).setVisibility(View.GONE);
            adapter.clearSelection();
            adapter.setEditMode(true);
            editMode = true;
            allSelected = true;
            selectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setText("全选");
            bottomBar.setVisibility(View.VISIBLE);
            editButton.setText("取消");
        }
    }

    /**
     * 退出编辑状态
     */
    protected void exitEditMode() {
        // Unlike enterEditMode, this has no null check on adapter, so it may be called only after
        // onCreate has created the adapter.
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        editMode = false;
        allSelected = false;
        editButton.setText("删除");
        selectAllButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }


    /**
     * 根据全选按钮选中状态，选择所有或者全不选
     *
     * @param allSelected
     */
    private void selectAllItems(boolean allSelected) {
        // The branch reads the field, while the flip and the checkbox state use the parameter,
        // which onClick passes equal to the field. Trace with n rows and the field true: positions
        // 0..n-1 are added, the field becomes false, and every enabled row is checked. The next
        // press with false clears the list, sets the field true, and unchecks the rows.
        List<Integer> selectedIndice = adapter.getSelectedPositions();
        if (this.allSelected) {
            selectedIndice.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                selectedIndice.add(i);
            }
            selectAllButton.setText("重置");
        } else {
            selectedIndice.clear();
            selectAllButton.setText("全选");
        }
        this.allSelected = !allSelected;
        int totalItemCount = adapter.getCount();
        for (int position = 0; position < totalItemCount; position++) {
            if (adapter.isEnabled(position)) {
                boolean currentAllSelected = allSelected;
                CheckBox selectionCb = (CheckBox) ViewUtils.getViewByPosition(position, listView)
                        .findViewById(R.id.cb_select);
                selectionCb
                        .setChecked(currentAllSelected);
            }
        }

    }
}
