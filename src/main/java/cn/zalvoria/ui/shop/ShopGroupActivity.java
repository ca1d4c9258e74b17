/*
 * Lets the user build a product bundle for one area, or edit an existing one, and save it. When
 * the id extra is "0" the screen starts empty; otherwise the package is fetched first and its name
 * and products are preloaded. Six ShopGroupFragment pages in a ViewPager are each built with a
 * category code, sid and the already-chosen product ids. Their click listeners, and the removal
 * listener on the selected-products strip, all change the same list, listAdapter and running money
 * total through updatePrice. initView must run before fillData, initFragment or updatePrice,
 * because it creates the views, list and adapter they use.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.PackageResp;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.Resp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopGroupAdapter;
import cn.zalvoria.ui.shop.adapter.ShopGroupListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopGroupActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Area id, passed to every page fragment and sent as scenic_id when saving.
	 */
	private int sid;
	private String sname;
	/**
	 * Chosen products in the order they were picked, kept in step with listAdapter; its size gates
	 * saving and its ids become the pro_id[i] params. It is null until initView runs.
	 */
	private List<ProductResp.Product> list;
	private Expert expert;
	private ViewPager viewPager;
	/**
	 * Created in initView and filled in initFragment. The index order here is the page order that
	 * onClick and clearCurrrentStyle assume (0 entertainment through 5 travel).
	 */
	private List<Fragment> fragments = null;
	private MyPagerAdapter adapter;
	private ImageButton btn_back;
	private Button btn_entertainment, btn_play, btn_food, btn_shopping,
			btn_stay,btn_travel;
	private Button save;
	private RecyclerView listView;
	private ShopGroupListAdapter listAdapter;

	private EditText group_title;
	private TextView btn_line;
	private TextView group_price;
	private TextView title;
	private TextView group_hint;

	/**
	 * 各个子FRAGMENT
	 */
	private ShopGroupFragment foodFragment, stayFragment, shoppingFragment,
			playFragment, travelFragment, entertainmentFragment;

	/**
	 * Set by page swipes and by togglePage, which does nothing when asked for the page already
	 * shown.
	 */
	private int current_page = 0;

	/**
	 * Running total, changed only by updatePrice and sent as the package price; it is never
	 * recomputed from list.
	 */
	private int money = 0;

	/**
	 * "0" marks a new package; any other value is an existing package id that is loaded on create
	 * and sent back on save.
	 */
	private String id = "0";

	public final static String GROUP_ID = "groupid";
	public final static String GROUP_SID = "groupsid";
	public final static String GROUP_SNAME = "groupsname";

	public static Intent newIntent(int sid, String sname, String id) {
		Intent intent = new Intent(GlobalContext.getInstance(),
				ShopGroupActivity.class);
		intent.putExtra(GROUP_SID, sid);
		intent.putExtra(GROUP_SNAME, sname);
		intent.putExtra(GROUP_ID, id);
		// The intent is built on the application context, and this flag lets it be started from a
		// non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_group);
		// Reads the extras that newIntent puts in; an intent without extras would fail here.
		sid = getIntent().getExtras().getInt(GROUP_SID);
		id = getIntent().getExtras().getString(GROUP_ID);
		sname = getIntent().getExtras().getString(GROUP_SNAME);
		expert = WCache.getCacheExpert();
		// For an existing package, views and pages are built only inside the fetch callback, so
		// the loaded name and products can be applied to them.
		if (!"0".equals(id)) {
			getGroupDate();
		} else {
			initView();
			initFragment(new ArrayList<String>());
		}
	}

	/**
	 * Requests the package by id with the cached expert's id and token; with no cached expert no
	 * request is made, and a network failure only shows a toast.
	 */
	private void getGroupDate() {
		if (expert != null) {
			String url = "https://api.shop.example/v1/b/package/get-package";
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("package_id", id);
			PublicReq.request(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					
					PackageResp respData = GsonHelper.parseObject(response,
							PackageResp.class);
					// Only a parsed response builds the screen, sets the name and loads the
					// products.
					if (respData != null) {
						initView();
						group_title.setText(""
								+ respData.getPackageProduct().getName());
						// fillData must run after initView, since it writes into list and
						// listAdapter, which initView creates.
						fillData(respData.getPackageProduct().getProduct());
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.showError(R.string.network_error);

				}
			}, params);
		}

	}

	/**
	 * Adds each loaded product to the selection and to the total, then builds the tabs with those
	 * ids. An empty or null list builds the tabs with nothing selected.
	 */
	protected void fillData(List<ProductResp.Product> products) {
		if (products != null && products.size() > 0) {
			if (listAdapter != null) {
				// The strip adapter and list receive the same products, so later removals by
				// pro_id find them in both.
				listAdapter.addAll(products);
				list.addAll(products);
			}
			List<String> ids = new ArrayList<String>();
			for (ProductResp.Product pro : products) {
				ids.add(pro.getPro_id());
				// Each preloaded price goes through updatePrice with type 0, which adds it;
				// products priced 30 and 50 leave money at 80.
				updatePrice(pro.getPrice(), 0);
			}
			initFragment(ids);
		} else {
			initFragment(new ArrayList<String>());
		}
	}

	/**
	 * Binds the views, wires every click to onClick, and creates an empty list and strip adapter;
	 * the strip scrolls horizontally in a single row.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		group_title = (EditText) findViewById(R.id.group_title);
		btn_entertainment = (Button) findViewById(R.id.btn_entertainment);
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_food = (Button) findViewById(R.id.btn_food);
		btn_shopping = (Button) findViewById(R.id.btn_shopping);
		btn_stay = (Button) findViewById(R.id.btn_stay);
		save = (Button) findViewById(R.id.btn_save);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_line = (TextView) findViewById(R.id.btn_line);
		group_price = (TextView) findViewById(R.id.group_price);
		btn_travel=(Button) findViewById(R.id.btn_travel);
		group_hint = (TextView) findViewById(R.id.group_hint);
	
		if (sname != null)
			title.setText(sname);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		btn_entertainment.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_food.setOnClickListener(this);
		btn_shopping.setOnClickListener(this);
		btn_stay.setOnClickListener(this);
		save.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_travel.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();

		// menu信息
		listView = (RecyclerView) findViewById(R.id.group_listView);
		list = new ArrayList<>();
		listAdapter = new ShopGroupListAdapter(new ArrayList<ProductResp.Product>(),
				getApplicationContext(),groupListOnClickListener);
		listView.setAdapter(listAdapter);
		listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		// Only on a new package with a blank name does focusing the title force the soft keyboard
		// visible, and leaving it force the keyboard hidden.
		if ("0".equals(id)
				&& StringUtils.isBlank(group_title.getText().toString())) {
			group_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					} else if (!hasFocus) {
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}
			});
		}
	}

	/**
	 * Builds one page per category code, each given the same sid and preselected ids so
	 * already-chosen products show as selected on every tab.
	 */
	private void initFragment(List<String> ids) {

		// 根据sid 得到相应构造实例并放入list
		entertainmentFragment = ShopGroupFragment
				.newFragment("3", sid, ids);
		playFragment = ShopGroupFragment.newFragment("6",
				sid, ids);
		foodFragment = ShopGroupFragment.newFragment(
				"1", sid, ids);
		shoppingFragment = ShopGroupFragment
				.newFragment("4", sid, ids);
		stayFragment = ShopGroupFragment.newFragment(
				"2", sid, ids);
		travelFragment=ShopGroupFragment.newFragment(
				"5", sid, ids);
		// All six pages share one add/remove listener and one picture listener, so a choice on any
		// tab updates the same strip and total.
		entertainmentFragment.setOnGroupClickLintener(groupClickListener);
		playFragment.setOnGroupClickLintener(groupClickListener);
		foodFragment.setOnGroupClickLintener(groupClickListener);
		shoppingFragment.setOnGroupClickLintener(groupClickListener);
		stayFragment.setOnGroupClickLintener(groupClickListener);		
		travelFragment.setOnGroupClickLintener(groupClickListener);
		
		entertainmentFragment.setOnPicClickLintener(picClickListener);
		playFragment.setOnPicClickLintener(picClickListener);
		foodFragment.setOnPicClickLintener(picClickListener);
		shoppingFragment.setOnPicClickLintener(picClickListener);
		stayFragment.setOnPicClickLintener(picClickListener);		
		travelFragment.setOnPicClickLintener(picClickListener);
		// fragment放入放入FragmentList
		fragments.add(entertainmentFragment);
		fragments.add(playFragment);
		fragments.add(foodFragment);
		fragments.add(shoppingFragment);
		fragments.add(stayFragment);
		fragments.add(travelFragment);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// With six pages, this limit keeps every fragment alive while swiping, so each page keeps
		// its selection state.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int page) {

				current_page = page;
				clearCurrrentStyle(page);

				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				float density = metric.density;
				// 动态设置tab下面的横线的位置
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(int) (60.0f * density), (int) (2.5 * density));
				lp.setMargins((int) (20.0f * density), 0, 0, 0);
				// Moves the underline 50dp per page plus a 10dp offset; at density 2.0, page 2
				// gives 50*2*2 + 10*2 = 220 px.
				btn_line.setX(50.0f * density * page + 10.0f * density);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
	}

	/**
	 * 切换到指定页面并刷新该页面
	 */
	private void togglePage(int page) {
		// After moving the pager, the target page is asked to refresh; the cast requires every
		// page to be a ShopGroupFragment.
		if (page != current_page) {
			current_page = page;
			viewPager.setCurrentItem(page);
			((ShopGroupFragment) fragments.get(page)).upDate();		
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab button maps to the index its fragment was added at in initFragment.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			saveGroup();
			break;
		// 以下为子页面切换
		case R.id.btn_entertainment:
			togglePage(0);
			break;
		case R.id.btn_play:
			togglePage(1);
			break;
		case R.id.btn_food:
			togglePage(2);
			break;
		case R.id.btn_shopping:
			togglePage(3);
			break;
		case R.id.btn_stay:
			togglePage(4);
			break;
		case R.id.btn_travel:
			togglePage(5);
			break;
		}
	}

	/**
	 * menu监听
	 */
	private ShopGroupAdapter.OnGroupClickListener groupClickListener=new ShopGroupAdapter.OnGroupClickListener() {

		@Override
		public void onClick(View v, ProductResp.Product p,int type) {
			if (listAdapter != null) {
				if(type!=0){
					listAdapter.remove(p);
					// Matches by pro_id rather than by object and stops at the first match, so
					// only one entry leaves list even if ids repeat.
					for(int i = 0; i <list.size(); i++){
						if(list.get(i).getPro_id().equals(p.getPro_id())){
							list.remove(i);
							break;
						}
					}
					((ImageView) v).setImageResource(R.drawable.normal1);
				}else{
					listAdapter.add(p);
					list.add(p);
					((ImageView) v).setImageResource(R.drawable.selected1);
				}
				updatePrice(p.getPrice(), type);
			}
		}
		
	};
	
	/**
	 * 详情page监听
	 */
	private ShopGroupAdapter.OnPicClickListener picClickListener=new ShopGroupAdapter.OnPicClickListener() {
		@Override
		public void onClick(ProductResp.Product p) {
			// Opens the product detail screen with request code 10002.
			startActivityForResult(ProductDetailActivity.newIntent(p.getPro_id(), false), 10002);
		}
	};
	/**
	 * 在当前界面点击删除
	 */
	private ShopGroupListAdapter.GroupListOnClickListener groupListOnClickListener=new ShopGroupListAdapter.GroupListOnClickListener() {
		
		@Override
		public void onClick(View v,ProductResp.Product product,int pos) {
			if (listAdapter != null) {
				listAdapter.remove(product);
				for(int i = 0; i <list.size(); i++){
					if(list.get(i).getPro_id().equals(product.getPro_id())){
						list.remove(i);
						break;
					}
				}
				// Every page is told, since the product may have been chosen on another tab.
				for (Fragment f : fragments) {
					ShopGroupFragment fragment = ((ShopGroupFragment) f);
					if(fragment!=null){
						fragment.setDateChange(product.getPro_id());
					}
				}
				updatePrice(product.getPrice(), 1);
			}
	
		}
	};
	
	/**
	 * Serves pages by position from the same list object as the fragments field; titles are empty
	 * because the buttons act as tabs.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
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
	}

	/**
	 * Checks a non-blank name first, then at least two chosen products; if no expert is cached,
	 * nothing is sent.
	 */
	private void saveGroup() {
		if (StringUtils.isBlank(group_title.getText().toString())) {
			ToastUtil.showMes("请输入打包商品的名称");
		} else {
			if (list.size() < 2) {
				ToastUtil.showMes("至少要有2个产品哦");
			} else {
				if (expert != null) {
					String url = "https://api.shop.example/v1/b/package/save-package";
					Map<String, String> params = new HashMap<String, String>();
					params.put("expert_id", expert.getId().toString());
					params.put("access_token", expert.getAccess_token());
					params.put("name", group_title.getText().toString());
					params.put("price", money + "");
					Log.i("info", money + "");
					params.put("scenic_id", sid + "");
					// 传入套餐所包含的商品的id
					for (int i = 0; i < list.size(); i++) {
						params.put("pro_id[" + i + "]", list.get(i).getPro_id());
					}
					// "0" here saves as a new package, and any other value saves over that
					// package.
					params.put("package_id", id);

					PublicReq.request(url, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// A refusal (e.g. the package is gone) is shown, and the screen stays.
							Resp resp = GsonHelper.parseObject(response, Resp.class);
							if (resp != null && !resp.isSuccess()) {
								ToastUtil.showError(resp.getMsg());
								return;
							}
							ToastUtil.showMes("保存成功");
							// Hands the caller result code SHOP_GROUP with SHOP_GROUP_CODE set to
							// 1, then closes.
							Intent intent = new Intent();
							intent.putExtra(SHOP_GROUP_CODE, 1);
							setResult(SHOP_GROUP, intent);
							finish();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
				}

			}
		}
	}

	/**
	 * 监听删除/添加套餐涉及到的产品、价格的变化
	 */
	private void updatePrice(int price, int type) {
		// Type 1 subtracts the price and any other type adds it; a total of 0 hides the label. For
		// example, a total of 80 minus a price of 30 shows "总计  ￥50". Callers change list first,
		// since its emptiness decides whether the strip or the hint is shown.
		if (type == 1) {
			money -= price;
			if (money == 0) {
				group_price.setVisibility(View.GONE);
			} else {
				group_price.setVisibility(View.VISIBLE);
				group_price.setText("总计"+"  ￥" + money);
			}
		} else {
			money += price;
			if (money == 0) {
				group_price.setVisibility(View.GONE);
			} else {
				group_price.setVisibility(View.VISIBLE);
				group_price.setText("总计"+"  ￥" + money);
			}
		}
		if (list == null || list.size() == 0) {
			listView.setVisibility(View.GONE);
			group_hint.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			group_hint.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据标签页的点击 设置相应的风格
	 */
	private void clearCurrrentStyle(int page) {
		// Resets all six buttons to black, then colours the selected page's button btn_bg at 15sp.
		btn_food.setTextColor(getResources().getColor(R.color.black));
		btn_stay.setTextColor(getResources().getColor(R.color.black));
		btn_shopping.setTextColor(getResources().getColor(R.color.black));
		btn_entertainment.setTextColor(getResources().getColor(R.color.black));
		btn_play.setTextColor(getResources().getColor(R.color.black));
		btn_travel.setTextColor(getResources().getColor(R.color.black));

		switch (page) {
		case 0:
			btn_entertainment.setTextColor(getResources().getColor(
					R.color.btn_bg));
			btn_entertainment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			break;
		case 1:
			btn_play.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			break;
		case 2:
			btn_food.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_food.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			break;
		case 3:
			btn_shopping.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_shopping.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			break;
		case 4:
			btn_stay.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_stay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			break;
		case 5:
			btn_travel.setTextColor(getResources().getColor(R.color.btn_bg));
			btn_travel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			break;
		}
	}

	/**
	 * Result code and extra key returned to the caller after a successful save.
	 */
	public static final int SHOP_GROUP = 10001;
	public static final String SHOP_GROUP_CODE = "resultcode";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When a returning screen sets result code 10002 and a name has been entered, the soft
		// keyboard is forced hidden.
		if (resultCode == 10002) {
			if (!StringUtils.isBlank(group_title.getText().toString())) {
				// 隐藏输入法
				this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}

	}
}
