/*
 * Response for placing an order; getOrder().getId() gives the new order's id, an Integer that is
 * null when absent.
 */
package cn.zalvoria.entity;

/**
 * 下单结果：新订单的 id
 */
public class OrderPayResp extends Resp {
    private PayOrder order;

    public PayOrder getOrder() {
        return order;
    }

    public class PayOrder {
        private Integer id;

        public Integer getId() {
            return id;
        }
    }
}
