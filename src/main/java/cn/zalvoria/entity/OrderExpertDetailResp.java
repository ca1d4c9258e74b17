/*
 * Response wrapping the detail of one order for a product the expert uploaded. It holds buyer
 * contact data, price, string status, an int consumption state, product info and refund info. Only
 * status can be changed after parsing.
 */
package cn.zalvoria.entity;

/**
 * 专家上传产品的订单详情
 */
public class OrderExpertDetailResp extends Resp {
    private OrderExpertDetail detail;

    public OrderExpertDetail getDetail() {
        return detail;
    }

    /** spend_status 为 70 表示已消费；refund_money 为 "0" 表示没有退款 */
    public class OrderExpertDetail {
        private String order_num;
        private String create_time;
        private String contact_name;
        private String contact_tel;
        private String price;
        private String status;
        /**
         * An int, so compare it to 70 as a number, while status is a string compared against
         * OrderExpertEnum codes such as "20".
         */
        private int spend_status;
        private String thumb;
        private String pro_name;
        private String begin_date;
        private String num;
        /**
         * A string, so equals("0") is the no-refund test; a value such as "0.00" would not match
         * it.
         */
        private String refund_money;
        /**
         * Read as sent; nothing here ties it to status or refund_money.
         */
        private boolean show_refund;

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

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The only setter in this class; it lets callers overwrite status on this object, while
         * every other field keeps its parsed value.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public int getSpend_status() {
            return spend_status;
        }

        public String getThumb() {
            return thumb;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getBegin_date() {
            return begin_date;
        }

        public String getNum() {
            return num;
        }

        public String getRefund_money() {
            return refund_money;
        }

        public boolean isShow_refund() {
            return show_refund;
        }
    }
}
