/*
 * Drives a vehicle-history query form. The user enters a 17-character VIN by typing on a custom
 * keyboard, by OCR scan, from a licence photo, or from an order-list event. The user also picks a
 * model, a city, a first-registration date and a mileage. Each new complete VIN is checked through
 * BusinessJumpHelper.checkVin; the check may ask for engine-number and plate rows and records the
 * detected series in vinInfo and lastQueriedVin. submitAssess validates the form against that
 * shared state, and after login it posts an order. The server reply either offers an existing
 * report or starts payment.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.component.DecimalInputWatcher;
import com.privetor.data.BaseJson;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.data.MtncOrder;
import com.privetor.data.OnlineInfo;
import com.privetor.data.TwoInfo;
import com.privetor.data.VinInfo;
import com.caltevio.data.assess.AssessModelInfo;
import com.privetor.data.assess.CarHistoryOrderInfo;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.home.HomeZhugeEvent;
import com.privetor.data.vin.OrderRequiredInfo;
import com.privetor.util.CommonErrorTipHandler;
import com.privetor.util.business.BusinessJumpHelper;
import com.privetor.util.business.RequiredInfoForm;
import com.privetor.util.UiUtils;
import com.privetor.util.AppUtils;
import com.privetor.util.VinKeyboard;
import com.privetor.util.VinClipboardHelper;
import com.privetor.util.DialogBuilder;
import com.privetor.util.EventTracker;
import com.privetor.util.ImageUtil;
import com.privetor.util.JsonUtil;
import com.privetor.util.log.LocationChecks;
import com.ralrevel.price.widget.ClearEditText;
import com.ralrevel.price.widget.VehicleLicensePickShowView;
import com.ralrevel.toc.helper.VehicleLicenseLayoutHelper;
import com.ralrevel.toc.helper.VinLicenseHelper;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.BannerLoader;
import com.ralrevel.toc.module.common_pay.CommonPayLauncher;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.ralrevel.toc.module.orc.VinOcrHelper;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.google.gson.JsonObject;

import app.net.HttpClient;
import app.network.ApiClient;
import app.event.Event.EventType;
import app.extensions.NumberUtils;
import app.plate.keyboard.SoftKeyboardPanel;
import app.plate.keyboard.PlateKeyboard;
import app.plate.keyboard.VisibilityListener;
import app.route.Router;
import app.route.RouteExtKt;
import analytics.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车史评估
 */
public class CarHistoryAssessFragment extends BaseFragment {
    /**
     * Shows VIN progress, check results and check errors; submitAssess reads both its text and its
     * colour when choosing a toast.
     */
    TextView tipView;
    /**
     * Starts checked in initViews, and submitAssess stops while it is unchecked.
     */
    CheckBox agreeCheck;
    View lineView;
    /**
     * Hosts the rows built by RequiredInfoForm.buildRequiredViews; clearCheckItems empties and
     * hides it.
     */
    LinearLayout requiredContainer;
    /**
     * Created in initVinPicker; isLicensePickerShown treats it as present only while it is
     * attached and visible.
     */
    private VehicleLicensePickShowView licensePicker;
    private LinearLayout topLicenseContainer;
    private LinearLayout bottomLicenseContainer;
    private View vinInputView;
    /**
     * Space-free VIN of the last successful check. "-1" is two characters long, so it can never
     * equal a 17-character input, and resetting to it forces the next full VIN to be checked
     * again.
     */
    private String lastQueriedVin = "-1";
    private ImageView maintainIcon;
    private TextView maintainText;
    private TextView errorView;
    /**
     * Message from the last failed VIN check; cleared on success.
     */
    private String errorMsg;  //查询错误信息
    /**
     * Result of the last check or order event: main holds the series name, attach the series id as
     * text, other the brand id, as filled in queryVinInfo.
     */
    private TwoInfo vinInfo = new TwoInfo();

    /**
     * Only inflates the layout; every view lookup and listener happens afterwards in initViews.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_history_assess, container, false);
    }

    /**
     * Finds the views and routes their clicks to onClick, builds the keyboards and engine/plate
     * rows, registers for EventBus, and places the licence picker. The picker step runs last
     * because it needs the two containers looked up just before it.
     */
    @Override
    public void initViews() {
        NaviActivity activity = getNaviActivity();
        loadingDialog = new LoadingDialog(activity);
        rootView.findViewById(com.caltevio.activity.R.id.tv_example).setOnClickListener(this);
        cityView = rootView.findViewById(R.id.qccity);
        brandView = rootView.findViewById(R.id.qcpinpai);
        // Changing the model text rechecks the current VIN, so the recorded series is compared
        // again against the newly chosen one.
        brandView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshVinInfo();
            }
        });
        regDateView = rootView.findViewById(R.id.spshijian);
        requiredContainer = rootView.findViewById(com.caltevio.activity.R.id.ll_requiredContainer);
        // TYPE_NULL keeps the soft keyboard closed; the date only comes back from DateActivity
        // through onActivityResult.
        regDateView.setInputType(InputType.TYPE_NULL);
        errorView = rootView.findViewById(R.id.tv_error);
        mileageEdit = rootView.findViewById(R.id.xslicheng);
        // The handler given here handles what 41 by calling submitAssess.
        mileageEdit.setOnEditorActionListener(new SearchEditorActionListener(messageHandler));
        mileageEdit.addTextChangedListener(new DecimalInputWatcher(mileageEdit));
        mileageEdit.setOnFocusChangeListener(new HintFocusListener());
        vinEdit = rootView.findViewById(com.caltevio.activity.R.id.et_vin);
        // The field has no case in onClick, but a click still runs clearInputFocus there, hiding
        // the engine and plate keyboards.
        vinEdit.setOnClickListener(this);

        vinDeleteIcon = rootView.findViewById(com.caltevio.activity.R.id.vin_del);
        vinDeleteIcon.setOnClickListener(this);

        tipView = rootView.findViewById(com.caltevio.activity.R.id.tv_tip);
        agreeCheck = rootView.findViewById(com.kwad.sdk.R.id.checkbox);
        // The agreement starts accepted; lin_check in onClick toggles it.
        agreeCheck.setChecked(true);
        lineView = rootView.findViewById(R.id.view_line_2);
        rootView.findViewById(com.caltevio.activity.R.id.ll_hide).setOnClickListener(this);
        maintainIcon = rootView.findViewById(com.caltevio.activity.R.id.maintain);
        maintainIcon.setOnClickListener(this);
        maintainText = rootView.findViewById(com.caltevio.activity.R.id.maintain_tv);
        maintainText.setOnClickListener(this);
        rootView.findViewById(com.caltevio.activity.R.id.tv_agreement).setOnClickListener(this);
        rootView.findViewById(com.caltevio.activity.R.id.lin_check).setOnClickListener(this);
        rootView.findViewById(com.caltevio.activity.R.id.iv_vin).setOnClickListener(this);
        rootView.findViewById(R.id.ll_qcpinpai).setOnClickListener(this);
        rootView.findViewById(R.id.ll_qccity).setOnClickListener(this);
        rootView.findViewById(R.id.ll_spshijian).setOnClickListener(this);
        rootView.findViewById(R.id.ll_xslicheng).setOnClickListener(this);
        rootView.findViewById(com.caltevio.activity.R.id.tv_vin).setOnClickListener(this);

        submitButton = rootView.findViewById(com.caltevio.activity.R.id.sell_submit);
        submitButton.setOnClickListener(this);

        // Opens recognition with fromDj 3; fromVinDiscern only acts on AssessModelInfo events
        // whose type is 3.
        rootView.findViewById(R.id.ll_go2_vin).setOnClickListener(view -> {

            // Closes the row keyboards before leaving so they are not left open behind the new
            // screen.
            clearInputFocus();
            EventTracker.trackSimpleEvent("进入车型识别页面", "", "");
            startActivity(new Intent(view.getContext(), VinDiscernActivity.class)//跳转到车型识别页面
                    .putExtra("fromDj", 3)
                    .putExtra("openCamera", true)
            );
        });

        initInputListeners();

        // The registration guard keeps a repeated call from registering twice; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        bottomTipView = rootView.findViewById(com.caltevio.activity.R.id.tv_bottomTip);
        // Prefers the bottom tip from online config and falls back to the string resource when the
        // config or its text is empty.
        OnlineInfo.InsuranceInfo matchInsurance = DataLoader.getOnlineInfo().getCarPriceOrder();
        if (matchInsurance != null && !TextUtils.isEmpty(matchInsurance.getBottomTips())) {
            bottomTipView.setText(matchInsurance.getBottomTips());
        } else {
            bottomTipView.setText(getString(R.string.query_bottom_tips));
        }

        // Drops leftover licence/VIN data before the picker and callback are set up.
        VinLicenseHelper.clearVinData();
        initVinCheckItems();
        topLicenseContainer = rootView.findViewById(R.id.ll_topLicesenContainer);
        bottomLicenseContainer = rootView.findViewById(R.id.ll_bottomLicesenContainer);
        // Must follow the two container lookups above, since layoutPickViewWithHide places the
        // picker into them.
        initVinPicker();
    }

    /**
     * Creates the licence picker, maps each status it reports to the loading dialog, a toast or
     * field updates, places it around the VIN input with layoutPickViewWithHide, and installs
     * LicenseImgStateCallback on VinLicenseHelper.
     */
    private void initVinPicker() {
        if (loadingDialog != null) {
            // Not cancelable, so the user cannot dismiss the dialog while an upload or recognition
            // is running.
            loadingDialog.setCancelable(false);
        }
        licensePicker = new VehicleLicensePickShowView(getActivity(), null, 0);
        // registerPic takes the path for every status, including failure statuses, before the
        // switch runs.
        licensePicker.setImgStateCallBack((status, type, path, vinInfo, recognizeFailed) -> {
            registerPic = path;
            switch (status) {
                // Status 0 shows the dialog with a recognition message when recognizeFailed is
                // set, and an upload message otherwise.
                case 0:
                    if (recognizeFailed) {
                        loadingDialog.setMessage(getResources().getString(R.string.lce_indientying));
                    } else {
                        loadingDialog.setMessage(getResources().getString(R.string.lce_img_uploading));
                    }
                    loadingDialog.showDialog();
                    break;
                case 4:
                    loadingDialog.setMessage(getResources().getString(R.string.lce_indientying));
                    loadingDialog.showDialog();
                    break;
                // Status 2 toasts the matching failure message and closes the dialog.
                case 2:
                    if (recognizeFailed) {
                        showToast(getResources().getString(R.string.lce_ind_failed));
                    } else {
                        showToast(getResources().getString(R.string.lce_img_upload_failed));
                    }
                    loadingDialog.dismissDialog();
                    break;
                // Status 6 stores the plate and engine numbers before setting the VIN. Setting the
                // VIN fires VinTextWatcher, and a full VIN starts a check whose required rows
                // fillCheckItems fills from these fields.
                case 6:
                    loadingDialog.dismissDialog();
                    final String VIN = vinInfo.getVin();
                    plateNo = vinInfo.getPlate_num();
                    engineNo = vinInfo.getEngine_num();
                    vinEdit.setText(VIN);
                    break;
                // Status 5 empties the VIN field and removes the required rows.
                case 5:
                    loadingDialog.dismissDialog();
                    showToast(getResources().getString(R.string.lce_ind_failed));
                    vinEdit.setText("");
                    clearCheckItems();
                    break;
                // Status 3 reveals the VIN input area.
                case 3:
                    showLicenseArea();
                    loadingDialog.dismissDialog();
                    break;
            }
            // The Kotlin callback expects Unit, so null is returned.
            return null;
        });
        vinInputView = rootView.findViewById(R.id.view_vin_input);
        // Uses the same "7" key as isTopStyle in submitAssess and layoutPickView in
        // setUserVisibleHint.
        VehicleLicenseLayoutHelper.layoutPickViewWithHide(topLicenseContainer,
                bottomLicenseContainer,
                vinInputView,
                licensePicker,
                "7");
        // setUserVisibleHint replaces this callback when shown and clears it when hidden.
        VinLicenseHelper.setCallback(new LicenseImgStateCallback());
    }

    private TextView bottomTipView;
    /**
     * Rows currently on screen, as returned by buildRequiredViews. It stays empty until a check
     * asks for extra fields, and submitAssess and createHistoryOrder read it by type "1" (engine)
     * or "2" (plate).
     */
    private List<RequiredInfoForm.RequiredItem> checkItems = new ArrayList<>();
    /**
     * Prebuilt engine and plate rows that buildRequiredViews picks from.
     */
    private List<RequiredInfoForm.RequiredItem> checkLayoutItems = new ArrayList<>();//布局项
    /**
     * Latest engine and plate values from OCR, picker, order event or typing; fillCheckItems
     * copies them into the rows.
     */
    private String engineNo;
    private String plateNo;

    //////   VIN码检验-start//////
    private void initVinCheckItems() {
        // Clearing first keeps a repeated call from adding the two rows twice.
        checkLayoutItems.clear();
        //发动机号
        RelativeLayout engineNoLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_vin_check_item, null);
        ClearEditText engineNoEdt = engineNoLayout.findViewById(R.id.edt_order);
        TextView engineNoTv = engineNoLayout.findViewById(R.id.tv_order_title);
        // The engine row uses SoftKeyboardPanel, while the plate row below uses PlateKeyboard.
        engineNoHelper = new SoftKeyboardPanel(getActivity(), engineNoEdt.getValueEditText());
        engineNoEdt.setEdtGravity(false);
        engineNoEdt.setOnFocusChangeListener(new HintFocusListener());
        // Keeps engineNo equal to what is typed, so a later fillCheckItems writes back the same
        // text.
        engineNoEdt.setContentChangeListener((text, start, before, count) -> {
            engineNo = text.toString();
            return null;
        });
        // The root bar shows again only when all three keyboards are hidden. If the plate keyboard
        // closes while vinFocus is still true, the bar stays hidden.
        engineNoHelper.setVisibilityListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isShow) {
                engineFocus = isShow;
                if (!isShow && !plateFocus && !vinFocus) {
                    setRootBarVisible(!isShow);
                } else {
                    setRootBarVisible(false);
                }
            }
        });
        // Type "1" is the key that submitAssess and createHistoryOrder use to treat this row as
        // the engine number.
        RequiredInfoForm.RequiredItem engineNoItem = new RequiredInfoForm.RequiredItem(engineNoLayout, engineNoEdt.getValueEditText(), engineNoTv, "1", false);
        checkLayoutItems.add(engineNoItem);

        // 车牌号码
        RelativeLayout plateNoLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_vin_check_item, null);
        ClearEditText plateNoEdt = plateNoLayout.findViewById(R.id.edt_order);
        TextView plateNoTv = plateNoLayout.findViewById(R.id.tv_order_title);
        plateNoHelper = new PlateKeyboard(getActivity(), plateNoEdt.getValueEditText());
        plateNoEdt.setEdtGravity(false);
        plateNoEdt.setOnFocusChangeListener(new HintFocusListener());
        // Keeps plateNo in sync with the plate row.
        plateNoEdt.setContentChangeListener((text, start, before, count) -> {
            plateNo = text.toString();
            return null;
        });
        plateNoHelper.setVisibilityListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isShow) {
                plateFocus = isShow;
                if (!isShow && !engineFocus && !vinFocus) {
                    setRootBarVisible(!isShow);
                } else {
                    setRootBarVisible(false);
                }
            }
        });
        // Type "2" marks the plate row; submitAssess also validates its content with
        // RequiredInfoForm.isValidPlate.
        RequiredInfoForm.RequiredItem plateNoItem = new RequiredInfoForm.RequiredItem(plateNoLayout, plateNoEdt.getValueEditText(), plateNoTv, "2", false);
        checkLayoutItems.add(plateNoItem);
    }

    SoftKeyboardPanel engineNoHelper;
    PlateKeyboard plateNoHelper;
    VinKeyboard vinHelper;

    /**
     * Wires the VIN field: the formatting watcher, the custom VIN keyboard with the same root-bar
     * rule as the other keyboards, and a focus listener that hides the hint while editing.
     */
    private void initInputListeners() {
        vinEdit.addTextChangedListener(new VinTextWatcher());
        vinHelper = new VinKeyboard(getActivity(), vinEdit);
        vinHelper.setKeyboardListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isShow) {
                vinFocus = isShow;
                if (!isShow && !plateFocus && !engineFocus) {
                    setRootBarVisible(!isShow);
                } else {
                    setRootBarVisible(false);
                }
            }
        });
        vinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText editText = (EditText) view;
                if (hasFocus) {
                    // The hint is parked in the tag on focus and restored from it on blur; focus
                    // is always gained before it is lost, so the tag is set by then.
                    editText.setTag(editText.getHint().toString());
                    editText.setHint("");
                } else {
                    editText.setHint(editText.getTag().toString());
                }
            }
        });
    }

    /**
     * Normalises VIN text in two passes: unformatted or lowercase text is rewritten, and setText
     * re-enters the watcher, where the now formatted text takes the else branch.
     */
    private class VinTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Rewrites the text through formatVin in uppercase and then restores the caret. The
            // caret is read before setText, which would otherwise move it.
            String careninnumber = charSequence.toString();
            // 以下是格式化VIN显示方式
            if (careninnumber.length() > 0 && (
                    !MaintenanceQueryActivity.Companion.isFormattedVin(careninnumber)
                            || AppUtils.hasLowerCase(careninnumber))) {
                careninnumber = MaintenanceQueryActivity.Companion.formatVin(careninnumber.toUpperCase());
                int cursor = vinEdit.getSelectionStart();
                vinEdit.setText(careninnumber);
                // The caret jumps to the end when the new text is 6, 11 or 16 long with the caret
                // one short, or when it lies beyond the end; otherwise it keeps its old index.
                // Example: length 6 and caret 5 gives selection 6.
                if ((careninnumber.length() == 6 && cursor == 5)
                        || (careninnumber.length() == 11 && cursor == 10)
                        || (careninnumber.length() == 16 && cursor == 15)
                        || cursor >= careninnumber.length()) {
                    vinEdit.setSelection(careninnumber.length());
                } else {
                    vinEdit.setSelection(cursor);
                }
            } else { // 格式合法的VIN
                // Spaces are stripped only for counting and checking; the field keeps the
                // formatted text.
                careninnumber = careninnumber.replaceAll(" ", "");
                if (charSequence.length() == 0) {
                    vinDeleteIcon.setVisibility(View.GONE);
                } else {
                    vinDeleteIcon.setVisibility(View.VISIBLE);
                }
                // The tip is rewritten with the typed count and the remaining count (17 minus
                // length) unless a full VIN equal to lastQueriedVin is shown, so the message of a
                // successful check stays.
                if (!(careninnumber.length() >= 17)
                        || !careninnumber
                        .equals(lastQueriedVin)) {
                    tipView.setText("" + careninnumber.length() + "" + (17 - careninnumber.length()) + "");
                    tipView.setTextColor(0xff666666);
                }
                onVinInputChanged(careninnumber);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every text change reveals the VIN input area.
            showLicenseArea();
        }
    }


    /**
     * Rechecks only once a series is chosen (seriesId non-zero), since the check compares against
     * it.
     */
    private void refreshVinInfo() {
        if (seriesId != 0) {
            queryVinInfo();
        }
    }

    /**
     * Which of the three keyboards is showing; each visibility listener reads the other two.
     */
    boolean vinFocus = false;
    boolean engineFocus = false;
    boolean plateFocus = false;


    /**
     * Toggles the host activity's root_bar and does nothing while the fragment is detached.
     */
    private void setRootBarVisible(boolean visible) {
        if (getActivity() == null) return;
        View view = getActivity().findViewById(R.id.root_bar);
        if (!visible) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }


    ////////Vin码检验-end/////////////
    //提交评估
    private void submitAssess() {
        // The picture is required only in the top layout and only while the picker is visible.
        if (VehicleLicenseLayoutHelper.isTopStyle("7")) {
            boolean isPickViewShow = isLicensePickerShown(licensePicker);
            if (isPickViewShow && TextUtils.isEmpty(registerPic)) {
                showToast("请上传行驶证/登记证");
                return;
            }
        }
        if (AppUtils.isBlank(vinEdit.getText().toString())) {
            showToast("");
            return;
        }
        // Counts without spaces, so a VIN formatted with separators still needs 17 real
        // characters.
        if (vinEdit.getText().toString().replace(" ", "").length() < 17) {
            showToast("");
            return;
        }
        // A must-fill row that is empty shakes and stops. A filled plate row that fails
        // isValidPlate also stops, even when the plate is optional.
        if (checkItems != null) {
            for (RequiredInfoForm.RequiredItem requiredItem : checkItems) {
                boolean mustWrite = requiredItem.getMust();
                String content = requiredItem.getEditText().getText().toString();

                if (mustWrite && TextUtils.isEmpty(content)) {
                    UiUtils.shakeView(requiredItem.getEditText());
                    if (requiredItem.getType().equals("1")) {
                        showToast("请输入发动机号");
                    } else if (requiredItem.getType().equals("2")) {
                        showToast("");
                    }
                    return;
                } else if (requiredItem.getType().equals("2") && !TextUtils.isEmpty(content) && !RequiredInfoForm.isValidPlate(content)) {
                    showToast("");
                    UiUtils.shakeView(requiredItem.getEditText());
                    return;
                }
            }
        }
        // With a series chosen, submission needs no mismatch shown, a stored check result (attach
        // non-empty), a matching series id, and lastQueriedVin equal to the current text. Example:
        // seriesId 123 passes only with attach "123".
        if (seriesId != 0) {//车系选过
            if (errorView.getVisibility() == View.VISIBLE) {//VIN码和车系不匹配
                showToast(errorView.getText().toString());
                return;
            } else {
                if (!AppUtils.isNotEmpty(vinInfo.getAttach())) {//没请求VIN码接口
                    showToast(tipView.getText().toString());
                    return;
                }
                if (!String.valueOf(seriesId).equals(vinInfo.getAttach())) {
                    showToast("车架号识别出的车系与您所选择的不一致，请修改车辆型号或车架号");
                    return;
                }

                // A differing lastQueriedVin means the text changed after the check, so the tip is
                // shaken instead of submitting.
                if (!lastQueriedVin.equals(vinEdit.getText().toString().replace(" ", ""))) {
                    UiUtils.shakeView(tipView);
                    return;
                }

            }
        } else {//未选车系
            if (tipView.getCurrentTextColor() == Color.parseColor("")) {
                showToast(tipView.getText().toString());
            } else {
                showToast("");
                UiUtils.shakeView(brandView);
            }
            return;
        }

        if (!AppUtils.isNotEmpty(cityName)) {
            showToast("请选择所在城市");
            UiUtils.shakeView(cityView);
            return;
        }

        if (regDate.isEmpty()) {
            showToast("请选择首次上牌");
            UiUtils.shakeView(regDateView);
            return;
        }

        if (TextUtils.isEmpty(AppUtils.getTrimmedText(mileageEdit))) {
            showToast("请填写行驶里程");
            UiUtils.shakeView(mileageEdit);
            return;
        }
        if (!agreeCheck.isChecked()) {
            showToast("请同意《用户协议》");
            return;
        }
        // The city is saved before the mileage check below, so it is stored even when the mileage
        // is then rejected.
        final String mCityName = cityName;
        dataLoader.saveCity("AssessFragmentCity", mCityName);//保存评估页选择的城市
        float mileage = AppUtils.parseFloatLimit(AppUtils.getTrimmedText(mileageEdit));

        // Mileage must be above 0 and below 100 and must not end with a dot. "12.5" passes, while
        // "0", "100" and "12." are rejected.
        if ((mileage <= 0f)
                || (mileage >= 100f)
                || AppUtils.getTrimmedText(mileageEdit).endsWith(".")) {
            showToast(getString(R.string.invalid_miles));
            UiUtils.shakeView(mileageEdit);
            return;
        }
        // The order is created only after login; canHaveReport true lets the server report an
        // earlier query.
        LoginHelper.loginWithListener(getContext(), new LoginCallback() {
            @Override
            public void isLogin() {
                createHistoryOrder(true);
            }
        });
    }

    @Override
    public void onTabShown() {
    }

    /**
     * Server path of the uploaded licence picture; sent as register_pic while the picker is shown.
     */
    private String registerPic = "";//记录上传行驶证后返回的path
    /**
     * Set when the error tip returns "1", sent once on the resubmission, and reset on both success
     * and failure.
     */
    private boolean ignoreRegisterPic = false;// 重新提交时忽略行驶证图片
    private int brandId = 0;
    /**
     * 0 means no series chosen. The model result, recognition events and order events set it; VIN
     * OCR resets it to 0.
     */
    private int seriesId = 0;

    /**
     * Receives picture states from VinLicenseHelper. It ignores them when LocationChecks is
     * disabled, when the picker is hidden, or when the type is not "7"; otherwise it uploads,
     * shows progress, stores the result path, or closes the dialog.
     */
    private class LicenseImgStateCallback implements Function4<Integer, String, String, String, Unit> {

        @Override
        public Unit invoke(Integer state, String type, String uploadPath, String resultPath) {
            if (!LocationChecks.isEnabled(getActivity())) return null;
            if (!isLicensePickerShown(licensePicker) || !"7".equals(type)) {
                return null;
            }
            switch (state) {
                case 0:
                    if (isLicensePickerShown(licensePicker)) {
                        licensePicker.uploadImage(uploadPath, false, true);
                    }
                    break;

                case 1:
                    if (isLicensePickerShown(licensePicker)) {
                        loadingDialog.setMessage(getString(R.string.lce_img_uploading));
                        loadingDialog.showDialog();
                    }
                    break;
                // State 3 stores resultPath for submission but displays the local uploadPath.
                case 3:
                    loadingDialog.dismissDialog();
                    registerPic = resultPath;
                    if (isLicensePickerShown(licensePicker)) {
                        licensePicker.loadImage(uploadPath);
                    }
                    break;
                case 2:
                    loadingDialog.dismissDialog();
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Being attached is checked first, because a detached picker can still report VISIBLE.
     */
    private boolean isLicensePickerShown(VehicleLicensePickShowView licencePicker) {
        return licencePicker.getParent() != null && licencePicker.getVisibility() == View.VISIBLE;
    }

    /**
     * Year range of the chosen model; passed to DateActivity only when min is positive and max is
     * at least min.
     */
    private int minRegYear = 0;
    private int maxRegYear = 0;
    private String modelName = "";
    private int modelId = 0;
    private String cityName = "";
    private String regDate = "";
    private TextView regDateView = null;
    private TextView brandView = null;
    private TextView cityView = null;
    private EditText mileageEdit = null;
    /**
     * Only filled from an order-list event; submission reads the field text instead.
     */
    private String mileAge = "";
    private String brandName;
    private String seriesName;

    /**
     * Used when the model changes, because the old date may fall outside the new model's year
     * range.
     */
    private void clearRegDate() {
        regDateView.setText("");
        regDate = "";
    }

    EditText vinEdit;
    ImageView vinDeleteIcon;

    @Override
    public void onFirstVisible() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private static final int MSG_VIN_RESULT = 5;
    /**
     * Returns once detached so the dialog and toasts are not touched without an activity.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            switch (msg.what) {
                case MSG_VIN_RESULT:
                    loadingDialog.dismissDialog();
                    String vinInfoStr = (String) msg.obj;
                    showToast(vinInfoStr);
                    break;
                // What 41 starts the same submission as the submit button.
                case 41://调用提交评估
                    submitAssess();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Request codes match those used in onClick: 4000 date, 5000 model, 6000 city. Results that
     * are not OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case 4000:
                regDate = data.getStringExtra("date");
                regDateView.setText(regDate);
                break;

            case 5000:
                // Brand and series are stored before the null check on modelInfo, so a result
                // without modelInfo still changes the ids but not the shown model.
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
                brandView.setText(modelName);
                EventTracker.getInstance().trackValuationRecord("", seriesName);
                // The date is cleared because the new model may have a different year range.
                clearRegDate();
                break;

            case 6000:
                final String city = data.getStringExtra("cityName");
                if (city == null)
                    return;
                cityName = city;
                cityView.setText(cityName);
                break;
            default:
                break;
        }
    }

    /**
     * When shown, it loads the banner once, reinstalls the licence callback, and lays out the
     * picker if config registerShow is 1 and the picker is detached. When hidden, it removes the
     * callback so picture states are not handled here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!AppUtils.isNotEmpty(bannerUrl)) {
                loadTopBanner();
            }
            VinLicenseHelper.setCallback(new LicenseImgStateCallback());

            if (DataLoader.getOnlineInfo().getCarPriceOrder() != null &&
                    DataLoader.getOnlineInfo().getCarPriceOrder().getRegisterShow() == 1 &&
                    licensePicker.getParent() == null) {
                VehicleLicenseLayoutHelper.layoutPickView(vinInputView,
                        topLicenseContainer, bottomLicenseContainer, licensePicker, "7");
            }
        } else {
            VinLicenseHelper.setCallback(null);
        }
    }

    /**
     * Only passes the VIN field and activity to VinClipboardHelper.checkClipboardForVin.
     */
    public void hideKeyboard() {
        VinClipboardHelper.checkClipboardForVin(vinEdit, getActivity());
    }

    /**
     * 创建车史查询订单
     */
    private void createHistoryOrder(boolean canHaveReport) {
        submitButton.setClickable(false);
        EventTracker.getInstance().trackHistoryPriceStart("");
        loadingDialog.setMessage("");
        loadingDialog.showDialog();
        int city_id = Data.getCityID(cityName);
        float mileageNum = AppUtils.parseFloatLimit(AppUtils.getTrimmedText(mileageEdit));
        Map<String, String> params = new HashMap<>();
        params.put("", vinEdit.getText().toString().replace(" ", ""));

        if (VinLicenseHelper.shouldLogVinPic(vinEdit.getText().toString().trim())) {
            params.put("", VinLicenseHelper.getLicenseModel().getPic_path());
        }

        // Row values are read from the views rather than engineNo or plateNo, so the submitted
        // text is exactly what is shown.
        if (checkItems != null) {
            for (RequiredInfoForm.RequiredItem requiredCheckItem : checkItems) {
                if (requiredCheckItem.getType().equals("1")) {
                    params.put("engine_no", "" + requiredCheckItem.getEditText().getText().toString());
                } else if (requiredCheckItem.getType().equals("2")) {
                    params.put("license_plate", "" + requiredCheckItem.getEditText().getText().toString());
                }
            }
        }
        params.put("brand_id", "" + brandId);
        params.put("series_id", "" + seriesId);
        params.put("model_id", "" + modelId);
        params.put("city_id", "" + city_id);
        params.put("reg_date", regDate);

        params.put("check_license", "1");
        // "0" is sent only when the user picks a new query from the earlier-report dialog.
        params.put("check_report", canHaveReport ? "1" : "0");
        // register_pic is included only while the picker is visible; an empty path is sent as
        // empty text.
        if (isLicensePickerShown(licensePicker)) {
            params.put("register_pic", !TextUtils.isEmpty(registerPic) ? registerPic : "");
        }

        // The mileage is sent as a float string, for example "12.5".
        params.put("mile_age", String.valueOf(mileageNum));
        params.put("ignore_register_pic", ignoreRegisterPic ? "1" : "0");

        HttpClient.fromFragment(this)
                .url("api/inception/order_authorized/vc_history_order_create")
                .post()
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParams(params)
                .enqueue(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) throws Exception {
                        submitButton.setClickable(true);
                        ignoreRegisterPic = false;
                        String json = jsonObject.toString();
                        BaseJson baseJson = AppUtils.parseBaseJson(json);
                        if (baseJson.isStatus()) {
                            MtncOrder data = (MtncOrder) JsonUtil.parseObject(baseJson.getData(), MtncOrder.class);
                            // An order already queried opens the report dialog; otherwise licence
                            // data is cleared and payment starts.
                            if (data.isQuered()) {//已查询过，展示已有报告
                                showHistoryReport(data);
                                loadingDialog.dismissDialog();
                            } else {
                                VinLicenseHelper.clearVinData();//进入支付前清除
                                // The loading dialog stays open until the payment launcher runs
                                // this callback.
                                goToPay(data, () -> {
                                    loadingDialog.dismissDialog();
                                    return null;
                                });
                            }

                        } else {
                            loadingDialog.dismissDialog();
                            // Choice "1" resubmits with ignoreRegisterPic set; choice "2" asks the
                            // picker to re-request permission when it is shown.
                            CommonErrorTipHandler.showErrorTip(getActivity(), jsonObject, "7", s -> {
                                if ("1".equals(s)) {
                                    ignoreRegisterPic = true;
                                    createHistoryOrder(true);
                                } else if ("2".equals(s)) {
                                    if (isLicensePickerShown(licensePicker)) {
                                        licensePicker.requestPermission(false, false);
                                    }
                                }
                                return null;
                            });
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Failure also resets the picture-ignore flag, so it never carries over to
                        // the next submission.
                        ignoreRegisterPic = false;
                        submitButton.setClickable(true);
                        loadingDialog.dismissDialog();
                        showToast(getResources().getString(R.string.network_error_new));
                    }
                });

    }

    /**
     * The dialog cannot be cancelled, so the user must choose: cancel creates a new order with
     * check_report 0, and sure opens the existing report URL.
     */
    private void showHistoryReport(MtncOrder order) {
        new DialogBuilder(getActivity())
                .setCancelText("")
                .setCancelable(false)
                .setCancelListener(view -> {
                    createHistoryOrder(false);
                })
                .setSureText("")
                .setSureListener(view -> {
                    startActivity(new Intent(view.getContext(), SimpleWebViewActivity.class)
                            .putExtra("url", order.getReportUrl()));

                })
                .setMessage("此车架号已于" + order.getUpdateTime() + "查询成功，您可以")
                .create()
                .show();
    }

    /**
     * Once shown, the top divider is hidden too; a second call does nothing.
     */
    private void showLicenseArea() {
        if (vinInputView.getVisibility() != View.VISIBLE) {
            vinInputView.setVisibility(View.VISIBLE);
            topLicenseContainer.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    /**
     * A new 17-character VIN starts a check. A shorter one drops the stored result, shows the
     * where-to-find hints, and resets lastQueriedVin. Longer text, or a VIN equal to the last one
     * checked, changes nothing.
     */
    private void onVinInputChanged(String vinStr) {
        vinStr = vinStr.replaceAll(" ", "");
        if (vinStr.length() == 17 && !vinStr.equals(lastQueriedVin)) {
            tipView.setText("正在查询中，请稍候...");
            tipView.setTextColor(0xff666666);
            queryVinInfo();
        } else if (vinStr.length() < 17) {
            vinInfo.setAttach("");
            vinInfo.setMain("");
            vinInfo.setOther("");
            maintainIcon.setVisibility(View.VISIBLE);
            maintainText.setVisibility(View.VISIBLE);
            lastQueriedVin = "-1";
        }
    }

    /**
     * Copies engineNo and plateNo into the matching rows; it runs right after a check builds them.
     */
    private void fillCheckItems() {
        if (checkItems != null) {
            for (RequiredInfoForm.RequiredItem requiredItem : checkItems) {
                if (requiredItem.getType().equals("1")) {
                    requiredItem.getEditText().setText(engineNo);
                } else if (requiredItem.getType().equals("2")) {
                    requiredItem.getEditText().setText(plateNo);
                }
            }
        }
    }

    /**
     * Sends the current ids and the space-free VIN. The first lambda shows loading; the second
     * updates the tip, the error view, the rows and the stored series.
     */
    private void queryVinInfo() {
        String inputVin = vinEdit.getText().toString() == null ? "" : vinEdit.getText().toString();
        final String vin = inputVin.replace(" ", "");
        BusinessJumpHelper.checkVin(getContext(), String.valueOf(brandId), String.valueOf(seriesId), "7", vin, () -> {
            loadingDialog.showDialog();
            return null;
        }, (success, vinInfo, errorMsg) -> {
            loadingDialog.dismissDialog();
            // With a VIN present, the failure goes to the tip in red and the stored result is
            // dropped, so the next edit checks again. With an empty VIN, errorView shows the
            // errorMsg field.
            if (!success || vinInfo == null) {
                showToast(errorMsg);
                if (AppUtils.isNotEmpty(vin)) {
                    this.errorMsg = errorMsg;
                    errorView.setVisibility(View.GONE);
                    this.vinInfo.setAttach("");
                    this.vinInfo.setMain("");
                    this.vinInfo.setOther("");
                    tipView.setText(this.errorMsg);
                    tipView.setTextColor(0xffff4433);
                    lastQueriedVin = "-1";
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(this.errorMsg);
                }
            } else {
                // A non-empty required list builds rows and fills them from engineNo and plateNo;
                // an empty or missing list removes any rows.
                List<OrderRequiredInfo> required = vinInfo.getRequired();
                if (required != null && required.size() >= 1) {
                    tipView.setText("需要补充以下内容");
                    checkItems = RequiredInfoForm.buildRequiredViews(getActivity(), requiredContainer, checkLayoutItems, required);
                    lineView.setVisibility(View.VISIBLE);
                    fillCheckItems();
                } else {
                    clearCheckItems();
                }

                errorMsg = "";
                tipView.setText(vinInfo.getMsg());
                tipView.setTextColor(0xff666666);
                errorView.setVisibility(View.GONE);
                if (vinInfo.getBasicInfo() != null) {
                    this.vinInfo.setMain(vinInfo.getBasicInfo().getSeriesName());
                    this.vinInfo.setAttach(vinInfo.getBasicInfo().getSeriesId());
                    this.vinInfo.setOther(vinInfo.getBasicInfo().getBrandId());
                }
                // Recorded only on success; submitAssess requires it to equal the current text.
                lastQueriedVin = vin;

                maintainIcon.setVisibility(View.GONE);
                maintainText.setVisibility(View.GONE);

                // If the field no longer holds 17 characters when the reply arrives, focus returns
                // to it.
                if (vinEdit.getText().toString().replaceAll(" ", "").length() != 17) {
                    vinEdit.requestFocus();
                }
                // A mismatch shows only when a series is chosen, the recognised id differs, and a
                // series name came back.
                if (0 != seriesId && !String.valueOf(seriesId).equals(this.vinInfo.getAttach()) && AppUtils.isNotEmpty(this.vinInfo.getMain())) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText("车架号识别出的车系为" + this.vinInfo.getMain() + "与您所选择的不一致，请修改车辆型号或车架号");
                } else {
                    errorView.setVisibility(View.GONE);
                }
            }
            return null;
        });
    }


    /**
     * Passes order VIN, id and price to the payment launcher; the callback closes the loading
     * dialog.
     */
    private void goToPay(MtncOrder order, Function0<Unit> callback) {
        EventTracker.trackSimpleEvent("进入车史支付页面", "", "");
        CommonPayLauncher.startPayment(getActivity(), false, order.getVin(), "", order.getOrder_id(), order.getPrice(), null, null, null, null, callback);
    }

    /**
     * 清除动态布局
     */
    private void clearCheckItems() {
        lineView.setVisibility(View.GONE);
        for (RequiredInfoForm.RequiredItem requiredItem : checkItems) {
            requiredItem.getEditText().setText("");
        }
        engineNo = "";
        plateNo = "";
        requiredContainer.removeAllViews();
        requiredContainer.setVisibility(View.GONE);
        checkItems.clear();
    }

    /**
     * Clears row focus and hides the engine and plate keyboards; the VIN keyboard is left as is.
     */
    private void clearInputFocus() {
        if (checkItems != null) {
            for (RequiredInfoForm.RequiredItem requiredItem : checkItems) {
                requiredItem.getEditText().clearFocus();
            }
        }
        if (engineNoHelper != null) {
            engineNoHelper.hidePanel();
        }
        if (plateNoHelper != null) {
            plateNoHelper.hideKeyboard();
        }
    }

    private TextView submitButton;

    /**
     * Every click first runs clearInputFocus, even for ids without a case below.
     */
    @Override
    public void onClick(View view) {
        final FragmentActivity activity = getActivity();
        clearInputFocus();
        switch (view.getId()) {
            case com.caltevio.activity.R.id.iv_vin:
                new Track().addParam("", "")
                        .logEvent("");
                // start wipes rows, VIN, picture and picker before scanning. A recognised VIN
                // resets brand and series to 0 so the model must be chosen again, and its text
                // then goes through VinTextWatcher.
                VinOcrHelper.requestPermissionsAndScan(getActivity(), "7", "", new VinOcrHelper.ScanCallback() {

                    @Override
                    public void onVinRecognized(VinInfo info) {
                        engineNo = info.getEngine_num();
                        plateNo = info.getPlate_num();
                        brandId = 0;
                        seriesId = 0;
                        brandView.setText("");
                        vinEdit.setText(info.getVin());
                        loadingDialog.dismissDialog();
                    }

                    @Override
                    public void onRecognizeError(String errorMsg, String uploadPath, String photoPath) {
                        loadingDialog.dismissDialog();
                        showToast(errorMsg);
                        if (isLicensePickerShown(licensePicker)) {
                            if (TextUtils.isEmpty(photoPath)) {
                                licensePicker.uploadImage(uploadPath, false, true);
                            } else {
                                CarHistoryAssessFragment.this.registerPic = photoPath;
                                licensePicker.loadImage(uploadPath);
                            }
                        }
                    }

                    @Override
                    public void start() {
                        clearCheckItems();
                        vinEdit.setText("");
                        loadingDialog.setMessage("正在识别，请稍候...");
                        loadingDialog.showDialog();
                        registerPic = "";
                        licensePicker.reset();
                    }
                });
                break;
            case com.caltevio.activity.R.id.lin_check:
                if (agreeCheck.isChecked()) {
                    agreeCheck.setChecked(false);
                } else {
                    agreeCheck.setChecked(true);
                }
                break;

            case com.caltevio.activity.R.id.sell_submit://车史评估按钮
                submitAssess();
                break;
            case R.id.ll_xslicheng:
                UiUtils.focusAndShowKeyboard(mileageEdit);
                break;
            case R.id.ll_spshijian:
                // A model must be chosen first, because its year range limits the date picker.
                if (brandView.getText() == null || brandView.getText().length() == 0) {
                    showToast("");
                    return;
                }
                Intent timeIntent = new Intent(activity, DateActivity.class);
                if ((minRegYear > 0) & (maxRegYear >= minRegYear)) {
                    timeIntent.putExtra("minRegYear", minRegYear);
                    timeIntent.putExtra("maxRegYear", maxRegYear);
                }
                timeIntent.putExtra("title",
                        "选择上牌时间");
                timeIntent.putExtra("needShowMore", true);
                startActivityForResult(timeIntent,
                        4000);
                break;
            case R.id.ll_qccity:
                Intent citySelector = new Intent();
                citySelector.setClass(activity,
                        GetAllCityActivity.class);
                citySelector.putExtra("getAll", false);
                startActivityForResult(citySelector,
                        6000);
                break;
            case R.id.ll_qcpinpai:
                final Intent brandSelector = new Intent();
                final HashMap<String, String> NewCarSearchMap = new HashMap<>();
                // When both brand and series came from a check, the selector is preset with them
                // and the series name.
                if (!AppUtils.isBlank(vinInfo.getOther())
                        && !AppUtils.isBlank(vinInfo.getAttach())) {
                    NewCarSearchMap.put("brand", vinInfo.getOther());
                    NewCarSearchMap.put("series", vinInfo.getAttach());
                    NewCarSearchMap.put("series_name", vinInfo.getMain());
                    brandSelector.putExtra("NewCarSearchMap", NewCarSearchMap);
                }
                brandSelector.setClass(getActivity(),
                        CarSelectorActivity.class);
                brandSelector.putExtra("category", "default");
                brandSelector.putExtra("carSelectLevel",
                        3);
                startActivityForResult(brandSelector,
                        5000);
                break;
            // Both the icon and its text open the same help link.
            case com.caltevio.activity.R.id.maintain:
            case com.caltevio.activity.R.id.maintain_tv:
                AppUtils.openLink(DataLoader.getServerURL() + "", getContext(), "车架号在哪找", false);
                break;
            case com.caltevio.activity.R.id.ll_hide:
                vinEdit.clearFocus();
                break;
            case com.caltevio.activity.R.id.vin_del:
                vinEdit.setText("");
                break;
            case com.caltevio.activity.R.id.tv_example:
                AppUtils.openLink(DataLoader.getCarHisExampleURL(), getActivity(), "", false);
                break;
            case com.caltevio.activity.R.id.tv_agreement:
                Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                intent.putExtra("url", DataLoader.getServerURL() + "");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            clearInputFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        vinEdit.clearFocus();
    }

    /**
     * Sticky, so an event posted before registration still arrives; removing it stops redelivery.
     * Rows and picker are reset, then the fields are refilled. engineNo and plateNo come first so
     * a check started by setText can fill them. A city id of 0 keeps the current city. Any
     * exception ends the fill part-way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void fromOrderList(EventType type) {
        if (type == null) return;
        if (type != EventType.HISTORY_TO_CAR_HIS_ASSESS) return;
        try {
            EventBus.getDefault().removeStickyEvent(type);
            clearCheckItems();
            licensePicker.reset();

            CarHistoryOrderInfo value = (CarHistoryOrderInfo) type.getValue();
            if (value == null) return;

            engineNo = value.getEngineNo();
            plateNo = value.getLicensePlate();
            vinEdit.setText(value.getVin());
            if (NumberUtils.toInt(value.getCityId()) != 0) {
                cityName = Data.getCityName(NumberUtils.toInt(value.getCityId()));
            }
            regDateView.setText(regDate = value.getRegDate());
            cityView.setText(cityName);
            mileageEdit.setText(mileAge = value.getMileAge());
            brandView.setText(value.getSeriesName());
            brandId = NumberUtils.toInt(value.getBrandId());
            seriesId = NumberUtils.toInt(value.getSeriesId());
            // Setting attach and other lets the series check in submitAssess and the selector
            // preset use the order's ids.
            vinInfo.setAttach(value.getSeriesId());
            vinInfo.setOther(value.getBrandId());
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the recognised model and VIN only for type 3 events, and resets the date, mileage,
     * rows and picker for the new car.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromVinDiscern(AssessModelInfo vinModel) {
        if (vinModel.getType() != 3) return;
        seriesId = NumberUtils.toInt(vinModel.getSeries_id());
        brandId = NumberUtils.toInt(vinModel.getBrand_id());
        modelId = NumberUtils.toInt(vinModel.getModel_id());
        modelName = vinModel.getModel_name();
        brandView.setText(modelName);
        minRegYear = vinModel.getMin_reg_year();
        maxRegYear = vinModel.getMax_reg_year();
        vinEdit.setText(vinModel.getVin());
        clearRegDate();
        mileageEdit.setText("");
        clearCheckItems();
        licensePicker.reset();
    }

    /**
     * After the network recovers, a chosen series triggers a recheck, and the text is run through
     * onVinInputChanged again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventType eventType) {
        if (eventType == EventType.NEWWORK_RECOVER_4HOMEFRAGMENT) {
            refreshVinInfo();
            String vinStr = vinEdit.getText().toString();
            onVinInputChanged(vinStr);
        }
    }

    private String bannerUrl = null;

    /**
     * Uses only the first banner. Storing bannerUrl stops setUserVisibleHint from loading again,
     * and a click routes to the link, demanding login when need_login is 1 and passing tracking
     * value when present.
     */
    public void loadTopBanner() {
        HashMap<String, String> params = new HashMap<>();
        params.put("position", "history_pricing_top");
        BannerLoader.loadBanners(getContext(), params, bannerInfo -> {
            List<BannerInfo.BannerBean> banners = bannerInfo.getHistory_pricing_top();
            if (banners != null && banners.size() > 0) {
                ImageView bannerImage = rootView.findViewById(com.caltevio.activity.R.id.iv_head);

                BannerInfo.BannerBean bannerBean = banners.get(0);
                bannerUrl = bannerBean.getImage_url();
                String link = bannerBean.getLink();
                ImageUtil.loadWithOptions(bannerUrl, bannerImage, ImageUtil.ImageOptionsFactory.forResource(R.drawable.precision_pricing_image_nor));
                if (AppUtils.isNotEmpty(link)) {
                    bannerImage.setOnClickListener(v -> {
                        clearInputFocus();
                        HomeZhugeEvent event = bannerBean.getEvent();
                        if (event != null && bannerBean.getEvent().notNulll()) {
                            bannerBean.getEvent().oneZhugeTrack();
                            RouteExtKt.goLoginCheckedWith(Router.navigator.from(getActivity()).path(link), bannerBean.getNeed_login() == 1, bannerBean.getEvent().getValue());
                        } else {
                            RouteExtKt.goLoginCheckedWith(Router.navigator.from(getActivity()).path(link), bannerBean.getNeed_login() == 1, null);
                        }
                    });
                }
            }
            return null;
        });
    }
}
