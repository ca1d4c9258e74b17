/*
 * List adapter for orders. It fills each row with number, time, contact, price and a status badge,
 * and shows a pay button for payable rows. The list passed in is shared with the caller through
 * getOrders, and orderType decides whether rows get their own click handler.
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
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.entity.Order;
import cn.zalvoria.entity.OrderMainEnum;
import cn.zalvoria.ui.order.OrderDetailActivity;
import cn.zalvoria.ui.shop.ShopProductPayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订单列表，行的样子与首页的 OrderLayout 相同。orderType 1（查找订单）由列表自己的点击打开详情，
 * 其余（状态标签页）点一行打开详情
 */
public class OrderAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Order> mOrders;
    private final int orderType;

    public OrderAdapter(Context context, List<Order> orders, int orderType) {
        mContext = context;
        mOrders = orders;
        this.orderType = orderType;
    }

    public List<Order> getOrders() {
        return mOrders;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mOrders == null ? 0 : mOrders.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_adapter_item, parent, false);
        }
        final Order o = mOrders.get(position);
        ((TextView) convertView.findViewById(R.id.order_num)).setText("订单编号：" + o.getOrder_num());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(o.getCreate_time());
        ((TextView) convertView.findViewById(R.id.tv_peo)).setText(o.getContact_name() + "——" + o.getContact_tel());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("¥" + o.getPrice());

        // own unpaid orders can be paid from the list
        boolean canPay = StringUtil.isNotBlank(o.getUser_id()) && o.getPay() && OrderMainEnum.OS_1.getStaus().equals(o.getStatus());
        View pay = convertView.findViewById(R.id.btn_pay);
        pay.setVisibility(canPay ? View.VISIBLE : View.GONE);
        // The divider line follows the pay button's visibility.
        convertView.findViewById(R.id.view_line).setVisibility(canPay ? View.VISIBLE : View.GONE);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(ShopProductPayActivity.newIntent(o.getId()));
            }
        });

        // a successful order shows as paid until the day after its finish date (as OrderLayout)
        OrderMainEnum oe = OrderMainEnum.getOrderStausBySCode(o.getStatus());
        if (oe == OrderMainEnum.OS_6 && StringUtil.isNotBlank(o.getFinishDate())
                && new SimpleDateFormat("yyyy-MM-dd").format(new Date()).compareTo(o.getFinishDate()) <= 0) {
            oe = OrderMainEnum.OS_2;
        }
        TextView status = (TextView) convertView.findViewById(R.id.tv_status);
        // An unknown status code hides the badge but keeps its space.
        status.setVisibility(oe == null ? View.INVISIBLE : View.VISIBLE);
        if (oe != null) {
            status.setText(oe.getText());
            // Color.parseColor throws on a color string it cannot read, so every enum color must
            // be valid.
            status.setBackgroundColor(Color.parseColor(oe.getColor()));
        }
        if (orderType != 1) {
            convertView.findViewById(R.id.lay_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detail receives the order id, its user id and 0.
                    mContext.startActivity(OrderDetailActivity.newIntetent(o.getId(), o.getUser_id(), 0));
                }
            });
        }
        return convertView;
    }
}
