/*
 * Runs the same paged product search as FindPersonFragment against the same endpoint, differing
 * only in sending request parameter type "1" and in when the first page is loaded. Each request
 * carries the cached Expert's id and access token, the query and page_id. Page one is fetched when
 * the view is built rather than on every resume, and again on setSearch and on a pull down.
 * Successful pages replace the rows or are handed to the adapter as the next page, and a tip image
 * replaces the list when nothing is left to show.
 */
package cn.zalvoria.ui.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopFindAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindPlatFragment extends Fragment {

    public static final String GET_SEARCH = "get_search";
    private ImageView tv_tip;
    private Expert expert;
    private PullToRefreshListView listView;
    /**
     * One-based page number; reloads reset it and each pull up adds one.
     */
    private int page_id = 1;
    /**
     * Null until the first non-empty result, then kept for the fragment's lifetime.
     */
    private ShopFindAdapter shopFindAdapter;
    private String search;

    /**
     * Keeps the query in the arguments bundle so a recreated fragment can read it back.
     */
    public static FindPlatFragment newFragment(String search){
        FindPlatFragment findPlatFragment = new FindPlatFragment();
        Bundle bundle = new Bundle();
        bundle.putString(GET_SEARCH, search);
        findPlatFragment.setArguments(bundle);
        return findPlatFragment;
    }

    /**
     * Only a successful reply clears the old rows; without a loaded expert the call does nothing.
     */
    public void setSearch(String Search) {
        search = Search;
        page_id = 1;
        getSearchData(1);
    }

    /**
     * A no-op until the adapter exists; visibility and page_id are not touched.
     */
    public void clear(){
        if (shopFindAdapter != null){
            shopFindAdapter.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_plat,container,false);
        expert = WCache.getCacheExpert();
        search = getArguments().getString(GET_SEARCH);
        initView(view);
        // Reset here because a rebuilt view still sees the page_id left from earlier pulls.
        page_id = 1;
        getSearchData(1);
        return view;
    }

    @Override
    public void onResume() {
        // No fetch here, so coming back from the detail screen keeps the pages already loaded.
        super.onResume();
    }

    private void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        // A recreated view gets the adapter that outlived the old one.
        if (shopFindAdapter != null) listView.setAdapter(shopFindAdapter);
        tv_tip = (ImageView) view.findViewById(R.id.tv_tip);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        PullToRefreshHelper.initIndicator(listView);
        PullToRefreshHelper.initIndicatorStart(listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page_id = 1;
                getSearchData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter goes up before the request; a failed request lowers it again, an
                // empty page does not.
                page_id++;
                getSearchData(2);
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the adapter directly, and the detail screen receives
				// that product's id.
				ProductResp.Product product = (ProductResp.Product) shopFindAdapter.getItem(position);
				startActivity(ProductDetailActivity.newIntent(product.getPro_id(),false));
			}
        });
    }

    /**
     * page_id must already hold the wanted page; type 1 replaces the rows, type 2 adds that page.
     * Nothing is sent without a cached Expert.
     */
    public void getSearchData(final int type){
        if (expert != null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("desc", search);
            params.put("type", "1");
            params.put("page_id", String.valueOf(page_id));

            PublicReq.request("https://api.shop-backend.example/v1/b/expert-product/search-expert-product", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stopping the indicator before parsing means it also ends when the reply is
                    // unreadable or unsuccessful, which leave the rows untouched.
                    listView.onRefreshComplete();
                    ProductResp resp = GsonHelper.parseObject(response, ProductResp.class);
                    if (resp != null && resp.isSuccess()){
                        // With the adapter cleared, a new query with no matches has count 0 and
                        // shows the tip.
                        if(type == 1){
                            if (shopFindAdapter != null){
                                shopFindAdapter.clear();
                            }
                            updateView(resp.getProducts());
                        }else{
                            updateView(resp.getProducts());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listView.onRefreshComplete();
                    // A failed pull from page 5 to 6 puts the counter back to 5, so the next pull
                    // asks for 6 again.
                    if (type == 2) {
                        page_id--;
                    }
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }
    }

    private  void updateView(List<ProductResp.Product> products){
        // The tip appears for a null list, or for an empty list while no rows are held; an empty
        // later page with rows already shown keeps the list.
        if (products == null || (products.size() == 0 && (shopFindAdapter == null || shopFindAdapter.getCount() == 0 ))){
        	listView.setVisibility(View.GONE);
        	tv_tip.setVisibility(View.VISIBLE);
        }else{
        	listView.setVisibility(View.VISIBLE);
        	tv_tip.setVisibility(View.GONE);
            // Later results reuse the adapter built here through setProducts.
            if (shopFindAdapter == null){
                shopFindAdapter = new ShopFindAdapter(products, getActivity());
                listView.setAdapter(shopFindAdapter);
                shopFindAdapter.notifyDataSetChanged();
            }else{
                shopFindAdapter.setProducts(products);
            }
            
        }
     
    }
}
