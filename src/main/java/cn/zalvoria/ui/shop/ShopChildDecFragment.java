/*
 * Shows an expert's products for one category in a sticky-header grid, loads them through
 * PublicReq and passes user taps on to the listeners set by the caller. onCreateView reads the
 * category from the arguments, takes the cached expert and starts two requests: getCateProduct
 * loads products and getRecommProduct collects recommended product ids into pro_id. The pro_id
 * list is handed to the adapter when it is built, and getRecommProduct notifies the adapter after
 * each id it adds. fillData builds the adapter once and afterwards appends to it, while a
 * first-page response clears it before refilling. The scenic id set through setId chooses the
 * endpoint and whether paging is sent, and each setId call reloads page one.
 */
package cn.zalvoria.ui.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.util.DialogManager;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CustomDialog;
import cn.zalvoria.app.widget.stickygridheaders.StickyGridHeadersGridView;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopCommodityDecAdapter;
import cn.zalvoria.ui.shop.adapter.ShopCommodityDecAdapter.OnDecOperClickListener;
import cn.zalvoria.ui.shop.adapter.ShopCommodityDecAdapter.OnGroupClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopChildDecFragment extends BaseFragment implements IDialogProtocol {

    private static final String ARG_ID = "ARG_ID";

    private static final String ARG_TYPE = "ARG_TYPE";

    private View view;

    /**
     * cView, cCate and tmpProduct hold the view, category and product of the last delete tap, so
     * the dialog callback can act on them later.
     */
    private View cView;

    private String cCate;

    private ProductResp.Product tmpProduct;

    private int currentPage = 1;

    private TextView textView;

    private StickyGridHeadersGridView grid_view;

    private ShopCommodityDecAdapter shopCommodityAdapter;

    private OnDecOperClickListener onDecOperClickListener;

    private OnGroupClickListener groupClickListener;

    /**
     * Category string read from ARG_TYPE; "1" to "6" add a category parameter to the product
     * request and "-1" switches it to the recommended-product endpoint.
     */
    private String cate = "";

    /**
     * Scenic id: "0" selects the expert-product endpoint with no paging, and any other value
     * selects the scenic endpoint and adds scenic_id and page_id.
     */
    private String id = "0";

    /**
     * Cached expert from WCache; while it is null neither request is sent.
     */
    private Expert expert = null;

    private String name;

    /**
     * Dialog id matched in onNegativeBtnClick.
     */
    private static final int DIALOG_DEL_PRO = 200002;

    /**
     * Ids of recommended products, filled by getRecommProduct and given to the adapter's
     * constructor in fillData.
     */
    private ArrayList<String> pro_id;

    /**
     * Only ARG_TYPE is stored; onCreateView reads it back from the arguments as cate.
     */
    public static ShopChildDecFragment newFragment(String type) {
        ShopChildDecFragment f = new ShopChildDecFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        f.setArguments(args);
        return f;
    }

    public void setOnDecOperClickListener(OnDecOperClickListener onDecOperClickListener) {
        this.onDecOperClickListener = onDecOperClickListener;
    }

    public void setOnGroupClickListener(OnGroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shop_child, container, false);
        cate = getArguments().getString(ARG_TYPE);
        currentPage = 1;
        expert = WCache.getCacheExpert();
        pro_id = new ArrayList<>();
        // A recreated view starts a new adapter, on the new grid and with the new id list.
        shopCommodityAdapter = null;
        initView();
        getCateProduct(1);
        getRecommProduct();
        return view;
    }

    /**
     * Stores the scenic id and reloads page one. Before onCreateView the expert is still null, so
     * only the id is kept and the load happens when the view is created.
     */
    public void setId(String id) {
        this.id = id;
        getCateProduct(1);
    }

    /**
     * The name reaches the adapter only on the next fillData call.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Wraps one product in a list for the adapter's list-based addProducts; until the first
     * response has built the adapter, the product is dropped.
     */
    public void addProducts(ProductResp.Product product) {
        if (shopCommodityAdapter != null) {
            List<ProductResp.Product> ps = new ArrayList<>();
            ps.add(product);
            if (ps.size() > 0) {
                shopCommodityAdapter.addProducts(ps);
                shopCommodityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches by pro_id rather than by object, so a product from another list cancels the
     * adapter's own copy; with no match nothing changes.
     */
    public void cancelRemmProduct(ProductResp.Product product) {
        if (shopCommodityAdapter != null) {
            ProductResp.Product tpPro = null;
            for (ProductResp.Product p : shopCommodityAdapter.getProducts()) {
                if (p.getPro_id().equals(product.getPro_id())) {
                    tpPro = p;
                    break;
                }
            }
            if (tpPro != null) {
                shopCommodityAdapter.cancelRemmProduct(tpPro);
                shopCommodityAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        grid_view = (StickyGridHeadersGridView) view.findViewById(R.id.grid_view);
        textView = (TextView) view.findViewById(R.id.tv_tip);
    }

    /**
     * Tags each product with this fragment's cate, then builds the adapter with its click
     * listeners on the first call, or appends to the existing adapter. A null or empty list on an
     * existing adapter only refreshes id and name.
     */
    private void fillData(List<ProductResp.Product> products) {
        if (products == null)
            products = new ArrayList<>();
        for (ProductResp.Product p : products) {
            p.setCate(cate);
        }
        if (shopCommodityAdapter == null) {
            shopCommodityAdapter = new ShopCommodityDecAdapter(getActivity(), products, cate, getActivity(), pro_id);
            // Routes taps by view id: the delete icon stores the tapped product and forwards the
            // tap, and the operate button changes the adapter according to the category string
            // before forwarding it.
            shopCommodityAdapter.setOnClickListener(new OnDecOperClickListener() {

                @Override
                public void onClick(View v, String ct) {
                    ProductResp.Product product = (ProductResp.Product) v.getTag();
                    switch (v.getId()) {
                        case R.id.ig_del:
                            // Page one is reloaded first; its response clears the adapter and
                            // refills it from the server.
                            getCateProduct(1);
                            tmpProduct = product;
                            cView = v;
                            cCate = ct;
                            if (onDecOperClickListener != null)
                                onDecOperClickListener.onClick(cView, cCate);
                            break;
                        case R.id.btn_oper:
                            // Categories "1" to "6" call remmProduct, "-1" calls cancelRemmProduct
                            // and "10" calls remmOrDelOrJoinProduct; any other string changes
                            // nothing and the listener is not told.
                            if ("3".equals(ct) || "1".equals(ct) || "4".equals(ct) || "2".equals(ct) || "5".equals(ct) || "6".equals(ct)) {
                                shopCommodityAdapter.remmProduct(product);
                                if (onDecOperClickListener != null)
                                    onDecOperClickListener.onClick(v, ct);
                            } else if ("-1".equals(ct)) {
                                shopCommodityAdapter.cancelRemmProduct(product);
                                if (onDecOperClickListener != null)
                                    onDecOperClickListener.onClick(v, "-1");
                            } else if ("10".equals(ct)) {
                                shopCommodityAdapter.remmOrDelOrJoinProduct(product);
                                if (onDecOperClickListener != null)
                                    onDecOperClickListener.onClick(v, ct);
                            }
                            break;
                    }
                }
            });
            shopCommodityAdapter.setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public void onClick(View v, int id, String name) {
                    if (groupClickListener != null)
                        groupClickListener.onClick(v, id, name);
                }
            });
            // The adapter is attached to the grid only when it is first built; later calls reuse
            // it.
            grid_view.setAdapter(shopCommodityAdapter);
            shopCommodityAdapter.setId(id);
            shopCommodityAdapter.setName(name);
            shopCommodityAdapter.notifyDataSetChanged();
        } else {
            shopCommodityAdapter.addProducts(products);
            shopCommodityAdapter.setId(id);
            shopCommodityAdapter.setName(name);
            shopCommodityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads one page for the current id and cate. Id "0" picks the expert-product endpoint, any
     * other id the scenic one, and cate "-1" overrides either with the recommended endpoint.
     * Example: id "12" and cate "3" send expert_id, access_token, category=3, scenic_id=12 and
     * page_id=pager to the scenic endpoint.
     */
    public void getCateProduct(final int pager) {
        if (expert != null) {
            String url;
            if ("0".equals(id)) {
                url = "https://api.storefront.example/v1/b/expert-product/get-expert-product";
            } else {
                url = "https://api.storefront.example/v1/b/expert-product/get-scenic-product";
            }

            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());

            // Other values, "-1" among them, send no category parameter.
            if ("3".equals(cate) || "1".equals(cate) || "4".equals(cate) || "2".equals(cate) || "5".equals(cate) || "6".equals(cate)) {
                params.put("category", String.valueOf(cate));
            } else if ("-1".equals(cate)) {//推荐
                url = "https://api.storefront.example/v1/b/expert-product/get-recommend-product";
            }

            // With id "0" the pager value is not sent at all.
            if (!"0".equals(id)) {
                params.put("scenic_id", id);
                params.put("page_id", String.valueOf(pager));
            }

            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ProductResp respData = GsonHelper.parseObject(response, ProductResp.class);
                    if (respData != null) {
                        if (respData.isSuccess()) {
                            // Only page one replaces the list; later pages are appended by
                            // fillData.
                            if (shopCommodityAdapter != null && pager == 1) {
                                shopCommodityAdapter.clear();
                            }
                            // An empty first page shows the tip instead of the grid and skips
                            // fillData, so no adapter is built if none existed. An empty later
                            // page still goes through fillData and appends nothing.
                            if (pager == 1 && respData.getProduct().size() == 0) {
                                grid_view.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                grid_view.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.GONE);
                                fillData(respData.getProduct());
                            }
                        } else {
                            ToastUtil.showError(respData.getMsg());
                        }
                    } else {
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {

                // Network errors leave the grid as it was, with no message.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, params);
        }
    }

    /**
     * The "no" text fills the positive slot and the "yes" text the negative slot, so a
     * confirmation comes back through onNegativeBtnClick with dialogId.
     */
    private void dialog(int dialogId, int resid) {
        CustomDialog builder = createDialogBuilder(getActivity(), getString(R.string.button_text_tips),
                getString(resid), getString(R.string.button_text_no), getString(R.string.button_text_yes)).create(dialogId);
        builder.show();
    }

    @Override
    public CustomDialog.Builder createDialogBuilder(Context context, String title, String message, String positiveBtnName,
                                                    String negativeBtnName) {
        // Passes this fragment as the callback, so button taps return to onPositiveBtnClick and
        // onNegativeBtnClick.
        return DialogManager.createMessageDialogBuilder(context, title, message, positiveBtnName, negativeBtnName, this);
    }

    /**
     * The positive slot carries the "no" text, so nothing is done here.
     */
    @Override
    public void onPositiveBtnClick(int id, DialogInterface dialog, int which) {

    }

    /**
     * Runs remmOrDelOrJoinProduct on the product stored by the last delete tap, then forwards that
     * tap's view and category. With no stored product nothing happens.
     */
    @Override
    public void onNegativeBtnClick(int id, DialogInterface dialog, int which) {
        if (tmpProduct != null) {
            switch (id) {
                case DIALOG_DEL_PRO:
                    shopCommodityAdapter.remmOrDelOrJoinProduct(tmpProduct);
                    if (onDecOperClickListener != null)
                        onDecOperClickListener.onClick(cView, cCate);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the expert's recommended products but adds only their ids to pro_id, not the
     * products to the grid. The adapter is notified once per id added, and not at all when the
     * list is empty or the adapter is not built yet.
     */
    public void getRecommProduct() {
        if (expert != null) {
            String url = "https://api.storefront.example/v1/b/expert-product/get-recommend-product";

            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());

            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ProductResp respData = GsonHelper.parseObject(response, ProductResp.class);
                    if (respData != null) {
                        if (respData.isSuccess()) {
                            List<ProductResp.Product> product = respData.getProduct();
                            for (ProductResp.Product pro : product) {
                                pro_id.add(pro.getPro_id());
                                if (shopCommodityAdapter != null) {
                                    shopCommodityAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            ToastUtil.showError(respData.getMsg());
                        }
                    } else {
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, params);
        }
    }
}
