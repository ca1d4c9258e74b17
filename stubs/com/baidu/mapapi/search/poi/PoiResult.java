// Stand-in for Baidu map search's result page.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois;
    }

    /** The places of this page, null when none matched. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
