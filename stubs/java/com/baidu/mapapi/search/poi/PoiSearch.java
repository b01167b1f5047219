/*
 * Stand-in for the Baidu search SDK's place search (not served by any registry). A search in a
 * city answers, on the main thread, with the places of the places data file (see Places) in that
 * city whose name or address contains the keyword, case ignored. City names match with or
 * without a trailing 市; an empty city matches every city. The result holds the requested page,
 * or no list and RESULT_NOT_FOUND when that page is empty.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        final PoiResult result = search(option);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static PoiResult search(PoiCitySearchOption option) {
        String city = cityKey(option.city);
        String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase(Locale.ROOT);
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : Places.all()) {
            boolean inCity = city.isEmpty() || city.equals(cityKey(poi.city));
            if (inCity && (contains(poi.name, keyword) || contains(poi.address, keyword))) {
                found.add(poi);
            }
        }
        int from = Math.max(0, option.pageNum) * Math.max(0, option.pageCapacity);
        int to = Math.min(found.size(), from + Math.max(0, option.pageCapacity));
        if (from >= to) {
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        return new PoiResult(SearchResult.ERRORNO.NO_ERROR, new ArrayList<>(found.subList(from, to)));
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    private static String cityKey(String city) {
        String key = city == null ? "" : city.trim().toLowerCase(Locale.ROOT);
        return key.endsWith("市") ? key.substring(0, key.length() - 1) : key;
    }
}
