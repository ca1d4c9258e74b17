/*
 * Shows a page-by-page list of orders for the expert held in WCache, filtered by the type passed
 * to newFragment. The type becomes a numeric status, and getOrder posts it through PublicReq with
 * the expert id, access token and page number. A pull-down or onResume starts again from page 1
 * and replaces the rows, while a pull-up asks for the next page and appends it. notifyAdapter
 * creates the adapter on the first non-empty result and shows the tip text when there is nothing
 * to list.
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
import cn.zalvoria.entity.OrderExpertResp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.order.adapter.OrderExpertAdapter;
import cn.zalvoria.ui.req.PublicReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderChildExpertFragment extends BaseFragment implements View.OnClickListener{
	private TextView tv_tip;
	private final static String ARG_TYPE = "ARG_TYPE";
	/**
	 * Status sent to the server; 0 means the request carries no status filter.
	 */
	private int category;
	private String type = "";
	private View view;
	private PullToRefreshListView list;
	private OrderExpertAdapter orderAdapter;
	/**
	 * Page number for the next request, starting at 1.
	 */
	private int current_page = 1;
	private Expert expert = null;
	
	
	public static OrderChildExpertFragment newFragment(String type){
		OrderChildExpertFragment f = new OrderChildExpertFragment();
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
		// If no expert is cached, every getOrder call returns without sending a request.
		expert = WCache.getCacheExpert();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reloads from the first page and replaces the rows.
		current_page = 1;
		getOrder(0);
	}
	
	public void refershData(){
		if (null != orderAdapter) {
			if (null != orderAdapter.getOrders()) {
				// Empties the rows at once, so stale orders are not shown while the first page
				// loads.
				orderAdapter.getOrders().clear();
				orderAdapter.notifyDataSetChanged();
			}
		}
		current_page = 1;
		getOrder(0);
	}
	
	private void getCategory(String type){
		// Any type not listed here leaves category at 0, so its requests carry no status.
		switch (type) {
		case "all":
			category = 0;
			break;
		case "pay":
			category = 20;
			break;
		case "success":
			category = 70;
			break;
		case "backAllMoney":
			category = 60;
			break;
		case "backMoney":
			category = 50;
			break;

		default:
			break;
		}
	}
	
	private void initView(){
		list = (PullToRefreshListView) view.findViewById(R.id.list);
		// BOTH enables pull-down refresh as well as pull-up loading of the next page.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		PullToRefreshHelper.initIndicator(list);
		PullToRefreshHelper.initIndicatorStart(list);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refershData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				current_page++;
				getOrder(1);
			}

		});
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
	}
	
	private void notifyAdapter(List<OrderExpertResp.ExpertProduct> orders) {
		// Rows are added when this page has any, or when rows are already shown. If an adapter
		// exists but is empty and the page is empty too, neither branch changes visibility, so the
		// list stays as it is.
		if (orders.size() > 0 || (null != orderAdapter && orderAdapter.getCount() > 0)) {
			list.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
			if (null == orderAdapter) {
				orderAdapter = new OrderExpertAdapter(getActivity(), orders);
				list.setAdapter(orderAdapter);
				orderAdapter.notifyDataSetChanged();
			} else {
				orderAdapter.addAll(orders);
			}
		}else {
			if (orders.size() == 0 && orderAdapter == null) {
				// 没有数据
				list.setVisibility(View.GONE);
				tv_tip.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * A type of 0 replaces the current rows with the result; a type of 1 appends it.
	 */
	private void getOrder(final int type) {
		if (null != expert) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("page_id", String.valueOf(current_page));
			if (category != 0) {
				params.put("status", "" + category);
			}
			PublicReq.request("https://api.petshop.example/v1/b/expert-order/get-upload-product-expert-success-order", new Response.Listener<String>(){

				@Override
				public void onResponse(String response) {
					// Stops the refresh indicator before any parsing, so it ends whatever the
					// outcome.
					list.onRefreshComplete();
					OrderExpertResp respData = GsonHelper.parseObject(response, OrderExpertResp.class);
					// On a replace, the rows are cleared even if the reply then fails to parse or
					// reports failure.
					if (type == 0 && null != orderAdapter) {
						orderAdapter.clear();
					}
					// Only an unparsable reply shows a message; a parsed reply that is not
					// successful is dropped without notice.
					if (null != respData) {
						if (respData.isSuccess()) {
							notifyAdapter(respData.getExpertProduct());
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
					if (type == 1) {
						current_page--;
					}
					ToastUtil.showError(R.string.network_error);
				}
			}, params);
		}
	}
	
	@Override
	public void onClick(View v) {
		// No view ids are handled; every click falls through to the default.
		switch (v.getId()) {

		default:
			break;
		}
	}
	
}
