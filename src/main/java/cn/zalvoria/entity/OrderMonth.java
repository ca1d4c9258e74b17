/*
 * Month calendar response: one Month entry per set day, each with a date, a service_status and a
 * map from string keys to OrderDate.DateInfo.
 */
package cn.zalvoria.entity;

import java.util.List;
import java.util.Map;

/**
 * 月接单数据：当月设置过的每一天，字段同 OrderDate 的 date
 */
public class OrderMonth extends Resp {

	private List<Month> month;

	public List<Month> getMonth() {
		return month;
	}

	public class Month {
		private String date;
		/**
		 * Integer, so it is null when absent instead of 0.
		 */
		private Integer service_status;
		private Map<String, OrderDate.DateInfo> date_info;

		public String getDate() {
			return date;
		}

		public Integer getService_status() {
			return service_status;
		}

		public Map<String, OrderDate.DateInfo> getDate_info() {
			return date_info;
		}
	}
}
