/*
 * Shows the assessment history as three swipeable tabs, each backed by its own history fragment,
 * and drives one title bar with search, delete, select-all, confirm and cancel controls. The pages
 * report back through OrderListView and hand in a LoadMoreCallback. The activity switches the bar
 * between view mode and delete mode and forwards the delete-mode actions to that callback. The
 * intent extra flag can open a later tab first, and payment events from EventBus make the current
 * page on tab 1 or 2 call onFirstVisible.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.event.Event;
import app.extensions.FragmentExtensionsKt;

import com.privetor.fragment.BaseFragment;
import com.privetor.fragment.CarHistoryOrderFragment;
import com.privetor.fragment.accuratedingjia.AcurateOrderHistoryFragment;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.privetor.util.RegistrationPhotoManager;
import com.ralrevel.toc.module.assess.history.QuickAssessHisFragment;
import com.ralrevel.toc.module.assess.history.search.AssessHisSearchActivity;
import com.ralrevel.toc.module.order.LoadMoreCallback;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssessHistoryActivity extends BaseActivity implements OrderListView {
    /**
     * Pages and titles are matched by index, so both lists must be filled in the same order.
     * Positions 0, 1 and 2 are also what the page listener, the search click and paySuccess switch
     * on.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    private ViewPager viewPager;
    private ImageView delete;
    /**
     * Set by the page via setLoadMoreCallback and may be null, so every call on it is guarded.
     */
    private LoadMoreCallback orderPresenter;

    private TextView selectTv;
    private TextView confirmTv;
    private TextView cancelDeleteTv;
    private ImageButton backBtn;

    @Override
    public void setLoadMoreCallback(LoadMoreCallback loadMoreCallback) {
        this.orderPresenter = loadMoreCallback;
    }

    private void onConfirmClick() {
        if (orderPresenter != null) {
            orderPresenter.onDeleteSelected();
        }
    }


    /**
     * Must run after setContentView and before any mode switch, because every mode method uses
     * these views without a null check. The back button closes the activity.
     */
    private void initViews() {
        setPageTitle(R.string.assess_history_title);
        search = findViewById(R.id.img_search);
        backBtn = findViewById(com.caltevio.activity.R.id.icon1);
        selectTv = findViewById(R.id.tv_select_all);
        confirmTv = findViewById(com.caltevio.activity.R.id.tv_confirm);
        backBtn.setOnClickListener(v -> finish());
        backBtn.setImageResource(R.drawable.left_arrow);
        cancelDeleteTv = findViewById(R.id.tv_cancle_delete);
        delete = findViewById(R.id.img_delete);
        cancelDeleteTv.setOnClickListener(this);
        delete.setOnClickListener(this);
        selectTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
    }

    /**
     * Starts empty so the equals checks in the posted block of onCreate never see null. It is
     * replaced only by a non-empty flag extra.
     */
    private String flag = "";

    /**
     * The select-all label starts at 全选 and the cancel text loses its drawables. setEditMode(2)
     * must already have made the cancel text visible, as onClick does before calling this.
     */
    public void enterDeleteMode() {
        setSearchVisible(false);
        backBtn.setVisibility(View.GONE);
        selectTv.setText("全选");
        selectTv.setVisibility(View.VISIBLE);
        confirmTv.setVisibility(View.VISIBLE);
        cancelDeleteTv.setText("取消");
        cancelDeleteTv.setCompoundDrawables(null, null, null, null);
        if (orderPresenter != null) {
            orderPresenter.onEnterEditMode();
        }
    }

    // 1: show the delete icon, 2: show the cancel text, otherwise hide both
    public void setEditMode(int type) {
        if (type == 1) {
            delete.setVisibility(View.VISIBLE);
            cancelDeleteTv.setVisibility(View.GONE);
        } else if (type == 2) {
            delete.setVisibility(View.GONE);
            cancelDeleteTv.setVisibility(View.VISIBLE);

        } else {
            cancelDeleteTv.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

    }

    public void setSearchVisible(boolean visible) {
        search.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * setLoading only flips the select-all label, and onClick reads that label to choose the next
     * toggle. Example: the first tap sees 全选 and passes true, so the label becomes 重置 and the page
     * selects all; the next tap passes false.
     */
    public void setAllSelected(boolean isCheck) {
        setLoading(isCheck);
        if (orderPresenter != null) {
            orderPresenter.onSelectAllChanged(isCheck);
        }
    }

    @Override
    public void refreshData() {
        setEditMode(1);
    }

    /**
     * Only swaps the select-all label; no loading indicator is shown.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            selectTv.setText("重置");
        } else {
            selectTv.setText("全选");
        }
    }

    /**
     * Restores the view-mode bar much like onRetry. It ends with setEditMode(3), so the delete
     * icon and cancel text both finish hidden, and it does not tell the callback to leave edit
     * mode.
     */
    @Override
    public void onLoadFinished() {
        BaseFragment baseFragment = (BaseFragment) FragmentExtensionsKt.findCurrentPageFragment(viewPager, getSupportFragmentManager());
        if (baseFragment == null) return;
        if (baseFragment instanceof CarHistoryOrderFragment)  {
            setSearchVisible(false);
        } else {
            setSearchVisible(true);
        }
        setEditMode(1);
        selectTv.setVisibility(View.GONE);
        cancelDeleteTv.setVisibility(View.GONE);
        cancelDeleteTv.setText("");
        confirmTv.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        setEditMode(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //删除订单列表数据
            case R.id.img_delete:
                // Order matters: the cancel text must be visible before enterDeleteMode relabels
                // it.
                setEditMode(2);
                enterDeleteMode();
                break;
            case R.id.tv_cancle_delete:
                onRetry();
                break;
            case com.caltevio.activity.R.id.tv_confirm:
                onConfirmClick();
                break;
            case R.id.tv_select_all:
                // The label text is the only select-all state kept, so these literals must match
                // those written by setLoading and enterDeleteMode.
                if (selectTv.getText().toString().equals("全选")) {
                    setAllSelected(true);
                } else {
                    setAllSelected(false);
                }
                break;
        }
    }

    private ImageView search;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_accurate_history);
        if (AppUtils.isNotEmpty(getIntent().getStringExtra("flag"))) {
            flag = getIntent().getStringExtra("flag");
        }
        // Runs before the pager setup because the search listener below needs the view it finds.
        initViews();
        TabLayout tabLayout = findViewById(com.caltevio.activity.R.id.tablayout);
        viewPager = findViewById(com.caltevio.activity.R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // The pager asks getItem only for pages its fragment manager does not already hold. The
        // lists can therefore be filled after this adapter is built, as long as that happens
        // before setAdapter.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        };
        pageTitles.add("免费估值");
        pageTitles.add("精准定价");
        pageTitles.add("车况定价");

        fragments.add(new QuickAssessHisFragment());
        fragments.add(new AcurateOrderHistoryFragment());
        fragments.add(new CarHistoryOrderFragment());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Fires only on page changes, so the first page's search visibility comes from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0 || position == 1) {
                    setSearchVisible(true);

                } else if (position == 2) {
                    setSearchVisible(false);

                }
            }
        });
        // Posted so the switch happens once the pager is laid out. acc opens page 1, car opens
        // page 2, and any other value stays on page 0.
        viewPager.post(() -> {
            if (flag.equals("acc")) {
                viewPager.setCurrentItem(1);
            } else if (flag.equals("car")) {
                viewPager.setCurrentItem(2);
            }
        });
        // Page 2 returns before logging or opening anything. Pages 0 and 1 pass their index as
        // search_type.
        search.setOnClickListener(
                view -> {
                    int searchType = 0;
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            EventTracker.trackSimpleEvent("搜索估值记录", "操作", "快速估值点击搜索icon");
                            searchType = 0;
                            break;
                        case 1:
                            EventTracker.trackSimpleEvent("搜索估值记录", "操作", "精准定价点击搜索icon");
                            searchType = 1;
                            break;
                        default:
                            return;
                    }
                    startActivity(new Intent(this, AssessHisSearchActivity.class).putExtra("search_type", searchType));
                }
        );
        // EventBus rejects registering the same subscriber twice, hence the check. onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        RegistrationPhotoManager.getInstance(this).release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(Event.EventType et) {
        if (et == Event.EventType.PAY_SUCCESS_RESULT || et == Event.EventType.TP_BE_PAID) {
            BaseFragment baseFragment = (BaseFragment) FragmentExtensionsKt.findCurrentPageFragment(viewPager, getSupportFragmentManager());
            if (baseFragment == null) return;
            switch (viewPager.getCurrentItem()) {
                case 1:
                    if (baseFragment instanceof AcurateOrderHistoryFragment) {
                        ((AcurateOrderHistoryFragment) baseFragment).onFirstVisible();
                    }
                    break;
                case 2:
                    if (baseFragment instanceof CarHistoryOrderFragment) {
                        ((CarHistoryOrderFragment) baseFragment).onFirstVisible();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRetry() {
        BaseFragment baseFragment = (BaseFragment) FragmentExtensionsKt.findCurrentPageFragment(viewPager, getSupportFragmentManager());
        if (baseFragment == null) return;
        if (baseFragment instanceof CarHistoryOrderFragment)  {
            setSearchVisible(false);
        } else {
            setSearchVisible(true);
        }
        setEditMode(1);
        selectTv.setVisibility(View.GONE);
        cancelDeleteTv.setVisibility(View.GONE);
        cancelDeleteTv.setText("");
        confirmTv.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        if (orderPresenter != null) {
            orderPresenter.onExitEditMode();
        }
    }
}
