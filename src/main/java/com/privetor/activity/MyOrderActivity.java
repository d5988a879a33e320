/*
 * Shows the user's order history with one tab per business type and manages a title-bar edit mode
 * for deleting orders. tabIndexMap maps business type codes to tab positions and must follow the
 * order in which onCreate adds fragments. businessType comes from the "flag" extra or from page
 * changes, and the handler moves the pager to that type's tab after startup and on later resumes.
 * Edit-mode and select-all state live here and are forwarded to the single LoadMoreCallback
 * registered through setLoadMoreCallback. Payment events from EventBus reload the visible page and
 * may show a red-package dialog for an order.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.fragment.BaseFragment;
import com.privetor.fragment.CarHistoryOrderFragment;
import com.privetor.fragment.MaintenanceQueryHistoryFragment;
import com.privetor.fragment.accuratedingjia.AcurateOrderHistoryFragment;
import com.privetor.util.AppUtils;
import com.privetor.util.RegistrationPhotoManager;
import com.ralrevel.toc.helper.AppPrefs;
import com.ralrevel.toc.helper.AppCheckManager;
import com.ralrevel.toc.module.accident.AccidentOrderListFragment;
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleOrderListFragment;
import com.ralrevel.toc.module.compQuery.CompQueryOrderListFragment;
import com.ralrevel.toc.module.dialog.RedPackageDialog;
import com.ralrevel.toc.module.find.oil.XiaoJuOilHelper;
import com.ralrevel.toc.module.order.LoadMoreCallback;
import com.ralrevel.toc.module.vehicle_detection.VehicelDetectionOrderListFragment;
import com.ralrevel.toc.module.vin.VinOrderListFragment;
import com.ralrevel.toc.module.xiaoju_oil.XiaoJuOilOrderListFragment;
import com.google.android.material.tabs.TabLayout;

import app.event.Event;
import app.extensions.FragmentExtensionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements OrderListView {
    /**
     * Asks handler to show the tab for the current businessType.
     */
    public static final int SELECT_TAB_MESSAGE = 2;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    //adapter
    private FragmentPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    private TextView deleteView, selectAllView, confirmView;
    private ImageView backView;

    //订单列表页点击回调，用于通知action菜单点击
    private LoadMoreCallback orderListController;

    //业务类型
    private String businessType = "3";
    //选择全部标志量,初始未选择
    private boolean allSelected = false;
    //编辑标志量,处于删除订单列表供选择状态下为true
    private boolean editMode = false;
    private Map<String, Integer> tabIndexMap = new HashMap<>();

    /**
     * Runs tab selection on the main thread and ignores messages that arrive once the activity is
     * finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            switch (msg.what) {
                case SELECT_TAB_MESSAGE:
                    // An unmapped type, such as an unknown "flag" value, leaves the current page
                    // as it is; this check also keeps the Integer unboxing below from meeting
                    // null.
                    if (!tabIndexMap.containsKey(businessType)) {
                        return;
                    }
                    int selectTab = tabIndexMap.get(businessType);
                    // The index is skipped when it is negative or greater than the number of page
                    // views the pager currently holds.
                    if (selectTab < 0 || selectTab > viewPager.getChildCount()) {
                        return;
                    }
                    viewPager.setCurrentItem(selectTab, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Positions follow the order in which onCreate adds fragments; e.g. "26" maps to 5, the
     * CompQueryOrderListFragment.
     */
    private void putTabIndexes() {
        tabIndexMap.put("3", 0);
        tabIndexMap.put("6", 1);
        tabIndexMap.put("1", 2);
        tabIndexMap.put("2", 3);
        tabIndexMap.put("7", 4);
        tabIndexMap.put("26", 5);
        tabIndexMap.put("25", 6);
        tabIndexMap.put("35", 7);
        // 小桔加油
        if (!AppCheckManager.INSTANCE.getAppCheckEnabled() && XiaoJuOilHelper.INSTANCE.isXiaojuOilEnabled()) {
            // Guarded by the same condition that adds the optional oil-order tab, so this entry
            // exists exactly when that ninth page does.
            tabIndexMap.put("1003", 8);
        }
    }

    /**
     * In the title bar, icon1 goes back, icon2 toggles between delete and cancel, icon3 is
     * select-all and tv_confirm confirms deletion; delete and select-all start hidden.
     */
    protected void initViews() {
        backView = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        backView.setOnClickListener(this);
        backView.setImageResource(R.drawable.left_arrow);

        deleteView = (TextView) findViewById(com.caltevio.activity.R.id.icon2);
        selectAllView = (TextView) findViewById(R.id.icon3);
        selectAllView.setText("全选");
        deleteView.setText("删除");
        deleteView.setTextColor(getResources().getColor(R.color.text2));
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        selectAllView.setTextColor(getResources().getColor(R.color.text2));
        selectAllView.setVisibility(View.GONE);

        confirmView = (TextView) findViewById(com.caltevio.activity.R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        deleteView.setVisibility(View.GONE);
    }

    /**
     * Returns the title bar to normal browsing, with the delete button visible and the selection
     * cleared.
     */
    @Override
    public void refreshData() {
        allSelected = false;
        editMode = false;
        deleteView.setText("删除");
        deleteView.setVisibility(View.VISIBLE);
        selectAllView.setText("全选");
        selectAllView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The flag and the label follow the argument, so the next select-all click starts from
        // this state; e.g. after setLoading(true), a click takes the reset branch and sends
        // onSelectAllChanged(false).
        if (isLoading) {
            selectAllView.setText("重置");
            allSelected = true;
        } else {
            allSelected = false;
            selectAllView.setText("全选");
        }
    }

    /**
     * Same reset as refreshData, except that the delete button is hidden.
     */
    @Override
    public void onLoadFinished() {
        allSelected = false;
        editMode = false;
        deleteView.setText("删除");
        deleteView.setVisibility(View.GONE);
        selectAllView.setText("全选");
        selectAllView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.GONE);
    }

    //处理标题栏点击事件的一些方法
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;

            // Toggles select-all and mirrors the new state to the registered list through
            // onSelectAllChanged.
            case R.id.icon3:
                if (!allSelected) {
                    if (null != orderListController) {
                        orderListController.onSelectAllChanged(true);
                    }
                    selectAllView.setText(getResources().getString(R.string.reset));
                    allSelected = true;
                } else {
                    selectAllView.setText(getResources().getString(R.string.select_all));
                    if (null != orderListController) {
                        orderListController.onSelectAllChanged(false);
                    }
                    allSelected = false;
                }

                break;

            // The same button enters edit mode, or, while already editing, acts as cancel through
            // onRetry.
            case com.caltevio.activity.R.id.icon2:
                //点击删除 弹出删除订单列表,告诉订单列表可以删除
                if (!editMode)
                    enterEditMode();
                else
                    onRetry();
                break;

            // The registered list performs the deletion; the activity's own edit state is left
            // unchanged here.
            case com.caltevio.activity.R.id.tv_confirm:
                if (null != orderListController) {
                    orderListController.onDeleteSelected();
                }
                break;
        }
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // Hides back so the user leaves edit mode through cancel, and resets select-all so each
        // edit session starts with nothing selected.
        backView.setVisibility(View.GONE);
        allSelected = false;
        selectAllView.setText("全选");
        selectAllView.setVisibility(View.VISIBLE);
        editMode = true;
        confirmView.setVisibility(View.VISIBLE);
        deleteView.setText("取消");
        deleteView.setVisibility(View.VISIBLE);
        if (null != orderListController) {
            orderListController.onEnterEditMode();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_history);
        setTitle("我的订单");
        initViews();

        tabLayout = (TabLayout) findViewById(com.caltevio.activity.R.id.tablayout);
        viewPager = (ViewPager) findViewById(com.caltevio.activity.R.id.viewpager);
        viewPager.setId(R.id.MyOrder_viewpagerID);
        // A limit of 9 keeps every page's fragment alive once created, since there are at most
        // nine tabs.
        viewPager.setOffscreenPageLimit(9);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }

        };
        // Titles and fragments are appended in matching order, so index i of each list is one tab,
        // and this order must match putTabIndexes.
        pageTitles.add("维修记录");
        pageTitles.add("碰撞记录");
        pageTitles.add("车型识别");
        pageTitles.add("精准定价");
        pageTitles.add("车况定价");
        pageTitles.add("综合车况查询");
        pageTitles.add("事故车查询");
        Fragment fragment = new MaintenanceQueryHistoryFragment();
        fragments.add(fragment);
        AccidentOrderListFragment accidentOrderListFragment = new AccidentOrderListFragment();
        fragments.add(accidentOrderListFragment);
        VinOrderListFragment vinOrderListFragment = new VinOrderListFragment();
        fragments.add(vinOrderListFragment);
        //加载精准订单界面
        fragment = new AcurateOrderHistoryFragment();
        fragments.add(fragment);
        //加载车况定价订单列表
        fragment = new CarHistoryOrderFragment();
        fragments.add(fragment);
        //加载综合车况查询订单列表
        CompQueryOrderListFragment compQueryOrderListFragment = new CompQueryOrderListFragment();
        fragments.add(compQueryOrderListFragment);
        // 加载事故车订单历史界面
        AccidentVehicleOrderListFragment accidentVehicleOrderListFragment = new AccidentVehicleOrderListFragment();
        fragments.add(accidentVehicleOrderListFragment);
        // 车辆检测
        pageTitles.add("车辆检测");
        fragments.add(new VehicelDetectionOrderListFragment());

        // 小桔加油订单
        if (!AppCheckManager.INSTANCE.getAppCheckEnabled() && XiaoJuOilHelper.INSTANCE.isXiaojuOilEnabled()) {
            // The oil tab is added last and only under this condition, giving eight or nine tabs
            // in total.
            pageTitles.add("加油订单");
            fragments.add(new XiaoJuOilOrderListFragment());
        }

        // Runs after the optional oil tab is decided, so the map holds the same positions as the
        // pages before the page listener below reads it.
        putTabIndexes();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A reverse lookup of tabIndexMap keeps businessType in step with the visible
                // page; a position with no code leaves businessType unchanged.
                for (Map.Entry<String, Integer> entry : tabIndexMap.entrySet()) {
                    if (entry.getValue() == position) {
                        businessType = entry.getKey();
                        return;
                    }
                }
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Measuring with a zero spec, which is MeasureSpec.UNSPECIFIED, gives the strip's natural
        // width in fixed mode; if that width exceeds the screen, the tabs switch to scrolling.
        tabLayout.measure(0, 0);
        if (tabLayout.getMeasuredWidth() > getResources().getDisplayMetrics().widthPixels) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // A non-empty "flag" extra picks the starting tab; otherwise the default "3" selects tab
        // 0.
        if (AppUtils.isNotEmpty(getIntent().getStringExtra("flag"))) {
            businessType = getIntent().getStringExtra("flag");
        }
        String orderId = getIntent().getStringExtra("order_id");
        // At startup the red-package dialog is shown only for types "3" and "6", which are tabs 0
        // and 1.
        if (AppUtils.isNotEmpty(orderId) && ("3".equals(businessType) || "6".equals(businessType))) {
            // 红包
            showRedPackage(orderId);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Posted to the pager so that the tab switch runs after the pager's pending main-thread
        // work, once its pages can be selected.
        viewPager.post(() -> handler.sendEmptyMessage(SELECT_TAB_MESSAGE));
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the report source that reportPageStat stores on each pause.
        AppPrefs.setReportSource(-1);
        RegistrationPhotoManager.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        reportPageStat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already queued the tab selection; later
        // resumes, e.g. on return from another screen, select the tab for businessType again.
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        handler.sendEmptyMessage(SELECT_TAB_MESSAGE);
    }

    boolean skipFirstResume = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(Event.EventType eventType) {
        // Only the two payment event types are handled; every other event returns at once.
        if (eventType != Event.EventType.PAY_SUCCESS_RESULT && eventType != Event.EventType.TP_BE_PAID) {
            return;
        }
        // Null when the current page's fragment has not been added yet, in which case nothing is
        // reloaded.
        final BaseFragment f = (BaseFragment) FragmentExtensionsKt.findCurrentPageFragment(viewPager, getSupportFragmentManager());
        if (f == null) {
            return;
        }
        int pos = viewPager.getCurrentItem();
        switch (pos) {
            // Cases 0 and 1 have no break, so after offering the red package they also reach the
            // reload below, which calls onFirstVisible on the current fragment 100 ms later.
            case 0:
            case 1:
                Object arg = eventType.getValue();
                if (arg instanceof String) {
                    showRedPackage((String) arg);
                }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                handler.postDelayed(() -> f.onFirstVisible(), 100);
                break;
            default:
                break;
        }
        Log.w("MyOrderActivity", "paySuccess, 未处理的订单: " + pos);
    }

    /**
     * Stores a report source for the tab that is visible when the activity pauses: tab 0 gives
     * 1001, tab 1 gives 1002, tab 5 gives 1003, and any other tab gives -1.
     */
    private void reportPageStat() {
        if (viewPager == null) {
            return;
        }
        int reportSource = -1;
        switch (viewPager.getCurrentItem()) {
            case 0:
                reportSource = 1001;
                break;
            case 1:
                reportSource = 1002;
                break;
            case 5:
                reportSource = 1003;
                break;
        }
        AppPrefs.setReportSource(reportSource);
    }

    /**
     * The dialog receives the order id and the current businessType as arguments;
     * commitAllowingStateLoss lets it be added even after the activity's state has been saved,
     * such as when an event arrives in the background.
     */
    private void showRedPackage(String orderId) {
        if (AppUtils.isBlank(orderId)) {
            return;
        }
        RedPackageDialog redPackageDialog = new RedPackageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        bundle.putString("business_type", businessType);
        redPackageDialog.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(redPackageDialog, "RedPackageDialog")
                .commitAllowingStateLoss();
    }

    /**
     * Leaves edit mode: restores the back and delete buttons, hides select-all and confirm, and
     * tells the list through onExitEditMode.
     */
    @Override
    public void onRetry() {
        backView.setVisibility(View.VISIBLE);
        allSelected = false;
        selectAllView.setVisibility(View.GONE);
        editMode = false;
        confirmView.setVisibility(View.GONE);
        deleteView.setText("删除");
        deleteView.setVisibility(View.VISIBLE);
        if (null != orderListController) {
            orderListController.onExitEditMode();
        }
    }

    /**
     * 注册订单点击回调
     *
     * @param controller 被调用者
     */
    @Override
    public void setLoadMoreCallback(LoadMoreCallback controller) {
        // Only one controller is held, so a later registration replaces the earlier one; calls
        // that need it are skipped while none is registered.
        orderListController = controller;
    }
}
