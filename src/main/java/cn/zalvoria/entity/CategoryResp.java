/*
 * Two-level product category tree, with static helpers that flatten it into a list of first-level
 * names and a map from each name to its subcategory names, for a two-column picker. WCache stores
 * a list of these categories as JSON, and its getShowCategory uses that list to turn ids into
 * names.
 */
package cn.zalvoria.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品分类树：一级分类及其二级分类
 */
public class CategoryResp extends Resp {
    private List<Categories> category;

    public List<Categories> getCategory() {
        return category;
    }

    /**
     * Declared static, so instances need no enclosing CategoryResp; WCache parses plain lists of
     * this type straight from JSON.
     */
    public static class Categories {
        private String id;
        private String name;
        private List<Sub_category> sub_category;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Sub_category> getSub_category() {
            return sub_category;
        }

        public static class Sub_category {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }

    /** 一级分类名列表 */
    public static List<String> getProvinceValueData(List<Categories> categories) {
        // Same order as the input, so a picker index maps back to categories.get(index).
        List<String> list = new ArrayList<String>();
        for (Categories category : categories) {
            list.add(category.name);
        }
        return list;
    }

    /** 一级分类名 → 二级分类名列表 */
    public static Map<String, List<String>> getAreaValueData(List<Categories> categories) {
        // Keys keep input order. Categories that share a name merge into one key, and the last
        // list wins. sub_category must not be null.
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        for (Categories category : categories) {
            List<String> list = new ArrayList<String>();
            // Example: a category A with subcategories X and Y gives {A: [X, Y]}.
            for (Categories.Sub_category sub : category.sub_category) {
                list.add(sub.name);
            }
            map.put(category.name, list);
        }
        return map;
    }
}
