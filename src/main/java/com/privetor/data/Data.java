/*
 * Keeps process-wide static lookup tables of provinces and cities and answers name, ID and
 * parent-province queries against them. updateCityData is the only writer of the province and city
 * tables: it refills the shared lists and rebuilds the by-name and by-ID maps, and until it runs
 * the lookups find nothing. The getters hand out the live lists and maps, so callers see later
 * refreshes in place, and any change a caller makes alters the shared state.
 */
package com.privetor.data;

import androidx.annotation.Nullable;

import com.privetor.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

    private static List<ProvinceInfo> provinceList_ = new ArrayList<>();// 省份信息
    private static Map<String, ProvinceInfo> provinceInfo = new HashMap<>();
    private static Map<Integer, ProvinceInfo> provinceIDInfo = new HashMap<>();
    private static List<CityInfo> cityList_ = new ArrayList<>(); //城市信息
    private static Map<String,CityInfo> cityMap_ = new HashMap<>();
    private static Map<Integer,CityInfo> cityIDMap_ = new HashMap<>();
    private static Map<String, String> gearTypeMap_ = new HashMap<String, String>();// 档位信息
    private static Map<String, String> engineTypeMap_ = new HashMap<String, String>();// 发动机信息.


    public static List<CityInfo> getCities() {
        return cityList_;
    }


    /**
     * 获取主维度 和第二维度数据
     *
     * @param cityorProName 省或者市的名称，为空时都返回"0"
     */
    public static TwoInfo getCityAndProvId(String cityorProName) {
        // Every outcome starts from "0"/"0". A city name sets attach to the city's id and main to
        // its province id via cityIDMap_, so city 101 in province 10 gives main "10" and attach
        // "101". A province name sets main to the province id and keeps attach "0". An unknown
        // name leaves both at "0". City names are tried first, so a name present in both maps
        // resolves as a city.
        TwoInfo twoinfo = new TwoInfo();
        twoinfo.setAttach("0");
        twoinfo.setMain("0");
        if (AppUtils.isBlank(cityorProName)) {
            return twoinfo;
        }
        CityInfo city = cityMap_.get(cityorProName);
        if (city != null) {
            twoinfo.setAttach(city.getId() + "");// 二级目标id
            twoinfo.setMain(getCityProvinceID(city.getId()) + ""); // 所属省份
            return twoinfo;
        }

        ProvinceInfo province = provinceInfo.get(cityorProName);
        if (province != null) {
            twoinfo.setMain(province.getProvinceId() + ""); // 直辖市或特别行政区的主维度还是所属省份
            twoinfo.setAttach("0"); // 二级职位为0
        }
        return twoinfo;
    }

    public static int getCityID(String cityName) {
        CityInfo city = cityMap_.get(cityName);
        if (city == null) {
            return 0;
        }
        return city.getId();
    }

    /**
     * 根据城市名获取城市信息
     *
     * @param key 城市名
     */
    @Nullable
    public static CityInfo getCityInfo(String key) {
        if (key == null) {
            return null;
        }
        CityInfo city = cityMap_.get(key);
        if (city != null) {
            return city;
        }
        // Fallback scan for cities that are in cityList_ but have no entry in cityMap_, such as
        // ones added through the list returned by getCities; the first name match wins.
        for (CityInfo cityInfo : cityList_) {
            if (key.equals(cityInfo.getCityName())) {
                return cityInfo;
            }
        }
        return null;
    }

    /**
     * 根据城市ID获取城市名
     *
     * @param cityId 城市ID
     * @return 城市名
     */
    public static String getCityName(int cityId) {
        CityInfo city_ = cityIDMap_.get(cityId);
        if (city_ == null) {
            return null;
        } else {
            return city_.getCityName();
        }
    }

    /**
     * 根据城市ID获取省份ID
     *
     * @param cityId 城市ID
     * @return 省份ID
     */
    public static int getCityProvinceID(int cityId) {
        CityInfo city_ = cityIDMap_.get(cityId);
        if (city_ == null) {
            return 0;
        } else {
            return city_.getProvinceId();
        }
    }

    /**
     * 根据城市获取省份名
     *
     * @param id city id
     */
    public static String getCityProvinceName(int id) {
        CityInfo city_ = cityIDMap_.get(id);
        if (city_ == null) {
            return null;
        }
        return city_.getProvinceName();
    }

    public static Map<String, String> getEngineTypeMap() {
        return engineTypeMap_;
    }

    public static Map<String, String> getGearTypeMap() {
        return gearTypeMap_;
    }

    /**
     * 根据城市名获取其省份ID
     *
     * @param cityName 城市名
     * @return 省份ID
     */
    public static int getProvId(String cityName) {
        CityInfo city_ = cityMap_.get(cityName);
        ProvinceInfo province = null;
        if (city_ != null) { //普通城市和自治州的情况
            return city_.getProvinceId();
        }
        else {
            //直辖市
            province = provinceInfo.get(cityName);
            if (province != null) {
                return province.getProvinceId();
            }
        }
        return 0;
    }

    public static ProvinceInfo getProvince(int provinceId) {
        return provinceIDInfo.get(provinceId);
    }

    /**
     * The name must already have been loaded by updateCityData, because the lookup result is
     * dereferenced without a null check and an unknown name throws NullPointerException.
     */
    public static String getProvinceIdByProvinceName(String main) {
        return provinceInfo.get(main).getProvinceId() + "";
    }


    /**
     * Unlike getCityName(int), an unknown ID gives an empty string rather than null.
     */
    public static String getProvinceName(int provinceId) {
        ProvinceInfo provinceInfo = provinceIDInfo.get(provinceId);
        if (provinceInfo != null) {
            return provinceInfo.getProvinceName();
        } else {
            return "";
        }
    }

    /**
     * 获取所有省份信息
     *
     * @return List<ProvinceInfo>
     */
    public static List<ProvinceInfo> getProvinces() {
        return provinceList_;
    }


    /**
     * 卖车时通过选择的城市名称获取城市id
     *
     * @param cityName 城市名
     */
    public static int getSellCarCityID(String cityName) {
        // Rewrites this one bare name to its city-suffixed form before the lookup, so it resolves
        // against cityMap_ instead of returning 0.
        if (("吉林").equals(cityName)) {
            cityName = "吉林市";
        }
        return getCityID(cityName);
    }

    /**
     * 修改城市和省份的信息
     * @param proinfos 省份列表
     * @param cities 城市列表
     */
    public synchronized static void updateCityData(List<ProvinceInfo> proinfos ,List<CityInfo> cities) {
        // The lists are cleared and refilled in place rather than replaced, so references already
        // obtained from getCities or getProvinces stay valid. When names or IDs repeat, the later
        // entry overwrites the earlier one in the maps, while the list keeps both. Only this
        // method is synchronized, so concurrent refreshes run one after another.
        provinceList_.clear();
        provinceList_.addAll(proinfos);
        provinceIDInfo.clear();
        provinceInfo.clear();
        for (ProvinceInfo province : provinceList_) {
            provinceIDInfo.put(province.getProvinceId(), province);
            provinceInfo.put(province.getProvinceName(), province);
        }
        cityList_.clear();
        cityList_.addAll(cities);
        cityIDMap_.clear();
        cityMap_.clear();
        for (CityInfo city : cityList_) {
            cityIDMap_.put(city.getId(), city);
            cityMap_.put(city.getCityName(), city);
        }
    }

    /**
     * 城市名为空时返回省份名，都没有时返回"全国"
     */
    public static String getCityName(int provinceId, int cityId) {
        // Example: with cityId 0 not loaded and provinceId 10 loaded, the result is that
        // province's name; when neither is found, the result is the nationwide label.
        String s = getCityName(cityId);
        if (AppUtils.isNotEmpty(s)) {
            return s;
        }
        ProvinceInfo province = getProvince(provinceId);
        if (province != null) {
            return province.getProvinceName();
        }
        return "全国";
    }

}
