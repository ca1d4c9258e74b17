/*
 * One row of the order list, with ids, contact details, price, a payment flag, a status code and a
 * finish date.
 */
package cn.zalvoria.entity;

/**
 * 订单列表的一行：user_id 为 "0" 是专家自己买的订单，否则为购买用户
 */
public class Order {
    private String id;
    /**
     * A string, so test for "0" with equals; a numeric compare would need parsing first.
     */
    private String user_id;
    private String order_num;
    private String create_time;
    private String contact_name;
    private String contact_tel;
    private String price;
    private boolean pay;
    /**
     * Codes match OrderMainEnum, whose lookup returns null for a code it lacks.
     */
    private String status;
    /**
     * Named in camelCase, unlike the snake_case fields around it.
     */
    private String finishDate;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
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

    public String getPrice() {
        return price;
    }

    /**
     * A primitive boolean, so an absent value reads as false.
     */
    public boolean getPay() {
        return pay;
    }

    public String getStatus() {
        return status;
    }

    public String getFinishDate() {
        return finishDate;
    }
}
