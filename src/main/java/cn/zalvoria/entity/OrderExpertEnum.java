/*
 * Maps the string status codes of uploaded-product orders to a label and a hex color, with a
 * linear lookup by code.
 */
package cn.zalvoria.entity;

/**
 * 专家上传产品的订单状态：OS_1 待消费（可验证消费码），OS_2 已消费，OS_3 退款中，OS_4 已退款
 */
public enum OrderExpertEnum {
	OS_1("20", "待消费", "#F96468"),
	OS_2("70", "已消费", "#66CDD7"),
	OS_3("50", "退款中", "#7ED321"),
	OS_4("60", "已退款", "#FD9C9F");
	/**
	 * Codes are strings matched with equals, so "20" matches but " 20" does not.
	 */
	private final String staus;
	private final String text;
	private final String color;

	OrderExpertEnum(String staus, String text, String color) {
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
	public static OrderExpertEnum getOrderStausBySCode(String staus) {
		for (OrderExpertEnum oe : values()) {
			if (oe.getStaus().equals(staus)) {
				return oe;
			}
		}
		return null;
	}
}
