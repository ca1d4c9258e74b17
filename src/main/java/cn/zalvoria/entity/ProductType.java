/*
 * Display row for one product type on the detail page. The page code sets name, price and content,
 * while url has only a getter here and stays null unless something else writes the field.
 */
package cn.zalvoria.entity;

/**
 * 产品详情页展示的产品类型
 */
public class ProductType {
    private String name;
    private String price;
    private String content;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }
}
