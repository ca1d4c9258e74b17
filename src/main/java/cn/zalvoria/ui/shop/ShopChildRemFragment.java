/*
 * Shows the expert's recommended products in a sticky-header grid sized to the screen, with a tip
 * text in place of the grid whenever the list is empty. The list is loaded in onCreateView and
 * again on every onResume from one endpoint, and fillData builds the adapter once and appends
 * afterwards. A tap on the operate button opens a confirmation dialog, and the product is
 * cancelled only when the dialog's negative button, which carries the "yes" text, is pressed.
 * Package deletions go to the listener set with setOnDelPackage, and the caller answers through
 * del; getAllRemms and getPackagePos read ids and package positions back from the adapter.
 */
package cn.zalvoria.ui.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import cn.zalvoria.ui.shop.adapter.ShopCommodityDecAdapter.OnDecOperClickListener;
import cn.zalvoria.ui.shop.adapter.ShopCommodityRemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopChildRemFragment extends BaseFragment implements IDialogProtocol {

    private static final String ARG_TYPE = "ARG_TYPE";

    private View view;

    /**
     * cCate, cView and tmpProduct hold the last operate-button tap until the dialog answers.
     */
    private String cCate;

    private View cView;

    private TextView tv_tip;

    /**
     * Receives package-delete taps from the adapter; the adapter's callback calls it without a
     * null check, so set it before the first response builds the adapter.
     */
    private ShopCommodityRemAdapter.delPackage delPackageListener;

    private StickyGridHeadersGridView grid_view;

    private ShopCommodityRemAdapter shopCommodityAdapter;

    private OnDecOperClickListener onDecOperClickListener;

    private String cate = "";

    /**
     * Reset to false at the start of each getCateProduct and set to true in its callback when
     * products arrive.
     */
    private Boolean isSuccess;

    /**
     * Ids of every product passed to fillData; fillData only appends, so ids from each reload
     * build up here.
     */
    private List<String> remms;

    private ProductResp.Product tmpProduct;

    private Expert expert = null;

    /**
     * Dialog id matched in onNegativeBtnClick.
     */
    private static final int DIALOG_CANCEL_REMM = 200001;

    private ArrayList<String> pro_id;

    public static ShopChildRemFragment newFragment(String type) {
        ShopChildRemFragment f = new ShopChildRemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        f.setArguments(args);
        return f;
    }

    public void setOnDecOperClickListener(OnDecOperClickListener onDecOperClickListener) {
        this.onDecOperClickListener = onDecOperClickListener;
    }

    public void setOnDelPackage(ShopCommodityRemAdapter.delPackage delPackageListener) {
        this.delPackageListener = delPackageListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shop_child_remm, container, false);
        remms = new ArrayList<>();
        cate = getArguments().getString(ARG_TYPE);
        expert = WCache.getCacheExpert();
        pro_id = new ArrayList<>();
        initView();
        // Together with onResume this sends two requests when the fragment first appears; each
        // success clears the adapter, so the later response replaces the earlier one.
        getCateProduct();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getCateProduct();
    }

    /**
     * Appends one product and rechecks the tip; until the first response has built the adapter,
     * the product is dropped.
     */
    public void addProducts(ProductResp.Product product) {
        if (shopCommodityAdapter != null) {
            List<ProductResp.Product> ps = new ArrayList<>();
            ps.add(product);
            shopCommodityAdapter.addProducts(ps);
            updateDefaultView();
        }
    }

    /**
     * Reads ids from the adapter by position, so it needs the adapter built by a first response.
     */
    public List<String> getAllRemms() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < shopCommodityAdapter.getSize(); i++) {
            list.add(shopCommodityAdapter.getId(i));
        }
        return list;
    }

    /**
     * Returns, in order, the positions the adapter reports as packages; e.g. packages at 0 and 3
     * of five items give [0, 3].
     */
    public List<Integer> getPackagePos() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < shopCommodityAdapter.getSize(); i++) {
            if (shopCommodityAdapter.getIsPackage(i)) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Matches by pro_id so a product object from another list cancels the adapter's own copy. The
     * tip is rechecked even with no adapter, which then shows the tip.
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
            }
        }
        updateDefaultView();
    }

    /**
     * Shows the tip instead of the grid when there is no adapter or its product list is null or
     * empty.
     */
    private void updateDefaultView() {
        if (shopCommodityAdapter == null || shopCommodityAdapter.getProducts() == null || shopCommodityAdapter.getProducts().isEmpty()
                || shopCommodityAdapter.getProducts().size() == 0) {
            grid_view.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
        } else {
            tv_tip.setVisibility(View.GONE);
            grid_view.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        grid_view = (StickyGridHeadersGridView) view.findViewById(R.id.grid_view);

        //获取屏幕的宽和高
        DisplayMetrics metric = new DisplayMetrics();
        // The grid height is the screen height less 270 dp in pixels; e.g. 1920 px at density 3.0
        // gives 1920 - 810 = 1110 px.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        int height = (int) (metric.heightPixels - 270 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        grid_view.setLayoutParams(params);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
    }

    /**
     * Records each id in remms and tags each product with cate, then builds the adapter with the
     * package-delete callback and the confirm-on-tap listener on the first call, or appends to the
     * existing adapter.
     */
    private void fillData(List<ProductResp.Product> products) {
        if (products == null)
            products = new ArrayList<>();
        for (ProductResp.Product p : products) {
            remms.add(p.getPro_id());
            p.setCate(cate);
        }
        if (shopCommodityAdapter == null) {
            shopCommodityAdapter = new ShopCommodityRemAdapter(getActivity(), products, cate, getActivity(), new ShopCommodityRemAdapter.delPackage() {
                @Override
                public void onClick(String id, int pos, int size) {
                    delPackageListener.onClick(id, pos, size);
                }
            });
            shopCommodityAdapter.setOnClickListener(new OnDecOperClickListener() {

                @Override
                public void onClick(View v, String ct) {
                    // Only the operate button is handled: it shows the dialog and records the
                    // product, view and category that onNegativeBtnClick will use.
                    switch (v.getId()) {
                        case R.id.btn_oper:
                            dialog(DIALOG_CANCEL_REMM, R.string.shop_cancel_remm_tip);
                            tmpProduct = (ProductResp.Product) v.getTag();
                            cView = v;
                            cCate = ct;
                            break;
                    }
                }
            });
            grid_view.setAdapter(shopCommodityAdapter);
            // The empty or grid view is chosen here when the adapter is first built, and by
            // updateDefaultView after a later append.
            if (products.isEmpty()) {
                grid_view.setVisibility(View.GONE);
                tv_tip.setVisibility(View.VISIBLE);
            } else {
                tv_tip.setVisibility(View.GONE);
                grid_view.setVisibility(View.VISIBLE);
            }
        } else {
            shopCommodityAdapter.addProducts(products);
            updateDefaultView();
        }
    }

    /**
     * Removes the item at pos, then sets visibility from the caller's size, not from the adapter:
     * size 1 or less shows the tip, so del(0, 1) hides the grid and del(0, 2) keeps it.
     */
    public void del(int pos, int size) {
        if (shopCommodityAdapter != null) {
            shopCommodityAdapter.remmOrDelOrJoinProduct(pos);
            if (size <= 1) {
                grid_view.setVisibility(View.GONE);
                tv_tip.setVisibility(View.VISIBLE);
            } else {
                tv_tip.setVisibility(View.GONE);
                grid_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the recommended products with expert_id and access_token. Every outcome ends in
     * fillData, so a first response of any kind builds the adapter and sets the visibility of the
     * tip and the grid.
     */
    public boolean getCateProduct() {
        isSuccess = false;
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
                            // A success clears the adapter before refilling, empty or not. The
                            // failure branches call fillData with an empty list, which appends
                            // nothing to an existing adapter, so the old items stay.
                            if (respData.getProduct().size() > 0) {
                                for (int i = 0; i < respData.getProduct().size(); i++) {
                                    // Ids go to pro_id before the clear and refill; pro_id is not
                                    // cleared here, so each reload appends its ids again.
                                    pro_id.add(respData.getProduct().get(i).getPro_id());
                                }
                                if (ShopChildRemFragment.this.shopCommodityAdapter != null) {
                                    shopCommodityAdapter.clear();
                                }
                                fillData(respData.getProduct());
                                isSuccess = true;
                            } else {
                                if (shopCommodityAdapter != null) {
                                    shopCommodityAdapter.clear();
                                }
                                fillData(new ArrayList<ProductResp.Product>());
                            }
                        } else {
                            // A server refusal shows its message, and on first load builds an
                            // empty adapter so the tip appears.
                            fillData(new ArrayList<ProductResp.Product>());
                            ToastUtil.showError(respData.getMsg());
                        }
                    } else {
                        fillData(new ArrayList<ProductResp.Product>());
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On first load this builds an empty adapter so the tip appears; an existing
                    // list stays as it was.
                    fillData(new ArrayList<ProductResp.Product>());
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }
        return isSuccess;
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
        return DialogManager.createMessageDialogBuilder(context, title, message, positiveBtnName, negativeBtnName, this);
    }

    @Override
    public void onPositiveBtnClick(int id, DialogInterface dialog, int which) {
    }

    /**
     * On confirmation of DIALOG_CANCEL_REMM, cancels the stored product in the adapter and
     * forwards the stored view and category; with no stored product nothing happens.
     */
    @Override
    public void onNegativeBtnClick(int id, DialogInterface dialog, int which) {
        if (tmpProduct != null) {
            switch (id) {
                case DIALOG_CANCEL_REMM:
                    shopCommodityAdapter.cancelRemmProduct(tmpProduct);
                    if (onDecOperClickListener != null)
                        onDecOperClickListener.onClick(cView, cCate);
                    break;
                default:
                    break;
            }
        }
    }
}
