/*
 * Shows one order fetched from the server and lets the logged-in expert act on it. onResume and
 * pull-to-refresh both call getOrderDetail, which hands the parsed order to updateView and then
 * loads the order's reminder settings into the popup. updateView sets the status badge, the
 * product list and the action buttons; each button stores an int tag that onClick reads to decide
 * the action. Status changes, cancellation and reminder saves are each sent as a request carrying
 * the cached expert's id and token. Confirmed dialog choices come back through onNegativeBtnClick.
 */
package cn.zalvoria.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.MainActivity;
import cn.zalvoria.R;
import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.util.DialogManager;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CustomDialog;
import cn.zalvoria.app.widget.MyScrollview;
import cn.zalvoria.app.widget.NoScrollListView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderDetail;
import cn.zalvoria.entity.OrderDetailResp;
import cn.zalvoria.entity.OrderMainEnum;
import cn.zalvoria.entity.OrderRemindResp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshScrollView;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.order.adapter.OrderDetailAdapter;
import cn.zalvoria.ui.popup.RemindPopupWindow;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.ShopProductPayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IDialogProtocol so the dialogs built in createDialogBuilder report their button
 * clicks back to this activity.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, IDialogProtocol {

	/**
	 * Day-precision parser shared by the date checks in updateView; a parsed "yyyy-MM-dd" value is
	 * midnight local time of that day.
	 */
	private SimpleDateFormat formatter_num = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Dialog ids passed to CustomDialog.Builder.create and matched again in onNegativeBtnClick to
	 * pick the request to send.
	 */
	private final static int DIALOG_MASTER_CANCEL = 400001;
	private final static int DIALOG_USER_CANCEL = 400002;
	/**
	 * Intent extra keys written by newIntetent and read back in onCreate.
	 */
	private final static String ARG_ID = "ARG_Id";
	private final static String ARG_TYPE = "ARG_TYPE";
	private final static String ARG_ISB = "ARG_ISB";
	private final static int DIALOG_ACCEPT_ORDER = 400004;
	private final static int DIALOG_CONFIRM_ORDER = 400005;
	private final static int DIALOG_REFUSET_ORDER = 400006;

	private Button btn_accept_orders;
	private Button btn_rejection_order;
	private LinearLayout lay_oper;
	private LinearLayout lay_line;
	private TextView btn_status;
	private ImageView img_hint;
	private NoScrollListView product_list;
	private OrderDetailAdapter detailAdapter;
	private RelativeLayout lay_content;
	private TextView tv_order_no;
	private TextView tv_order_time;
	private TextView tv_order_buy;
	private TextView tv_order_idcard;
	private TextView tv_order_phone;
	private TextView tv_price;
	private TextView price;
	private TextView tv_remark;
	private String oid = "";
	/**
	 * Order id used for status changes of a service order; initOrderOper copies oid into it only
	 * when the order has no products, and stays empty otherwise.
	 */
	private String serviceOid = "";
	private Expert expert = null;
	private PullToRefreshScrollView scrollView;
	private RelativeLayout lay_main;
	private Button btn_right_oper;

	// 定义boolean控制是否是自己订单
	private boolean isOwnOrder = false;
	/**
	 * Contact number of the last loaded order, dialled when the call icon is tapped; null until
	 * the first successful load.
	 */
	private String phoneNum;
	private RemindPopupWindow remindPopupWindow;
	private int type;
	/**
	 * True until the first detail response or error arrives, so the progress dialog appears only
	 * for the initial load and not on refreshes from onResume or pull-down.
	 */
	private boolean isFirstLoad = true;
	private String isB = "";
	/**
	 * Action tags stored on the buttons with setTag and compared in onClick; the same button can
	 * carry different tags depending on the order status.
	 */
	private int TAG_ACCEPT = 1;
	private int TAG_REJECT = 2;
	private int TAG_REMIND = 3;
	private int TAG_AGREE = 4;
	private int TAG_COMPLETE = 5;
	private int TAG_PAY = 6;
	private int TAG_MASTER_CANCEL = 7;

	/**
	 * Builds the launch intent from the application context, which is why FLAG_ACTIVITY_NEW_TASK
	 * is set: starting an activity from a non-activity context requires it.
	 */
	public static Intent newIntetent(String oid, String isB, int type) {
		Intent intent = new Intent(GlobalContext.getInstance(),
				OrderDetailActivity.class);
		intent.putExtra(ARG_ID, oid);
		intent.putExtra(ARG_ISB, isB);
		intent.putExtra(ARG_TYPE, type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// Assumes the intent carries extras, as one built by newIntetent does; without them
		// getExtras returns null and this line throws.
		oid = getIntent().getExtras().getString(ARG_ID);
		isB = getIntent().getExtras().getString(ARG_ISB);
		type = getIntent().getExtras().getInt(ARG_TYPE);
		// Every request method checks this cached expert and sends nothing when it is null, so the
		// screen stays unfilled without a logged-in expert.
		expert = WCache.getCacheExpert();
		initView();
		initPopup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the payment screen or a dialer shows the
		// order's current status.
		getOrderDetail();
	}

	private void initView() {
		lay_content = (RelativeLayout) findViewById(R.id.lay_content);
		findViewById(R.id.btn_back).setOnClickListener(this);
		lay_main = (RelativeLayout) findViewById(R.id.lay_main);
		btn_accept_orders = (Button) findViewById(R.id.btn_accept_orders);
		btn_accept_orders.setOnClickListener(this);
		lay_oper = (LinearLayout) findViewById(R.id.lay_oper);
		lay_line = (LinearLayout) findViewById(R.id.lay_line);
		btn_right_oper = (Button) findViewById(R.id.btn_right_oper);
		btn_right_oper.setOnClickListener(this);
		btn_rejection_order = (Button) findViewById(R.id.btn_rejection_order);
		btn_rejection_order.setOnClickListener(this);
		price = (TextView) findViewById(R.id.price);
		findViewById(R.id.ig_cell).setOnClickListener(this);
		product_list = (NoScrollListView) findViewById(R.id.product_list);
		product_list.setFocusable(false);

		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_buy = (TextView) findViewById(R.id.tv_order_buy);
		tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
		tv_price = (TextView) findViewById(R.id.tv_price);

		tv_remark = (TextView) findViewById(R.id.tv_remark);

		btn_status = (TextView) findViewById(R.id.btn_status);
		img_hint = (ImageView) findViewById(R.id.img_hint);
		tv_order_idcard = (TextView) findViewById(R.id.tv_order_idcard);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.order_scrollView);
		// Only pull-down is enabled; onPullUpToRefresh is left empty because PULL_FROM_START never
		// triggers it.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		PullToRefreshHelper.initIndicatorStart(scrollView);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollview>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyScrollview> refreshView) {
						getOrderDetail();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyScrollview> refreshView) {
					}
				});

	}

	private void initPopup() {
		// The popup's save button sends the popup's current reminder map through saveOrderRemind,
		// which dismisses the popup only on a successful reply.
		this.remindPopupWindow = new RemindPopupWindow(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveOrderRemind(remindPopupWindow.getRemind());
					}
				});

	}

	/**
	 * Fills the screen from one order; a null order changes nothing. The steps run in order:
	 * badge, owner flag, product list, initOrderOper, then the date check that can hide the cancel
	 * controls, so later steps can override visibility set by earlier ones.
	 */
	private void updateView(OrderDetail detail) {
		if (detail != null) {
			lay_main.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			String order_no_text = getString(R.string.order_no_text);
			String order_time_text = getString(R.string.order_time_text);
			String order_buy_name = getString(R.string.order_buy_name);
			String order_phone = getString(R.string.order_phone);
			String order_remark = getString(R.string.order_remark);

			tv_order_no.setText(String.format(order_no_text,
					detail.getOrder_num()));
			tv_order_time.setText(String.format(order_time_text,
					detail.getCreate_time()));
			tv_order_buy.setText(String.format(order_buy_name,
					detail.getContact_name()));
			tv_order_phone.setText(String.format(order_phone,
					detail.getContact_tel()));
			tv_price.setText(detail.getPrice());
			price.setText("总计金额 ¥" + detail.getPrice());

			// The ID card line is shown only when the order carries a non-blank ID number.
			if (detail.getContact_id_card() == null
					|| StringUtil.isBlank(detail.getContact_id_card())) {
				tv_order_idcard.setVisibility(View.GONE);
			} else {
				tv_order_idcard.setVisibility(View.VISIBLE);
				tv_order_idcard.setText("身份证号：" + detail.getContact_id_card());
			}
			if (StringUtil.isBlank(detail.getRemark())) {
				tv_remark.setVisibility(View.GONE);
			} else {
				tv_remark.setText(String.format(order_remark,
						detail.getRemark()));
			}

			// Badge text and colour follow the main status; a status matching none of the listed
			// values leaves the badge as it was. Only the status matched here shows the right-hand
			// cancel button, tagged for the master-cancel dialog.
			if (OrderMainEnum.OS_1.getStaus().equals(detail.getStatus())) {
				btn_status.setText(OrderMainEnum.OS_1.getText());
				btn_status.setBackgroundColor(Color.parseColor(OrderMainEnum.OS_1
						.getColor()));
				btn_right_oper.setVisibility(View.VISIBLE);
				btn_right_oper.setTag(TAG_MASTER_CANCEL);
			} else if (OrderMainEnum.OS_6.getStaus().equals(detail.getStatus())) {
				String sText = OrderMainEnum.OS_6.getText();
				boolean isPay = false;
				// For a product-only order (no service) the badge depends on the latest product
				// start date. If the day after that date has passed, it reads as succeeded in the
				// OS_6 colour; otherwise it reads as paid in the OS_2 colour. If any date fails to
				// parse, the OS_6 text and colour stay.
				if (detail.getService() == null) {
					if (detail.getProducts() != null
							&& !detail.getProducts().isEmpty()) {
						try {
							List<OrderDetail.OrderProduct> orderProducts = detail
									.getProducts();
							Date maxDate = null;
							Date fDate = null;
							// Keeps the latest start date among all products; products with equal
							// dates leave the first one in place.
							for (OrderDetail.OrderProduct product : orderProducts) {
								fDate = formatter_num.parse(product.getBegin_date());
								if (maxDate == null) {
									maxDate = fDate;
								} else {
									if (fDate.getTime() > maxDate.getTime()) {
										maxDate = fDate;
									}
								}
							}
							if (maxDate == null) {
								sText = "已成功";
								isPay = false;
							} else {
								// Worked example: latest start date today, now 10:00, elapsed
								// 36,000,000 ms, not above 86,400,000 (one day), so the badge
								// reads paid; start date two days ago gives 172,800,000 ms, so it
								// reads succeeded.
								long lTempLong = new Date().getTime()
										- maxDate.getTime();
								if (lTempLong > 86400000) {
									sText = "已成功";
									isPay = false;
								} else {
									sText = "已付款";
									isPay = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				btn_status.setText(sText);
				if (!isPay) {
					btn_status.setBackgroundColor(Color
							.parseColor(OrderMainEnum.OS_6.getColor()));
				} else {
					btn_status.setBackgroundColor(Color
							.parseColor(OrderMainEnum.OS_2.getColor()));
				}
			} else if (OrderMainEnum.OS_7.getStaus().equals(detail.getStatus())) {
				btn_status.setText(OrderMainEnum.OS_7.getText());
				btn_status.setBackgroundColor(Color.parseColor(OrderMainEnum.OS_7
						.getColor()));
			} else if (OrderMainEnum.OS_3.getStaus().equals(detail.getStatus())) {
				btn_status.setText(OrderMainEnum.OS_3.getText());
				btn_status.setBackgroundColor(Color.parseColor(OrderMainEnum.OS_3
						.getColor()));
			} else if (OrderMainEnum.OS_4.getStaus().equals(detail.getStatus())) {
				btn_status.setText(OrderMainEnum.OS_4.getText());
				btn_status.setBackgroundColor(Color.parseColor(OrderMainEnum.OS_4
						.getColor()));
			}

			// 判断是否是自己订单
			if (StringUtil.isNotBlank(detail.getUser_id())) {
				// A user id of "0" marks the order as the expert's own purchase, which lets
				// initOrderOper offer payment instead of hiding everything.
				if ("0".equals(detail.getUser_id())) {
					isOwnOrder = true;
				}
			}
			// The adapter is built only when there are products or a service; null products become
			// an empty list so the adapter always receives a list, with the service passed beside
			// it.
			if (detail.getProducts() != null || detail.getService() != null) {
				List<OrderDetail.OrderProduct> pts = null;
				if (detail.getProducts() == null) {
					pts = new ArrayList<OrderDetail.OrderProduct>();
				} else {
					pts = detail.getProducts();
				}
				detailAdapter = new OrderDetailAdapter(this, pts,
						detail.getService(), this, isB);
				product_list.setAdapter(detailAdapter);
			}

			// Runs after the status block, so it may hide the cancel button that block just
			// showed.
			initOrderOper(detail);

			lay_content.setVisibility(View.VISIBLE);

			// 控制取消订单按钮隐藏
			List<OrderDetail.OrderProduct> products = detail.getProducts();
			// For each product whose start day is before today, an order still in the OS_1 status
			// loses its operation bar and cancel button and shows the hint image instead.
			if (products != null) {
				for (OrderDetail.OrderProduct orderProduct : products) {
					try {
						Date date = formatter_num.parse(orderProduct
								.getBegin_date());
						// Formatting now as "yyyy-MM-dd" and parsing it back truncates it to
						// midnight, so both sides compare whole days: a product starting today is
						// not "after", one starting yesterday is.
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						String nDate = sDateFormat.format(new Date());
						Date nowDate = formatter_num.parse(nDate);
						if (nowDate.after(date)) {
							if (OrderMainEnum.OS_1.getStaus().equals(
									detail.getStatus())) {
								lay_oper.setVisibility(View.GONE);
								img_hint.setVisibility(View.VISIBLE);
								btn_right_oper.setVisibility(View.GONE);
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Chooses the action buttons. Orders with products use the product branch, where only the
	 * expert's own order in status "10" gets a pay button. Other orders use the service's status.
	 */
	private void initOrderOper(OrderDetail detail) {

		String mainStatus = detail.getStatus();
		List<OrderDetail.OrderProduct> orderProducts = detail.getProducts();
		if (orderProducts != null && !orderProducts.isEmpty()) {
			if (isOwnOrder) {
				// Own unpaid order: only the right-side button stays, relabelled and tagged for
				// payment, with the total price shown.
				if ("10".equals(mainStatus)) {
					lay_oper.setVisibility(View.VISIBLE);
					btn_accept_orders.setVisibility(View.GONE);
					lay_line.setVisibility(View.GONE);
					btn_rejection_order.setTag(TAG_PAY);
					btn_rejection_order.setText("立即支付");
					btn_rejection_order.setVisibility(View.VISIBLE);
					price.setVisibility(View.VISIBLE);
				} else if ("40".equals(mainStatus)) {
					lay_oper.setVisibility(View.GONE);
					btn_rejection_order.setVisibility(View.GONE);
					lay_line.setVisibility(View.GONE);
					btn_accept_orders.setVisibility(View.GONE);
					btn_right_oper.setVisibility(View.GONE);
					img_hint.setVisibility(View.GONE);
				} else {
					lay_oper.setVisibility(View.GONE);
					btn_rejection_order.setVisibility(View.GONE);
					lay_line.setVisibility(View.GONE);
					btn_accept_orders.setVisibility(View.GONE);
					btn_right_oper.setVisibility(View.GONE);
					img_hint.setVisibility(View.GONE);
				}

			} else {
				lay_oper.setVisibility(View.GONE);
				btn_rejection_order.setVisibility(View.GONE);
				lay_line.setVisibility(View.GONE);
				btn_accept_orders.setVisibility(View.GONE);
				btn_right_oper.setVisibility(View.GONE);
				img_hint.setVisibility(View.GONE);
			}

		} else {
			// Reached when the product list is null or empty; it reads the service's status and
			// sets serviceOid so the accept, agree and complete actions target this order.
			String serviceStatus = detail.getService().getStatus();
			serviceOid = oid;
			btn_right_oper.setVisibility(View.GONE);
			img_hint.setVisibility(View.GONE);
			// Service status to buttons: "20" offers accept and reject, "30" offers reminder and
			// fulfil, "50" offers complete. "10", "71" and the listed final statuses hide the bar.
			if ("10".equals(serviceStatus)) {
				lay_oper.setVisibility(View.GONE);
				btn_rejection_order.setVisibility(View.GONE);
				lay_line.setVisibility(View.GONE);
				btn_accept_orders.setVisibility(View.GONE);
			} else if ("20".equals(serviceStatus)) {
				lay_oper.setVisibility(View.VISIBLE);
				btn_accept_orders.setTag(TAG_ACCEPT);
				btn_accept_orders.setVisibility(View.VISIBLE);
				lay_line.setVisibility(View.VISIBLE);
				btn_rejection_order.setTag(TAG_REJECT);
				btn_rejection_order.setVisibility(View.VISIBLE);
			} else if ("30".equals(serviceStatus)) {
				lay_oper.setVisibility(View.VISIBLE);
				btn_accept_orders.setTag(TAG_REMIND);
				btn_accept_orders.setText("订单提醒");
				btn_accept_orders.setVisibility(View.VISIBLE);
				lay_line.setVisibility(View.VISIBLE);
				btn_rejection_order.setTag(TAG_AGREE);
				btn_rejection_order.setText("履约");
				btn_rejection_order.setVisibility(View.VISIBLE);
			} else if ("70".equals(serviceStatus)) {
				btn_rejection_order.setVisibility(View.GONE);
				lay_line.setVisibility(View.GONE);
				btn_accept_orders.setVisibility(View.GONE);
			} else if ("71".equals(serviceStatus)) {
				lay_oper.setVisibility(View.GONE);
				btn_rejection_order.setVisibility(View.GONE);
				lay_line.setVisibility(View.GONE);
				btn_accept_orders.setVisibility(View.GONE);
			} else if ("50".equals(serviceStatus)) {
				btn_accept_orders.setVisibility(View.GONE);
				lay_line.setVisibility(View.GONE);
				lay_oper.setVisibility(View.VISIBLE);
				btn_rejection_order.setTag(TAG_COMPLETE);
				btn_rejection_order.setText("完成");
				btn_rejection_order.setVisibility(View.VISIBLE);
			} else if ("40".equals(serviceStatus) || "60".equals(serviceStatus)
					|| "80".equals(serviceStatus) || "81".equals(serviceStatus)
					|| "90".equals(serviceStatus) || "100".equals(serviceStatus)) {
				lay_oper.setVisibility(View.GONE);
				btn_accept_orders.setVisibility(View.GONE);
				lay_line.setVisibility(View.GONE);
				btn_rejection_order.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Fetches the order by oid and, on a successful reply, redraws the screen, then requests the
	 * reminder settings and stores the contact phone. Server errors show the server message; an
	 * unparseable reply shows a data error.
	 */
	private void getOrderDetail() {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("id", oid);
			if (isFirstLoad) {
				showProgress();
			}
			PublicReq.request("https://api.service.example/v1/b/expert-order/get-order-detail",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								OrderDetailResp respData = GsonHelper
										.parseObject(response,
												OrderDetailResp.class);
								// Called right after parsing, before the success check, so the
								// pull indicator also stops when the server reports a failure.
								scrollView.onRefreshComplete();
								if (respData != null) {
									if (respData.isSuccess()) {
										updateView(respData.getOrder());
										// The reminder request is chained here so the popup is
										// filled only after the order itself loaded.
										getOrderRemind();
										phoneNum = respData.getOrder()
												.getContact_tel();
									} else {
										ToastUtil.showError(respData.getMsg());
									}
								} else {
									ToastUtil
											.showError(R.string.network_data_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The first reply of either kind clears the flag, so later loads run
							// without the progress dialog.
							if (isFirstLoad) {
								isFirstLoad = false;
								hideProgress();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (isFirstLoad) {
								isFirstLoad = false;
								hideProgress();
							}
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * Loads the order's saved reminder into the popup. A reply that parses but is not successful
	 * is ignored without a message.
	 */
	private void getOrderRemind() {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("order_id", oid);
			PublicReq.request("https://api.service.example/v1/b/expert-order/get-order-remind",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								System.out.println(response);
								OrderRemindResp respData = GsonHelper
										.parseObject(response,
												OrderRemindResp.class);
								if (respData != null) {
									if (respData.isSuccess()) {
										remindPopupWindow.setRemind(respData
												.getRemind());
									}
								} else {
									ToastUtil
											.showError(R.string.network_data_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				if (type == 1) {
					finish();
				} else {
					startActivity(MainActivity.newIntent("2"));
				}
				break;
			case R.id.btn_right_oper:
				// Cancellation needs a non-blank order id and the master-cancel tag; the request
				// is sent only after the dialog is confirmed.
				if (StringUtil.isNotBlank(oid)) {
					Object tg = v.getTag();
					if (tg != null) {
						int g = (Integer) tg;
						if (g == TAG_MASTER_CANCEL) {
							showDialog(DIALOG_MASTER_CANCEL, "确认取消");
						}
					}
				}
				break;
			case R.id.btn_accept_orders:
			case R.id.btn_rejection_order:
				Object tag = v.getTag();
				if (tag != null) {
					int t = (Integer) tag;
					if (t == TAG_REMIND) {
						remindPopupWindow.showPop(lay_main);
					} else if (t == TAG_ACCEPT) {
						showDialog(DIALOG_ACCEPT_ORDER, "确认是否接单");
					} else if (t == TAG_REJECT) {
						showDialog(DIALOG_REFUSET_ORDER, "确认拒绝?");
					} else if (t == TAG_AGREE) {
						// Fulfil and complete send status "50" and "60" directly without a dialog,
						// and on success reload the order so the buttons match the new status.
						changeOrderStatus(serviceOid, "50", reload);
					} else if (t == TAG_COMPLETE) {
						changeOrderStatus(serviceOid, "60", reload);
					} else if (t == TAG_PAY) {
						startActivity(ShopProductPayActivity.newIntent(oid));
					}
				}
				break;
			case R.id.ig_cell:
				// Uses the phone stored by the last successful load; before that it is null and
				// callPhone does nothing.
				callPhone(phoneNum);
				break;

			default:
				break;
		}
	}

	/**
	 * Cancels the main order by id and, on success, reloads it so the badge and buttons reflect
	 * the cancelled state. The progress dialog is hidden on every reply and on network errors.
	 */
	private void cancelMainOrder(String orderId) {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("id", orderId);
			showProgress();
			PublicReq.request("https://api.service.example/v1/b/expert-order/cancel-primary-order",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								RespData respData = GsonHelper.parseObject(
										response, RespData.class);
								if (respData != null) {
									if (respData.isSuccess()) {
										getOrderDetail();
									} else {
										ToastUtil.showError(respData.getMsg());
									}
								} else {
									ToastUtil
											.showError(R.string.network_data_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							hideProgress();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * 改变订单状态
	 * 
	 * @param orderId
	 */
	private void changeOrderStatus(String orderId, final String status,
			final onSusListener listener) {
		// Sends the new status for the given order. The listener runs only on a successful reply
		// and before the progress dialog is hidden; failures show a message and leave the screen
		// as it was.
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("id", orderId);
			params.put("status", status);
			showProgress();
			PublicReq.request("https://api.service.example/v1/b/expert-order/change-order-status",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								RespData respData = GsonHelper.parseObject(
										response, RespData.class);
								if (respData != null) {
									if (respData.isSuccess()) {
										if (listener != null) {
											listener.onSus();
										}
									} else {
										ToastUtil.showError(respData.getMsg());
									}
								} else {
									ToastUtil
											.showError(R.string.network_data_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							hideProgress();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * Saves the reminder chosen in the popup for this order.
	 */
	private void saveOrderRemind(Map<String, String> m) {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("id", oid);
			// The popup's entries are added last, so any key it shares with the fields above
			// replaces their value.
			params.putAll(m);
			showProgress();
			PublicReq.request("https://api.service.example/v1/b/expert-order/save-order-remind",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								RespData respData = GsonHelper.parseObject(
										response, RespData.class);
								if (respData != null) {
									if (respData.isSuccess()) {
										// The popup stays open on failure so the user can retry
										// with the same choices.
										remindPopupWindow.dismiss();
										ToastUtil.showMes("设置成功");
									} else {
										ToastUtil.showError(respData.getMsg());
									}
								} else {
									ToastUtil
											.showError(R.string.network_data_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							hideProgress();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * 拨打电话号码
	 * 
	 * @param phone
	 */
	private void callPhone(String phone) {
		// Null or empty numbers are ignored. ACTION_DIAL opens the dialer with the number filled
		// in and does not place the call.
		if (phone != null && !phone.equals("")) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + phone);
			intent.setData(data);
			startActivity(intent);
		}
	}

	/**
	 * Builds a confirm dialog whose id comes back in the click callbacks. The "no" label is passed
	 * as the positive button name and the "yes" label as the negative name, so a confirmation
	 * arrives in onNegativeBtnClick.
	 */
	private void showDialog(int dialogId, String content) {
		CustomDialog dialog = createDialogBuilder(this,
				getString(R.string.button_text_tips), content,
				getString(R.string.button_text_no),
				getString(R.string.button_text_yes)).create(dialogId);
		dialog.show();
	}

	/**
	 * The button given the "no" label lands here; it sends nothing.
	 */
	@Override
	public void onPositiveBtnClick(int id, DialogInterface dialog, int which) {
	}

	/**
	 * Handles the button labelled "yes" (see showDialog): both cancel ids cancel the main order,
	 * and accept moves the service order to "30".
	 */
	@Override
	public void onNegativeBtnClick(int id, DialogInterface dialog, int which) {
		switch (id) {
		case DIALOG_MASTER_CANCEL: {
			cancelMainOrder(oid);
			break;
		}
		case DIALOG_USER_CANCEL: {
			cancelMainOrder(oid);
			break;
		}

		case DIALOG_ACCEPT_ORDER: {
			// After a successful accept the buttons switch to reminder and fulfil in place,
			// matching what initOrderOper shows for status "30", without reloading the order.
			changeOrderStatus(serviceOid, "30", new onSusListener() {
				@Override
				public void onSus() {
					btn_accept_orders.setTag(TAG_REMIND);
					btn_accept_orders.setText("订单提醒");
					btn_accept_orders.setVisibility(View.VISIBLE);
					lay_line.setVisibility(View.VISIBLE);
					btn_rejection_order.setTag(TAG_AGREE);
					btn_rejection_order.setText("履约");
					btn_rejection_order.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
		case DIALOG_CONFIRM_ORDER:
		case DIALOG_REFUSET_ORDER: {
			// Sends status "40" for oid and, on success, hides the whole operation bar.
			changeOrderStatus(oid, "40", new onSusListener() {
				@Override
				public void onSus() {
					lay_oper.setVisibility(View.GONE);
					btn_accept_orders.setVisibility(View.GONE);
					lay_line.setVisibility(View.GONE);
					btn_rejection_order.setVisibility(View.GONE);
				}
			});
			break;
		}
		}

	}

	/**
	 * Passes this activity as the dialog protocol so the button callbacks above receive the dialog
	 * id.
	 */
	@Override
	public CustomDialog.Builder createDialogBuilder(Context context, String title,
			String message, String positiveBtnName, String negativeBtnName) {
		return DialogManager.createMessageDialogBuilder(context, title,
				message, positiveBtnName, negativeBtnName, this);
	}

	/** Reloads the order, so the screen shows the buttons of its new status. */
	private final onSusListener reload = new onSusListener() {
		@Override
		public void onSus() {
			getOrderDetail();
		}
	};

	/**
	 * Callback run by changeOrderStatus after the server accepts a status change.
	 */
	public interface onSusListener {
		public void onSus();
	}
}
