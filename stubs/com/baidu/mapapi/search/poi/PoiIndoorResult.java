// Stand-in for Baidu map search's indoor result (never produced here: the app asks for no indoor search).
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
