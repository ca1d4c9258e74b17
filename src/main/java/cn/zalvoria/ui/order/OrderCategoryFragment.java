/*
 * Hosts six order lists in a ViewPager and keeps a row of six tab buttons, each with its own
 * underline view, in step with the pager. onCreateView finds the views, then builds one
 * OrderChildFragment per order type and hands that list to a FragmentPagerAdapter on the child
 * fragment manager. A tap calls togglePage and a swipe fires onPageSelected; both record the page
 * in current_page and call clearCurrrentStyle, which restyles the tabs and asks the selected child
 * to reload. The list index is the page number throughout: 0 all, 1 wait, 2 pay, 3 success, 4
 * backMoney, 5 backAllMoney.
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

public class OrderCategoryFragment extends BaseFragment implements View.OnClickListener{
	private MyPagerAdapter pagerAdapter;
	/**
	 * This is the same list object the adapter holds, so positions here are pager positions, and
	 * entries the adapter replaces show up here too.
	 */
	private List<Fragment> fragments;
	private ViewPager viewPager;
	/**
	 * Index of the page last selected, starting at the first page; refershData reads it and
	 * togglePage compares against it.
	 */
	private int current_page = 0;
	private Button btn_all,btn_wait,btn_pay,btn_success,btn_backAllMoney,btn_backMoney;
	private View line_all,line_wait,line_pay,line_success,line_backAllMoney,line_backMoney;
	private OrderChildFragment allFragment,waitFragment,payFragment,successFragment,backMoneyFragment,backAllMoneyFragment;
	/**
	 * The arguments are an empty Bundle; nothing in this class reads them.
	 */
	public static OrderCategoryFragment newFragment(){
		OrderCategoryFragment f = new OrderCategoryFragment();
		Bundle args =  new Bundle();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_category, container, false);
		// initView must run first, because initFragment sets the adapter on the viewPager that
		// initView finds.
		initView(view);
		initFragment();
		return view;
	}
	
	private void initView(View view){
		line_all = view.findViewById(R.id.line_all);
		line_pay = view.findViewById(R.id.line_pay);
		line_success = view.findViewById(R.id.line_success);
		line_backAllMoney = view.findViewById(R.id.line_backAllMoney);
		line_backMoney = view.findViewById(R.id.line_backMoney);
		line_wait = view.findViewById(R.id.line_wait);
		
		btn_all = (Button) view.findViewById(R.id.btn_all);
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		btn_success = (Button) view.findViewById(R.id.btn_success);
		btn_backAllMoney = (Button) view.findViewById(R.id.btn_backAllMoney);
		btn_backMoney = (Button) view.findViewById(R.id.btn_backMoney);
		btn_wait = (Button) view.findViewById(R.id.btn_wait);
		btn_all.setOnClickListener(this);
		btn_wait.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_success.setOnClickListener(this);
		btn_backAllMoney.setOnClickListener(this);
		btn_backMoney.setOnClickListener(this);
		
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
	}
	
	private void initFragment(){
		allFragment = OrderChildFragment.newFragment("all");
		waitFragment = OrderChildFragment.newFragment("wait");
		payFragment = OrderChildFragment.newFragment("pay");
		successFragment = OrderChildFragment.newFragment("success");
		backMoneyFragment = OrderChildFragment.newFragment("backMoney");
		backAllMoneyFragment = OrderChildFragment.newFragment("backAllMoney");
		// The order of adding fixes each page number, and the cases in onClick and
		// clearCurrrentStyle rely on that order.
		fragments = new ArrayList<Fragment>();
		fragments.add(allFragment);
		fragments.add(waitFragment);
		fragments.add(payFragment);
		fragments.add(successFragment);
		fragments.add(backMoneyFragment);	
		fragments.add(backAllMoneyFragment);
		// Uses the child fragment manager because the pages live inside this fragment.
		pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// With six pages, at most five sit off screen, so a limit of 6 keeps every page alive
		// while swiping instead of letting the pager destroy distant ones.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Swipes reach this listener; the page is recorded before restyling so that a
				// later refershData targets the page now shown.
				current_page = page;
				clearCurrrentStyle(page);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Button position does not decide the page number: pay maps to page 2 and wait to page 1,
		// matching the list built in initFragment.
		switch (v.getId()) {
		case R.id.btn_all:
			//全部
			togglePage(0);
			break;
		case R.id.btn_pay:
			togglePage(2);
			break;
		case R.id.btn_wait:
			//待处理
			togglePage(1);
			break;
		case R.id.btn_success:
			//已接单
			togglePage(3);
			break;
		case R.id.btn_backMoney:
			//退单退款
			togglePage(4);
			break;
		case R.id.btn_backAllMoney:
			//退款
			togglePage(5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reloads only the visible child. It needs initFragment to have run, and the cast holds
	 * because every entry in the list is an OrderChildFragment.
	 */
	public void refershData(){
		((OrderChildFragment)fragments.get(current_page)).refershData();
	}
	
	private void togglePage(int page){
		// Tapping the tab that is already selected does nothing, so it does not trigger a reload.
		if(page != current_page){
			current_page = page ;
			viewPager.setCurrentItem(page);
			clearCurrrentStyle(page);
		}
	}
	
	/**
	 * Resets all six tabs to color_9b and hides all underlines, then marks the chosen tab with
	 * btn_bg and its underline and reloads that page. Text size is 12sp in both states, so only
	 * colour and underline differ. For example, page 3 highlights btn_success and refreshes
	 * fragments.get(3); a page outside 0 to 5 leaves every tab reset and reloads nothing.
	 */
	private void clearCurrrentStyle(int page){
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
		btn_wait.setTextColor(getResources().getColor(R.color.color_9b));
		btn_wait.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		line_all.setVisibility(View.INVISIBLE);
		line_wait.setVisibility(View.INVISIBLE);
		line_pay.setVisibility(View.INVISIBLE);
		line_success.setVisibility(View.INVISIBLE);
		line_backAllMoney.setVisibility(View.INVISIBLE);
		line_backMoney.setVisibility(View.INVISIBLE);
		switch (page) {
		case 0:
			btn_all.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_all.setVisibility(View.VISIBLE);
			((OrderChildFragment)fragments.get(page)).refershData();
			break;
		case 1:
			btn_wait.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_wait.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_wait.setVisibility(View.VISIBLE);
			((OrderChildFragment)fragments.get(page)).refershData();
			break;
		case 2:
			btn_pay.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_pay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_pay.setVisibility(View.VISIBLE);
			((OrderChildFragment)fragments.get(page)).refershData();
			break;
		case 3:
			btn_success.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_success.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_success.setVisibility(View.VISIBLE);
			((OrderChildFragment)fragments.get(page)).refershData();

			break;
		case 4:
			btn_backMoney.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_backMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_backMoney.setVisibility(View.VISIBLE);
			((OrderChildFragment)fragments.get(page)).refershData();
			break;
		case 5:
			btn_backAllMoney.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_backAllMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			line_backAllMoney.setVisibility(View.VISIBLE);
			((OrderChildFragment)fragments.get(page)).refershData();
			break;
		default:
			break;
		}
	}
	
	
	
	
	private class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The constructor replaces this with the caller's list itself, so the set in
		 * instantiateItem also updates the outer fragments field.
		 */
		private List<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles; the tab buttons outside the pager stand for them.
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
