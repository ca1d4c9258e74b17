/*
 * An attraction with its id, name and the category numbers that have products there. All three
 * fields are mutable, and setCategory stores the list reference it is given.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 景点：category 为该景点有商品的分类编号
 */
public class Scenic {
    private String id;
    private String name;
    private List<String> category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getCategory() {
        return category;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }
}
