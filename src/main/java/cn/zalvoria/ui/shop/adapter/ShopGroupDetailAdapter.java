/*
 * Lists the products inside a package; each row shows an image loaded over the network, a name and
 * a price. The adapter keeps the list it is given rather than a copy, so addAll also appends to
 * the caller's list before redrawing.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.entity.ProductResp;

/**
 * 套餐详情中包含的产品
 */
public class ShopGroupDetailAdapter extends BaseAdapter {
    private final List<ProductResp.Product> products;
    private final Context context;

    public ShopGroupDetailAdapter(List<ProductResp.Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    public void addAll(List<ProductResp.Product> list) {
        products.addAll(list);
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_group_detailadapter, parent, false);
        }
        // Each row takes its product by position, and a missing price is written as zero: a null
        // price shows "¥0" and a price of 128 shows "¥128".
        ProductResp.Product product = products.get(position);
        NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.ig_com);
        // Set before the URL, so the placeholder is already in place if this load fails.
        img.setErrorImageResId(R.drawable.shoppingloading);
        img.setImageUrl(product.getUrl(), GlobalContext.getInstance().getImageLoader());
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(product.getName());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(
                String.format("¥%d", product.getPrice() == null ? 0 : product.getPrice()));
        return convertView;
    }
}
