/*
 * Runs a car-owner loan application form: it checks fields while the user types and again on
 * submit, then posts the application from a background thread. Each input has a TextChangeWatcher
 * that messages the handler, and the handler recolours the submit button through
 * refreshSubmitState. Field texts and the intent holding the chosen car are kept in static fields,
 * so a form that was not submitted is refilled the next time the activity is created. finish()
 * saves these fields and may ask whether to keep a draft, and clearSavedForm wipes them.
 * submitLoan validates the fields in screen order, maps each selector's text back to its numeric
 * value and calls dataLoader.addLoan, then reports the outcome through handler message codes
 * MSG_NOTICE, 0 and 15.
 */
package com.caltevio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.component.HintFocusListener;
import com.privetor.component.TextChangeWatcher;
import com.privetor.component.LoadingDialog;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.caltevio.data.SelectorItem;
import com.privetor.util.DialogBuilder;
import com.privetor.util.AppUtils;
import com.privetor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.NoFragmentActivity;

public class LoanSheetActivity extends NoFragmentActivity {
    /**
     * Success code sent from the submit thread. The handler also uses the literal codes 0 for a
     * failure carrying a server message and 15 for closing after the notice dialog.
     */
    private static final int MSG_NOTICE = 1;

    private EditText nameField, ageField, telField, idNumField, yearsField, monthsField, salaryField;
    private TextView salaryWayView, fundView, securityView, modelNameView, carTypeView;
    private EditText quotaField, durationField;
    private TextView submitView;
    /**
     * Set only when a success message is handled. Once true, finish() skips the draft prompt and
     * clears the saved form instead of keeping it.
     */
    private boolean submitted;
    /**
     * One dialog is shared by all four choice rows. Each time a row opens it, onClick replaces the
     * title, the adapter contents and the list's item click listener.
     */
    private Dialog selectorDialog;
    private TextView selectorTitleView;
    private ListView selectorList;
    private ArrayAdapter<SelectorItem> selectorAdapter;
    /**
     * Each item pairs a shown text with the value sent to the server. submitLoan finds the value
     * by matching text, so texts within one list must be distinct.
     */
    private List<SelectorItem> salaryPayOptions = new ArrayList<>();
    private List<SelectorItem> yesNoOptions = new ArrayList<>();
    private List<SelectorItem> carTypeOptions = new ArrayList<>();

    // Form input kept across activity instances until it is submitted or cleared
    private static Intent savedIntent;
    private static String savedName, savedAge, savedTel, savedIdNum, savedYears, savedMonths, savedSalary;
    private static String savedSalaryWay, savedFund, savedSecurity, savedCarType, savedQuota, savedDuration;
    /**
     * modelId of 0 or less means no car is chosen, which keeps submit blocked. cityCode and
     * channel are read from the current launch intent, not from savedIntent, so no earlier
     * instance carries them over.
     */
    private int modelId, cityCode;
    private String channel;

    /**
     * Built as a field, so it is bound to the looper of the thread that creates the activity, the
     * main thread. This lets the submit thread hand results back for UI work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Drops messages that arrive after the activity started finishing, for example a
            // network reply that lands after the user has left.
            if (isFinishing()) {
                return;
            }
            switch (message.what) {
                // Re-evaluates the submit button colour whenever a watched field changes.
                case TextChangeWatcher.MSG_TEXT_CHANGED:
                    refreshSubmitState();
                    break;

                case MSG_NOTICE:
                    // Set before the dialog or the finish call. The finish() that follows then
                    // clears the saved form and skips the draft prompt.
                    submitted = true;
                    // The notice dialog appears only once per stored flag. The key defaults to
                    // "true", is saved as "false" right after showing, and later successes just
                    // toast and close.
                    if (Boolean.parseBoolean(dataLoader.load(LoanSheetActivity.this, "show_loan_notice", "true"))) {
                        Dialog dialog = new DialogBuilder(LoanSheetActivity.this)
                                .setMessage("您已成功提交贷款申请，请等待客服致电。")
                                .setTitle("贷款成功").hideCancel().setSureText("我知道了").create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the notice posts code 15 instead of finishing here, so
                                // the activity closes from the handler once the dialog is gone.
                                handler.sendEmptyMessage(15);
                            }
                        });
                        dialog.show();
                        dataLoader.save(LoanSheetActivity.this, "show_loan_notice", "false");
                    } else {
                        showToastMessage("贷款申请已提交");
                        finish();
                    }
                    // The loading dialog was created in submitLoan before the thread started. Both
                    // the success and failure branches dismiss it.
                    loadingDialog.dismissDialog();
                    break;

                // Failure path: obj holds the server's message string. submitted stays false, so
                // the form stays open and can be sent again.
                case 0:
                    showToastMessage((String) message.obj);
                    loadingDialog.dismissDialog();
                    break;

                case 15:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_detail);
        initTitleBar("车主贷款", R.drawable.left_arrow, 0);
        // Clicks on these rows and on the back arrow go to this activity's onClick.
        findViewById(R.id.btn_title_left).setOnClickListener(this);
        findViewById(R.id.lin_salary_way).setOnClickListener(this);
        findViewById(R.id.lin_fund).setOnClickListener(this);
        findViewById(R.id.lin_security).setOnClickListener(this);

        findViewById(R.id.lin_car).setOnClickListener(this);
        findViewById(R.id.lin_car_type).setOnClickListener(this);

        nameField = (EditText) findViewById(R.id.et_name);
        // Refills the field from the static draft. The watcher is added afterwards, so restoring
        // the text does not post change messages.
        nameField.setText(savedName);
        // This watcher overrides onTextChanged to test only the newly inserted characters. For
        // example, typing one letter after two existing characters gives start 2 and count 1, so
        // just that letter is checked.
        nameField.addTextChangedListener(new TextChangeWatcher(handler) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String chanage = s.subSequence(start, start + count).toString();
                if (!AppUtils.isChinese(chanage)) {
                    showToastMessage("只能输入汉字");
                }
            }
        });
        nameField.setOnFocusChangeListener(new HintFocusListener());

        ageField = (EditText) findViewById(R.id.et_age);
        ageField.setText(savedAge);
        ageField.addTextChangedListener(new TextChangeWatcher(handler));
        ageField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                String age = ageField.getText().toString().trim();
                // Warns only when the field loses focus with some text in it. An empty field is
                // left to submitLoan, which shows its own prompt.
                if (!hasFocus && age.length() > 0 && !AppUtils.isValidAge(age)) {
                    showToastMessage("年龄必须在18到100之间");
                }
            }
        });

        telField = (EditText) findViewById(R.id.et_tel);
        telField.setText(savedTel);
        telField.addTextChangedListener(new TextChangeWatcher(handler));
        telField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                String tel = telField.getText().toString();
                if (!hasFocus && tel.length() > 0 && !AppUtils.isMobilePhone(tel)) {
                    showToastMessage("手机号码不正确");
                }
            }
        });

        idNumField = (EditText) findViewById(R.id.et_id_num);
        idNumField.setText(savedIdNum);
        idNumField.addTextChangedListener(new TextChangeWatcher(handler));
        idNumField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                String idNum = idNumField.getText().toString();
                if (!hasFocus && idNum.length() > 0 && !AppUtils.isValidIdCard(idNum)) {
                    showToastMessage("身份证号码不正确");
                }
            }
        });

        yearsField = (EditText) findViewById(R.id.et_year);
        yearsField.setText(savedYears);
        yearsField.addTextChangedListener(new TextChangeWatcher(handler));
        yearsField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                // Only the upper bound is checked on blur. The lower bound of 0 is enforced by
                // refreshSubmitState and submitLoan.
                int inputYear = AppUtils.toIntLimit(yearsField.getText().toString());
                if (!hasFocus && inputYear > 99) {
                    showToastMessage("工作年数应在0～99之间");
                }
            }
        });

        monthsField = (EditText) findViewById(R.id.et_month);
        monthsField.setText(savedMonths);
        monthsField.addTextChangedListener(new TextChangeWatcher(handler));
        monthsField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                int inputMonth = AppUtils.toIntLimit(monthsField.getText().toString());
                if (!hasFocus && inputMonth > 11) {
                    showToastMessage("工作月数应在0～11之间");
                }
            }
        });

        salaryField = (EditText) findViewById(R.id.et_salary);
        salaryField.setText(savedSalary);
        salaryField.addTextChangedListener(new TextChangeWatcher(handler));
        salaryField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                int inputSalary = AppUtils.toIntLimit(salaryField.getText().toString());
                // Values of 0 or less give no toast here, so an empty field stays quiet on blur.
                // submitLoan still rejects anything below 1000.
                if (!hasFocus && inputSalary > 0 && (inputSalary < 1000 || inputSalary > 999999)) {
                    showToastMessage("月收入要求在1000～999999之间");
                }
            }
        });

        salaryWayView = (TextView) findViewById(R.id.tv_salary_way);
        salaryWayView.setText(savedSalaryWay);
        salaryWayView.addTextChangedListener(new TextChangeWatcher(handler));
        fundView = (TextView) findViewById(R.id.tv_fund);
        fundView.setText(savedFund);
        fundView.addTextChangedListener(new TextChangeWatcher(handler));
        securityView = (TextView) findViewById(R.id.tv_security);
        securityView.setText(savedSecurity);
        securityView.addTextChangedListener(new TextChangeWatcher(handler));
        carTypeView = (TextView) findViewById(R.id.tv_car_type);
        carTypeView.setText(savedCarType);
        carTypeView.addTextChangedListener(new TextChangeWatcher(handler));

        quotaField = (EditText) findViewById(R.id.et_quota);
        quotaField.setText(savedQuota);
        quotaField.addTextChangedListener(new TextChangeWatcher(handler));
        quotaField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                int inputQuota = AppUtils.toIntLimit(quotaField.getText().toString());
                // Only the upper bound is checked on blur. The minimum of 1 is enforced by
                // refreshSubmitState and submitLoan.
                if (!hasFocus && inputQuota > 99999999) {
                    showToastMessage("贷款额度要求在1～99999999之间");
                }
            }
        });

        durationField = (EditText) findViewById(R.id.et_duration);
        durationField.setText(savedDuration);
        durationField.addTextChangedListener(new TextChangeWatcher(handler));
        durationField.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                int inputDur = AppUtils.toIntLimit(durationField.getText().toString());
                // As with quota, only the maximum of 999 is checked here. The minimum of 1 is left
                // to the submit checks.
                if (!hasFocus && inputDur > 999) {
                    showToastMessage("贷款期限要求在1～999之间");
                }
            }
        });

        submitView = (TextView) findViewById(R.id.loan_submit);
        submitView.setOnClickListener(this);

        // The selector dialog is built once per activity and reused for every choice row. Only its
        // title and list change between uses.
        selectorDialog = new Dialog(this, R.style.CustomDialog);
        selectorDialog.setContentView(R.layout.selector_result_dialog);
        // The title id comes from a different R class than the other views in this dialog.
        selectorTitleView = (TextView) selectorDialog.findViewById(com.branerio.permission.R.id.tv_title);
        selectorList = (ListView) selectorDialog.findViewById(R.id.list);
        selectorAdapter = new ArrayAdapter<SelectorItem>(this, R.layout.selecotr_dialog_item);
        selectorList.setAdapter(selectorAdapter);
        selectorDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorDialog.dismiss();
            }
        });

        // Keeps an intent saved by an earlier instance, so a car picked before leaving is
        // restored. The current launch intent is used only when nothing is saved, for example
        // after clearSavedForm.
        if (savedIntent == null) {
            savedIntent = getIntent();
        }
        // The car can arrive in two ways: as modelId and modelName extras, or as a serialized
        // ModelInfo. If neither is present, modelId stays 0.
        modelId = savedIntent.getIntExtra("modelId", 0);
        modelNameView = (TextView) findViewById(R.id.tv_car);
        if (modelId > 0) {
            modelNameView.setText(savedIntent.getStringExtra("modelName"));
        } else {
            ModelInfo modelInfo = (ModelInfo) savedIntent.getSerializableExtra("modelInfo");
            if (modelInfo != null) {
                modelNameView.setText(modelInfo.getName());
                modelId = modelInfo.getId();
            }
        }
        // The watcher is added after the car name is restored, following the same pattern as the
        // other fields.
        modelNameView.addTextChangedListener(new TextChangeWatcher(handler));

        channel = getIntent().getStringExtra("channel");
        cityCode = getIntent().getIntExtra("cityCode", 0);

        // The values 1 to 4 are sent as salary_pay_form.
        salaryPayOptions.add(new SelectorItem("银行代发", 1));
        salaryPayOptions.add(new SelectorItem("转账工资", 2));
        salaryPayOptions.add(new SelectorItem("现金发放", 3));
        salaryPayOptions.add(new SelectorItem("自由职业收入", 4));

        // Shared by the fund and security choices. 1 is sent for the first item and 2 for the
        // second.
        yesNoOptions.add(new SelectorItem("是", 1));
        yesNoOptions.add(new SelectorItem("否", 2));

        // These values, 2 and 3, are sent as car_type.
        carTypeOptions.add(new SelectorItem("未抵押", 2));
        carTypeOptions.add(new SelectorItem("已抵押", 3));

        // Sets the button colour once for the restored values, because restoring the text did not
        // go through the watchers.
        refreshSubmitState();
    }

    @Override
    public void onClick(View view) {
        // Used only by the car selector branch. The other branches ignore it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_title_left:
                finish();
                break;

            case R.id.lin_car_type:
                selectorTitleView.setText("请选择车产抵押状况");
                selectorAdapter.clear();
                selectorAdapter.addAll(carTypeOptions);
                selectorDialog.show();
                // Replaces the shared list's listener so a tap fills this row's view.
                // refreshSubmitState is also called directly right after setText.
                selectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        carTypeView.setText(selectorAdapter.getItem(pos).getText());
                        refreshSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;

            case R.id.lin_car:
                intent.setClass(this, CarSelectorActivity.class);
                intent.putExtra("category", "loan");
                intent.putExtra("carSelectLevel", 3);
                // Request code 5000 is matched in onActivityResult. Level 3 and category "loan"
                // are passed to the selector.
                startActivityForResult(intent, 5000);
                break;

            case R.id.loan_submit:
                submitLoan();
                break;

            case R.id.lin_salary_way:
                selectorTitleView.setText("请选择工资发放形式");
                selectorAdapter.clear();
                selectorAdapter.addAll(salaryPayOptions);
                selectorDialog.show();
                selectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        salaryWayView.setText(selectorAdapter.getItem(pos).getText());
                        refreshSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;

            case R.id.lin_fund:
                selectorTitleView.setText("请选择是否连续半年缴纳公积金");
                selectorAdapter.clear();
                selectorAdapter.addAll(yesNoOptions);
                selectorDialog.show();
                selectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        fundView.setText(selectorAdapter.getItem(pos).getText());
                        refreshSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;

            case R.id.lin_security:
                selectorTitleView.setText("请选择是否连续半年缴纳社保");
                selectorAdapter.clear();
                selectorAdapter.addAll(yesNoOptions);
                selectorDialog.show();
                selectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        securityView.setText(selectorAdapter.getItem(pos).getText());
                        refreshSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent intent) {
        // A cancelled or failed result leaves the previous car choice and savedIntent as they
        // were.
        if (resCode == RESULT_OK) {
            switch (reqCode) {
                case 5000:
                    // The whole result replaces savedIntent, so the brandId, seriesId, milesStr
                    // and registerDate read at submit time come from this result. modelId changes
                    // only if a ModelInfo extra is present.
                    savedIntent = intent;
                    ModelInfo modelInfo = (ModelInfo) intent.getSerializableExtra("modelInfo");
                    if (modelInfo != null) {
                        modelNameView.setText(modelInfo.getName());
                        modelId = modelInfo.getId();
                    }
                    refreshSubmitState();
                    break;
            }
        }
    }

    /**
     * Applies the same range rules as submitLoan to every field and paints the button orange when
     * all pass, otherwise text4. It changes only the colour: the button stays clickable, and
     * submitLoan validates again.
     */
    public void refreshSubmitState() {
        if (AppUtils.isChinese(nameField.getText().toString())
                && AppUtils.isValidAge(ageField.getText().toString())
                && AppUtils.isMobilePhone(telField.getText().toString())
                && AppUtils.isValidIdCard(idNumField.getText().toString())
                && AppUtils.toIntLimit(yearsField.getText().toString()) >= 0
                && AppUtils.toIntLimit(yearsField.getText().toString()) <= 99
                && AppUtils.toIntLimit(monthsField.getText().toString()) >= 0
                && AppUtils.toIntLimit(monthsField.getText().toString()) <= 11
                && AppUtils.toIntLimit(salaryField.getText().toString()) >= 1000
                && AppUtils.toIntLimit(salaryField.getText().toString()) <= 999999
                && AppUtils.isNotEmpty(salaryWayView.getText().toString())
                && AppUtils.isNotEmpty(fundView.getText().toString())
                && AppUtils.isNotEmpty(securityView.getText().toString())
                && modelId > 0
                && AppUtils.isNotEmpty(carTypeView.getText().toString())
                && AppUtils.toIntLimit(quotaField.getText().toString()) >= 1
                && AppUtils.toIntLimit(quotaField.getText().toString()) <= 99999999
                && AppUtils.toIntLimit(durationField.getText().toString()) >= 1
                && AppUtils.toIntLimit(durationField.getText().toString()) <= 999) {
            submitView.setBackgroundColor(getResources().getColor(R.color.orange));
        } else {
            submitView.setBackgroundColor(getResources().getColor(R.color.text4));
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure with a toast and a shake of
     * that view. When all pass, it shows a loading dialog and sends the request on a new thread,
     * which captures the final locals.
     */
    private void submitLoan() {
        final String name = nameField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(name)) {
            showToastMessage("请输入姓名");
            UiUtils.shakeView(nameField);
            return;
        } else if (!AppUtils.isChinese(name)) {
            showToastMessage("姓名必须为汉字");
            UiUtils.shakeView(nameField);
            return;
        }
        final String age = ageField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(age)) {
            showToastMessage("请输入年龄");
            UiUtils.shakeView(ageField);
            return;
        } else if (!AppUtils.isValidAge(age)) {
            showToastMessage("年龄必须在18到100之间");
            UiUtils.shakeView(ageField);
            return;
        }
        final String tel = telField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(tel)) {
            showToastMessage("请输入手机号码");
            UiUtils.shakeView(telField);
            return;
        } else if (!AppUtils.isMobilePhone(tel)) {
            showToastMessage("请输入正确的11位手机号码");
            UiUtils.shakeView(telField);
            return;
        }
        final String idNum = idNumField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(idNum)) {
            showToastMessage("请输入身份证号码");
            UiUtils.shakeView(idNumField);
            return;
        } else if (!AppUtils.isValidIdCard(idNum)) {
            showToastMessage("请输入正确的18位身份证号码");
            UiUtils.shakeView(idNumField);
            return;
        }
        String workYears = yearsField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(workYears)) {
            showToastMessage("请输入工作年数");
            UiUtils.shakeView(yearsField);
            return;
        }
        // A non-empty text is converted here, for example "5" gives 5, then checked against 0 to
        // 99.
        final int years = AppUtils.toIntLimit(workYears);
        if (years < 0 || years > 99) {
            showToastMessage("工作年数应在0～99之间");
            UiUtils.shakeView(yearsField);
            return;
        }

        String workMonth = monthsField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(workMonth)) {
            showToastMessage("请输入工作月数");
            UiUtils.shakeView(monthsField);
            return;
        }
        final int months = AppUtils.toIntLimit(workMonth);
        if (months < 0 || months > 11) {
            showToastMessage("工作月数应在0～11之间");
            UiUtils.shakeView(monthsField);
            return;
        }

        final String salary = salaryField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(salary)) {
            showToastMessage("请输入月收入");
            UiUtils.shakeView(salaryField);
            return;
        }
        // For example, "800" gives 800, which is below 1000 and so is rejected with a toast.
        int inputSalary = AppUtils.toIntLimit(salary);
        if (inputSalary < 1000 || inputSalary > 999999) {
            showToastMessage("月收入要求在1000～999999之间");
            UiUtils.shakeView(salaryField);
            return;
        }

        final String salaryWay = salaryWayView.getText().toString().trim();
        if (!AppUtils.isNotEmpty(salaryWay)) {
            showToastMessage("请选择工资发放形式");
            UiUtils.shakeView(salaryWayView);
            return;
        }

        final String fund = fundView.getText().toString().trim();
        if (!AppUtils.isNotEmpty(fund)) {
            showToastMessage("请选择是否连续半年缴纳公积金");
            UiUtils.shakeView(fundView);
            return;
        }
        final String security = securityView.getText().toString().trim();
        if (!AppUtils.isNotEmpty(security)) {
            showToastMessage("请选择是否连续半年缴纳社保");
            UiUtils.shakeView(securityView);
            return;
        }
        // modelId is set only through onCreate or onActivityResult, never typed by the user.
        if (modelId <= 0) {
            showToastMessage("请选择名下车产");
            UiUtils.shakeView(modelNameView);
            return;
        }

        final String carType = carTypeView.getText().toString().trim();
        if (!AppUtils.isNotEmpty(carType)) {
            showToastMessage("请选择车产抵押状况");
            UiUtils.shakeView(carTypeView);
            return;
        }

        final String quota = quotaField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(quota)) {
            showToastMessage("请输入贷款额度");
            UiUtils.shakeView(quotaField);
            return;
        }
        int inputQuota = AppUtils.toIntLimit(quota);
        if (inputQuota < 1 || inputQuota > 99999999) {
            showToastMessage("贷款额度要求在1～99999999之间");
            UiUtils.shakeView(quotaField);
            return;
        }
        final String duration = durationField.getText().toString().trim();
        if (!AppUtils.isNotEmpty(duration)) {
            showToastMessage("请输入贷款期限");
            UiUtils.shakeView(durationField);
            return;
        }
        int inputDur = AppUtils.toIntLimit(duration);
        if (inputDur < 1 || inputDur > 999) {
            showToastMessage("贷款期限要求在1～999之间");
            UiUtils.shakeView(durationField);
            return;
        }
        // loadingDialog is not declared in this class. A new instance is assigned on each submit,
        // and the handler dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中");
        loadingDialog.showDialog();
        // The network call runs off the main thread. Its outcome returns only as a handler
        // message, so all UI changes happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                // Appending "" turns the int into a decimal string. With no cityCode extra, this
                // sends "0".
                map.put("city", cityCode + "");
                map.put("contact_tel", tel);
                map.put("customer_name", name);
                map.put("age", age);
                // Brand and series come from savedIntent, so they reflect the last car selector
                // result or the launch intent. A missing extra sends "0".
                map.put("brand", savedIntent.getIntExtra("brandId", 0) + "");
                map.put("series", savedIntent.getIntExtra("seriesId", 0) + "");
                map.put("model", modelId + "");
                String mileage = savedIntent.getStringExtra("milesStr");
                String regDate = savedIntent.getStringExtra("registerDate");
                // A mileage extra marks the application as coming from an evaluation, which adds
                // mile and reg_date and sets source android_eval. Otherwise source is
                // android_loan.
                if (AppUtils.isNotEmpty(mileage)) {
                    map.put("mile", mileage);
                    map.put("reg_date", regDate);
                    map.put("source", "android_eval");
                } else {
                    map.put("source", "android_loan");
                }

                map.put("loan_channels", channel);
                map.put("money", quota);
                map.put("month", duration);
                map.put("c_id", idNum);
                // Turns the shown text back into its value. If no text matches, the car_type key
                // is left out of the map.
                for (SelectorItem item : carTypeOptions) {
                    if (item.getText().equals(carType)) {
                        map.put("car_type", item.getValue().toString());
                        break;
                    }
                }
                map.put("month_salary", salary);
                for (SelectorItem item : salaryPayOptions) {
                    if (item.getText().equals(salaryWay)) {
                        map.put("salary_pay_form", item.getValue().toString());
                        break;
                    }
                }
                // Sends total working months. For example, 3 years and 5 months gives 3 * 12 + 5 =
                // 41.
                map.put("work_license", (years * 12 + months) + "");
                for (SelectorItem item : yesNoOptions) {
                    if (item.getText().equals(fund)) {
                        map.put("is_fund", item.getValue().toString());
                        break;
                    }
                }
                // Looks up the same yes/no list as is_fund, but matches the security text.
                for (SelectorItem item : yesNoOptions) {
                    if (item.getText().equals(security)) {
                        map.put("is_security", item.getValue().toString());
                        break;
                    }
                }
                RestResult result = dataLoader.addLoan(map);
                // Success posts MSG_NOTICE. Failure posts code 0 carrying the server message,
                // which the handler shows as a toast.
                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_NOTICE).sendToTarget();
                } else {
                    handler.obtainMessage(0, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Confirm keeps the static draft, and cancel clears it. Both call super.finish() so the
     * overridden finish() does not run and prompt again.
     */
    private void showSaveDraftDialog() {
        new DialogBuilder(this).setMessage("是否需要暂时保存表单信息？")
                .setTitle("提示").setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoanSheetActivity.super.finish();
            }
        }).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSavedForm();
                LoanSheetActivity.super.finish();
            }
        }).create().show();
    }

    /**
     * Unless a submit succeeded, copies every field into the statics. If any of them has text, it
     * shows the draft prompt and returns without closing. With all fields empty, or after success,
     * it clears the saved form and closes.
     */
    @Override
    public void finish() {
        if (!submitted) {
            savedName = nameField.getText().toString();
            savedAge = ageField.getText().toString();
            savedTel = telField.getText().toString();
            savedIdNum = idNumField.getText().toString();
            savedYears = yearsField.getText().toString();
            savedMonths = monthsField.getText().toString();
            savedSalary = salaryField.getText().toString();
            savedSalaryWay = salaryWayView.getText().toString();
            savedFund = fundView.getText().toString();
            savedSecurity = securityView.getText().toString();
            savedCarType = carTypeView.getText().toString();
            savedQuota = quotaField.getText().toString();
            savedDuration = durationField.getText().toString();
            if (AppUtils.isNotEmpty(this.savedName)
                    || AppUtils.isNotEmpty(this.savedAge)
                    || AppUtils.isNotEmpty(this.savedTel)
                    || AppUtils.isNotEmpty(this.savedIdNum)
                    || AppUtils.isNotEmpty(this.savedYears)
                    || AppUtils.isNotEmpty(this.savedMonths)
                    || AppUtils.isNotEmpty(this.savedSalary)
                    || AppUtils.isNotEmpty(this.savedSalaryWay)
                    || AppUtils.isNotEmpty(this.savedFund)
                    || AppUtils.isNotEmpty(this.savedSecurity)
                    || AppUtils.isNotEmpty(this.savedCarType)
                    || AppUtils.isNotEmpty(this.savedQuota)
                    || AppUtils.isNotEmpty(this.savedDuration)) {
                // Returning here leaves the activity open. It closes only when the user answers
                // the prompt.
                showSaveDraftDialog();
                return;
            }
        }
        clearSavedForm();
        super.finish();
    }

    /**
     * Resets every saved text to "" and savedIntent to null. The next onCreate then starts from an
     * empty form and reads the car from its own launch intent.
     */
    public static void clearSavedForm() {
        savedName = "";
        savedAge = "";
        savedTel = "";
        savedIdNum = "";
        savedYears = "";
        savedMonths = "";
        savedSalary = "";
        savedSalaryWay = "";
        savedFund = "";
        savedSecurity = "";
        savedIntent = null;
        savedCarType = "";
        savedQuota = "";
        savedDuration = "";
    }

    @Override
    public String getPageName() {
        // Fixed name this activity reports for itself.
        return "车主贷款二级页面";
    }
}
