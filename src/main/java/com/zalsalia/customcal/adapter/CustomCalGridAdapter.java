/*
 * Builds the dates for one month's grid in the constructor, starting on the Sunday on or before
 * the 1st. getView colours each cell by one rule in order: selected, today, outside the month, or
 * normal. It then writes a label for the day, taken from extraData under the date's yyyy-MM-dd
 * key. The selected date and view are static, so one selection is shared by every month's adapter,
 * and getView updates selected whenever it draws the selected date.
 */
package com.zalsalia.customcal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsalia.customcal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.zalvoria.entity.OrderDate;
import cn.zalvoria.entity.OrderMonth;

/**
 * 一个月的日期格子：从周日开始的 6 周（fiveWeeks 时只取本月所需的周数）。
 * 格子里是日期，下面是该天的接单数据：有预约显示“有约”，否则显示可接单时段的最低价，全部拒绝显示“休”。
 */
public class CustomCalGridAdapter extends BaseAdapter {
	/** 当前选中的格子和日期，所有月份共用；界面切换选中时自己改格子的样式 */
	public static View selected;
	private static Date selectedDate;

	private final Context context;
	/**
	 * Holds the month's "yyyy-MM-" prefix; a cell whose key does not start with it belongs to a
	 * neighbouring month.
	 */
	private final String monthKey;
	private final Map<String, Object> extraData;
	private final List<Date> dates = new ArrayList<Date>();
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	public static void setSelectedDate(Date date) {
		selectedDate = date;
	}

	public static void setSelectedView(View view) {
		selected = view;
	}

	/** month 从 1 开始；extraData 以 yyyy-MM-dd 为键，值为 OrderMonth.Month */
	public CustomCalGridAdapter(Context context, int month, int year, boolean fiveWeeks, Map<String, Object> extraData) {
		this.context = context;
		this.extraData = extraData;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// substring(0, 8) keeps "yyyy-MM-", so "2024-03-01" gives "2024-03-".
		monthKey = formatter.format(cal.getTime()).substring(0, 8);
		// Counts the days before the 1st in its first week. DAY_OF_WEEK runs from Sunday=1 to
		// Saturday=7, so a 1st that falls on a Wednesday gives lead 3.
		int lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// This is the ceiling of (lead + days) / 7. March 2024 has lead 5 and 31 days, giving
		// (5+31+6)/7 = 6 weeks; February 2015 has lead 0 and 28 days, giving 34/7 = 4 weeks.
		int weeks = fiveWeeks ? (lead + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 : 6;
		// Steps back to the Sunday, so the first cell holds that date.
		cal.add(Calendar.DAY_OF_MONTH, -lead);
		for (int i = 0; i < weeks * 7; i++) {
			// getTime returns a new Date on each call, so every entry is a separate snapshot even
			// though the same Calendar keeps moving.
			dates.add(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Date getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.normal_date_cell, parent, false);
		String key = formatter.format(dates.get(position));
		TextView tv = (TextView) cell.findViewById(R.id.calendar_tv);
		// The day of the month comes from the key's last two characters, and parseInt drops the
		// leading zero, so "05" shows as "5".
		tv.setText(String.valueOf(Integer.parseInt(key.substring(8))));
		// Days are compared by their formatted text, so any time of day on the selected date still
		// matches.
		boolean isSelected = selectedDate != null && key.equals(formatter.format(selectedDate));
		cell.findViewById(R.id.calendar_iv).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
		if (isSelected) {
			// Drawing the selected cell records it as the shared selected view.
			selected = cell;
			tv.setTextColor(Color.WHITE);
		} else if (key.equals(formatter.format(new Date()))) {
			tv.setTextColor(context.getResources().getColor(R.color.txt_selected_color));
		} else if (!key.startsWith(monthKey)) {
			tv.setTextColor(Color.rgb(0xda, 0xda, 0xda));
		} else {
			tv.setTextColor(Color.BLACK);
		}
		showData((TextView) cell.findViewById(R.id.calendar_dot), extraData.get(key));
		return cell;
	}

	private void showData(TextView dot, Object data) {
		// The label is cleared first, because convertView may be a reused cell that still shows
		// another day's label.
		dot.setText("");
		// Any other value type, or a Month with no slot map, leaves the label empty.
		if (!(data instanceof OrderMonth.Month) || ((OrderMonth.Month) data).getDate_info() == null) {
			return;
		}
		Map<String, OrderDate.DateInfo> slots = ((OrderMonth.Month) data).getDate_info();
		Integer lowest = null;
		for (OrderDate.DateInfo slot : slots.values()) {
			Integer status = slot.getStatus();
			// Any booked slot wins at once, whatever prices were seen before it.
			if (status != null && status == OrderDate.DateInfo.STA_HAS_BUY) {
				dot.setText(R.string.calendar_booked);
				dot.setTextColor(context.getResources().getColor(R.color.orange));
				return;
			}
			// Keeps the lowest price among normal slots that have one. For example, normal slots
			// at 300 and 200 plus a slot with another status show "¥200".
			if (status != null && status == OrderDate.DateInfo.STA_NORMAL && slot.getPrice() != null
					&& (lowest == null || slot.getPrice() < lowest)) {
				lowest = slot.getPrice();
			}
		}
		if (lowest != null) {
			dot.setText("¥" + lowest);
			dot.setTextColor(context.getResources().getColor(R.color.blue_dark));
		} else if (!slots.isEmpty()) {
			dot.setText(R.string.calendar_refused);
			dot.setTextColor(context.getResources().getColor(R.color.txt_red));
		}
	}
}
