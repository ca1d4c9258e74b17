package cn.zalvoria.entity;

import java.util.List;

/**
 * 专家上传产品的订单列表
 */
public class OrderExpertResp extends Resp {
    private List<ExpertProduct> expertProduct;

    public List<ExpertProduct> getExpertProduct() {
        return expertProduct;
    }

    /** 列表的一行，status 取值见 OrderExpertEnum */
    public class ExpertProduct {
        private String id;
        private String order_num;
        private String create_time;
        private String contact_name;
        private String contact_tel;
        private String pro_name;
        /**
         * price and num are kept as the text received.
         */
        private String price;
        private String num;
        /**
         * A string code for OrderExpertEnum, while spend_status is the same kind of code as an
         * int. Keep the two in step when comparing.
         */
        private String status;
        private int spend_status;

        public String getId() {
            return id;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getContact_name() {
            return contact_name;
        }

        public String getContact_tel() {
            return contact_tel;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getPrice() {
            return price;
        }

        public String getNum() {
            return num;
        }

        public String getStatus() {
            return status;
        }

        public int getSpend_status() {
            return spend_status;
        }
    }
}
