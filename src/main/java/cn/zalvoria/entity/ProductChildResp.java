/*
 * Lists a product's child products, each parsed into the same ProductDetail type as the main
 * product.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 产品的子产品（可购买的类型）
 */
public class ProductChildResp extends Resp {
    private List<ProductDetail> product;

    public List<ProductDetail> getProduct() {
        return product;
    }
}
