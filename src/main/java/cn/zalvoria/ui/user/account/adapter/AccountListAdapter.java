/*
 * Binds account entries to a list with sticky date headers. Each row shows the entry's name, time
 * and a price with two decimals. Type 1 gets a plus sign and one color, type 2 a minus sign and
 * another. getHeaderId groups rows by the hash of their date. getHeaderView totals the prices of
 * every entry sharing that date and chooses its label from the type of the first entry in the
 * list. add, addAll and clear change the list passed to the constructor in place and then refresh
 * the view.
 */
package cn.zalvoria.ui.user.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.widget.stickylistheaders.StickyListHeadersAdapter;
import cn.zalvoria.entity.AccountListResp;

import java.text.DecimalFormat;
import java.util.List;

public class AccountListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    /**
     * The pattern has no digit before the point and always prints two fraction digits, so 12.3
     * formats as 12.30 and 0.5 as .50.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".00");

    private class ViewHolder {
        TextView tv_type;
        TextView tv_time;
        TextView tv_money;
    }

    /**
     * The constructor keeps the caller's list itself, not a copy, so add, addAll and clear also
     * change that list.
     */
    private List<AccountListResp.AccountListEntity> accountListEntitys;

    public AccountListAdapter(Context context, List<AccountListResp.AccountListEntity> AccountListEntitys) {
        this.context = context;
        this.accountListEntitys = AccountListEntitys;
    }

    public void addAll(List<AccountListResp.AccountListEntity> AccountListEntitys) {
        this.accountListEntitys.addAll(AccountListEntitys);
        notifyDataSetChanged();
    }

    public void add(AccountListResp.AccountListEntity AccountListEntity) {
        this.accountListEntitys.add(AccountListEntity);
        notifyDataSetChanged();
    }

    public void clear() {
        this.accountListEntitys.clear();
        notifyDataSetChanged();
    }

    public AccountListResp.AccountListEntity get(int pos) {
        return accountListEntitys.get(pos);
    }

    @Override
    public int getCount() {
        return accountListEntitys.size();
    }

    @Override
    public Object getItem(int position) {
        return accountListEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        AccountListResp.AccountListEntity accountListEntity = accountListEntitys.get(position);
        // Inflates the row and caches its three TextViews in a holder only for a new view;
        // recycled views take the holder back from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.account_list_adapter, parent, false);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String money = decimalFormat.format(accountListEntity.getPrice());
        // A price of 35.5 shows as +35.50 in txt_selected_color for type 1 and as -35.50 in
        // title_bg for type 2; no other type sets the name or price views here.
        switch (accountListEntity.getType()) {
            case 1:
                holder.tv_type.setText(accountListEntity.getName() + "");
                holder.tv_money.setTextColor(context.getResources().getColor(R.color.txt_selected_color));
                holder.tv_money.setText("+" + money);
                break;
            case 2:
                holder.tv_type.setText(accountListEntity.getName() + "");
                holder.tv_money.setTextColor(context.getResources().getColor(R.color.title_bg));
                holder.tv_money.setText("-" + money);
                break;
            default:
                break;
        }
        holder.tv_time.setText(accountListEntity.getTime());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh header on every call and does not reuse convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.account_list_head, parent, false);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        if (accountListEntitys.get(0).getType() == 1) {
            tv_time.setText(accountListEntitys.get(position).getDate());
        } else {
            tv_time.setText(accountListEntitys.get(position).getDate());
        }
        // Walks the whole list and adds the price of each entry whose date equals the date at
        // position; two entries on that date priced 10 and 2.5 give 12.50.
        float money = 0;
        for (int i = 0; i < accountListEntitys.size(); i++) {
            if (accountListEntitys.get(position).getDate().equals(accountListEntitys.get(i).getDate())) {
                money = money + accountListEntitys.get(i).getPrice();
            }
        }
        // The label depends on the type of the list's first entry: type 1 takes the first prefix
        // and any other type takes the second, whichever date this header belongs to.
        if (accountListEntitys.get(0).getType() == 1) {
            tv_money.setText("收入 " + decimalFormat.format(money) + "元");
        } else {
            tv_money.setText("支出 " + decimalFormat.format(money) + "元");
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // One id per date, so the entries of a date share one header.
        return accountListEntitys.get(position).getDate().hashCode();
    }
}
