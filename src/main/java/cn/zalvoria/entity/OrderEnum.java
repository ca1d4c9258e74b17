/*
 * Lists order states, each with a string code, a display text and a hex color, and maps a code
 * back to its constant by scanning every value.
 */
package cn.zalvoria.entity;

public enum OrderEnum {
	OS_1("10", "待支付","#FFBE29"), 
	OS_2("20", "待接单","#F96468"), 
	OS_3("30", "待履约","#FF9927"), 
	OS_4("40", "已拒绝","#D0021B"),
	OS_5("50", "待完成","#7ED321"),
	OS_6("60", "已完成","#66CDD7"),
	OS_7("70", "已关闭","#D8D8D8"),
	OS_8("80", "待退款","#F96468"),
	OS_9("81", "已退款","#FD9C9F");
	private String staus;
	private String text;
	private String color;
	

	public String getStaus() {
		return staus;
	}


	public void setStaus(String staus) {
		this.staus = staus;
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public String getColor() {
		return color;
	}


	public void setColor(String color) {
		this.color = color;
	}


	OrderEnum(String staus, String text,String color) {
		this.staus = staus;
		this.text = text;
		this.color=color;
	}

	
	/**
	 * Compares codes with equals and stops at the first match, so "81" yields OS_9. An unknown
	 * code, or null, returns null.
	 */
	public static OrderEnum getOrderStausBySCode(String staus){
		OrderEnum os = null;
		for(OrderEnum oe:OrderEnum.values()){
			if(oe.getStaus().equals(staus)){
				os=oe;
				break;
			}
		}
		return os;
	}
}
