/*
 * Shows the cached expert's products in a grid under category tabs, with pull-to-refresh and
 * page-by-page loading. onCreateView asks the server which categories the expert may offer and
 * hides the other tabs. onResume and each tab click reset to page 1 and fetch that category, or
 * the recommended list for "-1". The result is sorted by scenic id, kept in a PagerUtill, and
 * passed a page at a time to fillData. Tapping add on a product refreshes the expert profile, then
 * opens the purchase screen only if the expert's check status allows it. Callbacks read the shared
 * fields cate and pagerNum when they run.
 */
package cn.zalvoria.ui.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PagerUtill;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.RefreshLayout;
import cn.zalvoria.app.widget.stickygridheaders.StickyGridHeadersGridView;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductCategory;
import cn.zalvoria.entity.ProductChildResp;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.ProductResp.Product;
import cn.zalvoria.net.RespData;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.ShopFragment;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopCommodityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 平台商品的Fragment
 */
public class ShopPlatformFragment extends BaseFragment implements OnClickListener {

	private StickyGridHeadersGridView gridView;

	private LinearLayout lay_tip;
	/**
	 * 适配器
	 */
	private ShopCommodityAdapter shopCommodityAdapter;
	private Button btn_recomm;
	private Button btn_food;
	private Button btn_stay;
	private Button btn_shopping;
	private TextView btn_line1;
	private TextView btn_line2;
	private TextView btn_line3;
	private TextView btn_line4;
	private TextView btn_line5;
	private TextView btn_line6;
	private TextView btn_line7;
	/** 滑动监听 */
	private ScrollListener scrollListener;

	private Button btn_entertainment;
	private Button btn_play;
	private Button btn_travel;

	/**
	 * Category code of the selected tab: "-1" for recommend, otherwise the tag of one of the
	 * category buttons set in initView.
	 */
	protected String cate;
	/**
	 * 分页参数,分页数
	 */
	protected int pagerNum = 1;

	private RefreshLayout mSwipeLayout;

	private List<String> titles = null;
	/**
	 * Logged-in expert read from WCache. Every request method returns without sending anything
	 * when this is null.
	 */
	private Expert expert;
	/**
	 * Holds the whole product list from the last successful fetch, so loading more pages reads
	 * from memory rather than the network.
	 */
	private PagerUtill<Product> pagerUtill;
	public ShopPlatformFragment() {
		super();
	}

	/**
	 * Arguments are set to an empty Bundle, so callers pass no data and the fragment reads the
	 * expert from WCache itself.
	 */
	public static ShopPlatformFragment newFragment() {
		ShopPlatformFragment f = new ShopPlatformFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; redirect reads WCache again before it decides.
		expert = WCache.getCacheExpert();
		//默认展示全部的
		cate = "-1";
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	@Override
	public void onResume() {
		// 分页参数初始化,第一页
		pagerNum = 1;
		// A resume starts again from the recommend tab: cate and the highlighted tab are reset
		// before the request, and the response callbacks read cate when they run.
		cate = "-1";
		// initView must already have run, because this touches the tab buttons it looks up.
		clearCurrrentStyle(0);
		getCateProduct();
		super.onResume();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// getProductCategory runs after initView because its callback shows and hides the buttons
		// initView has just found.
		View view = inflater.inflate(R.layout.shop_platfrom, null);
		initView(view);
		getProductCategory();
		return view;
	}

	private void initView(View view) {
		btn_line1 = (TextView) view.findViewById(R.id.btn_line1);
		btn_line2 = (TextView) view.findViewById(R.id.btn_line2);
		btn_line3 = (TextView) view.findViewById(R.id.btn_line3);
		btn_line4 = (TextView) view.findViewById(R.id.btn_line4);
		btn_line5 = (TextView) view.findViewById(R.id.btn_line5);
		btn_line6 = (TextView) view.findViewById(R.id.btn_line6);
		btn_line7 = (TextView) view.findViewById(R.id.btn_line7);
		btn_recomm = (Button) view.findViewById(R.id.btn_recomm);
		btn_food = (Button) view.findViewById(R.id.btn_food);
		btn_stay = (Button) view.findViewById(R.id.btn_stay);
		btn_shopping = (Button) view.findViewById(R.id.btn_shopping);
		btn_entertainment = (Button) view.findViewById(R.id.btn_entertainment);
		btn_play = (Button) view.findViewById(R.id.btn_play);
		btn_travel = (Button) view.findViewById(R.id.btn_travel);
		mSwipeLayout = (RefreshLayout) view.findViewById(R.id.shop_swipe_container);
		// The four colours cycle in the refresh spinner; the trigger distance of 100 is how far
		// the user must pull to start onRefresh.
		mSwipeLayout.setColorScheme(android.R.color.holo_red_light,android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,android.R.color.holo_orange_light);
		mSwipeLayout.setDistanceToTriggerSync(100);
		mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);// LARGE也可以
		clearCurrrentStyle(0);

		// Each tab's tag is the category code that onClick copies into cate: recommend -1,
		// entertainment 3, tickets 6, food 1, stay 2, shopping 4, travel 5.
		btn_recomm.setOnClickListener(this);
		btn_recomm.setTag("-1");
		btn_entertainment.setOnClickListener(this);
		btn_entertainment.setTag("3");
		btn_play.setOnClickListener(this);
		btn_play.setTag("6");
		btn_food.setOnClickListener(this);
		btn_food.setTag("1");
		btn_stay.setOnClickListener(this);
		btn_stay.setTag("2");
		btn_shopping.setOnClickListener(this);
		btn_shopping.setTag("4");
		btn_travel.setOnClickListener(this);
		btn_travel.setTag("5");

		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.shop_sticky_gridView);
		lay_tip = (LinearLayout) view.findViewById(R.id.lay_tip);

		// Both callbacks call scrollListener without a null check, so setScrollListener must be
		// called before the list can scroll.
		mSwipeLayout.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollListener.onScroll(view,firstVisibleItem, visibleItemCount, totalItemCount, gridView);
			}
		});

		/**手动刷新*/
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				/** 默认刷新是下拉刷新即第一页 */
				pagerNum = 1;
				getCateProduct();
			}
		});
		/**分页*/
		mSwipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void setFooterView(boolean isLoading) {

			}

			@Override
			public void onLoad() {
				// Paging is local: pagerNum moves forward and the next slice comes from
				// pagerUtill. fillData appends it to the adapter, and no request is sent.
				pagerNum++;
				if(pagerUtill!=null&&pagerUtill.getEntity(pagerNum)!=null){
					fillData(pagerUtill.getEntity(pagerNum), cate);
					//loading状态关闭
					mSwipeLayout.setLoading(false);
				}else{
					// The loading flag is cleared even when there is no further page, so the
					// footer does not stay in the loading state.
					mSwipeLayout.setLoading(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.btn_recomm:
			// The page index passed to togglePage only picks which button and underline to
			// highlight. It follows a different order from the category tags, e.g. play is page 2
			// but category "6".
			togglePage(0);
			// cate is set before the request because the response callbacks read it when they run.
			cate = (String) v.getTag();
			getCateProduct();

			break;
		case R.id.btn_entertainment:
			// 娱乐
			togglePage(1);
			cate = (String) v.getTag();
			getCateProduct();
			break;
		case R.id.btn_play:
			// 门票
			togglePage(2);
			cate = (String) v.getTag();
			getCateProduct();
			break;
		case R.id.btn_food:
			// 美食
			togglePage(3);
			cate = (String) v.getTag();
			getCateProduct();
			break;
		case R.id.btn_shopping:
			// 购物
			togglePage(4);
			cate = (String) v.getTag();
			getCateProduct();
			break;
		case R.id.btn_stay:
			// 住宿
			togglePage(5);
			cate = (String) v.getTag();
			getCateProduct();
			break;
		case R.id.btn_travel:
			// 出行
			togglePage(6);
			cate = (String) v.getTag();
			getCateProduct();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Selecting a tab always restarts paging at page 1 before the new category is fetched.
	 */
	private void togglePage(int page) {
		clearCurrrentStyle(page);
		pagerNum = 1;
	}

	// 清除上次选中的样式
	private void clearCurrrentStyle(int page) {

		btn_recomm.setTextColor(Color.rgb(155, 155, 155));
		btn_food.setTextColor(Color.rgb(155, 155, 155));
		btn_stay.setTextColor(Color.rgb(155, 155, 155));
		btn_shopping.setTextColor(Color.rgb(155, 155, 155));
		btn_entertainment.setTextColor(Color.rgb(155, 155, 155));
		btn_play.setTextColor(Color.rgb(155, 155, 155));
		btn_travel.setTextColor(Color.rgb(155, 155, 155));

		btn_line1.setVisibility(View.GONE);
		btn_line2.setVisibility(View.GONE);
		btn_line3.setVisibility(View.GONE);
		btn_line4.setVisibility(View.GONE);
		btn_line5.setVisibility(View.GONE);
		btn_line6.setVisibility(View.GONE);
		btn_line7.setVisibility(View.GONE);

		switch (page) {
		case 0:
			btn_recomm.setTextColor(Color.rgb(255, 85, 119));
			btn_recomm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line1.setVisibility(View.VISIBLE);
			break;
		case 1:
			btn_entertainment.setTextColor(Color.rgb(255, 85, 119));
			btn_entertainment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line2.setVisibility(View.VISIBLE);
			break;
		case 2:
			btn_play.setTextColor(Color.rgb(255, 85, 119));
			btn_play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line3.setVisibility(View.VISIBLE);
			break;
		case 3:
			btn_food.setTextColor(Color.rgb(255, 85, 119));
			btn_food.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line4.setVisibility(View.VISIBLE);
			break;
		case 4:
			btn_shopping.setTextColor(Color.rgb(255, 85, 119));
			btn_shopping.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line5.setVisibility(View.VISIBLE);
			break;
		case 5:
			btn_stay.setTextColor(Color.rgb(255, 85, 119));
			btn_stay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line6.setVisibility(View.VISIBLE);
			break;
		case 6:
			btn_travel.setTextColor(Color.rgb(255, 85, 119));
			btn_travel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn_line7.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * Goes to getChildProduct only when an expert is cached.
	 */
	private void syncExpertData(Product product){
		if(expert!=null){
			getChildProduct(product);
		}
	}
	/**
	 * Refreshes the expert's profile and saves it to SPUtils under "expert_data", keeping the
	 * current access token because the response's expert does not supply it.
	 */
	private void getExpert(Product product){
		Map<String, String> params = new HashMap<String, String>();
		params.put("expert_id", expert.getId().toString());
		params.put("access_token",expert.getAccess_token());
		PublicReq.request("https://api.vendor.example/v1/b/expert/get-expert-personal-info", new Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				try {
					RespData respData = GsonHelper.parseObject(response,RespData.class);
					if(respData!=null){
						if(respData.isSuccess()){
							Expert et = GsonHelper.parseObject(GsonHelper.toJson(respData.getExpert()), Expert.class);
							if(et!=null){
								et.setAccess_token(expert.getAccess_token());
								SPUtils.put("expert_data", GsonHelper.toJson(et));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// redirect runs in finally, so the purchase check happens even if parsing
					// fails or the response reports failure.
					redirect(product);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error still goes on to redirect, which uses whatever expert WCache
				// holds.
				redirect(product);
			}
		}, params);
	}
	/**
	 * Gate on the expert's check status: "20" may buy any product except their own, "30" and "10"
	 * get an explanatory toast, and any other status does nothing.
	 */
	private void redirect(Product product){
		expert =WCache.getCacheExpert();
		// isAdded is checked because this runs from a network callback, and startActivity needs
		// the fragment attached to an activity.
		if(expert!=null&&isAdded()){
			if("20".equals(expert.getCheck_expert())){				
				if(expert.getId()==product.getExpert_id()){
					ToastUtil.showError("达人不能购买自己的产品");
				}else{
					// The two branches differ only in the package flag passed to
					// ShopProductBuyActivity.newIntent.
					if(product.isIs_package()){
						startActivity(ShopProductBuyActivity.newIntent(product.getPro_id(), product.getUrl(),true,product.isHasIdCard(),product.getExpert_id()));
					}else{
						startActivity(ShopProductBuyActivity.newIntent(product.getPro_id(), product.getUrl(),false,product.isHasIdCard(),product.getExpert_id()));
					}
				}
			}else if("30".equals(expert.getCheck_expert())){				
				ToastUtil.showError("您的达人认证信息不合格，请按照要求重新上传~");
			}else if("10".equals(expert.getCheck_expert())){
				ToastUtil.showError("需要在认证成功之后才可以购买产品哦，请耐心等待：）");
			}
		}
	}
	/**
	 * 得到达人可发布的产品类型
	 */
	private void getProductCategory() {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			PublicReq.request("https://api.vendor.example/v1/b"
					+ "/expert-product/get-product-category",
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							ProductCategory respData = GsonHelper
									.parseObject(
											response,
											ProductCategory.class);
							if (respData != null) {
								// This endpoint marks success with code "0" rather than isSuccess;
								// on any other code the tabs stay as they are.
								if ("0".equals(respData.getCode())){
										// The category list is replaced, not merged, so the
										// visible tabs match the latest response only.
										list.clear();
										list.addAll(respData.getCategory());
										initTitle();								
									
								} 
							} 
							
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * Category codes from the last get-product-category response; initTitle turns them into
	 * visible tabs.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	private void initTitle() {
		titles = new ArrayList<String>();
		titles.add("推荐");
		// The recommend tab is never hidden. All category tabs and underlines are hidden first,
		// then shown again only for codes present in list; unknown codes are ignored.
		if(list!=null){
			//默认显示推荐，其余的都隐藏
			btn_play.setVisibility(View.GONE);
			btn_food.setVisibility(View.GONE);
			btn_entertainment.setVisibility(View.GONE);
			btn_shopping.setVisibility(View.GONE);
			btn_stay.setVisibility(View.GONE);
			btn_travel.setVisibility(View.GONE);
			
			btn_line1.setVisibility(View.GONE);
			btn_line2.setVisibility(View.GONE);
			btn_line3.setVisibility(View.GONE);
			btn_line4.setVisibility(View.GONE);
			btn_line5.setVisibility(View.GONE);
			btn_line6.setVisibility(View.GONE);
			btn_line7.setVisibility(View.GONE);
			clearCurrrentStyle(0);
			// Recommend becomes the highlighted tab and paging goes back to page 1, but cate is
			// not changed here.
			togglePage(0);
		}
		if(list!=null){
			for (String s : list) {
				if("3".equals(s)){
					titles.add("娱乐");
					btn_entertainment.setVisibility(View.VISIBLE);
				}else if("6".equals(s)){
					titles.add("门票");
					btn_play.setVisibility(View.VISIBLE);
				}else if("1".equals(s)){
					titles.add("美食");
					btn_food.setVisibility(View.VISIBLE);
				}else if("4".equals(s)){
					titles.add("购物");
					btn_shopping.setVisibility(View.VISIBLE);
				}else if("2".equals(s)){
					titles.add("住宿");
					btn_stay.setVisibility(View.VISIBLE);
				}else if("5".equals(s)){
					titles.add("出行");	
					btn_travel.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 得到选中分类的产品
	 */
	public void getCateProduct() {
		if (expert != null) {
			String url = "https://api.vendor.example/v1/b/expert-product/get-expert-product";
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			// Only the six known category codes add a category parameter. "-1" switches to the
			// recommend endpoint, and any other value requests the expert's product list with no
			// category filter.
			if ("3".equals(cate)||"1".equals(cate)||"4".equals(cate)||"2".equals(cate)||"1".equals(cate)||"6".equals(cate)||"5".equals(cate)) {
				params.put("category", String.valueOf(cate));
			}else if("-1".equals(cate)){
				url = "https://api.vendor.example/v1/b/expert-product/get-recommend-product";
			}
			PublicReq.request(url, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					ProductResp respData = GsonHelper.parseObject(response,
							ProductResp.class);
					//停止刷新
					if (mSwipeLayout != null) {
						// Stops the pull-to-refresh spinner whether the response is a success or
						// not.
						mSwipeLayout.setRefreshing(false);
					}

					if (respData != null) {
						if (respData.isSuccess()) {
							if(shopCommodityAdapter!=null){								
								// The adapter is emptied before refilling, so each fetch replaces
								// the grid contents instead of appending to them.
								shopCommodityAdapter.clearProducts();
							}
							/** 跟选中分类一样 清除 */
							if ("-1".equals(cate)&&shopCommodityAdapter!=null) {
								shopCommodityAdapter.clearProducts();
							}

							List<Product> products = respData.getProduct();
							// 按景区id从小到大排序
							for (int i = 0; i < products.size(); i++) {
								for(int j=i;j<products.size();j++){
									if(products.get(i).getScenic_id()>products.get(j).getScenic_id()){
										Product product = products.get(j);
										products.remove(j);
										products.add(i, product);
									}
								}
							}
							// The pager is given the new list each time; the first fetch creates
							// it.
							if(pagerUtill!=null){
								pagerUtill.clear();
								pagerUtill.setEntity(products);
							}else{
								pagerUtill = new PagerUtill<Product>(products);
							}
							// pagerNum is normally 1 here because every path that fetches resets
							// it first.
							fillData(pagerUtill.getEntity(pagerNum), cate);
						} else {
							// For recommend only, an empty fillData call shows the empty-state
							// tip; other categories keep the current view and only show the
							// server's message.
							if ("-1".equals(cate)) {
								fillData(new ArrayList<Product>(), cate);
							}

							ToastUtil.showError(respData.getMsg());
						}
					} else {
						if ("-1".equals(cate)) {
							fillData(new ArrayList<Product>(), cate);
						}
						ToastUtil.showError(R.string.network_data_error);
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (mSwipeLayout != null) {
						mSwipeLayout.setRefreshing(false);
					}
					// A network error clears the grid and shows the tip only when the recommend
					// tab is selected.
					if ("-1".equals(cate)) {
						if (shopCommodityAdapter != null) {
							shopCommodityAdapter.clearProducts();
						}
						fillData(new ArrayList<Product>(), cate);
					}
				}
			}, params);
		}
	}

	/**
	 * Package products go straight to redirect. Other products first ask for their sub-products,
	 * and getExpert is called once for each sub-product returned; an empty sub-product list leads
	 * to no purchase check.
	 */
	private void getChildProduct(final Product product){
		if(product.isIs_package()){
			redirect(product);
		}else{
			if (expert != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("expert_id", expert.getId().toString());
				params.put("access_token", expert.getAccess_token());
				params.put("pro_id", product.getPro_id());
				PublicReq.request("https://api.vendor.example/v1/b/expert-product/get-sub-product", new Listener<String>() {
					@Override
					public void onResponse(String response) {
						ProductChildResp respData = GsonHelper.parseObject(response,ProductChildResp.class);
						if(respData!=null){
							if(respData.isSuccess()){
								for (int i = 0; i < respData.getProduct().size(); i++) {
									getExpert(product);
								}

							}else{
								ToastUtil.showError(respData.getMsg());
							}
						}else{
							ToastUtil.showError(R.string.network_data_error);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showError(R.string.network_error);
					}
				}, params);
			}
		}
	}

	/**
	 * The cate parameter is not read. && binds tighter than ||, so the grid stays visible when
	 * products has items or pagerNum is past page 1; only an empty or null first page shows
	 * lay_tip. For example, an empty page 2 still keeps the grid.
	 */
	private void fillData(final List<Product> products, String cate) {

		// 首页数据填充
		if (products != null&&!products.isEmpty()&&products.size()!=0 || pagerNum != 1) {
			mSwipeLayout.setVisibility(View.VISIBLE);
			lay_tip.setVisibility(View.GONE);
			// The adapter and its add-to-cart listener are created on the first non-empty fill and
			// reused afterwards; later fills append through addProducts.
			if (shopCommodityAdapter == null) {
				shopCommodityAdapter = new ShopCommodityAdapter(getActivity(),
						products);
				shopCommodityAdapter
						.setCartListenter(new ShopFragment.OnAddCartListenter() {

							@Override
							public void onAdd(View v, Product pro) {
								// Adding to the cart starts the purchase check chain: refresh the
								// profile, then redirect.
								getExpert(pro);
							}
						});
				gridView.setAdapter(shopCommodityAdapter);
			} else {
				shopCommodityAdapter.addProducts(products);

			}
		} else {
			mSwipeLayout.setVisibility(View.GONE);
			lay_tip.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Receives the refresh layout's scroll events, with the sticky grid passed along so the host
	 * can react to its position.
	 */
	public interface ScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount, GridView gridView);

		public void onScrollStateChanged(AbsListView view, int scrollState);
	}

}
