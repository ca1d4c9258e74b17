package cn.zalvoria.entity;

/**
 * 订单的状态（订单列表和订单详情）
 */
public enum OrderMainEnum {
	OS_1("10", "待支付", "#FFBE29"),
	OS_2("20", "已付款", "#F96468"),
	OS_3("30", "已接单", "#FF9927"),
	OS_4("40", "已拒绝", "#D0021B"),
	OS_5("50", "退款中", "#7ED321"),
	OS_6("60", "已成功", "#66CDD7"),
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
