// Stand-in for Baidu map's place search, which can't be had here: searches the place list shipped in
// stubs/com/baidu/places.json (or the file named by -Dbaidu.places) for places of the city whose name or
// address holds the keyword, and answers one page of them on the main thread, as the SDK's callback does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {
    private static List<PoiInfo> places;
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        String city = option.city == null ? "" : option.city.replaceFirst("市$", "");
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        for (PoiInfo p : places()) {
            if (!keyword.isEmpty() && p.city.replaceFirst("市$", "").equals(city)
                    && (p.name.contains(keyword) || p.address.contains(keyword))) found.add(p);
        }
        int from = Math.max(0, (option.pageNum - 1) * option.pageCapacity);
        List<PoiInfo> page = from < found.size()
                ? new ArrayList<>(found.subList(from, Math.min(found.size(), from + option.pageCapacity))) : null;
        final PoiResult result = new PoiResult(page);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    private static synchronized List<PoiInfo> places() {
        if (places == null) {
            try {
                String json = new String(Files.readAllBytes(Paths.get(System.getProperty("baidu.places",
                        "stubs/com/baidu/places.json"))), StandardCharsets.UTF_8);
                places = Arrays.asList(new Gson().fromJson(json, PoiInfo[].class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return places;
    }
}
