/*
 * Response wrapper whose getOrder returns the one OrderDetail of the reply.
 */
package cn.zalvoria.entity;

/**
 * 订单详情的返回
 */
public class OrderDetailResp extends Resp {
    private OrderDetail order;

    public OrderDetail getOrder() {
        return order;
    }
}
