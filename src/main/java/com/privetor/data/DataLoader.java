/*
 * Fetches the data the app's screens show, caches it, and keeps the user's local history and
 * chosen cities. getInstance builds the single DataLoader, whose constructor picks the formal or
 * test server and creates the database helper, so it must run before any instance method. A
 * request method builds a path and hands it to doGet or doPost, which add the common device,
 * version and time fields and a device signature; doRequest then sends it over HttpURLConnection,
 * blocking until the reply or a timeout, and wraps the body in an HTTPResult that the caller
 * parses into a RestResult or Result. Static fields hold the server choice and caches of brands,
 * series, cities and searches, shared by every caller; assess and search history live in memory
 * and are mirrored to SQLite tables, while cities and flags sit in the share preferences file.
 * startInitLocation runs the location client, whose listener saves the located city, district and
 * province and posts an event.
 */
package com.privetor.data;

import com.caltevio.data.BaseInfo;
import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.privetor.util.AppUtils;
import com.privetor.util.JsonUtil;
import com.privetor.util.SpUtils;
import com.privetor.util.ThreadUtils;
import com.ralrevel.toc.application.AppIdentity;
import com.privetor.application.Car300Application;
import com.ralrevel.toc.application.d.OnlineParamsLoader;
import com.ralrevel.toc.helper.PushMessageHandler;
import com.ralrevel.toc.helper.CurrentUser;
import com.branerio.permission.PermissionRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qq.e.R;

import app.db.DatabaseHelper;
import app.event.Event;
import app.net.HttpClient;
import app.network.ApiClient;
import app.security.sign.SignUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
    /**
     * Message codes that getLocationCity sends to the caller's Handler: the fail message carries
     * the error text as its obj, the success message the located city name read back from
     * preferences.
     */
    public static final int GET_LOCATION_FAIL = -1044481;
    public static final int GET_LOCATION_SUCCESS = 16716340;

    private static final String CITY_MAP_KEY = "cityMap";

    /**
     * Server base URLs in the order switchServer steps through them; the constructor appends the
     * server URL chosen when it runs.
     */
    private static List<String> SERVERS = new ArrayList<String>();

    /**
     * Path prefix that doPost and getGetUrl put between the server base and a relative path, e.g.
     * "car/car_list" becomes the server base followed by "/api/v290/car/car_list".
     */
    public static String ROOT_PATH = "/api/v290/";

    /**
     * These base URLs pass through host() once, when the class is loaded, so the app.server.url
     * property must be set before then to redirect them; later changes to it do not reach these
     * fields.
     */
    public static String AD_CURRENT_SERVER = host("https://open.carprice.example");
    public static String AD_TEST_SERVER = host("http://open.ceshi.carprice.example");

    public static String CURRENT_SERVER = host("https://dingjia.carprice.example");
    public static String TEST_SERVER = host("http://dingjia.ceshi.carprice.example");

    public static String AGGREMENT_SERVER = host("http://www.carprice.example");
    public static String TEST_AGGREMENT_SERVER = host("http://www.ceshi.carprice.example");

    /**
     * Contact number returned by getTel; setTel replaces it only with a non-empty value.
     */
    private static String TEL = "400-555-0100";
    /**
     * The single instance, created lazily by getInstance.
     */
    private static DataLoader instance_;
    /**
     * Search history per category, filled lazily from the search_history table by getSearchInfo;
     * every list keeps the newest entry first.
     */
    private static Map<String, List<CarSearchInfo>> carSearchInfoMap_;
    /**
     * In-memory copy of the assess_history table, loaded once by getAssessHistory with the newest
     * entry first. Being a CopyOnWriteArrayList, it lets removeAssessHistory remove an element
     * while a for-each loop runs over it without a ConcurrentModificationException.
     */
    private static List<AssessHistoryInfo> assessHistoryInfo_;
    /**
     * Buy-city cache; null or empty means getBuyEnabledCityList fetches again.
     */
    private static List<CityInfo> buyEnabledCityList_ = null;
    /**
     * Online parameters; getOnlineInfo falls back to an empty OnlineInfo while this is null.
     */
    private static OnlineInfo onlineInfo;
    /**
     * Brand initials as rebuilt by getCarBrandList, with the 热门 (hot) entry first; null until that
     * method or setBrandInitials fills it.
     */
    private static List<String> brandInitials_;
    /**
     * Online series per brand id, filled by getNewCarSeriesList after each successful parse;
     * nothing in this class removes entries.
     */
    private static SparseArray<List<SeriesInfo>> newCarSeries_ = new SparseArray<>();
    /**
     * New-car brand list, fetched again by getNewCarBrandList while its data list is null or
     * empty.
     */
    private static NewBrandInfo newCarBrands;
    /**
     * Hot searches; stays null after a failed fetch, so the next getPopSearch call fetches again.
     */
    private static List<NewCarSearchInfo> popSearchInfos_;
    /**
     * Shared location client, built on the first startInitLocation call and only restarted on
     * later ones; getLocationCity polls its started state.
     */
    private static LocationClient mLocationClient;
    /**
     * Log tag; the constructor sets "DataLoader" when the fortest channel has chosen the test
     * server, and it stays empty otherwise.
     */
    private static String TAG = "";
    /**
     * Chooses between the formal and test base URLs in every URL getter; the constructor
     * overwrites it from preferences only on the fortest channel.
     */
    public static boolean isFormalServer = true;
    /**
     * One-shot callback the location listener runs on its next fix and then clears.
     */
    private Function0<Void> locCallBack;
    private DatabaseHelper dbHelper_;
    private Context context_;

    private DataLoader(Context ctx) {
        if (dbHelper_ == null) {
            dbHelper_ = new DatabaseHelper(ctx);
        }
        context_ = ctx;
        // Only the fortest channel reads the stored server choice that swichToAffairOrTestServer
        // writes; every other channel keeps the formal server.
        if (AppUtils.getChannel(ctx).equals("fortest")) {
            isFormalServer = SpUtils.getBoolean(ctx, "isFormalServer", isFormalServer);
            if (!isFormalServer) {
                TAG = "DataLoader";
            } else {
                TAG = "";
            }
        }
        // Records the base URL as it stands after the stored choice was applied, so switchServer
        // can find it inside request URLs.
        SERVERS.add(getServerURL());
    }

    /**
     * Appends "&key=value" with no URL encoding; an empty value adds nothing, e.g. key sort and
     * value price append "&sort=price".
     */
    private void addHTTPGetParameter(StringBuilder url, String key, String value) {
        if (!AppUtils.isNotEmpty(value)) {
            return;
        }
        url.append("&");
        url.append(key);
        url.append("=");
        url.append(value);
    }

    /**
     * Sends a GET without retries; getGetUrl turns the path into a full URL with the common fields
     * and device signature.
     */
    private HTTPResult doGet(String path) {
        String url = getGetUrl(path);
        return doRequest(url);
    }

    /**
     * With no params doRequest writes no body, so HttpURLConnection keeps its default GET method.
     */
    private static HTTPResult doRequest(String url) {
        return doRequest(url, null, 0);
    }

    /**
     * Sends one request and folds every outcome into an HTTPResult: success only for a 200 reply
     * whose body is not a JSON object with status false; every failure gets the generic
     * network-error text (网络开小差了, "the network is acting up, please check it") except a
     * status-false reply, which gets its error field.
     */
    private static HTTPResult doRequest(String url, Map<String, String> params, int maxRetryTimes) {
        Log.d(TAG, "url is " + url);
        HTTPResult result = new HTTPResult();
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL urlObject = new URL(url);
            connection = (HttpURLConnection) urlObject.openConnection();
            // A connect taking over 4 s or a read stalling over 5 s throws SocketTimeoutException,
            // which the retry branch below handles.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(4000);
            connection.setRequestProperty("User-Agent", AppIdentity.userAgent());
            // Turning on output makes HttpURLConnection send a POST, so any non-null map, even an
            // empty one, produces a POST whose body is the form-encoded params.
            if (params != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(params));
                writer.flush();
                writer.close();
                os.close();
            }
            // Reading a header field already waits for the server's reply; the two custom headers
            // go to PushMessageHandler for every reply, whatever its status code.
            PushMessageHandler.handleMessage(connection.getHeaderField("Che300-Code"), connection.getHeaderField("Che300-Msg"));
            int response = connection.getResponseCode();
            Log.d(TAG, "responseCode: " + response);
            if (response == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();

                // readLine drops the line breaks, so a multi-line body is joined into one line in
                // data.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String data = sb.toString();
                Log.d(TAG, "result: " + data);
                // Only a body starting with "{" is checked: a missing status counts as success,
                // and status false copies the error field into msg, e.g.
                // {"status":false,"error":"x"} gives success false and msg "x". If error is
                // missing, getString throws and the generic catch below sets the network message
                // instead. Arrays and plain text count as success.
                if (data.startsWith("{")) {
                    JSONObject jObject = new JSONObject(data);
                    if (jObject.optBoolean("status", true)) {
                        result.success = true;
                    } else {
                        result.success = false;
                        result.msg = jObject.getString("error");
                    }
                } else {
                    result.success = true;
                }
                // data keeps the raw body even when status is false, so callers such as
                // getVerificationCode can still read fields from it.
                result.data = data;
            } else {
                // Any status other than 200 gives the generic message; the server's reason phrase
                // is only logged.
                try {
                    String responseMsg = connection.getResponseMessage();
                    Log.i(TAG, "responseMessage: " + responseMsg);
                } catch (IOException ignored) {

                }
                result.success = false;
                result.msg = "网络开小差了，请检查网络！";
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            Log.w(TAG, "Can't do http request " + e.getMessage(), e);
            if (maxRetryTimes > 0) {
                String newUrl = switchServer(url);
                return doRequest(newUrl, params, maxRetryTimes - 1);
            } else {
                result.success = false;
                result.msg = "网络开小差了，请检查网络！";
            }
        } catch (Exception e) {
            Log.w(TAG, "Can't do http request " + e.getMessage(), e);
            result.success = false;
            result.msg = "网络开小差了，请检查网络！";
        } finally {
            // Runs on every path, including after a retry returns, closing this attempt's reader
            // and connection.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * The released URL, or the same path on the server the JVM property app.server.url names
     * (set on a machine that runs its own, such as the stand-in server of the start command).
     */
    public static String host(String url) {
        String server = System.getProperty("app.server.url");
        // Only the scheme and host, up to the first slash after them, are swapped for the property
        // value; the path and query stay as they are.
        return server == null ? url : url.replaceFirst("https?://[^/]+", server);
    }

    public static String getAggrementURL() {
        if (isFormalServer) {
            return AGGREMENT_SERVER;
        } else {
            return TEST_AGGREMENT_SERVER;
        }
    }

    /**
     * Passed through host() on each call, so the property is read at call time rather than at
     * class load as for the static fields.
     */
    public static String getCarHisExampleURL() {
        if (isFormalServer) {
            return host("https://dingjia.carprice.example/h5pages/H5pages/historyReportPer?order_id=D327705484374783&sign=YOUR_SAMPLE_SIGN&sample=true");
        } else {
            return host("https://dingjia.ceshi.carprice.example/h5pages/H5pages/historyReportPer?order_id=D327725651596117&sign=YOUR_TEST_SAMPLE_SIGN&sample=true");
        }
    }

    /**
     * Signs only the search filters: params is copied, every key outside the fixed set is dropped,
     * device_id is added and HttpClient.sign computes the value, e.g. {brand, page, tel} is signed
     * as {brand, page, device_id}. The caller's map is not changed here.
     */
    private String getCarListSign(Map<String, String> params) {
        Set<String> search_params = new HashSet<>(Arrays.asList(new String[]{"brand", "carSource", "city"
                , "color", "driveType", "ds", "engine", "fuel_type", "gear", "level", "liter"
                , "makerType", "mile", "page", "price", "prov", "sellerType", "series", "year", "search_title", "highlightConfig", "country"}));
        // Working on a copy keeps keys outside the set in the caller's map, so they are still
        // sent, just not signed.
        Map<String, String> search_map = new HashMap<>(params);
        search_map.keySet().retainAll(search_params);
        search_map.put("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context_));
        return HttpClient.sign(context_, search_map);
    }

    /**
     * Synchronized so concurrent first calls build a single instance; the application context is
     * kept instead of ctx, so an Activity passed in is not held by the instance.
     */
    public static synchronized DataLoader getInstance(Context ctx) {
        if (instance_ == null) {
            instance_ = new DataLoader(ctx.getApplicationContext());
        }
        return instance_;
    }

    /** Whether the app is under store review; cleared once the online ad config arrives. */
    private static boolean appIsCheck = true;

    public static boolean appIsCheck() {
        return appIsCheck;
    }

    public static void setAppIsCheck(boolean appIsCheck) {
        DataLoader.appIsCheck = appIsCheck;
    }

    /** The word-of-mouth page of a car series; {0} takes the series id. */
    public static String getPraiseURL() {
        // Built on the server base without ROOT_PATH; the {0} placeholder suits MessageFormat.
        return getServerURL() + "/api/lib/util/series/koubei?series_id={0}";
    }

    /**
     * Asks OnlineParamsLoader to load if it has not, then returns the stored info, creating an
     * empty OnlineInfo when none is set so the return value is not null.
     */
    public static OnlineInfo getOnlineInfo() {
        if (!OnlineParamsLoader.instance.isLoaded()) {
            OnlineParamsLoader.loadOnlineParams();
        }
        if (onlineInfo == null) {
            onlineInfo = new OnlineInfo();
        }
        return onlineInfo;
    }

    public static String getOnlyTheADServerURL() {
        if (DataLoader.isFormalServer) {
            return AD_CURRENT_SERVER;
        } else {
            return AD_TEST_SERVER;
        }
    }

    /**
     * Ends with a slash, so callers append a path without a leading one, as sendFeedBack does.
     */
    public static String getOpenURL() {
        if (isFormalServer) {
            return host("https://open.carprice.example/");
        } else {
            return host("http://open.ceshi.carprice.example/");
        }
    }

    /**
     * Builds a form-encoded body: entries with null values are skipped, keys and values are
     * URL-encoded as UTF-8 and joined with "&" in the map's iteration order, e.g. {a:"1 2",
     * b:null} gives "a=1+2".
     */
    public static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder data = new StringBuilder();
        boolean first = true;
        Set<String> keys = params.keySet();

        Iterator<String> it = keys.iterator();

        while (it.hasNext()) {
            String key = it.next();
            String value = params.get(key);
            if (value == null) {
                continue;
            }

            // The flag puts "&" only between pairs, so a skipped null entry leaves no stray
            // separator.
            if (first) {
                first = false;
            } else {
                data.append("&");
            }

            data.append(URLEncoder.encode(key, "UTF-8"));
            data.append("=");
            data.append(URLEncoder.encode(value, "UTF-8"));
        }

        String res = data.toString();
        // Only the parameter names are logged; values may hold codes and signatures
        Log.d(TAG, "post params are " + keys);
        return res;
    }

    /**
     * true adds ROOT_PATH after the base, false only a slash.
     */
    public static String getServerRootURL(boolean isRoot) {
        if (isRoot) {
            return getServerURL() + ROOT_PATH;
        } else {
            return getServerURL() + "/";
        }
    }

    public static String getServerURL() {
        return getServerURL(isFormalServer);
    }

    public static String getTel() {
        return TEL;
    }

    public static void setBrandInitials(List<String> list) {
        brandInitials_ = list;
    }

    public static void setOnlineInfo(OnlineInfo info) {
        onlineInfo = info;
    }

    /**
     * Null or empty input keeps the current number.
     */
    public static void setTel(String tel) {
        if (AppUtils.isNotEmpty(tel)) {
            TEL = tel;
        }
    }

    /**
     * Only the fortest channel stores the choice, as the negation of the argument: true (affair
     * server) stores isFormalServer false. Nothing in memory changes; only the constructor reads
     * the stored value, and getInstance runs it once per process.
     */
    public static void swichToAffairOrTestServer(boolean isAffairServer) {
        Context ctx = Car300Application.getApp().getApplicationContext();
        if (AppUtils.getChannel(ctx).equals("fortest")) {
            SpUtils.putBoolean(ctx, "isFormalServer", !isAffairServer);
        }
    }

    /**
     * Finds the first entry of SERVERS that appears in the URL and has a successor, and replaces
     * every occurrence of it with that successor; a URL matching only the last entry, or none,
     * comes back unchanged. E.g. with [A, B], a URL on A moves to B, and one on B stays on B.
     */
    public static String switchServer(String url) {
        for (int i = 0; i < SERVERS.size(); i++) {
            String srvr = SERVERS.get(i);
            if (url.contains(srvr) && i + 1 < SERVERS.size()) {
                Log.d(TAG, "switch server to " + srvr);
                return url.replace(srvr, SERVERS.get(i + 1));
            }
        }
        return url;
    }

    /**
     * Keeps one history entry per assessed car, newest first, in memory and in the assess_history
     * table at once.
     */
    public void addAssessHistory(AssessHistoryInfo item) {
        getAssessHistory(); // 确保assessHistoryInfo有值
        {
            // Entries with a blank city or mileage are purged from memory and the table first, so
            // the matching loop below only compares complete entries.
            List<Long> needRemovedIds = new ArrayList<Long>();
            for (int i = 0; i < assessHistoryInfo_.size(); i++) {
                if (i > assessHistoryInfo_.size() - 1) {
                    continue;
                }
                AssessHistoryInfo info = assessHistoryInfo_.get(i);
                if (AppUtils.isBlank(info.getCity())
                        || AppUtils.isBlank(info.getMileStr())) {
                    needRemovedIds.add(info.getId());
                }
            }
            // Ids are gathered first and removed after the scan, so the list is not changed while
            // it is being indexed.
            for (Long rid : needRemovedIds) {
                removeAssessHistory(rid);
            }
        }

        // At most one earlier entry with the same city (case ignored), model id, mileage and
        // registration date is dropped, so assessing the same car again moves it to the top
        // instead of listing it twice.
        for (AssessHistoryInfo info : assessHistoryInfo_) {
            if (info.getCity().equalsIgnoreCase(item.getCity())
                    && info.getModelId() == item.getModelId()
                    && info.getMileStr().equals(item.getMileStr())
                    && info.getRegDate().equals(item.getRegDate())) {
                removeAssessHistory(info.getId());
                break;
            }
        }
        // Column names match those getAssessHistory reads; regDate is written through
        // AppUtils.formatDate and read back through AppUtils.parseDate.
        ContentValues v = new ContentValues();
        v.put("id", item.getId());
        v.put("assDate", item.getAssDate());
        v.put("city", item.getCity());
        v.put("regDate", AppUtils.formatDate(item.getRegDate()));
        v.put("mileStr", item.getMileStr());
        v.put("modelId", item.getModelId());
        v.put("seriesId", item.getSeriesId());
        v.put("seriesName", item.getSeriesName());
        v.put("title", item.getTitle());
        v.put("price", item.getPrice());
        v.put("brandId", item.getBrandId());
        v.put("dealerPrice", item.getDealerPrice());
        v.put("assessType", item.getType());

        // Index 0 keeps the newest-first order that getAssessHistory builds.
        assessHistoryInfo_.add(0, item);

        // The item's own id goes into the row, so removeAssessHistory and removeAssessHistories
        // can later delete it by that id.
        dbHelper_.insertRow("assess_history", null, v);
    }

    /**
     * The reply is judged by handleHTTPResult: success needs a JSON object body, and its message
     * field becomes the result message.
     */
    public RestResult addFavorite(String carId, String carTel) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carId);
        params.put("car_tel", carTel);
        HTTPResult httpRet = doPost("favorite_authorized/add", params);
        return handleHTTPResult(httpRet);
    }

    /**
     * Sends the note for a saved car; the outcome, as in addFavorite, comes from handleHTTPResult.
     */
    public RestResult addFavoriteComments(String carId, String mComments) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carId);
        params.put("comments", mComments);
        HTTPResult httpRet = doPost("Favorite_authorized/add_comments", params);
        result.setSuccess(httpRet.success);
        return handleHTTPResult(httpRet);
    }

    /**
     * Keeps one entry per search, newest first, in the category's list and in search_history.
     */
    public synchronized void addSearchInfo(CarSearchInfo item, String category) {
        // A blank category maps to "default", the same rule getSearchInfo applies, so both work on
        // one list.
        if (AppUtils.isBlank(category)) {
            category = "default";
        }
        // Called for its effect: it creates the category's list and fills it from the table if not
        // loaded yet.
        getSearchInfo(category);
        List<CarSearchInfo> children = carSearchInfoMap_.get(category);
        if (children != null) {
            // An earlier matching entry is removed from the list and table: keyword searches
            // (searchType 1) match on title, the others on brand and series id. The break right
            // after the removal stops the for-each before it touches the changed ArrayList.
            for (CarSearchInfo info : children) {
                if (info.getSearchType() == 1) {
                    if (info.getTitle().equals(item.getTitle())) {
                        children.remove(info);
                        dbHelper_.deleteRows("search_history", "searchType=? and title=?",
                                new String[]{String.valueOf(info.getSearchType()), info.getTitle()});
                        break;
                    }
                } else {
                    if (info.getBrandId().equals(item.getBrandId())
                            && info.getSeriesId().equals(item.getSeriesId())) {
                        children.remove(info);
                        dbHelper_.deleteRows("search_history", "brandId=? and seriesId=?",
                                new String[]{info.getBrandId(), info.getSeriesId()});
                        break;
                    }
                }
            }
        }

        // The stored columns mirror those getSearchInfo reads back, including category, so the row
        // reloads into the same list.
        ContentValues v = new ContentValues();
        v.put("brandId", item.getBrandId());
        v.put("seriesId", item.getSeriesId());
        v.put("category", category);
        v.put("title", item.getTitle());
        v.put("brandName", item.getBrand_name());
        v.put("seriesName", item.getSeries_name());
        v.put("searchType", item.getSearchType());
        children.add(0, item);

        dbHelper_.insertRow("search_history", null, v);
    }

    /**
     * A bare GET of the given URL, without the common fields or signature that doGet adds.
     */
    public HTTPResult callAdMonitor(String url) {
        return doRequest(url);
    }

    /**
     * Sends the new number and its code; handleChangeUserHTTPResult reads zhuge_id and common_id
     * from the reply's data object.
     */
    public Result changeUserMobile(String mobile, String verCode) {
        Result result = new Result();
        result.success = false;
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("new_tel", mobile);
        postParams.put("code", verCode);
        String path = "util/user_authorized/rebind_user_mobile";
        HTTPResult ret = doPost(path, postParams);
        return handleChangeUserHTTPResult(ret);
    }

    /**
     * Empty ids return at once with success and an empty list as data. Otherwise data is a
     * Boolean: false when the body is exactly "[]", true for any other successful body.
     */
    public RestResult checkCarExist(String carIds) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        if (!AppUtils.isNotEmpty(carIds)) {
            result.setSuccess(true);
            result.setData(new ArrayList<String>());
            return result;
        }
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("carIds", carIds);
        HTTPResult retValue = doPost("util/car/view_history_cars", postParams);
        if (retValue.success) {
            if (retValue.data.equals("[]")) {
                result.setData(false);
            } else {
                result.setData(true);
            }
            result.setSuccess(true);
        } else {
            result.setMessage(retValue.msg);
        }
        return result;
    }

    /**
     * The category's list must already be loaded through getSearchInfo; unlike there, a blank
     * category is not mapped to "default". The list is emptied in place, so holders of it see it
     * empty.
     */
    public void clearSearchInfo(String category) {
        dbHelper_.deleteRows("search_history", "category=?", new String[]{category});
        carSearchInfoMap_.get(category).clear();
    }

    public void closeDB() {
        dbHelper_.close();
    }

    /** Brings the local tables up to date after the app was updated from oldVersion. */
    public void onUpgradeDb(int oldVersion, int newVersion) {
        dbHelper_.onUpgrade(dbHelper_.getReadableDatabase(), oldVersion, newVersion);
    }

    public RestResult deleteFavorite(String carId) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carId);
        HTTPResult httpRet = doPost("favorite_authorized/del", params);
        return handleHTTPResult(httpRet);
    }

    public RestResult deleteSubscription(String subKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("subKey", subKey);
        HTTPResult ret = doPost("subscribe_authorized/del", params);
        return handleHTTPResult(ret);
    }

    /**
     * Sends a signed POST; a path starting with "http" is used as the full URL, so getBaseResult
     * and sendFeedBack can pass absolute URLs, while any other path goes under the server base and
     * ROOT_PATH.
     */
    public HTTPResult doPost(String path, Map<String, String> params) {
        String url = getServerURL();
        if (!path.startsWith("http")) {
            url += (ROOT_PATH + path);
        } else {
            url = path;
        }
        // A null map becomes a new one; a caller's map is changed in place, since the common
        // fields below are put into it.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // The sign endpoint gets only the caller's own params: no tel, no common fields and no
        // device signature.
        if (path.contains("maintenance_query/sign/do_sign")) {
            return doRequest(url, params, 0);
        }

        // tel is added only when the caller gave none and a user is logged in.
        if (!params.containsKey("tel")) {
            String curTel = CurrentUser.getUserName();
            if (AppUtils.isNotEmpty(curTel)) {
                params.put("tel", curTel);
            }
        }
        // device_id and version keep a caller's value; app_channel, api_version, app_version,
        // platform, app_type, prd_version and ts always overwrite.
        String deviceCrpt = AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context_);
        if (!params.containsKey("device_id")) {
            params.put("device_id", deviceCrpt);
        }
        params.put("app_channel", AppUtils.getChannel(context_));
        if (!params.containsKey("version")) {
            params.put("version", Constant.CHECK_VERSION);
        }
        params.put("api_version", "2.9.0");
        params.put("app_version", AppUtils.getVersionNameSafe(context_));
        params.put("platform", "android");
        params.put("app_type", Constant.APP_TYPE);
        params.put("prd_version", "352");
        // ts is Unix time in seconds. The signed text joins field names and values without
        // separators, e.g. device id abc and ts 100 give "device_idabcts100"; it always uses the
        // INFO_CHANNEL device id, even when the caller passed its own device_id.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("ts", ts);
        String srcCrpt = "device_id" + deviceCrpt + "ts" + ts;


        String crpt = SignUtil.sign(context_, srcCrpt);
        params.put("device_crypt_sign", crpt);

        return doRequest(url, params, 0);
    }

    /**
     * From HomeFragment or no source: the saved home city, or 南京 (Nanjing) when none is saved.
     * From AssessResultActivity or CarBasicInfoActivity: that screen's saved city. Any other
     * source gives an empty string.
     */
    public String getAskCarLowestCity(String from) {
        String cityName = "";
        if (AppUtils.isNotEmpty(from) && !"HomeFragment".equals(from)) {
            if ("AssessResultActivity".equals(from)) {
                cityName = getAssessResultCity();
            } else if ("CarBasicInfoActivity".equals(from)) {
                cityName = getCarBasicInfoCity();
            }
        } else {
            cityName = load(context_, "HomeLeftTopCityName", null);
            if (!AppUtils.isNotEmpty(cityName)) {
                cityName = "南京";
            }
        }
        return cityName;
    }

    /**
     * Tries the assess screen's saved city, then the located city, and returns an empty string
     * unless Data.getCityID gives the result a positive id, so callers get a known city or
     * nothing.
     */
    public String getAssessCity() {
        String cityName = load(context_, "AssessFragmentCity", null);
        if (!AppUtils.isNotEmpty(cityName)) {
            cityName = getInitCity();
            if (!AppUtils.isNotEmpty(cityName)) {
                cityName = "";
            }
        }
        if (Data.getCityID(cityName) <= 0) {
            cityName = "";
        }
        return cityName;
    }

    /**
     * Synchronized so the first calls load the table only once; later calls return the same list,
     * which the add and remove methods keep in step with the table.
     */
    public synchronized List<AssessHistoryInfo> getAssessHistory() {
        if (assessHistoryInfo_ == null) {
            assessHistoryInfo_ = new CopyOnWriteArrayList<AssessHistoryInfo>();

            String[] columns = new String[]{"assDate", "city", "regDate", "id", "mileStr", "modelId", "seriesId"
                    , "seriesName", "title", "price", "brandId", "dealerPrice", "assessType"};
            Cursor c = dbHelper_.queryRows("assess_history", columns, null, null, null, null, null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and the list stays empty.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                AssessHistoryInfo info = new AssessHistoryInfo();
                info.setAssDate(c.getString(0));
                info.setCity(c.getString(1));
                info.setRegDate(AppUtils.parseDate(c.getString(2)));
                info.setId(c.getLong(3));
                info.setMileStr(c.getString(4));
                info.setModelId(c.getInt(5));
                info.setSeriesId(c.getInt(6));
                info.setSeriesName(c.getString(7));
                info.setTitle(c.getString(8));
                info.setPrice(c.getString(9));
                info.setBrandId(c.getInt(10));
                info.setDealerPrice(c.getString(11));
                info.setType(c.getString(12));
                // Each row goes to index 0, so the last row read comes first. Cursor indexes
                // follow the order of the columns array, and the two must change together.
                assessHistoryInfo_.add(0, info);
                c.moveToNext();
            }
            c.close();
        }
        return assessHistoryInfo_;
    }

    public String getAssessResultCity() {
        return load(context_, "AssessResultActivityCity", null);
    }

    /**
     * The path goes straight after the server base, without ROOT_PATH; since the URL starts with
     * http, doPost and getGetUrl use it whole while still adding the common fields and signature.
     */
    public HTTPResult getBaseResult(String path, Map<String, String> params, boolean isPost) {
        if (isPost) {
            return doPost(getServerURL() + "/" + path, params);
        } else {
            return this.doGet(getServerURL() + "/" + path);
        }
    }

    public List<String> getBrandInitials() {
        return brandInitials_;
    }

    /**
     * Serves the cached list when it has entries; a missing or empty cache triggers a fetch, and
     * only a successful parse replaces it.
     */
    public synchronized RestResult getBuyEnabledCityList() {
        RestResult retValue = new RestResult();
        if (buyEnabledCityList_ != null && buyEnabledCityList_.size() != 0) {
            retValue.setSuccess(true);
            retValue.setData(buyEnabledCityList_);
            return retValue;
        }
        retValue.setSuccess(false);
        HTTPResult ret = doGet("util/city/list_buy_city");
        if (ret.success) {
            try {
                JSONObject jObj = new JSONObject(ret.data);
                buyEnabledCityList_ = DataUtil.convertLimitCityInfo(jObj);
                retValue.setData(buyEnabledCityList_);
                retValue.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                retValue.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            retValue.setMessage(ret.msg);
        }
        return retValue;
    }

    public String getCarBasicInfoCity() {
        return load(context_, "CarBasicInfoActivityCity", "南京");
    }

    /**
     * Parses {"initial":[...],"data":{initial:[brands]}}: for each initial in order its brands are
     * appended with that initial set, so the flat list comes out grouped by initial. A missing id
     * becomes 0 through optInt, while a missing name throws and ends the parse with the brands
     * read so far.
     */
    public synchronized List<BrandInfo> getCarBrandList() {
        List<BrandInfo> infos = new ArrayList<BrandInfo>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("unlimited", "1");
        HTTPResult retValue = doPost("util/brand/list", params);
        if (retValue.success) {
            try {
                brandInitials_ = new ArrayList<String>();
                JSONObject jobj = new JSONObject(retValue.data);
                JSONArray jInitials = jobj.getJSONArray("initial");
                JSONObject jBrands = jobj.getJSONObject("data");
                // brandInitials_ was replaced just above and gets each initial here; the 热门 (hot)
                // entry is put in front only after every brand was read.
                for (int idx = 0; idx < jInitials.length(); idx++) {
                    String key = jInitials.getString(idx);
                    brandInitials_.add(key);
                    JSONArray jBrandArray = jBrands.getJSONArray(key);
                    for (int i = 0; i < jBrandArray.length(); i++) {
                        JSONObject jBrand = jBrandArray.getJSONObject(i);
                        BrandInfo info = new BrandInfo();
                        info.setId(jBrand.optInt("id"));
                        info.setName(jBrand.getString("name"));
                        info.setInitial(key);
                        infos.add(info);
                    }
                }
                brandInitials_.add(0, "热门");
            } catch (Exception e) {
                Log.e(TAG, "Can't get brand list", e);
            }
        } else {
            Log.e(TAG, "Can't get brand list");
        }
        return infos;
    }

    /**
     * Returns the car list screen's saved city when Data knows it as a province or a city;
     * anything unknown, nothing saved included, gives 全国 (nationwide).
     */
    public String getCarCity() {
        String city = "全国";
        String carCity = load(context_, "CarFragmentCity", null);
        int provID = Data.getProvId(carCity);
        int cityID = Data.getCityID(carCity);
        if (provID <= 0 && cityID <= 0) {
            carCity = city;
        } else {
            if (!AppUtils.isNotEmpty(carCity)) {
                carCity = getInitCity();
                if (!AppUtils.isNotEmpty(carCity)) {
                    carCity = city;
                }
            }
        }
        return carCity;
    }

    /**
     * carList goes with the parsed reply to DataUtil.convertCarCmpInfo; diff_only is sent as
     * given.
     */
    public RestResult getCarCmpResult(String carIds, List<CarInfo> carList, String diff_only) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("carIds", carIds);
        params.put("diff_only", diff_only);
        HTTPResult httpRet = doPost("util/car/new_compare_cars", params);
        if (httpRet.success) {
            try {
                JSONObject jObj = new JSONObject(httpRet.data);
                CarCmpInfo infos = DataUtil.convertCarCmpInfo(jObj, carList);

                result.setData(infos);
                result.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpRet.msg);
        }
        return result;
    }

    /**
     * Fetches one page of cars for the filters in params; the caller's map gains city and prov
     * defaults, sign, max_page_id after a good reply, and doPost's common fields.
     */
    public RestResult getCarList(Map<String, String> params) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        {
            // Missing city or prov become "0" before signing, so the signature covers the values
            // actually sent.
            if (!AppUtils.isNotEmpty(params.get("city"))) {
                params.put("city", "0");
            }
            if (!AppUtils.isNotEmpty(params.get("prov"))) {
                params.put("prov", "0");
            }
        }
        // Signing happens before doPost adds its fields, so only the filter keys of getCarListSign
        // are covered.
        String sign = getCarListSign(params);
        params.put("sign", sign);
        Log.i(TAG, "getCarList: " + params.get("sign"));
        HTTPResult httpRet = doPost("car/car_list", params);
        if (httpRet.success) {
            try {
                // BaseModel unwraps the reply; only a true status goes on to parse its data, whose
                // list array becomes CarInfo items, and a false status gives the generic message.
                BaseModel model = new BaseModel(httpRet.data);
                if (model.status) {
                    JSONObject jObj = new JSONObject(model.data);
                    params.put("max_page_id", jObj.optString("max_page_id"));
                    JSONArray jCars = jObj.optJSONArray("list");
                    result.setSuccess(true);
                    List<CarInfo> carInfos = new ArrayList<CarInfo>();
                    for (int i = 0; i < jCars.length(); i++) {
                        CarInfo info = DataUtil.getCarInfoFromJson(jCars.getJSONObject(i));
                        carInfos.add(info);
                    }
                    result.setData(carInfos);
                } else {
                    result.setMessage("网络开小差了，请检查网络！");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpRet.msg);
        }
        return result;
    }

    /**
     * Returns null after any failure, network or parsing, so callers must check.
     */
    @Nullable
    public ModelListInfo getCarModelList(int carId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("series", String.valueOf(carId));
        params.put("unlimited", "0");
        HTTPResult resp = doPost("util/series/find_model_by_series", params);
        if (resp.success) {
            try {
                return DataUtil.convertCarsDetailsToJava(resp.data);
            } catch (Exception e) {
                Log.e(TAG, "Can't get model list by " + carId, e);
            }
        } else {
            Log.e(TAG, "Can't get model list by " + carId);
        }
        return null;
    }

    /**
     * Reads a Gson-encoded list from the shareList preferences under name; a missing key gives an
     * empty list.
     */
    public List<CarSelectorHisInfo> getCarSelectHisList(Context context, String name) {
        SharedPreferences traceNameFactory = context.getSharedPreferences("shareList", Context.MODE_PRIVATE);
        List<CarSelectorHisInfo> saveList = new ArrayList<>();
        String json = traceNameFactory.getString(name, null);
        if (json == null) {
            return saveList;
        }
        Gson gson = new Gson();
        saveList = gson.fromJson(json, new TypeToken<List<CarSelectorHisInfo>>() {
        }.getType());
        return saveList;
    }

    /**
     * Returns null on any failure, like getCarModelList.
     */
    @Nullable
    public List<SeriesInfo> getCarSeriesList(int brandId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("brand", String.valueOf(brandId));
        params.put("unlimited", "0");
        HTTPResult resp = doPost("util/brand/find_series_by_brand", params);
        if (resp.success) {
            try {
                return DataUtil.convertCarsForBrandToJava(resp.data);
            } catch (Exception e) {
                Log.e(TAG, "Can't get list for brand " + brandId, e);
            }
        } else {
            Log.e(TAG, "Can't get list for brand " + brandId);
        }
        return null;
    }

    public Context getContext() {
        return context_;
    }

    /**
     * A blank id or "0" asks for the cover without a city; the cover object must carry
     * android_link, tuiguang_not_4s and title, while ad_monitor_url may be missing.
     */
    public RestResult getCover(String cityId) {
        RestResult retValue = new RestResult();
        retValue.setSuccess(false);
        String url;
        if (AppUtils.isBlank(cityId) || cityId.equalsIgnoreCase("0")) {
            url = "activity";
        } else {
            url = "activity?city=" + cityId;
        }
        HTTPResult httpResult = doGet(url);
        if (httpResult.success) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(httpResult.data);
                jObj = jObj.getJSONObject("cover");
                CoverInfo info = new CoverInfo();
                info.setUrl(jObj.getString("android_link"));
                info.setPicUrl(jObj.getString("tuiguang_not_4s"));
                info.setTitle(jObj.getString("title"));
                info.setAd_monitor_url(jObj.optString("ad_monitor_url"));

                retValue.setSuccess(true);
                retValue.setData(info);
            } catch (JSONException e) {
                e.printStackTrace();
                retValue.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            retValue.setMessage(httpResult.msg);
        }
        return retValue;
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper_;
    }

    /**
     * data is the parsed JSONObject itself; readers pick the fields they need.
     */
    public RestResult getEvalCount() {
        RestResult result = new RestResult();
        result.setSuccess(false);
        HTTPResult httpRet = doGet("home/total_eval");
        if (httpRet.success) {
            try {
                JSONObject jObj = new JSONObject(httpRet.data);
                result.setSuccess(true);
                result.setData(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpRet.msg);
        }
        return result;
    }

    /**
     * Only page 1 is requested. The first filled sort key wins, checked in the order vprSort,
     * priceSort, regDateSort, mileSort, postDateSort, reduceRate, and its value becomes order,
     * e.g. {priceSort: asc, mileSort: desc} adds "&sort=price&order=asc".
     */
    public RestResult getFavorites(Map<String, String> params) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        StringBuilder urlBuilder = new StringBuilder("favorite_authorized/list?page=1");
        String sort = "";
        {
            String sortOrder = params.get("vprSort");
            if (AppUtils.isNotEmpty(sortOrder)) {
                sort = "vpr";
            } else {
                sortOrder = params.get("priceSort");
                if (AppUtils.isNotEmpty(sortOrder)) {
                    sort = "price";
                } else {
                    sortOrder = params.get("regDateSort");
                    if (AppUtils.isNotEmpty(sortOrder)) {
                        sort = "register_date";
                    } else {
                        sortOrder = params.get("mileSort");
                        if (AppUtils.isNotEmpty(sortOrder)) {
                            sort = "mile_age";
                        } else {
                            sortOrder = params.get("postDateSort");
                            if (AppUtils.isNotEmpty(sortOrder)) {
                                sort = "update_time";
                            } else {
                                sortOrder = params.get("reduceRate");
                                if (AppUtils.isNotEmpty(sortOrder)) {
                                    sort = "price_reduce_rate";
                                }
                            }
                        }
                    }
                }
            }
            if (AppUtils.isNotEmpty(sort)) {
                addHTTPGetParameter(urlBuilder, "sort", sort);
                addHTTPGetParameter(urlBuilder, "order", sortOrder);

            }
        }
        HTTPResult httpRet = doGet(urlBuilder.toString());
        if (httpRet.success) {
            try {
                JSONObject jObj = new JSONObject(httpRet.data);
                List<CarInfo> infos = new ArrayList<CarInfo>();
                // An empty data array reads as the text "[]" and is skipped; any other value must
                // be an array, or the catch below sets the generic message.
                if (!jObj.getString("data").equals("[]")) {
                    JSONArray jFavors = jObj.getJSONArray("data");
                    for (int i = 0; i < jFavors.length(); i++) {
                        CarInfo info = DataUtil.getFavoriteInfoFromJson(jFavors.getJSONObject(i));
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
            result.setMessage(httpRet.msg);
        }
        return result;
    }

    /**
     * Searches brands or series by text; type and status are sent only when given.
     */
    public RestResult getFuzzyList(String strStr, String fuzzyType, String type) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        try {
            // The text is encoded here and again by getPostDataString, e.g. a space becomes "+"
            // here and "%2B" in the body, so after one form decode the server still sees "+".
            strStr = URLEncoder.encode(strStr, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("string", strStr);
        if (AppUtils.isNotEmpty(fuzzyType)) {
            params.put("type", fuzzyType);
        }
        if (AppUtils.isNotEmpty(type)) {
            params.put("status", type);
        }
        HTTPResult httpResult = doPost("util/fuzzy/brand_or_series", params);
        if (httpResult.success) {
            try {
                JSONArray jDataArray = new JSONArray(httpResult.data);
                List<CarSearchInfo> infos = DataUtil.convertSearchInfoToJava(jDataArray);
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
     * Builds a full GET URL: a path starting with "http" is kept whole, anything else goes under
     * the server base and ROOT_PATH; the common fields and the device signature are then appended
     * unencoded.
     */
    public String getGetUrl(String path) {
        String url = getServerURL();
        if (!path.startsWith("http")) {
            url += (ROOT_PATH + path);
        } else {
            url = path;
        }
        StringBuilder ub = new StringBuilder(url);
        // A "?" is added when missing and every field starts with "&", so a URL without a query
        // gets "?&tel=..." or "?&device_id=...".
        if (!url.contains("?")) {
            ub.append("?");
        }
        // tel is added only if the URL has none; matching "?tel=" or "&tel=" means a key such as
        // contact_tel does not count.
        if (!url.contains("?tel=") && !url.contains("&tel=")) {
            String curTel = CurrentUser.getUserName();
            if (AppUtils.isNotEmpty(curTel)) {
                ub.append("&tel=");
                ub.append(curTel);
            }
        }
        String deviceCrpt = AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context_);

        // device_id is added only if the URL lacks it; the fields in the block below are appended
        // every time.
        if (!url.contains("device_id=")) {
            ub.append("&device_id=");
            ub.append(deviceCrpt);
        }
        {
            ub.append("&app_channel=");
            ub.append(AppUtils.getChannel(context_));

            ub.append("&version=");
            ub.append(Constant.CHECK_VERSION);

            ub.append("&platform=android");

            ub.append("&app_type=" + Constant.APP_TYPE);

            ub.append("&prd_version=");
            ub.append("352");

            ub.append("&app_version=");
            ub.append(AppUtils.getVersionNameSafe(context_));

            ub.append("&api_version=");
            ub.append("2.9.0");
        }

        // Same signature as doPost: "device_id" + the INFO_CHANNEL id + "ts" + Unix seconds,
        // signed by SignUtil.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        ub.append("&ts=");
        ub.append(ts);
        String signSrc = "device_id" + deviceCrpt + "ts" + ts;

        String crpt = SignUtil.sign(context_, signSrc);
        ub.append("&device_crypt_sign=");
        ub.append(crpt);


        return ub.toString();
    }

    public String getHomeLeftTopCity() {
        return load(context_, "HomeLeftTopCityName", "");
    }

    /**
     * A failed request or parse returns the empty list made above.
     */
    @Nullable
    public synchronized List<BrandInfo> getHotBrandInfos() {
        List<BrandInfo> infos = new ArrayList<BrandInfo>();
        HTTPResult httpResult = doGet("util/brand/hot_brand_list");
        if (httpResult.success) {
            try {
                infos = DataUtil.convertHotBrandToJava(httpResult.data);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return infos;
    }

    /**
     * The "city" key is written by saveInitCity from the location listener, so this is the last
     * located city or empty.
     */
    public String getInitCity() {
        return load(context_, "city", "");
    }

    public String getInitDis() {
        return load(context_, "dis", "");
    }

    public String getInitProv() {
        return load(context_, "prov", "");
    }

    /**
     * Finds the current city once permission is granted and reports it to locationHandler as a
     * success or fail message.
     */
    public void getLocationCity(Activity context, Handler locationHandler) {

        // Both location permissions must be granted before anything runs; then the shared client
        // is started and a background thread waits for its fix.
        PermissionRequest.with(context, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(() -> {
                    DataLoader.getInstance(context).startInitLocation(context, null);
                    // Polls every 10 ms while the client reports started. The listener stops the
                    // client after its first fix, which ends the loop and sends the success code
                    // with the city saved by then, possibly empty. Still running after 5 s, the
                    // client is stopped and the fail code is sent with the text 未获取到定位城市 ("no
                    // located city obtained, check the network").
                    new Thread(() -> {
                        RestResult rr = new RestResult();
                        rr.setSuccess(false);
                        long start = System.currentTimeMillis();
                        while (true) {
                            if (mLocationClient.isStarted()) {
                                if (System.currentTimeMillis() - start > 5000) {
                                    mLocationClient.stop();
                                    rr.setSuccess(false);
                                    rr.setMessage("未获取到定位城市，请确认网络连接良好");
                                    locationHandler.obtainMessage(GET_LOCATION_FAIL, rr.getMessage()).sendToTarget();
                                    return;
                                }
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            break;
                        }
                        rr.setSuccess(true);
                        rr.setData(getInitCity());
                        locationHandler.obtainMessage(GET_LOCATION_SUCCESS, rr.getData()).sendToTarget();
                    }).start();
                });


    }

    /**
     * Same verifycode path as getVerificationCode plus type=2; check is 1 when isSend is true. tel
     * goes into the URL unencoded.
     */
    public RestResult getLoginCodeByVoice(String tel, boolean isSend) {
        String path = MessageFormat.format("util/verifycode/get?tel={0}&check={1}&type=2"
                , tel, isSend ? "1" : "0");
        RestResult result = new RestResult();
        HTTPResult httpResult = doGet(path);
        if (httpResult.success) {
            result.setSuccess(true);
        } else {
            Log.e(TAG, "Can't get verification code with " + tel);
            result.setSuccess(false);
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    /**
     * Fetches recommended cars for a city; missing city and prov are filled into the caller's map
     * from the located city.
     */
    public RestResult getNearCarList(Map<String, String> params) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        String city;
        {
            city = params.get("city");
            if (!AppUtils.isNotEmpty(city)) {
                city = getInitCity();
                city = String.valueOf(Data.getCityID(city));
                params.put("city", city);
            }
            String prov = params.get("prov");
            if (!AppUtils.isNotEmpty(prov)) {
                // A given city must be numeric, since it is parsed here to look up its province
                // id.
                prov = String.valueOf(Data.getCityProvinceID(Integer.parseInt(city)));
                params.put("prov", prov);
            }
        }
        HTTPResult httpRet = doPost("util/car/find_recommend_car_by_city", params);
        if (httpRet.success) {
            try {
                JSONArray jArray = new JSONArray(httpRet.data);
                List<CarInfo> carInfos = new ArrayList<CarInfo>();
                for (int i = 0; i < jArray.length(); i++) {
                    CarInfo info = DataUtil.getNearCarInfoFromJson(jArray.getJSONObject(i));
                    carInfos.add(info);
                }
                result.setSuccess(true);
                result.setData(carInfos);
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpRet.msg);
        }
        return result;
    }

    /**
     * Fetches only when no brand data is cached. A failed fetch still caches a new NewBrandInfo,
     * and the next call fetches again as long as its data list is null or empty.
     */
    public synchronized NewBrandInfo getNewCarBrandList() {
        if (newCarBrands == null || newCarBrands.getData() == null || newCarBrands.getData().size() < 1) {
            newCarBrands = new NewBrandInfo();
            List<BrandInfo> brandInfos = new ArrayList<BrandInfo>();
            Map<String, String> params = new HashMap<String, String>();
            HTTPResult retValue = doPost("util/brand/online_brand_list", params);
            if (retValue.success) {
                try {
                    List<String> brandInitials = new ArrayList<>();
                    List<BaseInfo> hotList = new ArrayList<>();
                    JSONObject jobj = new JSONObject(retValue.data);
                    JSONArray jInitials = jobj.getJSONArray("initial");
                    JSONObject jBrands = jobj.getJSONObject("data");
                    JSONArray jHots = jobj.getJSONArray("hot_brand_list");
                    // The hot list takes brand as the id and title as the name of each entry.
                    for (int i = 0; i < jHots.length(); i++) {
                        JSONObject jObject = jHots.getJSONObject(i);
                        BaseInfo bannerInfo = new BrandInfo();
                        bannerInfo.setId(jObject.optInt("brand"));
                        bannerInfo.setName(jObject.getString("title"));
                        hotList.add(bannerInfo);
                    }

                    for (int idx = 0; idx < jInitials.length(); idx++) {
                        String key = jInitials.getString(idx);
                        brandInitials.add(key);
                        JSONArray jBrandArray = jBrands.getJSONArray(key);
                        for (int i = 0; i < jBrandArray.length(); i++) {
                            JSONObject jBrand = jBrandArray.getJSONObject(i);
                            BrandInfo info = new BrandInfo();
                            info.setId(jBrand.optInt("id"));
                            info.setName(jBrand.getString("name"));
                            info.setInitial(key);
                            brandInfos.add(info);
                        }
                    }
                    brandInitials.add(0, "热门");
                    newCarBrands.setData(brandInfos);
                    newCarBrands.setInitial(brandInitials);
                    newCarBrands.setHot_brand_list(hotList);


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
     * Not synchronized, unlike the other cached lookups. Only a successful parse is cached; a
     * failure returns null and the next call fetches again.
     */
    public List<SeriesInfo> getNewCarSeriesList(int brandId) {
        if (newCarSeries_ != null && newCarSeries_.get(brandId) != null) {
            return newCarSeries_.get(brandId);
        }
        List<SeriesInfo> carSeries = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("brand", String.valueOf(brandId));
        HTTPResult resp = doPost("util/brand/find_online_series_by_brand", params);
        if (resp.success) {
            try {
                carSeries = DataUtil.convertCarsForBrandToJava(resp.data);
                newCarSeries_.put(brandId, carSeries);
            } catch (Exception e) {
                Log.e(TAG, "Can't get list for brand " + brandId, e);
            }
        } else {
            Log.e(TAG, "Can't get list for brand " + brandId);
        }
        return carSeries;
    }

    /**
     * Fetched once; a failure leaves the cache null, so the next call tries again.
     */
    public synchronized List<NewCarSearchInfo> getPopSearch() {
        if (popSearchInfos_ == null) {
            HTTPResult httpResult = doGet("util/brand/hot_search_list");
            if (httpResult.success) {
                try {
                    JSONArray jDataArray = new JSONArray(httpResult.data);
                    popSearchInfos_ = DataUtil.convertNewSearchInfoToJava(jDataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return popSearchInfos_;
    }

    /**
     * Builds the fields register_device expects, including a device_sign over the joined values.
     */
    @NonNull
    public Map<String, String> getRegisterDevicesParams(Context ctx) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, ctx));
        params.put("app_channel", AppUtils.getChannel(ctx));
        params.put("app_type", Constant.APP_TYPE);
        params.put("version", Constant.CHECK_VERSION);
        // platform carries Constant.APP_TYPE here, the same value as app_type.
        params.put("platform", Constant.APP_TYPE);
        params.put("app_version", AppUtils.getVersionNameSafe(ctx));
        params.put("device_token", AppIdentity.deviceId());
        params.put("api_version", "2.9.0");
        // The four values are joined without separators before signing, so their order matters.
        String signSrc = params.get("device_id") + params.get("app_type")
                + params.get("version") + params.get("platform");
        String crpt = SignUtil.sign(ctx, signSrc);
        params.put("device_sign", crpt);
        return params;
    }

    /**
     * Creates the map on first use, then a category's list on its first request from that
     * category's rows; later calls return the same list object, which addSearchInfo and
     * clearSearchInfo change in place.
     */
    public synchronized List<CarSearchInfo> getSearchInfo(String category) {
        if (AppUtils.isBlank(category)) {
            category = "default";
        }
        // A synchronized map, since clearSearchInfo reads it outside this class's locks.
        if (carSearchInfoMap_ == null) {
            carSearchInfoMap_ = Collections
                    .synchronizedMap(new HashMap<String, List<CarSearchInfo>>());
        }
        List<CarSearchInfo> child = carSearchInfoMap_.get(category);
        // Rows go to index 0, so the last row read comes first, matching the newest-first order
        // addSearchInfo keeps.
        if (child == null) {
            child = new ArrayList<CarSearchInfo>();
            carSearchInfoMap_.put(category, child);

            String[] columns = new String[]{"brandId", "seriesId", "category", "title", "brandName", "seriesName", "searchType"};
            Cursor c = dbHelper_.queryRows("search_history", columns, "category=?", new String[]{category}
                    , null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                CarSearchInfo info = new CarSearchInfo();
                info.setBrandId(c.getString(0));
                info.setSeriesId(c.getString(1));
                info.setCategory(c.getString(2));
                info.setTitle(c.getString(3));
                info.setBrand_name(c.getString(4));
                info.setSeries_name(c.getString(5));
                info.setSearchType(c.getInt(6));
                child.add(0, info);
                c.moveToNext();
            }
            c.close();
        }
        return child;
    }

    /**
     * Uses HttpClient's builder with ApiClient's default params instead of doPost.
     */
    public RestResult getSellCarListByTel(Context context) {
        RestResult result = new RestResult();
        result.setSuccess(false);

        String response = HttpClient.fromContext(context)
                .path("sale_car_authorized/sale_car_history")
                .withParams(ApiClient.defaultParams())
                .execute();

        // A null response is the only failure; a reply without records still counts as success,
        // with no data and the message 暂无卖车记录 ("no car-selling records yet").
        if (response == null) {
            result.setMessage("网络开小差了，请检查网络！");
        } else {
            result.setSuccess(true);
            String data = JsonUtil.getString(response, "data");
            if (!TextUtils.isEmpty(data)) {
                List<SellCarHistoryInfo> sellCarLists = (List<SellCarHistoryInfo>) JsonUtil.parseList(data, new TypeToken<List<SellCarHistoryInfo>>() {
                });
                if (sellCarLists != null && sellCarLists.size() != 0) {
                    result.setData(sellCarLists);
                } else {
                    result.setMessage("暂无卖车记录");
                }
            } else {
                result.setMessage("暂无卖车记录");
            }
        }
        return result;
    }

    /**
     * Unlike the buy list, nothing is cached: every call fetches again.
     */
    public synchronized RestResult getSellEnabledCityList() {
        RestResult retValue = new RestResult();
        HTTPResult ret = doGet("util/city/list_sale_city");
        if (ret.success) {
            try {
                JSONObject jObj = new JSONObject(ret.data);
                List<CityInfo> cityInfos = DataUtil.convertLimitCityInfo(jObj);

                retValue.setData(cityInfos);
                retValue.setSuccess(true);
            } catch (JSONException e) {
                e.printStackTrace();
                retValue.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            retValue.setMessage(ret.msg);
        }
        return retValue;
    }

    /**
     * extInfo is only tested for null; a non-null map of any content gives the car list screen's
     * city.
     */
    public String getSubscriptionCity(Map<String, String> extInfo) {
        String city = "";
        if (extInfo != null) {
            city = getCarCity();
        }
        return city;
    }

    /**
     * Requests an SMS code; check is 1 when onceMore is true, and mobile goes into the URL
     * unencoded.
     */
    public Result getVerificationCode(String mobile, boolean onceMore) {
        String path = MessageFormat.format("util/verifycode/get?tel={0}&check={1}"
                , mobile, onceMore ? "1" : "0");
        Result result = new Result();
        HTTPResult httpResult = doGet(path);
        if (httpResult.success) {
            result.success = true;
            result.msg = httpResult.msg;
        } else {
            Log.e(TAG, "Can't get verification code with " + mobile);
            result.success = false;
            result.msg = httpResult.msg;
        }
        // A non-blank error field in the body replaces the message even on success; a body that is
        // not JSON, including the empty data of a failed request, is ignored.
        try {
            JSONObject jObj = new JSONObject(httpResult.data);
            String errmsg = jObj.optString("error");
            if (errmsg != null && !AppUtils.isBlank(errmsg)) {
                result.msg = errmsg;
            }
        } catch (Exception e) {
            // Ignore wrong format exception
        }
        return result;
    }

    /**
     * exist comes from the parsed reply; a parse failure gives a fresh bean holding only the
     * generic message.
     */
    public GetFavoriteResultBean is_collected(String carid) {
        GetFavoriteResultBean result = new GetFavoriteResultBean();
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", carid);
        HTTPResult httpResult = this.doPost("Favorite_authorized/is_collected", params);
        if (httpResult.success) {
            try {
                GetFavoriteResultBean bb = (GetFavoriteResultBean) JsonUtil.parseObject(httpResult.data, GetFavoriteResultBean.class);
                result.setExist(bb.getExist());
                result.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
                result = new GetFavoriteResultBean();
                result.setMessage("网络开小差了，请检查网络！");
            }
        } else {
            result.setMessage(httpResult.msg);
        }
        return result;
    }

    /**
     * Single values all live in the share preferences file as strings; def comes back when the key
     * is missing.
     */
    public String load(Context context, String key, String def) {
        String value = context.getSharedPreferences("share", Context.MODE_PRIVATE)
                .getString(key, def);
        return value;
    }

    /**
     * Each color string becomes a TwoInfo with other set to "no_check".
     */
    public List<TwoInfo> loadCarColor() {
        List<TwoInfo> retValue = new ArrayList<TwoInfo>();
        HTTPResult ret = this.doPost("util/car/car_color", new HashMap<String, String>());
        if (ret.success) {
            try {
                JSONArray jArray = new JSONArray(ret.data);
                for (int i = 0; i < jArray.length(); i++) {
                    TwoInfo info = new TwoInfo();
                    // A non-string entry throws here, and the catch below returns the colors read
                    // so far.
                    String item = (String) jArray.get(i);
                    info.setMain(item);
                    info.setOther("no_check");

                    retValue.add(info);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't get color list", e);
            }
        } else {
            Log.e(TAG, "Can't get color list");
        }
        return retValue;
    }

    public List<TwoInfo> loadCarLevel() {
        List<TwoInfo> retValue = new ArrayList<TwoInfo>();
        HTTPResult ret = this.doGet("util/series/all_series_level");
        if (ret.success) {
            try {
                JSONArray jArray = new JSONArray(ret.data);
                for (int i = 0; i < jArray.length(); i++) {
                    TwoInfo info = new TwoInfo();
                    JSONObject jObj = jArray.getJSONObject(i);
                    info.setMain(jObj.optString("name"));
                    info.setAttach(jObj.optString("id"));
                    info.setOther("no_check");
                    retValue.add(info);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't get level list", e);
            }
        } else {
            Log.e(TAG, "Can't get level list");
        }

        return retValue;
    }

    public List<TwoInfo> loadCarSource() {
        List<TwoInfo> retValue = new ArrayList<TwoInfo>();
        HTTPResult ret = this.doPost("util/car/car_source", new HashMap<String, String>());
        if (ret.success) {
            try {
                JSONArray jArray = new JSONArray(ret.data);
                for (int i = 0; i < jArray.length(); i++) {
                    TwoInfo info = new TwoInfo();
                    JSONObject jObj = jArray.getJSONObject(i);
                    info.setMain(jObj.optString("source_name"));
                    info.setAttach(jObj.optString("car_source"));
                    info.setOther("no_check");

                    retValue.add(info);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't get source list", e);
            }
        } else {
            Log.e(TAG, "Can't get source list");
        }
        return retValue;
    }

    /**
     * Reverse of saveMap: reads a JSON object stored as text and copies each value as a string; a
     * stored text that is not a JSON object gives an empty map.
     */
    public Map<String, String> loadMap(String key) {
        String json = load(context_, key, "");
        Map<String, String> map = new HashMap<String, String>();
        if (AppUtils.isNotEmpty(json)) {
            try {
                JSONObject jObj = new JSONObject(json);
                Iterator<String> it = jObj.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    map.put(k, jObj.getString(k));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    /**
     * Logs in with an SMS code and the located city, returning the user and tracking ids through
     * handleLoginHTTPResult.
     */
    public Result loginByCode(String tel, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);
        params.put("code", code);
        String city = DataLoader.getInstance(context_).getInitCity();
        // Data.getCityAndProvId puts the city id in attach and the province id in main.
        TwoInfo cityNProvId = Data.getCityAndProvId(city);
        params.put("city_id", cityNProvId.getAttach());
        params.put("prov_id", cityNProvId.getMain());

        HTTPResult httpResult = this.doPost("util/user/login_by_code", params);
        return handleLoginHTTPResult(httpResult);
    }

    /**
     * The reply is not read, so the caller learns nothing about the outcome.
     */
    public void logout() {
        this.doGet("util/user/user_log_out");
    }

    public void registerDevice(Activity context, HttpClient.HttpCallback<JsonObject> callback) {
        HttpClient.fromContext(context)
                .withParams(getRegisterDevicesParams(context))
                .path("util/device/register_device")
                .request(callback);
    }

    /**
     * The cached list must already be loaded. Items are removed from memory one by one, then all
     * rows go in one delete.
     */
    public void removeAssessHistories(List<AssessHistoryInfo> items) {
        for (AssessHistoryInfo itm : items) {
            if (assessHistoryInfo_.contains(itm)) {
                assessHistoryInfo_.remove(itm);
            }
        }

        StringBuilder s = new StringBuilder();
        int siz = items.size();
        for (int i = 0; i < siz; i++) {
            s.append(String.valueOf(items.get(i).getId()));
            if (i < siz - 1) {
                s.append(",");
            }
        }

        // Ids are numbers joined with commas into the clause, e.g. ids 3 and 7 give "id IN (3,7)",
        // so no selection arguments are needed.
        dbHelper_.deleteRows("assess_history", MessageFormat.format("id IN ({0})", s.toString()), null);
    }

    /**
     * The cached list must already be loaded. Removing during the for-each works because the list
     * is a CopyOnWriteArrayList; only the first entry with the id leaves memory, while the delete
     * removes every row with it.
     */
    public void removeAssessHistory(long id) {
        for (AssessHistoryInfo info : assessHistoryInfo_) {
            if (info.getId() == id) {
                assessHistoryInfo_.remove(info);
                dbHelper_.deleteRows("assess_history", "id=?", new String[]{String.valueOf(info.getId())});
                break;
            }
        }
    }

    /**
     * Puts the car first in the browse history: its id moves to the front of the comma-joined
     * ids kept under Constant.BROWSED_CAR_IDS, e.g. "12" viewed after "34,12" gives "12,34".
     */
    public void addBrowseHistory(CarBaseInfo info) {
        String carId = info.getId();
        if (!AppUtils.isNotEmpty(carId)) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        ids.add(carId);
        // Splitting an empty string yields one empty piece, which the length check skips; dropping
        // the current id from the old list keeps it only at the front.
        for (String id : load(context_, Constant.BROWSED_CAR_IDS, "").split(",")) {
            if (id.length() > 0 && !id.equals(carId)) {
                ids.add(id);
            }
        }
        save(context_, Constant.BROWSED_CAR_IDS, TextUtils.join(",", ids));
    }

    /** The province of the fuel prices last viewed, else the located province, else 江苏. */
    public String getOilPriceProv() {
        String prov = load(context_, "OilPriceActivity", null);
        if (!AppUtils.isNotEmpty(prov)) {
            prov = getInitProv();
        }
        return AppUtils.isNotEmpty(prov) ? prov : "江苏";
    }

    /** Today's fuel prices of a province: the price of each grade and the update time. */
    public RestResult getOilPriceByProv(String prov) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("prov_name", prov);
        // The province goes as prov_name, so it is a name, not an id.
        HTTPResult httpResult = doPost("oil/get_oil_by_prov", params);
        if (!httpResult.success) {
            result.setMessage(httpResult.msg);
            return result;
        }
        try {
            JSONObject json = new JSONObject(httpResult.data);
            OilPriceInfo info = new OilPriceInfo();
            // update_time and the data object are required; each key of data is a fuel grade whose
            // price is kept as text.
            info.setUpdateTime(json.getString("update_time"));
            JSONObject prices = json.getJSONObject("data");
            Map<String, String> priceMap = new HashMap<String, String>();
            Iterator<String> keys = prices.keys();
            while (keys.hasNext()) {
                String oilType = keys.next();
                priceMap.put(oilType, prices.getString(oilType));
            }
            info.setPriceMap(priceMap);
            result.setData(info);
            result.setSuccess(true);
        } catch (JSONException e) {
            e.printStackTrace();
            result.setMessage("网络开小差了，请检查网络！");
        }
        return result;
    }

    /**
     * Stores value.toString(), so numbers such as the coordinates saved by the location listener
     * come back from load as text.
     */
    public void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("share", Context.MODE_PRIVATE)
                .edit();
        // A null value removes the key, so load then returns its default.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes synchronously, so the value is on disk when save returns.
        editor.commit();
    }

    public void saveCity(String key, String city) {
        save(context_, key, city);
    }

    /**
     * A name whose city id is 0 is stored as an empty string.
     */
    public void saveInitCity(String cityName) {
        if (Data.getCityID(cityName) == 0) {
            cityName = "";
        }
        save(context_, "city", cityName);
    }

    public void saveInitDis(String dis) {
        save(context_, "dis", dis);
    }

    public void saveInitProv(String province) {
        save(context_, "prov", province);
    }

    /**
     * Stores the map as one JSON object under key; org.json's put with a null value removes the
     * key, so null values are left out.
     */
    public void saveMap(String key, Map<String, String> map) {
        JSONObject jObj = new JSONObject();
        Set<String> keys = map.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String k = it.next();
            String value = map.get(k);
            try {
                jObj.put(k, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        save(context_, key, jObj.toString());
    }

    /**
     * Posts to the open server's feedback endpoint as an absolute URL, so doPost adds no
     * ROOT_PATH.
     */
    public RestResult sendFeedBack(String content) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        String url = getOpenURL() + "api/app/feedback";
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("version", AppUtils.getVersionNameSafe(getContext()));
        HTTPResult httpRet = doPost(url, params);
        // Success needs the body to contain "code":2000 written exactly, with no space after the
        // colon.
        if (httpRet.success && httpRet.data.contains("\"code\":2000")) {
            result.setSuccess(true);
        } else {
            result.setMessage(httpRet.msg);
        }
        return result;
    }

    /**
     * Stores the list as Gson JSON in the shareList preferences under name.
     */
    public void setCarSelectHisList(Context context, String name, List<CarSelectorHisInfo> saveLisSeriesfoinfo) {
        SharedPreferences traceNameFactory = context.getSharedPreferences("shareList", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = traceNameFactory.edit();
        if (saveLisSeriesfoinfo != null && saveLisSeriesfoinfo.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(saveLisSeriesfoinfo);
            // clear wipes every key of shareList before the write, so only this name's list
            // survives; a null or empty list removes only this name.
            editor.clear();
            editor.putString(name, json);
        } else {
            editor.remove(name);
        }
        editor.commit();
    }

    /**
     * Starts a location fix; the listener saves what it finds, runs the callback and posts the
     * INITLOCATION event.
     */
    public void startInitLocation(Context context, Function0<Void> callBack) {
        Context cx = context.getApplicationContext();
        // Each call replaces the callback, so only the latest caller's callback runs, once, on the
        // next fix.
        locCallBack = callBack;
        // Only the first call builds the client, listener and options; later calls just start it
        // again with the first call's settings.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(cx);
            mLocationClient.registerLocationListener(location -> {

                System.currentTimeMillis();

                String city = "";
                String prov = "";
                String dis = "";
                // A null location saves an empty city, district and province, and the coordinates
                // stay as they were.
                if (location != null) {
                    city = location.getCity();
                    save(cx, "Longitude", location.getLongitude());
                    save(cx, "Latitude", location.getLatitude());
                    if (city == null) {
                        city = "";
                    }
                    // A trailing 市 (city) is cut off, e.g. 南京市 becomes 南京, while 吉林市 is kept
                    // whole.
                    if (city.contains("市") && !city.equals("吉林市")) {
                        city = city.substring(0, city.length() - 1);
                    }
                    Log.i("LoadingDialog", "------定位逻辑获得城市-----------");
                    dis = location.getDistrict();
                    if (dis == null) {
                        dis = "";
                    }
                }
                // The city is saved on the listener's thread with commit before the client is
                // stopped, so getLocationCity reads it once its loop ends; district and province
                // are saved on ThreadUtils' threads and may land later.
                saveInitCity(city);
                String finalDis = dis;
                ThreadUtils.execute(() -> saveInitDis(finalDis));

                // The province name comes from the city's province id, or is empty when Data has
                // no province for it.
                ProvinceInfo prv = Data.getProvince(Data.getCityProvinceID(Data.getCityID(city)));
                prov = prv != null ? prv.getProvinceName() : "";

                String finalProv = prov;
                ThreadUtils.execute(() -> saveInitProv(finalProv));
                CityInfo cityInfo = new CityInfo();
                cityInfo.setCityName(city);

                // Run and cleared, so the callback fires once per startInitLocation call.
                if (locCallBack != null) {
                    locCallBack.invoke();
                    locCallBack = null;
                }
                // INITLOCATION gets the CityInfo through setValue just before it is posted on
                // EventBus's default bus.
                Event.EventType type = Event.EventType.INITLOCATION;
                type.setValue(cityInfo);
                EventBus.getDefault().post(type);

                // Stopping after the first fix makes each start a one-shot request and ends
                // getLocationCity's polling loop.
                mLocationClient.stop();
            });
            // GPS on, high accuracy, gcj02 coordinates, a 5000 ms scan span and address details,
            // so getCity and getDistrict are filled.
            LocationClientOption opts = new LocationClientOption();
            opts.setOpenGps(true);
            opts.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            opts.setCoorType("gcj02");
            opts.setScanSpan(5000);
            opts.setIsNeedAddress(true);
            opts.setProdName(context.getString(R.string.app_name));
            mLocationClient.setLocOption(opts);
            mLocationClient.start();
        } else {
            mLocationClient.start();
        }
    }

    /**
     * Outcome of doRequest; data and msg start as empty strings, so callers can call equals or
     * contains on them without a null check, and success stays false until doRequest sets it.
     */
    public static class HTTPResult {
        public String data = "";
        public String msg = "";
        public boolean success;
    }

    /**
     * Outcome of the login and number-change requests; the handlers fill userId, zhuge_id and
     * common_id from the reply.
     */
    public static class Result {
        public String msg = "";
        public boolean success;
        public String zhuge_id;
        public String common_id;
        public String userName;
        public int userId;
    }

    /**
     * Told whether the device is registered, from the saved flag or after the request.
     */
    public interface RegisterCallBack {
        void onResult(boolean success);
    }

    /**
     * The ids are read from the reply's nested data object whatever the outcome.
     */
    private Result handleChangeUserHTTPResult(HTTPResult httpResult) {
        Result retval = new Result();
        if (httpResult.success) {
            retval.success = true;
        } else {
            retval.success = false;
            retval.msg = httpResult.msg;
        }
        String json = JsonUtil.getString(httpResult.data, "data");
        retval.zhuge_id = JsonUtil.getString(json, "zhuge_id");
        retval.common_id = JsonUtil.getString(json, "common_id");
        return retval;
    }

    /**
     * Success needs a JSON object body; an array or text body throws, and the exception's message
     * becomes the result message with success false.
     */
    private RestResult handleHTTPResult(HTTPResult httpRet) {
        RestResult result = new RestResult();
        result.setSuccess(false);
        try {
            if (httpRet.success) {
                JSONObject jObj = new JSONObject(httpRet.data);
                String message = jObj.optString("message");
                result.setSuccess(true);
                result.setMessage(message);
            } else {
                result.setMessage(httpRet.msg);
            }
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Unlike the number-change handler, the ids are read from the top level of the reply.
     */
    private Result handleLoginHTTPResult(HTTPResult httpResult) {
        Result retval = new Result();
        if (httpResult.success) {
            retval.success = true;
        } else {
            retval.success = false;
            retval.msg = httpResult.msg;
        }
        String json = httpResult.data;
        retval.userId = JsonUtil.getInt(json, "user_id");
        retval.zhuge_id = JsonUtil.getString(json, "zhuge_id");
        retval.common_id = JsonUtil.getString(json, "common_id");
        return retval;
    }

    /**
     * Takes the choice as an argument, so the other server's URL can be read without switching.
     */
    public static String getServerURL(boolean formal) {
        if (formal) {
            return CURRENT_SERVER;
        } else {
            return TEST_SERVER;
        }
    }

    /**
     * Registers the device once per install: a saved true flag skips the request and reports
     * success at once.
     */
    public void registerDevice(Activity context, RegisterCallBack callBack) {
        // The flag is stored as the text "true" or "false" by the callback below; a failure stores
        // false, so the next call tries again.
        boolean isRegisterDeviceId = "true".equals(load(context_, "isRegisterDeviceId", "false"));
        if (isRegisterDeviceId) {
            if (callBack != null) {
                callBack.onResult(true);
            }
            return;
        }
        registerDevice(context,
                new HttpClient.HttpCallback<JsonObject>() {
                    private void callBack(boolean result) {
                        save(context_, "isRegisterDeviceId", String.valueOf(result));
                        if (callBack != null) {
                            callBack.onResult(result);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        callBack(false);
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        if (result != null) {
                            // The reply's status field decides both the saved flag and the
                            // reported result.
                            callBack(result.get("status").getAsBoolean());
                        } else {
                            callBack(false);
                        }
                    }
                });
    }

    // ---- Members the caltevio screens call (moved here from com.caltevio.data.DataLoader, the
    // caltevio copy of this class: loans, inspection, articles and apps, booking). ----

    private static List<CityInfo> inspectEnabledCityList_ = null;
    /**
     * Loan and inspection lists are cached after a successful fetch; a failed fetch stores null,
     * so the next call fetches again.
     */
    private static List<CityInfo> loanCityList_ = null;
    /**
     * Treated as missing when empty too, unlike the loan and inspection lists.
     */
    private static List<CityInfo> consumptionEnabledCityList_ = null;

    /**
     * The agreement server's base with a trailing slash.
     */
    public static String getInsuranceURL() {
        return getAggrementURL() + "/";
    }

    /** The cities with home inspection. */
    public synchronized RestResult getTestCity() {
        if (inspectEnabledCityList_ == null) {
            // The first fetch's result goes back as it is; later calls wrap the cached list in a
            // new successful result.
            RestResult restResult = loadLimitCities("util/city/list_inspect_city");
            inspectEnabledCityList_ = restResult.isSuccess() ? (List<CityInfo>) restResult.getData() : null;
            return restResult;
        }
        RestResult restResult = new RestResult();
        restResult.setSuccess(true);
        restResult.setData(inspectEnabledCityList_);
        return restResult;
    }

    /** The cities with car-owner loans. */
    public synchronized RestResult getLoanEnabledCityList() {
        if (loanCityList_ == null) {
            // An absolute URL, so getGetUrl uses it as given instead of adding ROOT_PATH.
            RestResult restResult = loadLimitCities(getServerURL() + "/api/lib/util/city/list_loan_city");
            loanCityList_ = restResult.isSuccess() ? (List<CityInfo>) restResult.getData() : null;
            return restResult;
        }
        RestResult restResult = new RestResult();
        restResult.setSuccess(true);
        restResult.setData(loanCityList_);
        return restResult;
    }

    /** The cities with consumption (instalment) loans. */
    public synchronized RestResult loadInstlmentCity() {
        // An empty cached list also triggers a fetch.
        if (consumptionEnabledCityList_ == null || consumptionEnabledCityList_.size() == 0) {
            RestResult restResult = loadLimitCities("util/city/list_consumption_loan_city");
            consumptionEnabledCityList_ = restResult.isSuccess() ? (List<CityInfo>) restResult.getData() : null;
            return restResult;
        }
        RestResult restResult = new RestResult();
        restResult.setSuccess(true);
        restResult.setData(consumptionEnabledCityList_);
        return restResult;
    }

    /**
     * Shared by the city-list getters: a path or absolute URL goes through doGet, and success is
     * set only once DataUtil.convertLimitCityInfo has parsed the reply.
     */
    private RestResult loadLimitCities(String path) {
        RestResult restResult = new RestResult();
        HTTPResult result = doGet(path);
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

    /** One page of the user's cloud-inspection reports (a List of CloudDetectionHistoryInfo). */
    public RestResult getDetectionHistory(int page) {
        // Every listed field is required; one missing field fails the whole page with the generic
        // message.
        RestResult result = new RestResult();
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", Integer.toString(page));
        HTTPResult httpResult = doPost("Inspect_authorized/inspect_report", params);
        if (httpResult.success) {
            try {
                JSONArray array = new JSONArray(httpResult.data);
                List<com.caltevio.data.CloudDetectionHistoryInfo> infos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jb = array.getJSONObject(i);
                    com.caltevio.data.CloudDetectionHistoryInfo info = new com.caltevio.data.CloudDetectionHistoryInfo();
                    info.setReg_year(jb.getString("reg_year"));
                    info.setReg_month(jb.getString("reg_month"));
                    info.setCar_level(jb.getString("car_level"));
                    info.setReport_time(jb.getString("report_time"));
                    info.setModel_name(jb.getString("model_name"));
                    info.setCity_name(jb.getString("city_name"));
                    info.setProv_name(jb.getString("prov_name"));
                    info.setImage_url(jb.getString("image_url"));
                    info.setEval_price(jb.getString("eval_price"));
                    info.setReport_url(jb.getString("report_url"));
                    info.setIs_accident_car(jb.getString("is_accident_car"));
                    info.setReport_id(jb.getString("report_id"));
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

    /** The city for booking a car: the located city from home (Nanjing when none), else the list's or basic-info city. */
    public String getVipBookCarCity(String from) {
        String localCity = "";
        if (!AppUtils.isNotEmpty(from) || "HomeFragment".equals(from)) {
            localCity = getInitCity();
            if (!AppUtils.isNotEmpty(localCity))
                localCity = "南京";
        } else if ("CarFragment".equals(from)) {
            localCity = getCarCity();
        } else if ("CarBasicInfoActivity".equals(from)) {
            localCity = getCarBasicInfoCity();
        }
        // Any other source gives an empty string.
        return localCity;
    }

    /** The number of cars in total and per source (TwoInfo: main = count, attach = type). */
    public RestResult loadCarNumber(Map<String, String> params) {
        // params goes to doPost, which adds the common fields to the caller's map; a null map is
        // allowed, since doPost replaces it.
        RestResult result = new RestResult();
        HTTPResult rawResult = doPost("util/car/mixed_car_count", params);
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
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Sends a booking request with the city, contact number and the buyer's conditions.
     */
    public RestResult bookCar(String city, String buyCondition, String userTelNumber) {
        try {
            // Encoded here and again in the POST body, as in getFuzzyList.
            buyCondition = URLEncoder.encode(buyCondition, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", city);
        params.put("contact_tel", userTelNumber);
        params.put("buy_condition", buyCondition);
        return handleHTTPResult(doPost("buy_car_authorized/add", params));
    }

    /**
     * Every filter is put in the map; getPostDataString leaves null ones out, so unset filters are
     * not sent.
     */
    public RestResult addSubscription(SubscribeInfo info) {
        Map<String, String> params = new HashMap<String, String>();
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
        return handleHTTPResult(doPost("subscribe_authorized/add", params));
    }

    /** The city for home inspection: the home city from home or mine, the basic-info city from there. */
    public String getInspectCarCity(String from) {
        String localCity = "";
        // Any other source yields an empty string.
        if (!AppUtils.isNotEmpty(from) || from.equals("HomeFragment") || from.equals("MineFragment")) {
            localCity = getHomeLeftTopCity();
        } else if (from.equals("CarBasicInfoActivity")) {
            localCity = getCarBasicInfoCity();
        }
        return localCity;
    }

    /** The fees of home inspection (a List of InspectFeeInfo). */
    public RestResult getInspectFee() {
        // Every entry needs fee, unit and label, or the whole list fails with the generic message.
        RestResult result = new RestResult();
        HTTPResult httpResult = doGet("inspect/fee");
        if (httpResult.success) {
            try {
                JSONArray jsonArray = new JSONArray(httpResult.data);
                List<com.caltevio.data.InspectFeeInfo> infos = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    com.caltevio.data.InspectFeeInfo info = new com.caltevio.data.InspectFeeInfo();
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

    /** One page of articles of a category (a List of Article). */
    public RestResult getArticle(int page, int categoryCode) {
        // The path already has a query, so getGetUrl appends the common fields after "&" without
        // adding "?".
        RestResult result = new RestResult();
        HTTPResult httpResult = doGet("article?page=" + page + "&category=" + categoryCode);
        if (httpResult.success) {
            try {
                JSONArray array = new JSONObject(httpResult.data).getJSONArray("articles");
                List<com.caltevio.data.Article> infos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject car = array.getJSONObject(i);
                    com.caltevio.data.Article info = new com.caltevio.data.Article();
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

    public RestResult addInspectCarInfo(HashMap<String, String> params) {
        // Posts the caller's map as given, and doPost adds the common fields to it.
        return handleHTTPResult(doPost("inspect/add", params));
    }

    /** The city for car-owner loans: the assessed car's city from its result, else the home city. */
    public String getLoanCity(String from) {
        // From home or no source, a home city of 全国 (nationwide) falls back to the located city;
        // from any source other than AssessResultActivity the result is empty.
        String loanCity = "";
        if (AppUtils.isNotEmpty(from) && !"HomeFragment".equals(from)) {
            if ("AssessResultActivity".equals(from)) {
                loanCity = getAssessResultCity();
            }
        } else {
            loanCity = getHomeLeftTopCity().equals("全国") ? getInitCity() : getHomeLeftTopCity();
        }
        return loanCity;
    }

    /** The loan channels of a city (a List of com.caltevio.data.LoanInfo). */
    public RestResult getLoanList(int cityId) {
        // The city id goes as text; every channel needs alias_name, choose_times, channel_desc and
        // channel_name.
        RestResult result = new RestResult();
        Map<String, String> map = new HashMap<>();
        map.put("city", cityId + "");
        HTTPResult httpResult = doPost("loan_channel/find_by_city", map);
        if (httpResult.success) {
            try {
                JSONArray array = new JSONArray(httpResult.data);
                List<com.caltevio.data.LoanInfo> infos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    com.caltevio.data.LoanInfo info = new com.caltevio.data.LoanInfo();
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

    public RestResult addLoan(Map<String, String> params) {
        return handleHTTPResult(doPost("loan/add", params));
    }

    /** The city for consumption loans: the located city from home, else the assessed or basic-info car's city. */
    public String getLoanConsumptionCity(String from) {
        String localCity = "";
        if (!AppUtils.isNotEmpty(from) || from.equals("HomeFragment")) {
            localCity = getInitCity();
        } else if (from.equals("AssessResultActivity")) {
            localCity = getAssessResultCity();
        } else if (from.equals("CarBasicInfoActivity")) {
            localCity = getCarBasicInfoCity();
        }
        return localCity;
    }

    /**
     * Success comes from the request alone; the reply body is not read.
     */
    public RestResult addConsuption(String cityName, String tel, String name, String source, String carId) {
        RestResult result = new RestResult();
        Map<String, String> params = new HashMap<>();
        params.put("city", cityName);
        params.put("customer_tel", tel);
        params.put("customer_name", name);
        params.put("source", source);
        // car_id is sent only when given.
        if (AppUtils.isNotEmpty(carId)) {
            params.put("car_id", carId);
        }
        HTTPResult rawResult = doPost("loan/add_consumption", params);
        if (rawResult.success) {
            result.setSuccess(true);
        } else {
            result.setMessage(rawResult.msg);
        }
        return result;
    }

    /** One page of recommended apps (a List of AppInfo). */
    public RestResult getAppList(int page) {
        // id must be a number, read with getInt; the other fields are read as text.
        RestResult result = new RestResult();
        HTTPResult httpResult = doGet("apps?page=" + page);
        if (httpResult.success) {
            try {
                JSONArray array = new JSONArray(httpResult.data);
                List<com.caltevio.data.AppInfo> infos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    com.caltevio.data.AppInfo info = new com.caltevio.data.AppInfo();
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

    /** The cities of the traffic-violation query by province (a HashMap of province name to its List of IllegalQueryInfo). */
    public RestResult getIllegalQueryInfo() {
        // Each key of provinces names a province whose array lists its cities; the province name
        // is copied into every entry.
        RestResult result = new RestResult();
        result.setSuccess(false);
        HTTPResult httpResult = doGet("util/illegal_query_authorized/get_all_carorg");
        if (httpResult.success) {
            try {
                JSONObject jObject = new JSONObject(httpResult.data).getJSONObject("provinces");
                HashMap<String, List<com.caltevio.data.IllegalQueryInfo>> map = new HashMap<>();
                Iterator<String> it = jObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    List<com.caltevio.data.IllegalQueryInfo> list = new ArrayList<>();
                    JSONArray jsonArray = jObject.getJSONArray(key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        com.caltevio.data.IllegalQueryInfo info = new com.caltevio.data.IllegalQueryInfo();
                        info.setProvName(key);
                        info.setCityName(jsonObject.getString("name"));
                        info.setCarorg(jsonObject.getString("carorg"));
                        // engineno and frameno must be numbers, while lsnum and lsprefix are read
                        // as text.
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

    /** The traffic violations of a plate (a List of IllegalInfo). */
    public RestResult doIllegalQuery(Map<String, String> params) {
        // Posts the plate details as given; each violation needs address, content, price, score
        // and time.
        RestResult result = new RestResult();
        result.setSuccess(false);
        HTTPResult httpResult = doPost("util/illegal_query_authorized", params);
        if (httpResult.success) {
            try {
                List<IllegalInfo> infos = new ArrayList<>();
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
}
