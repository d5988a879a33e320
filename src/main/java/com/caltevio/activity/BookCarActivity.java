/*
 * Presents a car-filter form reused in three modes chosen by the bookCarActivityType extra: 0
 * sends a buy request with a phone number, 1 filters listings and hands the chosen filters back to
 * the caller, and 2 creates a subscription. onCreate sets up the mode's header and buttons and
 * applies any starting parameters. It then starts background loads of levels, sources and colors,
 * plus a city or a saved filter map depending on mode, and each worker posts its result to
 * handler, which updates views on the UI thread. Filters travel as strings such as "3-5", "30" or
 * "0": applyCarParams writes a map of them into the radio groups and text fields, and the get*
 * methods read the controls back into that form. In mode 1 filter changes call requestCarNumber,
 * whose replies are tagged with requestCounter so only the newest count reaches the result button.
 */
package com.caltevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrevel.toc.module.login.FlashLoginActivity;
import com.caltevio.adapter.ColorAdapter;
import com.privetor.component.HintFocusListener;
import com.privetor.component.TextChangeWatcher;
import com.caltevio.component.NetHintView;
import com.caltevio.component.RadioGroup.CheckedChangeListener;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.Analytics;
import com.privetor.util.DialogBuilder;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.privetor.util.UiUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.CarSourceActivity;
import com.privetor.activity.CarTypeActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.LimitedCityActivity;

public class BookCarActivity extends NoFragmentActivity {

    /**
     * Preset car-age buttons. While a button is checked (id above 0) getYearRange uses its fixed
     * string; once FocusChangeListener clears the group, the typed bounds in yearMinEdit and
     * yearMaxEdit are used instead.
     */
    private com.caltevio.component.RadioGroup yearGroup;

	/**
	 * Typed lower mileage bound, read through readMinValue, so an empty field counts as "0". It is
	 * only consulted while mileGroup has nothing checked.
	 */
	private EditText mileMinEdit;

	/**
	 * Typed upper mileage bound, read through readMaxValue, so an empty field counts as "不限" (no
	 * limit), which collapses the range to the lower bound alone.
	 */
	private EditText mileMaxEdit;
	/**
	 * Typed car-age bounds. Unlike the price and mileage fields, RangeTextWatcher validates these
	 * whatever state yearGroup is in, and applies no input pattern to them.
	 */
	private EditText yearMinEdit;
	private EditText yearMaxEdit;
	/**
	 * Typed price bounds, limited by RangeTextWatcher to at most four integer digits and two
	 * decimals.
	 */
	private EditText priceMinEdit;
	private EditText priceMaxEdit;

	/**
	 * Caller class name from the last_class_name extra; read in mode 0 only, where it selects the
	 * buy city through getVipBookCarCity.
	 */
	private String lastClassName;
	/**
	 * Buy city for mode 0. The city row is hidden in that mode, so the demand text and the city id
	 * sent by bookCar come from this value rather than from cityView.
	 */
	private String vipCityName;
	/**
	 * Codes for messages posted to handler. MSG_SUBMIT (40) and FINISH (15) are declared further
	 * down; all of them share one switch in handleMessage, so a new code reusing any of these
	 * values would not compile.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_CITY_LIST = 2;
	private static final int MSG_SUBSCRIBED = 3;
	private static final int MSG_CAR_NUMBER = 4;
	private static final int MSG_LEVEL_LIST = 5;
	private static final int MSG_PARAMS = 6;
	private static final int MSG_CITY_NAME = 7;
	private static final int MSG_COLOR_LIST = 8;
	private static final int MSG_SOURCE_LIST = 9;
	/**
	 * Mode from the bookCarActivityType extra, 0 when absent: 0 is a buy request, 1 a listing
	 * filter, 2 a new subscription. Most branches in this class switch on it, and mode-specific
	 * work such as count queries runs only for the matching value.
	 */
	private int bookType;
	/**
	 * Phone number field, visible only in mode 0 (invisible in mode 1, gone in mode 2). Submit
	 * requires at least 11 characters, and updateSubmitColor uses the same threshold for the
	 * button color.
	 */
	private EditText phoneEdit;
	/**
	 * Error labels beside each range; RangeTextWatcher shows one when the typed max is below the
	 * min, and picking a preset button in the matching group hides it again.
	 */
	private View mileErrorView;
	private View yearErrorView;
	private View priceErrorView;
	private TextView submitButton;
	/**
	 * Created with the looper of the constructing thread, which for an activity field is the main
	 * thread, so every worker here hands its result over by posting a message. Once the activity
	 * is finishing, messages are dropped so late replies do not touch views being torn down.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (isFinishing()) return;
			// Any message ends the loading hint started for submissions. hintView is assigned near
			// the end of onCreate, but messages are dispatched only after onCreate returns, so it
			// is set by then.
			hintView.setVisibility(View.GONE);
			switch (message.what) {
			// Shared failure path for the level, source, color, count, buy and subscribe requests;
			// obj holds the text to show. The analytics event is logged only in mode 0.
			case MSG_ERROR:
				switch (bookType) {
				case 0:
					Analytics.getInstance().onEvent("重复提交");
					break;
				}
				final String error = (String) message.obj;
				Log.d("BookCarActivity", "重复订阅----------" + error);
				showToast(error);
				break;
			// Only the mode-0 buy thread posts this, after bookCar succeeds; the form stays open
			// afterwards.
			case MSG_SUCCESS:
				switch (bookType) {
				case 0:
					showToast("提交成功，稍后请注意您的来电");
					Analytics.getInstance().onEvent("提交成功");
					break;
				}
				break;
			// Posted only by CityListTask in mode 0. The city from the cityName extra, or
			// dataLoader's initial city when that extra is empty, is kept only if it names a city
			// in the returned buyable list; otherwise cityView is cleared. Example: an extra
			// naming a city absent from the list leaves the field empty.
			case MSG_CITY_LIST:
				// Kept so the mode-0 city picker can be limited to these cities.
				cityList = (List<CityInfo>) message.obj;
				String initialCity = initialCityName;
				if (!AppUtils.isNotEmpty(initialCity)) {
					initialCity = dataLoader.getInitCity();
				}
				boolean cityFound = false;
				if (cityList != null) {
					for (CityInfo each : cityList) {
						if (each.getCityName().equals(initialCity)) {
							cityFound = true;
							break;
						}
					}
				}
				if (!cityFound) {
					initialCity = "";
				}
				cityView.setText(initialCity);
				// initialCity cannot be null here: an unmatched value, null included, was replaced
				// by an empty string above. cityPending is cleared only for a matched city with a
				// preset model name.
				if (!initialCity.equals("") && presetModelName != null) {
					cityPending = false;
				}
				break;
			// Modes 1 and 2: the stored filter city or the subscription's city is shown as given,
			// without checking it against any list.
			case MSG_CITY_NAME:
				cityView.setText((String) message.obj);
				break;
			// The explanatory dialog appears only while the stored show_subscription_notice flag
			// parses as true; it is saved as false right after the dialog is shown, so later
			// successes get a short toast. Both paths end by sending FINISH.
			case MSG_SUBSCRIBED:
				// Boolean.parseBoolean accepts only "true" in any letter case, so any other stored
				// text counts as false; the default "true" applies before the flag has been saved.
				boolean showNotice = Boolean.parseBoolean(dataLoader.load(BookCarActivity.this, "show_subscription_notice", "true"));
				if (showNotice) {
					Dialog dialog = new DialogBuilder(BookCarActivity.this).setMessage("订阅成功，您可以在“我的-我的订阅”中查看您的订阅车源。").setTitle("订阅成功").hideCancel().setSureText("我知道了").create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialog) {
							// Dismissing the notice closes the activity, and in mode 2 it sets
							// RESULT_OK first.
							sendEmptyMessage(FINISH);
						}
					});
					dialog.show();
					dataLoader.save(BookCarActivity.this, "show_subscription_notice", "false");
				} else {
					showToast("订阅成功");
					sendEmptyMessage(FINISH);
				}
				break;
			case MSG_CAR_NUMBER:
				final ArrayList<TwoInfo> result = (ArrayList<TwoInfo>) message.obj;
				// only the answer to the latest request is shown
				if (message.arg1 == requestCounter) {
					// A reply whose arg1 tag differs from the current requestCounter is skipped.
					// Example: queries tagged 3 and 4 are in flight and 3 arrives last; the
					// counter is now 4, so its count is discarded. Only the first item is read:
					// main is the count as text and attach is its type.
					final TwoInfo info = result.get(0);
					final String count = info.getMain();
					final String type = info.getAttach();
					// A local count enables the button and shows it at 17dp.
					if ("local".equals(type)) {
						resultButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
						resultButton.setBackgroundResource(R.drawable.button_can);
						resultButton.setText("查看" + count + "条车源");
						resultButton.setClickable(true);
					} else {
						// Nearby counts use a longer label, so a nonzero one is drawn at 15dp; a
						// zero count here or in the branch below disables the button and offers to
						// add a subscription instead.
						if ("near".equals(type)) {
							if ("0".equals(count)) {
								resultButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
								resultButton.setBackgroundResource(R.drawable.button_defalt);
								resultButton.setText("无结果，添加订阅");
								resultButton.setClickable(false);
							} else {
								resultButton.setBackgroundResource(R.drawable.button_can);
								resultButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
								resultButton.setText("查看周边" + count + "条车源");
								resultButton.setClickable(true);
							}
						} else {
							if ("0".equals(count)) {
								resultButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
								resultButton.setBackgroundResource(R.drawable.button_defalt);
								resultButton.setText("无结果，添加订阅");
								resultButton.setClickable(false);
							}
						}
					}
				}
				break;
			// Prepends a "不限级别" (no level limit) entry with an empty attach, then selects the
			// entry whose attach equals levelCode from applyCarParams. When levelCode is empty
			// nothing is selected here and getLevelInfo later supplies a no-limit default. The
			// assembled list is only used for this lookup.
			case MSG_LEVEL_LIST:
			    final ArrayList<TwoInfo> list = new ArrayList<TwoInfo>();
				final ArrayList<TwoInfo> levels = (ArrayList<TwoInfo>) message.obj;
				list.addAll(levels);
				final TwoInfo l = new TwoInfo();
				l.setMain("不限级别");
				l.setAttach("");
				list.add(0, l);
				// If several entries share the code, the last one scanned wins.
				for (final TwoInfo each : list) {
					if (AppUtils.isNotEmpty(levelCode) && levelCode.equals(each.getAttach())) {
					    levelInfo = each;
						levelView.setText(levelInfo.getMain());
					}
				}
				// Recounts because the level filter may have just changed; outside mode 1 this
				// does nothing.
				requestCarNumber();
				break;
			// Mode 1 only: the saved filter map loaded in onCreate. Applying it checks buttons and
			// sets text after the listeners are bound, so it also queues count requests.
			case MSG_PARAMS:
				final Map<String, String> params = (Map<String, String>) message.obj;
				applyCarParams(params);
				break;
			// Rebuilds colorList in place. Each entry's other field is "check" or "no_check";
			// names listed in colorCodes are checked by comparing them with main, and a "不限" (no
			// limit) entry is inserted at index 0, checked only when colorCodes is empty. Example:
			// colorCodes "A,B" checks entries named A and B and leaves index 0 unchecked.
			case MSG_COLOR_LIST:
			    colorList.clear();
			    final Collection<TwoInfo> cList =  (Collection<TwoInfo>) message.obj;
                colorList.addAll(cList);
				final TwoInfo info = new TwoInfo();
				info.setMain("不限");
				info.setAttach("");
				// With colorCodes set but matching no entry, no entry ends up checked, and
				// getColorSelection then returns an empty string.
				if (AppUtils.isNotEmpty(colorCodes)) {
				    final String[] colorArray = colorCodes.split(",");
				    info.setOther("no_check");
				    for (TwoInfo color : colorList) {
				        color.setOther("no_check");
				        for (int i = 0; i < colorArray.length; i++) {
				            if (color.getMain().equals(colorArray[i])) {
				                color.setOther("check");
				            }
				        }
				    }
				} else {
				    info.setOther("check");
				    for (TwoInfo color : colorList) {
	                    color.setOther("no_check");
	                }
				}
				colorList.add(0, info);
				// A new adapter is installed on each arrival, then the count is refreshed.
				setupColorGrid();
				requestCarNumber();
				break;
			// Only sourceInfo is kept from this list: its main joins the names of entries whose
			// attach appears in sourceCodes, and its attach keeps sourceCodes unchanged. Example:
			// sourceCodes "2,5" with entries A (2) and B (5) gives main "A,B" and attach "2,5";
			// names follow the list's order, not the order of the codes.
			case MSG_SOURCE_LIST:
				final ArrayList<TwoInfo> sList = new ArrayList<TwoInfo>();
				sList.clear();
				sList.addAll((Collection<? extends TwoInfo>) message.obj);
				final TwoInfo source = new TwoInfo();
				source.setMain(getString(R.string.no_source_limit));
				source.setAttach("");
				StringBuilder sb = new StringBuilder("");
				if (AppUtils.isNotEmpty(sourceCodes)) {
				    final String[] scArray = sourceCodes.split(",");
				    for (TwoInfo info1 : sList) {
				        for (int i = 0; i < scArray.length; i++) {
				            if (info1.getAttach().equals(scArray[i])) {
				                sb.append(info1.getMain()).append(",");
				            }
				        }
				    }
				    // Drops the trailing comma left by the loop.
				    if (sb.length() > 0) sb.deleteCharAt(sb.length()-1);
                } else {
                    // A null code string becomes empty here, so sourceInfo's attach is not null on
                    // this path.
                    sourceCodes = "";
                    sb.append(getString(R.string.no_source_limit));
                }
				sList.add(0, source);
				sourceInfo = new TwoInfo();
	            sourceInfo.setMain(sb.toString());
	            sourceInfo.setAttach(sourceCodes);
	            sourceView.setText(sb.toString());
				requestCarNumber();
				break;
			// Only mode 0 reacts, recoloring the submit button from the current phone length.
			case MSG_SUBMIT:
			    if (bookType == 0) {
			        updateSubmitColor();
			    }
			    break;
			// Only mode 2 sets RESULT_OK before closing; other modes leave the result as it was.
			case FINISH:
				if (bookType == 2) setResult(RESULT_OK);
				finish();
				break;
			}
		}

    };
	/**
	 * Receives the mode's header layout in onCreate: header_bar in modes 0 and 2, high_search in
	 * mode 1.
	 */
	private FrameLayout headerLayout;
	/**
	 * City from the cityName extra; only MSG_CITY_LIST reads it, as the preferred initial city in
	 * mode 0.
	 */
	private String initialCityName;
	private TextView carNameView;
	private TextView cityView;

	/**
	 * Selected brand id; 0 means no brand, which applyCarParams shows as "不限品牌". onActivityResult
	 * turns a -1 from the car selector into 0.
	 */
	private int brandId;

	/**
	 * Model name from the modelName extra; shown as the starting car text and checked by
	 * MSG_CITY_LIST.
	 */
	private String presetModelName;

	private String brandName;

	private String seriesName;

    /**
     * Platform radio groups. getGearType, getEngineType and getSellerType derive codes from the
     * checked button's label text, not from its id, and their listeners recount on any change, a
     * clear included.
     */
    private RadioGroup gearGroup;

    private RadioGroup engineGroup;

    private RadioGroup sellerGroup;

    /**
     * Custom radio groups holding preset ranges or codes; their listeners below act only for a
     * positive checked id.
     */
    private com.caltevio.component.RadioGroup mileGroup;

    private com.caltevio.component.RadioGroup priceGroup;

    private com.caltevio.component.RadioGroup displacementGroup;

	/**
	 * Set true in initViews; cleared when the user opens the car or city picker, or when
	 * MSG_CITY_LIST matches a city while a preset model name exists.
	 */
	private boolean cityPending;

	/**
	 * Buyable cities from CityListTask; null until that message arrives, and passed to
	 * LimitedCityActivity.
	 */
	private List<CityInfo> cityList;

    /**
     * The tv_yes button in mode 1's bottom bar; its text shows the latest count, or "筛选中..." while
     * a query runs.
     */
    private TextView resultButton;

    private TextView levelView;

    /**
     * Level code from the params map, matched against each loaded level's attach in
     * MSG_LEVEL_LIST.
     */
    private String levelCode;

    /**
     * Comma-separated source codes from the params map; MSG_SOURCE_LIST resolves them to names.
     */
    private String sourceCodes;

    private TextView sourceView;

    private com.caltevio.component.RadioGroup standardGroup;

	/**
	 * Chosen source; null means no limit, which getSourceInfo turns into a default entry.
	 */
	private TwoInfo sourceInfo;

    private GridView colorGrid;

    /**
     * Comma-separated color names from the params map, compared with each color's main in
     * MSG_COLOR_LIST.
     */
    private String colorCodes;

    private com.caltevio.component.RadioGroup makerGroup;

	/**
	 * Chosen level; null until set, after which getLevelInfo can supply a no-limit default.
	 */
	private TwoInfo levelInfo;

	/**
	 * Request codes for the level and source pickers. The car picker uses 5000, the city picker
	 * 6000 and the login screen 1000 as literals; onActivityResult relies on all of these staying
	 * distinct.
	 */
	private static final int REQUEST_CAR_LEVEL = 100;
	private static final int REQUEST_CAR_SOURCE = 200;

	private static final int MSG_SUBMIT = 40;
	private static final int FINISH = 15;

    /**
     * Read by getColorSelection on worker threads (count queries, SubscribeTask) while the UI
     * thread edits it, hence the synchronized wrapper; getColorSelection also locks it while
     * iterating, since the wrapper does not guard iteration by itself.
     */
    private final List<TwoInfo>  colorList = Collections.synchronizedList(new ArrayList<TwoInfo>());
	private int modelId;

	private int seriesId;

	private String modelName;

	private NetHintView hintView;

	/**
	 * Incremented once per count query; the new value travels in arg1 and MSG_CAR_NUMBER compares
	 * it with the current one.
	 */
	private int requestCounter = 0;

	/**
	 * Grey below 11 characters, orange from 11 on; only the length is checked, not whether the
	 * text is digits.
	 */
	public void updateSubmitColor () {
    	if (phoneEdit.getText().toString().length() < 11) {
    		submitButton.setBackgroundColor(getResources().getColor(R.color.text4));
    	} else {
    		submitButton.setBackgroundColor(getResources().getColor(R.color.orange));
    	}
    }

	/**
	 * Order matters: the first switch inflates the header and wires buttons, initViews binds the
	 * fields that applyCarParams needs, the second switch applies starting parameters and starts
	 * city loads, and only then are text watchers and radio listeners attached. Because of that
	 * order, the check() and setText calls of the first applyCarParams fire no listeners or count
	 * queries.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_car);
		headerLayout = (FrameLayout) findViewById(R.id.header);
		submitButton = (TextView) findViewById(R.id.text_submit);
		phoneEdit = (EditText) findViewById(R.id.ev_phone);
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.lin_bottom);
		Intent intent = getIntent();
		// A missing extra gives mode 0.
		bookType = intent.getIntExtra("bookCarActivityType", 0);
		switch (bookType) {
		case 0:		// 0-> 一键买车;
			    lastClassName = intent.getStringExtra("last_class_name");
				// The buy city depends on which screen opened this one.
				vipCityName = dataLoader.getVipBookCarCity(lastClassName); // 购买城市
				Log.d("BookCarActivity", "----Vip帮买 cityName="+vipCityName);
				headerLayout.addView(getLayoutInflater().inflate(R.layout.header_bar, null));
		        findViewById(R.id.bookCarHeader).setVisibility(View.VISIBLE);
		        setTitleBar(getResources().getString(R.string.vip_service_buycar), R.drawable.left_arrow, 0);
		        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		        // Clear icon for the phone field: shown while the field has text, hidden when it
		        // is empty, and tapping it empties the field.
		        final ImageView clearButton = (ImageView) findViewById(R.id.iv_cha);
		     // 1.设置文本改变事件监听
		        phoneEdit.addTextChangedListener(new TextChangeWatcher(handler) {
		                
		                @Override
		                public void afterTextChanged(Editable s) {
		                    super.afterTextChanged(s);
		                    if (s.length() > 0) {
		                            clearButton.setVisibility(View.VISIBLE);
		                    } else if (s.length() == 0) {
		                            clearButton.setVisibility(View.GONE);
		                    }
		                }
		                
		         });
		        clearButton.setOnClickListener(new View.OnClickListener() {
		                @Override 
		                public void onClick(View v) {
		                        phoneEdit.setText("");
		                }
		        });
		     // 2.设置焦点改变事件监听
		        phoneEdit.setOnFocusChangeListener(new HintFocusListener());
				// Prefills the phone from the logged-in account; the field stays editable.
				if(getCar300App().isLoggedIn()){
					phoneEdit.setText(getCar300App().getPhone());
				}
				
		        // Both buttons route to onClick, keyed by view id.
		        submitButton.setOnClickListener(this);
		        backButton.setOnClickListener(this);
		    	// The city row is hidden because the buy city comes from vipCityName.
		    	findViewById(R.id.lin_city).setVisibility(View.GONE);
				break;
		case 1:		// 1-> 筛选车源;
				// Mode 1 shows the bottom bar and hides the submit button and phone field;
				// INVISIBLE keeps their space in the layout.
				bottomBar.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.INVISIBLE);
				phoneEdit.setVisibility(View.INVISIBLE);
			    headerLayout.addView(getLayoutInflater().inflate(R.layout.high_search, null));
			    findViewById(R.id.back_button).setOnClickListener(this);
			    findViewById(R.id.reset_button).setOnClickListener(this);
				// 底部按钮: 查看车源 && 填写订阅
				findViewById(R.id.tv_yes).setOnClickListener(this);
				// The bottom bar's two buttons: tv_yes returns the filters, tv_subscribe turns
				// them into a subscription.
				findViewById(R.id.tv_subscribe).setOnClickListener(this);
				break;
		case 2:		// 2-> 填写订阅;
			    headerLayout.addView(getLayoutInflater().inflate(R.layout.header_bar, null));
		        setTitleBar(R.string.new_subscription, R.drawable.left_arrow, 0);
		        // backButton was declared under case 0; a switch body is one scope in Java, so it
		        // is only reassigned here.
		        backButton = (ImageButton) findViewById(R.id.back_button);
		        // Submit takes the full width, and the phone field is removed from the layout just
		        // below.
		        submitButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		        submitButton.setOnClickListener(this);
		        submitButton.setText(R.string.new_subscription);
		        // Opaque ARGB color set directly; updateSubmitColor, which would change it, runs
		        // only in mode 0.
		        submitButton.setBackgroundColor(0xFFFF6600);
		        phoneEdit.setVisibility(View.GONE);
		        backButton.setOnClickListener(this);
				break;
		}
		initViews();
        switch (bookType) {
		case 1:		// 1-> 筛选车源;
					// 访问参数列表;
			        ThreadUtils.execute(new Runnable() {
						@Override
						public void run() {
							// Runs on a ThreadUtils worker. The saved map under "NewCarSearchMap"
							// reaches applyCarParams through MSG_PARAMS after onCreate returns,
							// when the listeners are already bound.
							Map<String, String> result;
							result = dataLoader.loadMap("NewCarSearchMap");
							handler.obtainMessage(MSG_PARAMS, result).sendToTarget();
						}
					});
			        // 访问城市名称;
			        ThreadUtils.execute(new Runnable() {
						@Override
						public void run() {
							// The filter city stored by dataLoader, shown through MSG_CITY_NAME.
							String city = dataLoader.getCarCity();
							handler.obtainMessage(MSG_CITY_NAME, city).sendToTarget();
						}
					});
			        break;
		case 2:		// 2-> 填写订阅;
					// 使用intent/carMap参数;
			        carParams = (HashMap) getIntent().getSerializableExtra("carMap");
					// The carMap extra is applied on the UI thread before listeners are bound; a
					// missing extra gives null, which applyCarParams treats as an empty map.
					applyCarParams(carParams);
					// 访问城市名称;
			        ThreadUtils.execute(new Runnable() {
						@Override
						public void run() {
							// The subscription city is derived from the same carMap parameters.
							String city = dataLoader.getSubscriptionCity(carParams);
							handler.obtainMessage(MSG_CITY_NAME, city).sendToTarget();
						}
					});
					break;
		case 0:		// 0-> 一键买车;
				// An empty map resets the controls to their no-limit choices.
				applyCarParams(new HashMap<String, String>());
				ThreadUtils.execute(new CityListTask());
				// The source row is hidden in mode 0.
				findViewById(R.id.lin_car_source).setVisibility(View.GONE);
		        break;
		default:
			break;
		}
		bindTextWatchers();
		hintView = (NetHintView) findViewById(R.id.hint_view);
		// Each load runs on its own thread, so their messages can arrive in any order; each
		// handler case recounts on its own.
		loadCarLevels();
        loadCarSources();
        loadCarColors();
	}

    /**
     * Runs on a new thread. An empty color list counts as failure: MSG_ERROR carries a network
     * message and setupColorGrid, which reveals the color rows, is not reached.
     */
    private void loadCarColors() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    List<TwoInfo> items = dataLoader.loadCarColor();
                    RestResult result = new RestResult();
                    result.setSuccess(!items.isEmpty());
                    result.setData(items);
                    result.setMessage("网络开小差了，请检查网络！");
                    if (result.isSuccess()) {
                            handler.obtainMessage(MSG_COLOR_LIST, result.getData()).sendToTarget();
                    } else {
                            handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                    }
            }
        }).start();
    }

    /**
     * Raw map from the carMap extra in mode 2; also passed to getSubscriptionCity.
     */
    private HashMap carParams;

    /**
     * Must run before applyCarParams and the listener setup, which use these fields. Resets
     * cityPending, stores the cityName and modelName extras, and shows the model name as the car
     * text.
     */
    private void initViews() {
		Intent intent = getIntent();
        cityPending = true;
        initialCityName = intent.getStringExtra("cityName");
        presetModelName = intent.getStringExtra("modelName");
		carNameView = (TextView) findViewById(R.id.adv_car);
		carNameView.setText(presetModelName);
		cityView = (TextView) findViewById(R.id.adv_city);
		levelView = (TextView) findViewById(R.id.car_level);
		sourceView = (TextView) findViewById(R.id.car_source);
		LinearLayout cityLayout = (LinearLayout) findViewById(R.id.lin_city);
        LinearLayout carLayout = (LinearLayout) findViewById(R.id.lin_car);
        LinearLayout levelLayout = (LinearLayout) findViewById(R.id.lin_car_level);
        LinearLayout sourceLayout = (LinearLayout) findViewById(R.id.lin_car_source);
        gearGroup = (RadioGroup) findViewById(R.id.rg_speed);
        engineGroup = (RadioGroup) findViewById(R.id.rg_engine);
        sellerGroup = (RadioGroup) findViewById(R.id.rg_sell);
        mileGroup = (com.caltevio.component.RadioGroup) findViewById(R.id.rg_mile);
        yearGroup = (com.caltevio.component.RadioGroup) findViewById(R.id.rg_year);
        priceGroup = (com.caltevio.component.RadioGroup) findViewById(R.id.rg_price);
        displacementGroup = (com.caltevio.component.RadioGroup) findViewById(R.id.rg_out);
        standardGroup = (com.caltevio.component.RadioGroup) findViewById(R.id.rg_standard);
        // The four row clicks open pickers from onClick.
        cityLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        sourceLayout.setOnClickListener(this);
        // 第二部分: 价格/里程/年限;
        mileErrorView = findViewById(R.id.tv_mile_error);
        yearErrorView = findViewById(R.id.tv_year_error);
        priceErrorView = findViewById(R.id.tv_price_error);
		priceMinEdit = (EditText) findViewById(R.id.ev_price1);
		priceMaxEdit = (EditText) findViewById(R.id.ev_price2);
		mileMinEdit = (EditText) findViewById(R.id.ev_mile1);
		mileMaxEdit = (EditText) findViewById(R.id.ev_mile2);
		yearMinEdit = (EditText) findViewById(R.id.ev_year1);
		yearMaxEdit = (EditText) findViewById(R.id.ev_year2);
		
		// Same view as the tv_yes click target; MSG_CAR_NUMBER writes counts into it.
		resultButton = (TextView) findViewById(R.id.tv_yes);
		colorGrid = (GridView) findViewById(R.id.car_color);
		makerGroup = (com.caltevio.component.RadioGroup) findViewById(R.id.rg_made);
	}

	/**
	 * Reveals the color rows and installs a new adapter over colorList. Horizontal spacing is half
	 * the width left after 302dp: at 1080px wide and density 3, 1080 - 906 = 174, giving 87px.
	 */
	private void setupColorGrid() {
	    findViewById(R.id.color_top).setVisibility(View.VISIBLE);
	    findViewById(R.id.lin_car_color).setVisibility(View.VISIBLE);
        final DisplayMetrics metrics = UiUtils.getDisplayMetrics(this);
        int itemMargin = (int) (metrics.widthPixels - metrics.density * 302.0F) / 2;
        colorGrid.setHorizontalSpacing(itemMargin);
        colorGrid.setAdapter(new ColorAdapter(this, colorList));
        // Click rules: a checked color is unchecked, and if no color remains index 0 ("不限") is
        // checked again; a checked "不限" stays checked. An unchecked "不限" unchecks all other
        // entries, and an unchecked color unchecks index 0. These rules depend on MSG_COLOR_LIST
        // placing "不限" at index 0.
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if ("check".equals(colorList.get(position).getOther())) {
                    if (!"不限".equals(colorList.get(position).getMain())) {
                        colorList.get(position).setOther("no_check");
                        if (!AppUtils.isNotEmpty(getColorSelection())) {
                            colorList.get(0).setOther("check");
                        }
                    }
                } else {
                    colorList.get(position).setOther("check");
                    if ("不限".equals(colorList.get(position).getMain())) {
                        for (int i = 1; i < colorList.size(); i++) {
                            colorList.get(i).setOther("no_check");
                        }
                    }  else {
                        colorList.get(0).setOther("no_check");
                    }
                    
                }
                ((BaseAdapter) colorGrid.getAdapter()).notifyDataSetChanged();
                // The grid is redrawn first, then the count is refreshed with the new selection.
                requestCarNumber();
            }
        });
    }

    /**
     * Joins the main of each checked entry with commas, under the list's lock. A lone "不限" becomes
     * an empty string, so no limit is sent as "". Example: A and B checked gives "A,B"; only index
     * 0 checked gives "".
     */
    private String getColorSelection() {
        StringBuilder sb = new StringBuilder("");
        synchronized (colorList) {
            for (TwoInfo each : colorList) {
                if ("check".equals(each.getOther())) {
                    sb.append(each.getMain()).append(",");
                }
            }
            if (sb.length() > 0) sb.deleteCharAt(sb.length()-1);
        }
        String colors = sb.toString();
        if ("不限".equals(colors)) {
            colors = "";
        }
        return colors;
    }

    /**
     * One editor-action handler serves all six fields and routes by view id, while each field gets
     * its own RangeTextWatcher that remembers which field it watches. Radio and focus listeners
     * are attached at the end.
     */
    private void bindTextWatchers() {
        // 文本监听;
	    final EditorActionHandler editorActionHandler = new EditorActionHandler();
        priceMinEdit.setOnEditorActionListener(editorActionHandler);
        priceMaxEdit.setOnEditorActionListener(editorActionHandler);

        mileMinEdit.setOnEditorActionListener(editorActionHandler);
        mileMaxEdit.setOnEditorActionListener(editorActionHandler);

        yearMinEdit.setOnEditorActionListener(editorActionHandler);
        yearMaxEdit.setOnEditorActionListener(editorActionHandler);

        priceMinEdit.addTextChangedListener(new RangeTextWatcher(priceMinEdit));
        priceMaxEdit.addTextChangedListener(new RangeTextWatcher(priceMaxEdit));

        mileMinEdit.addTextChangedListener(new RangeTextWatcher(mileMinEdit));
        mileMaxEdit.addTextChangedListener(new RangeTextWatcher(mileMaxEdit));

        yearMinEdit.addTextChangedListener(new RangeTextWatcher(yearMinEdit));
        yearMaxEdit.addTextChangedListener(new RangeTextWatcher(yearMaxEdit));
        bindRadioListeners();
    }

    /**
     * Lazily stores a no-limit entry with an empty attach, so callers get a non-null value; once
     * stored, this default is also what onClick passes to the level picker.
     */
    private TwoInfo getLevelInfo() {
        if (levelInfo == null) {
            levelInfo = new TwoInfo();
            levelInfo.setMain("不限级别");
            levelInfo.setAttach("");
        }
        return levelInfo;
    }

    /**
     * Same shape as loadCarColors: an empty level list posts MSG_ERROR with the network message
     * instead of MSG_LEVEL_LIST.
     */
    private void loadCarLevels() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    List<TwoInfo> items = dataLoader.loadCarLevel();
                    RestResult result = new RestResult();
                    result.setSuccess(!items.isEmpty());
                    result.setData(items);
                    result.setMessage("网络开小差了，请检查网络！");
                    if (result.isSuccess()) {
                            handler.obtainMessage(MSG_LEVEL_LIST, result.getData()).sendToTarget();
                    } else {
                            handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                    }
            }
        }).start();
    }

    /**
     * Lazily stores a no-limit source whose label is the no_source_limit string and whose attach
     * is empty.
     */
    private TwoInfo getSourceInfo() {
        if (sourceInfo == null) {
            sourceInfo = new TwoInfo();
            sourceInfo.setMain(getString(R.string.no_source_limit));
            sourceInfo.setAttach("");
        }
        return sourceInfo;
    }

    /**
     * An empty source list posts MSG_ERROR, so sourceInfo is then only built on demand by
     * getSourceInfo.
     */
    private void loadCarSources() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    List<TwoInfo> items = dataLoader.loadCarSource();
                    RestResult result = new RestResult();
                    result.setSuccess(!items.isEmpty());
                    result.setData(items);
                    result.setMessage("网络开小差了，请检查网络！");
                    if (result.isSuccess()) {
                            handler.obtainMessage(MSG_SOURCE_LIST, result.getData()).sendToTarget();
                    } else {
                            handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                    }
            }
        }).start();
    }

    /**
     * Used when a preset button is picked, so no range field keeps focus.
     */
    private void clearAllFocus() {
        this.clearEditFocus(mileMinEdit);
        this.clearEditFocus(mileMaxEdit);
        this.clearEditFocus(yearMinEdit);
        this.clearEditFocus(yearMaxEdit);
        this.clearEditFocus(priceMinEdit);
        this.clearEditFocus(priceMaxEdit);
    }

    /**
     * clearFocus is only called on the field that holds focus.
     */
    private void clearEditFocus(EditText editText) {
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    /**
     * Empties a typed bound that AppUtils.isNumeric rejects; values it accepts stay visible,
     * though the checked preset now decides the range.
     */
    private void resetIfInvalid(EditText editText) {
        final String temp = editText.getText().toString();
        if (!AppUtils.isNumeric(temp)) {
            editText.setText("");
        }
    }

    /**
     * For the custom groups, mileage, age and price also tidy their typed fields, clear focus,
     * reset error colors and hide the keyboard before recounting; displacement, standard and maker
     * only recount.
     */
    private void bindRadioListeners() {
        mileGroup.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.caltevio.component.RadioGroup group,
                    int checkedId) {
                // A positive id means a button was chosen; the -1 used elsewhere for no selection
                // is ignored.
                if (checkedId > 0) {
                    getMileRange();
                    // Non-numeric leftovers are cleared and the error state reset, since the
                    // preset now decides the range.
                    resetIfInvalid(mileMinEdit);
                    resetIfInvalid(mileMaxEdit);
                    clearAllFocus();
                    mileMinEdit.setBackgroundResource(R.drawable.mine_shape);
                    mileMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                    mileErrorView.setVisibility(View.GONE);
                    UiUtils.hideKeyboard(mileMinEdit);
                    requestCarNumber();
                }
            }
        });
        yearGroup.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.caltevio.component.RadioGroup group,
                    int checkedId) {
                if (checkedId > 0) {
                    getYearRange();
                    resetIfInvalid(yearMinEdit);
                    resetIfInvalid(yearMaxEdit);
                    clearAllFocus();
                    yearMinEdit.setBackgroundResource(R.drawable.mine_shape);
                    yearMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                    yearErrorView.setVisibility(View.GONE);
                    UiUtils.hideKeyboard(yearMinEdit);
                    requestCarNumber();
                }
            }
        });
        priceGroup.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.caltevio.component.RadioGroup group,
                    int checkedId) {
                if (checkedId > 0) {
                    getPriceRange();
                    resetIfInvalid(priceMinEdit);
                    resetIfInvalid(priceMaxEdit);
                    clearAllFocus();
                    priceMinEdit.setBackgroundResource(R.drawable.mine_shape);
                    priceMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                    priceErrorView.setVisibility(View.GONE);
                    UiUtils.hideKeyboard(priceMinEdit);
                    requestCarNumber();
                }
            }
        });
        displacementGroup.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.caltevio.component.RadioGroup group,
                    int checkedId) {
                if (checkedId > 0) {
                    requestCarNumber();
                }
            }
        });
        standardGroup.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.caltevio.component.RadioGroup group,
                    int checkedId) {
                if (checkedId > 0) {
                    requestCarNumber();
                }
            }
        });
        makerGroup.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.caltevio.component.RadioGroup group,
                    int checkedId) {
                if (checkedId > 0) {
                    requestCarNumber();
                }
            }
        });
        // Platform groups recount on any change, a clear included; requestCarNumber itself ignores
        // modes other than 1.
        gearGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requestCarNumber();
            }
        });
        engineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requestCarNumber();
            }
        });
        sellerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requestCarNumber();
            }
        });
        // One focus listener serves all six range fields.
        View.OnFocusChangeListener onFocusChangeListener = new FocusChangeListener();
        mileMinEdit.setOnFocusChangeListener(onFocusChangeListener);
        mileMaxEdit.setOnFocusChangeListener(onFocusChangeListener);
        yearMinEdit.setOnFocusChangeListener(onFocusChangeListener);
        yearMaxEdit.setOnFocusChangeListener(onFocusChangeListener);
        priceMinEdit.setOnFocusChangeListener(onFocusChangeListener);
        priceMaxEdit.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Acts only in mode 1. The three range getters can recolor the edit fields, so they run here
     * on the UI thread before the worker starts; the other values are read inside the worker. The
     * worker sends ids, filter codes and ranges to loadCarNumber and posts the reply tagged with
     * requestCounter.
     */
    private void requestCarNumber() {
        if (bookType == 1) {
            resultButton.setText("筛选中...");
            final String mileRange = getMileRange();
            final String yearRange = getYearRange();
            final String priceRange = getPriceRange();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The tag is read right after the increment and stays fixed for this query.
                    requestCounter++;
                    final int hashCode = BookCarActivity.this.requestCounter;
                    final Map<String, String> params = new HashMap<String, String>();
                    // An empty city text becomes "不限" before the lookup; the result's main is sent
                    // as the province and its attach as the city.
                    final TwoInfo info = Data.getCityAndProvId(textOf(cityView));
                    params.put("city", "" + info.getAttach());
                    params.put("prov", "" + info.getMain());
                    params.put("model", "" + modelId);
                    params.put("brand", "" + brandId);
                    params.put("series", "" + seriesId);
                    params.put("sellerType", getSellerType());
                    params.put("level", getLevelInfo().getAttach());
                    params.put("carSource", getSourceInfo().getAttach());
                    params.put("color", getColorSelection());
                    params.put("makerType", getMakerType());
                    params.put("engine", getEngineType());
                    params.put("gear", getGearType());
                    params.put("mile", mileRange);
                    params.put("year", yearRange);
                    params.put("price", priceRange);
                    params.put("liter", getDisplacement());
                    params.put("ds", getStandard());
                    // Blocking call on this worker thread.
                    RestResult result = dataLoader.loadCarNumber(params);
                    if (result.isSuccess()) {
                        // arg1 carries the tag compared in MSG_CAR_NUMBER.
                        handler.obtainMessage(MSG_CAR_NUMBER, hashCode, 0, result.getData()).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_ERROR, hashCode, 0, result.getMessage()).sendToTarget();
                    }
                }
            }).start();
        }
    }

	/**
	 * One click handler for the views registered with this activity, dispatched by id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		// Mode 1 only. Resets the controls through an empty map, which with listeners bound also
		// queues count requests, then restores the initial city and empties the car text that
		// applyCarParams set to "不限品牌".
		case R.id.reset_button:
			switch (bookType) {
			case 1:
			        // 高端筛选;
					applyCarParams(new HashMap<String, String>());
					cityView.setText(dataLoader.getInitCity());
					carNameView.setText("");
					// A final count after city and car text are reset.
					requestCarNumber();
					break;
			}
			break;
		// Mode 0 asks the car selector for level 3, modes 1 and 2 for level 2; the answer returns
		// under request 5000.
		case R.id.lin_car:
			cityPending = false;
			int carSelectLevel = 0;
			switch (bookType) {
			case 0:		// 0-> 一键买车;
				carSelectLevel = 3;
				break;
			case 1:		// 1-> 筛选车源;
			case 2:		// 2-> 填写订阅;
				carSelectLevel = 2;
				break;
			}
			Intent intent = new Intent(BookCarActivity.this, CarSelectorActivity.class);
			intent.putExtra("enableNoLimit", true);
			intent.putExtra("category", "default");
			intent.putExtra("carSelectLevel", carSelectLevel);
            startActivityForResult(intent, 5000);
			break;
		// Mode 0 limits the picker to cityList; other modes use the full city picker. The choice
		// returns under request 6000.
		case R.id.lin_city:
			cityPending = false;
			switch (bookType) {
            case 0:   // 0-> 一键买车;
					intent = new Intent(this, LimitedCityActivity.class);
					intent.putExtra("limitedCities", (Serializable)cityList);
					startActivityForResult(intent, 6000);
			        break;
            default:
                    startActivityForResult(new Intent(this, GetAllCityActivity.class), 6000);
                break;
            }
			break;
		// Passes the current levelInfo, which may be null, under the select extra; the choice
		// returns under REQUEST_CAR_LEVEL.
		case R.id.lin_car_level:
            intent = new Intent(this, CarTypeActivity.class);
            intent.putExtra("select", levelInfo);
            startActivityForResult(intent, REQUEST_CAR_LEVEL);
	        break;
		// Ranges are validated first. Mode 0 then needs at least 11 phone characters and a login
		// before sending; mode 2 subscribes. Mode 1 keeps this button invisible.
		case R.id.text_submit:
			if (validateRanges()) {
				switch (bookType) {
				case 0:
					MobclickAgent.onEvent(this, "book_car_vip");
					// This break leaves only the inner switch; the outer case then ends.
					if(phoneEdit.getText() == null || phoneEdit.getText().length() < 11) {
						showToast("请输入11位手机号");
						UiUtils.showKeyboard(phoneEdit);
						break;
					}
					
					// Without login, FlashLoginActivity opens with the typed phone under request
					// 1000; onActivityResult has no case for 1000, so sending happens on a later
					// tap.
					if (!isLoggedIn()) {
						Intent autoLogin = new Intent(BookCarActivity.this, FlashLoginActivity.class);
						autoLogin.putExtra("phone", phoneEdit.getText().toString());
						startActivityForResult(autoLogin, 1000);
					} else {
						// Builds the demand text on a worker thread from the labels of checked
						// buttons, the car text, level and source names, ranges and colors.
						hintView.showLoadingMessage("提交中...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								TextView engineTextView, gearTextView, emissionStandardTextView, selTypeText, chanText;
								// findViewById with the -1 of an empty group returns null, which
								// the demand text shows as "不限".
								engineTextView = (TextView) findViewById(engineGroup.getCheckedRadioButtonId());
								gearTextView = (TextView) findViewById(gearGroup.getCheckedRadioButtonId());
								emissionStandardTextView = (TextView) findViewById(standardGroup.getCheckedRadioButtonId());
								chanText = (TextView) findViewById(makerGroup.getCheckedRadioButtonId());
								selTypeText = (TextView) findViewById(sellerGroup.getCheckedRadioButtonId());
								// 需求文本
		      					String buyCarDemand = MessageFormat.format("城市：{0}；车型：{1}；车辆等级：{2}；来源平台：{3}；价格：{4}-{5}万元；里程：{6}-{7}万公里；年限：{8}-{9}年；排量：{10}-{11}升；变速箱：{12}；发动机：{13}；排放标准：{14}；卖家：{15}；颜色：{16}；产地：{17}。", 
		          			             vipCityName, 
		          					     brandTextOf(carNameView), 
		          					     getLevelInfo().getMain(), getSourceInfo().getMain(), 
		          					     lowerBound(getPriceRange()),upperBound(getPriceRange()), 
		          					     lowerBound(getMileRange()),upperBound(getMileRange()), 
		          					     lowerBound(getYearRange()),upperBound(getYearRange()), 
		          					     lowerBound(getDisplacement()), upperBound(getDisplacement()), 
		          					     gearTextView==null?"不限":textOf(gearTextView), 
		          					     engineTextView==null?"不限":textOf(engineTextView), 
		          					     emissionStandardTextView==null?"不限":textOf(emissionStandardTextView), 
		          					     selTypeText==null?"不限":textOf(selTypeText), 
		          					     "".equals(getColorSelection())?"不限":getColorSelection(), 
		          					     chanText==null?"不限":textOf(chanText)
		          					     );
						        // 购买城市
						        String cityId = "" + Data.getCityID(vipCityName);
								// Each range is split by lowerBound and upperBound: "3-5" prints 3
								// and 5, a single value like "30" prints 30 and "不限", and "0"
								// prints 0 and "不限". The city id comes from vipCityName; the phone
								// is sent as typed.
								RestResult result = dataLoader.bookCar(cityId, buyCarDemand, phoneEdit.getText().toString());
								if (result.isSuccess()) {
									handler.obtainMessage(MSG_SUCCESS).sendToTarget();
								} else {
									handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
								}
							}
						}).start();
					}
					break;
				case 2:
					submitSubscription();
					break;
				}
			}
			break;
		// Mode 1: saves the city under CarFragmentCity, then returns the filters as extras with
		// RESULT_OK. The keys match those of requestCarNumber, plus car, brand, series and model
		// names.
		case R.id.tv_yes:
			if (validateRanges()) {
				dataLoader.saveCity("CarFragmentCity", cityView.getText().toString());
				Intent data = new Intent();
		        TwoInfo info = Data.getCityAndProvId(textOf(cityView));
				data.putExtra("city", info.getAttach());
	            data.putExtra("prov", info.getMain());
	            data.putExtra("model", "" + modelId);
	            data.putExtra("brand", "" + brandId);
	            data.putExtra("series", "" + seriesId);
	            data.putExtra("sellerType", getSellerType());
	            data.putExtra("level", getLevelInfo().getAttach());
	            data.putExtra("carSource", getSourceInfo().getAttach());
	            data.putExtra("color", getColorSelection());
	            data.putExtra("makerType", getMakerType());
	            data.putExtra("engine", getEngineType());
	            data.putExtra("gear", getGearType());
	            data.putExtra("mile", getMileRange());
	            data.putExtra("year", getYearRange());
	            data.putExtra("price", getPriceRange());
	            data.putExtra("liter", getDisplacement());
	            data.putExtra("ds", getStandard());
	            data.putExtra("carName", brandTextOf(carNameView));
	            data.putExtra("brandName", brandName);
	            data.putExtra("series_name", seriesName);
	            data.putExtra("modelName", modelName);
		        setResult(Activity.RESULT_OK, data);
		        finish();
				}
			break;
		// Mode 1 turns the current filters into a subscription; submitSubscription handles the
		// login check.
		case R.id.tv_subscribe:
	            if (validateRanges()) {
	                submitSubscription();
	            }
			break;
		// Passes the current sourceInfo, possibly null, under the select extra; the choice returns
		// under REQUEST_CAR_SOURCE.
		case R.id.lin_car_source:
            intent = new Intent(BookCarActivity.this, CarSourceActivity.class);
            intent.putExtra("select", sourceInfo);
            startActivityForResult(intent, REQUEST_CAR_SOURCE);
			break;
		}
	}

	/**
	 * Writes a filter map into the controls: missing or unknown values mostly select the no-limit
	 * button or empty the fields. Callers are onCreate (modes 0 and 2), MSG_PARAMS (mode 1) and
	 * the reset button. Once listeners are bound, each check() and setText here can fire them and
	 * queue count requests.
	 */
	private void applyCarParams(Map<String, String> params) {
		// A null map behaves like an empty one.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// A carName value shows first but is replaced below when brand, series or model data give
		// a name.
		String carName = params.get("carName");
		if (AppUtils.isNotEmpty(carName)) {
			carNameView.setText(carName);
		}

		// Ids come from AppUtils.toIntLimit; 0 stands for no selection in the checks below.
		brandId = AppUtils.toIntLimit(params.get("brand"));
		seriesId = AppUtils.toIntLimit(params.get("series"));
		modelId = AppUtils.toIntLimit(params.get("model"));
		brandName = params.get("brandName");
		seriesName = params.get("series_name");
		modelName = params.get("modelName");
		levelCode = params.get("level");
		// Only a missing level clears the selection; a present code is matched later in
		// MSG_LEVEL_LIST.
		if (levelCode == null) {
		    levelInfo = null;
		    levelView.setText("");
		}
		sourceCodes = params.get("carSource");
		// Same for sources: a present code string is resolved to names in MSG_SOURCE_LIST.
		if (sourceCodes == null) {
		    sourceInfo = null;
		    sourceView.setText("");
		}
		colorCodes = params.get("color");
		// Without color codes only the "不限" entry stays checked; the grid is refreshed only once
		// it has an adapter.
		if (colorCodes == null && colorList != null) {
		    for (TwoInfo color : colorList) {
                if ("不限".equals(color.getMain())) {
                    color.setOther("check");
                } else {
                    color.setOther("no_check");
                }
            }
		    if (colorGrid.getAdapter() != null) ((BaseAdapter) colorGrid.getAdapter()).notifyDataSetChanged();
		}
		// 车身名称;
		if (brandId != 0) {
			// The most specific name wins: model name when a model id and name exist, else series
			// name, else brand name; brand 0 shows "不限品牌". Example: brand 5, series 7, model 0 and
			// series name S shows S. Without a usable name the earlier text stays.
			if (seriesId != 0) {
				if (modelId != 0 && AppUtils.isNotEmpty(modelName)) {
					carNameView.setText(modelName);
				} else if (AppUtils.isNotEmpty(seriesName))
					carNameView.setText(seriesName);
			} else if (AppUtils.isNotEmpty(brandName)) {
				carNameView.setText(brandName);
			}
		} else {
			carNameView.setText("不限品牌");
		}

		// 变速箱;
		String gear = params.get("gear");
		// "1" and "2" pick the second and third gear buttons; any other value or none picks the
		// first.
		if(gear != null) {
			 switch(gear) {
			case "1":
				gearGroup.check(R.id.rb_speed2);
				break;
			case "2":
				gearGroup.check(R.id.rb_speed3);
				break;
			default:
				gearGroup.check(R.id.rb_speed1);
				break;
			 }
		} else {
			gearGroup.check(R.id.rb_speed1);
		}

		// 发动机;
		String engine = params.get("engine");
		// "0" picks the second engine button and "1" the third; any other value or none picks the
		// first.
		if(engine != null) {
			switch(engine) {
			case "0":
				engineGroup.check(R.id.rb_engine2);
				break;
			case "1":
				engineGroup.check(R.id.rb_engine3);
				break;
			default:
				engineGroup.check(R.id.rb_engine1);
				break;
			}
		} else {
			engineGroup.check(R.id.rb_engine1);
		}

		// 卖家;
		String sellerType = params.get("sellerType");
		// "1" and "2" pick the second and third seller buttons; any other value or none picks the
		// first.
		if(sellerType != null) {
			switch(sellerType) {
			case "1":
				sellerGroup.check(R.id.rb_sell2);
				break;
			case "2":
				sellerGroup.check(R.id.rb_sell3);
				break;
			default:
				sellerGroup.check(R.id.rb_sell1);
				break;
			}	
		} else {
			sellerGroup.check(R.id.rb_sell1);
		}

		// 里程
		String mile = params.get("mile");
		// Preset ranges check their button; any other "a-b" fills both fields without touching
		// mileGroup; "10" checks the last button; any other single value fills only the min field.
		// Empty, null or "0" checks the first button and empties both fields. Example: "2-4" puts
		// 2 and 4 in the fields.
		if(AppUtils.isNotEmpty(mile) && !mile.equals("0") ) {
			if(mile.contains("-")) {
				String[] mileArray = mile.split("-");
				switch(mile) {
				case "0-1":
					mileGroup.check(R.id.rb_mile2);
					break;
				case "1-3":
					mileGroup.check(R.id.rb_mile3);
					break;
				case "3-6":
					mileGroup.check(R.id.rb_mile4);
					break;
				case "6-10":
					mileGroup.check(R.id.rb_mile5);
					break;
				default:
					mileMinEdit.setText(mileArray[0]);
					mileMaxEdit.setText(mileArray[1]);
					break;
				}
			} else {
				if(mile.equals("10")) {
					mileGroup.check(R.id.rb_mile6);
				} else if ("0".equals(mile)){
				    mileGroup.check(R.id.rb_mile1);
				    mileMinEdit.setText("");
					mileMaxEdit.setText("");
				} else {
				    mileMinEdit.setText(mile);
					mileMaxEdit.setText("");
				}
			}
		} else {
			mileGroup.check(R.id.rb_mile1);
		    mileMinEdit.setText("");
			mileMaxEdit.setText("");
		}

		// 车龄
		String year = params.get("year");
		// Same scheme as mileage, with presets 0-1, 1-3, 3-5 and 5-8 and "8" for the last button.
		if(AppUtils.isNotEmpty(year) && !year.equals("0")) {
			if(year.contains("-")) {
				String[] yearArray = year.split("-");
				switch(year) {
				case "0-1":
					yearGroup.check(R.id.rb_year2);
					break;
				case "1-3":
					yearGroup.check(R.id.rb_year3);
					break;
				case "3-5":
					yearGroup.check(R.id.rb_year4);
					break;
				case "5-8":
					yearGroup.check(R.id.rb_year5);
					break;
				default:
				    yearMinEdit.setText(yearArray[0]);
					yearMaxEdit.setText(yearArray[1]);
					break;
				}
			} else {
				if(year.equals("8")) {
					yearGroup.check(R.id.rb_year6);
				} else if ("0".equals(year)){
				    yearGroup.check(R.id.rb_year1);
				    yearMinEdit.setText("");
					yearMaxEdit.setText("");
				} else {
				    yearMinEdit.setText(year);
                    yearMaxEdit.setText("");
				}
			}
		} else {
			yearGroup.check(R.id.rb_year1);
		    yearMinEdit.setText("");
            yearMaxEdit.setText("");
		}

		// 车价;
		String price = params.get("price");
		// Same scheme as mileage, with presets 0-3 up to 25-30 and "30" for the last button.
		if (AppUtils.isNotEmpty(price) && !price.equals("0")) {
			if (price.contains("-")) {
				String[] priceArray = price.split("-");
				switch(price) {
				case "0-3":
					priceGroup.check(R.id.rb_price2);
					break;
				case "3-5":
					priceGroup.check(R.id.rb_price3);
					break;
				case "5-10":
					priceGroup.check(R.id.rb_price4);
					break;
				case "10-15":
					priceGroup.check(R.id.rb_price5);
					break;
				case "15-20":
					priceGroup.check(R.id.rb_price6);
					break;
				case "20-25":
					priceGroup.check(R.id.rb_price7);
					break;
				case "25-30":
					priceGroup.check(R.id.rb_price8);
					break;
				default:
				   priceMinEdit.setText(priceArray[0]);
				   priceMaxEdit.setText(priceArray[1]);
				   break;
				}
			} else {
				if(price.equals("30")) {
					priceGroup.check(R.id.rb_price9);
				} else if ("0".equals(price)){
				    priceGroup.check(R.id.rb_price1);
				    priceMinEdit.setText("");
					priceMaxEdit.setText("");
				} else {
				    priceMinEdit.setText(price);
                    priceMaxEdit.setText("");
				}
			}
		} else {
			priceGroup.check(R.id.rb_price1);
		    priceMinEdit.setText("");
            priceMaxEdit.setText("");
		}

		// 排量
		String liter = params.get("liter");
		// Both "0-1.0" and "0-1" check rb_out2, while getDisplacement writes "0-1". An unknown
		// range falls back to the first button; a single value other than "4.0" leaves the group
		// as it was.
		if (liter != null && !liter.equals("0")) {
			if (liter.contains("-")) {
				switch (liter) {
				case "0-1.0":
				case "0-1":
					displacementGroup.check(R.id.rb_out2);
					break;
				case "1.1-1.6":
					displacementGroup.check(R.id.rb_out3);
					break;
				case "1.7-2.0":
					displacementGroup.check(R.id.rb_out4);
					break;
				case "2.1-2.5":
					displacementGroup.check(R.id.rb_out5);
					break;
				case "2.6-3.0":
					displacementGroup.check(R.id.rb_out6);
					break;
				case "3.1-4.0":
					displacementGroup.check(R.id.rb_out7);
					break;
				default:
					displacementGroup.check(R.id.rb_out1);
					break;
				}
			} else {
				if(liter.equals("4.0"))
					displacementGroup.check(R.id.rb_out8);
			}
		} else {
			displacementGroup.check(R.id.rb_out1);
		}
		
		//排放标准
		String ds = params.get("ds");
		// Ranges "4-5", "3-5" and "2-5" and the single value "5" each check a button; empty or
		// null checks the first.
		if(ds != null && !ds.equals("")){
			if(ds.contains("-")){
				switch(ds) {
				case "4-5"	:
					standardGroup.check(R.id.rb_standard3);
					break;
				case "3-5"	:
					standardGroup.check(R.id.rb_standard4);
					break;
				case "2-5"	:
					standardGroup.check(R.id.rb_standard5);
					break;
				default		:
					standardGroup.check(R.id.rb_standard1);
					break;
				}
			} else {
				if(ds.equals("5"))
					standardGroup.check(R.id.rb_standard2);
			}
		} else {
			standardGroup.check(R.id.rb_standard1);
		}
		
		//产地
		String makerType = params.get("makerType");
		// The mapping runs backward: "1" checks rb_made4, "2" rb_made3, "3" rb_made2, mirroring
		// getMakerType.
		if(makerType != null && !makerType.equals("")) {
			switch(makerType) {
			case "1":
				makerGroup.check(R.id.rb_made4);
				break;
			case "2":
				makerGroup.check(R.id.rb_made3);
				break;
			case "3":
				makerGroup.check(R.id.rb_made2);
				break;
			default:
				makerGroup.check(R.id.rb_made1);
				break;
			}
		} else {
			makerGroup.check(R.id.rb_made1);
		}
	}

	/**
	 * A checked button gives a fixed string: "0" for no limit, "a-b" for a band, or one value with
	 * no upper bound for the top band. With nothing checked it builds "min-max" from the fields,
	 * an empty min reading as "0" and an empty max as "不限"; text containing "不限" collapses to min
	 * alone. If max is below min both fields turn red and "" is returned, which validateRanges
	 * rejects. Example: 3 and 5 give "3-5"; 5 and 3 give "".
	 */
	private String getPriceRange() {
		String priceRange  = "";
		if(priceGroup.getCheckedRadioButtonId() > 0 ) {
			switch(priceGroup.getCheckedRadioButtonId()) {
			case R.id.rb_price1:
				priceRange = "0";
				break;
			case R.id.rb_price2:
				priceRange = "0-3";
				break;
			case R.id.rb_price3:
				priceRange = "3-5";
				break;
			case R.id.rb_price4:
				priceRange = "5-10";
				break;
			case R.id.rb_price5:
				priceRange = "10-15";
				break;
			case R.id.rb_price6:
				priceRange = "15-20";
				break;
			case R.id.rb_price7:
				priceRange = "20-25";
				break;
			case R.id.rb_price8:
				priceRange = "25-30";
				break;
			case R.id.rb_price9:
				priceRange = "30";
				break;
			default:
				priceRange = "0";
				break;
			}
		} else {
            final String minValue = readMinValue(priceMinEdit);
            final String maxValue = readMaxValue(priceMaxEdit);
            final float lowerBound = AppUtils.parseFloatLimit(minValue);
            final float upperBound = AppUtils.parseFloatLimit(maxValue);
            if (upperBound < lowerBound) {
                priceMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                priceMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                priceRange = "";
            } else {
                priceRange = minValue + "-" + maxValue;
                if (priceRange.contains("不限")) priceRange = minValue;
            }
		}
		return priceRange;
	}

	/**
	 * Same rules as getPriceRange for car age, with presets up to "5-8" and "8" for the top band.
	 */
	private String getYearRange() {
		String yearRange = "";
		if(yearGroup.getCheckedRadioButtonId() > 0 ) {
			switch(yearGroup.getCheckedRadioButtonId()) {
			case R.id.rb_year1:
				yearRange = "0";
				break;
			case R.id.rb_year2:
				yearRange = "0-1";
				break;
			case R.id.rb_year3:
				yearRange = "1-3";
				break;
			case R.id.rb_year4:
				yearRange = "3-5";
				break;
			case R.id.rb_year5:
				yearRange = "5-8";
				break;
			case R.id.rb_year6:
				yearRange = "8";
				break;
			default:
				yearRange = "0";
				break;
			}
		} else {
            final String minValue = readMinValue(yearMinEdit);
            final String maxValue = readMaxValue(yearMaxEdit);
            final float lowerBound = AppUtils.parseFloatLimit(minValue);
            final float upperBound = AppUtils.parseFloatLimit(maxValue);
            if (upperBound < lowerBound) {
                yearMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                yearMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                yearRange = "";
            } else {
                yearRange = minValue + "-" + maxValue;
                if (yearRange.contains("不限")) yearRange = minValue;
            }
		}
		return yearRange;
	}

	/**
	 * No typed alternative: an unchecked group, like the first button, yields "0".
	 */
	private String getDisplacement() {
		String displacement = "";
		switch(displacementGroup.getCheckedRadioButtonId()) {
		case R.id.rb_out1:
			displacement = "0";
			break;
		case R.id.rb_out2:
			displacement = "0-1";
			break;
		case R.id.rb_out3:
			displacement = "1.1-1.6";
			break;
		case R.id.rb_out4:
			displacement = "1.7-2.0";
			break;
		case R.id.rb_out5:
			displacement = "2.1-2.5";
			break;
		case R.id.rb_out6:
			displacement = "2.6-3.0";
			break;
		case R.id.rb_out7:
			displacement = "3.1-4.0";
			break;
		case R.id.rb_out8:
			displacement = "4.0";
			break;
		default:
			displacement = "0";
			break;
		}
		return displacement;
	}

	/**
	 * Same rules as getPriceRange for mileage, with presets up to "6-10" and "10" for the top
	 * band.
	 */
	private String getMileRange() {
		String mileRange = "";
		if(mileGroup.getCheckedRadioButtonId() > 0 ) {
		switch(mileGroup.getCheckedRadioButtonId()) {
			case R.id.rb_mile1:
				mileRange = "0";
				break;
			case R.id.rb_mile2:
				mileRange = "0-1";
				break;
			case R.id.rb_mile3:
				mileRange = "1-3";
				break;
			case R.id.rb_mile4:
				mileRange = "3-6";
				break;
			case R.id.rb_mile5:
				mileRange = "6-10";
				break;
			case R.id.rb_mile6:
				mileRange = "10";
				break;
			default:
				mileRange = "0";
				break;
			}
		} else {
		    final String minValue = readMinValue(mileMinEdit);
		    final String maxValue = readMaxValue(mileMaxEdit);
		    final float lowerBound = AppUtils.parseFloatLimit(minValue);
		    final float upperBound = AppUtils.parseFloatLimit(maxValue);
		    if (upperBound < lowerBound) {
		        mileMinEdit.setBackgroundResource(R.drawable.et_error_shape);
		        mileMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                mileRange = "";
            } else {
                mileRange = minValue + "-" + maxValue;
                if (mileRange.contains("不限")) mileRange = minValue;
            }
		}
		return mileRange;
	}

	/**
	 * No limit is an empty string here, not "0" as in the range getters.
	 */
	private String getStandard() {
		String standard = "";
		switch(standardGroup.getCheckedRadioButtonId()) {
		case R.id.rb_standard1:
			standard = "";
			break;
		case R.id.rb_standard2:
			standard = "5";
			break;
		case R.id.rb_standard3:
			standard = "4-5";
			break;
		case R.id.rb_standard4:
			standard = "3-5";
			break;
		case R.id.rb_standard5:
			standard = "2-5";
			break;
		default:
			standard = "";
			break;
		}
		return standard;
	}

	/**
	 * Empty for no limit; the other buttons map to "3", "2" and "1" in reverse order.
	 */
	private String getMakerType() {
		String makerType = "";
		switch(makerGroup.getCheckedRadioButtonId()) {
		case R.id.rb_made1:
			makerType = "";
			break;
		case R.id.rb_made2:
			makerType = "3";
			break;
		case R.id.rb_made3:
			makerType = "2";
			break;
		case R.id.rb_made4:
			makerType = "1";
			break;
		default:
			makerType = "";
			break;
		}
		return makerType;
	}
	
	/**
	 * The code is chosen by label: "手动" (manual) gives "1", "自动" (automatic) "2", any other label
	 * or no selection "", so renaming the buttons in the layout changes what is sent.
	 */
	private String getGearType() {
	    final TextView gearTextView = (TextView) findViewById(gearGroup.getCheckedRadioButtonId());
        if (gearTextView == null) return "";
	    return "手动".equals(textOf(gearTextView)) ? "1" : "自动".equals(textOf(gearTextView)) ? "2" : "";
	}
	/**
	 * "涡轮增压" (turbocharged) gives "1", "自然吸气" (naturally aspirated) "0", any other label or no
	 * selection "".
	 */
	private String getEngineType() {
	    final TextView engineTextView = (TextView) findViewById(engineGroup.getCheckedRadioButtonId());
        if (engineTextView == null) return "";
	    return "涡轮增压".equals(textOf(engineTextView)) ? "1" : "自然吸气".equals(textOf(engineTextView)) ? "0" : "";
	}
	/**
	 * "个人" (individual) gives "1", "商家" (dealer) "2", any other label or no selection "".
	 */
	private String getSellerType() {
	    final TextView selTypeView = (TextView) findViewById(sellerGroup.getCheckedRadioButtonId());
        if (selTypeView == null) return "";
	    return "个人".equals(textOf(selTypeView)) ? "1" : "商家".equals(textOf(selTypeView)) ? "2" : "";
	}

	/**
	 * Logged in: shows the loading hint and runs SubscribeTask on a ThreadUtils worker. Otherwise
	 * login() is called and nothing is submitted.
	 */
	private void submitSubscription() {
		if(getCar300App().isLoggedIn()){
	        hintView.showLoadingMessage("提交中...");
	        ThreadUtils.execute(new SubscribeTask());
		} else {
			login();
		}
        
    }

	/**
	 * Collects the same filter values as requestCarNumber into a SubscribeInfo on a worker thread,
	 * then posts MSG_SUBSCRIBED or MSG_ERROR.
	 */
	class SubscribeTask implements Runnable {
		public void run() {
		    final SubscribeInfo info = new SubscribeInfo();
		    info.setBrandId(String.valueOf(brandId));
            info.setSeriesId(String.valueOf(seriesId));
            info.setModelId(String.valueOf(modelId));
            info.setCarPrice(getPriceRange());
            info.setCarAge(getYearRange());
            info.setCarLiter(getDisplacement());
            TwoInfo city = Data.getCityAndProvId(textOf(cityView));
            info.setProvId(city.getMain());
            info.setCityId(city.getAttach());
            info.setLevel(getLevelInfo().getAttach());
            info.setSource(getSourceInfo().getAttach());
            info.setColor_(getColorSelection());
            info.setMade_(getMakerType());
            info.setGearType(getGearType());;
            info.setEngineType(getEngineType());
            info.setSellerType(getSellerType());
            info.setCarMile(getMileRange());
            info.setStandard(getStandard());
            // The title is built from info, so it is set after the other fields.
            info.setTitle(AppUtils.buildSubscriptionTitle(info));
			final RestResult result = dataLoader.addSubscription(info);
			if (result.isSuccess()) {
				handler.obtainMessage(MSG_SUBSCRIBED).sendToTarget();
			} else {
				handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
			}
		}
	};

	/**
	 * Mode 0 only; on failure nothing is posted, so cityView is left untouched.
	 */
	class CityListTask implements Runnable {
		public void run() {
			RestResult result = dataLoader.getBuyEnabledCityList();
			if (result.isSuccess()) {
				handler.obtainMessage(MSG_CITY_LIST, result.getData()).sendToTarget();
			}
		}

    }

	/**
	 * Empty text reads as "不限" (no limit); used for city lookups and button labels.
	 */
	private String textOf(TextView view) {
		return view.getText() == null || view.getText().length() == 0 ? "不限" : view.getText().toString();
	}
	
	/**
	 * Empty car text reads as "不限品牌".
	 */
	private String brandTextOf(TextView view) {
        return view.getText() == null || view.getText().length() == 0 ? "不限品牌" : view.getText().toString();
    }

	/**
	 * return the lower bound of a text range in form of "lower-upper".
	 */
	private String lowerBound(String range) {
		// Example: "3-5" gives "3"; a value without a dash such as "30" comes back whole.
		return range.contains("-") ? range.split("-")[0] : range;
	}

	/**
	 * return the upper bound of a text range in form of "lower-upper".
	 */
	private String upperBound(String range) {
		// Example: "3-5" gives "5"; without a dash the bound is "不限", so "30" reads as 30 and up.
		return range.contains("-") ? range.split("-")[1] : "不限";
	}
	
	/**
	 * Empty text or a lone "." means no upper bound ("不限"). Otherwise the number is normalized
	 * through BigDecimal, so "05.50" becomes "5.5" and "3." becomes "3".
	 */
	private String readMaxValue (TextView textView) {
	    String maxValue;
        if (textView.getText() == null || textView.getText().length() == 0) {
            maxValue = "不限";
        } else {
            String temp = textView.getText().toString();
            if (temp.equals(".")) {
                    maxValue = "不限";
            } else {
                maxValue = BigDecimal.valueOf(Double.parseDouble(temp)).stripTrailingZeros().toPlainString();
                if (maxValue.endsWith(".0")) {
                    maxValue = maxValue.substring(0, maxValue.length()-2);
                }
            }
        }
        return maxValue;
	}
	/**
	 * Same normalization as readMaxValue, but empty text or a lone "." reads as "0".
	 */
	private String readMinValue (TextView textView) {
	    String minValue;
        if (textView.getText() == null || textView.getText().length() == 0) {
            minValue = "0";
        } else {
            String temp = textView.getText().toString();
            if (temp.equals(".")) {
                    minValue = "0";
            } else {
                minValue = BigDecimal.valueOf(Double.parseDouble(temp)).stripTrailingZeros().toPlainString();
                if (minValue.endsWith(".0")) {
                    minValue = minValue.substring(0, minValue.length()-2);
                }
            }
        }
        return minValue;
	}

    private boolean validateRanges() {
        // The non-short-circuit & runs all three getters, so each marks its own fields red even
        // when an earlier range already failed. An empty string means max below min; preset
        // choices never produce one.
        final boolean result = AppUtils.isNotEmpty(getPriceRange()) &
                AppUtils.isNotEmpty(getMileRange()) &
                AppUtils.isNotEmpty(getYearRange());
        if (!result) {
            showToast("最大值必须大于最小值");
        }
        return result;
    }
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Canceled pickers are ignored.
	    if (resultCode == Activity.RESULT_OK) {
		    switch (requestCode) {
		    // Car picker: ids are cleared first. The noLimit branch keeps a brand or series
		    // without a model, turning -1 into 0; otherwise a ModelInfo supplies the model id and
		    // name.
		    case 5000:
		        // 首选车型;
		        brandId = 0;
		        seriesId = 0;
		        modelId = 0;
		        String noLimit = data.getStringExtra("noLimit");
		        if (noLimit != null) {
	                carNameView.setText(noLimit);
	                brandId = data.getIntExtra("brandId", 0);
                    brandId = brandId == -1 ? 0 : brandId;
                    seriesId = data.getIntExtra("seriesId", 0);
                    seriesId = seriesId == -1 ? 0 : seriesId;
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
	            } else {
	                final ModelInfo info = (ModelInfo) data.getSerializableExtra("modelInfo");
	                brandId = data.getIntExtra("brandId", 0);
	                seriesId = data.getIntExtra("seriesId", 0);
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
	                modelName = info.getName();
	                modelId = info.getId();
	                carNameView.setText(info.getName());
	            }
		        requestCarNumber();
		        break;
		    case 6000:
		    	// A null city leaves the text and the count as they were.
		    	String cityName = data.getStringExtra("cityName");
		    	// 选择城市;
		    	if(cityName != null) {
		    		cityView.setText(cityName);
		    		requestCarNumber();
		    	}
		        break;
		    case REQUEST_CAR_SOURCE:
		        // A null result clears the choice but leaves the label text; getSourceInfo then
		        // falls back to no limit.
		        sourceInfo = (TwoInfo) data.getSerializableExtra("info");
                if (sourceInfo != null) {
                    sourceView.setText(sourceInfo.getMain());
                }
                requestCarNumber();
                break;
		    case REQUEST_CAR_LEVEL:
		        // Same for level: a null result falls back through getLevelInfo, and the label
		        // keeps its text.
		        levelInfo = (TwoInfo) data.getSerializableExtra("info");
                if (levelInfo != null) {
                    levelView.setText(levelInfo.getMain());
                }
                requestCarNumber();
                break;
		    }
	    }
	}

	/**
	 * Focusing either field of a range clears that range's preset group, so its getter switches to
	 * the typed values; the custom listeners act only for positive ids.
	 */
	private class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                if(v.getId() == R.id.ev_mile1 || v.getId() == R.id.ev_mile2) {
                    mileGroup.clearCheck();
                } else if(v.getId() == R.id.ev_year1 || v.getId() == R.id.ev_year2){
                    yearGroup.clearCheck();
                } else if(v.getId() == R.id.ev_price1 || v.getId() == R.id.ev_price2){
                    priceGroup.clearCheck();
                }
            }
        }

	}

    /**
     * The keyboard action moves focus through the fields: price min, price max, mileage min,
     * mileage max, age min, age max, where it hides the keyboard instead. Returning true consumes
     * the action.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (v.getId()) {
            case R.id.ev_price1:
                priceMinEdit.clearFocus();
                priceMaxEdit.requestFocus();
                break;
            case R.id.ev_price2:
                priceMaxEdit.clearFocus();
                mileMinEdit.requestFocus();
                break;
            case R.id.ev_mile1:
                mileMinEdit.clearFocus();
                mileMaxEdit.requestFocus();
                break;
            case R.id.ev_mile2:
                mileMaxEdit.clearFocus();
                yearMinEdit.requestFocus();
                break;
            case R.id.ev_year1:
                yearMinEdit.clearFocus();
                yearMaxEdit.requestFocus();
                break;
            case R.id.ev_year2:
                View focus = getCurrentFocus();
                if (focus != null) UiUtils.hideKeyboard(focus);
                break;
            }
            return true;
        }

    }

    /**
     * Validates and recounts after each edit of one range field; the field is fixed at
     * construction so the shared cases can tell min from max.
     */
    private class RangeTextWatcher implements TextWatcher {
        private EditText editText;

        RangeTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        	Log.d("BookCarActivity", "----afterTextChanged");
            switch (editText.getId()) {
            case R.id.ev_price1:
            case R.id.ev_price2:
                float lowerBound;
                float upperBound;
				// Price and mileage fields are checked only while their group has nothing checked
				// (-1); while a preset is chosen typed text is ignored here.
				if(priceGroup.getCheckedRadioButtonId() == -1) {
    					// Emptying a field clears the error and recounts with the empty bound.
    					if (TextUtils.isEmpty(s.toString())) {
    					    priceErrorView.setVisibility(View.GONE);
    					    priceMinEdit.setBackgroundResource(R.drawable.mine_shape);
                            priceMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                            requestCarNumber();
    				    } else if (s.toString().equals("0") && editText.getId() == R.id.ev_price1) {
    				        // A lone "0" in the min field recounts without the pattern, which
    				        // would reject it.
    				        requestCarNumber();
                        } else {
                            // 第一位不能是小数点
                            if (s.charAt(0) == '.') {
                                // A leading point becomes "0."; setText runs this watcher again
                                // with "0.", which the pattern accepts.
                                editText.setText("0.");
                                break;
                            }
        					//输入框中只能输入只数点为限定的数字
        					Pattern p = Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$");  
        					Matcher m = p.matcher(s.toString());
        					if (!m.matches()) {
        						// The last character is removed and set back, which runs this
        						// watcher again on the shorter text; return ends the current pass.
        						editText.setText(s.delete(s.length() - 1, s.length()));
        						return;
        					}
        					// Keeps the cursor at the end of the accepted text.
        					editText.setSelection(s.length());
        					lowerBound = AppUtils.parseFloatLimit(readMinValue(priceMinEdit));
                            upperBound = AppUtils.parseFloatLimit(readMaxValue(priceMaxEdit));
        					// A max below the min shows the error; only a valid pair recounts.
        					if (upperBound < lowerBound) {
        					    priceErrorView.setVisibility(View.VISIBLE);
        					    priceMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                                priceMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
        					} else {
        					    priceErrorView.setVisibility(View.GONE);
        					    priceMinEdit.setBackgroundResource(R.drawable.mine_shape);
                                priceMaxEdit.setBackgroundResource(R.drawable.mine_shape);
        					    requestCarNumber();
        					}
    				    }
    			}
                break;
            case R.id.ev_mile1:
            case R.id.ev_mile2:
				if (mileGroup.getCheckedRadioButtonId() == -1) {
					if (TextUtils.isEmpty(s.toString())) {
                        mileErrorView.setVisibility(View.GONE);
                        mileMinEdit.setBackgroundResource(R.drawable.mine_shape);
                        mileMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                        requestCarNumber();
				    } else if (s.toString().equals("0") && editText.getId() == R.id.ev_mile1) {
                        requestCarNumber();
                    } else {
    				    // 第一位不能是小数点
    				    if (s.charAt(0) == '.') {
    				        editText.setText("0.");
    				        break;
    				    }
    				    //输入框中只能输入只数点为限定的数字
    				    Pattern p = Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$");  
    				    Matcher m = p.matcher(s.toString());
    				    if (!m.matches()) {
    				        editText.setText(s.delete(s.length() - 1, s.length()));
    				        return;
    				    }
    				    editText.setSelection(s.length());
    				    lowerBound = AppUtils.parseFloatLimit(readMinValue(mileMinEdit));
    		            upperBound = AppUtils.parseFloatLimit(readMaxValue(mileMaxEdit));
    				    if (upperBound < lowerBound) {
                            mileErrorView.setVisibility(View.VISIBLE);
                            mileMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                            mileMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                        } else {
                            mileErrorView.setVisibility(View.GONE);
                            mileMinEdit.setBackgroundResource(R.drawable.mine_shape);
                            mileMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                            requestCarNumber();
                        }
                    }
				}
                break;
            case R.id.ev_year1:
            case R.id.ev_year2:
            	// Age fields get no pattern and no preset-group check: min and max are compared on
            	// each edit, an empty min reading as "0" and an empty max as "不限".
            	lowerBound = AppUtils.parseFloatLimit(readMinValue(yearMinEdit));
                upperBound = AppUtils.parseFloatLimit(readMaxValue(yearMaxEdit));
                if (upperBound < lowerBound) {
                    yearErrorView.setVisibility(View.VISIBLE);
                    yearMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                    yearMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                } else {
                    yearErrorView.setVisibility(View.GONE);
                    yearMinEdit.setBackgroundResource(R.drawable.mine_shape);
                    yearMaxEdit.setBackgroundResource(R.drawable.mine_shape);
				    // Only a valid pair recounts.
				    requestCarNumber();
                }
                break;
            }
        }

    }

}
