/*
 * Shows the cars saved for comparison and lets the user either pick cars to compare or pick cars
 * to delete. On creation it reads a JSON list of cars saved in preferences under
 * "compare_car_ids". It posts their ids to the server to learn which are still valid, drops the
 * rest, writes the trimmed list back, and only then builds the list adapter. The rows serve two
 * selection lists: compareSelection in normal mode and selectedCars in edit mode, and editMode
 * decides which one each checkbox shows and updates. updateButtons runs after each change to these
 * lists or to the mode, so the bottom button's label, colour and clickability stay in step.
 */
package com.caltevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.caltevio.adapter.common.CommonRecyclerAdapter;
import com.caltevio.adapter.common.RecyclerViewHolder;
import com.caltevio.api.ApiClient;
import com.caltevio.component.NetHintView;
import com.caltevio.data.CarBaseInfo;
import com.caltevio.data.CarInfo;
import com.caltevio.util.ArchiveUtil;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.PrefUtil;
import com.caltevio.util.StringUtils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarInfoCmpSelectActivity extends BaseActivity {
    Context context;
    ImageButton backButton;//返回按钮
    TextView editButton;//编辑/取消编辑
    LinearLayout emptyLayout;//无待对比车辆时显示
    TextView selectAllButton;//编辑时全选
    TextView deselectAllButton;//编辑时全不选
    TextView compareButton;//开始对比/删除

    private NetHintView hintView;
    private RelativeLayout contentLayout;
    private TextView retryButton;

    private RecyclerView recyclerView;
    private CommonRecyclerAdapter adapter;

    private int reserved;
    /**
     * Stays null until a non-empty saved value parses to a list. initAdapter hands this list to
     * the adapter, and removeSelectedCars passes it back through updateData after removing
     * entries.
     */
    private List<CarBaseInfo> compareCars;//待对比车辆
    private List<CarBaseInfo> selectedCars = new ArrayList<>();//已选择 - 编辑状态
    /**
     * Rows are matched against both selection lists by id through containsCar, so a row shows
     * checked when any entry with the same id is present.
     */
    private List<CarBaseInfo> compareSelection = new ArrayList<>();//已选择 - 对比状态
    /**
     * Decides which selection list row clicks update and what the bottom button does. Only the
     * edit button toggles it, and removeSelectedCars resets it.
     */
    boolean editMode = false;//编辑模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmp_car_select);
        setHeaderTitle(getResources().getString(R.string.select_car));
        context = this;
        backButton = (ImageButton) findViewById(R.id.left_image);
        backButton.setImageResource(R.drawable.left_arrow);
        emptyLayout = (LinearLayout) findViewById(R.id.no_back);
        editButton = (TextView) findViewById(R.id.right_image);
        compareButton = (TextView) findViewById(R.id.compare);
        selectAllButton = (TextView) findViewById(R.id.icon4);
        deselectAllButton = (TextView) findViewById(R.id.icon3);

        editButton.setText(getResources().getString(R.string.delete_comparepage));
        hintView = (NetHintView) findViewById(R.id.hit);
        editButton.setVisibility(View.GONE);

        retryButton = (TextView) findViewById(R.id.retry);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        compareButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.car_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is not created here; it is built only after the server check succeeds, so
        // until then adapter is null.
        loadCompareCars();
    }

    /**
     * If the saved value is empty, parses to null or gives an empty list, nothing further happens:
     * no request is sent and no adapter is built.
     */
    private void loadCompareCars() {
        hintView.setVisibility(View.GONE);
        String cars = PrefUtil.getString(context, "compare_car_ids");
        if (!StringUtils.isEmpty(cars)) {
            compareCars = JsonUtil.fromJson(cars, new TypeToken<List<CarBaseInfo>>() {
            });
            if (compareCars != null && compareCars.size() > 0) {
                checkValidCars();
            }
        }
    }

    /**
     * Preselects the first two cars for comparison when there are at least two, which is the count
     * updateButtons needs to enable the compare button. With a single car nothing is preselected.
     */
    void initAdapter() {
        if (compareCars.size() >= 2) {
            compareSelection.add(compareCars.get(0));
            compareSelection.add(compareCars.get(1));
        }
        updateButtons();
        adapter = new CommonRecyclerAdapter<CarBaseInfo>(context, compareCars, R.layout.compare_item) {
            @Override
            public void convert(final RecyclerViewHolder holder, final CarBaseInfo info) {
                ImageLoader.display(info.getPic_url(), (ImageView) holder.getView(R.id.iv_favorite));
                holder.setText(R.id.cartitle, info.getModel_name());
                // The price is turned into text with String.valueOf before the emptiness check, so
                // the price row is hidden only when that text is empty. The same text is then
                // parsed as a float and formatted with a unit suffix.
                if (StringUtils.isNotEmpty(String.valueOf(info.getEval_price()))) {
                    holder.getView(R.id.ll_eval_price).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", ArchiveUtil.format(Float.parseFloat(String.valueOf(info.getEval_price())))));
                } else {
                    holder.getView(R.id.ll_eval_price).setVisibility(View.GONE);
                }
                // getVpr is treated as a fraction. For example, 0.75 becomes 75.0, passes the
                // check and is shown as a percentage, while 0.6 gives exactly 60.0 and stays
                // hidden.
                if (info.getVpr() * 100.0 > 60.0) {
                    holder.getView(R.id.ll_value).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", StringUtils.formatDouble(info.getVpr() * 100.0)));
                } else {
                    holder.getView(R.id.ll_value).setVisibility(View.GONE);
                }
                // The info line combines the registration month as yyyy-MM, the mileage and the
                // city name.
                holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}",
                        StringUtils.formatDate(StringUtils.parseDate(info.getRegister_date()), "yyyy-MM"), info.getMile_age(), info.getCityName()));
                holder.setText(R.id.tv_plat, info.getSource_name());
                holder.setText(R.id.date, StringUtils.formatDate(StringUtils.parseDate(info.getUpdate_time()), "MM-dd"));
                holder.setText(R.id.price_car, info.getPrice() + "万");

                final CheckBox checkBox = (CheckBox) holder.getView(R.id.select);
                // The checkbox cannot be clicked directly, so only the row layout's listener
                // changes it, which keeps the checkbox and the selection lists in step.
                checkBox.setClickable(false);
                // Row views are reused, so the checked state is set explicitly for both outcomes,
                // from whichever list the current mode uses.
                if (editMode) {
                    if (containsCar(selectedCars, info)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    if (containsCar(compareSelection, info)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
                holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click flips the checkbox and mirrors the change into the active
                        // list. editMode is read at click time, not at bind time. updateButtons
                        // then refreshes the bottom button.
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            if (editMode) {
                                selectedCars.remove(info);
                            } else {
                                compareSelection.remove(info);
                            }
                        } else {
                            checkBox.setChecked(true);
                            if (editMode) {
                                selectedCars.add(info);
                            } else {
                                compareSelection.add(info);
                            }
                        }
                        updateButtons();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 判断当前车辆是否存在于已选车辆中
     */
    boolean containsCar(List<CarBaseInfo> selectedCars, CarBaseInfo car) {
        // Linear scan comparing ids with equals, so a car object from another list, such as the
        // server response, counts as present when the ids match. An empty list gives false.
        int size = selectedCars.size();
        for (int i = 0; i < size; i++) {
            if (selectedCars.get(i).getId().equals(car.getId())) {
                return true;
            }
        }
        return false;
    }

    private void updateButtons() {
        // The edit button is shown only while at least one car exists; otherwise the empty layout
        // takes its place.
        if (compareCars != null && compareCars.size() >= 1) {
            emptyLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }
        // In edit mode the button reads delete and is enabled once at least one car is selected.
        if (editMode) {
            compareButton.setText(getResources().getString(R.string.delete_comparepage));
            if (selectedCars.size() < 1) {
                compareButton.setBackgroundColor(getResources().getColor(R.color.line));
                compareButton.setClickable(false);
            } else {
                compareButton.setClickable(true);
                compareButton.setBackgroundColor(getResources().getColor(R.color.yellow_ff6600));
            }
            // Select-all shows while fewer cars are selected than exist, for example 2 of 3. Once
            // all 3 are selected, deselect-all shows instead.
            if (compareCars != null && selectedCars.size() < compareCars.size()) {
                deselectAllButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
            } else {
                deselectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.GONE);
            }
        } else {
            compareButton.setText(getResources().getString(R.string.start_compare));
            // In compare mode the button is greyed and unclickable with fewer than two selections,
            // so a single selected car cannot start a comparison.
            if (compareSelection.size() < 2) {
                compareButton.setBackgroundColor(getResources().getColor(R.color.line));
                compareButton.setClickable(false);
            } else {
                compareButton.setBackgroundColor(getResources().getColor(R.color.yellow_ff6600));
                compareButton.setClickable(true);
            }
        }
    }

    void checkValidCars() {
        // Joins the ids in list order with commas, for example ids 11, 12 and 13 give "11,12,13",
        // and posts them as carIds. The request runs on the io scheduler and results arrive on the
        // main thread, so the callbacks can touch views.
        hintView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        StringBuilder carids = new StringBuilder();
        int size = compareCars.size();
        for (int i = 0; i < size; i++) {
            carids.append(compareCars.get(i).getId());
            if (i != size - 1) {
                carids.append(",");
            }
        }
        params.put("carIds", carids.toString());
        ApiClient.post(true, ApiClient.baseUrl, "util/car/view_history_cars", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {

            @Override
            public void onNext(Object response) {
                handleResult((JsonArray) response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Hides both content and empty layouts and shows the bad-network hint. Its retry
                // button calls loadCompareCars, which repeats the whole check.
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                hintView.showBadNetwork();
            }

            public void handleResult(JsonArray result) {
                // The response array holds the cars that are still valid. If parsing yields null,
                // nothing here runs and the adapter stays unbuilt.
                List<CarBaseInfo> cars = JsonUtil.fromJson(result.toString(), new TypeToken<List<CarBaseInfo>>() {
                });
                if (cars != null) {
                    hintView.setVisibility(View.GONE);
                    // removedCount comes from the list sizes alone, before any ids are compared.
                    // With 4 saved and 3 returned it is 1, and the toast reports one expired
                    // entry. With 0 returned it equals the saved size, and a different toast says
                    // that all cars are gone.
                    int removedCount = compareCars.size() - cars.size();
                    if (removedCount == compareCars.size()) {
                        showToast("待对比车辆已全部失效，请重新添加");
                    } else if (removedCount > 0) {
                        showToast("有" + removedCount + "条车源信息失效，已为您删除");
                    }
                    int size = compareCars.size();
                    int i = 0;
                    // Removes in place every saved car whose id is missing from the response.
                    // After a removal the index stays put, because the next element shifts into
                    // slot i, and size is decremented to match. For example, with [A,B,C] and B
                    // invalid: A is kept and i becomes 1; B is removed and size becomes 2; C is
                    // now at index 1, is kept, and i becomes 2.
                    while (i < size) {
                        if (!containsCar(cars, compareCars.get(i)) ) {
                            compareCars.remove(compareCars.get(i));
                            --size;
                            //当前元素已被删除 此处不用i++
                        } else {
                            ++i;
                        }
                    }
                    int carCount = compareCars.size();
                    if (carCount == 0) {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                    } else if (carCount > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                    }

                    // The trimmed list is written back, so invalid cars stay removed on the next
                    // visit. Only then is the adapter built.
                    String json = JsonUtil.toJson(compareCars);
                    PrefUtil.putString(context, "compare_car_ids", json);
                    CarInfoCmpSelectActivity.this.initAdapter();
                }
            }
        });

    }

    private void startCompare() {
        // updateButtons enables the button only with two or more selections, so this path handles
        // 2 to 5 cars and rejects more with a toast.
        if (compareSelection.size() > 5) {
            showToast("至多对比5辆车");
        } else {
            StringBuilder carids = new StringBuilder();
            List<CarInfo> carInfos = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            int size = compareSelection.size();
            // Each selected car's id and display fields are copied into a CarInfo. Both lists keep
            // the selection order and are passed as the extras "ids" and "carInfos".
            for (int i = 0; i < size; i++) {
                ids.add(compareSelection.get(i).getId());
                CarInfo car = new CarInfo();
                car.setCarID(compareSelection.get(i).getId());
                car.setTitle(compareSelection.get(i).getTitle());
                car.setPicURL(compareSelection.get(i).getPic_url());
                car.setTel(compareSelection.get(i).getTel());
                car.setSource_name(compareSelection.get(i).getSource_name());
                car.setUrl(compareSelection.get(i).getUrl());
                car.setCarSource(compareSelection.get(i).getCar_source());
                carInfos.add(car);
            }
            Intent intent = new Intent(this, CarInfoCmpActivity.class);
            intent.putExtra("ids", (Serializable) ids);
            intent.putExtra("carInfos", (Serializable) carInfos);
            startActivity(intent);
        }
    }

    private void removeSelectedCars() {
        // Each deleted car is also removed from compareSelection, so it cannot stay preselected
        // for comparison after deletion.
        int size = selectedCars.size();
        for (int i = 0; i < size; i++) {
            compareCars.remove(selectedCars.get(i));
            compareSelection.remove(selectedCars.get(i));
        }
        selectedCars.clear();
        // The new list is given to the adapter and saved under the same preference key, so the
        // deletion persists.
        adapter.updateData(compareCars);
        String json = JsonUtil.toJson(compareCars);
        PrefUtil.putString(context, "compare_car_ids", json);
        editButton.setText(getResources().getString(R.string.delete_comparepage));
        editMode = false;
        backButton.setVisibility(View.VISIBLE);
        deselectAllButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        // Called last so the button and empty layout reflect the shorter list and normal mode. If
        // every car was removed, the empty layout shows.
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.left_image:
                finish();
                break;
            case R.id.right_image:
                // Leaving edit mode discards the edit selection. Entering it hides the back button
                // and offers select-all first, since nothing is selected yet.
                if (editMode) {
                    selectedCars.clear();
                    editButton.setText(getResources().getString(R.string.delete_comparepage));
                    editMode = false;
                    deselectAllButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                    deselectAllButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.VISIBLE);
                    editButton.setText(getResources().getString(R.string.cancel));
                    editMode = true;
                }
                // The adapter may still be null when the server check has not succeeded.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateButtons();
                break;
            case R.id.compare:
                // The bottom button's action is chosen by comparing its current label with the two
                // string resources. The label that updateButtons sets therefore also acts as the
                // mode.
                if (compareButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.delete_comparepage))) {
                    removeSelectedCars();
                } else if (compareButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.start_compare))) {
                    startCompare();
                }
                break;
            case R.id.icon3:
                // Clears the whole edit selection, redraws the rows unchecked and switches back to
                // offering select-all.
                selectedCars.clear();
                adapter.notifyDataSetChanged();
                deselectAllButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.VISIBLE);
                updateButtons();
                break;
            case R.id.icon4:
                selectedCars.clear();
                // Copies every saved car into the edit selection, so delete would then remove the
                // whole list.
                selectedCars.addAll(compareCars);
                adapter.notifyDataSetChanged();
                deselectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.GONE);
                updateButtons();
                break;
            case R.id.retry:
                // Re-reads the saved list from preferences and runs the server check again.
                loadCompareCars();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageTitle() {
        return "选择对比车辆";
    }
}
