/*
 * Shopping cart response: a list of cart lines, each giving a product's id, name, price, quantity,
 * end date, thumbnail and poi_id, all as strings.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 购物车
 */
public class CartResp extends Resp {
    private List<Cart> product;

    public List<Cart> getProduct() {
        return product;
    }

    /**
     * A non-static inner class, so each line is bound to an enclosing CartResp instance.
     */
    public class Cart {
        private String id;
        private String name;
        /**
         * Price and quantity are both strings, so a line total needs both parsed; for example
         * "12.5" and "2" give 25.0.
         */
        private String price;
        private String num;
        private String finish_date;
        private String thumb;
        private String poi_id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getNum() {
            return num;
        }

        public String getFinish_date() {
            return finish_date;
        }

        public String getThumb() {
            return thumb;
        }

        public String getPoi_id() {
            return poi_id;
        }
    }
}
