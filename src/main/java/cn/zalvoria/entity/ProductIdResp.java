/*
 * Two-level reply from saving an expert product. getProductId() returns null if that object is
 * missing, so check it before calling getPro_id().
 */
package cn.zalvoria.entity;

/**
 * 保存达人产品的返回：productId.pro_id 为产品 id
 */
public class ProductIdResp extends Resp {
    private ProductId productId;

    public ProductId getProductId() {
        return productId;
    }

    public static class ProductId {
        private String pro_id;

        public String getPro_id() {
            return pro_id;
        }
    }
}
