/*
 * Maps order status codes to a label and a hex color for the order list and detail screens, with a
 * lookup by code.
 */
package cn.zalvoria.entity;

/**
 * 订单的状态（订单列表和订单详情），代码与订单标签页的 status 相同：10 待支付、20 已付款、40 已成功、50 退款中、60 已退款
 */
public enum OrderMainEnum {
	/**
	 * Declaration order is not code order: OS_6 holds "40" and OS_7 holds "70", so ordinal() and
	 * values() order do not follow the numbers.
	 */
	OS_1("10", "待支付", "#FFBE29"),
	OS_2("20", "已付款", "#F96468"),
	OS_3("30", "已接单", "#FF9927"),
	OS_4("50", "退款中", "#7ED321"),
	OS_5("60", "已退款", "#FD9C9F"),
	OS_6("40", "已成功", "#66CDD7"),
	OS_7("70", "已关闭", "#D8D8D8");
	private final String staus;
	private final String text;
	private final String color;

	OrderMainEnum(String staus, String text, String color) {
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
	public static OrderMainEnum getOrderStausBySCode(String staus) {
		for (OrderMainEnum oe : values()) {
			if (oe.getStaus().equals(staus)) {
				return oe;
			}
		}
		return null;
	}
}
