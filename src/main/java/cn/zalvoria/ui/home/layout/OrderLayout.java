/*
 * Renders one order section of the home screen: a header with a title and an "all" button,
 * followed by one inflated row per order. The header is inflated lazily, on the first setData with
 * a non-empty list, so the view stays empty until then. Each row opens the order detail screen.
 * Only an order with a user id, the pay flag and status OS_1 also shows a pay button, which opens
 * the payment screen. The status label text and color come from OrderMainEnum, and OS_6 orders
 * that have a finish date are labelled by comparing today's date with that finish date.
 */
package cn.zalvoria.ui.home.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Order;
import cn.zalvoria.entity.OrderMainEnum;
import cn.zalvoria.ui.home.HomeAdapter;
import cn.zalvoria.ui.order.OrderDetailActivity;
import cn.zalvoria.ui.shop.ShopProductPayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderLayout extends LinearLayout {

	private Button mBtnAll;
	private TextView mTvTitle;
	private boolean isNew = false;
	private List<Order> mOrders;
	private LinearLayout mContainer;
	/**
	 * Parses finish dates and also truncates today's date to the day. Finish date strings must
	 * match this pattern, or parse throws ParseException.
	 */
	private SimpleDateFormat formatter_num = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式
	private Context mContext;
	private HomeAdapter.OnTitleClickListener listener;
	private Expert expert;

	public OrderLayout(Context context, boolean isNew, HomeAdapter.OnTitleClickListener listener) {
		super(context);
		this.mContext = context;
		this.isNew = isNew;
		this.listener = listener;
		expert = WCache.getCacheExpert();

	}

	public void setData(List<Order> orders) {
		// Null, empty or identical-instance input returns early and leaves any existing rows as
		// they were. A list changed in place and passed again is therefore not re-rendered.
		if (orders == null || orders.isEmpty() || orders == mOrders) {

		} else {
			this.mOrders = orders;

			// inflate the header layout only once; later calls just refill the container
			if (mContainer == null) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.main_home_order, this, true);
				mContainer = (LinearLayout) view.findViewById(R.id.container);
				mTvTitle = (TextView) view.findViewById(R.id.tv_title);
				mBtnAll = (Button) view.findViewById(R.id.btn_all);
			}

			// Each setData replaces the "all" button listener. isNew, fixed at construction,
			// chooses the title and the code "2" or "1".
			if (isNew) {
				mTvTitle.setText(R.string.home_new_title);
				mBtnAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (listener != null) {
							listener.onTitleClick("2");
						}
					}
				});

			} else {
				mTvTitle.setText(R.string.home_lately_title);
				mBtnAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (listener != null) {
							listener.onTitleClick("1");
						}
					}
				});
			}

			// All rows are rebuilt on each accepted setData; no row views are reused.
			mContainer.removeAllViews();
			for (int i = 0; i < mOrders.size(); i++) {
				final Order o = mOrders.get(i);
				View v = LayoutInflater.from(getContext()).inflate(R.layout.order_adapter_item, null);

				ViewHolder holder = new ViewHolder();

				holder.lay_main = (RelativeLayout) v.findViewById(R.id.lay_main);
				holder.tv_status = (TextView) v.findViewById(R.id.tv_status);
				holder.btn_pay = (Button) v.findViewById(R.id.btn_pay);
				holder.line = v.findViewById(R.id.view_line);
				holder.order_num = (TextView) v.findViewById(R.id.order_num);
				holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
				holder.tv_peo = (TextView) v.findViewById(R.id.tv_peo);
				holder.tv_time = (TextView) v.findViewById(R.id.tv_time);

				// The order is stored as the row's tag, and the click handler reads it back from
				// the clicked view.
				holder.lay_main.setTag(o);
				holder.lay_main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Order order = (Order) v.getTag();

						mContext.startActivity(OrderDetailActivity.newIntetent(order.getId(), order.getUser_id(), 0));

					}
				});

				// Rows are freshly inflated, so a blank field leaves whatever text the row layout
				// defines.
				if (StringUtil.isNotBlank(o.getOrder_num())) {
					holder.order_num.setText("订单编号：" + o.getOrder_num());
				}

				if (StringUtil.isNotBlank(o.getCreate_time())) {
					holder.tv_time.setText(o.getCreate_time());
				}

				// Contact is shown only when both name and phone are non-blank.
				if (StringUtil.isNotBlank(o.getContact_name()) && StringUtil.isNotBlank(o.getContact_tel())) {
					holder.tv_peo.setText(o.getContact_name() + "——" + o.getContact_tel());
				}

				holder.tv_price.setText("¥" + o.getPrice());

				// Outside this user/pay/OS_1 case the pay button and its divider are hidden and
				// the click listener is removed.
				if (StringUtil.isNotBlank(o.getUser_id()) && (o.getPay())) {
					if (o.getStatus().equals(OrderMainEnum.OS_1.getStaus())) {
						holder.btn_pay.setVisibility(VISIBLE);
						holder.line.setVisibility(VISIBLE);
						// The order id travels as the tag and is read back with toString when the
						// button is clicked.
						holder.btn_pay.setTag(o.getId());
						holder.btn_pay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								String oid = v.getTag().toString();
								mContext.startActivity(ShopProductPayActivity.newIntent(oid));

							}
						});

					} else {
						holder.btn_pay.setVisibility(GONE);
						holder.line.setVisibility(GONE);
						holder.btn_pay.setOnClickListener(null);
					}

				} else {

					holder.btn_pay.setVisibility(GONE);
					holder.line.setVisibility(GONE);
					holder.btn_pay.setOnClickListener(null);
				}
				// oe is null when the status code matches no enum entry; that case makes the label
				// INVISIBLE, which keeps its space.
				OrderMainEnum oe = OrderMainEnum.getOrderStausBySCode(o.getStatus());

				// For OS_6 with a finish date, the label shows OS_6 only when today is strictly
				// after the finish day. On the finish day itself, and before it, the label shows
				// OS_2.
				if (OrderMainEnum.OS_6.getStaus().equals(o.getStatus()) && !StringUtils.isBlank(o.getFinishDate())) {

					// 当前日期比完成日期 大
					try {

						Date date = formatter_num.parse(o.getFinishDate()); // 完成日期

						// Formatting and then parsing the current date drops the time of day, so
						// the comparison is by calendar day. On the finish day both dates are
						// midnight of the same day, after() is false, and OS_2 results.
						boolean isCanSucs = formatter_num.parse(formatter_num.format(new Date())).after(date);

						if (!isCanSucs) {

							holder.tv_status.setText(OrderMainEnum.OS_2.getText());
							holder.tv_status.setBackgroundColor(Color.parseColor(OrderMainEnum.OS_2.getColor()));

						} else {
							holder.tv_status.setText(OrderMainEnum.OS_6.getText());
							holder.tv_status.setBackgroundColor(Color.parseColor(OrderMainEnum.OS_6.getColor()));
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

				} else {

					if (oe == null) {
						holder.tv_status.setVisibility(INVISIBLE);
					} else {
						holder.tv_status.setText(oe.getText());
						holder.tv_status.setBackgroundColor(Color.parseColor(oe.getColor()));
					}
				}

				mContainer.addView(v);
			}
		}
	}

	/**
	 * Groups the view lookups for a single row. A new holder is built for each row and is not
	 * stored on the view.
	 */
	class ViewHolder {
		private RelativeLayout lay_main;

		private TextView tv_status;
		private Button btn_pay;
		private View line;
		private TextView order_num;
		private TextView tv_price;
		private TextView tv_peo;
		private TextView tv_time;
	}
}
