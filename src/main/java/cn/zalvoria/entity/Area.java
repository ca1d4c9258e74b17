/*
 * Models the province, city and district tree, and flattens it into the name lists and nested name
 * maps used by a three-level picker. Each static helper walks the tree in list order.
 * LinkedHashMap keeps that order, so map keys come out in the same order as the input list.
 */
package cn.zalvoria.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省、市、区三级地区
 */
public class Area {
    private String province_id;
    private String province_name;
    private List<City> citys;

    public String getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public List<City> getCitys() {
        return citys;
    }

    public static class City {
        private String city_id;
        private String city_name;
        private List<District> districts;

        public String getCity_id() {
            return city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public List<District> getDistricts() {
            return districts;
        }
    }

    public static class District {
        private String district_id;
        private String district_name;

        public String getDistrict_id() {
            return district_id;
        }

        public String getDistrict_name() {
            return district_name;
        }
    }

    /** 省名列表 */
    public static List<String> getProvinceValueData(List<Area> areas) {
        // One entry per province in input order, so index i of the result lines up with
        // areas.get(i).
        List<String> list = new ArrayList<String>();
        for (Area area : areas) {
            list.add(area.province_name);
        }
        return list;
    }

    /** 省名 → 市名列表 */
    public static Map<String, List<String>> getAreaValueData(List<Area> areas) {
        // Provinces keep their input order. If two provinces share a name, they collapse into one
        // key, and the later city list replaces the earlier one.
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        for (Area area : areas) {
            List<String> list = new ArrayList<String>();
            // citys must be non-null; a province without a city list throws NullPointerException
            // here.
            for (City city : area.citys) {
                list.add(city.city_name);
            }
            map.put(area.province_name, list);
        }
        return map;
    }

    /** 省名 → 市名 → 区名列表 */
    public static Map<String, Map<String, List<String>>> getCitiesValueData(List<Area> areas) {
        // Example: a province P with city C holding districts D1 and D2 yields {P: {C: [D1, D2]}}.
        Map<String, Map<String, List<String>>> map = new LinkedHashMap<String, Map<String, List<String>>>();
        for (Area area : areas) {
            Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
            for (City city : area.citys) {
                List<String> list = new ArrayList<String>();
                for (District district : city.districts) {
                    list.add(district.district_name);
                }
                // Two cities with the same name in one province keep only the later district list.
                cities.put(city.city_name, list);
            }
            map.put(area.province_name, cities);
        }
        return map;
    }
}
