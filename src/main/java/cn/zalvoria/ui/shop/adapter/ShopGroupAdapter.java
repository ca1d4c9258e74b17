/*
 * Shows products that can be put into a group and marks each row selected or not by whether its
 * product id is in the id list shared with the caller. Tapping a row's join icon toggles that
 * membership. It first tells the group listener, with type 1 for a deselect or 0 for a select, and
 * then updates the list and redraws. setDateAdd and setDateChange let the caller change the same
 * list from outside, and tapping the image hands the product to the picture listener.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.widget.SelectableRoundedImageView;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

import java.util.List;

public class ShopGroupAdapter extends BaseAdapter {

    private List<ProductResp.Product> list;
    private Context context;
    /**
     * Product ids of the selected rows; the list object comes from the caller, so changes made
     * here and in the caller are seen by both.
     */
    private List<String> id;    /*是否选中*/
    private OnGroupClickListener groupClickListener;
    private OnPicClickListener picClickListener;

    public ShopGroupAdapter(List<ProductResp.Product> list, Context context,
                            OnGroupClickListener groupClickListener, List<String> id, OnPicClickListener picClickListener) {
        this.list = list;
        this.context = context;
        this.groupClickListener = groupClickListener;
        this.picClickListener = picClickListener;
        this.id = id;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each add or clear changes the list and refreshes at once.
     */
    public void addProduct(ProductResp.Product product) {
        list.add(product);
        notifyDataSetChanged();
    }

    public void addAllProduct(List<ProductResp.Product> product) {
        list.addAll(product);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void setOnGroupClickLintener(OnGroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    /**
     * Deselects by removing the first matching id and redraws; an id not in the list only triggers
     * the redraw.
     */
    public void setDateChange(String id) {
        this.id.remove(id);
        notifyDataSetChanged();
    }

    /**
     * Selects by adding the id; adding an id that is already present stores it twice.
     */
    public void setDateAdd(String id) {
        this.id.add(id);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_adapter, parent, false);
            holder = new ViewHolder();
            holder.btn_join = (ImageView) convertView.findViewById(R.id.btn_join);
            holder.ig_com = (SelectableRoundedImageView) convertView.findViewById(R.id.ig_com);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.lay_content = (LinearLayout) convertView.findViewById(R.id.lay_content);
            holder.img_hint = (ImageView) convertView.findViewById(R.id.img_hint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProductResp.Product product = list.get(position);
        // A null entry gets no binding and no click handlers.
        if (product != null) {
            holder.tv_name.setText(product.getName());
            holder.tv_price.setText("" + product.getPrice());
            if ("20".equals(product.getStatus())) {
                holder.img_hint.setVisibility(View.VISIBLE);
            } else {
                holder.img_hint.setVisibility(View.GONE);
            }
            // Padding values are in pixels: 5 on the left and right, 15 on the top and bottom.
            int padding = 15;
            int rOrL = 5;
            holder.lay_content.setPadding(rOrL, padding, rOrL, padding);
            holder.ig_com.setCornerRadiiDP(2, 2, 2, 2);

            String url = product.getUrl();
            if (StringUtil.isNotBlank(url)) {
                holder.ig_com.setTag(url);
                ListImageListener imageListener = new ListImageListener(holder.ig_com, R.drawable.loading,
                        R.drawable.loading, url);
                GlobalContext.getInstance().getImageLoader().get(url, imageListener);
            } else {
                holder.ig_com.setImageResource(R.drawable.loading);
            }
            // The icon shows as selected when any stored id equals the product id and as normal
            // otherwise; both cases are set because rows are recycled.
            boolean selected = false;
            for (int i = 0; i < id.size(); i++) {
                if (product.getPro_id().equals(id.get(i))) {
                    holder.btn_join.setImageResource(R.drawable.selected1);
                    selected = true;
                }
            }
            if (!selected) {
                holder.btn_join.setImageResource(R.drawable.normal1);
            }

            // The product is kept in the tag and read back when the icon is clicked.
            holder.btn_join.setTag(product);
            holder.btn_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductResp.Product product = (ProductResp.Product) v.getTag();
                    boolean isAdd = false;
                    // A product that is already selected is reported with type 1 and its id
                    // removed; otherwise it is reported with type 0 and its id added. The listener
                    // is called before the id list changes.
                    for (int i = 0; i < id.size(); i++) {
                        if (product.getPro_id().equals(id.get(i))) {
                            groupClickListener.onClick(v, product, 1);
                            id.remove(product.getPro_id());
                            isAdd = true;
                        }
                    }
                    if (!isAdd) {
                        groupClickListener.onClick(v, product, 0);/*知道点击的是哪一个*/
                        id.add(product.getPro_id());
                    }
                    // Redraws so the icon follows the new selection.
                    notifyDataSetChanged();
                }
            });
            holder.ig_com.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picture listener gets the product bound when the row was drawn.
                    picClickListener.onClick(product);
                }
            });
        }
        return convertView;

    }

    private class ViewHolder {
        ImageView btn_join;
        TextView tv_name;
        TextView tv_price;
        SelectableRoundedImageView ig_com;
        LinearLayout lay_content;
        ImageView img_hint;

    }

    /**
     * type is 0 when the product is being selected and 1 when it is being deselected.
     */
    public interface OnGroupClickListener {
        void onClick(View v, ProductResp.Product product, int type);
    }

    public interface OnPicClickListener {
        void onClick(ProductResp.Product product);
    }
}
