/*
 * Holds product lists returned by several endpoints. One field is filled by the category,
 * recommendation and attraction queries, and the other by search, so callers must read the field
 * their endpoint fills. Each entry is mostly read-only, but four values have setters so list code
 * can adjust them after parsing.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 商品列表：product（分类、推荐、景点商品），products（搜索结果）
 */
public class ProductResp extends Resp {
    private List<Product> product;
    private List<Product> products;

    public List<Product> getProduct() {
        return product;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * 一件商品；expert_id 为 0 是平台商品，status "20" 为已下架
     */
    public static class Product {
        private String pro_id;
        private String name;
        private String url;
        private String status;
        /**
         * price is a nullable Integer, so unboxing it throws when the response leaves it out.
         * setPrice can overwrite it locally.
         */
        private Integer price;
        /**
         * scenic_id and expert_id are primitives, so a missing value reads as 0. For expert_id
         * that reads the same as a platform product.
         */
        private int scenic_id;
        private String scenic_name;
        private int expert_id;
        private boolean is_package;
        private boolean hasIdCard;
        /**
         * joinStore and is_delete default to false and cate defaults to null. Their setters let
         * the calling code change them in place on an entry already in the list.
         */
        private boolean joinStore;
        private boolean is_delete;
        private List<String> feature;
        private String cate;

        public String getPro_id() {
            return pro_id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getStatus() {
            return status;
        }

        public Integer getPrice() {
            return price;
        }

        public void setPrice(Integer price) {
            this.price = price;
        }

        public int getScenic_id() {
            return scenic_id;
        }

        public String getScenic_name() {
            return scenic_name;
        }

        public int getExpert_id() {
            return expert_id;
        }

        public boolean isIs_package() {
            return is_package;
        }

        public boolean isHasIdCard() {
            return hasIdCard;
        }

        public boolean isJoinStore() {
            return joinStore;
        }

        public void setJoinStore(boolean joinStore) {
            this.joinStore = joinStore;
        }

        public boolean isIs_delete() {
            return is_delete;
        }

        public void setIs_delete(boolean is_delete) {
            this.is_delete = is_delete;
        }

        public List<String> getFeature() {
            return feature;
        }

        public String getCate() {
            return cate;
        }

        public void setCate(String cate) {
            this.cate = cate;
        }
    }
}
