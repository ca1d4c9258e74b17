/*
 * Supplies rows for the bank card list, each showing the bank name, the holder name and a masked
 * number ending in the card's last four characters. Each row's right-hand view is sized to the
 * width given at construction. Clicking that view reports the row's position to the
 * IOnItemRightClickListener. del removes one entry by position and addAll swaps in a new list;
 * both refresh the view.
 */
package cn.zalvoria.ui.user.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.entity.BankCardListResp;

import java.util.List;

public class BankCardListAdapter extends BaseAdapter {

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	private Context context;
    /**
     * Width in pixels given to each row's item_right through its LayoutParams; it is set once, in
     * the constructor.
     */
    private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;
	private List<BankCardListResp.BankCardEntity> entities;

	public BankCardListAdapter(Context context, int rightWidth,
			List<BankCardListResp.BankCardEntity> entities,
			IOnItemRightClickListener itemRightClickListener) {
        this.context = context;
        this.entities = entities;
		mListener = itemRightClickListener;		
		mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tv_bank_name;
		TextView tv_user_name;
		TextView tv_bankCard_num;
		RelativeLayout item_right;
	}

	/**
	 * Replaces the held list reference with the given list instead of appending to it.
	 */
	public void addAll(List<BankCardListResp.BankCardEntity> entities) {
		this.entities = entities;
		notifyDataSetChanged();
	}

	public BankCardListResp.BankCardEntity get(int pos) {
		return entities.get(pos);
	}

	/**
	 * Removing an entry shifts later entries down by one. The refresh rebinds every visible row,
	 * and that also gives each right-view listener its new position.
	 */
	public void del(int pos) {
		entities.remove(pos);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bankcard_adapter, parent, false);
			holder = new ViewHolder();
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.tv_bank_name = (TextView) convertView
					.findViewById(R.id.bank_name);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.tv_bankCard_num = (TextView) convertView
					.findViewById(R.id.bankcard_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BankCardListResp.BankCardEntity bankCardEntity = entities
				.get(position);

		// The layout params and click listener are set on every bind, so a recycled row's right
		// view always takes mRightWidth and reports the position it now shows.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		holder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onRightClick(v, position);
			}
		});
		holder.tv_bank_name.setText(bankCardEntity.getBank_name());
		holder.tv_user_name.setText(bankCardEntity.getName());
		String card_num = bankCardEntity.getCard_num();
		// Appends the last four characters of card_num to a fixed mask, so a number ending in 7890
		// displays as the mask followed by 7890.
		holder.tv_bankCard_num.setText("＊＊＊＊＊ ＊＊＊＊＊＊＊＊"
				+ card_num.substring(card_num.length() - 4));
		return convertView;
	}
}
