/*
 * Maps the status code of a single product in an order to a label and a hex color, with a lookup
 * by code.
 */
package cn.zalvoria.entity;

/**
 * 订单里一件商品的状态：OS_2 可退款，OS_4 退款中，OS_5 已退款
 */
public enum OrderShopEnum {
	/**
	 * The same code means different things in different enums: "40" is refunding here but success
	 * in OrderMainEnum, so pick the enum by what the status belongs to.
	 */
	OS_1("10", "待支付", "#FFBE29"),
	OS_2("20", "已付款", "#F96468"),
	OS_3("30", "已关闭", "#D8D8D8"),
	OS_4("40", "退款中", "#7ED321"),
	OS_5("50", "已退款", "#FD9C9F");
	private final String staus;
	private final String text;
	private final String color;

	OrderShopEnum(String staus, String text, String color) {
		this.staus = staus;
		this.text = text;
		this.color = color;
	}

	public String getStaus() {
		return staus;
	}

	public String getText() {
		return text;
	}

	public String getColor() {
		return color;
	}

	/** null when no code matches */
	public static OrderShopEnum getOrderStausBySCode(String staus) {
		for (OrderShopEnum oe : values()) {
			if (oe.getStaus().equals(staus)) {
				return oe;
			}
		}
		return null;
	}
}
