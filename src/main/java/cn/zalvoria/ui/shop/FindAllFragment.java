/*
 * Shows the results of one product search in three sections, expert products, platform products
 * and scenic spots, each with its own header and list. onCreateView reads the cached Expert and
 * the query stored by newFragment, binds the views and calls getSearchData. getSearchData posts
 * the query with the expert's credentials. On a successful parse it stores the AllProduct, empties
 * the adapters and redraws through updateView. updateView hides each section whose list is null or
 * empty, creates its adapter on first use and refills it after that. Item taps open a detail
 * screen, and the two "more" links go to the TagClickListener with TYPE_PLAT or TYPE_PERSON.
 */
package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.MyListView;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.Scenic;
import cn.zalvoria.entity.SearchResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopFindAdapter;
import cn.zalvoria.ui.shop.adapter.ShopFindScenicAdapter;

import java.util.HashMap;
import java.util.Map;

public class FindAllFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which newFragment stores the query that onCreateView reads back.
     */
    public static final String GET_SEARCH = "get_search";

    private String search;

    /**
     * Read from WCache in onCreateView; while it is null, getSearchData sends nothing.
     */
    private Expert expert;

    private TextView tv_plat;
    private TextView tv_plat_more;
    private TextView tv_person;
    private TextView tv_person_more;
    private TextView tv_scenic;

    private ShopFindAdapter shopPlatAdapter;
    private ShopFindAdapter shopPersonAdapter;
    private ShopFindScenicAdapter shopFindScenicAdapter;

    private MyListView list_plat;
    private MyListView list_scenic;
    private MyListView list_person;

    private SearchResp.AllProduct allProduct;

    /**
     * Passed to the TagClickListener as the type of the tapped link: 1 for tv_plat_more, 2 for
     * tv_person_more.
     */
    public static final int TYPE_PLAT = 1;
    public static final int TYPE_PERSON = 2;

    /**
     * Puts the query into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static FindAllFragment newFragment(String search) {
        FindAllFragment f = new FindAllFragment();
        Bundle args = new Bundle();
        args.putString(GET_SEARCH, search);
        f.setArguments(args);
        return f;
    }

    /**
     * Replaces the query and searches again at once. Before onCreateView has read the cached
     * Expert, nothing is requested.
     */
    public void setSearch(String search) {
        this.search = search;
        getSearchData();
    }

    /**
     * Stores the given result, then starts a new search with the current query. Nothing is redrawn
     * here, and a successful response replaces this value before updateView runs.
     */
    public void setAllProduct(SearchResp.AllProduct allProduct) {
        this.allProduct = allProduct;
        getSearchData();
    }

    /**
     * Empties whichever adapters exist; headers and section visibility stay as they are.
     */
    public void clear() {
        if (shopPersonAdapter != null) {
            shopPersonAdapter.clear();
        }
        if (shopPlatAdapter != null) {
            shopPlatAdapter.clear();
        }
        if (shopFindScenicAdapter != null) {
            shopFindScenicAdapter.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_find_all, container, false);

        expert = WCache.getCacheExpert();
        // getArguments() must be non-null, which holds when the fragment comes from newFragment.
        search = this.getArguments().getString(GET_SEARCH);
        initView(view);
        // Runs after initView, so updateView finds the headers and lists bound when the response
        // arrives.
        getSearchData();
        return view;
    }

    private TagClickListener tagClickListener;

    public interface TagClickListener {
        public void onClickListener(View v, int type);
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    private void initView(View view) {
        tv_plat = (TextView) view.findViewById(R.id.tv_plat);
        tv_plat_more = (TextView) view.findViewById(R.id.tv_plat_more);
        tv_plat_more.setOnClickListener(this);
        tv_person = (TextView) view.findViewById(R.id.tv_person);
        tv_person_more = (TextView) view.findViewById(R.id.tv_person_more);
        tv_person_more.setOnClickListener(this);
        tv_scenic = (TextView) view.findViewById(R.id.tv_scenic);
        list_person = (MyListView) view.findViewById(R.id.list_person);
        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position indexes the adapter directly, and getItem's result is cast to
                // ProductResp.Product.
                ProductResp.Product product = (ProductResp.Product) shopPersonAdapter.getItem(position);
                Intent intent = ProductDetailActivity.newIntent(product.getPro_id(),
                        false);
                startActivity(intent);
            }
        });
        list_plat = (MyListView) view.findViewById(R.id.list_plat);
        list_plat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                ProductResp.Product product = (ProductResp.Product) shopPlatAdapter.getItem(position);
                Intent intent = ProductDetailActivity.newIntent(product.getPro_id(),
                        false);
                startActivity(intent);
            }
        });
        list_scenic = (MyListView) view.findViewById(R.id.list_scenic);
        list_scenic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (shopFindScenicAdapter != null) {
                    Scenic scenic = (Scenic) shopFindScenicAdapter.getItem(position);
                    Intent intent = ShopFindScenicActivity.newIntent(scenic.getName(),
                            scenic.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // setTagClickListener must be called before either "more" link can be tapped, because the
        // listener is called without a null check.
        switch (v.getId()) {
            case R.id.tv_plat_more:
                tagClickListener.onClickListener(v, TYPE_PLAT);
                break;
            case R.id.tv_person_more:
                tagClickListener.onClickListener(v, TYPE_PERSON);
                break;
        }
    }

    public void getSearchData() {
        if (expert != null) {
            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("desc", search);
            // type and page_id are fixed values; desc carries the query text.
            params.put("type", "3");
            params.put("page_id", "1");
            PublicReq.request("https://api.travelshop.example/v1/b/expert-product/search-expert-product",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            SearchResp respData = GsonHelper.parseObject(response,
                                    SearchResp.class);
                            // A null parse result or an unsuccessful response shows the data error
                            // toast and leaves the current lists as they are.
                            if (respData != null && respData.isSuccess()) {
                                allProduct = respData.getAllProduct();
                                // Adapters are emptied first. updateView then refills them, or
                                // only hides the section when its list is empty, so a section that
                                // drops to no results ends up empty and hidden.
                                if (shopPlatAdapter != null) {
                                    shopPlatAdapter.clear();
                                }
                                if (shopPersonAdapter != null) {
                                    shopPersonAdapter.clear();
                                }
                                if (shopFindScenicAdapter != null) {
                                    shopFindScenicAdapter.clear();
                                }
                                updateView();
                            } else {
                                ToastUtil.showError(R.string.network_data_error);
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Network failures are ignored: there is no toast, and the previous
                        // results stay on screen.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }, params);
        }
    }

    private void updateView() {
        // allProduct is set from the successful response just before this call.
        if (allProduct.getExpertProduct() == null
                || allProduct.getExpertProduct().size() == 0) {
            tv_person.setVisibility(View.GONE);
            tv_person_more.setVisibility(View.GONE);
            list_person.setVisibility(View.GONE);
        } else {
            tv_person.setVisibility(View.VISIBLE);
            tv_person_more.setVisibility(View.VISIBLE);
            list_person.setVisibility(View.VISIBLE);
            // Fewer than three products hides the "more" link. For example, 2 products give no
            // link and adapter type 0, while 5 products show it and give type 1.
            if (allProduct.getExpertProduct().size() < 3) {
                tv_person_more.setVisibility(View.GONE);
            }
            if (shopPersonAdapter == null) {
                shopPersonAdapter = new ShopFindAdapter(allProduct.getExpertProduct(),
                        getActivity());
                list_person.setAdapter(shopPersonAdapter);
                shopPersonAdapter.notifyDataSetChanged();
                // The adapter type follows whether the "more" link is visible, so it is set after
                // the visibility check above.
                if (tv_person_more.getVisibility() == View.VISIBLE) {
                    shopPersonAdapter.setType(1);
                } else {
                    shopPersonAdapter.setType(0);
                }
            } else {
                // The existing adapter is reused: it is cleared and then given the new list, not
                // replaced.
                shopPersonAdapter.clear();
                shopPersonAdapter.setProducts(allProduct.getExpertProduct());
                if (tv_person_more.getVisibility() == View.VISIBLE) {
                    shopPersonAdapter.setType(1);
                } else {
                    shopPersonAdapter.setType(0);
                }
            }
        }
        if (allProduct.getPlatProduct() == null
                || allProduct.getPlatProduct().size() == 0) {
            tv_plat.setVisibility(View.GONE);
            tv_plat_more.setVisibility(View.GONE);
            list_plat.setVisibility(View.GONE);
        } else {
            tv_plat.setVisibility(View.VISIBLE);
            tv_plat_more.setVisibility(View.VISIBLE);
            list_plat.setVisibility(View.VISIBLE);
            // Same rule as the person section: under three platform products there is no "more"
            // link and the adapter type is 0.
            if (allProduct.getPlatProduct().size() < 3) {
                tv_plat_more.setVisibility(View.GONE);
            }
            if (shopPlatAdapter == null) {
                shopPlatAdapter = new ShopFindAdapter(allProduct.getPlatProduct(),
                        getActivity());
                list_plat.setAdapter(shopPlatAdapter);
                shopPlatAdapter.notifyDataSetChanged();
                if (tv_plat_more.getVisibility() == View.VISIBLE) {
                    shopPlatAdapter.setType(1);
                } else {
                    shopPlatAdapter.setType(0);
                }
            } else {
                shopPlatAdapter.clear();
                shopPlatAdapter.setProducts(allProduct.getPlatProduct());
                if (tv_plat_more.getVisibility() == View.VISIBLE) {
                    shopPlatAdapter.setType(1);
                } else {
                    shopPlatAdapter.setType(0);
                }
            }
        }
        // The scenic section has only a header and a list; it has no "more" link or adapter type.
        if (allProduct.getScenicList() == null
                || allProduct.getScenicList().size() == 0) {
            tv_scenic.setVisibility(View.GONE);
            list_scenic.setVisibility(View.GONE);
        } else {
            tv_scenic.setVisibility(View.VISIBLE);
            list_scenic.setVisibility(View.VISIBLE);
            if (shopFindScenicAdapter == null) {
                shopFindScenicAdapter = new ShopFindScenicAdapter(
                        allProduct.getScenicList(), getActivity());
                list_scenic.setAdapter(shopFindScenicAdapter);
                shopFindScenicAdapter.notifyDataSetChanged();
            } else {
                shopFindScenicAdapter.clear();
                shopFindScenicAdapter.setScenices(allProduct.getScenicList());
            }
        }
    }
}
