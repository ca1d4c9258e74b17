/*
 * Loads one expert order's detail from the service and shows it, then lets the expert act on it:
 * enter a verification code, accept or refuse a refund, or dial the buyer. Every request carries
 * the cached expert's id and access token plus the order id from the launching intent; with no
 * cached expert, no request is sent. updateView picks the status badge and decides which action
 * buttons, divider and hint image show, based on the returned status and refund flag. The detail
 * is fetched again after a successful code check and after any server reply to a refund decision,
 * so the screen reflects the new state.
 */
package cn.zalvoria.ui.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.gridpasswordview.GridPasswordView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderExpertDetailResp;
import cn.zalvoria.entity.OrderExpertEnum;
import cn.zalvoria.entity.Resp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import cn.zalvoria.ui.req.PublicReq;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情页
 */
public class OrderExpertDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key that carries the id of the order to fetch.
	 */
	public static final String ORDER_ID = "order_id";

	private String order_id;
	private TextView tv_order_no, tv_order_time, tv_order_buy, tv_order_phone,
			tv_price, btn_status;

	private ImageButton ig_cell;

	/**
	 * Buyer's phone from the last loaded detail; it is null until a load succeeds, which callPhone
	 * treats as nothing to dial.
	 */
	private String phoneNum;

	private Button order_bacancel;

	private Button order_baok;
	private Button order_check;

	private TextView order_title, order_date, order_num, order_money,
			order_cancelmoney;

	private NetworkImageView order_img;

	private View order_line;
	private ImageView order_hint;

	/**
	 * These two formats convert the API's begin date from yyyy-MM-dd into a year, month and day
	 * form with Chinese unit characters for display.
	 */
	private SimpleDateFormat formatter_num = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formatter_num1 = new SimpleDateFormat(
			"yyyy年MM月dd日");
	private Expert expert;

	/**
	 * Both are set each time the code dialog opens; checkCode's callbacks use them to close the
	 * dialog or clear the entry.
	 */
	private GridPasswordView passwordView;
	private AlertDialog check_dialog;

	/**
	 * The intent is built from the application context, which is not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is set for startActivity to accept it.
	 */
	public static Intent newIntent(String order_id) {
		Intent intent = new Intent(GlobalContext.getInstance(),
				OrderExpertDetailActivity.class);
		intent.putExtra(ORDER_ID, order_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_expert_detail);
		// The cached expert supplies the credentials for every request below; if it is null, the
		// screen stays unfilled.
		expert = WCache.getCacheExpert();
		order_id = getIntent().getStringExtra(ORDER_ID);
		// Views must be bound before the request, because its callback writes into them.
		initView();
		getExpertOrderDetail();
	}

	private void getExpertOrderDetail() {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("order_id", order_id);
			PublicReq.request(
					"https://api.shop-service.example/v1/b/expert-order/get-upload-product-expert-order-detail",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A reply that is not a success leaves the screen as it was and shows
							// no message.
							OrderExpertDetailResp resp = GsonHelper
									.parseObject(response,
											OrderExpertDetailResp.class);
							if (resp.isSuccess()) {
								updateView(resp.getDetail());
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

	protected void updateView(OrderExpertDetailResp.OrderExpertDetail detail) {
		if (detail != null) {
			tv_order_no.setText(String.format("订单编号：%s", detail.getOrder_num()));
			tv_order_time
					.setText(String.format("下单时间：%s", detail.getCreate_time()));
			tv_order_buy
					.setText(String.format("购买用户：%s", detail.getContact_name()));
			tv_order_phone
					.setText(String.format("联系方式：%s", detail.getContact_tel()));
			tv_price.setText(String.format("%s", detail.getPrice()));
			phoneNum = detail.getContact_tel();
			// A spend status of 70 together with status "20" is shown as status "70". The rewrite
			// is made on the detail object, so every check below sees "70".
			if (detail.getSpend_status() == 70 && detail.getStatus().equals("20")) {
				detail.setStatus("70");
			}
			// Looks up the badge text and colour for the status string; the colour must be in a
			// form Color.parseColor accepts, or it throws.
			OrderExpertEnum o = OrderExpertEnum.getOrderStausBySCode(detail.getStatus());
			btn_status.setText(o.getText());
			btn_status.setBackgroundColor(Color.parseColor(o.getColor()));
			// Each branch compares the status string with one enum constant's code and sets only
			// the hint image and the check button. A status matching no branch leaves them as the
			// layout or the last load set them.
			if (OrderExpertEnum.OS_1.getStaus().equals(detail.getStatus())) {
				order_hint.setVisibility(View.GONE);
			}else if (OrderExpertEnum.OS_2.getStaus().equals(detail.getStatus())) {
				order_check.setVisibility(View.GONE);
				order_line.setVisibility(View.GONE);
				order_hint.setVisibility(View.GONE);
			}else if (OrderExpertEnum.OS_3.getStaus().equals(detail.getStatus())) {
				order_hint.setVisibility(View.VISIBLE);
				order_hint.setImageResource(R.drawable.return_money);
			}else if (OrderExpertEnum.OS_4.getStaus().equals(detail.getStatus())) {
				order_check.setVisibility(View.GONE);
				order_line.setVisibility(View.GONE);
				order_hint.setVisibility(View.VISIBLE);
				order_hint.setImageResource(R.drawable.backsuccess);
			}
			order_img.setErrorImageResId(R.drawable.loading);
			order_img.setImageUrl(detail.getThumb(), GlobalContext.getInstance()
					.getImageLoader());

			// The refund flag overrides the status branches for the buttons. With the flag set,
			// both refund buttons show and the code check hides; without it, the code check shows
			// only for the OS_1 status.
			if (detail.isShow_refund()) {
				order_bacancel.setVisibility(View.VISIBLE);
				order_baok.setVisibility(View.VISIBLE);
				order_check.setVisibility(View.GONE);
			} else {
				order_bacancel.setVisibility(View.GONE);
				order_baok.setVisibility(View.GONE);

				if (OrderExpertEnum.OS_1.getStaus().equals(detail.getStatus()))
					order_check.setVisibility(View.VISIBLE);
				else
					order_check.setVisibility(View.GONE);
			}

			// The divider is decided last from the final button states, replacing the choices made
			// above; e.g. show_refund true makes order_bacancel visible, so the line shows.
			if (order_bacancel.getVisibility() == View.GONE
					&& order_check.getVisibility() == View.GONE) {
				order_line.setVisibility(View.GONE);
			} else {
				order_line.setVisibility(View.VISIBLE);
			}
			// If the begin date fails to parse, s stays empty and the date field is left blank.
			String s = "";
			try {
				Date date = formatter_num.parse(detail.getBegin_date());
				s = formatter_num1.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			order_title.setText(detail.getPro_name());
			order_date.setText(s);
			order_num.setText(detail.getNum() + "人");
			order_money.setText("¥" + detail.getPrice() + "元");
			// Only the exact string "0" hides the refund note; e.g. "25" shows the note with that
			// amount inserted.
			if (!"0".equals(detail.getRefund_money())) {
				order_cancelmoney.setVisibility(View.VISIBLE);
				order_cancelmoney.setText("有" + detail.getRefund_money() + "元退款");
			} else {
				order_cancelmoney.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);

		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_buy = (TextView) findViewById(R.id.tv_order_buy);
		tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_status = (TextView) findViewById(R.id.btn_status);

		ig_cell = (ImageButton) findViewById(R.id.ig_cell);
		ig_cell.setOnClickListener(this);

		order_line = findViewById(R.id.order_line);

		order_img = (NetworkImageView) findViewById(R.id.order_img);
		order_title = (TextView) findViewById(R.id.order_title);
		order_date = (TextView) findViewById(R.id.order_date);
		order_num = (TextView) findViewById(R.id.order_num);
		order_money = (TextView) findViewById(R.id.order_money);

		order_cancelmoney = (TextView) findViewById(R.id.order_cancelmoney);

		// The button held in order_check has the id order_cancel, which is the id onClick uses to
		// open the code dialog.
		order_check = (Button) findViewById(R.id.order_cancel);
		order_bacancel = (Button) findViewById(R.id.order_bacancel);
		order_baok = (Button) findViewById(R.id.order_baok);

		order_hint = (ImageView) findViewById(R.id.order_hint);

		order_check.setOnClickListener(this);
		order_bacancel.setOnClickListener(this);
		order_baok.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ig_cell:
			callPhone(phoneNum);
			break;
		case R.id.order_cancel:
			// Each click builds a fresh code dialog and replaces check_dialog and passwordView, so
			// the checkCode callbacks act on the newest dialog.
			View check_view = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.dialog_input_pas, null);
			check_dialog = new AlertDialog.Builder(OrderExpertDetailActivity.this)
					.create();
			check_dialog.setView(check_view, 0, 0, 0, 0);
			check_dialog.show();
			passwordView = (GridPasswordView) check_view
					.findViewById(R.id.passwordView);
			passwordView.togglePasswordVisibility();
			passwordView
					.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

						@Override
						public void onTextChanged(String psw) {

						}

						@Override
						public void onInputFinish(String psw) {
							// The code is sent only once the grid is fully filled; partial input
							// sends nothing.
							checkCode(psw);

						}
					});
			break;
		case R.id.order_baok:
			View ok_view = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.dialog_ok, null);
			// The dialog_ok layout asks to confirm accepting the refund; its OK button submits
			// status 10.
			AlertDialog ok_dialog = new AlertDialog.Builder(this).create();
			ok_dialog.show();
			ok_dialog.setContentView(ok_view);
			ok_view.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							ok_dialog.cancel();
						}
					});
			ok_view.findViewById(R.id.btn_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setBack(10, ok_dialog);
						}
					});
			break;
		case R.id.order_bacancel:
			View cancel_view = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.dialog_ok, null);
			// Uses the same layout as the accept dialog, retitled to ask whether to refuse the
			// refund; its OK button submits status 30.
			AlertDialog cancel_dialog = new AlertDialog.Builder(this).create();
			cancel_dialog.show();
			cancel_dialog.setContentView(cancel_view);
			((TextView) cancel_view.findViewById(R.id.title)).setText("拒绝退款");
			((TextView) cancel_view.findViewById(R.id.msg)).setText("是否拒绝退款");
			cancel_view.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							cancel_dialog.cancel();
						}
					});
			cancel_view.findViewById(R.id.btn_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setBack(30, cancel_dialog);

						}
					});
			break;
		}
	}

	protected void checkCode(String psw) {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("order_id", order_id);
			params.put("verification_code", psw);
			PublicReq.request(
					"https://api.shop-service.example/v1/b/expert-order/update-order-status",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Resp resp = GsonHelper.parseObject(
									response, Resp.class);
							// Code 0 means the code was accepted: the dialog closes, the keyboard
							// stays hidden and the detail reloads. Any other code clears the grid
							// for another try.
							if (resp.getCode() == 0) {
								ToastUtil.showMes("验证成功");
								check_dialog.cancel();
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								getExpertOrderDetail();
							} else {
								ToastUtil.showMes("消费码错误，请重新输入");
								passwordView.clearPassword();
							}

						}
					}, new Response.ErrorListener() {

						// A network failure closes the dialog rather than leaving it open for a
						// retry.
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showError(R.string.network_error);
							check_dialog.cancel();
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
					}, params);
		}

	}

	/**
	 * 提交订单的新状态（10 同意退款，30 拒绝退款），完成后关闭对话框并刷新详情
	 * 
	 * @param type
	 */
	private void setBack(int type, final Dialog dialog) {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("order_id", order_id);
			// The status is sent as a decimal string; e.g. 10 becomes "10".
			params.put("status", "" + type);
			PublicReq.request(
					"https://api.shop-service.example/v1/b/expert-order/change-expert-order-status",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Resp resp = GsonHelper.parseObject(
									response, Resp.class);
							// The dialog closes on every reply. A failure shows the server's
							// message, and the detail is reloaded whether the call succeeded or
							// not.
							dialog.cancel();
							if (resp.getCode() == 0) {
								ToastUtil.showMes("提交成功");

							} else {
								ToastUtil.showMes(resp.getMsg());

							}

							getExpertOrderDetail();
						}
					}, new Response.ErrorListener() {

						// On a network failure the dialog closes, but the detail is not reloaded.
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showError(R.string.network_error);
							dialog.cancel();
						}
					}, params);
		}

	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself; a
	 * null or empty number does nothing.
	 */
	private void callPhone(String phone) {
		if (phone != null && !phone.equals("")) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + phone);
			intent.setData(data);
			startActivity(intent);
		}
	}
}
