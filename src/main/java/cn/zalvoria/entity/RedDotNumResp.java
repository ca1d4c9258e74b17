/*
 * Carries the cart badge count nested as num.cart, kept as a string. Check num for null, then
 * parse the count before using it as a number.
 */
package cn.zalvoria.entity;

/**
 * 购物车角标数
 */
public class RedDotNumResp extends Resp {
    private RedNum num;

    public RedNum getNum() {
        return num;
    }

    public static class RedNum {
        private String cart;

        public String getCart() {
            return cart;
        }
    }
}
