/*
 * Shows a used-car valuation report. onCreate reads a BaseAssessInfo from the intent. A worker
 * thread first asks the server whether the price request must be signed, then fetches and parses
 * the base price into an EvalresultBaseInfo and saves a history entry. On the main thread it
 * builds a two-page ViewPager of buy and sell fragments that share that data. Screenshots of the
 * report become a watermarked image offered in a share popup. A 12-second timer prompts login at
 * most once a day. The handler must exist before the worker thread starts, because every result
 * and error is posted back through it.
 */
package com.caltevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.NestedScrollView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevel.toc.login.LoginCallback;
import com.ralrevel.toc.login.LoginGate;
import com.ralrevel.toc.module.assess.ad.AssessTopAdView;
import com.ralrevel.toc.util.CityCodeUtil;
import com.caltevio.application.AppSession;
import com.caltevio.component.NetHintView;
import com.caltevio.data.AssessHistoryInfo;
import com.caltevio.data.BaseAssessInfo;
import com.caltevio.data.CarBaseInfo;
import com.caltevio.data.Data;
import com.caltevio.data.DataLoader;
import com.caltevio.data.EvalResultInfo;
import com.caltevio.data.EvalresultBaseInfo;
import com.caltevio.fragment.AssessSellFragment;
import com.caltevio.fragment.PriceQueryFragment;
import com.caltevio.util.Analytics;
import com.caltevio.util.BitmapUtils;
import com.caltevio.util.DialogBuilder;
import com.caltevio.util.ImageUtils;
import com.caltevio.util.ScreenshotObserver;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;
import com.example.umengsocial.UmengShareHelper;
import com.tz.crypt.Crypt;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for its own views, and dispatches all of them in onClick
 * by view id.
 */
public class NewAssessResultActivity extends BaseActivity {

    /**
     * True when the intent asks to open on the sell page. It picks the history type, the starting
     * page and whether the first page-change event is ignored.
     */
    private boolean selectSell = false;
    /**
     * Two fixed decimals with rounding, so a dealer price of "12.3456" is saved as "12.35" and
     * "12" as "12.00".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private FrameLayout bottomBar;
    private ImageView closeButton;
    private RelativeLayout myCarBar;
    /**
     * Runs for 12 seconds with one-second ticks that do nothing; only onFinish acts.
     */
    private LoginReminderTimer loginTimer = new LoginReminderTimer(12 * 1000, 1000);
    /**
     * Kept in a field so onResume can dismiss the prompt once the user has logged in.
     */
    private Dialog loginDialog;
    private NetHintView netHintView;
    /**
     * Comes from the intent. loadBasePrice later writes the registration-year range and brand name
     * into it before it is handed to both fragments.
     */
    private BaseAssessInfo assessInfo;
    /**
     * Stays null until loadBasePrice parses a successful response; shareReport checks for null
     * before using it.
     */
    private EvalresultBaseInfo evalResult;
    /**
     * Holds the title bar's right_btn, the share button. It stays INVISIBLE until the report has
     * loaded, so it cannot be tapped early.
     */
    View rootView;
    ViewPager viewPager;
    FragmentManager fragmentManager;
    FragmentPagerAdapter pagerAdapter;
    /**
     * Parallel to pageTitles: index 0 is the buy page and index 1 the sell page, matching
     * ViewPager positions.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> pageTitles = new ArrayList<>();
    /**
     * Assigned only in initViewPager; the my-car bar clicks in onClick forward to it.
     */
    AssessSellFragment sellFragment;
    private ScreenshotObserver screenshotObserver;

    /**
     * The login timer starts before the null check. If the activity then finishes, onDestroy still
     * cancels the timer. initViews must run before checkSignNeeded, because that method calls
     * netHintView.showLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_assess_result);
        startLoginTimer();
        initTitleBar(R.string.report_title, R.drawable.left_arrow, R.drawable.share_h);
        assessInfo = (BaseAssessInfo) getIntent().getSerializableExtra("assessInfo");
        selectSell = getIntent().getBooleanExtra("selectSell", false);
        // Without assessment input there is nothing to request, so the activity closes without
        // building any views.
        if (assessInfo == null) {
            finish();
        } else {
            initViews();
            // Created before checkSignNeeded, because its worker thread posts every result and
            // error through this main-looper handler.
            handler = new Handler(Looper.getMainLooper());
            checkSignNeeded();
        }
    }

    /**
     * Runs on the worker thread after a successful parse and stores one history record, keyed by
     * the current time in milliseconds.
     */
    private void saveHistory(String priceStr, String dealPriceStr) {
        AssessHistoryInfo info = new AssessHistoryInfo();
        info.setId(System.currentTimeMillis());
        info.setTitle(assessInfo.getModelName());
        String cityString = Data.getCityName(CityCodeUtil.toInt(assessInfo.getCity()));
        // Falls back to the city_name extra when the city code gives no name; if both are empty,
        // no history is saved.
        if (StringUtils.isEmpty(cityString))
            cityString = getIntent().getStringExtra("city_name");
        if (StringUtils.isEmpty(cityString))
            return;
        info.setCity(cityString);
        info.setRegDate(StringUtils.formatRegDate(assessInfo.getRegDate()));
        info.setMileStr(assessInfo.getMile());
        info.setAssDate(StringUtils.formatDate(new Date(), "yyyy.MM.dd HH:mm"));
        info.setBrandId(CityCodeUtil.toInt(assessInfo.getBrand()));
        info.setSeriesId(CityCodeUtil.toInt(assessInfo.getSeries()));
        info.setModelId(CityCodeUtil.toInt(assessInfo.getModel()));
        info.setSeriesName(assessInfo.getSeriesName());
        info.setPrice(priceStr);
        info.setDealerPrice(dealPriceStr);
        // The record type follows selectSell: "sell" when the report opened on the sell page,
        // otherwise "buy".
        if (selectSell) {
            info.setType("sell");
        } else {
            info.setType("buy");
        }
        dataLoader.addAssessHistory(info);
    }

    /**
     * Shows the loading state on the calling thread, then does all network work on a new thread. A
     * response whose success.need_sign is 0 leads to an unsigned price request; any other value
     * leads to a signed one. Any HTTP failure or parse exception goes to showError, which shows
     * the reload state; tv_reload then calls this method again.
     */
    public void checkSignNeeded() {
        netHintView.showLoading();
        new Thread(() -> {
            StringBuilder signCheckURLBuilder = new StringBuilder("app/EvalResult/checkEvalNeedSign?");
            signCheckURLBuilder.append("device_id=").append(StringUtils.getDeviceId(2, dataLoader.getContext()));

            DataLoader.HTTPResult signResult = dataLoader.getBaseResult(signCheckURLBuilder.toString(), null, false);
            if (signResult.success) {
                try {
                    JSONObject obj = new JSONObject(signResult.data);
                    JSONObject successObj = obj.getJSONObject("success");
                    // loadBasePrice runs on this same worker thread, so its blocking request never
                    // touches the main thread.
                    if (successObj.getInt("need_sign") == 0)
                        loadBasePrice(false);
                    else
                        loadBasePrice(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(e.getMessage());
                }
            } else {
                showError(signResult.msg);
            }
        }).start();
    }

    /**
     * Blocking network call that must run off the main thread. It builds a GET query from the
     * assessment fields plus device data, then parses the nested JSON into evalResult. It posts
     * the view setup to the main thread and finally saves history. An "error" field, an HTTP
     * failure or any parse exception ends in showError.
     */
    public void loadBasePrice(boolean shouldSign) {
        StringBuilder basePriceURLBuilder = new StringBuilder("app/EvalResult/newGetBaseEvalPrice?");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("prov", assessInfo.getProv());
        paramsMap.put("city", assessInfo.getCity());
        paramsMap.put("brand", assessInfo.getBrand());
        paramsMap.put("series", assessInfo.getSeries());
        paramsMap.put("model", assessInfo.getModel());
        paramsMap.put("regDate", assessInfo.getRegDate());
        paramsMap.put("mile", assessInfo.getMile());
        paramsMap.put("from", "android_evaluate");
        // The value to sign is the eight parameters joined with no separators, in this fixed
        // order. Changing the order or adding a field changes the signature.
        String checkCode = paramsMap.get("prov") + paramsMap.get("city") + paramsMap.get("brand") + paramsMap.get("series") + paramsMap.get("model")
                + paramsMap.get("regDate") + paramsMap.get("mile") + paramsMap.get("from");
        if (shouldSign) {
            String checkCodeSend = Crypt.getEncryptText(dataLoader.getContext(), checkCode);
            paramsMap.put("sign", checkCodeSend);
        }
        // Reads the same extra that onCreate stored in selectSell, so the channel is
        // favor_car_eval for the sell entry and buy_car_eval otherwise.
        paramsMap.put("eval_channel", getIntent().getBooleanExtra("selectSell", false) ? "favor_car_eval" : "buy_car_eval");
        paramsMap.put("cpu_type", Build.CPU_ABI);
        paramsMap.put("mobile_brand", Build.BRAND + "  " + Build.MODEL);
        paramsMap.put("device_id", StringUtils.getDeviceId(2, dataLoader.getContext()));
        String telNumber = dataLoader.load(dataLoader.getContext(), "username", "");
        paramsMap.put("device_token", AppSession.getDeviceToken());
        // The phone number saved under "username" is sent only when it is non-empty.
        if (StringUtils.isNotEmpty(telNumber)) {
            paramsMap.put("tel", telNumber);
        }
        // When no location is stored, both coordinates default to "0".
        paramsMap.put("lng", dataLoader.load(dataLoader.getContext(), "Longitude", "0"));
        paramsMap.put("lat", dataLoader.load(dataLoader.getContext(), "Latitude", "0"));
        // If encoding fails, the request is still sent, with the bare path and no query
        // parameters.
        try {
            String params = DataLoader.getPostDataString(paramsMap);
            basePriceURLBuilder.append(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataLoader.HTTPResult baseResult = dataLoader.getBaseResult(basePriceURLBuilder.toString(), null, false);
        if (baseResult.success) {
            try {
                JSONObject baseObject = new JSONObject(baseResult.data);
                // optString with a null fallback returns null only when the key is absent, so any
                // "error" value stops parsing and is shown.
                String errMsg = baseObject.optString("error", null);
                if (errMsg != null) {
                    showError(errMsg);
                    return;
                }
                String baseString = baseObject.optString("success");
                Log.d("result", "--baseString--" + baseString);
                // The "success" field is read as text and parsed again. The "factors", "modelInfo"
                // and "newCarPrice" fields are handled the same way below.
                JSONObject jsonObject = new JSONObject(baseString);
                String evalresult = jsonObject.optString("evalResult");
                evalResult = new EvalresultBaseInfo();
                evalResult.setEvalResultStr(evalresult);
                evalResult.setShareImg(jsonObject.optString("shareImg"));
                evalResult.setShareUrl(jsonObject.optString("shareUrl"));
                evalResult.setShareTitle(jsonObject.optString("shareTitle"));
                evalResult.setShareText(jsonObject.optString("shareText"));
                com.google.gson.Gson parser = new com.google.gson.Gson();
                String factorsString = jsonObject.optString("factors");

                JSONObject factorsJSOBject = new JSONObject(factorsString);
                evalResult.setDefaultFactor(factorsJSOBject.optString("default"));
                evalResult.setExcellentFactor(factorsJSOBject.optString("excellent"));
                evalResult.setGoodFactor(factorsJSOBject.optString("good"));
                evalResult.setNormalFactor(factorsJSOBject.optString("normal"));

                String modelInfoString = jsonObject.optString("modelInfo");
                JSONObject modelInfoJSOBject = new JSONObject(modelInfoString);
                evalResult.setPrice(modelInfoJSOBject.optString("price"));
                evalResult.setYear(modelInfoJSOBject.optString("year"));
                evalResult.setDischargeStandard(modelInfoJSOBject.optString("discharge_standard"));
                evalResult.setModel_id(modelInfoJSOBject.optString("id"));
                // The new-car price label is the one field mapped with Gson rather than read field
                // by field.
                evalResult.setNew_car_price_label(parser.fromJson(jsonObject.optString("new_car_price_label"), CarBaseInfo.NewCarPriceLabel.class));

                evalResult.setSeriesName(modelInfoJSOBject.optString("sname"));
                evalResult.setBrandName(modelInfoJSOBject.optString("brand_name"));
                assessInfo.setMinRegYear(modelInfoJSOBject.optString("min_reg_year"));
                assessInfo.setMaxRegYear(modelInfoJSOBject.optString("max_reg_year"));
                assessInfo.setBrandName(modelInfoJSOBject.optString("brand_name"));

                String newCarPriceString = jsonObject.optString("newCarPrice");
                JSONObject newCarPriceObject = new JSONObject(newCarPriceString);
                // The new-car price is set only when its status is "1"; stop_make is stored
                // whatever the status.
                if (newCarPriceObject.optString("status").equals("1")) {
                    evalResult.setNewCarPrice(newCarPriceObject.optString("price"));
                }
                evalResult.setStop_make(newCarPriceObject.optString("stop_make"));

                // Views may only be touched on the main thread, so the pager setup is posted.
                // History saving below stays on the worker thread.
                handler.post(() -> {
                    initViewPager();
                    netHintView.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                });

                // The evalResult text is parsed a second time to get the dealer prices. A null or
                // non-numeric price throws inside Double.valueOf and is handled by the catch
                // below.
                EvalResultInfo evalResultInfo = new com.google.gson.Gson().fromJson(evalresult, EvalResultInfo.class);
                saveHistory(priceFormat.format(Double.valueOf(evalResultInfo.getDealer_buy_price())),
                        priceFormat.format(Double.valueOf(evalResultInfo.getDealer_price())));
            } catch (Exception e) {
                e.printStackTrace();
                showError(e.getMessage());
            }

        } else {
            showError(baseResult.msg);
        }
    }

    /**
     * Safe to call from any thread, because all view work is posted to the handler. Empty text
     * skips the toast, but the failed state is still shown.
     */
    private void showError(String text) {
        handler.post(() -> {
            if (StringUtils.isNotEmpty(text)) {
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            netHintView.showLoadFailed();
        });
    }

    private void initViews() {
        findViewById(R.id.backbtn).setOnClickListener(this);
        bottomBar = (FrameLayout) findViewById(R.id.fl_bottom_bar);
        myCarBar = (RelativeLayout) findViewById(R.id.rl_my_car);
        myCarBar.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.iv_cha);
        closeButton.setOnClickListener(this);
        netHintView = (NetHintView) findViewById(R.id.nethintview);
        netHintView.setBadReloadClick(this);
        // INVISIBLE rather than GONE, so the title bar keeps its layout while the button is
        // hidden.
        rootView = findViewById(R.id.right_btn);
        rootView.setVisibility(View.INVISIBLE);
        rootView.setOnClickListener(this);
        // assessInfo.getCity() must be a numeric string here; Integer.parseInt throws
        // NumberFormatException otherwise.
        dataLoader.saveCity("AssessResultActivityCity", Data.getCityName(Integer.parseInt(assessInfo.getCity())));
        // The observer is only created here; onStart and onStop start and stop it.
        initScreenshotObserver();
    }

    public void setMyCarBarVisible(Boolean v) {
        if (v) {
            myCarBar.setVisibility(View.VISIBLE);
        } else {
            myCarBar.setVisibility(View.GONE);
        }
    }

    /**
     * Captures a share image only after the pager exists. The analytics label uses the first text
     * when the pager is null or on page 0, and the second text otherwise.
     */
    private void initScreenshotObserver() {
        screenshotObserver = ScreenshotObserver.create(this);
        screenshotObserver.setListener(new ScreenshotObserver.ScreenshotListener() {
            @Override
            public void onScreenshot(String path) {
                if (viewPager != null) {
                    captureScreen();
                }
                if (viewPager != null && viewPager.getCurrentItem() == 0) {
                    Analytics.getInstance().onScreenshotReport("买车查价报告");
                } else {
                    Analytics.getInstance().onScreenshotReport("卖车估值报告");
                }
            }
        });
    }

    /**
     * Makes v the only child of bottomBar. Returning early when v is already the first child
     * avoids a needless remove and re-add.
     */
    public void updateBottomBar(View v) {
        if (bottomBar.getChildAt(0) == v) {
            // No changes.
            return;
        }
        // A view that still has a parent cannot be added elsewhere (addView throws
        // IllegalStateException), so it is detached first.
        ViewParent parent = v.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentVG = (ViewGroup) parent;
            parentVG.removeView(v);
        }
        bottomBar.removeAllViews();
        ViewGroup.LayoutParams lpv = v.getLayoutParams();
        // Copies only the width and height of v's own params. Without params, the view fills the
        // width and wraps its height.
        FrameLayout.LayoutParams lp =
                lpv == null ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                        : new FrameLayout.LayoutParams(lpv);
        bottomBar.addView(v, lp);
    }

    /**
     * Counts a TextView's number from its current value to a target over 300 ms. It holds the view
     * weakly so the timer does not keep it alive.
     */
    public static final class PriceAnimator {
        private CountDownTimer timer;
        private WeakReference<TextView> priceView;
        private DecimalFormat format = new DecimalFormat("0.00");

        public PriceAnimator(TextView priceView) {
            this.priceView = new WeakReference<>(priceView);
        }

        /**
         * Cancels any running count first so two timers never write the same view. The step is a
         * thirtieth of the gap: from 0 to "12.00" each tick adds 0.4. Ticks can be fewer than 30,
         * so onFinish writes the exact target.
         */
        public void animateTo(String priceStr) {
            if (timer != null)
                timer.cancel();
            // The current text must parse as a double; empty text counts as 0.
            double startPrice = Double.parseDouble(StringUtils.isEmpty(priceView.get().getText().toString()) ? "0" : priceView.get().getText().toString());
            final double targetPrice = Double.parseDouble(priceStr);
            final double dif = (targetPrice - startPrice) / 30;
            timer = new CountDownTimer(300, 10) {
                private double total = 0f;

                @Override
                public void onTick(long millisUntilFinished) {
                    total += dif;
                    if (priceView.get() != null) {
                        priceView.get().setText(format.format(startPrice + total));
                    }
                }

                @Override
                public void onFinish() {
                    if (priceView.get() != null)
                        priceView.get().setText(format.format(targetPrice));
                }
            };
            timer.start();
        }
    }

    /**
     * The current page's fragment must implement ScrollViewProvider, or the cast throws
     * ClassCastException. It renders the whole scroll content, adds the watermark, then combines
     * the result with the QR-code header image before showing the share popup.
     */
    public void captureScreen() {
        NewAssessResultActivity.ScrollViewProvider contentProvider =
                (NewAssessResultActivity.ScrollViewProvider) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (contentProvider == null || contentProvider.getScrollView() == null) return;
        Bitmap rawBitmap = BitmapUtils.fromScrollView(contentProvider.getScrollView());

        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        rawBitmap = BitmapUtils.addWatermark(rawBitmap, bitmap2);

        Bitmap qrCode = BitmapFactory.decodeResource(getResources(), R.drawable.img_head_qrcode);
        rawBitmap = BitmapUtils.addHeader(qrCode, rawBitmap);

        showShareDialog(rawBitmap);
    }

    /**
     * Shows a full-width popup that grows from 85% size, anchored at its left-bottom corner. It
     * dismisses itself after 6 seconds, or when tapped anywhere outside the share image.
     */
    private void showShareDialog(final Bitmap bitmap) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_screen_pop, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The vertical offset is two-fifths of the height below the status bar, less 126 px. With
        // a 1920 px display and a 60 px status bar: 1860 * 2 / 5 - 126 = 618.
        popupWindow.showAtLocation(rootView, Gravity.TOP, 0, (getWindowManager().getDefaultDisplay().getHeight() - ViewUtils.getStatusBarHeight(this)) * 2 / 5 - 126);
        final View shareView = view.findViewById(R.id.image_share);

        ScaleAnimation animation = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        shareView.startAnimation(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissShareDialog(popupWindow, shareView);
            }
        }, 6000);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog(popupWindow, v);
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event("分享报告", "来源", "快速估值报告截屏分享框");

                if (viewPager.getCurrentItem() == 0) {
                    MobclickAgent.onEvent(NewAssessResultActivity.this, "buy_car_screen_share");
                } else {
                    MobclickAgent.onEvent(NewAssessResultActivity.this, "sell_car_screen_share");

                }
                Analytics.getInstance().onScreenshotShare("新版截屏提示框");

                com.branerio.permission.h.a(NewAssessResultActivity.this, "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE").a(() -> {
                    // Encode the screenshot off the main thread, then open the share board
                    rx.Observable.just(bitmap)
                            .map(source -> ImageUtils.toBytes(source, Bitmap.CompressFormat.PNG, true))
                            .map(bytes -> {
                                // The thumbnail is built from the same PNG bytes as the shared
                                // image.
                                UMImage image = new UMImage(NewAssessResultActivity.this, bytes);
                                image.setThumb(new UMImage(NewAssessResultActivity.this, bytes));
                                return image;
                            })
                            .map(image -> new ShareAction(NewAssessResultActivity.this)
                                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                    .setCallback(new UmengShareHelper.ShareListener(NewAssessResultActivity.this))
                                    .withMedia(image))
                            .subscribeOn(rx.schedulers.Schedulers.computation())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(shareAction -> shareAction.open(), throwable -> throwable.printStackTrace());
                    // Dismisses the popup right after subscribing; it does not wait for the share
                    // board to open.
                    dismissShareDialog(popupWindow, shareView);
                });
            }
        });
    }


    /**
     * Plays the reverse shrink and dismisses the popup only when the animation ends, so the shrink
     * is visible.
     */
    private void dismissShareDialog(final PopupWindow popupWindow, View view) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * The screenshot observer is active only while the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        screenshotObserver.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        screenshotObserver.stop();
    }

    /**
     * Cancels the timer so onFinish cannot show a dialog after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginTimer.cancel();
    }

    /**
     * Must run on the main thread. Both fragments receive the same Bundle holding evalResult and
     * assessInfo.
     */
    final void initViewPager() {
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        Bundle bundle = new Bundle();
        bundle.putSerializable("info", evalResult);
        bundle.putSerializable("assessInfo", assessInfo);
        Fragment buyFragment = new PriceQueryFragment();
        buyFragment.setArguments(bundle);

        sellFragment = new AssessSellFragment();
        sellFragment.setArguments(bundle);

        // Clearing first means a reload after a failure rebuilds exactly two pages instead of
        // appending two more.
        fragments.clear();
        pageTitles.clear();
        fragments.add(buyFragment);
        pageTitles.add("买车查价");
        fragments.add(sellFragment);
        pageTitles.add("卖车估值");

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // When selectSell is set, the programmatic jump to page 1 fires onPageSelected once.
            // That first call is skipped, so only user switches are reported.
            boolean firstSelection = true;

            @Override
            public void onPageSelected(int position) {
                if (firstSelection && selectSell) {
                    firstSelection = false;
                    return;
                }
                if (position == 0) {
                    MobclickAgent.onEvent(NewAssessResultActivity.this, "sell_car_buy_car");
                    Analytics.getInstance().onTabSwitch("切换至买车查价");
                } else {
                    MobclickAgent.onEvent(NewAssessResultActivity.this, "buy_car_sell_car");
                    Analytics.getInstance().onTabSwitch("切换至卖车估值");
                }

            }
        });

        if (selectSell) {
            // Waits for the first layout before switching to page 1, then removes itself so the
            // switch happens only once.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewPager.setCurrentItem(1);
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        String tabName = selectSell ? "买车查价tab" : "卖车估值tab";
        Analytics.getInstance().onDefaultTab(tabName);
    }

    public static void reportEvent(Activity context, View clickedView, Map<String, String> map) {
    }

    /**
     * True only when a fragment tagged SELL_DIALOG exists and is visible. The login timer checks
     * this so it does not stack its prompt on that dialog.
     */
    private boolean isSellDialogShowing() {
        Fragment existingSellDialog = getSupportFragmentManager().findFragmentByTag("SELL_DIALOG");
        return existingSellDialog != null && existingSellDialog.isVisible();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.right_btn:
                Analytics.getInstance().onShareReport("估值报告");
                Analytics.event("分享报告", "来源", "快速估值报告");
                shareReport();
                break;
            // Retries the whole chain from the sign check, and reloads the ad view as well.
            case R.id.tv_reload:
                checkSignNeeded();
                ((AssessTopAdView) findViewById(R.id.ad_view)).reload();
                break;
            case R.id.rl_my_car:
                Analytics.event("进入我的爱车页", "来源", "卖车估值报告");
                // Shows the my-car content in the sell fragment only after login succeeds.
                LoginGate.INSTANCE.checkLogin(this, new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        sellFragment.setMyCarShown(true);
                    }
                }, "卖车估值报告爱车入口");
                break;
            // Hides the bar here and tells the sell fragment to hide its my-car content as well.
            case R.id.iv_cha:
                setMyCarBarVisible(false);
                sellFragment.setMyCarShown(false);
                break;
        }
    }

    /**
     * Does nothing until a report has loaded with a non-empty share image.
     */
    public void shareReport() {
        if (evalResult != null && StringUtils.isNotEmpty(evalResult.getShareImg()))
            UmengShareHelper.share(this, evalResult.getShareUrl(), evalResult.getShareTitle(), evalResult.getShareImg(), evalResult.getShareText());
    }

    /**
     * Forwards every result to UMShareAPI so the share SDK gets its callbacks. An OK result for
     * REQUEST_CODE opens AdviseActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    startActivity(new Intent(this, AdviseActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    private static final int REQUEST_CODE = 10;

    /**
     * After 12 seconds this prompts a logged-out user to log in. While the SELL_DIALOG fragment is
     * visible it does nothing and records nothing, so the prompt is not counted for the day.
     */
    private class LoginReminderTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public LoginReminderTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if (!isSellDialogShowing()) {
                if (!isLoggedIn()) {
                    showLoginDialog();
                }
                // The day is recorded whether or not the dialog was shown, so startLoginTimer
                // skips the timer for the rest of that day.
                String dateLabel = StringUtils.formatDay(new Date());
                dataLoader.save(NewAssessResultActivity.this, "lastLoginTime", dateLabel);
            }
        }
    }

    /**
     * Skips the timer when a reminder was already recorded today or the user is logged in. The
     * stored default never equals today's label, so the first visit always starts the timer.
     */
    private void startLoginTimer() {
        String dateLabel = dataLoader.load(this, "lastLoginTime", "2018-05-01");
        if (dateLabel.equals(StringUtils.formatDay(new Date())) || isLoggedIn()) {
            return;
        }
        loginTimer.start();
    }

    /**
     * Non-cancelable prompt whose confirm action goes through the login gate. The success callback
     * is empty; onResume dismisses the dialog once the user is logged in.
     */
    private void showLoginDialog() {

        DialogBuilder dialogBuilder = new DialogBuilder(this);

        loginDialog = dialogBuilder.setMessage("登录后可以获得更多查询服务，是否去登录？").setConfirmText("去登录").setCancelable(false)
                .setConfirmListener(view -> LoginGate.INSTANCE.checkLogin(this, new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                    }
                }, "快速估值报告登录弹框")).build();
        loginDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLoggedIn() && loginDialog != null) {
            loginDialog.dismiss();
        }
    }


    /**
     * Implemented by the pager fragments so captureScreen can render their full scrolling content.
     */
    public interface ScrollViewProvider {
        NestedScrollView getScrollView();
    }
}
