/*
 * Lists the categories that hold products. Unlike the Resp types, code here is a string and there
 * is no isSuccess helper.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 有商品的分类编号（"1"–"6"）；code "0" 为成功
 */
public class ProductCategory {
    private String code;
    private List<String> category;

    public String getCode() {
        return code;
    }

    public List<String> getCategory() {
        return category;
    }
}
