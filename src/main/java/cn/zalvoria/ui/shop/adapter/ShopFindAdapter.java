/*
 * Lists shop products, each with its name, price, joined features, image and a buy button. Rows
 * whose status is "20" show the hint image and a grey button that only reports that the product is
 * off sale. Other rows get a buy button that opens the purchase screen with the product's id,
 * image URL, package flag, ID card flag and expert id. The divider under the last row is hidden
 * unless type is 1, and setProducts and clear append to or empty the shared list and then refresh
 * it.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.SelectableRoundedImageView;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.shop.ShopProductBuyActivity;

import java.util.List;

public class ShopFindAdapter extends BaseAdapter {
    private List<ProductResp.Product> products;
    private Context context;
    /**
     * Any value other than 1 hides the divider on the last row.
     */
    private int type = 0;   /*为1时最后一项也显示分隔线*/

    public ShopFindAdapter(List<ProductResp.Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    /**
     * Refreshes at once because type decides the last row's divider.
     */
    public void setType(int type) {
        this.type = type;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_find_adapter, parent, false);
            holder.ig_com = (SelectableRoundedImageView) convertView.findViewById(R.id.ig_com);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btn_buy = (Button) convertView.findViewById(R.id.btn_buy);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.floor = (TextView) convertView.findViewById(R.id.floor);
            holder.img_hint = (ImageView) convertView.findViewById(R.id.img_hint);
            holder.view_line = convertView.findViewById(R.id.view_line);
            holder.tv_feature = (TextView) convertView.findViewById(R.id.tv_feature);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProductResp.Product product = products.get(position);
        holder.tv_name.setText(product.getName());
        // The price is formatted as a decimal integer, e.g. 120 shows as "120".
        holder.tv_price.setText(String.format("%d", product.getPrice()));
        // The floor label is hidden on every row.
        holder.floor.setVisibility(View.GONE);

        /* 产品的特点 */
        StringBuilder stringBuilder = new StringBuilder();
        // Cleared first so a recycled row does not keep the previous product's features.
        holder.tv_feature.setText("");
        if (product.getFeature() != null && (!product.getFeature().isEmpty())) {
            // Features are joined with " / " between them and nothing after the last one, e.g. [a,
            // b, c] gives "a / b / c".
            for (int i = 0; i < product.getFeature().size(); i++) {
                if (i != product.getFeature().size() - 1)
                    stringBuilder.append(String.format("%s / ", product.getFeature().get(i)));
                else
                    stringBuilder.append(product.getFeature().get(i));
            }
            // The text is set only when features exist; a row without them was emptied above.
            if (StringUtils.isNotBlank(stringBuilder.toString())) {
                holder.tv_feature.setText(stringBuilder.toString());
            }

        }


        String imgTag = product.getUrl();
        if (StringUtil.isNotBlank(imgTag)) {
            holder.ig_com.setTag(imgTag);
            ListImageListener imageListener = new ListImageListener(holder.ig_com, R.drawable.loading,
                    R.drawable.loading, imgTag);
            GlobalContext.getInstance().getImageLoader().get(product.getUrl(), imageListener);
        } else {
            holder.ig_com.setImageResource(R.drawable.loading);
        }

        // Status "20" marks the product as off sale: the button turns grey and only shows an error
        // toast.
        if ("20".equals(product.getStatus())) {
            holder.img_hint.setVisibility(View.VISIBLE);
            holder.btn_buy.setBackgroundColor(Color.rgb(209, 218, 221));
            holder.btn_buy.setText("已下架");
            holder.btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showError("该产品已下架");
                }
            });
        } else {
            holder.img_hint.setVisibility(View.GONE);
            // Button colour, text and handler are set in both branches, so a recycled row always
            // shows the state of its current product.
            holder.btn_buy.setBackgroundColor(context.getResources().getColor(
                    R.color.txt_selected_color));
            holder.btn_buy.setText("立即购买");
            holder.btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler uses the product captured when the row was bound.
                    context.startActivity(ShopProductBuyActivity.newIntent(
                            product.getPro_id(), product.getUrl(), product.isIs_package(),
                            product.isHasIdCard(), product.getExpert_id()));

                }
            });
        }
        // Example: with 5 products, position 4 hides the divider while type is 0 and shows it when
        // type is 1.
        if (position == products.size() - 1 && type != 1)
            holder.view_line.setVisibility(View.GONE);
        else
            holder.view_line.setVisibility(View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        public SelectableRoundedImageView ig_com;
        public TextView tv_name;
        public Button btn_buy;
        public TextView tv_price;
        public TextView floor;
        public ImageView img_hint;
        public View view_line;
        public TextView tv_feature;     /*产品的特点*/
    }

    /**
     * 清除所有商品
     */
    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list instead of replacing it; call clear first to replace the
     * contents.
     */
    public void setProducts(List<ProductResp.Product> products) {
        this.products.addAll(products);
        notifyDataSetChanged();
    }
}
