/*
 * Binds ticket buyer entries to rows showing name, party size and phone, each row with a
 * right-hand panel holding edit and delete controls. getView reuses rows through a ViewHolder,
 * sizes the right panel to the width given at construction, and sends taps on the two controls to
 * the listener with the row position and MSG_EDIT or MSG_DEL. The adapter itself never changes the
 * list.
 */
package cn.zalvoria.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.entity.TicketBuyMsg;

import java.util.List;

public class TicketBuyAdapter extends BaseAdapter {
	private List<TicketBuyMsg> list;
	private Context context;
	/**
	 * Passed as the third argument of onRightClick so one callback can tell an edit tap from a
	 * delete tap.
	 */
	public static final int MSG_EDIT = 0;
	public static final int MSG_DEL = 1;
	
	public interface IOnItemRightClickListener{
		void onRightClick(View v, int position,int flag);
	}
	
	/**
	 * mRightWidth is applied as a pixel width to every row's right panel.
	 */
	public TicketBuyAdapter(List<TicketBuyMsg> list, Context context,int mRightWidth,IOnItemRightClickListener mListener) {
		this.list = list;
		this.context = context;
		this.mRightWidth = mRightWidth;
		this.mListener = mListener;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ticket_buy_item, parent, false);
			holder = new ViewHolder();
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			holder.msg_del = (LinearLayout) convertView.findViewById(R.id.msg_del);
			holder.msg_edit = (LinearLayout) convertView.findViewById(R.id.msg_editor);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		TicketBuyMsg msg = list.get(position);
		holder.name.setText(msg.getName());
		// The count is turned into a string and followed by the "人" suffix.
		holder.num.setText(msg.getNum()+"人");
		holder.phone.setText(msg.getTel());
		
		// Set on every bind so recycled rows all share the same panel width; the LinearLayout
		// params type expects item_right's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		//删除，编辑按钮响应
		holder.msg_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onRightClick(v,position,MSG_EDIT);
				}
				
			}
		});
		
		holder.msg_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onRightClick(v, position,MSG_DEL);
				}
			}
		});
		
		return convertView;
	}
	
	
	class ViewHolder {
		private TextView name;
		private TextView num;
		private TextView phone;
		private LinearLayout msg_edit;
		private LinearLayout msg_del;
		private RelativeLayout item_right;
	}
	
	/**
	 * Field initializers run before the constructor body, so this default and the null listener
	 * below are replaced by the constructor's arguments.
	 */
	private int mRightWidth = 0;
	
	private IOnItemRightClickListener mListener = null;
	
}
