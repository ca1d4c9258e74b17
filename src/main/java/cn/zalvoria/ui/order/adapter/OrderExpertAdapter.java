/*
 * List adapter for orders of the expert's own products. Each row shows number, product and
 * quantity, contact, price, time and a status badge, and a row tap opens the order's detail.
 * addAll and clear change the list given to the constructor, which getOrders also returns, and
 * refresh the view.
 */
package cn.zalvoria.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.entity.OrderExpertEnum;
import cn.zalvoria.entity.OrderExpertResp.ExpertProduct;
import cn.zalvoria.ui.order.OrderExpertDetailActivity;

import java.util.List;

/**
 * 专家上传产品的订单列表，点一行打开订单详情
 */
public class OrderExpertAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ExpertProduct> mOrders;

    public OrderExpertAdapter(Context context, List<ExpertProduct> orders) {
        mContext = context;
        mOrders = orders;
    }

    public List<ExpertProduct> getOrders() {
        return mOrders;
    }

    public void addAll(List<ExpertProduct> orders) {
        // Appends to the shared list, which must be non-null and mutable.
        mOrders.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Empties the caller's list too, since it is the same object.
     */
    public void clear() {
        mOrders.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_expert_adapter_item, parent, false);
        }
        final ExpertProduct o = mOrders.get(position);
        ((TextView) convertView.findViewById(R.id.order_num)).setText("订单编号：" + o.getOrder_num());
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(o.getPro_name() + "  x" + o.getNum());
        ((TextView) convertView.findViewById(R.id.tv_peo)).setText(o.getContact_name() + "——" + o.getContact_tel());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("¥" + o.getPrice());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(o.getCreate_time());
        // a consumed order keeps status "20" and has spend_status 70, as in OrderExpertDetailActivity
        OrderExpertEnum oe = o.getSpend_status() == 70 && OrderExpertEnum.OS_1.getStaus().equals(o.getStatus())
                ? OrderExpertEnum.OS_2 : OrderExpertEnum.getOrderStausBySCode(o.getStatus());
        TextView status = (TextView) convertView.findViewById(R.id.tv_status);
        // An unknown code leaves the badge invisible but still taking space.
        status.setVisibility(oe == null ? View.INVISIBLE : View.VISIBLE);
        if (oe != null) {
            status.setText(oe.getText());
            // Color.parseColor throws on an unreadable color string, so each enum color must be
            // valid.
            status.setBackgroundColor(Color.parseColor(oe.getColor()));
        }
        // The listener is replaced on each bind, so a recycled row opens its current order.
        convertView.findViewById(R.id.lay_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the order id is passed to the detail screen.
                mContext.startActivity(OrderExpertDetailActivity.newIntent(o.getId()));
            }
        });
        return convertView;
    }
}
