/*
 * Shows a month calendar as a ViewPager of 2400 pages. Page START is the start month, and any
 * other page's month is found by adding its offset from START to the first day of the start month.
 * Each page that is built gets a new grid adapter, which shares this fragment's extraData map. The
 * adapter is kept in adapters until the page is destroyed, so setExtraData can redraw every live
 * month. Page changes update the title and tell the listener; taps and long presses on dates also
 * go to the listener. The listener must be set before onActivityCreated to receive the created
 * callback and the first month.
 */
package com.zalsalia.customcal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalsalia.customcal.adapter.CustomCalGridAdapter;
import com.zalsalia.customcal.callback.CustomCalListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 月历：标题两侧的箭头或左右滑动翻月，每页一个 CustomCalGridAdapter。
 * 参数 "month"（从 1 开始）、"year"、"enableSwipe"、"fiveWeeksInCalendar"。
 */
public class CustomCalFragment extends Fragment {
	/** 翻页的范围：起始月前后各一百年 */
	private static final int PAGES = 2400, START = PAGES / 2;

	/**
	 * startMonth is 1-based, as read from the arguments.
	 */
	private int startMonth, startYear;
	private boolean enableSwipe, fiveWeeks;
	private CustomCalListener customCalListener;
	/**
	 * Passed by reference to every adapter, so entries added here also reach pages that are built
	 * later.
	 */
	private final HashMap<String, Object> extraData = new HashMap<String, Object>();
	/**
	 * Holds only the adapters of pages the pager currently has built.
	 */
	private final List<CustomCalGridAdapter> adapters = new ArrayList<CustomCalGridAdapter>();
	private TextView monthTitle;
	private ViewPager pager;

	public void setCustomCalListener(CustomCalListener listener) {
		customCalListener = listener;
	}

	/** 加入这些日期（yyyy-MM-dd）的数据，已有的日期被新值替换，然后重画各月 */
	public void setExtraData(HashMap<String, Object> data) {
		extraData.putAll(data);
		// Only live pages need a redraw; pages built later read the updated map directly.
		for (CustomCalGridAdapter adapter : adapters) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments an empty Bundle is used, so every key takes its default: the current
		// month and year, swipe on, and six weeks.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so 1 is added to match the 1-based "month" argument.
		startMonth = args.getInt("month", now.get(Calendar.MONTH) + 1);
		startYear = args.getInt("year", now.get(Calendar.YEAR));
		enableSwipe = args.getBoolean("enableSwipe", true);
		fiveWeeks = args.getBoolean("fiveWeeksInCalendar", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		monthTitle = (TextView) view.findViewById(R.id.calendar_month_year_textview);
		((GridView) view.findViewById(R.id.weekday_gridview)).setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.weekday_textview, getResources().getStringArray(R.array.calendar_weekdays)));
		pager = (ViewPager) view.findViewById(R.id.months_infinite_pager);
		pager.setAdapter(new MonthPagerAdapter());
		// Starting in the middle leaves 1200 pages to go in each direction.
		pager.setCurrentItem(START);
		// The listener is attached after setCurrentItem(START), so the first title does not come
		// from here; onActivityCreated shows it.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showMonth(position);
			}
		});
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch before the pager's own onTouchEvent runs,
				// which blocks dragging; the arrows still change pages through setCurrentItem.
				return !enableSwipe;
			}
		});
		view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewPager keeps the index in range, so at page 0 the left arrow has no effect,
				// and at the last page the right arrow has none.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The pager is still at START here, so this shows the start month's title and reports it
		// to the listener once.
		showMonth(pager.getCurrentItem());
		if (customCalListener != null) {
			customCalListener.onCustomCalViewCreated();
		}
	}

	/** 第 position 页所在月的 1 日 */
	private Calendar monthAt(int position) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time fields, so the result is midnight on day 1. For example,
		// startYear 2024, startMonth 1 and position START-1 give 2023-12-01.
		cal.clear();
		cal.set(startYear, startMonth - 1, 1);
		cal.add(Calendar.MONTH, position - START);
		return cal;
	}

	private void showMonth(int position) {
		Calendar cal = monthAt(position);
		// Both the title and the listener get a 1-based month.
		int month = cal.get(Calendar.MONTH) + 1, year = cal.get(Calendar.YEAR);
		monthTitle.setText(getString(R.string.calendar_month_title, year, month));
		if (customCalListener != null) {
			customCalListener.onChangeMonth(month, year);
		}
	}

	private class MonthPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PAGES;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Calendar cal = monthAt(position);
			// Each page builds a fresh adapter for its month, sharing the fragment's extraData
			// map.
			final CustomCalGridAdapter adapter = new CustomCalGridAdapter(getActivity(), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.YEAR), fiveWeeks, extraData);
			GridView grid = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.date_grid_fragment, container, false);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (customCalListener != null) {
						// Here position is the cell index, not the page. The Date passed on may
						// belong to the previous or next month, for the cells that pad the grid.
						customCalListener.onSelectDate(adapter.getItem(position), view);
					}
				}
			});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (customCalListener != null) {
						customCalListener.onLongClickDate(adapter.getItem(position), view);
					}
					// Returning true consumes the long press even when there is no listener, so no
					// click follows it.
					return true;
				}
			});
			adapters.add(adapter);
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The adapter is removed by identity, so setExtraData no longer redraws a destroyed
			// page.
			adapters.remove(((GridView) object).getAdapter());
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the GridView itself.
			return view == object;
		}
	}
}
