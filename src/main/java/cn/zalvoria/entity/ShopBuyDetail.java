/*
 * Mutable row for the order page. It names both the child product and its main product, along with
 * the image, price, count and time. All of these values are strings, so any formatting or
 * arithmetic happens in the code that fills or reads them.
 */
package cn.zalvoria.entity;

/**
 * 下单页展示的一项购买内容
 */
public class ShopBuyDetail {
    private String child_name;
    private String main_name;
    private String imgUrl;
    /**
     * price and num are text, so convert both before multiplying them into a total.
     */
    private String price;
    private String num;
    private String time;

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getMain_name() {
        return main_name;
    }

    public void setMain_name(String main_name) {
        this.main_name = main_name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
