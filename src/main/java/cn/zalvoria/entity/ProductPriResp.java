/*
 * Wraps a single ProductDetail for the main product, alongside the code and message from Resp.
 */
package cn.zalvoria.entity;

/**
 * 主产品详情
 */
public class ProductPriResp extends Resp {
    private ProductDetail product;

    public ProductDetail getProduct() {
        return product;
    }
}
