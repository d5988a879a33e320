/*
 * Lets the user pick cars from a stored comparison list and open the comparison screen, or switch
 * to a delete mode that removes cars from that list. Stored car ids come from CarCompareStore and
 * are posted to a server endpoint. The cars it returns become carInfos, which feeds the
 * RecyclerView adapter. Two selection lists share that data: compareList for comparing and
 * checkedForDelete for deleting, and deleteMode decides which one row taps and checkbox states
 * use. updateButtons must run after any change to either list or to the mode, because it derives
 * the empty view and the bottom button from them.
 */
package com.privetor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.baseAdapter.RBaseAdapter;
import com.privetor.adapter.baseAdapter.RViewHolder;
import com.caltevio.component.NetHintView;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.CarInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.JsonUtil;
import com.ralrevel.toc.helper.ViewLoaderKt;
import com.ralrevel.toc.module.car.compare.CarCompareStore;
import com.google.gson.JsonElement;

import app.net.RxSchedulers;
import app.network.ApiClient;
import analytics.Track;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 车源对比选择车辆
 */
public class CarInfoCmpSelectActivity extends NoFragmentActivity {
    /**
     * editText toggles delete mode, compareButton starts a comparison or deletes depending on its
     * current label, and the select-all and deselect-all buttons are shown only in delete mode.
     */
    TextView
            editText,//编辑事件
             
    compareButton,//开始对比
             
    selectAllButton,//选中所有
             
    deselectAllButton
            ;//反选中

    private   RBaseAdapter adapter;
    /**
     * Cars returned by the last successful load, null until then; they are the adapter's rows and
     * the source of ids written back to the store.
     */
    private List<CarBaseInfo> carInfos;
    LinearLayout  emptyLayout;
    /**
     * Cars ticked while in delete mode; every path that leaves delete mode clears it.
     */
    private List<CarBaseInfo> checkedForDelete = new ArrayList<CarBaseInfo>();
    /**
     * Cars ticked for comparison; setupAdapter seeds it with the first two loaded cars, and it is
     * kept while delete mode is entered and left.
     */
    private List<CarBaseInfo> compareList = new ArrayList<CarBaseInfo>();
    ImageButton backButton;
    Context   context;
    /**
     * Chooses which list row taps edit, which list the checkboxes reflect, and how updateButtons
     * labels and enables the bottom button.
     */
    boolean   deleteMode = false;
    private NetHintView netHintView;
    private RelativeLayout contentLayout;
    private TextView reloadText;
    private RecyclerView recyclerView;

    public final static int FROM_DETAIL = 1;//从详情页
    public final static int FROM_CONFIG = 2;//从车型配置页
    /**
     * Read from the "from" extra in onCreate; only FROM_DETAIL and FROM_CONFIG log a tracking
     * event, so other values, including the default 0, open the comparison without one.
     */
    private int             fromSource;//来源

    /**
     * Persists the ids of the given cars in list order; the LinkedHashSet drops repeated ids but
     * keeps first-seen order, so the stored list follows what is on screen.
     */
    private void saveCompareIds(List<CarBaseInfo> carInfos) {
        Set<String> ids = new LinkedHashSet<>();
        for (CarBaseInfo info : carInfos) {
            ids.add(info.getId());
        }
        CarCompareStore.INSTANCE.saveCompareCarIds(this, ids);
    }

    /**
     * 根据当前模式刷新空视图与底部按钮状态
     */
    private void updateButtons() {
        // With nothing loaded, the edit action is hidden because there is nothing to delete.
        if (carInfos == null || carInfos.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        }

        if (deleteMode) {
            compareButton.setText(getResources().getString(R.string.delete_comparepage));
            // Delete needs at least one ticked car; with none the button is greyed and not
            // clickable.
            if (checkedForDelete.size() < 1) {
                compareButton.setBackgroundColor(getResources().getColor(R.color.line));
                compareButton.setClickable(false);
            } else {
                compareButton.setClickable(true);
                compareButton.setBackgroundColor(getResources().getColor(R.color.yellow_ff6600));
            }
            // Example: with 3 cars and 2 ticked, select-all shows; ticking the third makes the
            // counts equal, so deselect-all takes its place. A null carInfos also shows
            // deselect-all.
            if (carInfos != null && checkedForDelete.size() < carInfos.size()) {
                deselectAllButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
            } else {
                deselectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.GONE);
            }
        } else {
            compareButton.setText(getResources().getString(R.string.start_compare));
            // Comparison needs at least two ticked cars; the upper limit of five is checked only
            // in startCompare.
            if (compareList.size() < 2) {
                compareButton.setBackgroundColor(getResources().getColor(R.color.line));
                compareButton.setClickable(false);
            } else {
                compareButton.setBackgroundColor(getResources().getColor(R.color.yellow_ff6600));
                compareButton.setClickable(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmp_car_select);
        initTitle(getResources().getString(R.string.select_car));
        context = this;
        backButton = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        backButton.setImageResource(R.drawable.left_arrow);
        emptyLayout = (LinearLayout) findViewById(R.id.no_back);
        editText = (TextView) findViewById(com.caltevio.activity.R.id.icon2);
        compareButton = (TextView) findViewById(com.caltevio.activity.R.id.compare);
        selectAllButton = (TextView) findViewById(R.id.icon4);
        deselectAllButton = (TextView) findViewById(R.id.icon3);
        editText.setText(getResources().getString(R.string.delete_comparepage));
        netHintView = (NetHintView) findViewById(com.caltevio.activity.R.id.net_hint);
        editText.setVisibility(View.GONE);
        reloadText = (TextView) findViewById(com.caltevio.activity.R.id.reload);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        reloadText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        compareButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.car_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // A missing extra yields 0, which matches neither source constant.
        fromSource = getIntent().getIntExtra("from", 0);
        loadHistory();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.caltevio.activity.R.id.reload:
                loadHistory();
                break;
            case com.caltevio.activity.R.id.icon1:
                CarInfoCmpSelectActivity.this.finish();
                break;
            // Leaving delete mode discards its ticks and restores the back button; entering it
            // hides back and offers select-all. compareList is untouched either way.
            case com.caltevio.activity.R.id.icon2:
                if (deleteMode) {
                    checkedForDelete.clear();
                    editText.setText(getResources().getString(R.string.delete_comparepage));
                    deleteMode = false;
                    deselectAllButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                    deselectAllButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.VISIBLE);
                    editText.setText(getResources().getString(R.string.cancel));
                    deleteMode = true;
                }
                // Rebinding makes every checkbox show the list for the new mode; the adapter is
                // null until the first load finishes.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateButtons();
                break;
            case R.id.icon3:
                checkedForDelete.clear();
                adapter.notifyDataSetChanged();
                deselectAllButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                updateButtons();
                break;
            // Copies every loaded car into checkedForDelete, replacing any earlier ticks.
            case R.id.icon4:
                checkedForDelete.clear();
                checkedForDelete.addAll(carInfos);
                adapter.notifyDataSetChanged();
                deselectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.GONE);
                updateButtons();
                break;
            case com.caltevio.activity.R.id.compare:
                // The action is chosen by comparing the button's current label, which
                // updateButtons sets from deleteMode, with the two string resources, ignoring
                // case.
                if (compareButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.delete_comparepage))) {
                    deleteSelected();
                } else if (compareButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.start_compare))) {
                    startCompare();
                }
                break;
        }
    }

    /**
     * 开始对比
     */
    private void startCompare() {

        // More than five ticked cars is rejected with a message; below two the button is not
        // clickable, so only two to five cars reach the intent.
        if (compareList.size() > 5) {
            showError("至多对比5辆车");
            return;
        }
        // Each selected car is copied into a CarInfo with its id, title, picture, phone, source
        // name, url and car source, and its id goes into a parallel list in the same order.
        ArrayList<CarInfo> carInfos = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0, size = compareList.size(); i < size; i++) {
            ids.add(compareList.get(i).getId());
            CarInfo item = new CarInfo();
            item.setCarID(compareList.get(i).getId());
            item.setTitle(compareList.get(i).getTitle());
            item.setPicURL(compareList.get(i).getPic_url());
            item.setTel(compareList.get(i).getTel());
            item.setSource_name(compareList.get(i).getSource_name());
            item.setUrl(compareList.get(i).getUrl());
            item.setCarSource(compareList.get(i).getCar_source());
            carInfos.add(item);
        }
        // The tracking parameter records which screen opened this one.
        if (fromSource == FROM_DETAIL) {
            new Track().addParam("来源", "二手车详情页顶部")
                    .logEvent("车源详情开始对比");
        } else if (fromSource == FROM_CONFIG) {
            new Track().addParam("来源", "二手车详情页车型配置页")
                    .logEvent("车源详情开始对比");
        }
        Intent intent = new Intent(CarInfoCmpSelectActivity.this, CarInfoCmpActivity.class);
        intent.putExtra("ids", ids);
        intent.putExtra("carInfos", carInfos);
        CarInfoCmpSelectActivity.this.startActivity(intent);
    }

    /**
     * 删除所选车辆历史记录
     */
    private void deleteSelected() {
        // Each ticked car is removed from both the loaded list and the comparison list, so a
        // deleted car cannot stay selected for comparison; the store is then rewritten from what
        // remains.
        int size = checkedForDelete.size();
        for (int i = 0; i < size; i++) {
            carInfos.remove(checkedForDelete.get(i));
            compareList.remove(checkedForDelete.get(i));
        }
        checkedForDelete.clear();
        // The adapter gets the shortened list, and the mode returns to normal with the same view
        // changes as cancelling.
        adapter.setItems(carInfos);
        saveCompareIds(carInfos);
        editText.setText(getResources().getString(R.string.delete_comparepage));//设置完成字样
        deleteMode = false;
        backButton.setVisibility(View.VISIBLE);
        deselectAllButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        updateButtons();
    }

    /**
     * 加载最新浏览车源
     */
    private void loadHistory() {
        // Hides an earlier failure hint before reloading; the reload button also comes through
        // here.
        netHintView.setVisibility(View.GONE);
        final Set<String> ids = CarCompareStore.INSTANCE.getCompareCarIds(this);
        if (ids != null && ids.size() > 0) {
            loadHistoryCars(ids);
        }
    }

    /**
     * Sends the stored ids as one comma-joined "carIds" form field, for example ids 12 and 34
     * become "12,34". The JSON reply is turned into a string and parsed into a CarBaseInfo list
     * before the subscriber updates the views.
     */
    void loadHistoryCars(Set<String> ids) {
        netHintView.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("carIds", TextUtils.join(",", ids));
        ApiClient.postFormArrayCached(true, ApiClient.TYPE_DEFAULT, "util/car/view_history_cars", params)
                .compose(RxSchedulers.rxSchedulers())
                .map(JsonElement::toString)
                .map(s -> (List<CarBaseInfo>) JsonUtil.parseList(s, new CarBaseInfoListToken(this)))
                .subscribe(carInfos -> {
                    // A null parse result is handled like a network failure: content and empty
                    // view hidden, failure hint shown.
                    if (carInfos == null) {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        netHintView.showFailure();
                        return;
                    }
                    netHintView.setVisibility(View.GONE);
                    // An empty reply means none of the stored cars is still available, so a
                    // message and the empty layout are shown.
                    if (carInfos.isEmpty()) {
                        showError("待对比车辆已全部失效，请重新添加");
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        editText.setVisibility(View.GONE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                    }
                    int i = 0;
                    for (CarBaseInfo carInfo : carInfos) {
                        if (!ids.contains(carInfo.getId())) {
                            ids.remove(carInfo.getId());
                            i++;
                        }
                    }
                    if (i > 0) {
                        showError("有" + i + "条车源信息失效，已为您删除");
                    }
                    // Replaces the loaded list and rewrites the store with only the returned ids,
                    // so ids the server no longer returns drop out of the store.
                    this.carInfos = carInfos;
                    saveCompareIds(this.carInfos);
                    setupAdapter();
                }, throwable -> {
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    netHintView.showFailure();
                });

    }

    /**
     * Matches by id rather than by object, so a car counts as present if any entry in the list has
     * the same id.
     */
    boolean containsCar(List<CarBaseInfo> carList, CarBaseInfo currentCar) {
        for (int i = 0, size = carList.size(); i < size; i++) {
            if (carList.get(i).getId().equals(currentCar.getId()))
                return true;
        }
        return false;
    }

    void setupAdapter() {
        // Preselects the first two cars, so with two or more cars the compare button is enabled
        // right after loading.
        if (carInfos.size() >= 2) {
            compareList.add(carInfos.get(0));
            compareList.add(carInfos.get(1));
        }
        updateButtons();
        // A new adapter is built on every load and bound to the current carInfos.
        adapter = new RBaseAdapter<CarBaseInfo>(context, carInfos, R.layout.compare_item) {
            @Override
            public void convert(RViewHolder holder, CarBaseInfo item) {

                ViewLoaderKt.createLoader((ImageView) holder.getView(R.id.iv_favorite)).url(item.getPic_url()).load();
                holder.setText(com.caltevio.activity.R.id.tv_car, item.getModel_name());
                // The evaluated price is formatted through FileUtil.formatSize and followed by the
                // 万 unit.
                if (AppUtils.isNotEmpty(String.valueOf(item.getEval_price()))) {
                    holder.getView(R.id.ll_eval_price).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", FileUtil.formatSize(Float.parseFloat(String.valueOf(item.getEval_price())))));
                } else {
                    holder.getView(R.id.ll_eval_price).setVisibility(View.GONE);
                }
                // The value-ratio row shows only when vpr times 100 exceeds 60: 0.65 gives 65 and
                // shows, 0.6 gives 60 and hides.
                if (item.getVpr() * 100.0 > 60.0) {
                    holder.getView(R.id.ll_value).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", Double.valueOf(item.getVpr())));
                } else {
                    holder.getView(R.id.ll_value).setVisibility(View.GONE);
                }
                // One line of registration month in yyyy-MM form, mileage and city.
                holder.setText(R.id.tv_info,
                        MessageFormat.format("{0}上牌/{1}万公里/{2}",
                                AppUtils.formatDateWithPattern(AppUtils.parseDate(item.getRegister_date()), "yyyy-MM"),
                                item.getMile_age(),
                                item.getCityName()));
                holder.setText(R.id.tv_plat, item.getSource_name());
                holder.setText(R.id.date, item.update_date);
                holder.setText(com.caltevio.activity.R.id.tv_price, item.getPrice() + "万");

                final CheckBox checkBox = (CheckBox) holder.getView(R.id.select);
                // The checkbox ignores direct taps, so every change goes through the row listener,
                // which keeps the checkbox and the mode's list in step.
                checkBox.setClickable(false);

                // The checkbox state comes from the list for the current mode, matched by id.
                if (deleteMode) { // 删除模式
                    if (containsCar(checkedForDelete, item))
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);
                } else {
                    if (containsCar(compareList, item))
                        checkBox.setChecked(true);
                    else
                        checkBox.setChecked(false);
                }

                // A row tap flips the checkbox from its visible state, adds the car to or removes
                // it from the current mode's list, then refreshes the buttons.
                holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) { // to uncheck
                            checkBox.setChecked(false);
                            if (deleteMode)
                                checkedForDelete.remove(item);
                            else
                                compareList.remove(item);
                        } else { // to add
                            checkBox.setChecked(true);
                            if (deleteMode)
                                checkedForDelete.add(item);
                            else
                                compareList.add(item);
                        }
                        updateButtons();
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitleText() {
        return "选择对比车辆";
    }
}
