/*
 * Grid adapter for hot products. Each cell shows image, name and price, and a tap opens the
 * package or product detail depending on the product's package flag.
 */
package cn.zalvoria.ui.home.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.shop.ProductDetailActivity;
import cn.zalvoria.ui.shop.ShopGroupDetailActivity;

import java.util.List;

/**
 * 首页热门商品网格：图片、名称、价格，点一格打开商品详情（套餐打开套餐详情）
 */
public class CommodityAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductResp.Product> products;

    public CommodityAdapter(Context context, List<ProductResp.Product> products) {
        this.mContext = context;
        this.products = products;
    }

    /**
     * Only swaps the list; the grid shows it after the caller calls notifyDataSetChanged.
     */
    public void setProducts(List<ProductResp.Product> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_commodity_item, parent, false);
        }
        final ProductResp.Product product = products.get(position);
        ImageView ig_hot = (ImageView) convertView.findViewById(R.id.ig_hot);
        String url = product.getUrl();
        // The tag is set before loading, even for a blank url, so a recycled cell ignores late
        // images meant for its previous product.
        ig_hot.setTag(url);
        if (StringUtil.isNotBlank(url)) {
            // The loading drawable serves as both the placeholder and the error image.
            GlobalContext.getInstance().getImageLoader().get(url, new ListImageListener(ig_hot, R.drawable.loading, R.drawable.loading, url));
        } else {
            ig_hot.setImageResource(R.drawable.loading);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(product.getName());
        // A null price shows as 0 in the formatted price string.
        int price = product.getPrice() == null ? 0 : product.getPrice();
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(mContext.getString(R.string.home_hot_pro_price, price));
        // A new listener on each bind captures this position's product and replaces the one from
        // the cell's previous use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.isIs_package()) {
                    // Package detail gets both the product id and the image url; ordinary detail
                    // gets the id and false.
                    mContext.startActivity(ShopGroupDetailActivity.newIntent(product.getPro_id(), product.getUrl()));
                } else {
                    mContext.startActivity(ProductDetailActivity.newIntent(product.getPro_id(), false));
                }
            }
        });
        return convertView;
    }
}
