/*
 * Wraps the count in a TicketNumber object. getNumber().getNumber() reads it, and the inner int is
 * 0 when absent.
 */
package cn.zalvoria.entity;

/**
 * 某天还能退的票数
 */
public class MaxRefundTicketResp extends Resp {
    private TicketNumber number;

    public TicketNumber getNumber() {
        return number;
    }

    public class TicketNumber {
        private int number;

        public int getNumber() {
            return number;
        }
    }
}
