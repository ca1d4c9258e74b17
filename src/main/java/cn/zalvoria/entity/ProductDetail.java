/*
 * Holds the full detail of a main or a child product as one flat set of fields read through
 * getters. It implements Serializable, so an instance can be written through Java serialization as
 * long as its lists can be.
 */
package cn.zalvoria.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 产品详情（主产品、子产品）
 */
public class ProductDetail implements Serializable {
    /**
     * Identity and category are boxed Integers, so they read as null when the response omits them.
     */
    private Integer pro_id;
    private Integer category;
    private String name;
    private String url;
    private List<String> images;
    private List<String> feature;
    /**
     * price is a nullable Integer, so check it for null before unboxing it. base_price is a
     * primitive int and reads as 0 when it is missing.
     */
    private Integer price;
    private int base_price;
    private String tel;
    private String status;
    private String pro_describe;
    private String money_explain;
    private String instructions;
    private String directions;
    private String returns;
    private String introduction;
    private String expert_id;
    /**
     * Reads as false when the field is absent.
     */
    private boolean hasIdCard;
    /**
     * min_num and max_num both default to 0 when missing. Nothing here enforces any order between
     * them.
     */
    private int min_num;
    private int max_num;

    public Integer getPro_id() {
        return pro_id;
    }

    public Integer getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getFeature() {
        return feature;
    }

    public Integer getPrice() {
        return price;
    }

    public int getBase_price() {
        return base_price;
    }

    public String getTel() {
        return tel;
    }

    public String getStatus() {
        return status;
    }

    public String getPro_describe() {
        return pro_describe;
    }

    public String getMoney_explain() {
        return money_explain;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getDirections() {
        return directions;
    }

    public String getReturns() {
        return returns;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getExpert_id() {
        return expert_id;
    }

    public boolean isHasIdCard() {
        return hasIdCard;
    }

    public int getMin_num() {
        return min_num;
    }

    public int getMax_num() {
        return max_num;
    }
}
