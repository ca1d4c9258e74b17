/*
 * Shows products in a grid with sticky headers that group rows by scenic id. Each row's button
 * becomes a recommend, cancel-recommend, join or delete-package action, depending on the category
 * string and on whether the product is a package. Non-package actions go to the listener set
 * through setOnClickListener, together with the category. Deleting a package first opens a
 * confirmation dialog; its confirm button calls back through the IDialogProtocol methods and then
 * calls delPackage with the product id, position and current size. The product list is held by
 * reference: the add and remove methods change it in place and refresh the grid, while clear
 * empties it without a refresh.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.util.DialogManager;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CustomDialog;
import cn.zalvoria.app.widget.SelectableRoundedImageView;
import cn.zalvoria.app.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.shop.ProductDetailActivity;
import cn.zalvoria.ui.shop.ShopGroupActivity;

import java.util.List;

public class ShopCommodityRemAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter, IDialogProtocol {
    private List<ProductResp.Product> products;
    private Context mContext;
    /**
     * Receives row button clicks for non-package products; while it is null, those rows get no
     * click handlers from getView.
     */
    private ShopCommodityDecAdapter.OnDecOperClickListener decClickListener;
    /**
     * Category code that picks the row button label and the delete-button visibility in getView,
     * and is passed on to decClickListener with each click.
     */
    private String cate = "";
    /**
     * Row position whose view getView hides; -1 matches no position.
     */
    private int mHidePosition = -1;
    private FragmentActivity activity;      /*提示框用的*/
    /**
     * Position of the package row whose delete dialog was opened last, read from the button tag
     * when the button is clicked.
     */
    private int posi;   /*点提示框的时候需要用*/
    /**
     * Told which package to delete once the dialog is confirmed.
     */
    private delPackage delPackageListener;

    public ShopCommodityRemAdapter(Context mContext, List<ProductResp.Product> products, String cate,
                                   FragmentActivity activity, delPackage delPackageListener) {
        this.mContext = mContext;
        this.products = products;
        this.cate = cate;
        this.activity = activity;
        this.delPackageListener = delPackageListener;
    }

    public void setOnClickListener(ShopCommodityDecAdapter.OnDecOperClickListener listener) {
        this.decClickListener = listener;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
     * the grid.
     */
    public void setProducts(List<ProductResp.Product> products) {
        this.products = products;
    }

    public List<ProductResp.Product> getProducts() {
        return products;
    }

    /**
     * 往底部添加商品
     */
    public void addProducts(List<ProductResp.Product> products) {
        // Sorts the incoming batch in place by ascending scenic id before appending it. Whenever a
        // later item has a smaller id than the one at i, that item is moved to i, so after pass i
        // the smallest remaining id sits there. Example: ids 5, 3, 4 become 3, 5, 4 after pass 0
        // and 3, 4, 5 after pass 1. Rows of one scenic then sit next to each other and share a
        // sticky header. Only the new batch is sorted, and the caller's list is reordered too.
        for (int i = 0; i < products.size(); i++) {
            for (int j = i; j < products.size(); j++) {
                if (products.get(i).getScenic_id() > products.get(j).getScenic_id()) {
                    ProductResp.Product product = products.get(j);
                    products.remove(j);
                    products.add(i, product);
                }

            }
        }
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    public String getId(int position) {
        return products.get(position).getPro_id();
    }

    public boolean getIsPackage(int position) {
        return products.get(position).isIs_package();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    public int getSize() {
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

    /**
     * Removes the given product if it is present and refreshes; an absent product only triggers
     * the refresh.
     */
    public void remmOrDelOrJoinProduct(ProductResp.Product product) {
        if (products.contains(product))
            products.remove(product);
        notifyDataSetChanged();
    }

    public void cancelRemmProduct(ProductResp.Product product) {
        products.remove(product);
        notifyDataSetChanged();
    }

    /**
     * The index-based removals throw IndexOutOfBoundsException for a position outside the list.
     */
    public void cancelRemmProduct(int pos) {
        products.remove(pos);
        notifyDataSetChanged();
    }

    public void remmOrDelOrJoinProduct(int pos) {
        products.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the grid, so callers refresh it themselves.
     */
    public void clear() {
        products.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates the row and caches its views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_commodity_dec_item, parent, false);
            holder = new ViewHolder();
            holder.lay_content = (LinearLayout) convertView.findViewById(R.id.lay_content);
            holder.ig_com = (SelectableRoundedImageView) convertView.findViewById(R.id.ig_com);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.ig_del = (ImageButton) convertView.findViewById(R.id.ig_del);
            holder.btn_oper = (TextView) convertView.findViewById(R.id.btn_oper);
            holder.img_hint = (ImageView) convertView.findViewById(R.id.img_hint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ig_com.setCornerRadiiDP(2, 2, 2, 2);
        final ProductResp.Product product = products.get(position);
        // Status "20" shows the hint image on the row; every other status hides it, which also
        // clears a hint left on a recycled row.
        if ("20".equals(product.getStatus())) {
            holder.img_hint.setVisibility(View.VISIBLE);
        } else {
            holder.img_hint.setVisibility(View.GONE);
        }
        String imgTag = product.getUrl();
        // The image view is tagged with its URL before the load starts, and the listener gets the
        // same URL. A blank URL shows the loading drawable without any request.
        if (StringUtil.isNotBlank(imgTag)) {
            holder.ig_com.setTag(imgTag);
            ListImageListener imageListener = new ListImageListener(holder.ig_com, R.drawable.loading,
                    R.drawable.loading, imgTag);
            GlobalContext.getInstance().getImageLoader().get(product.getUrl(), imageListener);
        } else {
            holder.ig_com.setImageResource(R.drawable.loading);
        }
        // The category sets the button label and whether the delete button shows; a category
        // matching none of these branches keeps whatever a recycled row had.
        if ("3".equals(cate) || "1".equals(cate) || "4".equals(cate) || "2".equals(cate) || "1".equals(cate) || "6".equals(cate)) {
            holder.ig_del.setVisibility(View.VISIBLE);
            holder.btn_oper.setText(R.string.shop_remm);
        } else if ("-1".equals(cate)) {
            holder.ig_del.setVisibility(View.INVISIBLE);
            holder.btn_oper.setText(R.string.shop_cancel_remm);
        } else if ("10".equals(cate)) {
            holder.ig_del.setVisibility(View.INVISIBLE);
            holder.btn_oper.setText(R.string.shop_join);
        }
        final int pos = position;
        if (product.isIs_package()) {
            // A package is removed through btn_oper; its row has no delete button.
            holder.ig_del.setVisibility(View.INVISIBLE);
            holder.btn_oper.setText("删除组合");
            // The row position is stored in the tag so the click handler knows which product the
            // dialog concerns.
            holder.btn_oper.setTag(pos);
            holder.btn_oper.setBackgroundColor(Color.rgb(209, 218, 221));
            holder.btn_oper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posi = (Integer) v.getTag();
                    dialog(posi);
                }
            });
        } else {
            // For non-package rows, this label and text colour replace the label chosen from the
            // category above.
            holder.btn_oper.setText("取消推荐");
            holder.btn_oper.setTextColor(Color.rgb(175, 223, 229));
            if (decClickListener != null) {
                holder.btn_oper.setTag(product);
                holder.btn_oper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product is read from the list at click time by the captured position
                        // and put in the tag, so the listener finds it on the view it receives
                        // along with the category.
                        v.setTag(products.get(pos));
                        decClickListener.onClick(v, cate);
                    }
                });
                // The delete button gets a handler only when the category made it visible; it
                // reports through the same listener, which receives that button as its view.
                if (holder.ig_del.getVisibility() == View.VISIBLE) {
                    holder.ig_del.setTag(product);
                    holder.ig_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setTag(products.get(pos));
                            decClickListener.onClick(v, cate);
                        }
                    });
                }
            }
        }
        holder.tv_name.setText(product.getName());
        // A missing price is written back to the product as 0, so the row shows 0.
        if (product.getPrice() == null)
            product.setPrice(0);
        holder.tv_price.setText("" + product.getPrice());
        // Only the row at mHidePosition is made invisible.
        if (position == mHidePosition) {
            convertView.setVisibility(View.INVISIBLE);
        }
        holder.ig_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image stops the current expert from opening their own product.
                // Otherwise a package opens the group screen with its scenic id, scenic name and
                // product id, and any other product opens the detail screen.
                if (WCache.getCacheExpert().getId().intValue() == product.getExpert_id()) {
                    ToastUtil.showError("达人不能购买自己的产品");
                } else if (product.isIs_package()) {
                    mContext.startActivity(ShopGroupActivity.newIntent(product.getScenic_id(),
                            product.getScenic_name(), product.getPro_id()));
                } else {
                    mContext.startActivity(ProductDetailActivity.newIntent(product.getPro_id(), false));
                }
            }
        });
        return convertView;
    }

    /**
     * 显示提示对话框
     */
    private void dialog(int dialogId) {
        // "取消" is passed as positiveBtnName and "确定" as negativeBtnName, so confirming the
        // deletion arrives in onNegativeBtnClick; the row position is used as the dialog id.
        final CustomDialog.Builder builder = createDialogBuilder(activity, "提示", "取消组合之后将不可以售卖该商品，是否取消组合？", "取消", "确定");
        final CustomDialog dialog = builder.create(dialogId);
        dialog.show();
    }

    @Override
    public CustomDialog.Builder createDialogBuilder(Context context, String title, String message, String positiveBtnName, String negativeBtnName) {
        return DialogManager.createMessageDialogBuilder(context, title, message, positiveBtnName, negativeBtnName, this);
    }

    @Override
    public void onPositiveBtnClick(int id, DialogInterface dialog, int which) {
    }

    @Override
    public void onNegativeBtnClick(int id, DialogInterface dialog, int which) {
        // Uses the dialog id as the list position and reports the product id, that position and
        // the current list size; the list itself is left unchanged here.
        delPackageListener.onClick(products.get(id).getPro_id(), id, products.size());
    }

    private class ViewHolder {
        TextView btn_oper;
        ImageButton ig_del;
        TextView tv_name;
        TextView tv_price;
        SelectableRoundedImageView ig_com;
        ImageView img_hint;

        LinearLayout lay_content;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal scenic ids share a header; the header id is the scenic id widened to
        // long.
        return products.get(position).getScenic_id();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A fresh header view is inflated on every call instead of reusing convertView; the group
        // layout inside it is hidden so that only the scenic name shows.
        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_head, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.grid_head_tv);
        view.findViewById(R.id.group_lay).setVisibility(View.GONE);
        tv.setText("" + products.get(position).getScenic_name());
        return view;
    }

    public interface delPackage {
        void onClick(String pro_id, int position, int size);    /*点击确定删除时，需要通知数据变了，必须知道是谁变了。删除id和position*/
    }
}
