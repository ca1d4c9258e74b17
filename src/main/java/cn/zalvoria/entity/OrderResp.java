/*
 * Response wrapper whose order list holds the Order rows for the list screen.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 订单列表的返回
 */
public class OrderResp extends Resp {
    private List<Order> order;

    public List<Order> getOrder() {
        return order;
    }
}
