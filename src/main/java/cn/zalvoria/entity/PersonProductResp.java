/*
 * Carries one of the expert's own products for the edit screen as a single entity of strings and
 * string lists. Neither class has a setter, so the values are only what was put into the fields
 * when the response was filled, and callers read them through getters.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 达人自己的一个产品（编辑用）：images 为显示的地址，imageList 为保存时回传的 images[i]
 */
public class PersonProductResp extends Resp {
    private PersonProductEntity expertProduct;

    public PersonProductEntity getExpertProduct() {
        return expertProduct;
    }

    /**
     * Static nested, so it can be created without an enclosing response instance.
     */
    public static class PersonProductEntity {
        private String name;
        /**
         * Coordinates are kept as text, exactly as received, so callers must parse them before any
         * numeric use.
         */
        private String coord_x;
        private String coord_y;
        private String address;
        private String address_name;
        private String category;
        private String sub_category;
        private String pro_describe;
        /**
         * Both prices are strings here, unlike the Integer and int prices in ProductDetail.
         */
        private String price;
        private String base_price;
        private String money_explain;
        private String directions;
        private String returns;
        private String tel;
        private String website;
        /**
         * No list field has a default, so each one is null when the response leaves it out.
         */
        private List<String> feature;
        private List<String> images;
        private List<String> imageList;

        public String getName() {
            return name;
        }

        public String getCoord_x() {
            return coord_x;
        }

        public String getCoord_y() {
            return coord_y;
        }

        public String getAddress() {
            return address;
        }

        public String getAddress_name() {
            return address_name;
        }

        public String getCategory() {
            return category;
        }

        public String getSub_category() {
            return sub_category;
        }

        public String getPro_describe() {
            return pro_describe;
        }

        public String getPrice() {
            return price;
        }

        public String getBase_price() {
            return base_price;
        }

        public String getMoney_explain() {
            return money_explain;
        }

        public String getDirections() {
            return directions;
        }

        public String getReturns() {
            return returns;
        }

        public String getTel() {
            return tel;
        }

        public String getWebsite() {
            return website;
        }

        public List<String> getFeature() {
            return feature;
        }

        public List<String> getImages() {
            return images;
        }

        public List<String> getImageList() {
            return imageList;
        }
    }
}
