/*
 * Runs a car-loan screen with three jobs: it computes a down payment and monthly cost from the car
 * price and two picked options, it walks the user through a server-supplied questionnaire that the
 * server scores into a percentage, and it sends a loan application with a phone number. Data flows
 * from the launching Intent into fields in setupViews, from the network into questionBank and
 * examStatus in loadData, and from radio selections into each question's picked answer id. Start,
 * test, result and network-error panels are swapped by toggling visibility, and the next button's
 * text decides what a click on it does. Scoring and applying need login: loginForResult is called
 * first, and onActivityResult resumes the interrupted step.
 */
package com.caltevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.caltevio.component.NetHintView;
import com.caltevio.component.RadioGroup;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.caltevio.data.InstallmentBuyAnswerBean;
import com.caltevio.data.InstallmentBuyResultBean;
import com.caltevio.data.InstallmentIsRequestBean;
import com.privetor.data.QuestionBankResuleBean;
import app.network.ApiClient;
import com.privetor.util.Analytics;
import com.privetor.util.DialogBuilder;
import com.privetor.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.NoFragmentActivity;
import com.privetor.util.AppUtils;

public class InstallmentBuyActivity extends NoFragmentActivity {
    /**
     * Every field bound with BindView is injected by ButterKnife.bind in onCreate, so none of
     * these views may be touched before that call.
     */
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    ImageButton icon2;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.bottom_visibility)
    View bottomVisibility;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.car_name)
    TextView carName;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.text_change)
    TextView textChange;
    @BindView(R.id.change_text1)
    TextView changeText1;
    @BindView(R.id.change_text2)
    LinearLayout changeText2;
    @BindView(R.id.change_text3)
    TextView changeText3;
    @BindView(R.id.top_visibility)
    View topVisibility;

    @BindView(R.id.installment_buy_start)
    LinearLayout installmentBuyStart;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.installment_buy_test)
    LinearLayout installmentBuyTest;
    @BindView(R.id.ib_test_two_radiogroup)
    RadioGroup ibTestTwoRadiogroup;
    @BindView(R.id.ib_test_four_radiogroup)
    RadioGroup ibTestFourRadiogroup;
    @BindView(R.id.ib_test_above)
    TextView ibTestAbove;
    @BindView(R.id.ib_test_next)
    TextView ibTestNext;
    @BindView(R.id.content)
    LinearLayout content;
    @BindView(R.id.tv_first)
    TextView tvFirst;
    @BindView(R.id.lin_first)
    LinearLayout linFirst;
    @BindView(R.id.tv_loan_year)
    TextView tvLoanYear;
    @BindView(R.id.lin_loan_year)
    LinearLayout linLoanYear;
    @BindView(R.id.tv_month_cost)
    TextView tvMonthCost;
    @BindView(R.id.tv_first_price)
    TextView tvFirstPrice;
    @BindView(R.id.tv_good)
    TextView tvGood;
    @BindView(R.id.tv_request)
    TextView tvRequest;
    @BindView(R.id.visibility1)
    LinearLayout visibility1;
    @BindView(R.id.headerRl)
    RelativeLayout headerRl;
    @BindView(R.id.installment_buy_result)
    LinearLayout installmentBuyResult;
    @BindView(R.id.tv_restart)
    TextView tvRestart;
    @BindView(R.id.visibility_apply)
    TextView visibilityApply;
    @BindView(R.id.tv_apply)
    TextView tvApply;
    @BindView(R.id.tv_percent)
    TextView tvPercent;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.netHintView)
    NetHintView netHintView;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.tv_badmes)
    TextView tv_badmes;
    @BindView(R.id.bad_network)
    RelativeLayout badNetwork;
    @BindView(R.id.ib_test_title)
    TextView ibTestTitle;
    @BindView(R.id.ib_test_titlename)
    TextView ibTestTitlename;
    @BindView(R.id.ib_rg2_rb1)
    RadioButton ibRg2Rb1;
    @BindView(R.id.ib_rg2_rb2)
    RadioButton ibRg2Rb2;
    @BindView(R.id.ib_rg4_rb1)
    RadioButton ibRg4Rb1;
    @BindView(R.id.ib_rg4_rb2)
    RadioButton ibRg4Rb2;
    @BindView(R.id.ib_rg4_rb3)
    RadioButton ibRg4Rb3;
    @BindView(R.id.ib_rg4_rb4)
    RadioButton ibRg4Rb4;
    @BindView(R.id.iv_cha)
    ImageView ivCha;
    @BindView(R.id.remark_edit)
    EditText remarkEdit;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Request codes passed to loginForResult; onActivityResult switches on them to decide whether
     * to reopen the apply dialog or to submit the questionnaire once login is done.
     */
    private static final int REQUEST_LOGIN_APPLY = 10;
    private static final int REQUEST_LOGIN_EVALUATE = 11;
    /**
     * Price in units of ten thousand yuan: it is shown with a 万 suffix and multiplied by 10000 in
     * updateCost. It is only read from the Intent on the CarBasicInfoActivity entry path and
     * otherwise stays 0.
     */
    private double carPrice;
    private String cityName;
    /**
     * Kept as a field so the anonymous cancel and item listeners can dismiss it; each
     * showPickerPopup call replaces it with a new window.
     */
    private PopupWindow popupWindow;
    /**
     * Null until a question-bank response parses, and set back to null by resetTest. Each question
     * bean inside it stores its own picked answer id, so replacing the bank discards every earlier
     * pick.
     */
    private QuestionBankResuleBean questionBank;
    /**
     * One-based position in the question list: reads use get(questionIndex - 1), and a value equal
     * to the list size marks the last question.
     */
    private int questionIndex = 1;
    private String carId;
    /**
     * Taken from the exam-check response; when true, the result panel with the server's loan rate
     * is shown instead of the start panel.
     */
    private boolean hasSubmittedAnswers;
    /**
     * Written inside the zip combiner in loadAllData and read afterwards in that chain's onNext on
     * the main thread.
     */
    private InstallmentIsRequestBean examStatus;
    /**
     * These flags stop a second dialog of the same kind from opening while one is shown; each
     * dialog's dismiss listener clears its flag.
     */
    private boolean applyDialogShowing = false;
    private boolean resultDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_buy);
        // Binding must come before setupViews, which sets text and visibility on bound views, and
        // loadData runs last so the network results decide which panel ends up visible.
        ButterKnife.bind(this);
        setupViews();
        loadData();
    }

    private void setupViews() {
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setImageResource(R.drawable.nav_phone_black);
        // Maps the checked button id back to that button's displayed text, because selectAnswer
        // finds the answer bean by matching its content against this text.
        ibTestTwoRadiogroup.setOnCheckedChangeListener(new RadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                String answerTitle = "";
                if (i == ibRg2Rb1.getId()) {
                    answerTitle = ibRg2Rb1.getText().toString();
                } else if (i == ibRg2Rb2.getId()) {
                    answerTitle = ibRg2Rb2.getText().toString();
                }
                selectAnswer(answerTitle);
            }
        });
        ibTestFourRadiogroup.setOnCheckedChangeListener(new RadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Ids that are not positive are ignored, so clearing the four-option group does
                // not call selectAnswer.
                if (i > 0) {
                    String answerTitle = "";
                    if (i == ibRg4Rb1.getId()) {
                        answerTitle = ibRg4Rb1.getText().toString();
                    } else if (i == ibRg4Rb2.getId()) {
                        answerTitle = ibRg4Rb2.getText().toString();
                    } else if (i == ibRg4Rb3.getId()) {
                        answerTitle = ibRg4Rb3.getText().toString();
                    } else if (i == ibRg4Rb4.getId()) {
                        answerTitle = ibRg4Rb4.getText().toString();
                    }
                    selectAnswer(answerTitle);
                }
            }
        });
        Intent intent = getIntent();
        String lastClassName = intent.getStringExtra("last_class_name");
        cityName = intent.getStringExtra("city");
        // The caller's class name passed as an extra selects one of two layouts. Names not listed
        // leave the layout exactly as inflated.
        switch (lastClassName) {
            // Calculator mode: shows the car name, price and city plus the down-payment and
            // loan-term pickers, and hides the top and bottom sections used by the home entry.
            case "CarBasicInfoActivity":
                title.setText(getResources().getString(R.string.installmentbuy));
                content.setVisibility(View.VISIBLE);
                topVisibility.setVisibility(View.GONE);
                bottomVisibility.setVisibility(View.GONE);
                visibility1.setVisibility(View.VISIBLE);
                visibilityApply.setVisibility(View.GONE);
                textChange.setText("在线评估下款额度");
                changeText1.setVisibility(View.VISIBLE);
                changeText2.setVisibility(View.VISIBLE);
                changeText3.setText("*提高贷款额度或贷款审批通过率，可咨询二手车直卖网金融顾问");
                carName.setText(intent.getStringExtra("carName"));
                carPrice = intent.getDoubleExtra("price", 0);
                if (carPrice <= 0) finish();
                price.setText(carPrice + "万");
                city.setText(cityName);
                carId = intent.getStringExtra("carId");
                // These defaults must be in place before updateCost, which parses both texts. The
                // 30% and 3年 pair is also the one combination that makes tvGood visible.
                tvFirst.setText("30%");
                tvLoanYear.setText("3年");
                updateCost();
                String brandName =intent.getStringExtra("brandName");
                String carSeries =intent.getStringExtra("carSeries");
                String carLevel =intent.getStringExtra("carLevel");
                String carPrices =intent.getStringExtra("carPrice");
                // The flag extra only picks which entry label is sent to trackLoanEntry; any other
                // value sends no entry event.
                String flag = intent.getStringExtra("flag");
                if(flag.equals("CarDetailActivity")){
                    Analytics.getInstance().trackLoanEntry(brandName, carLevel, carSeries, carPrices, cityName, "底部贷款买车按钮");
                }else if(flag.equals("carBaseInfoFragment")){
                    Analytics.getInstance().trackLoanEntry(brandName, carLevel, carSeries, carPrices, cityName, "二手车直卖网速贷功能条入口");
                }

                break;
            // Home and assessment mode: the calculator is hidden and the direct-apply button is
            // shown instead. The price extra is not read here, so carPrice stays 0.
            case "HomeFragment":
            case "AssessResultActivity":
                title.setText("分期购车");
                content.setVisibility(View.GONE);
                topVisibility.setVisibility(View.VISIBLE);
                bottomVisibility.setVisibility(View.VISIBLE);
                visibility1.setVisibility(View.GONE);
                visibilityApply.setVisibility(View.VISIBLE);
                textChange.setText("在线评估审批通过率");
                changeText1.setVisibility(View.GONE);
                changeText2.setVisibility(View.GONE);
                changeText3.setText("*提高贷款审批通过率，可咨询二手车直卖网金融顾问");
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.icon1, R.id.icon2, R.id.lin_first, R.id.lin_loan_year, R.id.tv_apply, R.id.tv_request, R.id.tv_commit, R.id.tv_start, R.id.bad_network, R.id.tv_restart, R.id.ib_test_above, R.id.ib_test_next, R.id.visibility_apply})
    @Override
    public void onClick(View view) {
        // ButterKnife routes all the ids listed in the OnClick annotation here, and the switch
        // dispatches on the clicked view's id.
        switch (view.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.icon2:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call. startActivity throws when no app handles the intent, and the
                // catch turns that into a toast.
                new DialogBuilder(this)   //弹拨号框点确定拨号方法
                        .setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                        .setTitle("咨询二手车直卖网金融顾问")
                        .setSureListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                        Uri.parse("tel:" + DataLoader.getTel()));
                                try {
                                    startActivity(phoneIntent);
                                } catch (Exception e) {
                                    Toast toast = Toast.makeText(InstallmentBuyActivity.this, "未找到系统拨号页面", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }
                        )
                        .create().show();
                break;
            case R.id.lin_first:
                // Options must stay in the form of an integer followed by % (or by 年 for the term
                // below), because updateCost strips that suffix and calls Integer.parseInt on the
                // rest.
                showPickerPopup(getResources().getString(R.string.loan_first), Arrays.asList("0%", "30%", "40%", "50%"), tvFirst);
                MobclickAgent.onEvent(this, "installment_firstpay");
                break;
            case R.id.lin_loan_year:
                showPickerPopup(getResources().getString(R.string.loan_year), Arrays.asList("1年", "2年", "3年"), tvLoanYear);
                MobclickAgent.onEvent(this, "installment_years");
                break;
            case R.id.tv_request:
                MobclickAgent.onEvent(this, "installment_call");
                // Same confirm-then-dial dialog as the header phone icon, with an extra analytics
                // event recorded before it opens.
                new DialogBuilder(this)   //弹拨号框点确定拨号方法
                        .setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                        .setTitle("咨询二手车直卖网金融顾问")
                        .setSureListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                        Uri.parse("tel:" + DataLoader.getTel()));
                                try {
                                    startActivity(phoneIntent);
                                } catch (Exception e) {
                                    Toast toast = Toast.makeText(InstallmentBuyActivity.this, "未找到系统拨号页面", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }
                        )
                        .create().show();
                break;
            case R.id.tv_start:
                MobclickAgent.onEvent(this, "installment_test");
                Analytics.getInstance().trackEvaluateEvent("开始评估");
                // Shows the question at the current index, which is 1 after a fresh load or reset.
                // It does nothing while questionBank is still null.
                showQuestion();
                break;
            case R.id.bad_network:
                // Tapping the network-error panel repeats the whole initial load, taking the
                // logged-in or logged-out path as before.
                loadData();
                break;
            case R.id.tv_restart:
                MobclickAgent.onEvent(this, "installment_tested_retest");
                resetTest();
                break;
            case R.id.tv_apply:
                MobclickAgent.onEvent(this, "installment_apply");
                // A logged-out user is sent to login with REQUEST_LOGIN_APPLY, and
                // onActivityResult opens the apply dialog if login succeeds.
                if (getCar300App().isLoggedIn()) {
                    showApplyDialog();
                } else {
                    loginForResult(REQUEST_LOGIN_APPLY);
                    com.privetor.util.Analytics.getInstance().trackLogin("分期购车方案页面马上申请登录");
                }
                break;
            case R.id.visibility_apply:
                MobclickAgent.onEvent(this, "installment_tested_apply");
                if (getCar300App().isLoggedIn()) {
                    showApplyDialog();
                    Analytics.getInstance().trackApplyEvent("开始申请");
                } else {
                    loginForResult(REQUEST_LOGIN_APPLY);
                    com.privetor.util.Analytics.getInstance().trackLogin("分期购车页面直接申请登录");
                }
                break;
            case R.id.tv_commit:
                Analytics.getInstance().trackApplyEvent("开始申请");
                // Submits the phone number typed into the result panel. Whether this view can be
                // clicked at all is managed by the TextWatcher added in setupRemarkInput.
                if (!AppUtils.isEmpty(remarkEdit.getText().toString())) {
                    submitApplication(remarkEdit.getText().toString());
                }
                break;
            case R.id.ib_test_above:
                // Steps back one question and redraws it, which also restores that question's
                // earlier pick.
                if (questionIndex > 0) {
                    questionIndex--;
                    showQuestion();
                }
                break;
            case R.id.ib_test_next:
                // The button's current text is its state: updateNavButtons sets it to the login
                // prompt, check-now or next label. The click is matched against those same string
                // resources, so any label change must be made in both places.
                String nextClick = ibTestNext.getText().toString();
                if (nextClick.equalsIgnoreCase(getResources().getString(R.string.question_check_after_Login))) {
                    loginForResult(REQUEST_LOGIN_EVALUATE);
                } else if (nextClick.equalsIgnoreCase(getResources().getString(R.string.question_check_now))) {
                    Analytics.getInstance().trackEvaluateEvent("评估完成");
                    submitAnswers();
                } else if (nextClick.equalsIgnoreCase(getResources().getString(R.string.question_next))) {
                    questionIndex++;
                    showQuestion();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the start panel and fetches a new question bank. Because picks live inside the
     * old bank's beans, dropping it is what clears the previous answers.
     */
    private void resetTest() {
        questionIndex = 1;
        installmentBuyStart.setVisibility(View.VISIBLE);
        installmentBuyTest.setVisibility(View.GONE);
        installmentBuyResult.setVisibility(View.GONE);
        badNetwork.setVisibility(View.GONE);
        questionBank = null;
        loadQuestionBank();
    }

    /**
     * Draws the current question. Two answers use the two-button group. Three answers use the
     * four-button group with the fourth made INVISIBLE, so it keeps its space. Four answers fill
     * that group. Any other count leaves the groups as they were.
     */
    private void showQuestion() {
        if (questionBank == null || !isQuestionIndexValid()) {
            return;
        }
        QuestionBankResuleBean.QuestionBean questionBean = questionBank.getQuestion_list().get(questionIndex - 1);
        installmentBuyStart.setVisibility(View.GONE);
        installmentBuyTest.setVisibility(View.VISIBLE);
        installmentBuyResult.setVisibility(View.GONE);
        badNetwork.setVisibility(View.GONE);
        ibTestTitle.setText("共" + questionBank.getQuestion_list().size() + "题");
        ibTestTitlename.setText(questionIndex + "." + questionBean.getQuestion_name());
        ArrayList<QuestionBankResuleBean.AnswerBean> answerList = questionBean.getAnswers();
        int size = answerList.size();
        if (size == 2) {
            ibTestTwoRadiogroup.setVisibility(View.VISIBLE);
            ibTestFourRadiogroup.setVisibility(View.GONE);
            ibRg2Rb1.setText(answerList.get(0).getAnswer_content());
            ibRg2Rb2.setText(answerList.get(1).getAnswer_content());
        } else if (size == 3) {
            ibTestTwoRadiogroup.setVisibility(View.GONE);
            ibTestFourRadiogroup.setVisibility(View.VISIBLE);
            ibRg4Rb4.setVisibility(View.INVISIBLE);
            ibRg4Rb1.setText(answerList.get(0).getAnswer_content());
            ibRg4Rb2.setText(answerList.get(1).getAnswer_content());
            ibRg4Rb3.setText(answerList.get(2).getAnswer_content());
        } else if (size == 4) {
            ibTestTwoRadiogroup.setVisibility(View.GONE);
            ibTestFourRadiogroup.setVisibility(View.VISIBLE);
            ibRg4Rb4.setVisibility(View.VISIBLE);
            ibRg4Rb1.setText(answerList.get(0).getAnswer_content());
            ibRg4Rb2.setText(answerList.get(1).getAnswer_content());
            ibRg4Rb3.setText(answerList.get(2).getAnswer_content());
            ibRg4Rb4.setText(answerList.get(3).getAnswer_content());
        }
        // Runs after the button texts are set, so the restored check state and the next button's
        // label match the question now on screen.
        checkPickedAnswer(size, questionBean);
        updateNavButtons();
    }

    /**
     * Clears the group, then checks the button whose position matches the answer with the stored
     * picked id, compared ignoring case. For example, if the second answer's id was picked, the
     * second button is checked; if nothing was picked, every button stays unchecked.
     */
    private void checkPickedAnswer(int size, QuestionBankResuleBean.QuestionBean questionBean) {
        ArrayList<QuestionBankResuleBean.AnswerBean> answerList = questionBean.getAnswers();
        if (size == 2) {
            ibTestTwoRadiogroup.clearCheck();
            ibRg2Rb1.setChecked(false);
            ibRg2Rb2.setChecked(false);
            for (int i = 0; i < answerList.size(); i++) {
                QuestionBankResuleBean.AnswerBean answerBean = answerList.get(i);
                if (answerBean.getAnswer_id().equalsIgnoreCase(questionBean.getPickedAnswerId())) {
                    if (i == 0) {
                        ibRg2Rb1.setChecked(true);
                    } else if (i == 1) {
                        ibRg2Rb2.setChecked(true);
                    }
                    break;
                }
            }
        } else if (size == 3 || size == 4) {
            ibTestFourRadiogroup.clearCheck();
            ibRg4Rb1.setChecked(false);
            ibRg4Rb2.setChecked(false);
            ibRg4Rb3.setChecked(false);
            ibRg4Rb4.setChecked(false);
            for (int i = 0; i < answerList.size(); i++) {
                QuestionBankResuleBean.AnswerBean answerBean = answerList.get(i);
                if (answerBean.getAnswer_id().equalsIgnoreCase(questionBean.getPickedAnswerId())) {
                    if (i == 0) {
                        ibRg4Rb1.setChecked(true);
                    } else if (i == 1) {
                        ibRg4Rb2.setChecked(true);
                    } else if (i == 2) {
                        ibRg4Rb3.setChecked(true);
                    } else if (i == 3) {
                        ibRg4Rb4.setChecked(true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The previous button is hidden on question 1. The next button gets the check-now label on the
     * last question when logged in, the login label on the last question when logged out, and the
     * next label otherwise. In each case it is orange and clickable only when the current question
     * has a pick; otherwise it is grey and not clickable. With 5 questions, index 5 and no login,
     * it reads as the login prompt.
     */
    private void updateNavButtons() {
        if (questionIndex == 1) {
            ibTestAbove.setVisibility(View.GONE);
        } else if (questionIndex > 1) {
            ibTestAbove.setVisibility(View.VISIBLE);
        }
        if (isQuestionIndexValid()) {
            if (questionIndex == questionBank.getQuestion_list().size()) {
                ibTestNext.setVisibility(View.VISIBLE);
                if (isLoggedIn()) {
                    ibTestNext.setText(getResources().getString(R.string.question_check_now));
                    if (isCurrentAnswered()) {
                        ibTestNext.setClickable(true);
                        ibTestNext.setTextColor(getResources().getColor(R.color.yellow_ff9702));
                    } else {
                        ibTestNext.setClickable(false);
                        ibTestNext.setTextColor(getResources().getColor(R.color.text4));
                    }
                } else {
                    ibTestNext.setText(getResources().getString(R.string.question_check_after_Login));
                    if (isCurrentAnswered()) {
                        ibTestNext.setClickable(true);
                        ibTestNext.setTextColor(getResources().getColor(R.color.yellow_ff9702));
                    } else {
                        ibTestNext.setClickable(false);
                        ibTestNext.setTextColor(getResources().getColor(R.color.text4));
                    }
                }
            } else {
                ibTestNext.setText(getResources().getString(R.string.question_next));
                if (isCurrentAnswered()) {
                    ibTestNext.setClickable(true);
                    ibTestNext.setTextColor(getResources().getColor(R.color.yellow_ff9702));
                } else {
                    ibTestNext.setClickable(false);
                    ibTestNext.setTextColor(getResources().getColor(R.color.text4));
                }
            }
        }
    }

    /**
     * True while questionIndex does not go past the list size. It reads questionBank directly,
     * with no null check of its own.
     */
    private boolean isQuestionIndexValid() {
        return questionIndex <= questionBank.getQuestion_list().size();
    }

    /**
     * A question counts as answered once its bean holds a non-empty picked answer id, which
     * selectAnswer sets.
     */
    private boolean isCurrentAnswered() {
        if (!isQuestionIndexValid()) return false;
        QuestionBankResuleBean.QuestionBean questionBean = questionBank.getQuestion_list().get(questionIndex - 1);
        return !AppUtils.isEmpty(questionBean.getPickedAnswerId());
    }

    /**
     * Finds the answer whose content equals the clicked button's text, ignoring case. The first
     * match wins, so two answers with the same text always store the first one's id. The nav
     * buttons are then refreshed so the next button can turn clickable.
     */
    private void selectAnswer(String answerTitle) {
        QuestionBankResuleBean.QuestionBean questionBean = questionBank.getQuestion_list().get(questionIndex - 1);
        ArrayList<QuestionBankResuleBean.AnswerBean> answerList = questionBean.getAnswers();
        for (int i = 0; i < answerList.size(); i++) {
            QuestionBankResuleBean.AnswerBean answerBean = answerList.get(i);
            if (answerBean.getAnswer_content() != null && answerBean.getAnswer_content().equalsIgnoreCase(answerTitle)) {
                questionBean.setPickedAnswerId(answerBean.getAnswer_id());
                break;
            }
        }
        updateNavButtons();
    }

    private void submitAnswers() {
        HashMap<String, String> params = new HashMap<>();
        if (questionBank != null) {
            // Sends all picked ids in the single form getAnswerIds produces. Nothing is requested
            // when no bank is loaded.
            params.put("answers", questionBank.getAnswerIds());
            ApiClient.request(true, ApiClient.BASE_URL, "loan_exam/loanExam_authorized/submit_answers", params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            parseResponse((com.google.gson.JsonObject) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        private void parseResponse(com.google.gson.JsonObject json) {
                            final InstallmentBuyAnswerBean bean = new Gson().fromJson(json, new TypeToken<InstallmentBuyAnswerBean>() {
                            }.getType());
                            // A missing status is treated like true. The score string is read as a
                            // percentage of the car price: with carPrice 10 and score "80", the
                            // money shown is 10 × 80 / 100 = 8, formatted by formatTwoDecimals.
                            // The result panel then replaces the test panel.
                            if (bean.getStatus() == null || bean.getStatus()) {
                                String loan_rate = bean.getScores();
                                tvPercent.setText(loan_rate + "%");
                                tvMoney.setText(AppUtils.formatTwoDecimals(carPrice * (Double.valueOf(loan_rate) / 100.0)));
                                installmentBuyStart.setVisibility(View.GONE);
                                installmentBuyTest.setVisibility(View.GONE);
                                installmentBuyResult.setVisibility(View.VISIBLE);
                                badNetwork.setVisibility(View.GONE);
                                setupRemarkInput();
                            }
                        }
                    });
        }
    }

    /**
     * A flat surcharge rate that updateCost applies once to the whole loan, however many years it
     * runs: 8% when there is no down payment, 6% otherwise.
     */
    private float getInterestRate(int firstPercent) {
        return firstPercent == 0 ? 0.08f : 0.06f;
    }

    /**
     * Recomputes the figures from the two picker texts and carPrice. With carPrice 10, 30% and 3年:
     * the down payment is 3, the loan is (10 − 3) × 10000 = 70000, and 70000 × 1.06 / 36 ≈ 2061.1.
     * Adding 0.5 and truncating gives a monthly cost of 2061.
     */
    private void updateCost() {
        if ("30%".equals(tvFirst.getText().toString()) && "3年".equals(tvLoanYear.getText().toString())) {
            tvGood.setVisibility(View.VISIBLE);
        } else {
            tvGood.setVisibility(View.GONE);
        }
        int firstPercent = Integer.parseInt(tvFirst.getText().toString().replace("%", ""));
        // Still in units of ten thousand, like carPrice; only the loan amount below is converted
        // to yuan.
        double firstPrice = firstPercent * carPrice / 100;
        tvFirstPrice.setText("首付：" + AppUtils.formatDecimalNoTrailing(firstPrice) + "万");
        double loan = (carPrice - firstPrice) * 10000;
        int year = Integer.parseInt(tvLoanYear.getText().toString().replace("年", ""));
        double monthCost = loan * (1f + getInterestRate(firstPercent)) / (year * 12);
        // Adding 0.5 before the int cast rounds the positive value to the nearest whole yuan
        // instead of always rounding down.
        monthCost += 0.5;
        tvMonthCost.setText("月供：" + (int) monthCost + "元");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login success is read from the app's login state, not from resultCode, so returning
        // without logging in simply does nothing.
        switch (requestCode) {
            case REQUEST_LOGIN_APPLY:
                hideKeyboard();
                if (getCar300App().isLoggedIn()) {
                    showApplyDialog();
                    // Reloads the exam status after login so the panel reflects whether this
                    // account has already been scored.
                    loadExamStatus();
                }
                break;
            case REQUEST_LOGIN_EVALUATE:
                if (getCar300App().isLoggedIn()) {
                    // The analytics label depends on which screen opened this one, mirroring the
                    // two modes in setupViews.
                    if ("CarBasicInfoActivity".equals(getIntent().getStringExtra("last_class_name"))) {
                        com.privetor.util.Analytics.getInstance().trackLogin("分期购车方案评估时登录");
                    } else {
                        com.privetor.util.Analytics.getInstance().trackLogin("分期购车页面评估时登录");
                    }
                    submitAnswers();
                }
                break;
            default:
        }
    }

    private void hideKeyboard() {
        // peekDecorView returns null if the window has no decor view yet; in that case there is
        // nothing to hide the keyboard from.
        final View v = getWindow().peekDecorView();
        if (v != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.privetor.util.UiUtils.hideKeyboard(v);
                }
            });
        }
    }

    /**
     * Opens a full-screen bottom popup that lists options for one field. The option equal to the
     * target TextView's current text is highlighted, and picking an option writes it into that
     * TextView and recalculates the cost.
     */
    private void showPickerPopup(String title, List<String> list, final TextView textView) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_down, null);
        view.setFocusable(true); // 这个很重要
        view.setFocusableInTouchMode(true);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new AbstractListAdapter<String>(this, list, R.layout.installment_buy_pop_item) {
            @Override
            public void convert(ViewHolder helper, final String item) {
                ImageView imageView = (ImageView) helper.getView(R.id.image);
                TextView itemText = (TextView) helper.getView(R.id.tv_car_type);
                // The highlight follows the target TextView's text, so the option currently
                // selected is marked with the check image and orange text each time the popup
                // opens.
                if (textView.getText().toString().equals(item)) {
                    imageView.setVisibility(View.VISIBLE);
                    itemText.setTextColor(0xffff6600);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    itemText.setTextColor(0xff333333);
                }
                itemText.setText(item);
            }
        });
        final List<String> finalList = list;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets the text before calling updateCost, because updateCost reads the new value
                // back from the TextViews rather than from this list.
                textView.setText(finalList.get(position));
                updateCost();
                popupWindow.dismiss();
            }
        });
        // Anchored to the header view only to obtain a window token; its position comes from the
        // BOTTOM gravity.
        popupWindow.showAtLocation(headerRl, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the phone-number dialog for applying. When logged in it is prefilled with the account
     * phone and the clear icon shows. A valid number dismisses the dialog and calls
     * submitApplication.
     */
    public void showApplyDialog() {
        if (!applyDialogShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_make_appointment, null);
            final TextView writeLater = (TextView) view.findViewById(R.id.write_later);
            final TextView remarkCompleted = (TextView) view.findViewById(R.id.remark_completed);
            // These locals share names with the bound fields but refer to views inside the dialog
            // layout, so nothing done here touches the result panel's input.
            final EditText remarkEdit = (EditText) view.findViewById(R.id.remark_edit);
            final TextView editWorning = (TextView) view.findViewById(R.id.edit_worning);
            final ImageView ivCha = (ImageView) view.findViewById(R.id.iv_cha);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText("申请购车贷款");
            remarkCompleted.setText("马上申请");
            builder.setView(view);
            if (getCar300App().isLoggedIn()) {
                String phone = getCar300App().getPhone();
                remarkEdit.setText(phone);
                ivCha.setVisibility(View.VISIBLE);
            }
            final AlertDialog dialog = builder.create();
            dialog.show();
            applyDialogShowing = true;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    applyDialogShowing = false;
                }
            });
            remarkEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    editWorning.setVisibility(View.GONE);
                    if (s.length() > 0) {
                        ivCha.setVisibility(View.VISIBLE);
                    } else if (s.length() == 0) {
                        ivCha.setVisibility(View.GONE);
                    }

                }
            });
            ivCha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remarkEdit.setText("");
                }
            });

            remarkCompleted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(InstallmentBuyActivity.this, "order_dialog_ok");
                    // Checks the trimmed input: an empty value and a malformed value each show
                    // their own warning and keep the dialog open. Only a value that passes
                    // isMobilePhone is submitted.
                    String mobile = remarkEdit.getText().toString().trim();
                    if (AppUtils.isEmpty(mobile)) {
                        editWorning.setVisibility(View.VISIBLE);
                        editWorning.setText("手机号码不能为空");
                    } else if (!AppUtils.isMobilePhone(mobile)) {
                        editWorning.setVisibility(View.VISIBLE);
                        editWorning.setText("手机号码格式不正确");
                    } else if (AppUtils.isMobilePhone(mobile)) {
                        dialog.dismiss();
                        submitApplication(mobile);
                    }
                }
            });
            editWorning.setVisibility(View.GONE);
            // Cancelling records the event, closes the dialog and then hides the keyboard left
            // open by the dialog's input.
            writeLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackApplyEvent("取消申请");
                    dialog.dismiss();
                    hideKeyboard();
                }
            });
        }
    }

    /**
     * Shows one outcome dialog built from the given layout, with the text in tv_result. Nothing is
     * shown once the activity is finishing, because a dialog cannot be attached to a window that
     * is going away.
     */
    public void showResultDialog(int viewId, String text) {
        if (isFinishing()) {
            return;
        }
        if (!resultDialogShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(viewId, null);
            final TextView yesButton = (TextView) view.findViewById(R.id.tv_yes);
            TextView result = (TextView) view.findViewById(R.id.tv_result);
            result.setText(text);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resultDialogShowing = false;
                }
            });
            resultDialogShowing = true;
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network-failure layout's button text is compared with the retry label;
                    // when it matches, the apply dialog reopens so the user can submit again.
                    if (yesButton.getText().toString().equals("点击重试")) {
                        showApplyDialog();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Posts the application on the io scheduler and handles the outcome on the main thread. The
     * loading hint is hidden on both the response path and the error path.
     */
    private void submitApplication(String mobile) {
        netHintView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        // The city id comes from Data.getCityID for the city name taken from the Intent, and both
        // the tel and name fields carry the mobile number.
        params.put("city", Data.getCityID(cityName) + "");
        params.put("customer_tel", mobile);
        params.put("customer_name", mobile);
        params.put("source", "android_loan");
        // A car id of "0" is sent when none was passed in, as on the home and assessment entry
        // paths.
        if (AppUtils.isNotEmpty(carId)) {
            params.put("car_id", carId);
        } else {
            params.put("car_id", "0");
        }
        ApiClient.request(true, ApiClient.BASE_URL, "loan_authorized/add_consumption", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        parseResponse((com.google.gson.JsonObject) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showResultDialog(R.layout.dialog_appointment_net_fail, getString(R.string.network_error_new));
                        netHintView.setVisibility(View.GONE);
                    }

                    private void parseResponse(com.google.gson.JsonObject json) {
                        netHintView.setVisibility(View.GONE);
                        final InstallmentBuyResultBean bean = new Gson().fromJson(json.toString(), InstallmentBuyResultBean.class);
                        // A true status shows the success dialog. A false status shows the
                        // already-applied dialog and records a repeat-application event.
                        if (bean.isStatus()) {
                            showResultDialog(R.layout.dialog_appointment_success, "申请成功");
                            Analytics.getInstance().trackApplyEvent("申请成功");
                        } else if (!bean.isStatus()) {
                            showResultDialog(R.layout.dialog_appointment_fail, "您已申请过了");
                            Analytics.getInstance().trackApplyEvent("重复申请");
                        }
                    }
                });
    }

    /**
     * Logged-in users need both the question bank and their exam status; logged-out users only
     * need the bank, because scoring waits for login.
     */
    private void loadData() {
        if (isLoggedIn()) {
            loadAllData();
        } else {
            loadQuestionBank();
        }
    }

    private void loadAllData() {
        netHintView.showLoading();
        // zip emits once, and only after both requests have responded. An error from either
        // request goes straight to onError, which shows the network-error panel.
        Observable.zip(
                ApiClient.<com.google.gson.JsonObject>request(true, ApiClient.BASE_URL, "loan_exam/loanExam/question_bank", new HashMap<String, String>()),
                ApiClient.<com.google.gson.JsonObject>request(true, ApiClient.BASE_URL, "loan_exam/loanExam_authorized/exam_check", new HashMap<String, String>()),
                new Func2<com.google.gson.JsonObject, com.google.gson.JsonObject, Object>() {
                    @Override
                    public Object call(com.google.gson.JsonObject questionJson, com.google.gson.JsonObject examJson) {
                        // Parse failures are swallowed, leaving questionBank and examStatus as
                        // they were before (null on a first load). The empty string returned is
                        // only a signal that both responses arrived.
                        try {
                            questionBank = new Gson().fromJson(questionJson, new TypeToken<QuestionBankResuleBean>() {
                            }.getType());
                            examStatus = new Gson().fromJson(examJson.toString(), new TypeToken<InstallmentIsRequestBean>() {
                            }.getType());
                        } catch (Exception e) {
                        }
                        return "";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.setVisibility(View.GONE);
                        showNetworkError();
                    }

                    @Override
                    public void onNext(Object json) {
                        netHintView.setVisibility(View.GONE);
                        // An account that has already been scored goes straight to the result
                        // panel using the server's loan_rate, worked out the same way as in
                        // submitAnswers. Otherwise the start panel shows only if the bank has at
                        // least one question.
                        if (examStatus != null) {
                            hasSubmittedAnswers = examStatus.isHas_submit_answers();
                            if (hasSubmittedAnswers) {
                                String loan_rate = examStatus.getLoan_rate();
                                tvPercent.setText(loan_rate + "%");
                                tvMoney.setText(AppUtils.formatTwoDecimals(carPrice * (Double.valueOf(loan_rate) / 100.0)));
                                installmentBuyStart.setVisibility(View.GONE);
                                installmentBuyTest.setVisibility(View.GONE);
                                installmentBuyResult.setVisibility(View.VISIBLE);
                                badNetwork.setVisibility(View.GONE);
                                setupRemarkInput();
                            } else {
                                if (questionBank.getQuestion_list().size() > 0) {
                                    installmentBuyStart.setVisibility(View.VISIBLE);
                                    installmentBuyTest.setVisibility(View.GONE);
                                    installmentBuyResult.setVisibility(View.GONE);
                                    badNetwork.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows only the error panel with a tap-to-refresh message and hides the separate reload
     * control; the panel's own click handler retries the load.
     */
    private void showNetworkError() {
        installmentBuyStart.setVisibility(View.GONE);
        installmentBuyTest.setVisibility(View.GONE);
        installmentBuyResult.setVisibility(View.GONE);
        badNetwork.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);
        tv_badmes.setText("当前网络不太好，点击刷新");
    }

    /**
     * Fetches the questions alone, used by the logged-out path and by resetTest. The loading hint
     * is hidden once the response is handled or when the request fails.
     */
    private void loadQuestionBank() {
        netHintView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        ApiClient.request(true, ApiClient.BASE_URL, "loan_exam/loanExam/question_bank", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        parseResponse((com.google.gson.JsonObject) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.setVisibility(View.GONE);
                        showNetworkError();
                    }

                    private void parseResponse(com.google.gson.JsonObject json) {
                        questionBank = new Gson().fromJson(json, new TypeToken<QuestionBankResuleBean>() {
                        }.getType());
                        // An empty question list is handled like a network failure: the error
                        // panel is shown so the user can tap to retry.
                        if (questionBank.getQuestion_list().size() > 0) {
                            installmentBuyStart.setVisibility(View.VISIBLE);
                            installmentBuyTest.setVisibility(View.GONE);
                            installmentBuyResult.setVisibility(View.GONE);
                            badNetwork.setVisibility(View.GONE);
                        } else {
                            installmentBuyStart.setVisibility(View.GONE);
                            installmentBuyTest.setVisibility(View.GONE);
                            installmentBuyResult.setVisibility(View.GONE);
                            badNetwork.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            tv_badmes.setText("当前网络不太好，点击刷新");
                        }
                        netHintView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Rechecks the score state after login. A response saying answers were submitted shows the
     * result panel; any other response shows the start panel. A failed request leaves the screen
     * as it is.
     */
    private void loadExamStatus() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.request(true, ApiClient.BASE_URL, "loan_exam/loanExam_authorized/exam_check", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        parseResponse((com.google.gson.JsonObject) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    private void parseResponse(com.google.gson.JsonObject json) {
                        InstallmentIsRequestBean bean = new Gson().fromJson(json.toString(), InstallmentIsRequestBean.class);
                        hasSubmittedAnswers = bean.isHas_submit_answers();
                        if (hasSubmittedAnswers) {
                            String loan_rate = bean.getLoan_rate();
                            tvPercent.setText(loan_rate + "%");
                            tvMoney.setText(AppUtils.formatTwoDecimals(carPrice * (Double.valueOf(loan_rate) / 100.0)));
                            installmentBuyStart.setVisibility(View.GONE);
                            installmentBuyTest.setVisibility(View.GONE);
                            installmentBuyResult.setVisibility(View.VISIBLE);
                            badNetwork.setVisibility(View.GONE);
                            setupRemarkInput();
                        } else {
                            installmentBuyStart.setVisibility(View.VISIBLE);
                            installmentBuyTest.setVisibility(View.GONE);
                            installmentBuyResult.setVisibility(View.GONE);
                            badNetwork.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Prepares the phone field on the result panel. It prefills the account phone when logged in
     * and adds a watcher that shows or hides the clear icon and sets whether the commit button
     * works.
     */
    public void setupRemarkInput() {
        if (getCar300App().isLoggedIn()) {
            String phone = getCar300App().getPhone();
            remarkEdit.setText(phone);
            ivCha.setVisibility(View.VISIBLE);
        }

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivCha.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    ivCha.setVisibility(View.GONE);
                }
                String mobile = remarkEdit.getText().toString().trim();
                // The commit button is grey and not clickable unless the trimmed text passes
                // isMobilePhone; a valid number makes it orange and clickable.
                if (AppUtils.isEmpty(mobile)
                        || !AppUtils.isMobilePhone(mobile)) {
                    tvCommit.setBackgroundColor(getResources().getColor(R.color.text4));
                    tvCommit.setClickable(false);
                }
                if (AppUtils.isMobilePhone(mobile)) {
                    tvCommit.setClickable(true);
                    tvCommit.setBackgroundColor(getResources().getColor(R.color.orange));
                }
            }
        });
        // The clear icon empties the field, which fires the watcher, hides the icon and disables
        // the commit button.
        ivCha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkEdit.setText("");
            }
        });
    }
}
