/*
 * Models a response with date-based order data. OrderDateInfo holds a date string, a service
 * status and a map from string keys to DateInfo. Each DateInfo holds price, status and category as
 * boxed Integers. Both nested types are non-static inner classes, so their instances belong to an
 * enclosing OrderDate.
 */
package cn.zalvoria.entity;

import java.util.Map;

public class OrderDate extends Resp {

	private OrderDateInfo date;

	public OrderDateInfo getDate() {
		return date;
	}

	public void setDate(OrderDateInfo date) {
		this.date = date;
	}
	
	public class OrderDateInfo{
		private String date;
		private Integer service_status;
		/**
		 * Keys are strings, and each maps to its own DateInfo; looking up a key that is absent
		 * returns null from get.
		 */
		private Map<String,DateInfo> date_info;
		
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public Integer getService_status() {
			return service_status;
		}
		public void setService_status(Integer service_status) {
			this.service_status = service_status;
		}
		public Map<String, DateInfo> getDate_info() {
			return date_info;
		}
		public void setDate_info(Map<String, DateInfo> date_info) {
			this.date_info = date_info;
		}
	}
	
	public class DateInfo{
		public static final int STA_NORMAL=10;
		public static final int STA_REFUST=20;
		public static final int STA_HAS_BUY=30;
		private Integer price;
		private Integer status;
		private Integer category;
		
		public Integer getCategory() {
			return category;
		}
		public void setCategory(Integer category) {
			this.category = category;
		}
		public Integer getPrice() {
			return price;
		}
		public void setPrice(Integer price) {
			this.price = price;
		}
		public Integer getStatus() {
			return status;
		}
		public void setStatus(Integer status) {
			this.status = status;
		}
	}
	
}
