/*
 * Runs a quick used-car valuation form: the user picks a model (through a car selector or a
 * VIN-recognition event), a city, a first-registration date and a mileage, then submits it as a
 * sell or buy valuation. Picker screens report back through onActivityResult under request codes
 * 4000, 5000 and 6000, and the form fields are saved to and restored from dataLoader as one string
 * map. A submit first registers the device, then validates the fields, then opens the result
 * screen or, once today's valuation count reaches a server-set limit, asks for a share first and
 * keeps the waiting valuation across instance-state saves. A background task fetches the global
 * valuation count and rate and posts them to the handler, which updates the rolling counter and
 * caches the result.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.component.DecimalInputWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.RunCountView;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.data.OnlineInfo;
import com.privetor.data.RestResult;
import com.caltevio.data.assess.AssessModelInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.privetor.util.log.LocationChecks;
import com.privetor.util.share.ShareUtils;
import com.ralrevel.toc.application.AppIdentity;
import com.privetor.application.Car300Application;
import com.ralrevel.toc.helper.AppPrefs.AssessResultCounter;
import com.ralrevel.toc.helper.share.ShareCompute;
import com.ralrevel.toc.helper.share.ShareHelper;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.caltevio.activity.R;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.network.ApiClient;
import app.extensions.NumberUtils;
import analytics.Track;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickAssessFragment extends BaseFragment {

    /**
     * Posted when device registration fails; the handler dismisses the loading dialog and shows
     * msg.obj, which must be a String, as a toast.
     */
    private static final int MSG_SHOW_ERROR = 4;
    /**
     * Storage key used both to cache the loaded count result and, in initViews, to read a starting
     * value for the counter before any network result arrives.
     */
    private static final String ASSESS_COUNT_KEY = "AssessCount";
    /**
     * Storage key for the form map written by saveAssessConditions and read by
     * restoreAssessConditions; the key names inside the map must match in both methods.
     */
    private static final String ASSESS_CONDITION_KEY = "AssessConditionMap";
    private TextView registerDateView = null;
    private TextView modelView = null;
    private TextView cityView = null;
    private EditText milesEdit = null;
    private RunCountView countView;
    private TextView rateText;
    /**
     * Zero means nothing selected; submitAssess refuses to continue while modelId is 0.
     */
    private int brandId = 0;
    private int seriesId = 0;
    private int modelId = 0;
    private String brandName;
    private String seriesName;
    private String modelName = "";
    /**
     * Registration-year bounds of the chosen model, passed to the date picker only when min is
     * positive and max is not below min.
     */
    private int minRegYear = 0;
    private int maxRegYear = 0;
    private String cityName = "";
    /**
     * Empty string means no date chosen yet; submitAssess tests it with isEmpty and
     * clearRegisterDate resets it to empty.
     */
    private String registerDate = "";
    /**
     * Only used when restoring; submitAssess and saveAssessConditions read the mileage straight
     * from milesEdit instead.
     */
    private String milesStr = "";
    /**
     * Result codes sent by LoadAssessCountTask after its network call.
     */
    private static final int MSG_RATE_LOADED = 6;
    private static final int MSG_RATE_FAILED = 7;
    /**
     * Valuation waiting for a successful share: set by the share dialog, consumed and cleared by
     * onShareSuccess, and kept in the saved instance state.
     */
    private BaseAssessInfo pendingAssessInfo = null;
    /**
     * Built without a Looper argument, so it runs messages on the looper of the thread that
     * creates the fragment.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages can arrive after the fragment has left its activity; with no activity the
            // message is dropped.
            final Context context = getActivity();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_ERROR:
                    loadingDialog.dismissDialog();
                    String error = (String) msg.obj;
                    showToast(error);
                    break;
                // Runs the same device-registered submit path as the buttons, keeping whatever
                // isSellAssess was last set to.
                case 41:
                    // submit request
                    submitAfterNetworkCheck();
                    break;
                case MSG_RATE_LOADED:
                    JSONObject obj = (JSONObject) msg.obj;
                    long count = 0;
                    String rate = null;
                    // If either key is missing, count stays 0 and rate stays null, so the counter
                    // shows zero and the rate line is hidden.
                    try {
                        count = obj.getLong("count");
                        rate = obj.getString("rate");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A non-empty rate is parsed as a double, formatted by
                    // AppUtils.formatIntNoTrailing, given a percent sign and placed inside the
                    // coloured span of the HTML sentence.
                    if (AppUtils.isNotEmpty(rate)) {
                        String formatRate = AppUtils.formatIntNoTrailing(Double.parseDouble(rate));
                        rateText.setVisibility(View.VISIBLE);
                        rateText.setText(Html.fromHtml(MessageFormat.format("为全网<font color=\"#ffb300\">{0}</font>二手车交易提供估值服务", formatRate + "%")));
                    } else {
                        rateText.setVisibility(View.GONE);
                    }
                    // The count is split into a digit list and handed to the counter view together
                    // with this handler.
                    List<Long> numberList = RunCountView.toDigits(count);
                    countView.rollDigits(numberList, this);
                    // The cache write runs on a worker thread so storage work stays off the main
                    // thread.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            dataLoader.save(context, ASSESS_COUNT_KEY, msg.obj);
                        }
                    });
                    break;
                // On failure the counter and rate line keep their current state;
                // setUserVisibleHint retries while the rate line is hidden.
                case MSG_RATE_FAILED:

                    break;

            }
        }
    };

    /**
     * Each button only sets the sell/buy flag and starts the same submit; openAssessResult reads
     * the flag later to pick the stats call and extras.
     */
    private void bindSubmitButtons() {
        rootView.findViewById(R.id.sell_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSellAssess = true;
                        submitAfterNetworkCheck();
                    }
                });
        rootView.findViewById(com.privetor.activity.R.id.buy_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSellAssess = false;
                        submitAfterNetworkCheck();
                    }
                });

    }

    /**
     * Fire-and-forget stats call for a buy valuation with device id, series, brand and city id,
     * plus the phone when logged in; the response is only logged and errors only printed.
     */
    private void pushBuyCarEval() {
        Map<String, String> param = new HashMap();
        param.put("device_token", AppIdentity.deviceId());
        param.put("series", "" + seriesId);
        param.put("brand", "" + brandId);
        // Converts the city name to an id the same way submitAssess does.
        param.put("city", "" + Data.getCityID(cityName));
        if (isLoggedIn()) {
            Car300Application mApp = (Car300Application) getActivity().getApplication();
            param.put("tel", mApp.getPhone());
        }
        ApiClient.postFormObjectCached(true, ApiClient.TYPE_DEFAULT, "util/car/buy_car_eval_push", param)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        logError(response.toString());

                    }
                });

    }

    /**
     * Sell-side stats call: sends only the device id and the series and brand ids, under different
     * field names than the buy call.
     */
    private void pushSellCarEval() {
        Map<String, String> param = new HashMap(3);
        param.put("device_token", AppIdentity.deviceId());
        param.put("series_id", "" + seriesId);
        param.put("brand_id", "" + brandId);
        ApiClient.postFormObjectCached(true, ApiClient.TYPE_DEFAULT, "util/sta_favor_car_eval_click/add_click", param)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        logError(response.toString());
                    }
                });
    }

    private boolean isSellAssess = false;

    private void submitAfterNetworkCheck() {

        // The submit only proceeds inside the registration callback; on failure the network error
        // text goes through the handler so the toast shows on its thread.
        dataLoader.registerDevice(getActivity(), success -> {
            if (success) {
                submitAssess();
            } else {
                messageHandler.obtainMessage(MSG_SHOW_ERROR, "网络开小差了，请检查网络！")
                        .sendToTarget();
            }
        });

    }

    /**
     * Share type 1 from the online config selects the RESUME trigger; any other value, or missing
     * config (treated as 2), selects CALLBACK. A successful share goes to onShareSuccess and any
     * completion callback shows a share-failed toast.
     */
    private ShareCompute createShareCompute() {
        OnlineInfo.ShareInfo shareInfo = DataLoader.getOnlineInfo()
                .getShareInfo();
        OnlineInfo.ShareInfo.AssessOnlineInfo onlineInfo = null;
        OnlineInfo.ShareInfo.ShareTime shareTime = null;
        if (shareInfo != null) {
            onlineInfo = shareInfo.getAssessOnlineInfo();
            shareTime = shareInfo.getShareTime();
        }
        int shareType = onlineInfo != null ? onlineInfo.getShareType() : 2;
        ShareCompute.ShareTrigger shareTrigger = shareType == 1 ?
                ShareCompute.ShareTrigger.RESUME : ShareCompute.ShareTrigger.CALLBACK;
        return ShareHelper.createFragmentShare(this, shareTrigger, shareTime, true, "免费估值强制分享", new ShareCompute.ShareResultCallback() {
            @Override
            public void onSuccess(SHARE_MEDIA shareMedia) {
                onShareSuccess();
            }

            @Override
            public void onStart(SHARE_MEDIA shareMedia) {

            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, @NonNull ShareCompute.CompletionType completionType) {
                showToast("分享失败，请重新分享");
            }
        });
    }

    /**
     * Number of free valuations allowed per day; missing config gives 0 and negative values are
     * clamped to 0, and 0 turns off the share gate in submitAssess.
     */
    private int getShareCountLimit() {
        OnlineInfo.ShareInfo shareInfo = DataLoader.getOnlineInfo()
                .getShareInfo();
        if (shareInfo == null) {
            return 0;
        }
        OnlineInfo.ShareInfo.AssessOnlineInfo assessOnlineInfo = shareInfo.getAssessOnlineInfo();
        if (assessOnlineInfo == null) {
            return 0;
        }
        return Math.max(assessOnlineInfo.getCountLimit(), 0);
    }

    private void openAssessResult(BaseAssessInfo baseAssessInfo) {
        // When the location check fails nothing is opened and no stats call is sent.
        if (!LocationChecks.check(getActivity())) {
            return;
        }
        Intent intent = new Intent(getActivity(), NewAssessResultActivity.class);
        intent.putExtra("assessInfo", baseAssessInfo);
        if (isSellAssess) {
            pushSellCarEval();
            intent.putExtra("selectSell", true);
            intent.putExtra("from", "sellAssess");
        } else {
            pushBuyCarEval();
            intent.putExtra("from", "buyAssess");
        }
        intent.putExtra("city_name", cityName);
        startActivity(intent);
    }

    /**
     * True when the config is missing, the platform array is null or it holds exactly one entry;
     * showShareDialog then shares to WEIXIN_CIRCLE alone.
     */
    private boolean hasSinglePlatform() {
        OnlineInfo.ShareInfo shareInfo = DataLoader.getOnlineInfo()
                .getShareInfo();
        if (shareInfo == null) {
            return true;
        }
        OnlineInfo.ShareInfo.AssessOnlineInfo assessOnlineInfo = shareInfo.getAssessOnlineInfo();
        if (assessOnlineInfo == null) {
            return true;
        }
        String[] platform = assessOnlineInfo.getPlatform();
        return platform == null || platform.length == 1;
    }

    /**
     * Numeric fields go through AppUtils.toIntLimit and text fields are taken as stored; the city
     * is not read from this map but from loadSavedCity.
     */
    private void restoreAssessConditions() {
        Map<String, String> condition = dataLoader.loadMap(ASSESS_CONDITION_KEY);
        brandId = AppUtils.toIntLimit(condition.get("brandId"));
        brandName = condition.get("brandName");
        seriesId = AppUtils.toIntLimit(condition.get("seriesId"));
        // The series name uses the key "series_name", which saveAssessConditions must keep writing
        // under the same key.
        seriesName = condition.get("series_name");
        modelId = AppUtils.toIntLimit(condition.get("modelId"));
        modelName = condition.get("modelName");
        minRegYear = AppUtils.toIntLimit(condition.get("minRegYear"));
        maxRegYear = AppUtils.toIntLimit(condition.get("maxRegYear"));
        registerDate = condition.get("registerDate");
        milesStr = condition.get("milesStr");
        modelView.setText(modelName);
        registerDateView.setText(registerDate);
        milesEdit.setText(milesStr);
        loadSavedCity();
    }

    private void loadAssessCount() {
        // The task blocks on a network call, so it runs on a ThreadUtils worker and reports back
        // through messageHandler.
        ThreadUtils.execute(new LoadAssessCountTask());
    }

    /**
     * Called whenever the model changes, because a date chosen for the old model may fall outside
     * the new year range.
     */
    private void clearRegisterDate() {
        registerDateView.setText("");
        registerDate = "";
    }

    private void saveAssessConditions() {
        Map<String, String> condition = new HashMap();
        condition.put("brandId", String.valueOf(brandId));
        condition.put("brandName", brandName);
        condition.put("seriesId", String.valueOf(seriesId));
        condition.put("series_name", seriesName);
        condition.put("modelId", String.valueOf(modelId));
        condition.put("modelName", modelName);
        condition.put("minRegYear", String.valueOf(minRegYear));
        condition.put("maxRegYear", String.valueOf(maxRegYear));
        condition.put("cityName", cityName);
        condition.put("registerDate", registerDate);
        // Mileage is taken from the edit box at save time, trimmed, not from the milesStr field.
        condition.put("milesStr", milesEdit.getText().toString()
                .trim());
        dataLoader.saveMap(ASSESS_CONDITION_KEY, condition);
    }

    private void submitAssess() {
        // Checks run in order model, city, date, mileage; the first failure shows a toast, shakes
        // that view and stops the submit.
        if (modelId == 0) {
            showToast("请选择车型");
            UiUtils.shakeView(modelView);
            return;
        }
        if (!AppUtils.isNotEmpty(cityName)) {
            showToast("请选择城市");
            UiUtils.shakeView(cityView);
            return;
        }
        if (registerDate.isEmpty()) {
            showToast("请选择首次上牌时间");
            UiUtils.shakeView(registerDateView);
            return;
        }
        String miles = milesEdit.getText()
                .toString()
                .trim();
        if (TextUtils.isEmpty(miles)) {
            showToast("请输入行驶里程");
            UiUtils.shakeView(milesEdit);
            return;
        }

        //保存估值城市
        dataLoader.saveCity("AssessFragmentCity", cityName);
        float mileValue = AppUtils.parseFloatLimit(miles);
        // Mileage must be strictly between 0 and 100 and not end with a dot: "12.5" passes, while
        // "0", "100" and "12." are rejected.
        if (mileValue <= 0 || mileValue >= 100 || miles.endsWith(".")) {
            showToast(getString(com.privetor.activity.R.string.invalid_miles));
            UiUtils.shakeView(milesEdit);
            return;
        }

        // The form is saved only after every check has passed.
        saveAssessConditions();
        int cityId = Data.getCityID(cityName);
        // The province id is derived from the city id, so both come from the same city name.
        int provId = Data.getCityProvinceID(cityId);
        BaseAssessInfo assessInfo = new BaseAssessInfo();
        assessInfo.setCity(cityId + "");
        assessInfo.setProv(provId + "");
        assessInfo.setBrand(brandId + "");
        assessInfo.setBrandName(brandName);
        assessInfo.setSeries(seriesId + "");
        assessInfo.setSeriesName(seriesName);
        assessInfo.setModel(modelId + "");
        assessInfo.setModelName(modelName);
        assessInfo.setMile(mileValue + "");
        assessInfo.setRegDate(registerDate);
        assessInfo.setMinRegYear("" + minRegYear);
        assessInfo.setMaxRegYear("" + maxRegYear);
        // Example with a limit of 3: a today count of 3 or more shows the share dialog; a count of
        // 2 is incremented and the result opens; a limit of 0 always increments and opens.
        int shareLimit = getShareCountLimit();
        if (shareLimit > 0) {
            int time = AssessResultCounter.INSTANCE.getTodayAssessCount(getContext());
            // A count of -1 skips the gate and opens the result without incrementing.
            if (time == -1) {
                openAssessResult(assessInfo);
            } else if (time >= shareLimit) {
                showShareDialog(assessInfo);
            } else {
                AssessResultCounter.INSTANCE.incrementAssessCount(getActivity());
                openAssessResult(assessInfo);
            }
        } else {
            AssessResultCounter.INSTANCE.incrementAssessCount(getActivity());
            openAssessResult(assessInfo);
        }
    }

    private void loadSavedCity() {
        // Reads the city through getAssessCity and shows it directly, including an empty value.
        cityName = dataLoader.getAssessCity();
        cityView.setText(cityName);

    }

    @Override
    public void initViews() {
        // The check keeps a repeated initViews from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        NaviActivity naviActivity = getNaviActivity();

        // The dialog's only visible use here is being dismissed in the MSG_SHOW_ERROR branch.
        loadingDialog = new LoadingDialog(naviActivity);
        loadingDialog.setMessage("识别VIN码中");
        countView = (RunCountView) rootView.findViewById(com.privetor.activity.R.id.ll_assess_count);
        // Seeds the counter from the cached value, defaulting to "0" on first launch, so something
        // shows before the network count arrives.
        String countSaved = dataLoader.load(naviActivity, ASSESS_COUNT_KEY, "0");
        int count = AppUtils.toIntLimit(countSaved);
        countView.setDigits(RunCountView.toDigits(count));

        cityView = ((TextView) rootView.findViewById(com.privetor.activity.R.id.qccity));
        modelView = ((TextView) this.rootView.findViewById(com.privetor.activity.R.id.qcpinpai));
        rateText = rootView.findViewById(com.privetor.activity.R.id.tv_rate);
        registerDateView = (TextView) rootView.findViewById(com.privetor.activity.R.id.spshijian);
        registerDateView.setText(registerDate);
        // TYPE_NULL keeps the soft keyboard from opening on the date view; the date is chosen
        // through DateActivity instead.
        registerDateView.setInputType(InputType.TYPE_NULL);
        milesEdit = (EditText) rootView.findViewById(com.privetor.activity.R.id.xslicheng);
        // The listener is given messageHandler so the keyboard action can post a message to it.
        milesEdit.setOnEditorActionListener(new SearchEditorActionListener(
                messageHandler));
        milesEdit.addTextChangedListener(new DecimalInputWatcher(milesEdit));
        milesEdit.setOnFocusChangeListener(new HintFocusListener());
        // All four rows go to onClick, which dispatches on the view id.
        rootView.findViewById(com.privetor.activity.R.id.ll_qcpinpai)
                .setOnClickListener(this);
        rootView.findViewById(com.privetor.activity.R.id.ll_qccity)
                .setOnClickListener(this);
        rootView.findViewById(com.privetor.activity.R.id.ll_spshijian)
                .setOnClickListener(this);
        rootView.findViewById(com.privetor.activity.R.id.ll_xslicheng)
                .setOnClickListener(this);
        bindSubmitButtons();
        // Opens VIN recognition with the camera; the recognised model comes back as an EventBus
        // event handled by fromVinDiscern.
        rootView.findViewById(com.privetor.activity.R.id.ll_go2_vin).setOnClickListener(v -> {
            EventTracker.trackSimpleEvent("进入车型识别页面", "来源", "快速估值");
            Intent intent = new Intent(v.getContext(), VinDiscernActivity.class);
            intent.putExtra("fromDj", 1);
            intent.putExtra("openCamera", true);
            startActivity(intent);
        });
    }

    @Override
    public void onFirstVisible() {
        // Restoring comes before the count load so the form is filled the first time the tab is
        // seen.
        restoreAssessConditions();
        loadAssessCount();
    }

    @Override
    public void onTabShown() {
        // Each time the tab is shown the count and rate are fetched again.
        loadAssessCount();
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                  Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the view to the container.
        return layoutInflater.inflate(com.privetor.activity.R.layout.assess, viewGroup, false);
    }

    @Override
    public void onActivityResult(int requestType, int resultCode, Intent data) {
        // Cancelled or failed pickers leave every field unchanged; an OK result is expected to
        // carry data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestType) {
            case 4000:// 上牌时间
                registerDate = data.getStringExtra("date");
                registerDateView.setText(data.getStringExtra("date"));
                break;
            // Brand and series are stored before the null model check, so a result without
            // modelInfo changes them but keeps the previous model.
            case 5000:
                brandId = data.getIntExtra("brandId", 0);
                seriesId = data.getIntExtra("seriesId", 0);
                brandName = data.getStringExtra("brandName");
                seriesName = data.getStringExtra("series_name");
                ModelInfo model = (ModelInfo) data.getSerializableExtra("modelInfo");
                if (model == null) {
                    return;
                }
                modelId = model.getId();
                modelName = model.getName();
                minRegYear = model.getMinRegYear();
                maxRegYear = model.getMaxRegYear();
                modelView.setText(modelName);
                EventTracker ins = EventTracker.getInstance();
                ins.trackValuationRecord("快速估值", seriesName);
                // Picking a new model clears the registration date, since its year bounds may
                // differ from the old model's.
                clearRegisterDate();
                break;
            case 6000:
                String tag = data.getStringExtra("cityName");
                // A result with no city name is ignored and the current city kept.
                if (tag == null) {
                    return;
                }
                cityName = tag;
                cityView.setText(cityName);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        Intent intent;
        // Request codes tie each picker to its branch in onActivityResult: 6000 city, 5000 model,
        // 4000 date.
        switch (view.getId()) {
            case com.privetor.activity.R.id.ll_qccity:
                intent = new Intent();
                intent.setClass(activity, GetAllCityActivity.class);
                intent.putExtra("getAll", false);
                startActivityForResult(intent, 6000);
                break;
            case com.privetor.activity.R.id.ll_qcpinpai:
                intent = new Intent();
                intent.setClass(activity, CarSelectorActivity.class);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", 3);
                startActivityForResult(intent, 5000);
                break;
            case com.privetor.activity.R.id.ll_spshijian:
                // The date picker needs a model first, judged by whether the model view shows any
                // text.
                if (modelView.getText() == null
                        || modelView.getText().length() == 0) {
                    showToast("请先选择车型");
                    return;
                }
                UiUtils.hideSoftKeyboard(view);
                intent = new Intent(activity, DateActivity.class);
                // Example: years 2015 to 2020 pass both bounds to the picker; a minimum of 0 sends
                // no bounds at all.
                if (minRegYear > 0 & maxRegYear >= minRegYear) {
                    intent.putExtra("minRegYear", minRegYear);
                    intent.putExtra("maxRegYear", maxRegYear);
                }
                intent.putExtra("title", "选择上牌时间");
                intent.putExtra("needShowMore", true);
                startActivityForResult(intent, 4000);
                break;
            case com.privetor.activity.R.id.ll_xslicheng:
                // The whole mileage row focuses the edit box and brings up the keyboard.
                UiUtils.focusAndShowKeyboard(milesEdit);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // rateText is null before initViews; a hidden rate line means the last load failed or
            // had no rate, so a reload is tried.
            if (rateText != null && rateText.getVisibility() == View.GONE) {
                loadAssessCount();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registration in initViews so the bus does not keep delivering events to a
        // destroyed fragment.
        if (EventBus.getDefault()
                .isRegistered(this)) {
            EventBus.getDefault()
                    .unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromVinDiscern(AssessModelInfo info) {
        // Only type 1 results are applied; others leave the form as is.
        if (info.getType() != 1) {
            return;
        }
        seriesId = NumberUtils.toInt(info.getSeries_id());
        brandId = NumberUtils.toInt(info.getBrand_id());
        modelId = NumberUtils.toInt(info.getModel_id());
        modelName = info.getModel_name();
        modelView.setText(modelName);
        minRegYear = info.getMin_reg_year();
        maxRegYear = info.getMax_reg_year();
        // A recognised model resets the date and mileage, as a newly picked model makes both
        // stale.
        clearRegisterDate();
        milesEdit.setText("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again refreshes the count and rate.
        if (!hidden) {
            loadAssessCount();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the waiting valuation across recreation so a share finishing after the app returns
        // can still open it.
        outState.putSerializable("shareInfo", pendingAssessInfo);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the waiting valuation under the same "shareInfo" key used in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            pendingAssessInfo = (BaseAssessInfo) savedInstanceState.getSerializable("shareInfo");
        }
    }

    private void onShareSuccess() {
        showToast("分享成功");
        // A successful share resets the daily counter, so the next valuations are free again up to
        // the limit.
        AssessResultCounter.INSTANCE.resetAssessCount(getActivity());
        // The info is captured before the field is cleared, so the delayed task still opens the
        // right valuation.
        final BaseAssessInfo baseAssessInfo = pendingAssessInfo;
        Runnable task = () -> openAssessResult(baseAssessInfo);
        // The result opens 1000 ms later, posted through the fragment's view.
        getView().postDelayed(task, 1000);
        pendingAssessInfo = null;
    }

    private void shareAssess(SHARE_MEDIA... shareMedia) {
        ShareCompute shareCompute = createShareCompute();
        // Uses the server share text when present, otherwise the built-in text.
        String evalShareText = DataLoader.getOnlineInfo().evalShareText;
        if (!AppUtils.isNotEmpty(evalShareText)) {
            evalShareText = "【优估二手车】独立第三方的车况车价查询服务平台，买车卖车车贷，先查优估！点击下载：https://app.example/app_direct?source=program大数据人工智能定价，快捷查询车辆历史状况！";
        }
        ShareUtils.shareWithListener(getActivity(),
                evalShareText,
                "", "",
                true, shareMedia, shareCompute);

    }

    /**
     * Confirming stores the valuation as pending before sharing, so onShareSuccess can open it
     * later.
     */
    private void showShareDialog(final BaseAssessInfo baseAssessInfo) {
        new DialogBuilder(getActivity())
                .setMessage("分享优估二手车，继续免费估值！")
                .setSureText("去分享").setSureListener(view -> {
            new Track()
                    .addParam("来源", "免费估值查询页")
                    .logEvent("免费估值分享");
            this.pendingAssessInfo = baseAssessInfo;
            // Several platforms share to WEIXIN and WEIXIN_CIRCLE; a single or missing platform
            // list shares to WEIXIN_CIRCLE only.
            if (!hasSinglePlatform()) {
                shareAssess(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
            } else {
                shareAssess(SHARE_MEDIA.WEIXIN_CIRCLE);
            }

        })
                .create().show();
    }

    /**
     * Fetches the evaluation count synchronously and reports the result to messageHandler as
     * MSG_RATE_LOADED with its data or MSG_RATE_FAILED.
     */
    private class LoadAssessCountTask implements Runnable {

        @Override
        public void run() {
            // Skips the fetch when dataLoader is not available yet.
            if (dataLoader == null) {
                return;
            }
            RestResult result = dataLoader.getEvalCount();
            if (result.isSuccess()) {
                messageHandler.obtainMessage(MSG_RATE_LOADED, result.getData()).sendToTarget();
            } else {
                messageHandler.sendEmptyMessage(MSG_RATE_FAILED);
            }
        }
    }
}
