/*
 * Central data access for the app, reached through the getInstance singleton: it builds signed GET
 * and POST requests to the selected backend, parses the JSON replies into model objects wrapped in
 * HTTPResult, Result or RestResult, and keeps local history in SQLite and small settings in
 * SharedPreferences. Almost every network method goes through doGet or doPost. These add device,
 * channel, version, location and timestamp parameters plus a Crypt-made signature, then doRequest
 * makes a blocking HttpURLConnection call, so these methods belong off the main thread. Lists such
 * as brands, series, cities, levels and colors are kept in static fields that all callers share
 * for the life of the process. The location flow writes city, district, province and coordinates
 * into preferences, which later requests and the city-selection helpers at the end read back.
 * getInstance must run before any instance method, since it supplies the context and database
 * helper they use.
 */
package com.caltevio.data;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralrevel.toc.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.caltevio.db.DatabaseHelper;
import com.caltevio.application.AppSession;
import com.privetor.application.Car300Application;
import com.caltevio.http.RequestBuilder;
import com.caltevio.util.ActivityRegistry;
import com.caltevio.util.ArchiveUtil;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.PrefUtil;
import com.privetor.util.StringUtils;
import com.caltevio.util.TaskExecutor;
import com.branerio.permission.PermissionRequest;
import com.tz.crypt.Crypt;
import com.dranotia.toasty.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BrandInfo;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.DataUtil;
import com.privetor.data.ModelListInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;

/**
 * 应用数据管理器
 *
 */
public class DataLoader {
	private static final String TAG = "DataLoader";

	/**
	 * 服务器URL, 正式
	 */
	public static String CURRENT_SERVER = host("https://dingjia.carvalue.example");

	/**
	 * 服务器URL, 测试
	 */
	public static String TEST_SERVER = host("http://dingjia.ceshi.carvalue.example");

	/**
	 * 协议服务器URL, 正式
	 */
	public static String AGGREMENT_SERVER = host("http://www.carvalue.example");

	/**
	 * 协议服务器URL,测试
	 */
	public static String TEST_AGGREMENT_SERVER = host("http://www.ceshi.carvalue.example");

	/**
	 * Ad server bases like this one are built through host when the class loads, so the
	 * app.server.url property must already be set by then to affect them. getOnlyTheADServerURL
	 * picks between this and AD_TEST_SERVER by isFormalServer.
	 */
	public static String AD_CURRENT_SERVER = host("https://open.carvalue.example");

	/**
	 * 服务器URL, 测试
	 */
	public static String AD_TEST_SERVER = host("http://open.ceshi.carvalue.example");

	/**
	 * 服务器URL
	 */
	private static List<String> SERVERS = new ArrayList<>();

	/**
	 * 服务器根目录
	 */
	public static String ROOT_PATH = "/api/v283/";

	/**
	 * 客服电话
	 */
	private static String TEL = "400-000-0000";

	/**
	 * Second contact number, returned by getEnsureTel. It keeps this initial value until
	 * setEnsureTel receives a value that StringUtils.isNotEmpty accepts.
	 */
	private static String ENSURE_TEL = "13800000000";
	/**
	 * true：正式服务器
	 */
	public static boolean isFormalServer = true;

	/**
	 * The public no-argument constructor leaves context_ and dbHelper_ null, so the preference,
	 * database and request methods on such an object have nothing to work with. The shared,
	 * initialised object comes from getInstance.
	 */
	public DataLoader() {
	}

	/**
	 * Reads the static flag declared below, which starts as true until setAppIsCheck changes it.
	 * The flag is process-wide and this class does not persist it.
	 */
	public static boolean appIsCheck() {
		return appIsCheck;
	}

	public static void setAppIsCheck(boolean appIsCheck) {
		DataLoader.appIsCheck = appIsCheck;
	}

	/** 应用是否处于审核状态 */
	private static boolean appIsCheck = true;

	/** 车系口碑页 */
	public static final String CAR_PRAISE_TEST = host("che300://open/webv/http://dingjia.ceshi.carvalue.example/api/lib/util/series/koubei?series_id={0}&che300_wap=android");
	/**
	 * The {0} placeholder is left for the caller to fill with a series id. getPraiseURL returns
	 * this released form when isFormalServer is true and CAR_PRAISE_TEST otherwise.
	 */
	public static final String CAR_PRAISE_FINAL = host("che300://open/webv/https://dingjia.carvalue.example/api/lib/util/series/koubei?series_id={0}&che300_wap=android");

	/** 车友福利页 */
	public static final String CAR_FRIEND_WELFARE_TEST = host("http://www.ceshi.carvalue.example/coupons/coupons?che300_app=android&che300_wap=android");
	/**
	 * getCarFriendWelfareURL chooses between this and the test form by isFormalServer. Both are
	 * passed through host when the class loads.
	 */
	public static final String CAR_FRIEND_WELFARE_FINAL = host("https://www.carvalue.example/coupons/coupons?che300_app=android&che300_wap=android");

	/**
	 * Process-wide singleton, created lazily under the class lock in getInstance and never cleared
	 * by this class.
	 */
	private static DataLoader instance_;

	private DatabaseHelper dbHelper_;

	public DatabaseHelper getDbHelper() {
		return dbHelper_;
	}

	/**
	 * Always an application context, because getInstance passes context.getApplicationContext().
	 * Keeping it in the long-lived singleton therefore does not hold on to an Activity.
	 */
	private Context context_;

	/**
	 * 存储品牌首字母
	 */
	private static List<String> brandInitials_;

	/**
	 * 新车品牌列表
	 */
	private static NewBrandInfo newCarBrands;
	/**存储新车选车条件*/
	public static ArrayList<NewCarSelectInfo> newSelect;

	/** 车辆等级*/
	public static ArrayList<TwoInfo> carLevels_;

	/** 车辆颜色*/
	public static ArrayList<TwoInfo> carColors_;

	/** 车辆来源*/
	public static ArrayList<TwoInfo> carSources;

	/** 更新首页在线的车信息*/
	private static HomeOnlineInfo homeOnlineInfo;

	/** 搜索信息，按照类别*/
	private static Map<String, List<CarSearchInfo>> carSearchInfoMap_;

	/**
	 * 新车车系信息, 按照品牌ID存储
	 */
	private static SparseArray<List<SeriesInfo>> newCarSeries_ = new SparseArray<List<SeriesInfo>>();


	/**
	 * 可以预约检测的城市列表
	 */
	private static List<CityInfo> inspectEnabledCityList_ = null;

	/**
	 * 可以申请分期购车的城市列表
	 */
	private static List<CityInfo> consumptionEnabledCityList_ = null;

	/** 可以买车的城市列表*/
	private static List<CityInfo> buyEnabledCityList_ = null;

	/**
	 * 可以贷款的城市列表
	 */
	private static List<CityInfo> loanCityList_ = null;

	/**
	 * 首页在线的车的缓存
	 */
	@Nullable
	public static HomeOnlineInfo getHomeOnlineInfo() {

		// Null until setHomeOnlineInfo stores a value. The field is static and not persisted, so
		// it is empty again after the process restarts.
		return homeOnlineInfo;
	}

	/**
	 * 首页在线的车的缓存
	 */
	public static void setHomeOnlineInfo(HomeOnlineInfo homeOnlineInfo) {
		// The field is assigned before notifyChanged is called, so anything that reacts to the
		// notification by calling getHomeOnlineInfo already sees the new value.
		DataLoader.homeOnlineInfo = homeOnlineInfo;
		BaseFragment.Events.notifyChanged();
	}

	public static void setTel(String tel) {
		// Only a value that StringUtils.isNotEmpty accepts replaces TEL. Any other input leaves
		// the previous number in place, starting with the built-in default.
		if(StringUtils.isNotEmpty(tel)) {
			TEL = tel;
		}
	}

	public static String getTel() {
		return TEL;
	}
	public static String getEnsureTel() {
		return ENSURE_TEL;
	}

	public static void setEnsureTel(String tel) {
		if(StringUtils.isNotEmpty(tel)) {
			ENSURE_TEL = tel;
		}
	}

	/**
	 * Preference key under which saveMap stores tempCityMap_ as one JSON object string. For
	 * example, setTempCity("home", "南京") leaves an object with the single pair home → 南京 under
	 * this key.
	 */
	private static final String CITY_MAP_KEY = "cityMap";

	/**
	 * Cached map of keys to city names
	 *
	 */
	private static Map<String, String> tempCityMap_;

	/**
	 * 用于缓存lastCity, 避免下一次操作时才更新首选项
	 *
	 * @param key 键值
	 * @param value 城市名称
	 */
	public synchronized void setTempCity(String key, String value) {
		// The map is loaded from preferences only on the first call. Entries written in earlier
		// runs are therefore merged with the new one, instead of being replaced by a map holding a
		// single key.
		if (tempCityMap_ == null) {
			tempCityMap_ = loadMap(CITY_MAP_KEY);
		}
		tempCityMap_.put(key, value);
		// Every call rewrites the whole map through save, which commits synchronously, so the
		// preference matches the in-memory map as soon as this method returns.
		saveMap(CITY_MAP_KEY, tempCityMap_);
	}

	public Context getContext() {
		return context_;
	}

	/**
	 * Runs once per process through getInstance. It opens the database, decides which server set
	 * to use from the channel and the saved preference, and seeds SERVERS with that server.
	 */
	private DataLoader(Context context) {
		if (dbHelper_ == null) {
			// onCreate is invoked explicitly on the database returned here. Whatever it does is
			// therefore repeated each time the singleton is built, not only when the database file
			// is first created.
			dbHelper_ = new DatabaseHelper(context, "car300.db", 1);
			SQLiteDatabase db = dbHelper_.getReadableDatabase();
			dbHelper_.onCreate(db);
		}
		context_ = context;
		// Only the fortest channel reads the saved isFormalServer preference; every other channel
		// keeps the static default true. For example, after swichToAffairOrTestServer(true) on
		// that channel, the next launch reads false and uses TEST_SERVER.
		String flag = StringUtils.getChannel(context);
		if(flag.equals("fortest")) {
			isFormalServer = PrefUtil.getBoolean(context, "isFormalServer", isFormalServer);
		}
		// switchServer rewrites a URL only when another entry follows the matching one. With just
		// this entry in the list, a retried request keeps its original host.
		SERVERS.add(getServerURL());
	}

	/**
	 * Only the application context of the argument is kept, so any Activity or Service may be
	 * passed. Later calls ignore the argument and return the same object.
	 */
	public static synchronized DataLoader getInstance(Context context) {
		if (instance_ == null) {
			instance_ = new DataLoader(context.getApplicationContext());
		}
		return instance_;
	}

	public void closeDB() {
		dbHelper_.close();
	}

	public void onUpgradeDb(int oldVersion, int newVersion) {
		dbHelper_.onUpgrade(dbHelper_.getReadableDatabase(), oldVersion,
				newVersion);
	}

	public void saveInitCity(String city) {
		int cityId = Data.getCityID(city);
		// When Data.getCityID maps a name to 0, an empty string is stored instead. getInitCity
		// then returns "" rather than a name the city tables do not know.
		if (cityId == 0) {
			city = "";
		}
		save(context_, "city", city);
	}

	public String getInitCity() {
		return load(context_, "city", "");
	}

	/**
	 * Message.what sent to the handler of getLocationCity when the location client stops within
	 * the wait. The message obj is the city read back with getInitCity.
	 */
	public static final int GET_LOCATION_SUCCESS = 16716340;

	/**
	 * Message.what for the timeout path of getLocationCity. The obj carries the Chinese error text
	 * set on the RestResult.
	 */
	public static final int GET_LOCATION_FAIL = -1044481;

	/**
	 * Requests storage, location and phone-state permissions. Once they are granted, it starts a
	 * fix, waits on a new thread for the location listener to stop the client, then reports
	 * through handler. No denial callback is attached here, so on denial the handler gets no
	 * message.
	 */
	public void getLocationCity( final Activity activity,final Handler handler) {
		PermissionRequest.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE
		).onGranted(()-> {
			startInitLocation(activity);

			// The wait runs on its own thread because it polls for up to five seconds with sleeps.
			// This way the code that invoked the granted callback is not held up for that long.
			new Thread(()-> {
				RestResult<String> result = new RestResult<String>();
				Message mag=null;
				result.setSuccess(false);

				long startTime = System.currentTimeMillis();
				// isStarted turns false when the listener in startInitLocation calls stop after
				// its first fix. Leaving the loop normally therefore means a fix arrived; for
				// example, a fix at 1200 ms ends the wait at that point.
				while (mLocationClient.isStarted()) {
					// Wait 5 seconds max
					if (System.currentTimeMillis() - startTime > 5000) {
						// After 5000 ms without a fix, the client is stopped here so it does not
						// keep reporting, and the failure message goes to the handler. The thread
						// then returns without sending a success message.
						mLocationClient.stop();
						result.setSuccess(false);
						result.setMessage("未获取到定位城市，请确认网络连接良好");
						mag = handler.obtainMessage(GET_LOCATION_FAIL,result.getMessage());
						mag.sendToTarget();
						return;
					} else {
						try {
							// A 10 ms sleep keeps the poll from spinning. An interrupt is only
							// printed, and the loop keeps waiting until the client stops or the
							// time runs out.
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The city sent here is read back from the "city" preference, which the listener
				// fills through saveInitCity. It is not taken directly from the location object.
				result.setSuccess(true);
				result.setData(getInitCity());
				mag = handler.obtainMessage(GET_LOCATION_SUCCESS,result.getData());
				mag.sendToTarget();
			}).start();
		});
	}

	/**
	 * Static and created once by startInitLocation. getLocationCity reads it right after calling
	 * startInitLocation, so that method must have run before the wait loop touches it.
	 */
	private static LocationClient mLocationClient;

	public void startInitLocation(Context mApplicationContext){
		final Context context=mApplicationContext.getApplicationContext();

		// Only the first call builds the client, its listener and its options; later calls just
		// restart the same client. The listener registered here therefore handles every fix for
		// the life of the process.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
			// Handles each fix in order: it saves the coordinates at once, normalises the city
			// name, queues the city, district and province saves, posts the city on EventBus and
			// stops the client. Stopping the client is what lets the wait loop in getLocationCity
			// finish.
			mLocationClient.registerLocationListener((final BDLocation location) -> {

				long start = System.currentTimeMillis();
				String initCity = "";
				String initDis = "";
				if (location != null) {
					initCity = location.getCity();
					// Coordinates are stored as strings via save's toString. getGetUrl, doPost and
					// getRegisterDevicesParams read them back and send "0" while nothing has been
					// stored.
					save(context, "Longitude", location.getLongitude());
					save(context, "Latitude", location.getLatitude());
					// A null city becomes "". A name containing 市 loses its last character, so 南京市
					// becomes 南京, while the exact name 吉林市 is kept whole.
					if (initCity == null) {
						initCity = "";
					} else if (initCity.contains("市") && !initCity.equals("吉林市")) {
						initCity = initCity.substring(0, initCity.length() - 1);
					}
					Log.i("LoadingDialog", "------定位逻辑获得城市-----------");
					// The district, like the city, is taken from the address fields that the
					// options below request with setIsNeedAddress(true). A null district is saved
					// as "".
					initDis = location.getDistrict();
					if (initDis == null) {
						initDis = "";
					}
				}
				final String initDis1 = initDis;
				final String initCity1 = initCity;
				// City, district and province are each saved in a separate TaskExecutor task. The
				// coordinates above, by contrast, are saved inline on the listener's thread.
				TaskExecutor.execute(()-> {
					saveInitCity(initCity1);
				});
				TaskExecutor.execute(()-> {
					saveInitDis(initDis1);
				});
				// The province name is derived from the normalised city name, going through the
				// city id, then the province id, then ProvinceInfo. When getProvince returns null
				// the saved province is "", which getOilPriceProv later replaces with its default.
				ProvinceInfo provinceInfo = Data.getProvince(Data.getCityProvinceID(Data.getCityID(initCity)));
				final String initProv = provinceInfo == null ? "" : provinceInfo.getProvinceName();
				TaskExecutor.execute(()-> {
					saveInitProv(initProv);
				});
				Log.d("MainActivity", "Locate city costs " + (System.currentTimeMillis() - start));

				// Subscribers on the default EventBus receive a CityInfo holding only the city
				// name. That name is "" when the fix had no city.
				CityInfo cityInfo = new CityInfo();
				cityInfo.setCityName(initCity);
				EventBus.getDefault().post(cityInfo);
				// setScanSpan(5000) would keep delivering fixes every five seconds. Stopping after
				// the first one limits each startInitLocation call to a single fix and signals the
				// loop in getLocationCity.
				mLocationClient.stop();

			});
			// The options ask for GPS, high-accuracy mode, gcj02 coordinates, a 5000 ms scan
			// interval and address details. The product name comes from the app_name string
			// resource.
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setLocationMode(
					LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setProdName(context.getString(R.string.app_name));
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		} else {
			mLocationClient.start();
		}
	}

	public void saveInitDis(String dis) {
		save(context_, "dis", dis);
	}

	/**
	 * Returns "" when no district has been saved yet, as before the first successful fix.
	 */
	public String getInitDis() {
		return load(context_, "dis", "");
	}

	public void saveInitProv(String prov) {
		save(context_, "prov", prov);
	}

	public String getInitProv() {
		return load(context_, "prov", "");
	}

	/**
	 * 历史估价列表
	 */
	private static List<AssessHistoryInfo> assessHistoryInfo_ = null;

	/**
	 * Adds a valuation to the front of the cached history and inserts it into assess_history.
	 * First it drops entries with an empty city or mileage, then removes one earlier entry with
	 * the same city, model, mileage and registration date.
	 */
	public void addAssessHistory(AssessHistoryInfo assessHistoryInfo) {
		// Called for its side effect: it fills assessHistoryInfo_ from the database if needed. The
		// code below reads the field directly, and the field is null until the first load.
		getAssessHistory();

		// 去除错误数据
		ArrayList<Long> errorIDList = new ArrayList<Long>();
		// Bad ids are collected first and removed in a second loop, because removeAssessHistory
		// shrinks the list and would upset a walk over the same list by index.
		int size = assessHistoryInfo_.size();
		for (int i = 0; i < size; i++) {
			AssessHistoryInfo info = assessHistoryInfo_.get(i);
			if (StringUtils.isEmpty(info.getCity())
					|| StringUtils.isEmpty(info.getMileStr())) {
				errorIDList.add(info.getId());
			}
		}
		for (Long id : errorIDList) {
			removeAssessHistory(id);
		}

		// City is compared ignoring case and the other fields exactly. For example, an existing
		// "Nanjing" entry for model 10, mileage "2.5" and the same registration date is replaced
		// by a new "nanjing" entry with equal fields.
		for (AssessHistoryInfo info : assessHistoryInfo_) {
			if (info.getCity().equalsIgnoreCase(assessHistoryInfo.getCity())
					&& info.getModelId() == assessHistoryInfo.getModelId()
					&& info.getMileStr().equals(assessHistoryInfo.getMileStr())
					&& info.getRegDate()
							.equals(assessHistoryInfo.getRegDate())) {
				long id = info.getId();
				removeAssessHistory(id);
				// The loop stops right after the removal, because continuing a for-each over a
				// list that was just modified would throw ConcurrentModificationException. It also
				// means at most one duplicate is removed.
				break;
			}
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("id", assessHistoryInfo.getId());
		contentValues.put("assDate", assessHistoryInfo.getAssDate());
		contentValues.put("city", assessHistoryInfo.getCity());
		contentValues.put("regDate",
				StringUtils.formatRegDate(assessHistoryInfo.getRegDate()));
		contentValues.put("mileStr", assessHistoryInfo.getMileStr());
		contentValues.put("modelId", assessHistoryInfo.getModelId());
		contentValues.put("seriesId", assessHistoryInfo.getSeriesId());
		contentValues.put("seriesName", assessHistoryInfo.getSeriesName());
		contentValues.put("title", assessHistoryInfo.getTitle());
		contentValues.put("price", assessHistoryInfo.getPrice());
		contentValues.put("brandId", assessHistoryInfo.getBrandId());
		contentValues.put("dealerPrice", assessHistoryInfo.getDealerPrice());
		contentValues.put("assessType", assessHistoryInfo.getType());

		// Index 0 keeps the cache newest-first, matching getAssessHistory, which also puts each
		// row it reads at the front.
		assessHistoryInfo_.add(0, assessHistoryInfo);

		// removeAssessHistory and removeAssessHistories delete rows by the id written above, so
		// that id is what links this cache entry to its row.
		dbHelper_.insert("assess_history", null, contentValues);
	}

	/**
	 * Loads the whole table once into a synchronized list and returns that same list on every
	 * call. Callers therefore see, and can change, the shared cache.
	 */
	public synchronized List<AssessHistoryInfo> getAssessHistory() {
		if (assessHistoryInfo_ == null) {
			assessHistoryInfo_ = Collections.synchronizedList(new ArrayList<AssessHistoryInfo>());
			String[] columns = new String[] { "assDate", "city", "regDate",
					"id", "mileStr", "modelId", "seriesId", "seriesName",
					"title", "price", "brandId", "dealerPrice", "assessType" };
			Cursor cursor = dbHelper_.query("assess_history", columns,
					null, null, null, null, null);
			// On an empty table, moveToFirst leaves the cursor after the last row. The loop is
			// skipped and the cache stays an empty list rather than null.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AssessHistoryInfo info = new AssessHistoryInfo();
				info.setAssDate(cursor.getString(0));
				info.setCity(cursor.getString(1));
				info.setRegDate(StringUtils.parseRegDate(cursor
						.getString(2)));
				info.setId(cursor.getLong(3));
				info.setMileStr(cursor.getString(4));
				info.setModelId(cursor.getInt(5));
				info.setSeriesId(cursor.getInt(6));
				info.setSeriesName(cursor.getString(7));
				info.setTitle(cursor.getString(8));
				info.setPrice(cursor.getString(9));
				info.setBrandId(cursor.getInt(10));
				info.setDealerPrice(cursor.getString(11));
				info.setType(cursor.getString(12));
				// Each row is put at the front, so rows returned in the order A, B, C end up as C,
				// B, A.
				assessHistoryInfo_.add(0, info);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return assessHistoryInfo_;
	}

	/**
	 * Deletes both the cached entry and its row. It reads assessHistoryInfo_ directly, so
	 * getAssessHistory must have filled the cache first, and an id not found in the cache leaves
	 * the table unchanged too.
	 */
	public void removeAssessHistory(long id) {
		for (AssessHistoryInfo info : assessHistoryInfo_) {
			if (info.getId() == id) {
				assessHistoryInfo_.remove(info);
				dbHelper_.delete("assess_history", "id=?",
						new String[] { String.valueOf(info.getId()) });
				break;
			}
		}
	}

	/**
	 * Removes the given entries from the cache by equals, then deletes their rows in one
	 * statement. Rows are deleted by id even when an entry was not found in the cache.
	 */
	public void removeAssessHistories(List<AssessHistoryInfo> infos) {
		for (AssessHistoryInfo info : infos) {
			if (assessHistoryInfo_.contains(info)) {
				assessHistoryInfo_.remove(info);
			}
		}

		// The ids are joined into one String; for example, ids 4 and 1234 give "4,1234". Passing a
		// String to MessageFormat keeps it unchanged, whereas a numeric argument would be
		// formatted with grouping as 1,234.
		StringBuilder condition = new StringBuilder();
		int size = infos.size();
		for (int i = 0; i < size; i++) {
			AssessHistoryInfo info = infos.get(i);
			condition.append(String.valueOf(info.getId()));
			if (i < size - 1) {
				condition.append(",");
			}
		}
		dbHelper_.delete("assess_history",
				MessageFormat.format("id IN ({0})", condition.toString()),
				(String[]) null);
	}

	/**
	 * Asks the server whether any of the comma-separated car ids still exist. The data becomes
	 * false when the reply body is exactly [] and true for any other successful body.
	 */
	public RestResult checkCarExist(String carIds) {
		RestResult restResult = new RestResult();
		restResult.setSuccess(false);
		// An empty id string needs no request: it returns success with an empty list as data. That
		// is a different data type from the Boolean the request path sets.
		if (!StringUtils.isNotEmpty(carIds)) {
			restResult.setSuccess(true);
			restResult.setData(new ArrayList());
			return restResult;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("carIds", carIds);
		HTTPResult result = doPost("util/car/view_history_cars", params);
		if (result.success) {
			if (result.data.equals("[]")) {
				restResult.setData(false);
			} else {
				restResult.setData(true);
			}
			restResult.setSuccess(true);
		} else {
			restResult.setMessage(result.msg);
		}
		return restResult;
	}

	/**
	 * Reads all browse_history rows into CarInfo objects, newest insert first because of rowid
	 * desc. The browseCarIds preference is not consulted here.
	 */
	public List<CarInfo> getDataBrowseHistory() {
		List<CarInfo> browseHistoryInfo = new ArrayList<CarInfo>();
		try{
			String[] columns = new String[] { "id", "title", "regDate", "miles",
					"city", "price", "vpr", "picUrl", "sellerType", "qa",
					"inspect", "tag", "tagColor", "postTime", "priceReduce",
					"sourceName", "updateTime","evalPrice" };
			Cursor cursor = dbHelper_.query("browse_history", columns, null, null, null,
					null, "rowid desc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CarInfo info = new CarInfo();
				info.setCarID(cursor.getString(0));
				info.setTitle(cursor.getString(1));
				info.setRegisterDate(cursor.getString(2));
				info.setMiles(cursor.getString(3));
				info.setCarCity(cursor.getString(4));
				info.setCarPrice(cursor.getString(5));
				// vpr is stored as text and parsed with Float.parseFloat before
				// ArchiveUtil.format. A non-numeric value throws and sends the method into the
				// catch block below.
				info.setVpr(ArchiveUtil.format(Float.parseFloat(cursor
						.getString(6))));
				info.setPicURL(cursor.getString(7));
				info.setSellerType(cursor.getInt(8));
				info.setQa(cursor.getInt(9));
				info.setInspected(cursor.getInt(10));
				info.setTag(cursor.getString(11));
				info.setTagColor(cursor.getString(12));
				info.setPostTime(cursor.getString(13));
				info.setPrice_reduce_offset(cursor.getString(14));
				info.setSource_name(cursor.getString(15));
				// Keeps characters 5 to 9 of updateTime; for a value laid out as yyyy-MM-dd...,
				// that is the MM-dd part. A shorter value throws, which leads to the table being
				// rebuilt below.
				info.setUpdateTime(cursor.getString(16).substring(5,10));
				// Every entry gets car status "1" here; the status is not a column of
				// browse_history.
				info.setCarStatus("1");
				info.setEvalPrice(cursor.getString(17));
				browseHistoryInfo.add(info);
				cursor.moveToNext();
			}
			cursor.close();
		}catch (Exception e){
			// 读取失败时重建浏览历史表
			dbHelper_.dropTable(dbHelper_.getWritableDatabase(), "browse_history");
			dbHelper_.createTable(dbHelper_.getWritableDatabase(), "browse_history");
		}
		// After a failure, the list still holds the rows parsed before the exception, while the
		// table itself has been dropped and recreated empty.
		return browseHistoryInfo;
	}

	/**
	 * Records a viewed car. The String overload first removes any old row and moves the id to the
	 * front of the browseCarIds preference, then a fresh row is inserted. A revisited car
	 * therefore gets the highest rowid and is listed first by getDataBrowseHistory.
	 */
	public void addBrowseHistory(CarBaseInfo info) {

		addBrowseHistory(info.getId());

		ContentValues contentValues = new ContentValues();
		contentValues.put("id", info.getId());
		contentValues.put("city", info.getCity());
		contentValues.put("inspect", info.getInspected());
		contentValues.put("miles", info.getMile_age());
		contentValues.put("picUrl", info.getPic_url());
		// The price is converted with Double.valueOf, so a price string that is not a number
		// throws before anything is inserted. By then the id has already been moved in
		// browseCarIds.
		contentValues.put("price", Double.valueOf(info.getPrice()));
		contentValues.put("qa", info.getQa_flag());
		contentValues.put("regDate", info.getReg_year());
		contentValues.put("sellerType", info.getSeller_type());
		contentValues.put("tag", info.getTag());
		contentValues.put("tagColor", "#ff9702");
		contentValues.put("title", info.getTitle());
		// vpr is stored multiplied by 100; for example, 0.5 is stored as 50.0.
		contentValues.put("vpr", Double.valueOf(info.getVpr() * 100.0));
		contentValues.put("updateTime", info.getUpdate_time());
		contentValues.put("postTime", info.getPost_time());
		// priceReduce is stored as text after multiplying by 10000; for example, an offset of 0.5
		// is stored as "5000.0".
		contentValues.put("priceReduce", "" + info.getPrice_reduce_offset()*10000.0F);
		contentValues.put("sourceName", info.getSource_name());
		contentValues.put("evalPrice", Double.valueOf(info.getEval_price()));

		dbHelper_.insert("browse_history", null, contentValues);
	}

	/**
	 * Keeps the browseCarIds preference newest-first with no duplicates: the id is removed first
	 * and then prepended. For example, "12,7" with id 9 becomes "9,12,7", and an empty list
	 * becomes just "9". removeBrowseHistory also deletes any existing row for the id before the
	 * CarBaseInfo overload inserts a new one.
	 */
	public void addBrowseHistory(String carId) {
		removeBrowseHistory(carId);
		String ids = load(context_, "browseCarIds", "");
		if (!ids.contains(carId)) {
			if (ids.length() == 0) {
				ids = ids + carId;
			} else {
				ids = carId + "," + ids;
			}
			save(context_, "browseCarIds", ids);
		}
	}

	public void removeBrowseHistory(String carId) {
		String ids = load(context_, "browseCarIds", "");
		// The three replacements cover an id followed by a comma, an id preceded by a comma, and
		// an id standing alone. Removing 12 from "9,12,7" therefore gives "9,7", and removing it
		// from "12" gives "".
		ids = ids.replace(carId + ",", "").replace("," + carId, "")
				.replace(carId, "");
		save(context_, "browseCarIds", ids);
		dbHelper_.delete("browse_history", "id=?", new String[] { carId });
	}

	/**
	 * Batch form of removeBrowseHistory. The preference string is cleaned once for all ids, and
	 * the rows go in one DELETE whose placeholders getDeleteString builds.
	 */
	public void removeBrowseHistory(List<String> carIds) {
		String ids = load(context_, "browseCarIds", "");
		for (String carId : carIds) {
			ids = ids.replace(carId + ",", "").replace("," + carId, "")
					.replace(carId, "");
		}
		save(context_, "browseCarIds", ids);
		// The ids are bound as arguments rather than written into the SQL. For example, ["3","5"]
		// gives id IN (?,?) with arguments 3 and 5, so the placeholder count must equal
		// carIds.size().
		dbHelper_.delete("browse_history",
				MessageFormat.format("id IN ({0})", getDeleteString(carIds)),
				carIds.toArray(new String[0]));
	}

	// 为每个车辆ID生成一个占位符
	private String getDeleteString(List<String> carIds) {
		// Produces one ? per id separated by commas; three ids give "?,?,?" and an empty list
		// gives "".
		int size = carIds.size();
		StringBuilder condition = new StringBuilder();
		for (int i = 0; i < size; i++) {
			condition.append("?");
			if (i < size - 1) {
				condition.append(",");
			}
		}
		return condition.toString();
	}

	/**
	 * Puts a search at the front of the cached list for its category and into search_history. It
	 * first removes one earlier matching entry from both.
	 */
	public void addSearchInfo(CarSearchInfo searchInfo, String category) {
		// A missing category is filed under "default", the same default getSearchInfo applies, so
		// both methods address the same cache list.
		if (StringUtils.isEmpty(category)) {
			category = "default";
		}
		getSearchInfo(category); // Populate search info to cache
		List<CarSearchInfo> searchInfos = carSearchInfoMap_.get(category);
		// Title searches (searchType 1) match by title alone; all other types match by brand and
		// series ids. The loop breaks right after the removal because the for-each cannot continue
		// over the modified list.
		for (CarSearchInfo info : searchInfos) {
			if (info.getSearchType() == 1) {
				if (info.getTitle().equals(searchInfo.getTitle())) {
					searchInfos.remove(info);
					dbHelper_.delete("search_history", "searchType=? and title=?",
							new String[] { String.valueOf(info.getSearchType()),
									info.getTitle() });
					break;
				}
			} else {
				if (info.getBrandId().equals(searchInfo.getBrandId())
						&& info.getSeriesId().equals(searchInfo.getSeriesId())) {
					searchInfos.remove(info);
					dbHelper_.delete("search_history", "brandId=? and seriesId=?",
							new String[] { info.getBrandId(),
									info.getSeriesId() });
					break;
				}
			}
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("brandId", searchInfo.getBrandId());
		contentValues.put("seriesId", searchInfo.getSeriesId());
		contentValues.put("category", category);
		contentValues.put("title", searchInfo.getTitle());
		contentValues.put("brandName", searchInfo.getBrand_name());
		contentValues.put("seriesName", searchInfo.getSeries_name());
		contentValues.put("searchType", searchInfo.getSearchType());
		// Index 0 keeps the list newest-first, the same order getSearchInfo builds.
		searchInfos.add(0, searchInfo); // Add to cache

		dbHelper_.insert("search_history", null, contentValues);
	}

	/**
	 * Deletes the category's rows and empties its cached list. The list must already be in
	 * carSearchInfoMap_, meaning getSearchInfo has run for this exact category, and an empty
	 * category is not mapped to "default" here.
	 */
	public void clearSearchInfo(String category) {
		dbHelper_.delete("search_history", "category=?",
				new String[] { category });

		carSearchInfoMap_.get(category).clear();
	}

	/**
	 * Returns the shared cached list for a category, loading it from search_history on first use.
	 * The returned list is the same one addSearchInfo and clearSearchInfo change in place.
	 */
	public synchronized List<CarSearchInfo> getSearchInfo(String category) {

		if (StringUtils.isEmpty(category)) {
			category = "default";
		}

		if (carSearchInfoMap_ == null) {
			carSearchInfoMap_ =  Collections.synchronizedMap(new HashMap<String, List<CarSearchInfo>>());
		}
		List<CarSearchInfo> carSearchInfo = carSearchInfoMap_.get(category);
		if (carSearchInfo == null) {
			carSearchInfo = new ArrayList<CarSearchInfo>();
			// The empty list is put into the map before the rows are read. The same instance is
			// therefore cached and returned even when the table has no rows for this category.
			carSearchInfoMap_.put(category, carSearchInfo);

			String[] columns = new String[] { "brandId", "seriesId", "category",
					"title", "brandName", "seriesName", "searchType" };
			Cursor cursor = dbHelper_.query("search_history", columns, "category=?",
					new String[] { category }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CarSearchInfo info = new CarSearchInfo();
				info.setBrandId(cursor.getString(0));
				info.setSeriesId(cursor.getString(1));
				info.setCategory(cursor.getString(2));
				info.setTitle(cursor.getString(3));
				info.setBrand_name(cursor.getString(4));
				info.setSeries_name(cursor.getString(5));
				info.setSearchType(cursor.getInt(6));

				// Rows are added at index 0, so the last row read comes first.
				carSearchInfo.add(0, info);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return carSearchInfo;
	}

	/**
	 * Raw outcome of doRequest. success is false by default, data holds the response body whenever
	 * the server answered with HTTP 200, and msg holds either the server's error text or the
	 * generic network message.
	 */
	public static class HTTPResult {
		public boolean success;
		public String data = "";
		public String msg = "";
	}

	/**
	 * Login outcome filled by handleLoginHTTPResult. userId stays 0 and zhuge_id stays null when
	 * the reply lacks them or cannot be parsed.
	 */
	public static class Result {
		public boolean success;
		public int userId;
		public String zhuge_id;
		public String msg = "";
		public String userName;
	}

	/**
	 * Plain GET with no retries; doGet, getBaseResult and callAdMonitor reach the network through
	 * this overload.
	 */
	private static HTTPResult doRequest(String urlString) {
		return doRequest(urlString, null, 0);
	}

	/**
	 * Performs one blocking request and never throws: a non-null params map turns it into a form
	 * POST, and every failure is folded into HTTPResult with a Chinese network message.
	 * numOfRetries counts extra attempts through switchServer after a timeout or an unknown host.
	 */
	private static HTTPResult doRequest(String urlString,
			Map<String, String> params, int numOfRetries) {
		Log.d(TAG, "url is " + urlString);

		BufferedReader reader = null;
		HttpURLConnection conn = null;
		HTTPResult result = new HTTPResult();

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// The connect times out after 4 s and each read after 5 s; either case throws
			// SocketTimeoutException, which is handled below.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(4000);
			conn.setRequestProperty("User-Agent", AppSession.userAgent);
			if (params != null) {
				// setDoOutput makes HttpURLConnection send a POST. The body is the URL-encoded
				// form built by getPostDataString, written before getResponseCode so the request
				// is complete when the status is read.
				conn.setDoOutput(true);
				OutputStream outputStream = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(getPostDataString(params));
				writer.flush();
				writer.close();
				outputStream.close();
			}
			int responseCode = conn.getResponseCode();
			Log.d(TAG, "responseCode: " + responseCode);
			// Only HTTP 200 is read. Any other status, including other 2xx codes, becomes a
			// failure with the generic message and empty data.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				StringBuilder strBuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				String tempLine;
				// readLine drops line breaks, so a multi-line body is joined into one line before
				// parsing.
				while ((tempLine = reader.readLine()) != null) {
					strBuilder.append(tempLine);
				}
				String strResult = strBuilder.toString();
				Log.d(TAG, "result: " + strResult);
				// Only a body starting with { is inspected. A status field set to false makes the
				// call fail with the error field as msg, and a missing status counts as success.
				// For example, {"status":false,"error":"bad"} gives success false and msg "bad",
				// while an array body such as [1,2] is always a success.
				if (strResult.startsWith("{")) {
					JSONObject json = new JSONObject(strResult);
					if (json.optBoolean("status", true)) {
						result.success = true;
					} else {
						result.success = false;
						// If status is false but error is missing, getString throws and the
						// generic catch below turns the result into the network message.
						result.msg = json.getString("error");
					}
				} else {
					result.success = true;
				} // End if/else
				// data is set in both branches, so callers such as getVerificationCode and
				// handleLoginHTTPResult can still read fields from a body whose status was false.
				result.data = strResult;
			} else {
				try {
					Log.i(TAG, "responseMessage: " + conn.getResponseMessage());
				} catch (IOException e1) {
				}
				result.success = false;
				result.msg = "网络开小差了，请检查网络！";
			}
		} catch (SocketTimeoutException | UnknownHostException e) {
			Log.w(TAG, "Can't do http request " + e.getMessage(), e);
			// With retries left, the same request is repeated against the URL that switchServer
			// returns, and that attempt's result replaces this one. With none left, it fails with
			// the network message.
			if (numOfRetries > 0) {
				String newUrl = switchServer(urlString);
				result = doRequest(newUrl, params, numOfRetries - 1);

			} else {
				result.success = false;
				result.msg = "网络开小差了，请检查网络！";
			}
		} catch (Exception e) {
			Log.w(TAG, "Can't do http request " + e.getMessage(), e);
			// Any other exception, including malformed JSON in a body starting with {, becomes a
			// failure with the generic message. data stays empty because it is only assigned after
			// parsing.
			result.success = false;
			result.msg = "网络开小差了，请检查网络！";
		} finally {
			// The reader and the connection are released on every path; close errors are ignored
			// because the result is already decided.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * Replaces the first SERVERS entry found in the URL with the entry after it. For example, with
	 * SERVERS [A, B], A/api/x becomes B/api/x, while a URL containing only B, the last entry,
	 * comes back unchanged.
	 */
	public static String switchServer(String urlString) {
		String url = urlString;
		int i = 0;
		while (i < SERVERS.size()) {
			String str = SERVERS.get(i);
			if (url.contains(str) && (i + 1 < SERVERS.size())) {
				Log.d(TAG, "switch server to " + str);
				url = url.replace(str, SERVERS.get(i + 1));
				break;
			}
			i++;
		}
		return url;
	}

	/**
	 * Builds the form body in the map's iteration order, skipping null values and URL-encoding
	 * keys and values as UTF-8. For example, {q: "a b", r: null} gives "q=a+b", since URLEncoder
	 * turns a space into +.
	 */
	public static String getPostDataString(Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (String key : params.keySet()) {
			String value = params.get(key);
			if (value == null)
				continue;

			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value, "UTF-8"));
		}
		String params_ = result.toString();
		return params_;
	}

	/**
	 * Turns a relative API path into a full GET URL carrying the common query parameters and a
	 * signature. Absolute URLs keep their host and only gain the parameters.
	 */
	public String getGetUrl(String url) {
		String longitude = load(context_, "Longitude", "0");
		String latitude = load(context_, "Latitude", "0");
		String root = getServerURL();
		// Relative paths get the server root plus ROOT_PATH; on the formal server,
		// util/brand/hot_brand_list becomes CURRENT_SERVER + /api/v283/util/brand/hot_brand_list.
		// The two api/lib paths are excluded here and handled next.
		if (!(url.startsWith("http") || url.equals("api/lib/util/city/list_loan_city") || url.equals("api/lib/home/total_eval"))) {
			url = root + ROOT_PATH + url;
		}
		// The two api/lib paths skip ROOT_PATH and get just the root plus a slash; for example,
		// api/lib/home/total_eval becomes CURRENT_SERVER + /api/lib/home/total_eval.
		if (!url.startsWith("http") && (url.equals("api/lib/util/city/list_loan_city") || url.equals("api/lib/home/total_eval"))){
			url = root + "/" + url;
		}
		StringBuilder sb = new StringBuilder(url);
		// A ? is added when the path has none, so every parameter below can start with &. A path
		// such as html therefore becomes html?&..., while apps?page=2 keeps its own query.
		if (!url.contains("?")) {
			sb.append("?");
		}
		// The saved username is added as tel only when the path does not already carry a tel
		// parameter. An explicit tel, as in getVerificationCode, is therefore not duplicated.
		if (!(url.contains("?tel=") || url.contains("&tel="))) {
			String username = load(context_, "username", "");
			if (StringUtils.isNotEmpty(username)) {
				sb.append("&tel=");
				sb.append(username);
			}
		}
		String deviceID = StringUtils.getDeviceId(2, context_);
		// device_id is likewise added only when absent, but the signature below always uses this
		// device's id.
		if (!url.contains("device_id=")) {
			sb.append("&device_id=");
			sb.append(deviceID);
		}
		// These parameters are appended unconditionally, so a path that already has one of them
		// sends it twice.
		sb.append("&app_channel=");
		sb.append(StringUtils.getChannel(context_));
		sb.append("&version=");
		sb.append("2.8.0");
		sb.append("&platform=");
		sb.append("android");
		sb.append("&app_type=");
		sb.append("android_evaluate");
		sb.append("&longitude=");
		sb.append(longitude);
		sb.append("&latitude=");
		sb.append(latitude);
		sb.append("&prd_version=").append("295");
		sb.append("&app_version=").append(StringUtils.getVersionName(context_));
		sb.append("&api_version=").append("2.8.3");
		// ts is Unix time in seconds. The signed string is "device_id" + the device id + "ts" +
		// the ts value; for example, id abc and ts 100 give device_idabcts100, which
		// Crypt.getEncryptText turns into device_crypt_sign.
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		sb.append("&ts=").append(ts);
		String sign = "device_id" + deviceID + "ts" + ts;
		sb.append("&device_crypt_sign=").append(Crypt.getEncryptText(context_, sign));
		return sb.toString();
	}

	/**
	 * Every GET goes through getGetUrl for the common parameters and is attempted once, without
	 * server switching.
	 */
	private HTTPResult doGet(String url) {

		String urlString = getGetUrl(url);

		return doRequest(urlString);
	}

	/**
	 * Sends a POST, resolving relative paths against the server root plus ROOT_PATH and adding the
	 * common parameters and signature to params. The caller's map is changed in place. A map
	 * reused for another call still carries the previous tel and device_id, since those are only
	 * added when absent, while ts and the signature are overwritten.
	 */
	public HTTPResult doPost(String url, Map<String, String> params) {
		String root = getServerURL();
		if (!url.startsWith("http")) {
			url = root + ROOT_PATH + url;
		}
		// A null map is replaced by an empty one, so the request is still sent as a POST with the
		// common parameters.
		if (params == null) {
			params = new HashMap<String, String>();
		}

		// 签到接口不附加公共参数
		if (url.contains("maintenance_query/sign/do_sign")) {
			return doRequest(url, params, 0);
		}

		// tel and device_id respect values the caller already put in the map. The signature below
		// is always computed from this device's id, not from a device_id the caller supplied.
		if (!params.containsKey("tel")) {
			String username = load(context_, "username", "");
			if (StringUtils.isNotEmpty(username)) {
				params.put("tel", username);
			}
		}
		String deviceID = StringUtils.getDeviceId(2, context_);
		if (!params.containsKey("device_id")) {
			params.put("device_id", deviceID);
		}
		// app_channel, api_version, app_version, platform, app_type, the coordinates and
		// prd_version overwrite any caller value. version is the exception: it keeps the caller's
		// value, as sendFeedBack relies on.
		params.put("app_channel", StringUtils.getChannel(context_));
		if (!params.containsKey("version")) {
			params.put("version", "2.8.0");
		}
		params.put("api_version", "2.8.3");
		params.put("app_version", StringUtils.getVersionName(context_));
		params.put("platform", "android");
		params.put("app_type", "android_evaluate");
		params.put("longitude", load(context_, "Longitude", "0"));
		params.put("latitude", load(context_, "Latitude", "0"));
		params.put("prd_version", "295");
		// ts and device_crypt_sign are built exactly as in getGetUrl, so GET and POST requests
		// carry the same kind of signature.
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("ts", ts);
		String sign = "device_id" + deviceID + "ts" + ts;
		params.put("device_crypt_sign", Crypt.getEncryptText(context_, sign));
		return doRequest(url, params, 0);
	}

	/**
	 * 获取所有新车品牌
	 */

	public synchronized NewBrandInfo getNewCarBrandList() {
		// The cached brands are reused only while they hold at least one brand. Otherwise a new,
		// empty NewBrandInfo replaces the cache before the request, so a failed fetch leaves it
		// empty and the next call tries again.
		if(newCarBrands == null ||
				newCarBrands.getData() == null ||
				newCarBrands.getData().size() < 1
				) {
			newCarBrands = new NewBrandInfo();
			Map<String, String> params = new HashMap<String, String>();
			HTTPResult result = doPost("util/brand/online_brand_list", params);
			if (result.success) {
				try {
					List<BrandInfo> brandInfos = new ArrayList<>();
					List<String> initials = new ArrayList<>();
					List<BrandInfo> hotCars = new ArrayList<>();
					JSONObject jo = new JSONObject(result.data);
					// The reply lists the initials in order, maps each initial to its brand array
					// under data, and carries hot brands separately. A missing key throws before
					// anything is stored, which leaves the empty cache in place.
					JSONArray initialArray = jo.getJSONArray("initial");
					JSONObject brandList = jo.getJSONObject("data");
					JSONArray hotCarArray = jo.getJSONArray("hot_brand_list");
					for (int i = 0; i <hotCarArray.length(); i++){
						JSONObject jsonObject = hotCarArray.getJSONObject(i);
						BrandInfo hotinfo = new BrandInfo();
						// Hot brands take their id from brand and their name from title. The
						// grouped brands below use id and name instead.
						hotinfo.setId(jsonObject.optInt("brand"));
						hotinfo.setName(jsonObject.getString("title"));
						hotCars.add(hotinfo);
					}
					for (int i = 0; i < initialArray.length(); i++) {
						String key = initialArray.getString(i);
						initials.add(key);
						JSONArray brandInfoJson = brandList.getJSONArray(key);
						for (int j = 0; j < brandInfoJson.length(); j++) {
							JSONObject brandInfo = brandInfoJson.getJSONObject(j);
							BrandInfo info = new BrandInfo();
							info.setId(brandInfo.optInt("id"));
							info.setName(brandInfo.getString("name"));
							info.setInitial(key);
							brandInfos.add(info);
						} // End for
					}
					// 热门 is put first among the initials, although no brand carries it; the hot
					// brands sit in their own list. For example, initials [A, B] become [热门, A,
					// B].
					initials.add(0, "热门");
					newCarBrands.setData(brandInfos);
					newCarBrands.setInitial(initials);
					newCarBrands.setHot_brand_list(hotCars);
				} catch (Exception e) {
					Log.e(TAG, "Can't get brand list", e);
				}
			} else {
				Log.e(TAG, "Can't get brand list");
			}
		}
		return newCarBrands;
	}

	/**
	 * 获得所有品牌列表, 按首字母分组
	 */
	public synchronized List<BrandInfo> getCarBrandList() {
		// Fetches the full brand list on every call without caching the brands. As a side effect
		// it replaces brandInitials_, which getBrandInitials returns.
		List<BrandInfo> brandInfos = new ArrayList<BrandInfo>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("unlimited", "1");
		HTTPResult result = doPost("util/brand/list", params);
		if (result.success) {
			try {
				// brandInitials_ is replaced before parsing, so a parse error part way through
				// leaves it holding only the initials read so far.
				brandInitials_ = new ArrayList<String>();
				JSONObject jo = new JSONObject(result.data);
				JSONArray initialArray = jo.getJSONArray("initial");
				JSONObject brandList = jo.getJSONObject("data");
				for (int i = 0; i < initialArray.length(); i++) {
					String key = initialArray.getString(i);
					brandInitials_.add(key);
					JSONArray brandInfoJson = brandList.getJSONArray(key);
					for (int j = 0; j < brandInfoJson.length(); j++) {
						JSONObject brandInfo = brandInfoJson.getJSONObject(j);
						BrandInfo info = new BrandInfo();
						info.setId(brandInfo.optInt("id"));
						info.setName(brandInfo.getString("name"));
						info.setInitial(key);
						brandInfos.add(info);
					} // End for
				}
				// 热门 is prepended here as well, so the initials list is one longer than the number
				// of brand groups.
				brandInitials_.add(0, "热门");
			} catch (Exception e) {
				Log.e(TAG, "Can't get brand list", e);
			}
		} else {
			Log.e(TAG, "Can't get brand list");
		}
		return brandInfos;
	}

	/**
	 * 根据品牌获得在售的车系列表，按品牌缓存
	 * @param brand 品牌ID
	 */
	public List<SeriesInfo> getNewCarSeriesList(int brand) {
		// Caches series per brand id in newCarSeries_, so each brand is fetched once per process.
		// Failures are not cached and return null, so the next call asks again.
		List<SeriesInfo> infos = null;
		if(newCarSeries_ == null || newCarSeries_.get(brand) == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("brand", String.valueOf(brand));
			HTTPResult result = doPost("util/brand/find_online_series_by_brand", params);
			if (result.success) {
				try {
					infos = DataUtil
							.convertCarsForBrandToJava(result.data);
					newCarSeries_.put(brand, infos);
				} catch (Exception e) {
					Log.e(TAG, "Can't get list for brand " + brand, e);
				}
			} else {
				Log.e(TAG, "Can't get list for brand " + brand);
			}
		}else{
			infos =  newCarSeries_.get(brand);
		}
		return infos;
	}

	/**
	 * 获得所有品牌首字母
	 */
	public List<String> getBrandInitials() {
		// Null until getCarBrandList succeeds or setBrandInitials stores a list.
		return brandInitials_;
	}

	public static void setBrandInitials(List<String> initials) {
		brandInitials_ = initials;
	}

	/**
	 * 根据品牌获得所有的车系列表
	 * @nullable 可能为null，调用时记得判断
	 */
	@Nullable
	public List<SeriesInfo> getCarSeriesList(int brand) {
		// Fetches on every call without caching. A null result means the request or the parsing in
		// DataUtil failed, which is only logged.
		List<SeriesInfo> infos = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("brand", String.valueOf(brand));
		params.put("unlimited", "0");
		HTTPResult result = doPost("util/brand/find_series_by_brand", params);
		if (result.success) {
			try {
				infos = DataUtil.convertCarsForBrandToJava(result.data);
			} catch (Exception e) {
				Log.e(TAG, "Can't get list for brand " + brand, e);
			}
		} else {
			Log.e(TAG, "Can't get list for brand " + brand);
		}
		return infos;
	}

	/**
	 * 根据车系获得所有详细车型 结果为null时请作好空指针异常处理
	 */
	@Nullable
	public ModelListInfo getCarModelList(int seriesId) {
		ModelListInfo detailsInfo = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("series", String.valueOf(seriesId));
		params.put("unlimited", "0");
		HTTPResult result = doPost("util/series/find_model_by_series", params);
		if (result.success) {
			try {
				detailsInfo = DataUtil.convertCarsDetailsToJava(result.data);
			} catch (Exception e) {
				Log.e(TAG, "Can't get model list by " + seriesId, e);
			}
		} else {
			Log.e(TAG, "Can't get model list by " + seriesId);
		}
		return detailsInfo;
	}

	/**
	 * 获取热门品牌
	 */
	@Nullable
	public synchronized List<BrandInfo> getHotBrandInfos() {
		// Uses GET, unlike the POST-based brand calls above, and returns null on a request or
		// conversion failure.
		List<BrandInfo> infos = null;
		HTTPResult result = doGet("util/brand/hot_brand_list");
		if (result.success) {
			try {
				infos = DataUtil.convertHotBrandToJava(result.data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	public RestResult<List<AppInfo>> getAppList(int page) {
		RestResult<List<AppInfo>> result = new RestResult<>();
		result.setSuccess(false);
		// The page is passed in the query string, so getGetUrl sees the ? and appends the common
		// parameters with &.
		HTTPResult httpResult = doGet("apps?page=" + page);
		if (httpResult.success) {
			try {
				JSONArray array = new JSONArray(httpResult.data);
				List<AppInfo> infos = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					AppInfo info = new AppInfo();
					info.setId(object.getInt("id"));
					info.setUrl(object.getString("url"));
					info.setName(object.getString("name"));
					info.setPic_url(object.getString("pic_url"));
					info.setAdd_date(object.getString("add_date"));
					info.setIs_android_show(object.getString("is_android_show"));
					info.setDesc(object.getString("desc"));
					infos.add(info);
				}
				result.setData(infos);
				result.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult<List<LoanInfo>> getLoanList(int cityId) {
		RestResult<List<LoanInfo>> result = new RestResult<>();
		result.setSuccess(false);
		Map<String, String> map = new HashMap<>();
		map.put("city", cityId+"");
		// A single failed field read throws JSONException, which discards the whole list and
		// reports the network message.
		HTTPResult httpResult = doPost("loan_channel/find_by_city",map);
		if (httpResult.success) {
			try {
				JSONArray array = new JSONArray(httpResult.data);
				List<LoanInfo> infos = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					LoanInfo info = new LoanInfo();
					info.setName(object.getString("alias_name"));
					info.setCount(object.getString("choose_times"));
					info.setDesc(object.getString("channel_desc"));
					info.setChannel_name(object.getString("channel_name"));
					infos.add(info);
				}
				result.setData(infos);
				result.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public  RestResult<String> addLoan(Map<String, String> params){
		// On success the message is the server's message field, taken via handleHTTPResult.
		HTTPResult result = doPost("loan/add",params);
		return handleHTTPResult(result);
	}

	public synchronized RestResult getTestCity() {
		RestResult restResult = new RestResult();
		// The inspect-city list is cached once fetched, even when it is empty. loadInstlmentCity
		// and getBuyEnabledCityList, by contrast, refetch when their cached list is empty.
		if (inspectEnabledCityList_ == null) {
			restResult.setSuccess(false);
			HTTPResult result = doGet( "util/city/list_inspect_city");
			if (result.success) {
				try {
					inspectEnabledCityList_ = DataUtil.convertLimitCityInfo(new JSONObject(result.data));
					restResult.setData(inspectEnabledCityList_);
					restResult.setSuccess(true);
				} catch (JSONException e) {
					e.printStackTrace();
					restResult.setMessage("网络开小差了，请检查网络！");
				}
			} else {
				restResult.setMessage(result.msg);
			}
		}else{
			restResult.setSuccess(true);
			restResult.setData(inspectEnabledCityList_);
		}
		return restResult;
	}

	/**
	 * 提交预约检测信息
	 */
	public RestResult addInspectCarInfo(HashMap<String, String> params){
		 HTTPResult result = doPost("inspect/add", params);
		return handleHTTPResult(result);
	}

	/**
	 * 加载车辆的总数和不同来源车辆数量
	 */
	public RestResult<ArrayList<TwoInfo>> loadCarNumber(Map<String, String> params){
		RestResult<ArrayList<TwoInfo>> result = new RestResult<>();
		result.setSuccess(false);
		// Each array entry gives count as main and type as attach. Any exception is reported with
		// its own message instead of the generic network text.
		HTTPResult rawResult = doPost("util/car/mixed_car_count",params);
		try {
			if (rawResult.success) {
				JSONArray array = new JSONArray(rawResult.data);
				ArrayList<TwoInfo> dataList = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					TwoInfo info = new TwoInfo();
					JSONObject object = array.getJSONObject(i);
					info.setMain(object.optString("count"));
					info.setAttach(object.optString("type"));
					dataList.add(info);
				}
				result.setSuccess(true);
				result.setData(dataList);
			} else {
				result.setMessage(rawResult.msg);
			}
		}catch (Exception e){
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * 加载车辆等级数据
	 */
	public RestResult<ArrayList<TwoInfo>> loadCarLevel(){
		RestResult<ArrayList<TwoInfo>> result = new RestResult<>();
		result.setSuccess(false);
		// Levels are cached in the static carLevels_ after the first successful fetch, and each
		// one starts with other set to "no_check".
		if (carLevels_ == null){
			HTTPResult rawResult = doGet( "util/series/all_series_level");
			try {
				if (rawResult.success) {
					JSONArray array = new JSONArray(rawResult.data);
					carLevels_ = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						TwoInfo info = new TwoInfo();
						JSONObject object = array.getJSONObject(i);
						info.setMain(object.optString("name"));
						info.setAttach(object.optString("id"));
						info.setOther("no_check");
						carLevels_.add(info);
					}
					result.setSuccess(true);
					result.setData(carLevels_);
				} else {
					result.setMessage(rawResult.msg);
				}
			}catch (Exception e){
				result.setMessage(e.getMessage());
			}
		}else{
			result.setSuccess(true);
			result.setData(carLevels_);
		}
		return result;
	}

	public RestResult loadInstlmentCity(){
		RestResult result = new RestResult();
		result.setSuccess(false);
		// Refetched while the cached list is null or empty, so a city list that comes back empty
		// is requested again next time.
		if(consumptionEnabledCityList_ == null || consumptionEnabledCityList_.size() == 0){
			HTTPResult rawResult = doGet("util/city/list_consumption_loan_city");
			if (rawResult.success) {
				try {
					consumptionEnabledCityList_ = DataUtil.convertLimitCityInfo(new JSONObject(rawResult.data));
					result.setData(consumptionEnabledCityList_);
					result.setSuccess(true);
				} catch (JSONException e) {
					e.printStackTrace();
					result.setMessage("网络开小差了，请检查网络！");
				}
			} else {
				result.setMessage(rawResult.msg);
			}
		}else{
			result.setData(consumptionEnabledCityList_);
			result.setSuccess(true);
		}
		return result;
	}

	public RestResult addConsuption(String cityName,String tel,String name,String source,String carId){
		RestResult result = new RestResult();
		result.setSuccess(false);
		Map<String ,String > params = new HashMap<>();
		params.put("city",cityName);
		params.put("customer_tel",tel);
		params.put("customer_name",name);
		params.put("source",source);
		// car_id is sent only when a car is given. The other fields are sent as passed, and
		// getPostDataString drops any null ones.
		if(StringUtils.isNotEmpty(carId)){
			params.put("car_id",carId);
		}
		HTTPResult rawResult = doPost("loan/add_consumption",params);
		if(rawResult.success){
			result.setSuccess(true);
		}else {
			result.setMessage(rawResult.msg);
		}

		return result;
	}

	public RestResult loadCarColor(){
		RestResult result = new RestResult();
		result.setSuccess(false);
		if (carColors_ == null){
			HTTPResult rawResult = doPost( "util/car/car_color",new HashMap<String, String>());
			try {
				if (rawResult.success) {
					JSONArray array = new JSONArray(rawResult.data);
					carColors_ = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						TwoInfo info = new TwoInfo();
						// The reply is an array of plain strings; a non-string element makes the
						// cast throw, and the exception message is returned.
						info.setMain((String) array.get(i));
						info.setOther("no_check");
						carColors_.add(info);
					}
					result.setSuccess(true);
					result.setData(carColors_);
				} else {
					result.setMessage(rawResult.msg);
				}
			}catch (Exception e){
				result.setMessage(e.getMessage());
			}
		}else{
			result.setSuccess(true);
			result.setData(carColors_);
		}
		return result;
	}

	public RestResult getNewSelect(){
		RestResult result = new RestResult();
		result.setSuccess(false);
		if (newSelect == null){
			try {
				HTTPResult rawResult = doGet("util/car_model/filter_condition");
				if (rawResult.success) {
					newSelect = new ArrayList<>();
					// Gson needs a TypeToken to keep the element type of the generic ArrayList.
					// The parsed list replaces the empty one assigned just above and is cached in
					// newSelect.
					Type type = new TypeToken<ArrayList<NewCarSelectInfo>>(){}.getType();
					Gson gson = new Gson();
					newSelect = gson.fromJson(rawResult.data,type);
					result.setSuccess(true);
					result.setData(newSelect);
				} else {
					result.setMessage(rawResult.msg);
				}
			}
			catch (Exception e){
				result.setMessage(e.getMessage());
			}
		}else{
			result.setSuccess(true);
			result.setData(newSelect);
		}
		return result;
	}

	public RestResult getNewModelNum(HashMap<String,String> param){
		RestResult result = new RestResult();
		result.setSuccess(false);
		try {
			HTTPResult rawResult = doPost("util/car_model/model_filter_count",param);
			if (rawResult.success) {
				result.setSuccess(true);
				// The count comes from the count field of the reply object and becomes the result
				// data as an Integer.
				int count = new JSONObject(rawResult.data).getInt("count");
				result.setData(count);
			} else {
				result.setMessage(rawResult.msg);
			}
		}
		catch (Exception e){
			result.setMessage(e.getMessage());
		}
		return result;
	}

	public RestResult loadCarSource(){
		RestResult result = new RestResult();
		result.setSuccess(false);
		if (carSources == null){
			HTTPResult rawResult = doPost("util/car/car_source",new HashMap<String, String>());
			try {
				if (rawResult.success) {
					JSONArray array = new JSONArray(rawResult.data);
					carSources = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						TwoInfo info = new TwoInfo();
						JSONObject object = array.getJSONObject(i);
						info.setMain(object.optString("source_name"));
						info.setAttach(object.optString("car_source"));
						info.setOther("no_check");
						carSources.add(info);
					}
					result.setSuccess(true);
					result.setData(carSources);
				} else {
					result.setMessage(rawResult.msg);
				}
			}catch (Exception e){
				result.setMessage(e.getMessage());
			}
		}else{
			result.setSuccess(true);
			result.setData(carSources);
		}
		return result;
	}

	/**
	 * 获得验证码
	 *
	 * @param tel          电话
	 * @param isBackground  后台是否验证
	 */
	public Result getVerificationCode(String tel,boolean isBackground) {
		// The phone number and the check flag go into the query string. MessageFormat inserts the
		// String arguments unchanged, and check is 1 when isBackground is true, else 0.
		String params = MessageFormat.format("util/verifycode/get?tel={0}&check={1}", tel,isBackground?"1":"0");
		Result result = new Result();
		HTTPResult httpResult = doGet(params);
		if (httpResult.success) {
			result.success = true;
			result.msg = httpResult.msg;
		} else {
			Log.e(TAG, "Can't get verification code with " + tel);
			result.success = false;
			result.msg = httpResult.msg;
		}
		try {
			// The body is parsed even on failure, and a non-empty error field replaces msg. A body
			// that is not a JSON object, including the empty data of a network failure, is
			// ignored.
			JSONObject statusMsg = new JSONObject(httpResult.data);
			String error = statusMsg.optString("error");
			if(error != null){
				if(!StringUtils.isEmpty(error)){
					result.msg = error;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 获取语音登录验证码
	 * @param tel           电话
	 * @param isBackground  是否后台验证
	 */
	public RestResult getLoginCodeByVoice(String tel,boolean isBackground){
		// Same request as getVerificationCode, with type=2 added.
		String params = MessageFormat.format("util/verifycode/get?tel={0}&check={1}&type=2", tel,isBackground?"1":"0");
		RestResult result = new RestResult();
		HTTPResult httpResult = doGet(params);
		if (httpResult.success) {
			result.setSuccess(true);
		} else {
			Log.e(TAG, "Can't get verification code with " + tel);
			result.setSuccess(false);
			result.setMessage(httpResult.msg);
		}
		return result;
	}
	public Result loginByCode(String username, String code) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", username);
		params.put("code", code);
		// City and province ids come from the saved location city: the attach of the returned pair
		// is sent as city_id and the main as prov_id.
		TwoInfo provAndCityId =  Data.getCityAndProvId(getInitCity());
		params.put("city_id",provAndCityId.getAttach());
		params.put("prov_id",provAndCityId.getMain());
		HTTPResult result = doPost("util/user/login_by_code", params);
		return handleLoginHTTPResult(result);

	}

	public void logout() {
		// Fire-and-forget: the result of the logout request is discarded.
		doGet("util/user/user_log_out");
	}

	/**
	 * 更换手机号
	 * @param newTel 新手机号
	 * @param code 验证码
	 */
	public Result changeUserMobile(String newTel, String code) {
		Result result = new Result();
		result.success = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("new_tel", newTel);
		params.put("code", code);
		// The reply is handled like a login, so a changed number also yields userId and zhuge_id
		// when the reply has them.
		HTTPResult responseResult = doPost("util/user_authorized/rebind_user_mobile", params);
		return handleLoginHTTPResult(responseResult);
	}

	private Result handleLoginHTTPResult(HTTPResult responseResult){
		Result result = new Result();
		// success and msg mirror the HTTP result, then user_id and zhuge_id are read from the body
		// even on failure. Any parse error leaves userId 0 and zhuge_id null.
		if (responseResult.success) {
			result.success = true;
		} else {
			result.success = false;
			result.msg = responseResult.msg;
		}
		try {
			JSONObject jo = new JSONObject(responseResult.data.toString());
			// 得到user_id
			if (jo.has("user_id")) {
				// user_id is converted through its string form, so both 123 and "123" parse to
				// 123.
				result.userId = Integer.parseInt(jo.get("user_id").toString());
			}
			// 得到zhuge_id
			if (jo.has("zhuge_id")) {
				result.zhuge_id = jo.get("zhuge_id").toString();
			}
		} catch (Exception e) {
		}
		return result;
	}

	public RestResult sendFeedBack(String content) {
		RestResult<String> result = new RestResult();

		result.setSuccess(false);
		// The absolute URL from getOpenURL, which ends in a slash, starts with http, so doPost
		// adds no ROOT_PATH. The version set here survives because doPost only fills version when
		// it is absent.
		String url = this.getOpenURL() + "api/app/feedback";
		Map<String, String> params = new HashMap();
		params.put("content", content);
		params.put("version", StringUtils.getVersionName(this.getContext()));
		HTTPResult httpResult = this.doPost(url, params);
		// Success also needs the literal text "code":2000 in the body: {"code":2000} passes, but
		// {"code": 2000} with a space does not. The message then comes from msg, which is empty
		// when the HTTP call itself succeeded.
		if (httpResult.success && httpResult.data.contains("\"code\":2000")) {
			result.setSuccess(true);
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	/**
	 * 解析通用返回结果，成功时取服务器返回的message
	 * @param httpResult
	 */
	private RestResult<String> handleHTTPResult(HTTPResult httpResult){
		// Turns an HTTPResult into a RestResult whose message is the server's message on success.
		// A successful body that is not a JSON object, such as [], makes the constructor throw, so
		// the result is a failure carrying the exception text.
		RestResult<String> result = new RestResult();
		result.setSuccess(false);
		try {
			if (httpResult.success) {
				JSONObject jo = new JSONObject(httpResult.data);
				// optString returns "" when message is missing, so a success without a message has
				// an empty message.
				String msg = jo.optString("message");
				result.setSuccess(true);
				result.setMessage(msg);
			} else {
				result.setMessage(httpResult.msg);
			}
		} catch (Exception e) {
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * 添加帮卖车源
	 *
	 * @param info
	 *            帮卖车源的信息
	 * @return RestResult对象，data为服务器返回的信息(JSONObject)
	 */
	public RestResult addSellCarInfo(SellCarInfo info,
			String userTelNumber,boolean isEvalFrom) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", String.valueOf(info.getCityId()));
		params.put("prov_id", String.valueOf(info.getProvId()));
		params.put("contact_tel", userTelNumber);
		params.put("brand", String.valueOf(info.getBrandId()));
		params.put("series", String.valueOf(info.getSeriesId()));
		String date = info.getRegDate();
		// Only the year is kept, with a month of 01 appended, so a date starting with yyyy becomes
		// yyyy-01. A date shorter than four characters throws StringIndexOutOfBoundsException,
		// which this method does not catch.
		params.put("reg_date", date.substring(0, 4) + "-01");
		// The source tag records whether the request came from the valuation flow.
		params.put("source", isEvalFrom ? "android_vest_zhimai_eval" : "android_vest_zhimai");
		params.put("sell_channels", info.getServerName());
		HTTPResult httpResult = doPost("sale_car/add", params);
		RestResult result = handleHTTPResult(httpResult);
		try {
			// When the body is a JSON object it also becomes the data, so callers get the raw
			// reply; a non-object body leaves data unset.
			result.setData(new JSONObject(httpResult.data));
		} catch (Exception e) {
		}
		return result;
	}

	public void sendSellNotificationMail(SellCarInfo info,
			String contactTel) {
		// The HTML summary is URL-encoded here and getPostDataString encodes it again, so the
		// server receives it twice-encoded; for example, a space becomes + and then %2B.
		String detail = MessageFormat
				.format("帮卖需求：{0}<br>地区：{1}<br>联系方式：{2}<br>上牌时间：{3}<br>",
						info.getBrandName() + "-" + info.getSeriesName(),
						info.getCityName(), contactTel, info.getRegDate());
		try {
			detail = URLEncoder.encode(detail, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("detail", detail);
		params.put("sell_channels", info.getServerName());
		params.put("from", "che300_app");
		// The result of the mail request is ignored.
		doPost("sale_car/send_mail", params);
	}

	/**
	 * 根据用户手机号查询帮卖车源记录
	 *
	 * @return RestResult对象，data为选择车源的列表（List<SellCarHistoryInfo>）
	 */
	public RestResult<List<SellCarHistoryInfo>> getSellCarListByTel() {
		RestResult<List<SellCarHistoryInfo>> result = new RestResult<List<SellCarHistoryInfo>>();
		result.setSuccess(false);
		HTTPResult httpResult = doGet("sale_car_authorized/sale_car_history");
		if (httpResult.success) {
			try {
				List<SellCarHistoryInfo> infos = new ArrayList<SellCarHistoryInfo>();
				JSONObject jo = new JSONObject(httpResult.data);
				// data is first read as a string. Exactly [] means no history and returns an empty
				// list as success; anything else is parsed as an array.
				String data = jo.getString("data");
				if (!data.equals("[]")) {
					JSONArray array = jo.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						SellCarHistoryInfo info = new SellCarHistoryInfo();
						JSONObject car = array.getJSONObject(i);
						info.setLabel(car.getString("label"));
						info.setCity(car.getString("city_name"));
						info.setAddTime(car.getString("add_time"));
						info.setId(car.getString("id"));
						info.setIs_available(car.getBoolean("is_available"));
						// channels is optional; a missing array gives an empty channel list.
						JSONArray channels = car.optJSONArray("channels");
						List<String> channelList = new ArrayList<String>();
						if (channels != null) {
							for (int j = 0; j < channels.length(); j++) {
								channelList.add(channels.getString(j));
							}
						}
						info.setChannels(channelList);
						infos.add(info);
					}
				}
				result.setSuccess(true);
				result.setData(infos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult<String> bookCar(String city, String buyCondition,
									  String userTelNumber) {
		try {
			// The condition text is encoded here and again by getPostDataString, as in
			// sendSellNotificationMail.
			buyCondition = URLEncoder.encode(buyCondition, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", city);
		params.put("contact_tel", userTelNumber);
		params.put("buy_condition", buyCondition);
		HTTPResult httpResult = doPost("buy_car_authorized/add", params);
		return handleHTTPResult(httpResult);
	}

	/**
	 * 获取文章列表
	 * @param page
	 * @param categoryCode 文章分类
	 */
	public RestResult<List<Article>> getArticle(int page, int categoryCode) {
		RestResult<List<Article>> result = new RestResult<List<Article>>();
		result.setSuccess(false);
		// page and category go into the query string of the GET path.
		String params = "?page=" + page + "&category=" + String.valueOf(categoryCode);
		HTTPResult httpResult = doGet("article" + params);
		if (httpResult.success) {
			try {
				JSONObject jo = new JSONObject(httpResult.data);
				JSONArray array = jo.getJSONArray("articles");
				List<Article> infos = new ArrayList<Article>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject car = array.getJSONObject(i);
					Article info = new Article();
					info.setId(car.getString("id"));
					info.setUrl(car.getString("url"));
					info.setTitle(car.getString("title"));
					info.setPicUrl(car.getString("pic_url"));
					info.setPostDate(car.getString("post_date"));
					info.setVisitTimes(car.getString("visit_times"));
					infos.add(info);
				}
				result.setData(infos);
				result.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult<List<NearCarInfo>> getNearCarList(Map<String, String> params) {
		RestResult<List<NearCarInfo>> result = new RestResult<List<NearCarInfo>>();
		result.setSuccess(false);
		String city = params.get("city");
		// A missing city becomes the id of the saved location city, and a missing prov is derived
		// from that city. Both are written back into the caller's map.
		if (!StringUtils.isNotEmpty(city)) {
			city = String.valueOf(Data.getCityID(getInitCity()));
			params.put("city", city);
		}
		String prov = params.get("prov");
		if (!StringUtils.isNotEmpty(prov)) {
			// city must be numeric here, whether it came from the caller or from Data.getCityID. A
			// non-numeric value throws NumberFormatException, which is not caught.
			int cityId = Integer.parseInt(city);
			prov = String.valueOf(Data.getCityProvinceID(cityId));
			params.put("prov", prov);
		}
		HTTPResult httpResult = doPost("util/car/find_recommend_car_by_city", params);
		if (httpResult.success) {
			try {
				JSONArray jsonArray = new JSONArray(httpResult.data);
				List<NearCarInfo> infos = new ArrayList<NearCarInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					NearCarInfo car = DataUtil
							.getNearCarInfoFromJson(jo);
					infos.add(car);
				}
				result.setSuccess(true);
				result.setData(infos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult<List<SellCarChannelInfo>> getSellCarChannel(String city) {
		RestResult<List<SellCarChannelInfo>> result = new RestResult<List<SellCarChannelInfo>>();
		result.setSuccess(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", city);
		HTTPResult httpResult = doPost("sale_car_channel/find_by_city", params);
		if (httpResult.success) {
			try {
				JSONArray jsonArray = new JSONArray(httpResult.data);
				List<SellCarChannelInfo> infos = new ArrayList<SellCarChannelInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					SellCarChannelInfo info = new SellCarChannelInfo();
					info.setChannelName(item.getString("channel_name"));
					info.setAlias(item.getString("alias_name"));
					info.setChannelDesc(item.getString("channel_desc"));
					info.setPlatformDesc(item.getString("platform_desc"));
					info.setChooseTimes(item.getString("choose_times"));
					info.setReturnCash(item.getString("cash_return"));
					info.setChannelType(item.getString("channel_type"));
					info.setCarMile(item.getString("car_mile"));
					info.setCarAge(item.getString("car_age"));
					info.setSpecialTags(item.getString("special_tags_str"));
					info.setLogo(item.getString("logo"));

					infos.add(info);
				}
				result.setData(infos);
				result.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse failures here report a message specific to sell platforms instead of the
				// generic network text.
				result.setMessage("卖车平台获取失败，请重试");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	/**
	 * 获取卖车限制城市列表
	 */
	public synchronized RestResult getSellEnabledCityList() {
		// Not cached: each call fetches the sale-city list again.
		RestResult restResult = new RestResult();
		HTTPResult result = doGet("util/city/list_sale_city" );
		if (result.success) {
			try {
				restResult.setData(DataUtil.convertLimitCityInfo(new JSONObject(result.data)));
				restResult.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				restResult.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			restResult.setMessage(result.msg);
		}
		return restResult;
	}

	/**
	 * 获取买车限制城市列表
	 */
	public synchronized RestResult getBuyEnabledCityList() {
		RestResult restResult = new RestResult();
		// The cache is used only while it is non-empty, so an empty list fetched earlier is
		// requested again.
		if (buyEnabledCityList_ != null && buyEnabledCityList_.size() != 0) {
			restResult.setSuccess(true);
			restResult.setData(buyEnabledCityList_);
		} else {
			restResult.setSuccess(false);
			HTTPResult result = doGet("util/city/list_buy_city");
			if (result.success) {
				try {
					buyEnabledCityList_ = DataUtil.convertLimitCityInfo(new JSONObject(result.data));
					restResult.setData(buyEnabledCityList_);
					restResult.setSuccess(true);
				} catch (JSONException e) {
					e.printStackTrace();
					restResult.setMessage("网络开小差了，请检查网络！");
				}
			} else {
				restResult.setMessage(result.msg);
			}
		}

		return restResult;
	}

	/**
	 * 获取贷款限制城市列表
	 */
	public synchronized RestResult getLoanEnabledCityList() {
		RestResult restResult = new RestResult();
		if (loanCityList_ == null) {
			restResult.setSuccess(false);
			// This api/lib path is one that getGetUrl prefixes with the root plus a slash instead
			// of ROOT_PATH.
			HTTPResult result = doGet("api/lib/util/city/list_loan_city" );
			if (result.success) {
				try {
					loanCityList_ = DataUtil.convertLimitCityInfo(new JSONObject(result.data));
					restResult.setData(loanCityList_);
					restResult.setSuccess(true);
				} catch (JSONException e) {
					e.printStackTrace();
					restResult.setMessage("网络开小差了，请检查网络！");
				}
			} else {
				restResult.setMessage(result.msg);
			}
		}else{
			restResult.setSuccess(true);
			restResult.setData(loanCityList_);
		}
		return restResult;
	}

	/**
	 * 获取车源列表
	 *
	 * @param params
	 *            城市、省份、品牌、车系以及其他筛选项
	 * @return RestResult对象，data为车辆信息列表（List<CarInfo>）
	 */
	public RestResult getCarList(Map<String, String> params) {
		RestResult result = new RestResult();
		result.setSuccess(false);

		// A missing city or prov becomes "0" before the signature is built, so the signed values
		// and the sent values agree.
		if(!StringUtils.isNotEmpty(params.get("city"))) {
			params.put("city", "0");
		}

		if(!StringUtils.isNotEmpty(params.get("prov"))){
			params.put("prov", "0");
		}

		// The sign covers the filter values in a fixed key order plus the device id. It is added
		// before doPost adds the common parameters.
		String carListSign = getCarListSign(params);
				Log.i("DataLoader", "getCarList: " + carListSign);
		params.put("sign", Crypt.getEncryptText(context_, carListSign));
		Log.i("DataLoader", "getCarList: " + params.get("sign"));
		HTTPResult httpResult = doPost("car/car_list", params);
		if (httpResult.success) {
			try {
				// An empty successful body is treated as a failure before any JSON parsing.
				if (httpResult.data.equals("")) {
					result.setMessage("网络开小差了，请检查网络！");
					return result;
				}
				JSONArray array = new JSONArray(httpResult.data);
				result.setSuccess(true);
				List<CarInfo> carInfos = new ArrayList<CarInfo>();
				for (int i = 0; i < array.length(); i++) {
					CarInfo carInfo = DataUtil
							.getCarInfoFromJson(array.getJSONObject(i));
					carInfos.add(carInfo);
				}
				result.setData(carInfos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	/**
	 * Concatenates the values of a fixed list of keys in a fixed order, using "" for empty ones
	 * and placing the device id after color. For example, brand 5, city 0, page 1, prov 0 and
	 * device id D give "50D10". Changing the order or the key set changes the signed string.
	 */
	private String getCarListSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		String brand = StringUtils.isNotEmpty(params.get("brand")) ? params.get("brand") : "";
		String carSource = StringUtils.isNotEmpty(params.get("carSource")) ? params.get("carSource") : "";
		String city = StringUtils.isNotEmpty(params.get("city")) ? params.get("city") : "";
		String color = StringUtils.isNotEmpty(params.get("color")) ? params.get("color") : "";
		String deviceID = StringUtils.getDeviceId(2, context_);
		String driveType = StringUtils.isNotEmpty(params.get("driveType")) ? params.get("driveType") : "";
		String ds = StringUtils.isNotEmpty(params.get("ds")) ? params.get("ds") : "";
		String engine = StringUtils.isNotEmpty(params.get("engine")) ? params.get("engine") : "";
		String fuel_type = StringUtils.isNotEmpty(params.get("fuel_type")) ? params.get("fuel_type") : "";
		String gear = StringUtils.isNotEmpty(params.get("gear")) ? params.get("gear") : "";
		String level = StringUtils.isNotEmpty(params.get("level")) ? params.get("level") : "";
		String liter = StringUtils.isNotEmpty(params.get("liter")) ? params.get("liter") : "";
		String makerType = StringUtils.isNotEmpty(params.get("makerType")) ? params.get("makerType") : "";
		String mile = StringUtils.isNotEmpty(params.get("mile")) ? params.get("mile") : "";
		String page = StringUtils.isNotEmpty(params.get("page")) ? params.get("page") : "";
		String price = StringUtils.isNotEmpty(params.get("price")) ? params.get("price") : "";
		String prov = StringUtils.isNotEmpty(params.get("prov")) ? params.get("prov") : "";
		String sellerType = StringUtils.isNotEmpty(params.get("sellerType")) ? params.get("sellerType") : "";
		String series = StringUtils.isNotEmpty(params.get("series")) ? params.get("series") : "";
		String year = StringUtils.isNotEmpty(params.get("year")) ? params.get("year") : "";
		String searchTitle = StringUtils.isNotEmpty(params.get("search_title")) ? params.get("search_title") : "";

		sb.append(brand).append(carSource).append(city).append(color)
				.append(deviceID).append(driveType).append(ds).append(engine)
				.append(fuel_type).append(gear).append(level).append(liter)
				.append(makerType).append(mile).append(page).append(price)
				.append(prov).append(sellerType).append(series).append(year)
				.append(searchTitle);
		return sb.toString();
	}

	/**
	 * 获取html文件版本，如果不是最新版本，下载更新
	 *
	 * @param handler 显示提示信息和更新进度
	 */
	public synchronized void getHTMLs(Handler handler) {
		// Checks the HTML bundle version, downloads and unzips a newer bundle, then records the
		// new version. The handler gets progress messages (what 51) during the download and what
		// 52 after unpacking.
		HTTPResult result = doGet("html");
		if (result.success) {
			File htmlZip = null;
			try {
				JSONObject jo = new JSONObject(result.data);
				String version = jo.getString("version");
				String oldVersion = load(context_, "version", "0");
				// Versions are compared as integers, using "0" when none is saved. A non-numeric
				// version throws and is only printed.
				if (Integer.parseInt(oldVersion) < Integer.parseInt(version)) {
					String url = jo.getString("url");
					htmlZip = downloadZip(url, handler);
					if (htmlZip != null) {
						InputStream inputStream = new FileInputStream(htmlZip);
						// The version is saved only after the unzip call returns, so a failed
						// download or unzip keeps the old version and is retried next time.
						ArchiveUtil.unzip(inputStream);
						htmlZip.delete();
						save(context_, "version", version);
						if (handler != null) {
							handler.sendEmptyMessage(52);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 下载文件
	 *
	 * @param urlString
	 *            要下载的URL
	 * @param handler
	 *            下载进度的Handler，如果为null则不显示下载进度
	 * @return 下载文件
	 */
	private File downloadZip(String urlString, Handler handler) {
		int bufferSize = 1024;
		// The download always goes to Html.zip in ActivityRegistry.getStoragePath, and any
		// leftover file there is deleted first.
		File file = new File(ActivityRegistry.getStoragePath() + File.separator
				+ "Html.zip");
		file.delete();
		InputStream inputStream = null;
		FileOutputStream fos = null;
		int totalLength = 0;
		int currentLength = 0;
		int progress = 0;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// Identity encoding keeps the server from compressing the transfer, so
			// getContentLength matches the bytes written and the size check below can pass.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.connect();
			inputStream = conn.getInputStream();
			fos = new FileOutputStream(file);
			totalLength = conn.getContentLength();
			byte[] buffer = new byte[bufferSize];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				currentLength += length;
				// Progress is the percentage of the announced length read so far; for example, 512
				// of 2048 bytes gives 25, which is sent as the obj of message 51.
				progress = (int) ((float) currentLength / (float) totalLength * 100);
				if (handler != null) {
					Message message = handler.obtainMessage(51, progress);
					message.sendToTarget();
				}
				fos.write(buffer, 0, length);
				try {
					fos.flush();
				} catch (Exception e) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) { // 如果正在使用fos写文件而出异常，则关闭fos
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if (inputStream != null) { // 如果正在使用inputStream读文件而出异常，则关闭inputStream
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) { // 如果连接建立异常，则关闭conn
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		File tempFile = file;
		long fileLength = tempFile.length();
		// The file is accepted only when its size equals the announced length. For example, 2000
		// bytes against 2048 announced, or an unknown length, deletes the file and returns null.
		if (totalLength != 0 && totalLength == fileLength) {
			file = tempFile;
		} else {
			tempFile.delete();
			file = null;
		}
		return file;
	}

	public RestResult<List<FavoriteInfo>> getFavorites(Map<String, String> params) {
		RestResult<List<FavoriteInfo>> result = new RestResult<List<FavoriteInfo>>();
		result.setSuccess(false);

		StringBuilder sb = new StringBuilder();
		// Always requests page 1; the sort parameters are appended after it with &.
		sb.append("favorite_authorized/list?page=1");

		String sort = "";
		String order = "";

		// Only the first non-empty sort key counts, checked in the order vpr, price, regDate,
		// mile, postDate, reduceRate. For example, priceSort asc together with mileSort desc gives
		// &sort=price&order=asc.
		if (StringUtils.isNotEmpty(params.get("vprSort"))) {
			sort = "vpr";
			order = params.get("vprSort");
		} else if (StringUtils.isNotEmpty(params.get("priceSort"))) {
			sort = "price";
			order = params.get("priceSort");
		} else if (StringUtils.isNotEmpty(params.get("regDateSort"))) {
			sort = "register_date";
			order = params.get("regDateSort");
		} else if (StringUtils.isNotEmpty(params.get("mileSort"))) {
			sort = "mile_age";
			order = params.get("mileSort");
		} else if (StringUtils.isNotEmpty(params.get("postDateSort"))) {
			sort = "update_time";
			order = params.get("postDateSort");
		} else if (StringUtils.isNotEmpty(params.get("reduceRate"))) {
			sort = "price_reduce_rate";
			order = params.get("reduceRate");
		}
		if (StringUtils.isNotEmpty(sort)) {
			addHTTPGetParameter(sb, "sort", sort);
			addHTTPGetParameter(sb, "order", order);
		}

		HTTPResult httpResult = doGet(sb.toString());
		if (httpResult.success) {
			try {
				JSONObject jo = new JSONObject(httpResult.data);
				List<FavoriteInfo> infos = new ArrayList<FavoriteInfo>();


				// An empty data array, written as [], gives an empty list without parsing; any
				// other value must be an array.
				if (!jo.getString("data").equals("[]")) {
					JSONArray jsonArray = jo.getJSONArray("data");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject car = jsonArray.getJSONObject(i);
						infos.add(DataUtil.getFavoriteInfoFromJson(car));
					}
				}
				result.setSuccess(true);
				result.setData(infos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult<String> addFavorite(String carId, String userTelNumber) {
		RestResult<String> result = new RestResult<String>();
		result.setSuccess(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", carId);
		params.put("car_tel", userTelNumber);
		HTTPResult httpResult = doPost("favorite_authorized/add", params);
		return handleHTTPResult(httpResult);
	}

	/** 删除意向车辆
	 * @param carId
	 */
	public RestResult<String> deleteFavorite(String carId) {
		RestResult<String> result = new RestResult<String>();
		result.setSuccess(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", carId);
		HTTPResult httpResult = doPost("favorite_authorized/del", params);
		return handleHTTPResult(httpResult);
	}

	public RestResult<List<SubscribeInfo>> getSubScriptionsFromWeb() {
		RestResult<List<SubscribeInfo>> result = new RestResult<List<SubscribeInfo>>();
		result.setSuccess(false);
		HTTPResult httpResult = doGet("subscribe_authorized/list");
		if (httpResult.success) {
			try {
				JSONArray array = new JSONArray(httpResult.data);
				List<SubscribeInfo> infos = new ArrayList<SubscribeInfo>();
				for (int i = 0; i < array.length(); i++) {
					infos.add(DataUtil
							.getSubscribeInfoFromJson(array.getJSONObject(i)));
				}
				result.setSuccess(true);
				result.setData(infos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult deleteSubscription(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subKey", id);
		// The delete's own result is returned only when it failed.
		RestResult tempResult = handleHTTPResult(doPost("subscribe_authorized/del", params));
		// 删除成功后返回最新的订阅列表
		return tempResult.isSuccess() ? getSubScriptionsFromWeb() : tempResult;
	}

	public RestResult<List<SubscribeInfo>> addSubscription(SubscribeInfo info) {
		RestResult<List<SubscribeInfo>> result = new RestResult<List<SubscribeInfo>>();
		result.setSuccess(false);

		Map<String, String> params = new HashMap<String, String>();
		// getPostDataString drops null filter values, so fields the subscription does not set are
		// simply not sent.
		params.put("prov", info.getProvId());
		params.put("city", info.getCityId());
		params.put("brand", info.getBrandId());
		params.put("series", info.getSeriesId());
		params.put("model", info.getModelId());
		params.put("year", info.getCarAge());
		params.put("price", info.getCarPrice());
		params.put("mile", info.getCarMile());
		params.put("liter", info.getCarLiter());
		params.put("gear", info.getGearType());
		params.put("engine", info.getEngineType());
		params.put("ds", info.getStandard());
		params.put("sellerType", info.getSellerType());
		params.put("level", info.getLevel());
		params.put("color", info.getColor_());
		params.put("carSource", info.getSource());
		params.put("fuel_type", info.getFuelType());
		params.put("maker_type", info.getMade_());
		HTTPResult httpResult = doPost("subscribe_authorized/add", params);
		if (httpResult.success) {
			// On success the returned result is the refreshed list, including its own success flag
			// and message.
			result = getSubScriptionsFromWeb();
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult<List<CloudDetectionHistoryInfo>> getDetectionHistory(
			int page) {
		RestResult<List<CloudDetectionHistoryInfo>> result = new RestResult<List<CloudDetectionHistoryInfo>>();
		result.setSuccess(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", Integer.toString(page));
		HTTPResult httpResult = doPost(
				"Inspect_authorized/inspect_report", params);
		if (httpResult.success) {
			try {
				JSONArray array = new JSONArray(httpResult.data);
				List<CloudDetectionHistoryInfo> infos = new ArrayList<CloudDetectionHistoryInfo>();
				for (int i = 0; i < array.length(); i++) {
					infos.add(DataUtil
							.getCloudDetectionHistoryInfoFromJson(array
									.getJSONObject(i)));
				}
				result.setSuccess(true);
				result.setData(infos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	private static List<NewCarSearchInfo> popSearchInfos_ = null;

	public synchronized List<NewCarSearchInfo> getPopSearch() {
		// Hot searches are cached once fetched. A failed fetch leaves the cache null, so the
		// method returns null and tries again next time.
		if (popSearchInfos_ == null) {
			HTTPResult result = doGet("util/brand/hot_search_list");
			if (result.success) {
				try {
					popSearchInfos_ = DataUtil.convertNewSearchInfoToJava(new JSONArray(result.data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return popSearchInfos_;
	}

	public RestResult<List<CarSearchInfo>> getFuzzyList(String keyWord,
			String type, String status) {
		RestResult<List<CarSearchInfo>> result = new RestResult<List<CarSearchInfo>>();
		result.setSuccess(false);
		try {
			// The keyword is encoded here and again by getPostDataString.
			keyWord = URLEncoder.encode(keyWord, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("string", keyWord);
		if (StringUtils.isNotEmpty(type)) {
			params.put("type", type);
		}
		if (StringUtils.isNotEmpty(status)) {
			params.put("status", status);
		}
		HTTPResult httpResult = doPost("util/fuzzy/brand_or_series", params);
		if (httpResult.success) {
			try {
				JSONArray jsonArray = new JSONArray(httpResult.data);
				List<CarSearchInfo> infos = DataUtil
						.convertSearchInfoToJava(jsonArray);
				result.setSuccess(true);
				result.setData(infos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}
		return result;
	}

	public RestResult<CoverInfo> getCover(String cityID) {
		RestResult<CoverInfo> result = new RestResult<CoverInfo>();
		result.setSuccess(false);
		// An empty id or "0" requests activity without a city; otherwise the city id is appended
		// as a query parameter.
		HTTPResult httpResult =
				doGet(StringUtils.isEmpty(cityID)
								|| cityID.equalsIgnoreCase("0")
								?
								"activity"
								:
								"activity?city=" + cityID
						);
		if (httpResult.success) {
			try {
				JSONObject rootObject = new JSONObject(httpResult.data);
				// android_link, tuiguang_not_4s and title are required, while ad_monitor_url may
				// be missing.
				JSONObject coverObject = rootObject.getJSONObject("cover");
				CoverInfo info = new CoverInfo();
				info.setUrl(coverObject.getString("android_link"));
				info.setPicUrl(coverObject.getString("tuiguang_not_4s"));
				info.setTitle(coverObject.getString("title"));
				info.setAd_monitor_url(coverObject.optString("ad_monitor_url"));
				result.setSuccess(true);
				result.setData(info);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	public RestResult<JSONObject> getEvalCount(){
		RestResult<JSONObject> result = new RestResult<>();
		result.setSuccess(false);
		HTTPResult httpResult = doGet("api/lib/home/total_eval");
		if (httpResult.success) {
			try {
				JSONObject object = new JSONObject(httpResult.data);
				result.setSuccess(true);
				result.setData(object);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	/**
	 * 根据省份获得对应的油价
	 */
	public RestResult<OilPriceInfo> getOilPriceByProv(String prov) {
		RestResult<OilPriceInfo> result = new RestResult<OilPriceInfo>();
		result.setSuccess(false);

		Map<String, String> params = new HashMap<String, String>();
		params.put("prov_name", prov);
		HTTPResult httpResult = doPost("oil/get_oil_by_prov",
				params);
		if (httpResult.success) {
			try {
				OilPriceInfo info = new OilPriceInfo();
				JSONObject jsonObject = new JSONObject(httpResult.data);
				String updateTime = jsonObject.getString("update_time");
				info.setUpdateTime(updateTime);
				jsonObject = jsonObject.getJSONObject("data");

				Map<String, String> priceMap = new HashMap<String, String>();
				// Every key of the data object is an oil type, and its value is the price string.
				Iterator it = jsonObject.keys();
				while (it.hasNext()) {
					String oilType = (String) it.next();
					String price = jsonObject.getString(oilType);
					priceMap.put(oilType, price);
				}
				info.setPriceMap(priceMap);

				result.setSuccess(true);
				result.setData(info);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	/**
	 * 获取上门预约检测的费用
	 */
	public RestResult<List<InspectFeeInfo>> getInspectFee() {
		RestResult<List<InspectFeeInfo>> result = new RestResult<List<InspectFeeInfo>>();
		result.setSuccess(false);

		HTTPResult httpResult = doGet("inspect/fee");

		if (httpResult.success) {
			try {
				JSONArray jsonArray = new JSONArray(httpResult.data);
				List<InspectFeeInfo> infos = new ArrayList<InspectFeeInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					InspectFeeInfo info = new InspectFeeInfo();
					info.setFee(jsonObject.getString("fee"));
					info.setUnit(jsonObject.getString("unit"));
					info.setLabel(jsonObject.getString("label"));

					infos.add(info);
				}
				result.setSuccess(true);
				result.setData(infos);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	/**
	 * 获取车辆比较列表
	 */
	public RestResult<CarCmpInfo> getCarCmpResult(String carIds,
			List<CarInfo> carInfos, String diffOnly) {
		RestResult<CarCmpInfo> result = new RestResult<CarCmpInfo>();
		result.setSuccess(false);

		Map<String, String> params = new HashMap<String, String>();
		params.put("carIds", carIds);
		params.put("diff_only", diffOnly);
		HTTPResult httpResult = doPost("util/car/new_compare_cars",
				params);
		if (httpResult.success) {
			try {
				JSONObject jsonObject = new JSONObject(httpResult.data);
				CarCmpInfo info = DataUtil.convertCarCmpInfo(jsonObject,
						carInfos);

				result.setSuccess(true);
				result.setData(info);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	/**
	 * 获取车辆的图片
	 */
	public RestResult<CarImagesInfo> getCarImgs(String carId, String carSource) {
		RestResult<CarImagesInfo> result = new RestResult<CarImagesInfo>();
		result.setSuccess(false);

		Map<String, String> params = new HashMap<String, String>();
		params.put("car_id", carId);
		params.put("car_source", carSource);
		HTTPResult httpResult = doPost("util/car/get_car_imgs", params);
		if (httpResult.success) {
			try {
				CarImagesInfo info = new CarImagesInfo();
				List<String> imgs = new ArrayList<String>();
				List<String> thumbs = new ArrayList<String>();
				// The lists are attached to info before being filled, so info sees the added URLs.
				info.setBigImgs(imgs);
				info.setThumbs(thumbs);

				JSONObject response = new JSONObject(httpResult.data);
				JSONArray jsonArray = response.getJSONArray("bigImgs");
				for (int i = 0; i < jsonArray.length(); i++) {
					imgs.add(jsonArray.getString(i));
				}

				jsonArray = response.getJSONArray("thumbs");
				for (int i = 0; i < jsonArray.length(); i++) {
					thumbs.add(jsonArray.getString(i));
				}

				result.setSuccess(true);
				result.setData(info);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	public RestResult<Map<String, List<IllegalQueryInfo>>> getIllegalQueryInfo() {
		RestResult<Map<String, List<IllegalQueryInfo>>> result = new RestResult<Map<String, List<IllegalQueryInfo>>>();
		result.setSuccess(false);

		HTTPResult httpResult = doGet("util/illegal_query_authorized/get_all_carorg");
		if (httpResult.success) {
			try {
				JSONObject jObject = new JSONObject(httpResult.data)
						.getJSONObject("provinces");
				Map<String, List<IllegalQueryInfo>> map = new HashMap<String, List<IllegalQueryInfo>>();
				// Each province key maps to its array of cities, and each entry records that
				// province name.
				Iterator it = jObject.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					List<IllegalQueryInfo> list = new ArrayList<IllegalQueryInfo>();
					JSONArray jsonArray = jObject.getJSONArray(key);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						IllegalQueryInfo info = new IllegalQueryInfo();
						info.setProvName(key);
						info.setCityName(jsonObject.getString("name"));
						info.setCarorg(jsonObject.getString("carorg"));
						info.setEngineNo(jsonObject.getInt("engineno"));
						info.setFrameNo(jsonObject.getInt("frameno"));
						info.setIsNum(jsonObject.getString("lsnum"));
						info.setIsPrefix(jsonObject.getString("lsprefix"));
						list.add(info);
					}
					map.put(key, list);
				}

				result.setData(map);
				result.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	public RestResult<List<IllegalInfo>> doIllegalQuery(
			Map<String, String> params) {
		RestResult<List<IllegalInfo>> result = new RestResult<List<IllegalInfo>>();
		result.setSuccess(false);

		HTTPResult httpResult = doPost("util/illegal_query_authorized", params);
		if (httpResult.success) {
			try {
				List<IllegalInfo> infos = new ArrayList<IllegalInfo>();
				JSONArray jsonArray = new JSONArray(httpResult.data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					IllegalInfo info = new IllegalInfo();
					info.setAddress(jsonObject.getString("address"));
					info.setContent(jsonObject.getString("content"));
					info.setPrice(jsonObject.getString("price"));
					info.setScore(jsonObject.getString("score"));
					info.setTime(jsonObject.getString("time"));
					infos.add(info);
				}

				result.setData(infos);
				result.setSuccess(true);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setMessage("网络开小差了，请检查网络！");
			}
		} else {
			result.setMessage(httpResult.msg);
		}

		return result;
	}

	private void addHTTPGetParameter(StringBuilder sb, String key, String value) {
		// Values are appended as given, without URL encoding, and empty values are skipped.
		if (StringUtils.isNotEmpty(value)) {
			sb.append("&").append(key).append("=").append(value);
		}
	}

	public void saveMap(String key, Map<String, String> map) {
		// JSONObject.put with a null value removes the key, so null map values are not saved.
		JSONObject mapJO = new JSONObject();
		for (String mapKey : map.keySet()) {
			String mapValue = map.get(mapKey);
			try {
				mapJO.put(mapKey, mapValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		save(context_, key, mapJO.toString());
	}

	public Map<String, String> loadMap(String key) {
		// A missing or empty preference, or text that is not a JSON object, gives an empty map.
		// The returned HashMap is newly built on each call and mutable.
		String dataString = load(context_, key, "");
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(dataString)) {
			try {
				JSONObject mapJO = new JSONObject(dataString);
				for (Iterator iterator = mapJO.keys(); iterator.hasNext();) {
					String keyStr = (String) iterator.next();
					String mapString = mapJO.getString(keyStr);
					map.put(keyStr, mapString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public void save(Context context, String key, Object value) {
		// All single values live in the preference file "share". A null value removes the key, and
		// anything else is stored as its toString; for example, a double 1.5 is stored as "1.5".
		// commit writes synchronously before returning.
		SharedPreferences settings = context.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public String load(Context context, String key, String defValue) {
		SharedPreferences settings = context.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}

	public void setDataList(Context context, String key, List<BrandInfo> dataList) {
		// Lists use a separate preference file, "shareList", and are stored as Gson JSON.
		SharedPreferences.Editor editor = context.getSharedPreferences("shareList", Context.MODE_PRIVATE).edit();
		if (dataList!=null && dataList.size() > 0) {
			Gson gson = new Gson();
			String dataJson = gson.toJson(dataList);
			// clear empties the whole file before the put, so saving one key removes every other
			// key in shareList. A null or empty list only removes its own key.
			editor.clear();
			editor.putString(key, dataJson);

		} else {
			editor.remove(key);
		}
		editor.commit();
	}
	public List<BrandInfo> getDataList(Context context,String key) {
		SharedPreferences settings = context.getSharedPreferences("shareList", Context.MODE_PRIVATE);
		List<BrandInfo> dataList= new ArrayList<>();
		// When no JSON is saved, the result is an empty list rather than null.
		String strJson = settings.getString(key, null);
		if (strJson != null) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<BrandInfo>>() {
			}.getType();
			dataList= gson.fromJson(strJson,type);
		}

		return dataList;
	}

	public void registerDevice(Activity activity, RequestBuilder.HttpCallback<JsonObject> callback) {
		// The request goes through RequestBuilder with a relative path and the parameters from
		// getRegisterDevicesParams, and reports to the callback.
		RequestBuilder.with(activity)
				.params(getRegisterDevicesParams(activity))
				.url("util/device/register_device")
				.request(callback);
	}
	public interface RegisterCallBack {
		void onResult(boolean isSucess);
	}
	public void registerDevice(Activity activity, RegisterCallBack callBack) {
		// A saved "true" skips the request and reports success at once; "false" or no value sends
		// the registration again.
		if ("true".equals(this.load(this.context_, "isRegisterDeviceId", "false"))) {
			if (callBack != null) {
				callBack.onResult(true);
			}
		} else {
		registerDevice(activity, new RequestBuilder.HttpCallback<JsonObject>() {

			@Override
			public void onSuccess(JsonObject response) {
				if (response != null) {
					// The result flag comes from the status field of the reply. A null reply or
					// onFailed saves "false", so the next call registers again.
					callBack(response.get("status").getAsBoolean());
				} else {
					callBack(false);
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				callBack(false);
			}

			private void callBack(boolean isSuccess) {
				// The outcome is saved before the caller's callback runs, so a callback that calls
				// registerDevice again already sees the new flag.
				DataLoader.this.save(DataLoader.this.context_, "isRegisterDeviceId", String.valueOf(isSuccess));
				if (callBack != null) {
					callBack.onResult(isSuccess);
				}
			}
		});
		}
	}

	public @NonNull Map<String, String> getRegisterDevicesParams(Context context) {
		Map<String, String> params = new HashMap<>();

		String deviceID = StringUtils.getDeviceId(2, context);
		params.put("device_id", deviceID);
		params.put("app_channel", StringUtils.getChannel(context));
		params.put("app_type", "android_evaluate");
		// These values differ from doPost's: here platform is android_evaluate instead of android.
		params.put("version", "2.8.0");
		params.put("platform", "android_evaluate");
		params.put("app_version", StringUtils.getVersionName(context));
		params.put("device_token", AppSession.getDeviceToken());
		params.put("api_version", "2.8.3");
		String longitude = load(context, "Longitude", "0");
		String latitude = load(context, "Latitude", "0");
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// device_sign signs device_id + app_type + version + platform; for example, device id abc
		// gives abcandroid_evaluate2.8.0android_evaluate before encryption.
		String sign = params.get("device_id") + params.get("app_type") + params.get("version") + params.get("platform");
		params.put("device_sign", Crypt.getEncryptText(context, sign));
		return params;
	}

	public HTTPResult getBaseResult(String api, Map<String, String> params, boolean isForm) {
		// The URL is made absolute as the root plus a slash plus api, so neither doPost nor
		// getGetUrl adds ROOT_PATH. isForm chooses POST with params or GET, and params is ignored
		// for GET.
		return isForm ?  doPost(getServerURL()+"/" + api, params) :  doGet(getServerURL() + "/" + api);
	}

	public static String getServerURL() {
		return getServerURL(isFormalServer);
	}

	/**
	 * Returns only CURRENT_SERVER or TEST_SERVER, without ROOT_PATH; both were passed through host
	 * when the class loaded.
	 */
	public static String getServerURL(boolean isFormalServer) {
		return isFormalServer ? CURRENT_SERVER : TEST_SERVER;
	}

	public static String getServerRootURL(boolean isFormalServer) {
		return isFormalServer ? getServerURL()+ROOT_PATH : getServerURL()+ "/";
	}

	/**
	 * The released URL, or the same path on the server the JVM property app.server.url names
	 * (set on a machine that runs its own, such as the stand-in server of the start command).
	 */
	public static String host(String url) {
		// The property is read on every call, but the static URL fields call host only once, while
		// the class loads. It must therefore be set before the class is first used for those
		// fields to follow it.
		String server = System.getProperty("app.server.url");
		return server == null ? url : url.replaceFirst("https?://[^/]+", server);
	}

	public static String getOpenURL(){
		// The trailing slash lets callers append a path directly, as sendFeedBack does with
		// api/app/feedback.
		return host(isFormalServer? "https://open.carvalue.example/" : "http://open.ceshi.carvalue.example/");
	}

	public static String getDirectUrl() {
		return host(isFormalServer? "https://m.carvalue.example/whole_sale" : "http://m.ceshi.carvalue.example/whole_sale");
	}

	public static String getAggrementURL() {
		return isFormalServer ? AGGREMENT_SERVER : TEST_AGGREMENT_SERVER;
	}

	public static String getInsuranceURL(){
		return host(isFormalServer ? "http://www.carvalue.example/" : "http://www.ceshi.carvalue.example/");
	}

	public static String getOnlyTheADServerURL(){
		return isFormalServer ? AD_CURRENT_SERVER : AD_TEST_SERVER;
	}

	public static void swichToAffairOrTestServer(boolean isYes){
		Context context = Car300Application.getInstance().getApplicationContext();
		String channel = StringUtils.getChannel(context);
		if (channel.equals("fortest")) {
			// Only the fortest channel saves the choice, and it is stored inverted, so true
			// selects the test server. isFormalServer itself is not changed; the private
			// constructor reads the preference only when the singleton is first built in a
			// process.
			PrefUtil.putBoolean(context, "isFormalServer", !isYes);
		}
	}

	public static String getPraiseURL() {
		return isFormalServer ? DataLoader.CAR_PRAISE_FINAL : DataLoader.CAR_PRAISE_TEST;
	}

	public static String getCarFriendWelfareURL(){
		return isFormalServer ? DataLoader.CAR_FRIEND_WELFARE_FINAL:DataLoader.CAR_FRIEND_WELFARE_TEST;
	}

	public RestResult addFavoriteComments(String carId,String comments){
		RestResult<String> restResult = new RestResult<>();
		restResult.setSuccess(false);
		Map<String,String> params = new HashMap<>();
		params.put("carId",carId);
		params.put("comments",comments);
		HTTPResult httpResult = doPost("Favorite_authorized/add_comments",params);
		restResult.setSuccess(httpResult.success);
		return handleHTTPResult(httpResult);
	}
	/**
	 * Success means the request worked and the reply parsed; exist is copied from the parsed bean.
	 */
	public GetFavoriteResultBean is_collected(String carId){
		GetFavoriteResultBean resultBean = new GetFavoriteResultBean();
		Map<String,String > params = new HashMap<>();
		params.put("carId",carId);
		HTTPResult result = doPost("Favorite_authorized/is_collected",params);
		if(result.success){
			try {
				//将字符串转成自定义的类
				GetFavoriteResultBean tempBean = JsonUtil.fromJson(result.data, GetFavoriteResultBean.class);
				resultBean.setExist(tempBean.getExist());
				resultBean.setSuccess(true);
			}catch (Exception e){
				e.printStackTrace();
				// A parse failure returns a fresh bean holding only the network message.
				resultBean=new GetFavoriteResultBean();
				resultBean.setMessage("网络开小差了，请检查网络！");
			}
		}else {
			resultBean.setMessage(result.msg);
		}
		return resultBean;
	}

	// 保存城市
	public void saveCity(String key, String city) {
		// The key is the caller's, such as CarFragmentCity, which getCarCity reads back.
		save(context_, key, city);
	}

	// 获取估价城市
	public String getAssessCity() {
		// 城市优先级：1.上次选择的估价城市 2.定位城市
		String localCity = load(context_, "AssessFragmentCity", null);
		// The order of preference is the saved AssessFragmentCity, then the location city. The
		// result is "" unless Data.getCityID gives it a positive id.
		if (!StringUtils.isNotEmpty(localCity)) {
			localCity = getInitCity();
			if (!StringUtils.isNotEmpty(localCity)) {
				localCity = "";
			}
		}
		int cityID = Data.getCityID(localCity);
		if (cityID <= 0)
			localCity = "";
		return localCity;
	}

	// 获取车源城市
	public String getCarCity() {
		String localCity = load(context_, "CarFragmentCity", null);
		int provID = Data.getProvId(localCity);
		int cityID = Data.getCityID(localCity);
		// A stored name is kept only when Data maps it to a positive province or city id. An empty
		// name with such an id falls back to the location city and then 全国, and any other name
		// becomes 全国.
		if (provID > 0 || cityID > 0) { // 是一个省份或城市
			if (!StringUtils.isNotEmpty(localCity)) { // 为空时使用定位城市
				localCity = getInitCity();
				if (!StringUtils.isNotEmpty(localCity)) {
					localCity = "全国";
				}
			}
		} else { // 全国，不定位
			localCity = "全国";
		}
		return localCity;
	}

	// 获取预约买车城市
	public String getVipBookCarCity(String from) {
		String localCity = "";
		// 从首页进入时使用定位城市，默认南京
		if (!StringUtils.isNotEmpty(from) || "HomeFragment".equals(from)) {
			// From the home page, or with no source, the location city is used, defaulting to 南京.
			// An unknown source gives "".
			localCity = getInitCity();
			if (!StringUtils.isNotEmpty(localCity))
				localCity = "南京";
		} else if ("CarFragment".equals(from)) {
			localCity = getCarCity();
		} else if ("CarBasicInfoActivity".equals(from)) {
			localCity = getCarBasicInfoCity();
		}
		return localCity;
	}

	// 获取卖车城市
	public String getSellCarCity(SellCarInfo sellCarInfo) {
		String localCity = "";
		// Without a city on the sell info, the last sell-page area is used, then the location
		// city. A final name that Data.getCityID does not map to a positive id is replaced by the
		// location city, even when that is empty.
		if (sellCarInfo == null || !StringUtils.isNotEmpty(sellCarInfo.getCityName())) {
			localCity = load(context_, "SellCarFragmentA", null); // 获取卖车上次使用的地区
			if (!StringUtils.isNotEmpty(localCity)) { // 获取的地区为空
				localCity = getInitCity();
			}
		} else { // 使用传入的帮卖城市
			localCity = sellCarInfo.getCityName();
		}
		if (Data.getCityID(localCity) <= 0)
			localCity = getInitCity();
		return localCity;
	}

	// 获取询低价城市
	public String getAskCarLowestCity(String from) {
		String localCity = "";
		// From the home page, or with no source, the city shown at the top left of home is used,
		// defaulting to 南京. Unknown sources give "".
		if (!StringUtils.isNotEmpty(from) || "HomeFragment".equals(from)) {
			localCity = load(context_, "HomeLeftTopCityName", null);
			if (!StringUtils.isNotEmpty(localCity))
				localCity = "南京";
		} else if ("AssessResultActivity".equals(from)) {
			localCity = getAssessResultCity();
		} else if ("CarBasicInfoActivity".equals(from)) {
			localCity = getCarBasicInfoCity();
		}
		return localCity;
	}

	public String getLoanCity(String from) {
		String loanCity = "";
		if (StringUtils.isNotEmpty(from) && !"HomeFragment".equals(from)) {
			if ("AssessResultActivity".equals(from)) {
				loanCity = getAssessResultCity();
			}
		} else {
			// From the home page, or with no source, the home city is used unless it is 全国, in
			// which case the location city is used. AssessResultActivity uses its own city, and
			// any other source gets "".
			loanCity = getHomeLeftTopCity().equals("全国") ? getInitCity() : getHomeLeftTopCity();
		}
		return loanCity;
	}

	public String getLoanConsumptionCity(String from) {
		String localCity = "";
		// No source or the home page uses the location city. The other two known sources use their
		// saved city, and anything else gives "".
		if (!StringUtils.isNotEmpty(from) || from.equals("HomeFragment")) {
			localCity = getInitCity();
		} else if (from.equals("AssessResultActivity")) {
			localCity = getAssessResultCity();
		} else if(from.equals("CarBasicInfoActivity")){
			localCity = getCarBasicInfoCity();
		}
		return localCity;
	}

	// 预约检测城市：首页和个人中心使用首页城市，详情页使用车辆所在城市
	public String getInspectCarCity(String from) {
		// Sources other than the listed ones give "".
		String localCity = "";
		if (!StringUtils.isNotEmpty(from) || from.equals("HomeFragment") || from.equals("MineFragment")) {
			localCity = getHomeLeftTopCity();
		} else if (from.equals("CarBasicInfoActivity")) {
			localCity = getCarBasicInfoCity();
		}
		return localCity;
	}

	public String getMarketOrHotCity(String sharePath) {
		// The preference key is passed in. When it holds no city, the location city is used, and
		// then 南京.
		String localCity = load(context_, sharePath, null);
		if (!StringUtils.isNotEmpty(localCity)) {
			localCity = getInitCity();
			if (!StringUtils.isNotEmpty(localCity)) {
				localCity = "南京";
			}
		}
		return localCity;
	}

	public String getOilPriceProv() {
		// The province falls back in order: the saved OilPriceActivity value, then the location
		// province, then 江苏.
		String currentProv = load(context_, "OilPriceActivity", null);
		if(!StringUtils.isNotEmpty(currentProv)) {
			currentProv = getInitProv();
			if(!StringUtils.isNotEmpty(currentProv)) {
				currentProv = "江苏";
			}
		}
		return currentProv;
	}

	// 获取订阅城市，使用车源城市
	public String getSubscriptionCity(Map<String, String> map) {
		// Any non-null map gives the car-list city from getCarCity, and null gives "".
		return map != null ? getCarCity() : "";
	}

	// 从车辆详情获取城市
	public String getCarBasicInfoCity() {
		// Defaults to 南京 when no detail-page city has been saved.
		return load(context_, "CarBasicInfoActivityCity",	"南京");
	}

	// 从评估结果获取城市
	public String getAssessResultCity() {
		// Returns null, not "", when nothing has been saved.
		return load(context_, "AssessResultActivityCity", null);
	}

	public String getHomeLeftTopCity() {
		// Returns "" when unset; getLoanCity compares the value with 全国.
		return load(context_, "HomeLeftTopCityName", "");
	}
	public HTTPResult callAdMonitor(String url) {
		// The URL is requested exactly as given, with a GET and none of the common parameters or
		// signature that doGet would add.
		return doRequest(url);
	}

}
