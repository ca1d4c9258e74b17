/*
 * Holds app-wide cached data behind static accessors. The logged-in expert and the category tree
 * are read back from SPUtils as JSON on each call. The area tree is parsed once from a raw
 * resource and kept in a static field. The travel agency list is a single shared list. The getShow
 * methods turn ids into display strings by walking the area and category trees.
 */
package cn.zalvoria.constant;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.entity.Area;
import cn.zalvoria.entity.CategoryResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Travel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 本地缓存的数据
 */
public final class WCache {
    /**
     * Null until the first getAreas call; from then on, that one parsed list is returned.
     */
    private static List<Area> areas;
    /**
     * The field is final, so it always points to this one list; callers fill or clear it in place
     * through getCahceTravel.
     */
    private static final List<Travel> travels = new ArrayList<>();

    /** 登录的专家，未登录时为 null */
    public static Expert getCacheExpert() {
        // A new object is parsed from the stored JSON on each call, so edits to it stay in memory
        // until the JSON is written back.
        return GsonHelper.parseObject(SPUtils.getString("expert_data"), Expert.class);
    }

    /** 旅行社列表（CompanyChooseActivity 加载后填入），未缓存时为空 */
    public static List<Travel> getCahceTravel() {
        return travels;
    }

    /** 地区数据（res/raw/area.json），首次读取后缓存 */
    public static List<Area> getAreas() {
        if (areas == null) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // resource as one string; try-with-resources closes the scanner and its stream.
            try (Scanner in = new Scanner(GlobalContext.getInstance().getResources().openRawResource(R.raw.area), "UTF-8")) {
                areas = GsonHelper.parseObject(in.useDelimiter("\\A").next(), new TypeToken<List<Area>>() {
                }.getType());
            }
        }
        return areas;
    }

    /** "省.市"，省未知时为 "" */
    public static String getShowArea(String provinceId, String cityId) {
        return getShowArea(provinceId, cityId, "");
    }

    /** "省.市.区"，未知的市、区不显示，省未知时为 "" */
    public static String getShowArea(String provinceId, String cityId, String districtId) {
        // The first province whose id equals provinceId ends the search, even when no city
        // matches; a null provinceId matches nothing and returns "". For example, a known province
        // with an unknown cityId gives just the province name.
        for (Area area : getAreas()) {
            if (!area.getProvince_id().equals(provinceId)) continue;
            String show = area.getProvince_name();
            for (Area.City city : area.getCitys()) {
                if (!city.getCity_id().equals(cityId)) continue;
                show += "." + city.getCity_name();
                for (Area.District district : city.getDistricts()) {
                    // Districts are searched only inside the matching city, so a districtId that
                    // matches none adds nothing to the result.
                    if (district.getDistrict_id().equals(districtId)) show += "." + district.getDistrict_name();
                }
            }
            return show;
        }
        return "";
    }

    /** 产品分类树（CategoryPopupWindow 加载后存入），未缓存时为空 */
    public static List<CategoryResp.Categories> getCacheCategory() {
        // Read and parsed from SPUtils on each call; when parsing gives null, an empty list is
        // returned instead, so callers can loop over the result without a null check.
        List<CategoryResp.Categories> categories = GsonHelper.parseObject(SPUtils.getString("category_data"),
                new TypeToken<List<CategoryResp.Categories>>() {
                }.getType());
        return categories == null ? new ArrayList<CategoryResp.Categories>() : categories;
    }

    public static void setCacheCategory(List<CategoryResp.Categories> categories) {
        SPUtils.put("category_data", GsonHelper.toJson(categories));
    }

    /** "一级     二级"（与分类选择界面显示的相同），分类未知时为 "" */
    public static String getShowCategory(String categoryId, String subCategoryId) {
        for (CategoryResp.Categories category : getCacheCategory()) {
            if (!category.getId().equals(categoryId)) continue;
            for (CategoryResp.Categories.Sub_category sub : category.getSub_category()) {
                // The two names are joined by five spaces. A subcategory id that matches nothing
                // falls through to the first-level name alone.
                if (sub.getId().equals(subCategoryId)) return category.getName() + "     " + sub.getName();
            }
            return category.getName();
        }
        return "";
    }
}
