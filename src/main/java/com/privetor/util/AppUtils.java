/*
 * Static helpers shared across the app. They cover text emptiness checks that treat the literal
 * text "null" as empty, date parsing and formatting through shared static format objects, rounding
 * and formatting of numbers with BigDecimal and DecimalFormat, and queries about the package,
 * device, network and processes. The helpers also translate between display text (main) and
 * submitted values (attach) using the TwoInfo lists in Constant, CacheHelper and
 * HighlightConfigHolder. openLink is the entry point for in-app links: it may first wait for login
 * and then call itself again, sends web links to SimpleWebViewActivity, and passes native links to
 * handleJinrongLink and then openNativePage. Static caches for the MD5 digest, channel, device
 * info, app name and version name are filled on first use and shared by every caller.
 */
package com.privetor.util;

import com.ralrevel.toc.helper.AdHelper;
import com.ralrevel.basic_utils.DeviceUtils;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.BookingCarActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewCarPriceActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.activity.webview.CalculatorOrLowestPriceActivity;
import com.privetor.data.BaseJson;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;
import com.privetor.fragment.AssessFragment;
import com.privetor.application.Car300Application;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.toc.helper.CacheHelper;
import com.ralrevel.toc.helper.DeviceIdHelper;
import com.ralrevel.toc.helper.HighlightConfigHolder;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.car.CarListActivity;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.ralrevel.toc.module.find.FindFragment;
import com.ralrevel.toc.module.message.MessageActivity;
import com.ralrevel.toc.module.support.SupportDetailLauncher;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import com.meituan.android.walle.WalleChannelReader;
import app.extensions.NumberUtils;
import app.network.AdApiClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Created once by the static block below and reused by every md5 call. If
     * MessageDigest.getInstance throws, only the message is printed and the field stays null.
     */
    private static MessageDigest md5Digest = null;

    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * 检查字符串是否为null 或者空
     *
     * @param str 要验证的字符串
     * @return true-非空 false-空
     */
    public static boolean isNotEmpty(String str) {
        // Three cases count as empty: null, whitespace only (trim leaves ""), and the exact
        // four-letter text "null". So "  " and "null" give false, while "NULL" gives true because
        // the comparison is case-sensitive.
        if (str != null && !str.equals("null") && !str.trim().isEmpty())
            return true;
        else
            return false;
    }

    /** The inverse of isNotEmpty: null, blank and the text "null" are empty. */
    public static boolean isEmpty(String str) {
        return !isNotEmpty(str);
    }

    /**
     * @param s
     * @return
     * @description 判断字符串是否有数据，若有则返回自身，若无则返回空字符串
     **/
    public static String emptyIfBlank(String s) {
        // Any input that isNotEmpty rejects becomes "", so both "null" and "   " map to "".
        return isNotEmpty(s) ? s : "";
    }

    /**
     * 检查手机号是否合法
     *
     * @return true-手机号合法
     */
    public static boolean isMobilePhone(String phone) {
        // Null or blank input is rejected here, before a Pattern is built.
        if (phone == null || phone.trim().isEmpty()) {
            return false;
        }
        // matches() must consume the whole input: a 1 followed by exactly ten digits, eleven
        // characters in all. No trimming is done, so "12345678901" passes and " 12345678901" or a
        // twelve-digit string fails.
        Pattern pattern = Pattern.compile("(1)\\d{10}");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar.SUNDAY is 1, so index 0 holds the Sunday
     * character.
     */
    static final String[] WEEK_DAYS = new String[]{"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Shared HH:mm format used by formatRecentDate for dates on the current day.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Compares the yyyy-MM-dd text of the timestamp with that of now, in the default time zone.
     * The same day gives HH:mm; any other day, past or future, gives yyyy-MM-dd. dateFormat is
     * declared further down but is set during class initialization, before any method can run.
     */
    public static String formatTimestamp(long timestamp) {
        if (dateFormat.format(timestamp).equals(dateFormat.format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(timestamp);
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(timestamp);
        }
    }

    /**
     * 当天显示时分，昨天显示“昨天”，一周内显示星期，否则显示完整日期
     */
    public static String formatRecentDate(Date date) {
        // dayDiff counts calendar days between today and the date in the default time zone. A
        // difference that is not 0 or 1, including a negative one, goes to the weekday branch when
        // it is at most 7.
        int dayDiff = (int) Math.round((startOfDay(new Date()) - startOfDay(date)) / 86400000.0);
        // startOfDay makes both sides midnights, so a date earlier today has dayDiff 0 and only
        // its time is shown.
        if (dayDiff == 0) {
            return timeFormat.format(date);
        }
        if (dayDiff == 1) {
            return "昨天 ";
        }
        // Dates two to seven days back land here and are shown only as a weekday name, so a date
        // exactly seven days ago shows the same weekday as today.
        if (dayDiff <= 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekDay is 0..6. A Monday gives
            // 2 - 1 = 1, which selects the second entry of WEEK_DAYS.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            return "星期" + WEEK_DAYS[weekDay];
        }
        // Eight or more days back falls through to the full year-month-day text of
        // chineseDateFormat.
        return chineseDateFormat.format(date);
    }

    /**
     * Clears hour, minute, second and millisecond in the default time zone, so any two instants on
     * the same calendar day give the same value. Across a daylight-saving change two midnights can
     * be 25 hours apart (90000000 ms); formatRecentDate divides by 86400000.0 and rounds, 1.04
     * becomes 1, so the day count stays whole.
     */
    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The elapsed milliseconds are logged at debug level under the tag "Util". The result is false
     * when the system reports no active network, and otherwise follows NetworkInfo.isAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        long start = System.currentTimeMillis();

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null) {
            result = netinfo.isAvailable();
        }
        long elapse = System.currentTimeMillis() - start;
        Log.d("Util", "check network status" + elapse);
        return result;
    }

    /**
     * The result is true if at least one of the GPS and network location providers is enabled, and
     * false when the LocationManager service is missing.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsProviderEnabled = false;
        boolean isNetworkProviderEnabled = false;
        // 判断位置是否可用
        if (locationManager != null) {
            // If the second isProviderEnabled call throws, the GPS flag read before it is kept. If
            // the first call throws, both flags stay false and the method returns false.
            try {
                isGpsProviderEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkProviderEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        // 判断位置是否可用
        if ((!isGpsProviderEnabled) && (!isNetworkProviderEnabled)) {
            return false;
        }
        return true;

    }

    /**
     * Returns null when the package manager cannot find this package; getVersionNameSafe and
     * getVersionCode turn that null into "" and 0. GET_SIGNATURES also fills in the signing
     * certificates.
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * GET_META_DATA makes the returned info carry the manifest meta-data bundle that getWxAppId
     * reads. Returns null if the package is not found.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo ai = null;
        try {
            PackageManager pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }

    /**
     * Reads the string stored under the manifest meta-data key WX_APPID through
     * getApplicationInfo.
     */
    public static String getWxAppId(Context context) {
        return getApplicationInfo(context).metaData.getString("WX_APPID");

    }

    /**
     * 打开应用市场的评分页面
     */
    public static void goToMarket(Context context) {
        // The market URI names this app's own package, so the store opens on this app's page.
        String uri = "market://details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // The app asks the package manager whether any activity answers the intent before starting
        // it, because startActivity with no matching handler throws ActivityNotFoundException. If
        // none answers, a toast is shown instead.
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            context.startActivity(intent);
        } else {
            ToastUtils.showMessage(context, "您的手机没有默认安卓市场，无法评分。");
        }
    }

    /**
     * Shared day format used by parseDate, formatDate, formatTimestamp, formatTimeOrDate and
     * formatMessageTime.
     */
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The single M accepts one- or two-digit months, so the second fallback in parseDate reads
     * year-month text and the day defaults to the 1st.
     */
    static DateFormat yearMonthShortFormat = new SimpleDateFormat("yyyy-M");

    /**
     * Dot-separated day format; it is the third fallback in parseDate and the output of
     * reformatDate and reformatDateTime.
     */
    static DateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Used only to read the current year as text in formatMessageTime.
     */
    static DateFormat yearFormat = new SimpleDateFormat("yyyy");

    static DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    /**
     * Full date with Chinese year, month and day markers; formatRecentDate uses it for dates more
     * than a week back.
     */
    static DateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Tries three patterns in order and returns null when all fail or the input is empty.
     * SimpleDateFormat.parse(String) needs only a matching prefix, so "yyyy-MM-dd HH:mm" text
     * parses with the first pattern to that day's midnight. The formats are lenient by default, so
     * month 13 rolls into January of the next year instead of failing.
     */
    public static Date parseDate(String str) {
        if(TextUtils.isEmpty(str)){
            return null;
        }
        Date date;
        try {
            // Month-only text such as year-5 fails here because a second dash is missing, and then
            // succeeds with yearMonthShortFormat. Dot text fails both dash patterns and is read by
            // dotDateFormat.
            date = dateFormat.parse(str);
        } catch (ParseException ex) {
            try {
                date = yearMonthShortFormat.parse(str);
            } catch (ParseException e) {
                try {
                    date = dotDateFormat.parse(str);
                } catch (ParseException e1) {
                    date = null;
                }
            }
        }
        return date;
    }

    /**
     * A null date gives "", so callers can put the result straight into a view.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return dateFormat.format(date);
    }

    /**
     * Formats as year and two-digit month, or "" for null.
     */
    public static String formatYearMonth(Date date) {
        if (date == null) {
            return "";
        }
        return monthFormat.format(date);
    }

    /**
     * A new SimpleDateFormat is built on each call so any pattern can be used. A malformed pattern
     * throws IllegalArgumentException to the caller.
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }

    /**
     * Turns yyyy-MM-dd text into yyyy.MM.dd. Text that does not parse is returned unchanged,
     * because the ParseException is swallowed and result still holds the input.
     */
    public static String reformatDate(String date) {
        String result = date;
        try {
            SimpleDateFormat src = new SimpleDateFormat("yyyy-MM-dd");
            Date d = src.parse(date);
            result = dotDateFormat.format(d).toString();
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Needs the full date, hours, minutes and seconds, and keeps only the date part in dot form.
     * Text without seconds fails to parse and is returned as given.
     */
    public static String reformatDateTime(String dateTime) {
        String result = dateTime;
        try {
            SimpleDateFormat src = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = src.parse(dateTime);
            result = dotDateFormat.format(d).toString();
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * 当天只显示时分，否则显示日期
     */
    public static String formatTimeOrDate(String dateTime) {
        // The first parse reads only the date prefix so the day can be compared with today. The
        // second parse needs "yyyy-MM-dd HH:mm". Input with no time part passes the first parse,
        // throws at the second, and is returned unchanged through the empty catch.
        try {
            Date date = dateFormat.parse(dateTime);
            if (dateFormat.format(date).equals(dateFormat.format(new Date()))) {
                return new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime))
                        .toString();
            }
            // For other days, dateTime itself is replaced with its date part, and the return below
            // hands that back.
            dateTime = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime)).toString();
        } catch (Exception e) {
        }
        return dateTime;
    }

    /**
     * 当天显示时分，今年显示月日时分，往年显示年月日时分
     */
    public static String formatMessageTime(String dateTime) {
        // result stays null when the year in the first four characters is later than the current
        // year; the null check at the end then returns the input unchanged.
        String result;
        try {
            Date date = dateFormat.parse(dateTime);
            // The year is compared as numbers taken from the first four characters of the input.
            // Input shorter than four characters, or not numeric there, throws and is returned
            // unchanged by the catch.
            if (Integer.parseInt(yearFormat.format(new Date())) == Integer.parseInt(dateTime.substring(0, 4))) {
                if (dateFormat.format(date).equals(dateFormat.format(new Date()))) {
                    result = new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime))
                            .toString();
                } else {
                    // A same-year date that is not today, such as month 5 day 6 at 10:20, gives
                    // 5月06日 10:20: the month has no padding and the day keeps two digits.
                    result = new SimpleDateFormat("M月dd日 HH:mm")
                            .format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime)).toString();
                }
            } else {
                result = null;
            }
            // An earlier year overrides whatever was set above and adds the year in front, still
            // with the hour and minute.
            if (Integer.parseInt(yearFormat.format(new Date())) > Integer.parseInt(dateTime.substring(0, 4))) {
                result = new SimpleDateFormat("y年M月dd日 HH:mm")
                        .format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime)).toString();
            }
        } catch (Exception e) {
            return dateTime;
        }
        if (result == null) {
            return dateTime;
        }
        return result;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value of the double. 1.005, stored as
     * 1.00499999…, therefore rounds half-up to 1.0 and not 1.01. A null argument throws on
     * unboxing.
     */
    public static double round2(Double value) {
        BigDecimal bd = new BigDecimal(value);
        BigDecimal bd2 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd2.doubleValue();
    }

    /**
     * "#0.00" always prints exactly two decimals and at least one integer digit: 3 gives "3.00"
     * and 0.5 gives "0.50". HALF_UP makes 2.675… round by its stored binary value.
     */
    public static String formatTwoDecimals(double roundToTwo) {
        //填充补齐两位小数
        DecimalFormat decimalFormatTwo = new DecimalFormat("#0.00");
        decimalFormatTwo.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormatTwo.format(roundToTwo);
    }

    /**
     * Double.parseDouble is not guarded: non-numeric text throws NumberFormatException and null
     * throws NullPointerException to the caller.
     */
    public static String formatTwoDecimalsFromString(String s) {
        double re = Double.parseDouble(s);
        return formatTwoDecimals(re);
    }

    /**
     * DecimalFormat rounds HALF_EVEN by default, unlike formatTwoDecimals. 0.125, which is exact
     * in binary, gives "0.12" here and "0.13" there.
     */
    public static String formatTwoDecimalsValue(Double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 返回去掉多余0的数
     *
     * @param e
     * @return
     */
    public static String formatDecimalNoTrailing(Double e) {
        // The value is first rounded half-up to two places. BigDecimal.valueOf then goes through
        // Double.toString, and stripTrailingZeros with toPlainString removes surplus zeros without
        // exponent form: 12.50 gives "12.5", 3.004 gives "3", and 1200.0 gives "1200" instead of
        // "1.2E+3".
        BigDecimal bigDecimal = new BigDecimal(e);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        String result = BigDecimal.valueOf(bigDecimal.doubleValue()).stripTrailingZeros().toPlainString();
        if (result.endsWith(".00")) {
            result = result.substring(0, result.length() - 3);
        }
        return result;
    }

    /**
     * 四舍五入保留整数，返回字符串
     *
     * @param e
     * @return
     */
    public static String formatIntNoTrailing(Double e) {
        // Rounds half-up to a whole number, so 2.5 gives "3" and 1200.4 gives "1200".
        // toPlainString keeps large round numbers out of exponent notation.
        BigDecimal bigDecimal = new BigDecimal(e);
        bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        String result = BigDecimal.valueOf(bigDecimal.doubleValue()).stripTrailingZeros().toPlainString();
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    public static String formatDecimalString(String str
    ) {
        // new BigDecimal(String) keeps the decimal text exactly, and DecimalFormat's default
        // HALF_EVEN then applies: "2.345" gives "2.34" and "2.355" gives "2.36". Text that is not
        // a number throws NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(new BigDecimal(str));
    }

    /**
     * 格式化数字和小数点
     *
     * @param str
     * @return
     */
    public static String formatNumber(String str) {
        // A lone decimal point, as typed in an input field, is shown as "0" and not parsed.
        if (str.equals(".")) {
            return "0";
        }

        double re = 0;
        try {
            // Unparsable text leaves re at 0 after the stack trace is printed, so the method
            // returns "0".
            re = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Removes trailing zeros: "5.50" gives "5.5" and "5.0" gives "5".
        String result = BigDecimal.valueOf(re).stripTrailingZeros().toPlainString();
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }


    public static float roundOneDecimal(float f) {
        // The float is widened exactly, so its binary value decides the half-up rounding: 0.25f
        // gives 0.3, and 2.45f (stored as 2.4500000477) gives 2.5.
        BigDecimal b = new BigDecimal(f);
        f = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return f;
    }

    /**
     * MD5 摘要，返回小写十六进制字符串
     */
    public static String md5(String str) {
        // digest() also resets the shared digest, so each call starts from an empty state.
        // getBytes() uses the platform default charset.
        byte[] bytes = md5Digest.digest(str.getBytes());
        StringBuilder builder = new StringBuilder(40);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255. Values under 16 have a high
            // nibble of 0 and get a leading "0", so 0x0a gives "0a" and the 16-byte digest always
            // gives 32 characters.
            int value = b & 0xff;
            if (value >> 4 == 0) {
                builder.append("0");
                builder.append(Integer.toHexString(value));
            } else {
                builder.append(Integer.toHexString(value));
            }
        }
        return builder.toString();
    }

    /**
     * Missing keys take the org.json defaults: status false, data "" and msg "". Invalid or null
     * JSON is caught, and the BaseJson comes back with whatever its constructor set, so no
     * exception reaches the caller.
     */
    public static BaseJson parseBaseJson(String json) {
        BaseJson baseJson = new BaseJson();
        try {
            JSONObject object = new JSONObject(json);
            baseJson.setStatus(object.optBoolean("status"));
            baseJson.setData(object.optString("data"));
            baseJson.setMsg(object.optString("msg"));
        } catch (Exception e) {
        }
        return baseJson;
    }

    public static boolean isCarPackage(Context context) {
        String packageName = context.getPackageName();
        // Exact, case-sensitive comparison of this app's package name with three fixed package
        // names.
        return "com.privetor.activity".equals(packageName) || "com.csb.activity".equals(packageName) || "com.caltevio.activity".equals(packageName);
    }

    public static String getVersionNameSafe(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        if (packageInfo == null) {
            return 0;
        }
        return packageInfo.versionCode;
    }

    /**
     * Builds a list of every package name the package manager reports and checks whether the given
     * name is in it. A null list from the manager gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * 去掉首尾的指定字符
     *
     * @param oriStr
     * @param separater
     * @return
     */
    public static String trimChar(String oriStr, char separater) {
        // Null or empty input is returned as is, because chars[0] below would fail on an empty
        // array.
        if (oriStr == null || oriStr.isEmpty()) {
            return oriStr;
        }
        char[] chars = oriStr.toCharArray();
        int length = chars.length;
        int from = 0;
        int to = length;
        // At most one separator is removed at each end: "//a//" with '/' gives "/a/".
        if (chars[0] == separater) {
            from = 1;
        }
        // The length > from check covers a one-character input that is the separator. For "/" from
        // becomes 1, the check fails, to stays 1, and copyOfRange(1, 1) gives "" instead of the
        // invalid range (1, 0).
        if (length > from && chars[length - 1] == separater) {
            to = length - 1;
        }
        return new String(Arrays.copyOfRange(chars, from, to));
    }

    private static boolean isChannelSet() {
        // True when CurrentUser holds a user name that passes isNotEmpty.
        return isNotEmpty(CurrentUser.getUserName());
    }

    /**
     * 获取渠道
     *
     * @param context
     * @return
     */
    @NonNull
    public static String getChannel(Context context) {
        //优化查询速度
        if (!TextUtils.isEmpty(channel)) {
            // A non-empty cached channel is returned without reading the package again.
            return channel;
        }

        // The assignment inside the condition stores whatever WalleChannelReader returns in the
        // cache, even when it is empty or null.
        if (!TextUtils.isEmpty(channel = WalleChannelReader.getChannel(context.getApplicationContext()))) {
            return channel;
        }

        // "unknown" is cached too, so later calls return it at once and the result is never null
        // or empty.
        return channel = "unknown";

    }

    /**
     * Cached channel shared by getChannel and isXiaomi; it stays for the life of the process once
     * set.
     */
    private static String channel;

    public static boolean isXiaomi(Context context) {
        // Exact, case-sensitive comparison with one fixed lowercase channel name, using the cached
        // channel.
        return "xiaomi".equals(getChannel(context));
    }

    public static int getDrawableId(Context context, String iconName) {
        // Looks up a drawable resource by name in this package and returns 0 when no drawable has
        // that name.
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    /**
     * 将 "2-5"、"3-5"、"4-5" 转为 "x-0"，其他原样返回
     */
    public static String normalizeRange(String range) {
        // Null, blank or "null" input gives null, not "".
        if (!isNotEmpty(range)) {
            return null;
        }
        if (range.equals("2-5") || range.equals("3-5") || range.equals("4-5")) {
            // Keeps the part before the dash and appends "-0", so "3-5" gives "3-0".
            return range.split("-")[0] + "-0";
        }
        return range;
    }

    /**
     * Custom URI scheme and host that both link prefixes below build on.
     */
    public final static String SCHEME = "che300://open";

    public final static String WEBV_PREFIX = SCHEME + "/webv/";

    /**
     * Removes the web prefix and returns the rest of the URL; a URL without the prefix is returned
     * unchanged.
     */
    public static String stripWebvPrefix(String url) {
        if (url.startsWith(WEBV_PREFIX)) {
            return url.substring(WEBV_PREFIX.length(), url.length());
        }
        return url;
    }

    /**
     * Links with this prefix name an in-app page instead of a web address.
     */
    public final static String NATIVE_PREFIX = SCHEME + "/native/";

    /**
     * 打开链接
     *
     * @param url
     * @param context
     * @param title
     * @param needLogin 是否需要登录之后打开
     */
    public static void openLink(String url, final Context context, final String title, boolean needLogin, String... args) {
        // The login check only happens when the context is a BaseActivity, because the application
        // object is reached through the activity. Any other context skips straight to opening the
        // link.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            final Car300Application app = (Car300Application) activity.getApplication();
            // If login is required and the application has no device id yet, login starts and this
            // call ends. The callback calls openLink again with the same arguments, which repeats
            // this check.
            if (needLogin && !app.hasDeviceId()) {
                LoginHelper.loginWithListener(app, new LoginCallback() {
                    @Override
                    public void isLogin() {
                        openLink(url, context, title, needLogin, args);
                    }
                });
                return;
            }
        }

        // A null URL is checked only after the login step, so a login can still start for a link
        // that then opens nothing.
        if (url == null) {
            return;
        }

        // Both prefixed web links and plain addresses go to the web view. Any text starting with
        // "http" matches, including https; a URL that fits neither branch is ignored.
        if (url.startsWith(WEBV_PREFIX) || url.startsWith("http")) {
            // Works on a copy of AppManager's activity list, so changes to that list during the
            // loop do not affect it.
            List<Activity> activities = new ArrayList<>(AppManager.getActivities());
            boolean isNaviActivityExist = false;
            for (Activity activity : activities) {
                if (activity instanceof NaviActivity) {
                    isNaviActivityExist = true;
                    break;
                }
            }
            Intent intent = new Intent();
            intent.setClass(context, SimpleWebViewActivity.class);
            if (!isNaviActivityExist) {
                // The fromNotify extra is added only when no NaviActivity is alive in the shown
                // activity list.
                intent.putExtra("fromNotify", "notify");
            }
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (url.startsWith(NATIVE_PREFIX)) {
            // The page is everything after the native prefix. It may be a plain name such as
            // "calculator", a name with an id such as "car_detail/123", or "jinrong?..." with
            // query arguments.
            final String page = url.substring(NATIVE_PREFIX.length(), url.length());
            // hack 金融链接
            if (handleJinrongLink(title, page, context)) {
                return;
            }

            // Reached only when handleJinrongLink did not accept the page.
            openNativePage(page, context);
        }

    }

    /**
     * The switch handles fixed page names. After it, three separate checks handle "car_detail/"
     * pages that carry an id, "limit_ingoing" and "articles". A page name that matches none of
     * these does nothing.
     */
    private static void openNativePage(String page, Context context) {
        boolean isNaviActivityExist = false;
        switch (page) {
            case "booking_car"://比价买车
                EventTracker.getInstance().trackClickBuyService("比价买车");
                context.startActivity(new Intent(context, BookingCarActivity.class));
                break;
            case "new_car_lowest_price"://新车最低价
                EventTracker.getInstance().trackNewCarPriceHome("首页入口");
                context.startActivity(new Intent(context, NewCarPriceActivity.class));
                break;
            case "new_car_floor_price": {//新车底价
                EventTracker.getInstance().trackNewCarBottomPrice("比价买车");
                // DataLoader.getServerRootURL(true) is called and the floor-price path is appended
                // to its result.
                String url = DataLoader.getServerRootURL(true) + "buy_car/floor_price_buy_car";
                context.startActivity(new Intent(context, CalculatorOrLowestPriceActivity.class)
                        .putExtra("url", url)
                        .putExtra("title", "底价买新车"));
                break;
            }
            case "top_vpr_car":
                // Reads the saved home city name, with a fixed default city when none is stored,
                // and looks up its province and city ids.
                String city = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京");
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setCityName(city);
                TwoInfo info = Data.getCityAndProvId(city);
                // In this TwoInfo the main field holds the province id and attach holds the city
                // id.
                subscribeInfo.setProvId(info.getMain());
                subscribeInfo.setCityId(info.getAttach());
                Intent intent = new Intent(context, CarListActivity.class);
                intent.putExtra("subscribeInfo", subscribeInfo);
                intent.putExtra("flag", "homeFragment");
                // The car list opens with sort_type "5", with the subscription info and the
                // "homeFragment" flag.
                intent.putExtra("sort_type", "5");
                intent.putExtra("showSub", true);
                context.startActivity(intent);
                break;

            case "calculator": {//车贷计算器
                EventTracker.getInstance().trackLoanCalculator("活动位");
                String url = DataLoader.getServerURL() + "/calculator";
                context.startActivity(new Intent(context, CalculatorOrLowestPriceActivity.class)
                        .putExtra("url", url)
                        .putExtra("title", "车贷费用计算"));
                break;
            }
            case "vehicle_history_query"://车辆历史查询
                EventTracker.getInstance().trackCarHistoryQueryEntry("首页按钮区");
                // The static flag is set before the valuation fragment is shown, whether through
                // an existing NaviActivity or a new one.
                AssessFragment.pendingCarHistoryTab = true;
                if (context instanceof NaviActivity) {
                    ((NaviActivity) context).showFragment("QuickAssessFragment");
                } else {
                    context.startActivity(new Intent(context, NaviActivity.class)
                            .putExtra("showFragment", "QuickAssessFragment"));
                }
                break;
            case "eval"://估值
                // Only acts when called from NaviActivity; from any other context this page does
                // nothing, not even tracking.
                if (context instanceof NaviActivity) {
                    ((NaviActivity) context).showFragment("QuickAssessFragment");
                    EventTracker.getInstance().trackEnterValuationPage("底部导航估值按钮");
                }
                break;
            case "car_sell": //去卖车
                // 回退到 首页 并 触发 卖车
                if (context instanceof NaviActivity) {
                    ((NaviActivity) context).showFragment("SellCarFragmentA");
                } else {
                    context.startActivity(new Intent(context, NaviActivity.class)
                            .putExtra("showFragment", "SellCarFragmentA"));
                }
                break;

            case "sale_car_with_back": {//回退 - 卖车
                EventTracker.trackSimpleEvent("进入卖车页", "来源", "淘车页卖车宣传图");
                String homeCity = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京");
                TwoInfo cityAndProvId = Data.getCityAndProvId(homeCity);
                SellCarInfo sellCarInfo = new SellCarInfo();
                sellCarInfo.setCityName(homeCity);
                // The TwoInfo ids are text and NumberUtils.toInt converts them for the SellCarInfo
                // setters.
                sellCarInfo.setProvId(NumberUtils.toInt(cityAndProvId.getMain()));
                sellCarInfo.setCityId(NumberUtils.toInt(cityAndProvId.getAttach()));
                context.startActivity(new Intent(context, SellCarActivity.class)
                        .putExtra("from", "carFragment")
                        .putExtra("sellCarInfo", sellCarInfo));
                break;
            }
            default:
                break;
        }
        // Second scan of open activities, this time by local class name. Its result is used only
        // by the car_detail branch below.
        List<Activity> activities = new ArrayList<>(AppManager.getActivities());
        for (Activity activity : activities) {
            if (activity.getLocalClassName().equals("NaviActivity")) {
                isNaviActivityExist = true;
                break;
            }
        }
        if (page.startsWith("car_detail/")) {
            // The car id is the rest of the page after "car_detail/": "car_detail/123" gives
            // "123".
            final String carId = page.substring("car_detail/".length());
            final boolean finalIsNaviActivityExist = isNaviActivityExist;
            // checkCarExist is called through ThreadUtils.execute. The intent always carries
            // FLAG_ACTIVITY_NEW_TASK, because the context it is started from need not be an
            // Activity.
            ThreadUtils.execute(() -> {
                RestResult result = DataLoader.getInstance(context).checkCarExist(carId);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!finalIsNaviActivityExist) {
                    intent.putExtra("fromNotify", "notify");
                }
                // If the call succeeds and the data is Boolean true, the car detail page opens. If
                // it succeeds with false, MessageActivity opens with a toast about the car being
                // delisted. On failure, MessageActivity opens with the server's message.
                if (result.isSuccess()) {
                    if ((Boolean) result.getData()) {
                        intent.setClass(context, CarDetailActivity.class);
                        intent.putExtra("id", carId);
                    } else {
                        intent.setClass(context, MessageActivity.class);
                        intent.putExtra("toast", "车源已下架");
                    }
                } else {
                    intent.setClass(context, MessageActivity.class);
                    intent.putExtra("toast", result.getMessage());
                }
                context.startActivity(intent);
            });
        }

        // Before the emission-standard page opens for the first time, a dialog that cannot be
        // cancelled asks the user to agree. The first-time flag is stored as the text "true" or
        // "false" and defaults to "true".
        if (page.equals("limit_ingoing")) {//限行
            EventTracker.getInstance().trackRestrictionQuery("首页");
            String bool = DataLoader.getInstance(context).load(context, "isFirstIntoEmission", String.valueOf(true));
            if (bool.equals(String.valueOf(true))) {
                // The context is cast to Activity to build the dialog, so this page must be opened
                // from an Activity.
                new DialogBuilder(((Activity) context))
                        .setMessage("机动车排放标准，由第三方提供数据支持。查询结果仅供参考，不作为交易凭据，不接受仲裁，详情请联系当地车管所。")
                        .setTitle(context.getResources().getText(R.string.emission_standard))
                        .setCancelable(Boolean.FALSE)
                        .setSureText("同意并继续")
                        .setCancelText("不同意")
                        .setSureListener(v -> {
                            // The flag becomes "false" only when the user agrees. Declining saves
                            // nothing, so the dialog comes back on the next visit.
                            DataLoader.getInstance(context).save(context, "isFirstIntoEmission", String.valueOf(false));
                            Intent href = new Intent(context, SimpleWebViewActivity.class);
                            href.putExtra("url", "emission_standard.html");
                            context.startActivity(href);
                        }).create().show();
            } else {
                Intent intent = new Intent(context, SimpleWebViewActivity.class);
                intent.putExtra("url", "emission_standard.html");
                context.startActivity(intent);
            }
        }

        if (page.equals("articles")) {
            // Selects tab 2 of FindFragment before the fragment is shown, so it opens on that tab.
            FindFragment.Companion.setCurrentTab(2);
            if (context instanceof NaviActivity) {
                ((NaviActivity) context).showFragment("FindFragment");
            } else {
                context.startActivity(new Intent(context, NaviActivity.class)
                        .putExtra("showFragment", "FindFragment")
                        .putExtra("fragment", "FindFragment"));
            }
        }


    }

    /**
     * 金融链接需要特殊处理
     *
     * @param title
     * @param page
     * @param context
     * @return
     */
    private static boolean handleJinrongLink(String title, String page, Context context) {
        // Accepts only pages of the form "jinrong?key=value&key=value". Any other page returns
        // false, and openNativePage then handles it.
        if (!page.startsWith("jinrong")) {
            return false;
        }
        // The replace removes every "jinrong" in the text, and what is left must start with "?",
        // so "jinrongX?a=1" is rejected.
        if (!page.replace("jinrong", "").startsWith("?")) {
            return false;
        }
        String[] splitPage = page.split("\\?");
        // There must be exactly one "?": "jinrong?a=1?b=2" splits into three parts and is
        // rejected.
        if (splitPage.length != 2) {
            return false;
        }
        String args = splitPage[1];
        // 参数为空
        if (isBlank(args)) {
            return false;
        }
        String[] argPairs = args.split("&");

        HashMap<String, String> argMap = new HashMap<String, String>();
        for (String pair : argPairs) {
            if (isBlank(pair)) {
                continue;
            }
            // Only pairs with exactly one "=" are kept. "a=b=c" splits into three parts and is
            // skipped; "a=" splits into just ["a"] because split drops trailing empty strings, and
            // is skipped too.
            String[] pairArray = pair.split("=");
            if (pairArray.length == 2) {
                argMap.put(pairArray[0], pairArray[1]);
            }
        }
        // city_id may be missing and is then passed on as null.
        String cityId = argMap.get("city_id");
        String categoryNameEn = argMap.get("category_name_en");

        // Only category_name_en decides the outcome. For
        // "jinrong?category_name_en=loan&city_id=11" the service detail opens for "loan" in city
        // "11" and true is returned.
        if (!isBlank(categoryNameEn)) {
            SupportDetailLauncher.openServiceDetail(categoryNameEn, cityId, title, context);
            return true;
        } else {
            return false;
        }
    }

    public static String quote(String str) {
        // Wraps the text in single quotes with no escaping. A null argument gives "'null'".
        return "'" + str + "'";
    }

    /**
     * The four INFO_ values select what getInfoByType returns.
     */
    public final static int INFO_DEVICE = 1;

    public final static int INFO_CHANNEL = 2;

    public final static int INFO_VERSION = 3;

    public final static int INFO_APP_NAME = 4;


    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * deviceInfo, versionName and appName cache getInfoByType results; each is filled on its first
     * lookup.
     */
    private static String deviceInfo;

    private static String versionName;
    private static String appName;

    /**
     * Unknown types return "". Device info is built once as PRODUCT,MODEL,RELEASE,MANUFACTURER,
     * joined by commas. INFO_CHANNEL returns DeviceIdHelper's device id and is not cached. App
     * name and version are cached after their first successful read.
     */
    public static String getInfoByType(int type, Context context) {
        String ret = "";
        switch (type) {
            case INFO_DEVICE:
                if (deviceInfo != null) {
                    return deviceInfo;
                }
                ret += Build.PRODUCT + ",";
                ret += Build.MODEL + ",";
                ret += Build.VERSION.RELEASE + ",";
                ret += Build.MANUFACTURER;
                deviceInfo = ret;
                break;
            case INFO_CHANNEL:
                ret = DeviceIdHelper.getDeviceId(context);
                break;
            case INFO_APP_NAME:
                if (appName != null) {
                    return appName;
                }
                PackageInfo packageInfo = getPackageInfo2(context);
                ret = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                appName = ret;
                break;
            case INFO_VERSION:
                if (versionName != null) {
                    return versionName;
                }
                packageInfo = getPackageInfo2(context);
                // If versionName is null, the cache stays null and the next call reads the package
                // again.
                ret = packageInfo.versionName;
                versionName = ret;
                break;

        }

        return ret;
    }

    public static String getChannelInfo(Context context) {
        // Returns the same value as getInfoByType(INFO_CHANNEL): DeviceIdHelper's device id, not
        // the value of getChannel.
        return getInfoByType(INFO_CHANNEL, context);
    }

    public static boolean isNullOrEmpty(String s) {
        // Unlike isNotEmpty, whitespace-only text such as "  " is not treated as empty here.
        return s == null || "null".equals(s) || "".equals(s);
    }

    public static boolean isPlateNumber(String plateNumber) {
        if (plateNumber == null || plateNumber.trim().isEmpty()) {
            return false;
        }
        // One province character from the list, one Latin letter of either case, then five or six
        // letters or digits, for seven or eight characters in all. A province character followed
        // by "A12345" matches.
        Pattern pattern = Pattern.compile(
                "^(京|津|沪|渝|冀|豫|云|辽|黑|湘|皖|鲁|新|苏|浙|赣|鄂|桂|甘|晋|蒙|陕|吉|闽|贵|粤|青|藏|川|宁|琼)"
                        + "[A-Za-z]([A-Za-z0-9]{5,6})$"
        );
        Matcher matcher = pattern.matcher(plateNumber);
        return matcher.matches();
    }

    /**
     * 校验 18位身份证格式
     *
     * @param idCard 身份证号码
     * @return 是否为18位身份证
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || idCard.trim().isEmpty()) {
            return false;
        }
        // Checks only the layout: eighteen digits, or seventeen digits followed by X or x. The
        // check digit is not verified.
        Pattern pattern = Pattern.compile("(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)");
        Matcher matcher = pattern.matcher(idCard);
        return matcher.matches();
    }

    public static boolean isAlwaysFinishActivities(Context context) {
        int alwaysFinishActivities = 0;
        // The global developer setting exists only from API 17 on; on older devices the value
        // stays 0 and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alwaysFinishActivities = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return 1 == alwaysFinishActivities;
    }

    public static boolean isBlank(String str) {
        // Null, "" and whitespace-only text are blank. Unlike isNotEmpty, the text "null" is not
        // blank here.
        return str == null || str.equals("") || str.trim().equals("");
    }

    public static boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name. The method checks
        // whether the current pid belongs to it and returns false when the ActivityManager service
        // or the package name is missing.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null) {
            return false;
        } else {
            String mainProcessName = context.getPackageName();
            if (TextUtils.isEmpty(mainProcessName)) {
                return false;
            } else {
                int currentProcessId = android.os.Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> programProcessList = activityManager.getRunningAppProcesses();
                if (programProcessList == null) {
                    // If the system gives no list of app processes, the method falls back to
                    // running services: it looks for a service in the current pid whose package is
                    // this package.
                    List<ActivityManager.RunningServiceInfo> serviceProcessList = activityManager.getRunningServices(Integer.MAX_VALUE);
                    if (serviceProcessList == null) {
                        return false;
                    } else {
                        Iterator serviceIterator = serviceProcessList.iterator();

                        while (serviceIterator.hasNext()) {
                            ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) serviceIterator.next();
                            if (info.pid == currentProcessId && mainProcessName.equals(info.service.getPackageName())) {
                                return true;
                            }
                        }

                        return false;
                    }
                } else {
                    Iterator processIterator = programProcessList.iterator();

                    ActivityManager.RunningAppProcessInfo info;
                    // The do-while keeps taking entries until one has the current pid and the main
                    // process name; running out of entries gives false.
                    do {
                        if (!processIterator.hasNext()) {
                            return false;
                        }

                        info = (ActivityManager.RunningAppProcessInfo) processIterator.next();
                    } while (info.pid != currentProcessId || !mainProcessName.equals(info.processName));

                    return true;
                }
            }
        }
    }

    /**
     * Returns the process name for the given pid, or null when no running app process has that
     * pid.
     */
    public static String getProcessName(int pid, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator processIterator = activityManager.getRunningAppProcesses().iterator();

        while (processIterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo ai = (ActivityManager.RunningAppProcessInfo) processIterator.next();

            try {
                if (ai.pid == pid) {
                    return ai.processName;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetInfo;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            activeNetInfo = null;
        } else {
            activeNetInfo = cm.getActiveNetworkInfo();
        }
        // True only when the active network is of the Wi-Fi type; a missing connectivity service
        // or no active network gives false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getVersionName(Context context) {
        String verName = "";
        try {
            // Reads versionName with flags 0. A null or empty name and any exception (which is
            // logged) both give "".
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (verName != null && verName.length() > 0) {
                return verName;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }

    /**
     * 统计参数
     **/
    public static HashMap<String, String> buildStatisticsParams(Context context) {
        // The request parameters are mostly fixed values plus device details from DeviceUtils,
        // DeviceInfoUtils and AdHelper. These values are put in even when they are null.
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_name", AdApiClient.customerName);
        params.put("space_id", AdApiClient.spaceId);
        params.put("os", "1");
        params.put("devicetype", "0");
        params.put("osv", Build.VERSION.RELEASE);
        params.put("mac", AdHelper.getMacAddress());
        params.put("operator", DeviceUtils.getMobileOperator(context));
        params.put("net", DeviceInfoUtils.getNetworkType(context) + "");
        params.put("orientation", "0");
        params.put("vendor", DeviceUtils.getManufacturer());// 设备生产厂商
        params.put("model", DeviceUtils.getDevice());// 设备型号
        params.put("lan", DeviceInfoUtils.getLanguage(context)); // 语言
        params.put("isboot", "1");
        params.put("batch_cnt", "1");
        params.put("is_support_deeplink", "1"); //是否支持deeplink

        // adid and imei are added only when non-blank, so the key is missing from the map instead
        // of holding an empty value.
        String adid = DeviceUtils.getAndroidId(context);
        if (null != adid && !isBlank(adid)) {
            params.put("adid", adid);
        }
        String imei = DeviceUtils.getImei(context);
        if (null != imei && !isBlank(imei)) {
            params.put("imei", imei);
        }

        return params;
    }

    /**
     * 格式化价格，补充单位“万”。 如果值为空，显示“暂无”。 如果值不全是数字，显示“暂无”。 如果值已经包含单位，原样返回。
     */
    public static String formatPriceWan(String price) {
        // Checks run in this order: empty text gives 暂无; text already ending in 万 is returned as
        // it is; non-numeric text gives 暂无. "12.50" becomes "12.5万" and "8" becomes "8万".
        if (!isNotEmpty(price)) {
            return "暂无";
        }
        if (price.endsWith("万")) {
            return price;
        }
        if (!isNumeric(price)) {
            return "暂无";
        }
        return MessageFormat.format("{0}万", formatDecimalNoTrailing(Double.valueOf(price)));
    }

    /**
     * 是否为数字格式（可带负号）
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // An optional minus sign, at least one digit, an optional point, then optional digits.
        // "12." and "-3" match; ".5" and "1e3" do not.
        return str.matches("-?[0-9]+\\.?[0-9]*");
    }

    /**
     * 将显示值转换为对应的提交值
     *
     * @param value
     * @param key
     * @return
     */
    public static String getBookingValue(String key, String value) {
        // Maps a display value (main) to its submitted value (attach) through the Constant list
        // for the key, ignoring case. A null value gives "", and so does an unknown key or the
        // keys level, carSource and color.
        if (value == null) {
            return "";
        }
        int i = 0;
        String ret = "";
        if (key.equalsIgnoreCase("sellerType")) {
            for (i = 0; i < Constant.bookSellerItem.size(); i++) {
                TwoInfo item = Constant.bookSellerItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("level") || key.equalsIgnoreCase("carSource") || key.equalsIgnoreCase("color")) {
            ret = "";
        } else if (key.equalsIgnoreCase("makerType")) {
            for (i = 0; i < Constant.bookMadeItem.size(); i++) {
                TwoInfo item = Constant.bookMadeItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("engine")) {
            for (i = 0; i < Constant.bookEngineItem.size(); i++) {
                TwoInfo item = Constant.bookEngineItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("gear")) {
            for (i = 0; i < Constant.bookSpeedItem.size(); i++) {
                TwoInfo item = Constant.bookSpeedItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("driveType")) {
            for (i = 0; i < Constant.bookDriveItem.size(); i++) {
                TwoInfo item = Constant.bookDriveItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("mile")) {
            for (i = 0; i < Constant.bookMileItem.size(); i++) {
                TwoInfo item = Constant.bookMileItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }

            // With no list match, the number before the unit is used, or "0" if none is found:
            // "10万公里以上" gives "10" and "3-5万公里" gives "3-5". The unit must not be at index 0, so
            // "万公里" alone stays "0".
            ret = "0";
            if (value.contains("万公里以上")) {
                int c = value.indexOf("万公里以上");
                if (c > 0) {
                    ret = value.substring(0, c);
                }
            } else if (value.contains("万公里")) {
                int c = value.indexOf("万公里");
                if (c > 0) {
                    ret = value.substring(0, c);
                }
            }
        } else if (key.equalsIgnoreCase("year")) {
            for (i = 0; i < Constant.bookYearItem.size(); i++) {
                TwoInfo item = Constant.bookYearItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
            // Same fallback for years: "3-5年" gives "3-5", "10年以上" gives "10", and text with no 年
            // gives "0".
            ret = "0";
            if (value.contains("年以上")) {
                int c = value.indexOf("年以上");
                if (c > 0) {
                    ret = value.substring(0, c);
                }
            } else if (value.contains("年")) {
                int c = value.indexOf("年");
                if (c > 0) {
                    ret = value.substring(0, c);
                }
            }
        } else if (key.equalsIgnoreCase("price")) {
            for (i = 0; i < Constant.bookPriceItem.size(); i++) {
                TwoInfo item = Constant.bookPriceItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
            // Same fallback for prices in 万: "20万以上" gives "20" and "10-20万" gives "10-20".
            ret = "0";
            if (value.contains("万以上")) {
                int c = value.indexOf("万以上");
                if (c > 0) {
                    ret = value.substring(0, c);
                }
            } else if (value.contains("万")) {
                int c = value.indexOf("万");
                if (c > 0) {
                    ret = value.substring(0, c);
                }
            }
        } else if (key.equalsIgnoreCase("liter")) {
            for (i = 0; i < Constant.bookOutItem.size(); i++) {
                TwoInfo item = Constant.bookOutItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
            // Unlike mile, year and price, an unmatched displacement goes straight to "0" with no
            // text parsing.
            ret = "0";

        } else if (key.equalsIgnoreCase("ds")) {
            for (i = 0; i < Constant.bookStandardItem.size(); i++) {
                TwoInfo item = Constant.bookStandardItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("fuel_type")) {
            // 燃料为多选
            String[] valueArray = value.split(",");
            StringBuilder builder = new StringBuilder("");
            // The output follows the order of Constant.bookOilItem, not the order of the input,
            // and the match is case-sensitive. Unmatched entries are dropped; if nothing matches,
            // ret stays "".
            for (i = 0; i < Constant.bookOilItem.size(); i++) {
                TwoInfo item = Constant.bookOilItem.get(i);
                for (String anItem : valueArray) {
                    if (item.getMain().equals(anItem)) {
                        builder.append(item.getAttach()).append(",");
                    }
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                ret = builder.toString();
            }

        } else if (key.equalsIgnoreCase("booking_price")) {//期望价格
            for (i = 0; i < Constant.bookingPriceItem.size(); i++) {
                TwoInfo item = Constant.bookingPriceItem.get(i);
                if (item.getMain().equalsIgnoreCase(value)) {
                    return item.getAttach();
                }
            }
        }
        return ret;
    }

    /**
     * The reverse of getBookingValue: it matches attach and returns main. A null value gives "";
     * unknown keys and level, carSource and color give "".
     */
    public static String getDisplayValue(String key, String value) {
        if (value == null) {
            return "";
        }
        int i = 0;
        String ret = "";
        if (key.equalsIgnoreCase("sellerType")) {
            for (i = 0; i < Constant.bookSellerItem.size(); i++) {
                TwoInfo item = Constant.bookSellerItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("level") || key.equalsIgnoreCase("carSource") || key.equalsIgnoreCase("color")) {
            ret = "";
        } else if (key.equalsIgnoreCase("makerType")) {
            for (i = 0; i < Constant.bookMadeItem.size(); i++) {
                TwoInfo item = Constant.bookMadeItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }

        } else if (key.equalsIgnoreCase("engine")) {
            for (i = 0; i < Constant.bookEngineItem.size(); i++) {
                TwoInfo item = Constant.bookEngineItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("gear")) {
            for (i = 0; i < Constant.bookSpeedItem.size(); i++) {
                TwoInfo item = Constant.bookSpeedItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("driveType")) {
            for (i = 0; i < Constant.bookDriveItem.size(); i++) {
                TwoInfo item = Constant.bookDriveItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }

        } else if (key.equalsIgnoreCase("mile")) {
            for (i = 0; i < Constant.bookMileItem.size(); i++) {
                TwoInfo item = Constant.bookMileItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
            // An unmatched mileage value is turned back into text: a value with a dash gets 万公里,
            // any other gets 万公里以上, and "0" gives "". "3-5" becomes "3-5万公里" and "10" becomes
            // "10万公里以上".
            if (isNotEmpty(value)) {
                if (!value.equals("0")) {
                    if (value.contains("-")) {
                        ret = value + "万公里";
                    } else {
                        ret = value + "万公里以上";
                    }
                }
            }

        } else if (key.equalsIgnoreCase("year")) {
            for (i = 0; i < Constant.bookYearItem.size(); i++) {
                TwoInfo item = Constant.bookYearItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
            // The same rule for years: "3-5" becomes "3-5年", "10" becomes "10年以上", and "0" gives
            // "".
            if (isNotEmpty(value)) {
                if (!value.equals("0")) {
                    if (value.contains("-")) {
                        ret = value + "年";
                    } else {
                        ret = value + "年以上";
                    }
                }
            }

        } else if (key.equalsIgnoreCase("price")) {
            for (i = 0; i < Constant.bookPriceItem.size(); i++) {
                TwoInfo item = Constant.bookPriceItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
            // The same rule for prices: "10-20" becomes "10-20万" and "20" becomes "20万以上".
            if (isNotEmpty(value)) {
                if (!value.equals("0")) {
                    if (value.contains("-")) {
                        ret = value + "万";
                    } else {
                        ret = value + "万以上";
                    }
                }
            }
        } else if (key.equalsIgnoreCase("liter")) {
            for (i = 0; i < Constant.bookOutItem.size(); i++) {
                TwoInfo item = Constant.bookOutItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("ds")) {
            for (i = 0; i < Constant.bookStandardItem.size(); i++) {
                TwoInfo item = Constant.bookStandardItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("fuel_type")) {
            // 燃料为多选
            String[] valueArray = value.split(",");
            StringBuilder builder = new StringBuilder("");
            for (i = 0; i < Constant.bookOilItem.size(); i++) {
                TwoInfo item = Constant.bookOilItem.get(i);
                for (String anItem : valueArray) {
                    if (item.getAttach().equals(anItem)) {
                        builder.append(item.getMain()).append(",");
                    }
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            // Returns here instead of through ret, so no fuel matching gives "".
            return builder.toString();
        } else if (key.equalsIgnoreCase("booking_price")) {//期望价格
            for (i = 0; i < Constant.bookingPriceItem.size(); i++) {
                TwoInfo item = Constant.bookingPriceItem.get(i);
                if (item.getAttach().equalsIgnoreCase(value)) {
                    return item.getMain();
                }
            }
        }

        return ret;
    }

    /**
     * null and empty text give false, "1" gives true, and "0" gives false. Any other text goes
     * through Boolean.valueOf, which is true only for "true" in any case, so "yes" gives false.
     */
    public static boolean toBoolean(Object valObj) {
        String val;
        if (valObj == null) {
            val = "false";
        } else {
            val = valObj.toString();
        }
        if (!isNotEmpty(val)) {
            return false;
        }
        if (val.equals("1")) {
            return true;
        }
        if (val.equals("0")) {
            return false;
        }
        try {
            return Boolean.valueOf(val);
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * "不限" maps to Float.MAX_VALUE so it compares above any real bound. Empty text gives 0 and
     * unparsable text gives 0.
     */
    public static float parseFloatLimit(String str) {
        if (!isNotEmpty(str)) {
            str = "0";
        }
        if (str.equals("不限")) {
            return Float.MAX_VALUE;
        }
        try {
            return Float.valueOf(str);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Like parseFloatLimit but for int: "不限" gives Integer.MAX_VALUE. Text with a decimal part,
     * such as "3.5", fails Integer.parseInt and gives 0.
     */
    public static int toIntLimit(Object obj) {
        String str;
        if (obj == null) {
            str = "0";
        } else {
            str = obj.toString();
        }

        if (isNotEmpty(str) == false) {
            str = "0";
        }

        if (str.equals("不限")) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public static String getTrimmedText(TextView tv) {
        // Trims the view's text; a view with no text gives "".
        return tv.getText().toString().trim();
    }

    /**
     * Only 1 to 9 have a Chinese numeral; 0, negative numbers and 10 or more give "".
     */
    public static String toChineseNumeral(int i) {
        String ret = "";
        switch (i) {
            case 1:
                ret = "一";
                break;
            case 2:
                ret = "二";
                break;
            case 3:
                ret = "三";
                break;
            case 4:
                ret = "四";
                break;
            case 5:
                ret = "五";
                break;
            case 6:
                ret = "六";
                break;
            case 7:
                ret = "七";
                break;
            case 8:
                ret = "八";
                break;
            case 9:
                ret = "九";
                break;
        }
        return ret;
    }

    /**
     * 等级转为文字
     *
     * @param level
     * @return
     */
    public static String levelToText(String level) {
        // Unknown codes give "". A null level throws, because switch on a String calls hashCode on
        // it.
        String str = "";
        switch (level) {
            case "level_a":
                str = "优";
                break;
            case "level_b":
                str = "良";
                break;
            case "level_c":
                str = "中";
                break;
            case "level_d":
                str = "差";
                break;
        }
        return str;
    }

    /**
     * The reverse mapping of levelToText; any other text gives "".
     */
    public static String textToLevel(String text) {
        String str = "";
        switch (text) {
            case "优":
                str = "level_a";
                break;
            case "良":
                str = "level_b";
                break;
            case "中":
                str = "level_c";
                break;
            case "差":
                str = "level_d";
                break;
        }
        return str;
    }

    /**
     * Splits on single spaces and returns the first token that isMobilePhone accepts. "call
     * 12345678901 now" gives "12345678901", while a number with punctuation attached is missed. No
     * match gives null.
     */
    public static String extractPhone(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        String[] segements = str.split(" ");
        for (String sem : segements) {
            if (isMobilePhone(sem)) {
                return sem;
            }
        }
        return null;
    }

    public static String nullToEmpty(String str) {
        // Like emptyIfBlank, except whitespace-only text is returned unchanged.
        if (str == null || "null".equals(str) || "".equals(str)) {
            return "";
        } else {
            return str;
        }
    }

    public static boolean isNotBefore(Date d1, Date d2) {
        // Equal times count as not before, so the result is true when both dates are the same
        // instant.
        return d1.getTime() >= d2.getTime();
    }

    /**
     * 获取座位main
     *
     * @param attach
     * @return
     */
    public static String getSeatMain(String attach) {
        // Exact, case-sensitive match on attach in Constant.bookSeatItem; the first match wins,
        // and no match gives null.
        for (TwoInfo twoItem : Constant.bookSeatItem) {
            if (twoItem.getAttach().equals(attach)) {
                return twoItem.getMain();
            }
        }
        return null;
    }

    /**
     * 获取个人和商家的名称
     *
     * @param type
     * @return
     */
    public static String getUserTypeName(String type) {
        // Codes other than "1" and "2", and empty input, give null.
        String result = null;
        if (isNotEmpty(type)) {
            switch (type) {
                case "1":
                    result = "个人";
                    break;
                case "2":
                    result = "商家";
                    break;
            }
        }
        return result;
    }

    /**
     * 获取原产地名称
     *
     * @param origin
     * @return
     */
    public static String getOriginName(String origin) {
        // Codes other than "1" to "3", and empty input, give null.
        String result = null;
        if (isNotEmpty(origin)) {
            switch (origin) {
                case "1":
                    result = "国产";
                    break;
                case "2":
                    result = "合资";
                    break;
                case "3":
                    result = "进口";
                    break;
            }
        }
        return result;
    }

    /**
     * Uses Unicode lowercase rules on each char. An empty string gives false, and null throws.
     */
    public static boolean hasLowerCase(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLowerCase(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将逗号分隔的高亮标签attach转换为main
     *
     * @param attaches
     * @return
     */
    public static String convertHighlightAttachesToMains(String attaches) {
        // Keeps the input order, and each attach uses its first matching config entry. Unmatched
        // attaches are dropped without leaving an empty slot, so "a,x,b" gives "A,B" when only a
        // and b are configured.
        StringBuilder builder = new StringBuilder();
        if (!isNotEmpty(attaches)) {
            return builder.toString();
        }
        ArrayList<TwoInfo> sourcesList = HighlightConfigHolder.INSTANCE.getHighlightConfigs();
        if (sourcesList.size() == 0) {
            return builder.toString();
        }

        String[] attachArray = attaches.split(",");
        boolean isFirst = true;
        for (String attach : attachArray) {
            for (TwoInfo item : sourcesList) {
                if (attach.equals(item.getAttach())) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append(item.getMain());
                    break;
                }
            }
        }

        return builder.toString();
    }

    public static String findAttachByMain(String main) {
        if (!isNotEmpty(main)) {
            return null;
        }
        List<TwoInfo> sourcesList = CacheHelper.getCarSourcesList();
        if (sourcesList.size() == 0) {
            return null;
        }
        String attach = null;
        // The loop has no break, so if several entries share the main, the attach of the last one
        // is returned.
        for (TwoInfo item : sourcesList) {
            if (main.equals(item.getMain())) {
                attach = item.getAttach();
            }
        }
        return attach;
    }

    /**
     * Empty input or an empty car-source list gives null; when several entries share the attach,
     * the last match wins.
     */
    public static String findMainByAttach(String attach) {
        String main = null;
        if (isNotEmpty(attach)) {
            List sourcesList = CacheHelper.getCarSourcesList();
            if (sourcesList.size() > 0) {
                for (TwoInfo item : (List<TwoInfo>) sourcesList) {
                    if (attach.equals(item.getAttach())) {
                        main = item.getMain();
                    }
                }
            }
        }
        return main;
    }

    /**
     * 从高亮标签配置中根据main查找attach
     *
     * @param main
     */
    public static String findAttachByMainAlt(String main) {
        if (!isNotEmpty(main)) {
            return null;
        }
        List<TwoInfo> sourcesList = HighlightConfigHolder.INSTANCE.getHighlightConfigs();
        if (sourcesList.size() == 0) {
            return null;
        }
        // Same search as findAttachByMain, but over the highlight configs; the last matching entry
        // wins.
        String attach = null;
        for (TwoInfo item : sourcesList) {
            if (main.equals(item.getMain())) {
                attach = item.getAttach();
            }
        }
        return attach;
    }

    /**
     * Car level name for a level value, from the cached level list; null when the value is empty
     * or not in the list.
     */
    public static String findMainByAttachAlt(String attach) {
        if (!isNotEmpty(attach)) {
            return null;
        }
        String main = null;
        // No break here either, so the last entry with the attach decides the name.
        for (TwoInfo item : CacheHelper.getCarLevelsList()) {
            if (attach.equals(item.getAttach())) {
                main = item.getMain();
            }
        }
        return main;
    }

    /** The footer line of the start and about screens: app name and version. */
    public static void setBottomText(TextView textView, Context context) {
        if (textView == null) {
            return;
        }
        // The app name comes from the cached getInfoByType; the version is read fresh from the
        // package manager, so the text reads as name, space, "V" and version.
        textView.setText(getInfoByType(INFO_APP_NAME, context) + " V" + getVersionName(context));
    }

    /**
     * Case-insensitive match on main in Constant.timesItem. No match, including a null argument,
     * gives "".
     */
    public static String findTimesAttach(String main) {
        for (int i = 0; i < Constant.timesItem.size(); i++) {
            TwoInfo item = Constant.timesItem.get(i);
            if (item.getMain().equalsIgnoreCase(main)) {
                return item.getAttach();
            }
        }
        return "";
    }

    /**
     * The reverse of findTimesAttach: it matches attach and returns main, or "".
     */
    public static String findTimesMain(String attach) {
        for (int i = 0; i < Constant.timesItem.size(); i++) {
            TwoInfo item = Constant.timesItem.get(i);
            if (item.getAttach().equalsIgnoreCase(attach)) {
                return item.getMain();
            }
        }
        return "";
    }

    /**
     * 根据燃料attach查找main
     *
     * @param oilAttach
     * @return
     */
    public static String findOilMainByAttach(String oilAttach) {
        // Empty input or a null or empty oil list gives null; when several entries share the
        // attach, the last match wins.
        String oilMain = null;
        if (isNotEmpty(oilAttach) && Constant.bookOilItem != null && Constant.bookOilItem.size() > 0) {
            for (TwoInfo item : Constant.bookOilItem) {
                if (oilAttach.equals(item.getAttach())) {
                    oilMain = item.getMain();
                }
            }
        }
        return oilMain;
    }

    /**
     * 将逗号分隔的attach转换为main
     **/
    public static String convertAttachesToMains(String sKey) {
        // Same conversion as convertHighlightAttachesToMains, but it looks up CacheHelper's
        // car-source list.
        StringBuilder builder = new StringBuilder();
        if (!isNotEmpty(sKey)) {
            return builder.toString();
        }
        ArrayList<TwoInfo> sourcesList = CacheHelper.getCarSourcesList();
        if (sourcesList.size() == 0) {
            return builder.toString();
        }

        String[] attachArray = sKey.split(",");
        boolean isFirst = true;
        for (String attach : attachArray) {
            for (TwoInfo item : sourcesList) {
                if (attach.equals(item.getAttach())) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append(item.getMain());
                    break;
                }
            }
        }

        return builder.toString();
    }

    /**
     * 根据当前日期生成编号
     *
     * @return
     */
    public static String getDailyCode() {
        // The code is "NO." followed by the month number 1 to 12 and one character for the day.
        Calendar calendar = Calendar.getInstance();
        //获取月份是:0-11,所以需要加一月
        int month = calendar.get(Calendar.MONTH) + 1;
        //获取日期
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Days 1 to 26 map to 'a' through 'z': month 3 day 5 gives "NO.3e".
        if (day > 0 && day <= 26) {
            int theChar = 'a' + day - 1;
            return "NO." + month + ((char) theChar);
        } else {
            // Days 27 to 31 give codes 48 to 52, the characters '0' to '4', so month 3 day 27
            // gives "NO.30".
            int theChar = day + 21;
            return "NO." + month + ((char) theChar);
        }
    }

    /** Whether the text is one or more Chinese characters and nothing else. */
    public static boolean isChinese(String str) {
        // The range covers the basic CJK ideograph block; digits, letters and Chinese punctuation
        // fail. The + requires at least one character, so "" gives false.
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /** Whether the text is a whole age from 18 to 100. */
    public static boolean isValidAge(String str) {
        // Allows one to three digits after trimming, so " 20 " passes. Leading zeros are parsed
        // away, so "017" is 17 and is rejected. 100 is the top accepted value.
        if (str == null || !str.trim().matches("\\d{1,3}")) {
            return false;
        }
        int age = Integer.parseInt(str.trim());
        return age >= 18 && age <= 100;
    }

    /** A subscription's title: brand and series, then the price, age and mileage ranges set. */
    public static String buildSubscriptionTitle(SubscribeInfo info) {
        // Parts are joined by single spaces and empty ones are skipped. Brand "X", no series,
        // price "10-20", age "0" and mileage "5" give "X 10-20万 5万公里"; with no parts at all the
        // title is 全部车源.
        StringBuilder title = new StringBuilder();
        appendPart(title, info.getBrandName());
        appendPart(title, info.getSeriesName());
        appendPart(title, rangeText(info.getCarPrice(), "万"));
        appendPart(title, rangeText(info.getCarAge(), "年"));
        appendPart(title, rangeText(info.getCarMile(), "万公里"));
        return title.length() == 0 ? "全部车源" : title.toString();
    }

    private static String rangeText(String range, String unit) {
        // An empty range or "0" gives null, which appendPart skips, so an unset age does not show
        // as "0年".
        return isNotEmpty(range) && !"0".equals(range) ? range + unit : null;
    }

    private static void appendPart(StringBuilder title, String part) {
        if (isNotEmpty(part) && !"null".equals(part)) {
            // A space goes in only between parts, never at the start.
            if (title.length() > 0) {
                title.append(" ");
            }
            title.append(part);
        }
    }
}
