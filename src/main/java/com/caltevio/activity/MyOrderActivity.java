/*
 * Shows five tabs of order history (maintenance, accident, vehicle identification, accurate
 * pricing and condition pricing), each a fragment in a ViewPager. The flag string names the
 * current tab. It is set by the page-change listener or the launching "flag" extra, and a
 * MSG_SELECT_TAB message turns it back into a page on creation and on every later resume. A local
 * PAY_RESULT broadcast refreshes the visible tab's fragment and may open a red package dialog. The
 * title bar doubles as a batch-edit bar whose buttons forward delete and select-all requests to
 * one BatchSelectListener.
 */
package com.caltevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.toc.module.accident.AccidentOrderHistoryFragment;
import com.ralrevel.toc.module.batch.BatchSelectListener;
import com.ralrevel.toc.module.redpackage.RedPackageDialog;
import com.ralrevel.toc.module.vin.VinOrderHistoryFragment;
import com.caltevio.fragment.CarHistoryOrderFragment;
import com.caltevio.fragment.MaintenanceQueryHistoryFragment;
import com.caltevio.fragment.accuratedingjia.AcurateOrderHistoryFragment;
import com.caltevio.util.StringUtils;
import com.example.umengsocial.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询记录
 */
public class MyOrderActivity extends BaseActivity2 {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    /**
     * Holds one of "maintence", "accident", "vin", "acc" or "car" for pages 0 to 4; empty or any
     * other value maps to page 0.
     */
    private String flag = "";

    private AcurateOrderHistoryFragment acurateOrderFragment;
    private CarHistoryOrderFragment carHistoryFragment;
    private MaintenanceQueryHistoryFragment maintenanceFragment;
    private VinOrderHistoryFragment vinFragment;
    private AccidentOrderHistoryFragment accidentFragment;

    private boolean allSelected = false;
    private boolean editMode = false;

    private ImageView backButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private TextView confirmButton;
    public final static int MSG_SELECT_TAB = 2;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so pager calls here are allowed. The isFinishing check skips tab changes once the
     * screen is closing, and pages switch without animation. Example: flag "vin" selects page 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_SELECT_TAB:
                    if (flag.equals("acc")) {
                        viewPager.setCurrentItem(3, false);
                    } else if (flag.equals("car")) {
                        viewPager.setCurrentItem(4, false);
                    } else if (flag.equals("vin")) {
                        viewPager.setCurrentItem(2, false);
                    } else if (flag.equals("accident")) {
                        viewPager.setCurrentItem(1, false);
                    } else {
                        viewPager.setCurrentItem(0, false);
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };
    private BatchSelectListener editListener;
    /**
     * onCreate already queues MSG_SELECT_TAB, so the first resume skips it; later resumes restore
     * the tab named by flag.
     */
    boolean firstResume = true;
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "result" extra counts as success, and a false result does nothing. The
            // refreshed fragment is the one on the current page. Pages 0 and 1 also offer a red
            // package with business type "3" or "6", the same codes used in onCreate.
            if (intent.getAction() != null && intent.getAction().equals("PAY_RESULT")) {
                boolean result = intent.getBooleanExtra("result", true);
                String orderId = intent.getStringExtra("order_id");
                if (result) {
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            maintenanceFragment.onRefresh();
                            showRedPackageDialog(orderId, "3");
                            break;
                        case 1:
                            accidentFragment.onRefresh();
                            showRedPackageDialog(orderId, "6");
                            break;
                        case 2:
                            vinFragment.onRefresh();
                            break;
                        case 3:
                            acurateOrderFragment.onRefresh();
                            break;
                        case 4:
                            carHistoryFragment.onRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs the content view set, as it looks the title-bar buttons up in this
        // layout.
        setContentView(R.layout.activity_assess_accurate_history);
        setTitleText("我的订单");
        initViews();

        tabLayout = (TabLayout) findViewById(R.id.mTabLayout);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        viewPager.setId(R.id.MyOrder_viewpagerID);
        // A limit of 4 with five pages keeps every page in memory once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        titles.add("维修记录");
        titles.add("出险记录");
        titles.add("车型识别");
        titles.add("精准定价");
        titles.add("车况定价");

        maintenanceFragment = new MaintenanceQueryHistoryFragment();
        fragments.add(maintenanceFragment);
        accidentFragment = new AccidentOrderHistoryFragment();
        fragments.add(accidentFragment);
        vinFragment = new VinOrderHistoryFragment();
        fragments.add(vinFragment);
        acurateOrderFragment = new AcurateOrderHistoryFragment();
        fragments.add(acurateOrderFragment);
        carHistoryFragment = new CarHistoryOrderFragment();
        fragments.add(carHistoryFragment);

        viewPager.setAdapter(pagerAdapter);
        // Repeated after setAdapter so the tabs are built from the adapter's page titles; the
        // earlier call ran before any adapter existed.
        tabLayout.setupWithViewPager(viewPager);
        // Keeps flag in step with the page the user swipes or taps to, so a later resume or
        // MSG_SELECT_TAB lands on the same page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        flag = "maintence";
                        break;
                    case 1:
                        flag = "accident";
                        break;
                    case 2:
                        flag = "vin";
                        break;
                    case 3:
                        flag = "acc";
                        break;
                    case 4:
                        flag = "car";
                        break;
                }
            }
        });

        //判断标签的宽
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the tabs' natural
        // width; if that exceeds the screen width, the tabs become scrollable instead of squeezed.
        tabLayout.measure(0, 0);
        int tabWidth = tabLayout.getMeasuredWidth();
        if (tabWidth > getResources().getDisplayMetrics().widthPixels) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);//可滑动
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        registerPayReceiver();

        // An empty or missing extra keeps the default "", which selects page 0.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("flag"))) {
            flag = getIntent().getStringExtra("flag");
        }
        // Selection is queued instead of done here, so it runs after onCreate returns.
        handler.sendEmptyMessage(MSG_SELECT_TAB);

        String orderId = getIntent().getStringExtra("order_id");
        // Only launches with an order id and a maintenance or accident flag offer the red package:
        // "maintence" maps to business type "3" and "accident" to "6".
        if (StringUtils.isNotEmpty(orderId) && ("maintence".equals(flag) || "accident".equals(flag))) {
            showRedPackageDialog(orderId, "maintence".equals(flag) ? "3" : "6");
        }
    }

    /**
     * icon1 is the back button, icon2 toggles edit mode with a delete or cancel label, icon3
     * toggles select-all, and tv_confirm confirms deletion. icon2 and icon3 start hidden;
     * showEditButtons reveals icon2, and enterEdit reveals both.
     */
    protected void initViews() {
        backButton = (ImageButton) findViewById(R.id.icon1);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.left_arrow);
        deleteButton = (TextView) findViewById(R.id.icon2);
        selectAllButton = (TextView) findViewById(R.id.icon3);
        selectAllButton.setText("全选");
        deleteButton.setText("删除");
        deleteButton.setTextColor(getResources().getColor(R.color.text2));
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setTextColor(getResources().getColor(R.color.text2));
        selectAllButton.setVisibility(View.GONE);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.icon2:
                if (editMode) {
                    //取消编辑
                    cancelEdit();
                } else {
                    //进入编辑
                    enterEdit();
                }
                break;
            case R.id.tv_confirm:
                //删除
                if (editListener != null) {
                    // Deletion itself is left to the listener; nothing here leaves edit mode.
                    editListener.deleteSelected();
                }
                break;
            case R.id.icon3:
                // Each tap flips allSelected and asks the listener to select or clear every item.
                // The button label shows the next action: reset after select-all, and select-all
                // after reset.
                if (!allSelected) { //还没有全选
                    if (editListener != null) {
                        editListener.selectAll(true);
                    }
                    selectAllButton.setText(getResources().getString(R.string.reset));
                    allSelected = true;
                } else { //已经全选了
                    selectAllButton.setText(getResources().getString(R.string.select_all));
                    if (editListener != null) {
                        editListener.selectAll(false);
                    }
                    allSelected = false;
                }
                break;
        }
    }

    /**
     * Lets a caller sync the button when the selection changes from the list side, without calling
     * the listener back.
     */
    public void setSelectAllState(boolean isSelectAll) {
        if (isSelectAll) {
            selectAllButton.setText("重置");
            allSelected = true;
        } else {
            allSelected = false;
            selectAllButton.setText("全选");
        }
    }

    /**
     * Shows the delete button with edit mode off; resetEditState below differs only in hiding it.
     */
    public void showEditButtons() {
        allSelected = false;
        editMode = false;
        deleteButton.setText("删除");
        deleteButton.setVisibility(View.VISIBLE);
        selectAllButton.setText("全选");
        selectAllButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    public void resetEditState() {
        allSelected = false;
        editMode = false;
        deleteButton.setText("删除");
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setText("全选");
        selectAllButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            handler.sendEmptyMessage(MSG_SELECT_TAB);
        }
    }

    /**
     * Null or empty order ids show nothing. commitAllowingStateLoss lets this run after the
     * activity state is saved, for example from the pay broadcast while paused, without throwing;
     * the pending dialog may then be dropped.
     */
    private void showRedPackageDialog(String orderId, String businessTyoe) {
        if (!StringUtils.isEmpty(orderId)) {
            RedPackageDialog redPackageDialog = new RedPackageDialog();
            Bundle args = new Bundle();
            args.putString("order_id", orderId);
            args.putString("business_type", businessTyoe);
            redPackageDialog.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(redPackageDialog, "RedPackageDialog")
                    .commitAllowingStateLoss();
        }
    }

    public void registerPayReceiver() {
        // Registered once in onCreate and removed in onDestroy, so payments finished while another
        // screen is on top still refresh the list.
        LocalBroadcastHelper.register(payResultReceiver, "PAY_RESULT");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches the activity while it is
        // being torn down.
        LocalBroadcastHelper.unregister(payResultReceiver);
        super.onDestroy();
    }

    /**
     * Holds a single listener; each call replaces the previous one, and every use checks for null.
     */
    public void setEditListener(BatchSelectListener editListener) {
        this.editListener = editListener;
    }

    /**
     * 进入编辑模式
     */
    private void enterEdit() {
        //设置所有的编辑按钮
        backButton.setVisibility(View.GONE);
        // allSelected is reset together with the label so a select-all from an earlier edit
        // session does not carry over.
        allSelected = false;
        selectAllButton.setText("全选");
        selectAllButton.setVisibility(View.VISIBLE);
        editMode = true;
        confirmButton.setVisibility(View.VISIBLE);
        deleteButton.setText("取消");
        deleteButton.setVisibility(View.VISIBLE);
        if (editListener != null) {
            editListener.onEnterEdit();
        }

    }

    /**
     * 取消编辑模式
     */
    public void cancelEdit() {
        //重置参数和UI
        backButton.setVisibility(View.VISIBLE);
        // Leaves icon2 visible and labelled delete so the user can enter edit mode again; the
        // listener is told last.
        allSelected = false;
        selectAllButton.setVisibility(View.GONE);
        editMode = false;
        confirmButton.setVisibility(View.GONE);
        deleteButton.setText("删除");
        deleteButton.setVisibility(View.VISIBLE);
        if (editListener != null) {
            editListener.onCancelEdit();
        }
    }
}
