/*
 * Binds cart rows and tracks which cart ids are checked, so it can report those ids in list order
 * and their price-times-quantity total. The check state is kept as ids rather than positions, so
 * it survives the list being refilled; ids no longer in the list are simply skipped.
 * setIsGone(true) hides every checkbox but keeps the stored checks.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.entity.CartResp;

/**
 * 购物车条目：勾选要结算的产品（setIsGone(true) 时只展示，不能勾选）
 */
public class CartAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so the owner may refill it and then call notifyDataSetChanged.
     */
    private final List<CartResp.Cart> carts;
    /**
     * Checked cart ids; each getView toggle removes an id before adding it again, so an id appears
     * at most once.
     */
    private final List<String> checked = new ArrayList<String>();
    private final CompoundButton.OnCheckedChangeListener checkListener;
    private final View.OnClickListener itemListener;
    private boolean isGone;

    /**
     * @param checkListener 勾选变化后通知（可为 null）
     * @param itemListener  点击一行，tag 为该行位置（可为 null）
     */
    public CartAdapter(Context context, int type, List<CartResp.Cart> carts,
                       CompoundButton.OnCheckedChangeListener checkListener, View.OnClickListener itemListener) {
        this.context = context;
        this.carts = carts;
        this.checkListener = checkListener;
        this.itemListener = itemListener;
    }

    /**
     * Rebinds all rows, since the checkbox visibility is applied in getView.
     */
    public void setIsGone(boolean isGone) {
        this.isGone = isGone;
        notifyDataSetChanged();
    }

    /** 已勾选条目的 id，按列表顺序 */
    public ArrayList<String> getCheckedIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // Walks carts rather than checked, so the result follows list order and leaves out ids
        // whose row is gone.
        for (CartResp.Cart cart : carts) {
            if (checked.contains(cart.getId())) {
                ids.add(cart.getId());
            }
        }
        return ids;
    }

    /** 已勾选条目的合计金额 */
    public int getCheckedTotal() {
        int total = 0;
        for (CartResp.Cart cart : carts) {
            if (checked.contains(cart.getId())) {
                // Price and quantity must be whole-number strings; for price "30" and num "2" the
                // row adds 60, while a value such as "12.5" makes parseInt throw.
                total += Integer.parseInt(cart.getPrice()) * Integer.parseInt(cart.getNum());
            }
        }
        return total;
    }

    @Override
    public int getCount() {
        return carts.size();
    }

    @Override
    public Object getItem(int position) {
        return carts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_cart_item, parent, false);
        }
        final CartResp.Cart cart = carts.get(position);
        NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.ad_img);
        img.setErrorImageResId(R.drawable.shoppingloading);
        img.setImageUrl(cart.getThumb(), GlobalContext.getInstance().getImageLoader());
        ((TextView) convertView.findViewById(R.id.ad_main_name)).setText(cart.getName());
        ((TextView) convertView.findViewById(R.id.ad_child_name)).setText("数量 " + cart.getNum());
        ((TextView) convertView.findViewById(R.id.ad_price)).setText(String.format("¥%s", cart.getPrice()));
        ((TextView) convertView.findViewById(R.id.ad_time)).setText(cart.getFinish_date());
        CheckBox box = (CheckBox) convertView.findViewById(R.id.ck_checkbox);
        // The recycled view may still hold a listener bound to another cart, so it is removed
        // before setChecked to stop it changing that cart's check state.
        box.setOnCheckedChangeListener(null);
        // Check state is restored from the id set, not from the recycled view.
        box.setChecked(checked.contains(cart.getId()));
        box.setVisibility(isGone ? View.GONE : View.VISIBLE);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing first and adding only when checked keeps the set free of duplicates.
                checked.remove(cart.getId());
                if (isChecked) {
                    checked.add(cart.getId());
                }
                if (checkListener != null) {
                    checkListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        // The row's position is stored as its tag so that itemListener can tell which row was
        // clicked.
        convertView.setTag(position);
        // A null itemListener is still set, which leaves the row with no click handler.
        convertView.setOnClickListener(itemListener);
        return convertView;
    }
}
