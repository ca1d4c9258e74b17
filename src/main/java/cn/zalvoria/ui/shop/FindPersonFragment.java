/*
 * Shows search results for a query as a paged product list that refreshes from both ends, and
 * opens a product's detail screen on tap. Each request goes to one search endpoint with the cached
 * Expert's id and access token, the query, page_id and the request parameter type "2". A type 1
 * call starts over at page one and replaces the rows, a type 2 call fetches the next page, and a
 * tip image replaces the list when nothing is left to show. Page one is reloaded on every resume,
 * on setSearch and on a pull down.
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

public class FindPersonFragment extends Fragment {

    public static final String GET_SEARCH = "get_search";
    private ImageView tv_tip;
    private String search;
    private Expert expert;
    private PullToRefreshListView listView;
    /**
     * One-based page sent with each request; every reload sets it back to 1.
     */
    private int page_id = 1;
    /**
     * Built on the first non-empty result and then reused, so it is null until results arrive.
     */
    private ShopFindAdapter shopFindAdapter;

    /**
     * The query goes into the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static FindPersonFragment newFragment(String search){
        FindPersonFragment findPersonFragment = new FindPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putString(GET_SEARCH, search);
        findPersonFragment.setArguments(bundle);
        return findPersonFragment;
    }

    /**
     * Old rows are cleared only once a successful response arrives. Before onCreateView has loaded
     * expert, nothing is sent.
     */
    public void setSearch(String Search) {
        search = Search;
        page_id = 1;

        getSearchData(1);
    }

    /**
     * Leaves visibility and page_id alone, and does nothing before the adapter exists.
     */
    public void clear(){
        if (shopFindAdapter != null){
            shopFindAdapter.clear();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_find_person,container, false);
        search = getArguments().getString(GET_SEARCH);
        expert = WCache.getCacheExpert();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the detail screen reloads page one, so pages added by pulling up are
        // dropped.
        page_id = 1;
        getSearchData(1);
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
                // page_id is raised before the request and lowered again only when the request
                // fails, so an empty page still advances the counter for the next pull.
                page_id++;
                getSearchData(2);
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProductResp.Product product = (ProductResp.Product) shopFindAdapter.getItem(position);
				 startActivity(ProductDetailActivity.newIntent(product.getPro_id(),false));
			}        	
        });
    }

    /**
     * type 1 replaces the list with the page in page_id and type 2 adds that page, so callers set
     * page_id first. With no cached Expert no request is made.
     */
    public void getSearchData(final int type){
        if (expert != null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("desc", search);
            params.put("type", "2");
            params.put("page_id", String.valueOf(page_id));

            PublicReq.request("https://api.shop-backend.example/v1/b/expert-product/search-expert-product", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The indicator stops before parsing, so it also ends when the body cannot be
                    // parsed or reports failure; in those cases the rows stay as they were.
                    listView.onRefreshComplete();
                    ProductResp resp = GsonHelper.parseObject(response, ProductResp.class);
                    if (resp != null && resp.isSuccess()){
                        // Clearing first brings the count to 0, so a new query with no matches
                        // shows the tip instead of the old rows.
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
                    // If a pull from page 3 to 4 fails, the counter goes back to 3 and the next
                    // pull asks for 4 again.
                    if (type == 2) {
                        page_id--;
                    }
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }
    }

    private  void updateView(List<ProductResp.Product> products){
        // An empty page 2 arriving while 10 rows are held takes the else branch and keeps the list
        // visible; the tip needs a null list or no rows at all.
        if (products == null || (products.size() == 0 && (shopFindAdapter == null || shopFindAdapter.getCount() == 0 ))){
        	listView.setVisibility(View.GONE);
        	tv_tip.setVisibility(View.VISIBLE);
        }else{
        	listView.setVisibility(View.VISIBLE);
        	tv_tip.setVisibility(View.GONE);
            // The first non-empty result builds and attaches the adapter; later results go through
            // setProducts on that same adapter.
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
