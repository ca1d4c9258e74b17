/*
 * Home tab that, when its view is created and an expert is cached, makes three requests and routes
 * their replies into one HomeAdapter. Replies become products (also turned into carousel slides),
 * recent orders or new orders. Title taps open the main screen.
 */
package cn.zalvoria.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.layout.SlideItem;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderResp;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.ui.home.HomeAdapter;
import cn.zalvoria.ui.req.PublicReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页标签：轮播图（热门商品的图片）、最近订单、新增订单、热门商品；订单卡片的"全部"转到订单标签
 */
public class HomeFragment extends BaseFragment implements HomeAdapter.OnTitleClickListener {
    private static final String ORDER_URL = "https://api.petshop.example/v1/b/expert-order/";
    private HomeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home, container, false);
        // The adapter gets this fragment as its title-click listener and must exist before any
        // response arrives, since every callback writes into it.
        adapter = new HomeAdapter(getActivity(), this);
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        Expert expert = WCache.getCacheExpert();
        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            request("https://api.storefront.example/v1/b/expert-product/get-recommend-product", params, ProductResp.class);
            // The product request has already copied the map, so only the two order requests carry
            // page_id 1.
            params.put("page_id", "1");
            request(ORDER_URL + "get-recent-order", params, OrderResp.class);
            request(ORDER_URL + "get-new-order", params, OrderResp.class);
        }
        return view;
    }

    /**
     * Sends a copy of params, so later puts by the caller do not reach a request already made;
     * type is both the Gson target and the first routing key.
     */
    private <T extends Resp> void request(final String url, Map<String, String> params, final Class<T> type) {
        PublicReq.request(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T resp = GsonHelper.parseObject(response, type);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (!resp.isSuccess()) {
                    ToastUtil.showError(resp.getMsg());
                } else if (resp instanceof ProductResp) {
                    showProducts(((ProductResp) resp).getProduct());
                } else if (url.endsWith("get-new-order")) {
                    adapter.setNewlyOrders(((OrderResp) resp).getOrder());
                } else {
                    adapter.setLatelyOrders(((OrderResp) resp).getOrder());
                }
                // This also runs after the failure toasts, so the list redraws on every reply,
                // parsed or not, but not on a network error.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showError(R.string.network_error);
            }
        }, new HashMap<String, String>(params));
    }

    /** 热门商品，轮播图用它们的图片 */
    private void showProducts(List<ProductResp.Product> products) {
        // Products with a blank image url get no slide but still appear in the product list; a
        // null list gives zero slides and is passed on as null.
        List<SlideItem> slides = new ArrayList<SlideItem>();
        if (products != null) {
            for (ProductResp.Product p : products) {
                if (StringUtil.isNotBlank(p.getUrl())) {
                    SlideItem slide = new SlideItem();
                    slide.image = p.getUrl();
                    slide.value = p.getPro_id();
                    slides.add(slide);
                }
            }
        }
        adapter.setSlide(slides.toArray(new SlideItem[slides.size()]));
        adapter.setProducts(products);
    }

    /** "1" 最近订单、"2" 新增订单的"全部"：都转到订单标签 */
    @Override
    public void onTitleClick(String sType) {
        // sType is ignored: both order cards open the main screen with "2".
        startActivity(MainActivity.newIntent("2"));
    }
}
