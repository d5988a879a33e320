/*
 * Keeps in-memory lists of car brands, colors, levels, sources, hot brands and sell-car cities,
 * plus one vehicle detection city entry, and fills each on first demand. The order is memory, then
 * a serialized DiskCache file under defaultPath, then a fresh source: DataLoader's built-in lists
 * for brands, or ICache.getInfoFromWeb for the rest. Fresh data is written back to disk on a
 * background thread. City data follows a separate path: the raw JSON string lives in
 * SharedPreferences, is refreshed by fetchCityData when the version, its age or its absence calls
 * for it, and is parsed into province and city lists for Data.updateCityData. init triggers the
 * city refresh and the background preloads once per process.
 */
package com.ralrevel.toc.helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.WorkerThread
import app.extensions.applySchedulers
import app.extensions.isEmptyText
import app.network.HttpRequestUtil
import com.privetor.activity.R
import com.privetor.data.BrandInfo
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.DiskCache
import com.privetor.data.ProvinceInfo
import com.privetor.data.TwoInfo
import com.privetor.util.JsonUtil
import com.privetor.util.ThreadUtils
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.cache.CarColorCache
import com.ralrevel.toc.data.cache.CarLevelCache
import com.ralrevel.toc.data.cache.CarSourceCache
import com.ralrevel.toc.data.cache.HotBrandCache
import com.ralrevel.toc.data.cache.ICache
import com.ralrevel.toc.data.cache.SellCarCityCache
import com.ralrevel.toc.data.cache.VehicleDetectionCityCache
import com.ralrevel.toc.module.car.AdvFilterActions
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionCityEntry
import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The object holds the Car300Application instance through the lazy context below.
 */
@SuppressLint("StaticFieldLeak")
object CacheHelper {
    private const val LOG_TAG = "CacheHelper"
    /**
     * 1000 * 3600 * 24 = 86,400,000 ms (24 hours). It limits both the age of disk cache files, by
     * their last-modified time, and the age of the city JSON saved in SharedPreferences.
     */
    private const val CACHE_EXPIRE_MILLIS = 1000 * 3600 * 24

    private var initialized = false

    /**
     * Cache strategy objects are built by their getters on first use and reused after that; each
     * supplies a disk key, a version and a web fetch.
     */
    private var cityCache: ICache<ArrayList<CityInfo>>? = null
    private var vehicleDetectionCityCache: ICache<VehicleDetectionCityEntry>? = null
    /**
     * Stays null until a fetch succeeds, so every call retries while it is null.
     */
    private var vehicleDetectionCityEntry: VehicleDetectionCityEntry? = null
    private var carSourceCache: ICache<ArrayList<TwoInfo>>? = null
    private var carColorCache: ICache<ArrayList<TwoInfo>>? = null
    private var carLevelCache: ICache<ArrayList<TwoInfo>>? = null
    private var hotBrandCache: ICache<ArrayList<BrandInfo>>? = null

    /**
     * Brands need two files, carBrands and brandInitials, and both must be present and pass
     * isInvalid for the brand cache version. Otherwise DataLoader's bundled brand list and
     * initials are copied, kept in memory and written back in the background. If that bundled list
     * is empty, nothing is stored and the current, empty list is returned.
     */
    @JvmStatic
    @WorkerThread
    fun getCarBrands(): List<BrandInfo>? {
        // Only a non-empty list counts as cached, so an empty one sends every call back to disk.
        if (carBrandsList.isNotEmpty()) return carBrandsList
        // 读本地缓存
        val carBrandsDiskCacheFile = File(defaultPath, "carBrands")
        val brandInitialsDiskCacheFile = File(defaultPath, "brandInitials")
        val carBrandsCache: DiskCache<java.util.ArrayList<BrandInfo>>? =
            readDiskCache(carBrandsDiskCacheFile)
        val brandInitialsCache: DiskCache<java.util.ArrayList<Any>>? =
            readDiskCache(brandInitialsDiskCacheFile)
        val cacheVersion = getCacheVersion()
        // The two files are accepted or rejected together so the initials always come from the
        // same cached state as the brand list.
        if (carBrandsCache == null
            || brandInitialsCache == null
            || carBrandsCache.isInvalid(cacheVersion)
            || brandInitialsCache.isInvalid(cacheVersion)
        ) {
            // 读取初始化缓存
            val carBrands = java.util.ArrayList<BrandInfo>(DataLoader.getInstance(context).carBrandList)
            if (carBrands.isNotEmpty()) {
                carBrandsList = carBrands
                val carBrandsDiskCache: DiskCache<java.util.ArrayList<BrandInfo>> =
                    DiskCache<java.util.ArrayList<BrandInfo>>(
                        cacheVersion,
                        carBrands
                    )
                val brandInitialsDiskCache: DiskCache<java.util.ArrayList<*>> =
                    DiskCache<java.util.ArrayList<*>>(
                        cacheVersion,
                        java.util.ArrayList<Any?>(DataLoader.getInstance(context).brandInitials)
                    )
                // The list is already in memory, so the return does not wait for these writes;
                // each write also resets the file's 24-hour age window.
                doAsync {
                    writeCacheFile(carBrandsDiskCache, carBrandsDiskCacheFile)
                    writeCacheFile(brandInitialsDiskCache, brandInitialsDiskCacheFile)
                }
            }
        } else {
            carBrandsList = carBrandsCache.data
            // The cast is unchecked, so a wrong element type only fails later, when an element is
            // used as a String.
            @Suppress("UNCHECKED_CAST")
            DataLoader.setBrandInitials(brandInitialsCache.data as List<String>)
        }
        return carBrandsList
    }

    /**
     * The Elvis fallback keeps the field non-null. Once it holds a non-empty list, later calls
     * touch neither disk nor network.
     */
    @JvmStatic
    @WorkerThread
    fun getCarColors(): List<TwoInfo>? {
        if (carColorCache == null) {
            carColorCache = CarColorCache(context)
        }
        carColorsList = getCachedOrFetch(carColorsList, carColorCache!!) ?: ArrayList()
        return carColorsList
    }

    /**
     * Same memory, disk, web order as getCarColors, backed by CarLevelCache.
     */
    @JvmStatic
    @WorkerThread
    fun getCarLevels(): List<TwoInfo>? {
        if (carLevelCache == null) {
            carLevelCache = CarLevelCache(context)
        }
        carLevelsList = getCachedOrFetch(carLevelsList, carLevelCache!!) ?: ArrayList()
        return carLevelsList
    }

    /**
     * Same memory, disk, web order as getCarColors, backed by CarSourceCache.
     */
    @JvmStatic
    @WorkerThread
    fun getCarSources(): List<TwoInfo>? {
        if (carSourceCache == null) {
            carSourceCache = CarSourceCache(context)
        }
        carSourcesList = getCachedOrFetch<ArrayList<TwoInfo>>(carSourcesList, carSourceCache!!) ?: ArrayList()
        return carSourcesList
    }

    /**
     * The context argument is used only the first time, to build the cache object. Unlike the list
     * getters, a null result is stored and returned as is.
     */
    @JvmStatic
    @WorkerThread
    fun getVehicleDetectionCity(context: Context): VehicleDetectionCityEntry? {
        if (vehicleDetectionCityCache == null) {
            vehicleDetectionCityCache = VehicleDetectionCityCache(context)
        }
        vehicleDetectionCityEntry = getCachedOrFetch(vehicleDetectionCityEntry, vehicleDetectionCityCache!!)
        return vehicleDetectionCityEntry
    }

    /**
     * Same memory, disk, web order as getCarColors, backed by HotBrandCache.
     */
    @JvmStatic
    @WorkerThread
    fun getHotBrands(): List<BrandInfo>? {
        if (hotBrandCache == null) {
            hotBrandCache = HotBrandCache(context)
        }
        hotBrandsList = getCachedOrFetch(hotBrandsList, hotBrandCache!!) ?: ArrayList()
        return hotBrandsList
    }

    /**
     * Returns whatever is in memory without loading, so it is empty until getCarLevels has run,
     * for example on init's background thread.
     */
    @JvmStatic
    fun getCarLevelsList(): ArrayList<TwoInfo> {
        return carLevelsList
    }

    /**
     * Same memory, disk, web order as getCarColors, backed by SellCarCityCache.
     */
    @JvmStatic
    @WorkerThread
    fun getSellCarCities(): List<CityInfo>? {
        if (cityCache == null) {
            cityCache = SellCarCityCache(context)
        }
        sellCarCitiesList = getCachedOrFetch(sellCarCitiesList, cityCache!!) ?: ArrayList()
        return sellCarCitiesList
    }

    /**
     * All lists start empty. The getters treat empty as "not loaded", and callers receive these
     * same instances, not copies.
     */
    private var carBrandsList: List<BrandInfo> = ArrayList()
    private var hotBrandsList = ArrayList<BrandInfo>()
    private var carSourcesList = ArrayList<TwoInfo>()
    private var carColorsList = ArrayList<TwoInfo>()
    private var carLevelsList = ArrayList<TwoInfo>()
    private var sellCarCitiesList = ArrayList<CityInfo>()

    /**
     * Like getCarLevelsList, it returns the memory list without loading it.
     */
    @JvmStatic
    fun getCarSourcesList(): ArrayList<TwoInfo> {
        return carSourcesList
    }

    /**
     * Prefers the JSON saved by fetchCityData and falls back to the bundled raw resource. The
     * parse result is ignored, so on a parse error Data receives whatever provinces and cities
     * were added before the error.
     */
    private fun loadCityData() {
        val s = System.currentTimeMillis()
        val provinceList = ArrayList<ProvinceInfo>()
        val cityList = ArrayList<CityInfo>()
        var fromInnerJson = false
        var cityJson = cacheSp.getString("city_json", null)
        if (cityJson.isEmptyText()) {
            fromInnerJson = true
            cityJson = readCityJsonFromRaw()
        }
        parseCityJson(cityJson!!, provinceList, cityList)
        Data.updateCityData(provinceList, cityList)
        // Because of the if-expression, the elapsed time is only appended to the cache message.
        Log.i(LOG_TAG, "Load city form " + if (fromInnerJson) {
            "app inner json"
        } else "cache, time:${System.currentTimeMillis() - s}")
    }

    /**
     * Decodes the raw city_info resource as UTF-8 and returns an empty string on IOException.
     */
    private fun readCityJsonFromRaw(): String {
        try {
            return context.resources.openRawResource(R.raw.city_info)
                .use { inputStream -> String(inputStream.readBytes(), Charsets.UTF_8) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 服务器版本号缺失或更新、本地缓存超过一天、本地无缓存时，需要更新城市数据
     */
    fun shouldUpdateCity(): Boolean {
        // 读取服务器版本号
        val onlineInfo = DataLoader.getOnlineInfo();
        // -1 means the server version is unknown, either because online info or its field is
        // missing.
        val serverVersion = onlineInfo?.cache_version?.city_selector ?: -1L
        // The local value is read before the new one is stored, so the comparison is against the
        // previous version.
        val localVersion = cacheSp.getLong("city_version", -1)
        // The version is recorded before any download. On the next call with the same server
        // version, validVersion is false, and only the age or absence of the JSON can trigger a
        // refresh.
        if (serverVersion > -1) {
            cacheSp.edit().putLong("city_version", serverVersion).apply()
        }
        // 未取得服务器版本号，或服务器版本号比本地新
        val validVersion = serverVersion == -1L || serverVersion > localVersion
        // 本地缓存时间过期
        val isOverdue = cacheSp.getLong("city_json_time", -1) + CACHE_EXPIRE_MILLIS < System.currentTimeMillis()
        // 本地未保存数据
        val isSaveData = cacheSp.getString("city_json", null).isEmptyText()
        // Example: server 5, local 5, JSON saved 2 hours ago and present, so the result is false.
        // A server value of -1 always gives true.
        if (validVersion || isOverdue || isSaveData) return true
        return false
    }

    fun fetchCityData() {
        if (!shouldUpdateCity()) return // 不需要刷新
        Log.i(LOG_TAG, "should update city cache")
        // Requests the city selector endpoint with no parameters and passes on only the "data"
        // field of the response.
        HttpRequestUtil.getObservable(
            false,
            HttpRequestUtil.TYPE_DEFAULT,
            DataLoader.getOpenURL() + "api/util/citySelector",
            HashMap()
        ).applySchedulers()
            .map { jsonObject -> JsonUtil.getString(jsonObject.toString(), "data") }
            .subscribe({ json ->
                val provinceList = ArrayList<ProvinceInfo>()
                val cityList = ArrayList<CityInfo>()
                // A parse failure or a result with no cities leaves both Data and the saved JSON
                // unchanged.
                if (!parseCityJson(json, provinceList, cityList) || cityList.isEmpty()) return@subscribe
                Data.updateCityData(provinceList, cityList)

                // Saving the time together with the JSON restarts the 24-hour check in
                // shouldUpdateCity.
                cacheSp.edit().putString("city_json", json)
                    .putLong("city_json_time", System.currentTimeMillis()).apply()
                Log.i(LOG_TAG, "city cache update success")
            }, {
                // Network errors are only printed; the existing city data stays in use.
                it.printStackTrace()
            })
    }

    /**
     * Expects "initial" to be an array of keys into "provinces", each key mapping to an array of
     * provinces with a city_list. Results are appended to the caller's lists, and each province
     * also gets its own cityList. Returns false only on JSONException.
     */
    private fun parseCityJson(
        json: String,
        provinceList: MutableList<ProvinceInfo>,
        cityList: MutableList<CityInfo>
    ): Boolean {
        try {
            val root = JSONObject(json)
            val initialList = root.optJSONArray("initial")
            val provinceJson = root.optJSONObject("provinces")
            val size = initialList.length()
            for (i in 0 until size) {
                val initial = initialList.optString(i)
                val array = provinceJson.optJSONArray(initial)
                val s = array.length()
                for (j in 0 until s) {
                    val provinceObj = array.optJSONObject(j)

                    val province = ProvinceInfo()
                    province.provinceId = provinceObj.optInt("prov_id")
                    province.provinceName = provinceObj.optString("prov_name").trim()
                    province.sld = provinceObj.optString("initial").trim()

                    provinceList.add(province)

                    val cities = provinceObj.optJSONArray("city_list")
                    val cityInfoList = ArrayList<CityInfo>()
                    for (k in 0 until cities.length()) {
                        val cityObj = cities.optJSONObject(k)

                        val cityInfo = CityInfo()
                        cityInfo.cityName =
                            cityObj.optString("city_name").trim().let { if ("吉林" == it) "吉林市" else it // 城市名“吉林”补上“市”后缀
                        }
                        cityInfo.id = cityObj.optInt("city_id")
                        cityInfo.initial = cityObj.optString("initial").trim()
                        cityInfo.plate_prefix = cityObj.optString("all_plate_prefix").trim()
                        // Each city carries its province's id and name, so it can be used without
                        // a lookup in the province list.
                        cityInfo.provinceId = province.provinceId
                        cityInfo.provinceName = province.provinceName

                        cityList.add(cityInfo)
                        cityInfoList.add(cityInfo)
                    }

                    province.cityList = cityInfoList
                }
            }
            return true
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Because of type erasure, the checked cast to DiskCache happens here. A file holding another
     * class throws ClassCastException and is deleted so the next write replaces it.
     */
    private fun <T : Serializable> readDiskCache(file: File): DiskCache<T>? {
        try {
            return readObjectFile(file)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            deleteCacheFile(file)
            return null
        }
    }

    private fun deleteCacheFile(file: File) {
        if (file.delete()) {
            Log.i(LOG_TAG, "delete cache, path: " + file.absolutePath)
        }
    }

    /**
     * Returns null for a missing path or a directory. It also deletes and ignores files with a
     * future last-modified time or an age over 24 hours, and files that fail with IOException.
     * Example: a file modified 25 hours ago gives 90,000,000 > 86,400,000, so it is deleted.
     */
    private fun <T : Serializable> readObjectFile(file: File): T? {
        if (!file.exists()) {
            Log.i(LOG_TAG, "load path: " + file.absolutePath + " un exists")
            return null
        }
        if (file.isDirectory) {
            Log.i(LOG_TAG, "load path: " + file.absolutePath + " is directory")
            return null
        }
        // expires if older than 24 hours
        val timeGap = System.currentTimeMillis() - file.lastModified()
        if (timeGap <= 0 || timeGap > CACHE_EXPIRE_MILLIS) {
            file.delete()
            Log.i(LOG_TAG, "cache Invalid, path: " + file.absolutePath)
            return null
        }
        try {
            ObjectInputStream(FileInputStream(file)).use { iris ->
                val `object` = iris.readObject() as? T
                Log.i(LOG_TAG, "load Cache, path: " + file.absolutePath)
                return `object`
            }
        } catch (e: IOException) {
            e.printStackTrace()
            deleteCacheFile(file)
            return null
        }
    }

    /**
     * Uses the brand entry of the server cache versions; -1 when online info is missing.
     */
    private fun getCacheVersion(): Long {
        val onlineInfo = DataLoader.getOnlineInfo()
        return onlineInfo?.cache_version?.brand ?: -1
    }

    /**
     * Creates the parent directories and the file when needed, and overwrites existing content. A
     * failure is only printed, so the caller never knows whether the write succeeded.
     */
    private fun writeCacheFile(`object`: Serializable?, file: File) {
        if (`object` == null) {
            return
        }
        try {
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            if (file.isDirectory) {
                Log.i(LOG_TAG, "save path: " + file.absolutePath + " isDirectory")
                return
            }
            ObjectOutputStream(FileOutputStream(file)).use { iris ->
                iris.writeObject(`object`)
                Log.i(LOG_TAG, "save Cache, path: " + file.absolutePath)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the data to disk in the background under the cache's key and current version; the
     * in-memory lists are not touched.
     */
    fun <T : Serializable> putCache(data: T, cacheData: ICache<T>) {
        val file = File(defaultPath, cacheData.getCacheKey())
        val diskCache = DiskCache<T>(cacheData.getCacheNewVersion(), data)
        doAsync { writeCacheFile(diskCache, file) }
    }

    /**
     * 优先使用内存数据，其次读取磁盘缓存，若无/过期，则通过 [ICache.getInfoFromWeb] 获取，获取到数据后异步缓存至磁盘
     * @param defValue 既是默认值也是内存缓存目标
     * @return 若当前缓存为空，则返回新的，否则返回原有缓存
     */
    fun <T : Serializable> getCachedOrFetch(defValue: T?, cacheData: ICache<T>): T? {
        // A collection counts as a hit only when non-empty; any other type counts as a hit when
        // non-null.
        if (defValue is Collection<*>) {
            if (!defValue.isNullOrEmpty()) return defValue
        } else {
            if (defValue != null) return defValue
        }
        // 数据为空继续读数据
        val file = File(defaultPath, cacheData.getCacheKey())
        // The version is read before the web fetch, and the same value is stored with the new
        // data.
        val newVersion = cacheData.getCacheNewVersion()
        val diskCache = readDiskCache<T>(file)
        if (diskCache != null && !diskCache.isInvalid(newVersion)) {
            return diskCache.data
        }
        // The fetch runs synchronously on the calling thread.
        val newData: T? = cacheData.getInfoFromWeb()
        if (newData == null)  {
            return defValue
        }
        // Null or empty results are not written, so the next call tries the network again.
        if (newData is Collection<*> && newData.isEmpty()) {
            return defValue
        }
        val newDiskCache = DiskCache(newVersion, newData)
        doAsync {
            writeCacheFile(newDiskCache, file)
        }

        return newData
    }

    /**
     * 仅做磁盘缓存(过期)查询
     * 若无/过期，则读取默认值
     * @param defValue 既是默认值也是内存缓存目标
     * @return 若当前缓存为空，则返回新的，否则返回原有缓存
     */
    fun <T : Serializable> getCachedOrNull(defValue: T?, cacheData: ICache<T>): T? {
        // Same memory and disk checks as getCachedOrFetch, but with no network fallback.
        if (defValue is Collection<*>) {
            if (!defValue.isNullOrEmpty()) return defValue
        } else {
            if (defValue != null) return defValue
        }
        // 数据为空继续读数据
        val file = File(defaultPath, cacheData.getCacheKey())
        val newVersion = cacheData.getCacheNewVersion()
        val diskCache = readDiskCache<T>(file)
        if (diskCache != null && !diskCache.isInvalid(newVersion)) {
            return diskCache.data
        }
        return defValue
    }

    /**
     * 初始化缓存
     *
     * 1, 按需从网络刷新城市数据
     * 2, 开启线程，预加载车辆颜色、来源、级别数据
     */
    fun init() {
        // Repeated calls are no-ops after the first.
        if (initialized) {
            return
        }
        initialized = true
        // fetchCityData performs its update check on the calling thread; only the request itself
        // is asynchronous.
        fetchCityData()
        // Each preload runs on its own ThreadUtils task and fills the memory lists that
        // getCarLevelsList and getCarSourcesList read.
        ThreadUtils.execute { getCarColors() }
        ThreadUtils.execute { getCarSources() }
        ThreadUtils.execute { getCarLevels() }
        HighlightConfigHolder.preload()
        AdvFilterActions.refreshCacheVersion()
    }

    /**
     * 加载城市切换缓存
     */
    fun loadCityCache() {
        loadCityData()
    }

    /**
     * Holds the city_json, city_json_time and city_version keys used by the city methods.
     */
    private val cacheSp: SharedPreferences by lazy {
        context.getSharedPreferences("car300_sp_cache", Context.MODE_PRIVATE)
    }

    /**
     * Directory for every disk cache file: the ICache keys plus carBrands and brandInitials.
     */
    val defaultPath: File by lazy {
        File(context.cacheDir, "car300_disk_cache")
    }

    private val context: Car300Application by lazy {
        Car300Application.getInstance()
    }
}
