/*
 * Shows a page-by-page list of orders for the expert held in WCache, for the order type passed to
 * newFragment; OrderCategoryFragment places one of these per tab in its pager. The type sets a
 * status code and an adapter mode. loadData picks a base address, and getOrder may switch it by
 * status before posting the expert id, token, page and status through PublicReq. A load-mode
 * string travels with each request: reloading replaces the rows and loading appends the next page,
 * while notifyAdapter creates the adapter on the first data and switches between the list and the
 * tip text.
 */
package cn.zalvoria.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Order;
import cn.zalvoria.entity.OrderResp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.order.adapter.OrderAdapter;
import cn.zalvoria.ui.req.PublicReq;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子订单页面 
 */
public class OrderChildFragment extends BaseFragment implements View.OnClickListener{
		private TextView tv_tip;
		private final static String ARG_TYPE = "ARG_TYPE";
		private int category;
		private String type = "";
		private View view;
		private PullToRefreshListView list;
		private OrderAdapter orderAdapter;
		private int current_page = 1;
		private Expert expert = null;
		/**
		 * Passed to OrderAdapter; getCategory keeps it equal to category in every case.
		 */
		private int order_type = 0;
		final SimpleDateFormat formatter_num = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Load mode for a pull-up: rows are appended, and a failed request gives its page back.
		 */
		private final String LOAD_TYPE_DEF = "loading";
		/**
		 * Load mode for the first load and for refreshes: existing rows are replaced.
		 */
		private final String LOAD_TYPE_RELOAD = "reloading";
		
		
		public static OrderChildFragment newFragment(String type){
			OrderChildFragment f = new OrderChildFragment();
			Bundle args = new Bundle();
			args.putString(ARG_TYPE, type);
			f.setArguments(args);
			return f;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			type = getArguments().getString(ARG_TYPE);
			getCategory(type);
			view = inflater.inflate(R.layout.order_child, container, false);
			initView();
			expert = WCache.getCacheExpert();
			// The first request goes out as soon as the view exists, starting from page 1.
			current_page =1 ;
			loadData(LOAD_TYPE_RELOAD);
			return view;
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		public void refershData(){
			if (null != orderAdapter) {
				if (null != orderAdapter.getOrders()) {
					// Clears shown rows right away, so the list does not keep old orders while
					// page 1 is requested.
					orderAdapter.getOrders().clear();
					orderAdapter.notifyDataSetChanged();
				}
			}
			current_page = 1;
			loadData(LOAD_TYPE_RELOAD);
		}
		
		private void getCategory(String type){
			// A type not listed, such as tip, leaves category and order_type at 0, so no status is
			// sent.
			switch (type) {
			case "all":
				category = 0;
				order_type = 0;
				break;
			case "wait":
				category = 10;
				order_type = 10;
				break;
			case "pay":
				category = 20;
				order_type = 20;
				break;
			case "success":
				category = 40;
				order_type = 40;
				break;
			case "backAllMoney":
				category = 60;
				order_type = 60;
				break;
			case "backMoney":
				category = 50;
				order_type = 50;
				break;
			default:
				break;
			}
		}
		
		private void initView(){
			list = (PullToRefreshListView) view.findViewById(R.id.list);
			list.setMode(PullToRefreshBase.Mode.BOTH);
			//设置 下拉刷新 图标
			PullToRefreshHelper.initIndicator(list);
			//设置 进入view时进行刷新的 图标
			PullToRefreshHelper.initIndicatorStart(list);
			list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					refershData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					current_page++;
					loadData(LOAD_TYPE_DEF);
				}

			});
			tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		}
		
		private void loadData(String tp){
			// Chooses the base address from the type; getOrder may replace it according to
			// category.
			if(type.equals("tip")){
				getOrder("https://api.petshop.example/v1/b/expert-order/get-new-order", tp);
			}else {
				getOrder("https://api.petshop.example/v1/b/expert-order/get-recent-order", tp);
			}
		}
		
		
		/**
		 * The type parameter here is the load mode, not the tab type held in the field of the same
		 * name.
		 */
		private void notifyAdapter(List<Order> orders,String type) {
			try {
				formatter_num.parse(formatter_num.format(new Date()));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// On a reload, the old rows are removed first so the new page replaces them instead of
			// being appended.
			if(type.equals(LOAD_TYPE_RELOAD) && orderAdapter != null){
					orderAdapter.getOrders().clear();
			}
			// The tip is shown only when no rows remain and this reply has none; when rows are
			// already shown, an empty later page keeps them.
			if ((null != orderAdapter && orderAdapter.getOrders().isEmpty()) || orderAdapter == null) {
				if(null == orders || orders.isEmpty()){
					//没有数据
					list.setVisibility(View.GONE);
					tv_tip.setVisibility(View.VISIBLE);
					return;
				}
			}
			if(tv_tip.getVisibility() != View.GONE){
				tv_tip.setVisibility(View.GONE);
			}
			if (list.getVisibility() != View.VISIBLE) {
				list.setVisibility(View.VISIBLE);
			}
			// A later page without an order list leaves the rows already shown as they are.
			if (null == orders) {
				return;
			}
			// The first non-empty reply creates the adapter around the received list; later
			// replies add to its list and redraw.
			if (orderAdapter == null) {
				if (category == 20 || category == 40) {
					orderAdapter = new OrderAdapter(getActivity(), orders, order_type);
					list.setAdapter(orderAdapter);
				}else {
					orderAdapter = new OrderAdapter(getActivity(), orders, order_type);
					list.setAdapter(orderAdapter);
				}
			} else {
				if (category == 20 || category == 40) {
					orderAdapter.getOrders().addAll(orders);
					orderAdapter.notifyDataSetChanged();
				}else {
					orderAdapter.getOrders().addAll(orders);
					orderAdapter.notifyDataSetChanged();
				}
			}
			
		}		
		
		private void getOrder(final String url, final String tp) {
			if (null != expert) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("expert_id", expert.getId().toString());
				params.put("access_token", expert.getAccess_token());
				params.put("page_id", String.valueOf(current_page));
				
				// The status is omitted for category 0, so that tab lists orders of every status.
				if (category != 0) {
					params.put("status", String.valueOf(category));
				}
				//退款 则换一个地址
				String req_url = url;
				// Category takes precedence over loadData's choice of address. For example,
				// success gives category 40, so the request goes to the address used for 20 and 40
				// with status=40 and type=20, while pay sends status=20 and type=10; categories 50
				// and 60 use the refund address.
				if (category == 50 || category == 60) {
					req_url = "https://api.petshop.example/v1/b/expert-order/get-refund-order";
				}
				//成功订单 换一个地址并附带 type 参数
				if (category == 40 || category ==20) {
					req_url = "https://api.petshop.example/v1/b/expert-order/get-success-order";
					if (category == 40) {
						params.put("type", "20");
					}else if (category == 20) {
						params.put("type", "10");
					}
				}
				
				
				PublicReq.request(req_url, new Response.Listener<String>(){

					@Override
					public void onResponse(String response) {
						// Ends the refresh indicator first, whatever the reply.
						list.onRefreshComplete();
						OrderResp respData = GsonHelper.parseObject(response, OrderResp.class);
						if (null != respData) {
							if (respData.isSuccess()) {
								notifyAdapter(respData.getOrder(),tp);
							}else {
								// A parsed reply that reports failure shows the server's own
								// message.
								ToastUtil.showError(respData.getMsg());
							}
						}else{
							ToastUtil.showError(R.string.network_data_error);
						}
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						list.onRefreshComplete();
						// A failed pull-up gives its page back, so the next pull-up asks for it again.
						if (tp.equals(LOAD_TYPE_DEF)) {
							current_page--;
						}
						ToastUtil.showError(R.string.network_error);
					}
				}, params);
			}
		}
		
		@Override
		public void onClick(View v) {
			// No view ids are handled here.
			switch (v.getId()) {

			default:
				break;
			}
		}		
}
