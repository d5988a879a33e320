/*
 * Runs a used-car precise-pricing form. The user fills in model, city, dates, colour, transfer
 * count, condition levels and mileage through pickers, popups and child activities. Each choice is
 * kept in a field that mirrors its on-screen text. Three EventBus subscribers and onActivityResult
 * fill or reset those fields, and restoreFormState reloads them from a cached map unless an event
 * has already filled the form. On submit the fields are validated and serialised into sheetParams.
 * After login, a check request chooses between paying an existing order, opening a paid report, or
 * creating a new order. Side loads fetch car use types, a per-series add-price section and a top
 * banner.
 */
package com.privetor.fragment.accuratedingjia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.component.DecimalInputWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.AccuAssessCreateOrderResultBean;
import com.privetor.data.AccurateCheckInfo;
import com.privetor.data.AccurateHistoryInfo;
import com.privetor.data.BaseJson;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.ModelInfo;
import com.privetor.data.SheetInfo;
import com.caltevio.data.assess.AssessModelInfo;
import com.privetor.data.assess.CarType;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.vin.VinRecognizeInfo;
import com.privetor.fragment.BaseFragment;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.ImageUtil;
import com.privetor.util.JsonUtil;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.BannerLoader;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.SelectPopup;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.event.Event.EventType;
import app.net.HttpClient;
import app.network.ApiClient;
import app.extensions.NumberUtils;
import app.route.Router;
import app.route.RouteExtKt;
import app.input.ClearableThreeDigitWatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on rootView, dataLoader, loadingDialog and lifecycleSubject from BaseFragment. The views
 * they feed are bound in initViews, so every handler here assumes initViews has already run.
 */
public class AccurateAssessFragment extends BaseFragment {

    /**
     * Cache key for the whole form map. saveAccurateDefaultInfoHistory writes under it and
     * restoreFormState reads it, and the entry keys inside must match between the two.
     */
    public static final String KEY_ACCURATE_ASSESS_MAP = "AccurateAssessMap";
    /**
     * Entry key for the optional add-price amount, stored in the same cached map as the other form
     * values.
     */
    private static final String KEY_OPT_CONF_ADD_PRICE = "opt_conf_add_price";
    /**
     * Static, so every instance of this fragment shares one list. loadCarUseTypes clears and
     * refills it, and both the use-type popup and the label lookups in restoreFormState read from
     * it.
     */
    private static ArrayList<CarType> carTypes = new ArrayList<>();

    private final String separator = "：";
    private TextView registerDateText = null;
    private TextView modelText = null;
    private TextView cityText = null;
    private EditText milesInput = null;
    private TextView submitButton = null;
    private ViewGroup optConfigContainer;        // 加价配置入口容器（R.id.rl_opt_config_price）
    private TextView addPriceTipsText;           // 加价配置提示文案（R.id.tv_opt_config_price）
    private EditText addPriceInput;              // 加价金额输入框（R.id.et_opt_config_price）
    private PopupWindow popupWindow;
    /**
     * An index of -1 means the list popup opens with nothing preselected. An index is set only
     * when the user picks from that popup, and it is reset to -1 whenever the text arrives another
     * way. carUseType is compared against CarType.getUse_type(), with 0 as the default.
     */
    private int workStateIndex = -1, interiorIndex = -1, surfaceIndex = -1, carUseType = 0;
    private int brandId = 0, seriesId = 0, modelId = 0;
    //品牌车系名称
    private String brandName, seriesName;
    private String modelName = "";
    /**
     * Year bounds of 0 mean the model gave no range. onClick passes a range to the date picker
     * only when min > 0 and max >= min.
     */
    private int minRegYear = 0, maxRegYear = 0, minProYear = 0, maxProYear = 0;
    /**
     * An empty string means the user has not chosen that value yet. sheetParams keeps the JSON
     * built by the most recent submit, and the order, pay and report steps all send that same
     * string.
     */
    private String city = "", registerDate = "", color = "", transferTimes = "", workState = "", interior = "", surface = "", productionDate = "",
            sheetParams = "";
    private TextView colorText, buyTimesText, workText, trimText, paintText, productionDateText, agreementText;
    private TextView carTypeText;

    private CheckBox checkbox;
    private ImageView headImage;

    /**
     * The chosen entry is converted by AppUtils.findTimesAttach when the JSON is built, so the
     * wording of these options matters to that conversion.
     */
    private ArrayList<String> transferTimesOptions = new ArrayList<>(Arrays.asList(new String[]{"0次", "1次", "2次", "3次", "4次", "5次", "6次", "7次", "8次", "9次", "10次", "10次以上"}));
    private ArrayList<String> colorOptions = new ArrayList<>(Arrays.asList(new String[]{"米色", "白色", "灰色", "红色", "棕色", "蓝色", "黄色", "紫色", "黑色", "橙色", "银色", "金色", "绿色"}));
    /**
     * Each condition list has four levels. buildSheetJson turns the displayed text back into a
     * level with AppUtils.textToLevel, so these exact strings have to stay in step with that
     * helper.
     */
    private ArrayList<String> workStateOptions = new ArrayList<>(Arrays.asList(new String[]{
            "发动机及变速箱运行良好且无维修；底盘及电气系统运行良好；按时保养且记录完整",
            "发动机运行正常且无维修；变速箱、底盘及电气系统运行正常；保养记录较为完整",
            "发动机工况一般，或有启动困难、轻微渗油、异常抖动等；变速箱及底盘无明显故障或异响；电气系统偶发故障但不影响安全行驶",
            "发动机即将大修或者已经大修；变速箱及底盘某些部件老化需更换；电气系统易发故障且某些故障较难修复"
    }));
    private ArrayList<String> surfaceOptions = new ArrayList<>(Arrays.asList(new String[]{
            "原厂漆，漆面轻微瑕疵；车窗玻璃光洁",
            "几乎无色差，喷漆不超过2个面；车窗玻璃完好",
            "喷漆不超过4个面，钣金不超过2处，略有色差；车窗玻璃有轻微裂痕",
            "全车多处喷漆或钣金，色差较为明显，或者车身多处凹陷、裂痕或锈迹"
    }));
    private ArrayList<String> interiorOptions = new ArrayList<>(Arrays.asList(new String[]{
            "方向盘及按键无磨损；座椅及内饰崭新；车内无异味",
            "方向盘及按键轻微磨损；座椅及内饰轻微磨损；车内轻微异味",
            "方向盘及按键有明显磨损；座椅及内饰有几处较为明显的破损、污渍或霉斑；车内有异味",
            "方向盘及按键有破损或者缺失；座椅及内饰有多处破损、污渍或者霉斑；车内有明显异味"}));
    /**
     * Handler bound to the main looper. The mileage input's SearchEditorActionListener is given
     * this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has detached are dropped, because
            // submitAssess needs the activity for toasts and navigation.
            if (getActivity() == null) return;
            switch (msg.what) {
                // Message 41 starts the same validation and submit path as the submit button.
                case 41:
                    //定价界面直接访问定价接口
                    submitAssess();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sample report page opened by the example link; it is built from the server base URL.
     */
    private String priceReportUrl = DataLoader.getServerURL() + "/pricereport/PriceReportDemo_newc2c";
    /**
     * Doubles as a "banner loaded" flag: setUserVisibleHint only requests the banner while this is
     * empty.
     */
    private String bannerImageUrl;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dingjia, container, false);
    }

    /**
     * Set by event handlers that fill the form, so that the next onFirstVisible does not overwrite
     * their values with the cached map. It is cleared after skipping once.
     */
    private boolean skipNextRestore;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void fromOrderList(EventType eventType) {
        if (eventType == null) return;
        if (eventType == EventType.HISTORY_TO_ACCURATE) {
            // The sticky event is removed so it is not delivered again the next time a subscriber
            // registers.
            EventBus.getDefault().removeStickyEvent(eventType);
            AccurateHistoryInfo.DataBean dataBean = (AccurateHistoryInfo.DataBean) eventType.getValue();
            // Set before the fields are filled, so a later first-visible restore does not replace
            // these values with cached ones.
            skipNextRestore = true;
            SheetInfo sheetInfo = (new GsonBuilder()).create().fromJson(dataBean.getParams(), SheetInfo.class);
            String cityName = Data.getCityName(NumberUtils.toIntSafe(sheetInfo.getCity()));
            // A city whose name cannot be resolved, or that resolves to the nationwide entry "全国",
            // is ignored, and the current city stays.
            if (!AppUtils.isBlank(cityName) && !"全国".equals(cityName)) {
                city = cityName;
                cityText.setText(cityName);
            }
            milesInput.setText(sheetInfo.getMile());

            color = sheetInfo.getColor();
            colorText.setText(color);

            transferTimes = AppUtils.findTimesMain(sheetInfo.getTransfer_times());
            buyTimesText.setText(transferTimes);

            workState = AppUtils.levelToText(sheetInfo.getWork_state());
            workText.setText(workState);
            // The text comes from a stored level rather than a popup pick, so no list row is
            // preselected.
            workStateIndex = -1;

            interior = AppUtils.levelToText(sheetInfo.getInterior());
            trimText.setText(interior);
            interiorIndex = -1;

            surface = AppUtils.levelToText(sheetInfo.getSurface());
            paintText.setText(surface);
            surfaceIndex = -1;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void fromReport(EventType eventType) {
        if (eventType != EventType.REPORT_TO_ASSESS) return;
        EventBus.getDefault().removeStickyEvent(eventType);
        // 定价参数清空
        seriesId = brandId = modelId = 0;
        modelName = "";
        modelText.setText(modelName);
        minRegYear = 0;
        maxRegYear = 0;
        minProYear = 0;
        maxProYear = 0;
        clearRegisterDate();
        clearProductionDate();
        color = "";
        colorText.setText(color);
        transferTimes = "";
        buyTimesText.setText(transferTimes);
        workState = "";
        workText.setText(workState);
        workStateIndex = -1;
        interior = "";
        trimText.setText(interior);
        interiorIndex = -1;
        surface = "";
        paintText.setText(surface);
        surfaceIndex = -1;
        milesInput.setText("");
        // Hiding the add-price section also empties its input, so no stale amount reaches
        // buildSheetJson.
        showAddPriceTips(false, null);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void fromVinDiscern(VinRecognizeInfo.ModelListInfo modelListInfo) {
        EventBus.getDefault().removeStickyEvent(modelListInfo);
        skipNextRestore = true;
        seriesId = modelListInfo.getSeriesId();
        brandId = modelListInfo.getBrandId();
        modelId = modelListInfo.getModelId();
        modelName = modelListInfo.getModelName();
        modelText.setText(modelName);
        minRegYear = NumberUtils.toIntSafe(modelListInfo.getMinRegYear());
        maxRegYear = NumberUtils.toIntSafe(modelListInfo.getMaxRegYear());
        minProYear = NumberUtils.toIntSafe(modelListInfo.getMinMakeYear());
        maxProYear = NumberUtils.toIntSafe(modelListInfo.getMaxMakeYear());
        clearRegisterDate();
        clearProductionDate();

        // loadAddPriceConfig does nothing when seriesId is 0 or negative, so an unrecognised
        // series leaves the add-price section as it was.
        loadAddPriceConfig(seriesId);
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this.getNaviActivity());
        cityText = rootView.findViewById(R.id.qccity);
        modelText = rootView.findViewById(R.id.qcpinpai);
        headImage = rootView.findViewById(com.caltevio.activity.R.id.iv_head);
        registerDateText = rootView.findViewById(R.id.spshijian);
        registerDateText.setText(registerDate);
        registerDateText.setInputType(InputType.TYPE_NULL);
        milesInput = rootView.findViewById(R.id.xslicheng);
        // The editor-action listener receives the handler, which is how the keyboard action can
        // reach submitAssess.
        milesInput.setOnEditorActionListener(new SearchEditorActionListener(handler));
        milesInput.addTextChangedListener(new DecimalInputWatcher(milesInput));
        milesInput.setOnFocusChangeListener(new HintFocusListener());
        colorText = rootView.findViewById(R.id.sp_color);
        buyTimesText = rootView.findViewById(R.id.tv_buy_times);
        workText = rootView.findViewById(R.id.tv_work);
        trimText = rootView.findViewById(R.id.tv_trim);
        paintText = rootView.findViewById(R.id.tv_paint);
        productionDateText = rootView.findViewById(R.id.tv_production_date);
        agreementText = rootView.findViewById(com.caltevio.activity.R.id.tv_agreement);
        agreementText.setOnClickListener(this);
        checkbox = rootView.findViewById(com.kwad.sdk.R.id.checkbox);
        rootView.findViewById(R.id.ll_qcpinpai).setOnClickListener(this);
        rootView.findViewById(R.id.ll_qccity).setOnClickListener(this);
        rootView.findViewById(R.id.ll_spshijian).setOnClickListener(this);
        rootView.findViewById(R.id.ll_xslicheng).setOnClickListener(this);
        rootView.findViewById(R.id.ll_color).setOnClickListener(this);
        rootView.findViewById(R.id.ll_buy_times).setOnClickListener(this);
        rootView.findViewById(R.id.ll_work).setOnClickListener(this);
        rootView.findViewById(R.id.ll_trim).setOnClickListener(this);
        rootView.findViewById(R.id.ll_paint).setOnClickListener(this);
        rootView.findViewById(R.id.ll_production_date).setOnClickListener(this);
        rootView.findViewById(com.caltevio.activity.R.id.lin_check).setOnClickListener(this);
        rootView.findViewById(com.caltevio.activity.R.id.tv_example).setOnClickListener(this);
        // Opens recognition with fromDj set to 2. The non-sticky AssessModelInfo subscriber at the
        // end of this class only accepts type 2.
        rootView.findViewById(R.id.ll_go2_vin).setOnClickListener(v -> {
            EventTracker.trackSimpleEvent("进入车型识别页面", "来源", "精准定价");
            startActivity(new Intent(v.getContext(), VinDiscernActivity.class)
                    .putExtra("fromDj", 2)
                    .putExtra("openCamera", true));
        });
        bindSubmitButton();

        // The check avoids registering twice when views are initialised again for the same
        // instance; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // 车辆类型
        rootView.findViewById(R.id.ll_car_type).setOnClickListener(this);
        carTypeText = rootView.findViewById(com.caltevio.activity.R.id.tv_car_type);
        // Fetched here so the use-type popup usually has data by the time the user taps it.
        loadCarUseTypes();

        // Binds addPriceInput, which saveAccurateDefaultInfoHistory, restoreFormState,
        // showAddPriceTips and buildSheetJson all read.
        bindOptConfigViews();
    }

    @Override
    public void onFirstVisible() {
        // 事件已回填数据时跳过一次缓存恢复
        if (skipNextRestore) {
            skipNextRestore = false;
            return;
        }
        restoreFormState();
    }

    /**
     * Shows a notice dialog whose confirm button acts according to its own label. "前去支付" goes to
     * payment with the given order and fee, and "查看报告" opens the report. The dialog title is
     * always "提示", and the title and isSure arguments are not read.
     */
    public void showConfirmDialog(Activity activity, String title, String message, final String text, boolean isSure, String fee, String orderId) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setMessage(message)
                .setTitle("提示")
                .setSureText(text)
                .setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (text.equals("前去支付")) {
                            goToPayPage(orderId, fee);
                        } else if (text.equals("查看报告")) {
                            goToPriceReport();
                        }
                    }
                }).create().show();
    }

    /**
     * Caches the current form as string values under KEY_ACCURATE_ASSESS_MAP. Numbers are stored
     * with String.valueOf, so for example a modelId of 0 is written as "0", and restoreFormState
     * converts it back with AppUtils.toIntLimit.
     */
    private void saveAccurateDefaultInfoHistory() {
        Map<String, String> map = new HashMap<>();
        map.put("accurateBrandId", String.valueOf(brandId));
        map.put("accurateSeriesId", String.valueOf(seriesId));
        map.put("accurateModelId", String.valueOf(modelId));
        map.put("accurateModelName", modelName);
        map.put("accurateMinRegYear", String.valueOf(minRegYear));
        map.put("accurateMaxRegYear", String.valueOf(maxRegYear));
        map.put("accurateCity", city);
        map.put("accurateRegisterDate", registerDate);
        map.put("accurateMilesStr", AppUtils.getTrimmedText(milesInput));
        map.put("accurateColor", color);
        map.put("accurateTimes", transferTimes);
        map.put("accurateWork", workState);
        map.put("accurateTrim", interior);
        map.put("accuratePaint", surface);
        map.put("accurateDate", productionDate);
        map.put("minProYear", String.valueOf(minProYear));
        map.put("maxProYear", String.valueOf(maxProYear));
        map.put("accurateCarType", String.valueOf(carUseType));
        // The add-price text is saved as typed, even while the section is hidden; in that state
        // showAddPriceTips has already emptied it.
        map.put(KEY_OPT_CONF_ADD_PRICE, addPriceInput.getText().toString());
        dataLoader.saveMap(KEY_ACCURATE_ASSESS_MAP, map);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity context = getActivity();
        switch (v.getId()) {
            case R.id.ll_qcpinpai:
                Intent intent = new Intent();
                intent.setClass(context, CarSelectorActivity.class);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", 3);
                startActivityForResult(intent, 5000);
                break;
            case R.id.ll_qccity:
                Intent cityIntent = new Intent();
                cityIntent.setClass(context, GetAllCityActivity.class);
                cityIntent.putExtra("getAll", false);
                startActivityForResult(cityIntent, 6000);
                break;
            case R.id.ll_spshijian:
                if (modelText.getText() == null || modelText.getText().length() == 0) {
                    showToast("请先选择车型");
                } else {
                    Intent dateIntent = new Intent(context, DateActivity.class);
                    // Example: a model limited to 2015–2020 sends both bounds. When min is 0, or
                    // max is below min, the picker opens without limits.
                    if (minRegYear > 0 && maxRegYear >= minRegYear) {
                        dateIntent.putExtra("minRegYear", minRegYear);
                        dateIntent.putExtra("maxRegYear", maxRegYear);
                    }
                    dateIntent.putExtra("title", "选择上牌时间");
                    dateIntent.putExtra("needShowMore", true);
                    startActivityForResult(dateIntent, 4000);
                }
                break;
            case R.id.ll_xslicheng:
                milesInput.requestFocus();
                break;
            case R.id.ll_color:
                showPickerPopup("选择颜色", colorOptions, colorText);
                break;
            case R.id.ll_buy_times:
                showPickerPopup("过户次数", transferTimesOptions, buyTimesText);
                break;
            case R.id.ll_work:
                UiUtils.hideSoftKeyboard(trimText);
                SelectPopup.showListPopup(getActivity(), "工况状况", workStateOptions, workStateIndex, (item, index) -> {
                    workText.setText(item);
                    workState = item;
                    workStateIndex = index;
                    return null;
                });
                break;
            case R.id.ll_trim:
                UiUtils.hideSoftKeyboard(trimText);
                SelectPopup.showListPopup(getActivity(), "车辆内饰", interiorOptions, interiorIndex, (item, index) -> {
                    trimText.setText(item);
                    interior = item;
                    interiorIndex = index;
                    return null;
                });
                break;
            case R.id.ll_paint:
                UiUtils.hideSoftKeyboard(paintText);
                SelectPopup.showListPopup(getActivity(), "外观状况", surfaceOptions, surfaceIndex, (item, index) -> {
                    paintText.setText(item);
                    surface = item;
                    surfaceIndex = index;
                    return null;
                });
                break;
            case R.id.ll_production_date:
                //出厂年月
                if (modelText.getText() == null || modelText.getText().length() == 0) {
                    showToast("请先选择车型");
                } else {
                    Intent dateIntent = new Intent(context, DateActivity.class);
                    if (minProYear > 0 && maxProYear >= minProYear) {
                        // The production-date picker reuses the "minRegYear"/"maxRegYear" extra
                        // keys but fills them with the production year bounds.
                        dateIntent.putExtra("minRegYear", minProYear);
                        dateIntent.putExtra("maxRegYear", maxProYear);
                    }
                    dateIntent.putExtra("title", "选择出厂时间");
                    startActivityForResult(dateIntent, 23000);
                }
                break;
            case com.caltevio.activity.R.id.lin_check:
                // The whole agreement row flips the checkbox; submitAssess will not proceed until
                // it is checked.
                if (checkbox.isChecked())
                    checkbox.setChecked(false);
                else
                    checkbox.setChecked(true);
                break;
            case com.caltevio.activity.R.id.tv_agreement:
                //跳到指定网页
                startActivity(new Intent(context, SimpleWebViewActivity.class)
                        .putExtra("url", "https://www.vehicle-pricing.example/activity/pricing_agreement.html")
                        .putExtra("title", "用户协议"));
                break;
            case com.caltevio.activity.R.id.tv_example:
                AppUtils.openLink(priceReportUrl, getActivity(), "精准定价样例", false);
                break;
            case R.id.ll_car_type:
                // When the use types have not loaded yet, this tap only starts a reload and shows
                // nothing, so the user has to tap again once the data arrives.
                if (carTypes.isEmpty()) {
                    loadCarUseTypes();
                    return;
                }
                ArrayList<Pair<String, String>> items = new ArrayList<>();
                int selected = -1;
                for (int i = 0; i < carTypes.size(); i++) {
                    CarType carType = carTypes.get(i);
                    items.add(new Pair<>(carType.getName(), carType.getSummary()));
                    // Preselects the row whose use_type equals the current carUseType. If no row
                    // matches, selected stays -1 and nothing is highlighted.
                    if (carType.getUse_type() == carUseType) {
                        selected = i;
                    }
                }
                // The chosen CarType supplies both the stored use_type and the label; getName() is
                // used here, while the load and restore paths use getText().
                SelectPopup.showKeyValuePopup(getActivity(), "使用性质", items, selected, (index) -> {
                    CarType carType = carTypes.get(index);
                    carUseType = carType.getUse_type();
                    carTypeText.setText(carType.getName());
                    return null;
                });
                break;
            default:
                break;
        }
    }

    /**
     * Validates fields in a fixed order and stops at the first problem: it shows a toast and
     * shakes the matching view. Once everything passes, it builds sheetParams, runs the order
     * check behind a login gate and caches the form.
     */
    private void submitAssess() {
        if (modelId == 0) {
            showToast("请选择车辆型号");
            UiUtils.shakeView(modelText);
            return;
        }
        if (!AppUtils.isNotEmpty(city)) {
            showToast("请选择所在城市");
            UiUtils.shakeView(cityText);
            return;
        }
        if (registerDate.isEmpty()) {
            showToast("请选择首次上牌");
            UiUtils.shakeView(registerDateText);
            return;
        }
        if (TextUtils.isEmpty(AppUtils.getTrimmedText(milesInput).trim())) {
            showToast("请填写行驶里程");
            UiUtils.shakeView(milesInput);
            return;
        }
        if (!AppUtils.isNotEmpty(color)) {
            showToast("请选择车身颜色");
            UiUtils.shakeView(colorText);
            return;
        }
        if (!AppUtils.isNotEmpty(transferTimes)) {
            showToast("请选择过户次数");
            UiUtils.shakeView(buyTimesText);
            return;
        }
        if (!AppUtils.isNotEmpty(workState)) {
            showToast("请选择工况状况");
            UiUtils.shakeView(workText);
            return;
        }
        if (!AppUtils.isNotEmpty(interior)) {
            showToast("请选择车辆内饰");
            UiUtils.shakeView(trimText);
            return;
        }
        if (!AppUtils.isNotEmpty(surface)) {
            showToast("请选择外观状况");
            UiUtils.shakeView(paintText);
            return;
        }
        if (!checkbox.isChecked()) {
            showToast("请同意《用户协议》");
            return;
        }
        // The production date is optional. When both dates are present, the registration date must
        // not be before the production date; for example production "2020-05" with registration
        // "2020-03" is rejected.
        if (AppUtils.isNotEmpty(registerDate) && AppUtils.isNotEmpty(productionDate)) {
            try {
                if (!AppUtils.isNotBefore(new SimpleDateFormat("yyyy-MM").parse(registerDate), new SimpleDateFormat("yyyy-MM").parse(productionDate))) {
                    showToast("出厂年月不能晚于首次上牌");
                    UiUtils.shakeView(productionDateText);
                    UiUtils.shakeView(registerDateText);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        // Only values strictly between 0 and 100 pass, and text ending in "." is rejected. For
        // example, "3.5" passes, while "0", "100" and "3." fail.
        float miles = AppUtils.parseFloatLimit(AppUtils.getTrimmedText(milesInput));
        if (miles <= 0 || miles >= 100 || AppUtils.getTrimmedText(milesInput).endsWith(".")) {
            showToast(getString(R.string.invalid_miles));
            UiUtils.shakeView(milesInput);
            return;
        }

        // Built before the login gate so that checkPricingOrder, and the pay and report pages
        // reached from it, all send the same JSON.
        sheetParams = buildSheetJson();
        // checkPricingOrder runs only through the isLogin callback.
        LoginHelper.loginWithListener(getContext(), new LoginCallback() {
            @Override
            public void isLogin() {
                checkPricingOrder();
            }
        });

        // The form is cached right after the login gate is started, not inside its callback.
        saveAccurateDefaultInfoHistory();
    }


    /**
     * Shows or hides the add-price section. When it is shown, tapping the tips text opens a dialog
     * with addPriceTips. When it is hidden, the input is emptied, because buildSheetJson sends an
     * amount whenever the text is not blank.
     */
    private void showAddPriceTips(boolean showAddPrice, String addPriceTips) {
        if (showAddPrice) {
            optConfigContainer.setVisibility(View.VISIBLE);
            addPriceTipsText.setOnClickListener(view -> {
                new DialogBuilder(getActivity())
                        .setMessage(addPriceTips)
                        .setSureText("我知道了")
                        .hideCancel()
                        .create()
                        .show();
            });
        } else {
            optConfigContainer.setVisibility(View.GONE);
            // This keeps a previous series' amount out of the next request.
            addPriceInput.setText(null);
        }
    }

    /**
     * Creates a pricing order from sheetParams. It opens the pay page only when the response has
     * both an order id and a price; otherwise it shows a notice dialog, or a toast when the status
     * is false.
     */
    private void createPricingOrder() {
        // The submit button stays disabled while the request runs, which blocks duplicate orders.
        // Both the success and error callbacks turn it back on.
        submitButton.setClickable(false);
        loadingDialog.showDialog();

        Map<String, String> params = new HashMap<>();
        params.put("params", sheetParams);
        params.put("mch_type", "che300_c2c");

        // takeUntil(lifecycleSubject) drops the result once the lifecycle subject emits, so the
        // callbacks do not touch views that are being torn down.
        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP, "api/inception/order_authorized/pricing_order_create", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifecycleSubject)
                .subscribe(jsonObject -> {
                    submitButton.setClickable(true);
                    loadingDialog.dismissDialog();
                    BaseJson baseJson = AppUtils.parseBaseJson(jsonObject.toString());
                    if (baseJson.isStatus()) {
                        JsonElement data = jsonObject.getAsJsonObject("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            AccuAssessCreateOrderResultBean bean = gson.fromJson(data.toString(), new AssessOrderResultTypeToken(this).getType());
                            // A present but empty order id or price shows a dialog instead of
                            // opening payment. When data is null, the dialog stays dismissed and
                            // nothing else happens.
                            if (AppUtils.isNotEmpty(bean.getOrder_id())) {
                                if (AppUtils.isNotEmpty(bean.getPrice())) {
                                    EventTracker.trackSimpleEvent("进入精准定价支付页面", "来源", "精准定价查询页");
                                    Intent intent = new Intent(getActivity(), AccurateDingJiaPayActivity.class);
                                    intent.putExtra("order_id", bean.getOrder_id());
                                    intent.putExtra("price", bean.getPrice());
                                    intent.putExtra("params", sheetParams);
                                    intent.putExtra("modelName", modelText.getText());
                                    intent.putExtra("fromAssessEntrance", true);
                                    startActivity(intent);
                                } else {
                                    new DialogBuilder(getActivity()).setMessage("信息不能为空").setTitle("提示").hideCancel().setSureText("我知道了").create().show();
                                }
                            } else {
                                new DialogBuilder(getActivity()).setMessage("订单号不能为空").setTitle("提示").hideCancel().setSureText("我知道了").create().show();
                            }
                        }
                    } else {
                        showToast(baseJson.getMsg());
                    }
                }, throwable -> {
                    submitButton.setClickable(true);
                    loadingDialog.dismissDialog();
                    showToast(getResources().getString(R.string.network_error_new));
                });

    }


    private void bindSubmitButton() {
        submitButton = rootView.findViewById(com.caltevio.activity.R.id.sell_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackSimpleEvent("精准定价点开始定价", "操作", "点击开始定价按钮");
                submitAssess();
            }
        });
    }

    /**
     * 校验是否可以调用创建订单接口
     */
    private void checkPricingOrder() {
        // Unlike createPricingOrder, this request leaves the submit button clickable while it
        // runs.
        loadingDialog.showDialog();

        Map<String, String> params = new HashMap<>();
        params.put("params", sheetParams);
        params.put("mch_type", "che300_c2c");

        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP, "api/inception/order_authorized/check_pricing", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifecycleSubject)
                .subscribe(jsonObject -> {
                    loadingDialog.dismissDialog();
                    BaseJson baseJson = AppUtils.parseBaseJson(jsonObject.toString());
                    if (baseJson.isStatus()) {
                        JsonElement data = jsonObject.getAsJsonObject("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            AccurateCheckInfo bean = gson.fromJson(data.toString(), new AccurateCheckInfoTypeToken(this).getType());
                            String fee = bean.getPrice();
                            String orderId = bean.getOrder_id();
                            // Status "1" means an unpaid order exists, so the dialog offers
                            // payment with the returned fee and order id. Status "2" means the
                            // report has already been paid for. An empty status leads to creating
                            // a new order. Any other non-empty status does nothing.
                            if (AppUtils.isNotEmpty(bean.getStatus())) {
                                if ("1".equals(bean.getStatus())) {
                                    showConfirmDialog(getActivity(), "", "您有一条该车辆的未支付订单，支付成功后可查看报告", "前去支付", false, fee, orderId);
                                } else if ("2".equals(bean.getStatus())) {
                                    showConfirmDialog(getActivity(), "", "您已支付过该车辆，可以免支付查看报告", "查看报告", false, fee, orderId);
                                }
                            } else {
                                createPricingOrder();
                            }
                        }
                    } else {
                        showToast(baseJson.getMsg());
                    }
                }, throwable -> {
                    loadingDialog.dismissDialog();
                    showToast(getResources().getString(R.string.network_error_new));
                });
    }

    /**
     * Replaces the shared carTypes list with the server's list. It then sets the use-type label
     * for the current carUseType, which covers the case where restoreFormState ran before the list
     * arrived.
     */
    private void loadCarUseTypes() {
        HttpClient.fromFragment(this)
                .url("common/car_use_types")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .enqueue(new HttpClient.HttpCallback<JsonArrayInfo<CarType>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<CarType> response) {
                        if (!HttpClient.isSuccess(response)) return;
                        carTypes.clear();
                        carTypes.addAll(response.getData());
                        for (CarType carType : carTypes) {
                            if (carType.getUse_type() == carUseType) {
                                // Keeps only the text before the full-width colon; for example
                                // "A：B" shows "A". A text without a colon is shown whole.
                                carTypeText.setText(carType.getText().split("：")[0]);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server whether this series supports an extra-price input. A failed response, or
     * show_add_price being false, hides the section and clears its input.
     */
    private void loadAddPriceConfig(int seriesId) {
        if (seriesId <= 0) return;

        HttpClient.fromFragment(this)
                .get()
                .url("api/lib/common_order/pricing_config")
                .params(ApiClient.defaultParams())
                .addParam("series", String.valueOf(seriesId))
                .enqueue(new HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<JsonObject> response) {
                        if (!HttpClient.isSuccess(response)) {
                            showAddPriceTips(false, null);
                            return;
                        }

                        String json = response.getData().toString();
                        if (!JsonUtil.getBoolean(json, "show_add_price")) {
                            showAddPriceTips(false, null);
                            return;
                        }
                        String addPriceTips = JsonUtil.getString(json, "add_price_tips");
                        showAddPriceTips(true, addPriceTips);
                    }
                });
    }

    /**
     * Refills every field and view from the cached map, then validates the city. A cached city
     * that has no city id is cleared, and an empty city falls back to dataLoader's initial city.
     * List popup indices are left at -1.
     */
    private void restoreFormState() {
        Map<String, String> cache_map = dataLoader.loadMap(KEY_ACCURATE_ASSESS_MAP);
        color = cache_map.get("accurateColor");
        transferTimes = cache_map.get("accurateTimes");
        workState = cache_map.get("accurateWork");
        interior = cache_map.get("accurateTrim");
        surface = cache_map.get("accuratePaint");
        productionDate = cache_map.get("accurateDate");
        carUseType = NumberUtils.toIntSafe(cache_map.get("accurateCarType"));
        // The label is set here only when carTypes has already loaded; otherwise loadCarUseTypes
        // sets it when the data arrives.
        for (CarType carType : carTypes) {
            if (carType.getUse_type() == carUseType) {
                carTypeText.setText(carType.getText().split("：")[0]);
            }
        }
        brandId = AppUtils.toIntLimit(cache_map.get("accurateBrandId"));
        seriesId = AppUtils.toIntLimit(cache_map.get("accurateSeriesId"));
        modelId = AppUtils.toIntLimit(cache_map.get("accurateModelId"));

        modelName = cache_map.get("accurateModelName");
        minRegYear = AppUtils.toIntLimit(cache_map.get("accurateMinRegYear"));
        maxRegYear = AppUtils.toIntLimit(cache_map.get("accurateMaxRegYear"));
        registerDate = cache_map.get("accurateRegisterDate");
        city = cache_map.get("accurateCity");
        minProYear = AppUtils.toIntLimit(cache_map.get("minProYear"));
        maxProYear = AppUtils.toIntLimit(cache_map.get("maxProYear"));
        modelText.setText(modelName);
        registerDateText.setText(registerDate);
        milesInput.setText(cache_map.get("accurateMilesStr"));
        if (AppUtils.isNotEmpty(city)) {
            int cityId = Data.getCityID(city);
            if (cityId <= 0) city = "";
        } else {
            String initCity = dataLoader.getInitCity();
            city = AppUtils.isNotEmpty(initCity) ? initCity : "";
        }
        cityText.setText(city);
        colorText.setText(color);
        buyTimesText.setText(transferTimes);
        workText.setText(workState);
        trimText.setText(interior);
        paintText.setText(surface);
        productionDateText.setText(productionDate);
        // The amount is restored before the section's visibility is known. If the series has no
        // add-price config, the reload below hides the section and clears the amount.
        addPriceInput.setText(cache_map.get(KEY_OPT_CONF_ADD_PRICE));
        if (seriesId > 0) {
            loadAddPriceConfig(seriesId);
        }
    }

    private void clearRegisterDate() {
        registerDateText.setText("");
        registerDate = "";
    }

    /**
     * Besides the production date, this also resets the use type to 0 and blanks its label, so
     * every model change or reset asks for the use type again.
     */
    private void clearProductionDate() {
        productionDateText.setText("");
        productionDate = "";
        carUseType = 0;
        carTypeText.setText(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5000:
                // Brand, series and their names are read before the modelInfo check, so when no
                // modelInfo arrives they change while the model, years and dates stay as they
                // were.
                brandId = data.getIntExtra("brandId", 0);
                seriesId = data.getIntExtra("seriesId", 0);
                brandName = data.getStringExtra("brandName");
                seriesName = data.getStringExtra("series_name");
                ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                if (modelInfo == null) {
                    return;
                }
                modelId = modelInfo.getId();
                modelName = modelInfo.getName();

                minRegYear = modelInfo.getMinRegYear();
                maxRegYear = modelInfo.getMaxRegYear();
                minProYear = modelInfo.getMinProYear();
                maxProYear = modelInfo.getMaxProYear();
                modelText.setText(modelName);

                EventTracker.getInstance().trackValuationRecord("精准定价", seriesName);
                //车型变化的操作
                clearRegisterDate();
                // A new model can have different year bounds, so both dates are cleared and the
                // add-price config is reloaded for the new series.
                clearProductionDate();
                loadAddPriceConfig(seriesId);
                break;
            case 6000:
                String cityName = data.getStringExtra("cityName");
                if (cityName == null) return;
                city = cityName;
                cityText.setText(city);
                break;
            case 4000:
                registerDate = data.getStringExtra("date");
                registerDateText.setText(registerDate);
                break;
            case 23000:
                productionDate = data.getStringExtra("date");
                productionDateText.setText(productionDate);
                break;
        }
    }

    /**
     * Serialises the form into the JSON that the check, create, pay and report requests send. The
     * province comes from the city id; for example, a city that cannot be resolved gives the id
     * from Data.getCityID, and the province is looked up from that id.
     */
    private String buildSheetJson() {
        SheetInfo pd = new SheetInfo();
        pd.setBrand(String.valueOf(brandId));
        pd.setSeries(String.valueOf(seriesId));
        pd.setModel(String.valueOf(modelId));
        int cityID = Data.getCityID(city);
        pd.setCity(cityID + "");
        pd.setProv(Data.getCityProvinceID(cityID) + "");
        pd.setReg_date(registerDate);
        String milesTrim = AppUtils.getTrimmedText(milesInput);
        pd.setMile(milesTrim);
        pd.setColor(color);
        // The transfer count and condition levels are read from the TextViews' current text, not
        // from the matching fields, and then converted by AppUtils.
        pd.setTransfer_times(AppUtils.findTimesAttach(buyTimesText.getText().toString().trim()));
        pd.setWork_state(AppUtils.textToLevel(workText.getText().toString().trim()));
        pd.setInterior(AppUtils.textToLevel(trimText.getText().toString().trim()));
        pd.setSurface(AppUtils.textToLevel(paintText.getText().toString().trim()));
        pd.setMake_date(productionDate);
        pd.setType("1");
        pd.setCar_type(String.valueOf(carUseType));
        String addPrice = addPriceInput.getText().toString();
        // opt_conf_add_price is set only when the input has non-blank text, parsed with
        // NumberUtils.parseAmount.
        if (!AppUtils.isBlank(addPrice)) {
            pd.setOpt_conf_add_price(NumberUtils.parseAmount(addPrice));
        }
        return JsonUtil.toJson(pd);
    }

    /**
     * The add-price views start with no listener on the tips text; showAddPriceTips attaches one
     * each time it shows the section.
     */
    private void bindOptConfigViews() {
        optConfigContainer = rootView.findViewById(R.id.rl_opt_config_price);
        addPriceTipsText = rootView.findViewById(R.id.tv_opt_config_price);

        addPriceInput = rootView.findViewById(R.id.et_opt_config_price);
        addPriceInput.addTextChangedListener(new ClearableThreeDigitWatcher(addPriceInput, null));
    }

    /**
     * Uses the sheetParams from the latest submit. Unlike the new-order path, it does not add the
     * fromAssessEntrance extra.
     */
    public void goToPayPage(String orderId, String fee) {
        EventTracker.trackSimpleEvent("进入精准定价支付页面", "来源", "精准定价查询页");
        Intent intent = new Intent(getActivity(), AccurateDingJiaPayActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("price", fee);
        intent.putExtra("params", sheetParams);
        intent.putExtra("modelName", modelText.getText());
        startActivity(intent);
    }

    /**
     * Opens the paid report with the sheetParams from the latest submit.
     */
    public void goToPriceReport() {
        Intent intent = new Intent(getActivity(), AccuratePriceActivity.class);
        intent.putExtra("params", sheetParams);
        startActivity(intent);
    }

    /**
     * Shows a full-screen popup with a grid of options and highlights the one that matches the
     * target view's text. On a pick, it writes either transferTimes or color, chosen by the title,
     * and updates the view. Each call creates a new PopupWindow and stores it in popupWindow.
     */
    private void showPickerPopup(String title, List<String> params, TextView appearView) {
        UiUtils.hideSoftKeyboard(appearView);
        //加载布局文件
        LayoutInflater inflater = LayoutInflater.from(getNaviActivity());
        View auctionInput = inflater.inflate(R.layout.pop_color, null);
        auctionInput.setFocusable(true);
        auctionInput.setFocusableInTouchMode(true);
        auctionInput.findViewById(com.caltevio.activity.R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ((TextView) auctionInput.findViewById(butterknife.R.id.title)).setText(title);
        //创建PopWindow对象
        popupWindow = new PopupWindow(auctionInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that touches outside the content can dismiss the window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GridView gv = auctionInput.findViewById(R.id.gv_pop);
        gv.setAdapter(new AbstractListAdapter<String>(getNaviActivity(), params, R.layout.pop_car_color_item) {

            @Override
            public void convert(ViewHolder holder, final String obj) {
                TextView tv = (TextView) holder.getView(R.id.tv_color);
                holder.setText(R.id.tv_color, obj);
                // mutate() gives each cell its own drawable state, so setting one cell's stroke
                // does not change the other cells built from the same resource.
                GradientDrawable pressed = (GradientDrawable) ContextCompat.getDrawable(AccurateAssessFragment.this.getContext(), R.drawable.radiob_new).mutate();
                // The option equal to the view's current text gets orange text and an orange
                // border; every other option gets the normal text colour and a light border.
                if (AppUtils.isNotEmpty(appearView.getText().toString()) && obj.equals(appearView.getText().toString())) {
                    tv.setTextColor(AccurateAssessFragment.this.getResources().getColor(R.color.orange));
                    pressed.setStroke(UiUtils.dipToPx(AccurateAssessFragment.this.getContext(), 0.5f), 0xFFFF6600);
                } else {
                    tv.setTextColor(AccurateAssessFragment.this.getResources().getColor(R.color.text2));
                    pressed.setStroke(UiUtils.dipToPx(AccurateAssessFragment.this.getContext(), 0.5f), 0xFFF0F0F0);
                }
                ViewCompat.setBackground(tv, pressed);
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the value already shown only closes the popup.
                if (params.get(position).equals(appearView.getText().toString())) {
                    popupWindow.dismiss();
                    return;
                }
                // The title string decides which field is written: "过户次数" sets transferTimes, and
                // every other title sets color. A new caller with a different title would
                // therefore write color.
                if (title.equals("过户次数")) {
                    transferTimes = params.get(position);
                } else {
                    color = params.get(position);
                }
                appearView.setText(params.get(position));
                popupWindow.dismiss();
            }
        });
        // The popup is anchored at the bottom of the host activity's main_layout view.
        popupWindow.showAtLocation((View) this.getNaviActivity().findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!AppUtils.isNotEmpty(bannerImageUrl)) {
                loadTopBanner();
            }
        }
    }

    /**
     * Shows the first accurate_pricing_top banner image in the header. A click handler is added
     * only when that banner has a link, and need_login equal to 1 makes navigation require login.
     */
    public void loadTopBanner() {
        HashMap<String, String> params = new HashMap<>();
        params.put("position", "accurate_pricing_top");
        BannerLoader.loadBanners(getContext(), params, bannerInfo -> {
            List<BannerInfo.BannerBean> topPricing = bannerInfo.getAccurate_pricing_top();
            if (topPricing != null && topPricing.size() > 0) {
                BannerInfo.BannerBean bannerBean = topPricing.get(0);
                bannerImageUrl = bannerBean.getImage_url();
                ImageUtil.loadWithOptions(bannerImageUrl, headImage,
                        ImageUtil.ImageOptionsFactory.forResource(R.drawable.precision_pricing_image_nor));
                // Returning early leaves the image shown but without a click handler.
                if (!AppUtils.isNotEmpty(bannerBean.getLink())) return null;
                headImage.setOnClickListener(v -> {
                    // When the banner has a usable event, it is tracked and its value is passed
                    // along with the navigation; otherwise null is passed.
                    if (bannerBean.getEvent() != null && bannerBean.getEvent().notNulll()) {
                        bannerBean.getEvent().oneZhugeTrack();
                            RouteExtKt.goLoginCheckedWith(
                                    Router.NavigatorInstance.from(getActivity()).url(bannerBean.getLink()),
                                    bannerBean.getNeed_login() == 1,
                                    bannerBean.getEvent().getValue());
                    } else {
                        RouteExtKt.goLoginCheckedWith(
                                Router.NavigatorInstance.from(getActivity()).url(bannerBean.getLink()),
                                bannerBean.getNeed_login() == 1,
                                null);
                    }
                });
            }
            return null;
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromVinDiscern(AssessModelInfo modelListInfo) {
        if (modelListInfo.getType() != 2) return;
        seriesId = NumberUtils.toIntSafe(modelListInfo.getSeries_id());
        brandId = NumberUtils.toIntSafe(modelListInfo.getBrand_id());
        modelId = NumberUtils.toIntSafe(modelListInfo.getModel_id());
        modelName = modelListInfo.getModel_name();
        modelText.setText(modelName);
        minRegYear = modelListInfo.getMin_reg_year();
        maxRegYear = modelListInfo.getMax_reg_year();
        minProYear = modelListInfo.getMin_make_year();
        maxProYear = modelListInfo.getMax_make_year();
        clearRegisterDate();
        clearProductionDate();
        // Unlike the sticky recognition subscriber, this one also empties the mileage.
        milesInput.setText("");

        loadAddPriceConfig(seriesId);
    }
}
