// Stand-in for the Baidu map SDK (not available here): there is no search service here, so it
// searches the places set with setPlaces (by the start command or a test): a city search matches
// the keyword in a place's name or address within the city, one page at a time. Results reach the
// listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private static volatile List<PoiInfo> places = Collections.emptyList();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Sets the places every search (and the reverse geocoder) answers from. */
    public static void setPlaces(List<PoiInfo> known) {
        places = new ArrayList<>(known);
    }

    public static List<PoiInfo> getPlaces() {
        return places;
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> matches = new ArrayList<>();
        for (PoiInfo poi : places) {
            boolean inCity = !option.cityLimit || option.city == null || option.city.isEmpty()
                    || (poi.city != null && (poi.city.startsWith(option.city) || option.city.startsWith(poi.city)));
            boolean hit = option.keyword != null && !option.keyword.isEmpty()
                    && ((poi.name != null && poi.name.contains(option.keyword))
                    || (poi.address != null && poi.address.contains(option.keyword)));
            if (inCity && hit) {
                matches.add(poi);
            }
        }
        final PoiResult result = new PoiResult();
        List<PoiInfo> page = page(matches, option.pageNum, option.pageCapacity);
        if (page.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.setAllPoi(page);
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    /** The entries of page {@code pageNum} (from 0) with {@code size} entries a page. */
    public static <T> List<T> page(List<T> all, int pageNum, int size) {
        int from = Math.max(0, pageNum) * Math.max(1, size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, size))));
    }

    public void destroy() {
        listener = null;
    }
}
