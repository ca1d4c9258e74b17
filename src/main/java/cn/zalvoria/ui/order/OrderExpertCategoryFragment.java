/*
 * Hosts five order lists for the expert in a ViewPager, one OrderChildExpertFragment per filter
 * (all, pay, success, backMoney, backAllMoney), each reached by its own tab button. A button click
 * and a swipe both end in clearCurrrentStyle. That method greys every tab, highlights the chosen
 * one with its underline and asks that page's fragment to reload. current_page is the index shared
 * by the click path, the swipe listener and refershData, and it follows the order of the fragments
 * list. initView must run before initFragment, because the pager that initFragment configures is
 * looked up in initView.
 */
package cn.zalvoria.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.zalvoria.R;
import cn.zalvoria.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人订单分类
 */
public class OrderExpertCategoryFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tab buttons, each paired with the underline view of the same suffix declared below.
	 */
	private Button btn_all, btn_pay, btn_success, btn_backAllMoney,
			btn_backMoney;

	private View line_all, line_pay, line_success, line_backAllMoney,
			line_backMoney;

	private ViewPager viewPager;

	private List<Fragment> fragments;

	private OrderChildExpertFragment allFragment, payFragment, successFragment,
			backMoneyFragment, backAllMoneyFragment;

	private MyPagerAdapter pagerAdapter;

	/**
	 * Index of the page on screen; starts at 0, matching the first page the pager opens on.
	 */
	private int current_page = 0;

	public static OrderExpertCategoryFragment newFragment() {
		OrderExpertCategoryFragment f = new OrderExpertCategoryFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_expert_category, container,
				false);
		// Views are bound first because initFragment sets up the viewPager found here.
		initView(view);
		initFragment();
		return view;
	}

	private void initView(View view) {
		line_all = view.findViewById(R.id.line_all);
		line_pay = view.findViewById(R.id.line_pay);
		line_success = view.findViewById(R.id.line_success);
		line_backAllMoney = view.findViewById(R.id.line_backAllMoney);
		line_backMoney = view.findViewById(R.id.line_backMoney);

		btn_all = (Button) view.findViewById(R.id.btn_all);
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		btn_success = (Button) view.findViewById(R.id.btn_success);
		btn_backAllMoney = (Button) view.findViewById(R.id.btn_backAllMoney);
		btn_backMoney = (Button) view.findViewById(R.id.btn_backMoney);

		btn_all.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_success.setOnClickListener(this);
		btn_backAllMoney.setOnClickListener(this);
		btn_backMoney.setOnClickListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

	}

	private void initFragment() {
		allFragment = OrderChildExpertFragment.newFragment("all");
		payFragment = OrderChildExpertFragment.newFragment("pay");
		successFragment = OrderChildExpertFragment.newFragment("success");
		backMoneyFragment = OrderChildExpertFragment.newFragment("backMoney");
		backAllMoneyFragment = OrderChildExpertFragment
				.newFragment("backAllMoney");

		// The order of this list fixes the indexes used by onClick and clearCurrrentStyle: 0 all,
		// 1 pay, 2 success, 3 backMoney, 4 backAllMoney.
		fragments = new ArrayList<Fragment>();
		fragments.add(allFragment);
		fragments.add(payFragment);
		fragments.add(successFragment);
		fragments.add(backMoneyFragment);
		fragments.add(backAllMoneyFragment);

		// The child fragment manager makes these pages belong to this fragment rather than to its
		// activity.
		pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);
		// A limit of 6 is above the five pages, so every page stays created once made and is not
		// torn down when swiped away.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Keeps current_page in step with swipes, so refershData and togglePage see the
				// page actually shown.
				current_page = page;
				clearCurrrentStyle(page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// btn_backMoney maps to index 3 and btn_backAllMoney to 4, following the list order rather
		// than the order the fields are declared in.
		switch (v.getId()) {
		case R.id.btn_all:
			togglePage(0);
			break;
		case R.id.btn_pay:
			togglePage(1);
			break;
		case R.id.btn_success:
			togglePage(2);
			break;
		case R.id.btn_backMoney:
			togglePage(3);
			break;
		case R.id.btn_backAllMoney:
			togglePage(4);
			break;
		}
	}
	/**
	 * Reloads only the page on screen, and relies on every list entry being an
	 * OrderChildExpertFragment.
	 */
	public void refershData() {
		((OrderChildExpertFragment) fragments.get(current_page)).refershData();
	}
	private void togglePage(int page) {
		// Tapping the tab already shown does nothing, so there is no restyle and no reload; e.g.
		// with current_page 2, a click on btn_success leaves everything as is.
		if (page != current_page) {
			current_page = page;
			viewPager.setCurrentItem(page);
			clearCurrrentStyle(page);
		}
	}

	/**
	 * Resets all five tabs to color_9b at 12sp with hidden underlines. It then marks only the
	 * given page with btn_bg and a visible underline and reloads that page's fragment. A page
	 * outside 0 to 4 leaves every tab reset and reloads nothing.
	 */
	private void clearCurrrentStyle(int page) {
		btn_all.setTextColor(getResources().getColor(R.color.color_9b));
		btn_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		btn_backAllMoney.setTextColor(getResources().getColor(R.color.color_9b));
		btn_backAllMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		btn_backMoney.setTextColor(getResources().getColor(R.color.color_9b));
		btn_backMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		btn_pay.setTextColor(getResources().getColor(R.color.color_9b));
		btn_pay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		btn_success.setTextColor(getResources().getColor(R.color.color_9b));
		btn_success.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		// INVISIBLE rather than GONE keeps each underline's space, so the tab row does not shift
		// when the selection moves.
		line_all.setVisibility(View.INVISIBLE);
		line_pay.setVisibility(View.INVISIBLE);
		line_success.setVisibility(View.INVISIBLE);
		line_backAllMoney.setVisibility(View.INVISIBLE);
		line_backMoney.setVisibility(View.INVISIBLE);
		switch (page) {
		case 0:
			btn_all.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_all.setVisibility(View.VISIBLE);
			((OrderChildExpertFragment) fragments.get(page)).refershData();
			break;
		case 1:
			btn_pay.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_pay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_pay.setVisibility(View.VISIBLE);
			((OrderChildExpertFragment) fragments.get(page)).refershData();
			break;
		case 2:
			btn_success.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_success.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_success.setVisibility(View.VISIBLE);
			((OrderChildExpertFragment) fragments.get(page)).refershData();
			break;
		case 3:
			btn_backMoney.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_backMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_backMoney.setVisibility(View.VISIBLE);
			((OrderChildExpertFragment) fragments.get(page)).refershData();
			break;
		case 4:
			btn_backAllMoney
					.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_backAllMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_backAllMoney.setVisibility(View.VISIBLE);
			((OrderChildExpertFragment) fragments.get(page)).refershData();
			break;
		}
	}

	/**
	 * Serves pages straight from the list it is given, so getCount is 5 here and position n
	 * returns the nth fragment.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * This empty list is replaced in the constructor by the caller's list object itself, so
		 * writes made in instantiateItem also change the outer fragments list.
		 */
		private List<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty; the separate tab buttons act as the labels.
			return "";
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		/**
		 * The manager may still hold this position's page (restored state, or a view made again):
		 * the pager then shows that one, so the list keeps it in place of the new instance.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, f);
			return f;
		}
	}
}
