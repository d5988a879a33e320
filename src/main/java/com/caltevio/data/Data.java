/*
 * Keeps process-wide static lookup tables: provinces and cities, each held as a list plus maps
 * keyed by name and by numeric ID, and two small code-to-label maps for gear and engine types.
 * updateCityData must run before the province and city lookups find anything, and init must run
 * before the label maps hold entries. Lookups return 0 or null for unknown keys, and
 * getCityName(int, int) falls back from city to province to a nationwide label. The collections
 * stay the same objects for the life of the process and are cleared and refilled in place.
 */
package com.caltevio.data;

import com.caltevio.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各种系统数据
 */
public class Data {
    /**
     * 被初始化了？
     */
    private static boolean inited_ = false;

    /*
	 * 省份信息
	 */
    private static List<ProvinceInfo> provinceList_ = new ArrayList<ProvinceInfo>();
    /**
     * Keyed by province name; the ID map below holds the same objects keyed by ID, and
     * updateCityData rebuilds both together.
     */
    private static Map<String, ProvinceInfo> provinceInfo = new HashMap<String, ProvinceInfo>();
    private static Map<Integer, ProvinceInfo> provinceIDInfo = new HashMap<Integer, ProvinceInfo>();


    private static List<CityInfo> cityList_ = new ArrayList<CityInfo>();
    // 1. 从字符串名称获取地区ID
    private static Map<String, CityInfo> cityMap_ = new HashMap<String, CityInfo>();
    // 2. 从地区10进制ID获取地区名称
    private static Map<Integer, CityInfo> cityIDMap_ = new HashMap<Integer, CityInfo>();


    private static Map<String, String> gearTypeMap_ = new HashMap<String, String>();

    private static Map<String, String> engineTypeMap_ = new HashMap<String, String>();

    /**
     * 数据的初始化
     */
    public static synchronized void init() {
        // The flag makes repeat calls do nothing, and synchronized stops two threads from both
        // passing the check.
        if (!inited_) {
            gearTypeMap_.put("1", "手动");
            gearTypeMap_.put("2", "自动");

            engineTypeMap_.put("0", "自然吸气");
            engineTypeMap_.put("1", "涡轮增压");

            inited_ = true;
        }
    }

    /**
     * 返回全部省份信息
     * @return
     */
    public static List<ProvinceInfo> getProvinces()
    {
        // Returns the live list, so a caller keeping it sees its contents replaced by the next
        // updateCityData.
        return provinceList_;
    }
    /**
     * 返回全部城市信息
     * @return
     */
    public static List<CityInfo> getCities()
    {
        return cityList_;
    }
    /**
     * 更新省市信息
     * @param provinces
     * @param cities
     */
    public static synchronized void updateCityData( List<ProvinceInfo> provinces, List<CityInfo> cities )
    {
        // Clears and refills the existing collections instead of replacing them, so lists handed
        // out by getProvinces and getCities stay current. When two entries share a name or ID, the
        // later one wins in the map while both stay in the list. A null argument throws from
        // addAll after earlier collections have already been cleared.
        provinceList_.clear();
        provinceList_.addAll( provinces );
        provinceIDInfo.clear();
        provinceInfo.clear();
        for ( ProvinceInfo info : provinceList_ ) {
            provinceIDInfo.put( info.getProvinceId(), info );
            provinceInfo.put( info.getProvinceName(), info );
        }

        cityList_.clear();
        cityList_.addAll( cities );
        cityIDMap_.clear();
        cityMap_.clear();
        for ( CityInfo info : cityList_ ) {
            cityIDMap_.put( info.getId(), info );
            cityMap_.put( info.getCityName(), info );
        }
    }

    public static ProvinceInfo getProvince(int id) {
        return provinceIDInfo.get(id);
    }
    /**
     * 查询城市ID
     * @param cityTitle
     * @return
     */
    public static int getCityID( String cityTitle )
    {
        CityInfo info = cityMap_.get( cityTitle );
        return info == null ? 0 : info.getId();
    }

    public static int getProvId( String title )
    {
        int provId = 0;
        // City names are tried first, so a title naming both a city and a province yields the
        // city's province ID; no match at all gives 0.
        CityInfo info = cityMap_.get( title );
        if ( info != null ) {
            provId = info.getProvinceId();
        } else {
            ProvinceInfo prov = provinceInfo.get(title);
            if (prov != null)
                provId = prov.getProvinceId();
        }
        return provId;
    }
    /**
     * Main carries the province ID and attach the city ID, both as strings and both "0" when
     * unknown. Example: a city with ID 5 in province 2 gives attach "5" and main "2", while a bare
     * province title gives main as that province's ID and attach "0".
     */
    public static TwoInfo getCityAndProvId( String title )
    {
        TwoInfo info = new TwoInfo();
        info.setAttach( "0" );
        info.setMain( "0" );
        if ( !StringUtils.isEmpty( title ) ) {
            CityInfo cityInfo = cityMap_.get( title );
            if ( cityInfo != null ) {
                info.setAttach( "" + cityInfo.getId() );
                info.setMain( "" + getCityProvinceID( cityInfo.getId() ) );
            } else {

                ProvinceInfo provinceInfo = Data.provinceInfo.get(title);
                if ( provinceInfo != null ) {
                    info.setMain( "" + provinceInfo.getProvinceId() );
                    info.setAttach( "0" );
                }
            }
        }

        return info;
    }


    /**
     *
     * 查询城市名称
     *
     * @param cityId 城市ID
     * @return
     */
    public static String getCityName( int cityId )
    {
        CityInfo info = cityIDMap_.get( cityId );
        return info == null ? null : info.getCityName();
    }

    /**
     * 查询城市所处的省份
     *
     * @param cityId 城市ID
     * @return
     */
    public static int getCityProvinceID( int cityId )
    {
        CityInfo info = cityIDMap_.get( cityId );
        return info == null ? 0 : info.getProvinceId();
    }
    /**
     *
     * 查询城市所处的省份名称
     *
     * @param cityId 城市ID
     * @return
     */
    public static String getCityProvinceName( int cityId )
    {
        CityInfo info = cityIDMap_.get( cityId );
        return info == null ? null : info.getProvinceName();
    }
    /**
     * 查询城市名称，无城市时返回省份名称或全国
     * @param provId
     * @param cityId
     */
    public static String getCityName( int provId, int cityId )
    {
        // 设置城市名
        String cityName = getCityName( cityId );
        // A null or empty city name triggers the fallback, because the test negates
        // StringUtils.isNotEmpty.
        if ( !StringUtils.isNotEmpty( cityName ) ) {
            // 根据省ID设置默认省份名
            ProvinceInfo provinceInfo = getProvince( provId );
            if ( provinceInfo != null ) {
                cityName = provinceInfo.getProvinceName();
            } else {
                // 全城市的设定
                cityName = "全国";//获取所有
            }
        }
        return cityName;
    }

    /**
     * Returns the mutable map itself, which stays empty until init runs.
     */
    public static Map<String, String> getGearTypeMap() {
        return gearTypeMap_;
    }

    public static Map<String, String> getEngineTypeMap() {
        return engineTypeMap_;
    }
    public static String getProvinceIdByProvinceName(String name) {
        // Unlike the other lookups, an unknown name throws NullPointerException here, because get
        // returns null.
        return "" + provinceInfo.get(name).getProvinceId();
    }
}
