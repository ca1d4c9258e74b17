// Stand-in for Baidu map search's place detail result (never produced here: the app asks for no details).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
