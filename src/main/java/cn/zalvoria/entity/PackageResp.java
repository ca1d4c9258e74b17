/*
 * Package product response: a name and price for the bundle, plus the list of ProductResp.Product
 * items it contains.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 打包产品（套餐）及其包含的产品
 */
public class PackageResp {
    /**
     * Unlike the other responses here, this class does not extend Resp and declares its own code
     * field.
     */
    private int code;
    private PackageProduct packageProduct;

    public int getCode() {
        return code;
    }

    public PackageProduct getPackageProduct() {
        return packageProduct;
    }

    /**
     * A non-static inner class, so it is bound to an enclosing PackageResp instance.
     */
    public class PackageProduct {
        private String name;
        private String price;
        private List<ProductResp.Product> product;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public List<ProductResp.Product> getProduct() {
            return product;
        }
    }
}
