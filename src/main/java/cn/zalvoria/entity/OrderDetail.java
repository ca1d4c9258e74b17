/*
 * Order detail carried by OrderDetailResp. It holds contact data, remark, price and status for the
 * whole order, plus a service block and a product list. The order-level status uses the
 * OrderMainEnum codes, and each product's status uses OrderShopEnum.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 订单详情：商品订单有 products，服务（预约）订单有 service
 */
public class OrderDetail {
    private String order_num;
    private String create_time;
    private String contact_name;
    private String contact_tel;
    private String contact_id_card;
    private String remark;
    private String price;
    private String status;
    private String user_id;
    /**
     * Since the class comment gives an order either a service or products, check which one is
     * non-null before reading.
     */
    private OrderService service;
    private List<OrderProduct> products;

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

    public String getContact_id_card() {
        return contact_id_card;
    }

    public String getRemark() {
        return remark;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_id() {
        return user_id;
    }

    public OrderService getService() {
        return service;
    }

    public List<OrderProduct> getProducts() {
        return products;
    }

    /** 服务订单的状态，取值见 OrderEnum */
    public class OrderService {
        private String status;

        public String getStatus() {
            return status;
        }
    }

    /** 订单里的一件商品，status 取值见 OrderShopEnum */
    public class OrderProduct {
        private String id;
        private String pro_id;
        private String category;
        private String pro_name;
        private String thumb;
        /**
         * num and price are strings, so arithmetic needs both parsed; for example num "3" and
         * price "20" give 60.
         */
        private String num;
        private String price;
        /**
         * begin_date and finish_date are plain strings; no date format is enforced here.
         */
        private String begin_date;
        private String finish_date;
        private String status;
        private String check_number;
        /**
         * refund_money and refund_number are ints here, while OrderExpertDetail keeps refund_money
         * as a string.
         */
        private int refund_money;
        private int refund_number;
        /**
         * Read as sent; nothing in this class derives it from status, so an OS_2 status alone does
         * not set it.
         */
        private boolean show_refund;

        public String getId() {
            return id;
        }

        public String getPro_id() {
            return pro_id;
        }

        public String getCategory() {
            return category;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getThumb() {
            return thumb;
        }

        public String getNum() {
            return num;
        }

        public String getPrice() {
            return price;
        }

        public String getBegin_date() {
            return begin_date;
        }

        public String getFinish_date() {
            return finish_date;
        }

        public String getStatus() {
            return status;
        }

        public String getCheck_number() {
            return check_number;
        }

        public int getRefund_money() {
            return refund_money;
        }

        public int getRefund_number() {
            return refund_number;
        }

        public boolean isShow_refund() {
            return show_refund;
        }
    }
}
