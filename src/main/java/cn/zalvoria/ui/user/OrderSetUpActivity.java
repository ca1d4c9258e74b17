package cn.zalvoria.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.util.DialogManager;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CustomDialog;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderDate;
import cn.zalvoria.entity.OrderMonth;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;

import com.zalsalia.customcal.CustomCalFragment;
import com.zalsalia.customcal.adapter.CustomCalGridAdapter;
import com.zalsalia.customcal.callback.CustomCalListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSetUpActivity extends BaseFragmentActivity implements View.OnClickListener, IDialogProtocol{
	
	private TextView tv_order_date, tv_am_oder, tv_pm_oder, tv_night_oder;
	private Button btn_am_price, btn_pm_price, btn_night_price;
	private Button btn_am_order, btn_pm_order, btn_night_order;
	private LinearLayout lay_set;
	private Expert expert = null;
	private final SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat formatterMM= new SimpleDateFormat("yyyy-MM");
	private final SimpleDateFormat formatterCN= new SimpleDateFormat("yyyy年MM月dd日");
	private Date selectedDate;
	private int shownMonth;
	private HashMap<String, Object> loadedMonths = new HashMap<String, Object>();
	private String yearMonth;
	
	private final String FLAG_REFUSE = "refuse";//拒绝接单
	private final String FLAG_FIND = "find";//找人接单
	private final String FLAG_NORMAL = "normal";//正常接单
	private static final int DIALOG_CANCEL = 300001;//取消预约对话框
	private static final int DIALOG_REFUSE = 300002;//拒绝预约对话框
	
	private String operDate = "", category = "", action = "";
	private CustomCalFragment customCalFragment;
	
	public static Intent newIntent() {
		Intent intent = new Intent(GlobalContext.getInstance(), OrderSetUpActivity.class);
	    return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_set_up);
		expert = WCache.getCacheExpert();
		selectedDate = new Date();
		// Date.getMonth() is zero-based; onChangeMonth later sets shownMonth from the calendar's
		// one-based month minus one, and onSelectDate compares selectedDate.getMonth() against it.
		shownMonth = selectedDate.getMonth() - 1;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the current month on every resume, so data changed in OrderSetPriceActivity
		// shows up on return.
		getOrderMonth(formatterMM.format(new Date()));
	}
	
	/**
	 * The per-slot order buttons get their listeners in updateOrderDate, not here, because they
	 * only become active once a day's data has loaded.
	 */
	private void initView(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_set).setOnClickListener(this);
		tv_order_date = (TextView)findViewById(R.id.tv_order_date);//受理日期
		lay_set = (LinearLayout)findViewById(R.id.lay_set);
		
		tv_am_oder = (TextView)findViewById(R.id.tv_am_oder);//上午状态
		tv_pm_oder = (TextView)findViewById(R.id.tv_pm_oder);//下午状态
		tv_night_oder = (TextView)findViewById(R.id.tv_night_oder);//晚上状态
		
		btn_am_price = (Button)findViewById(R.id.btn_am_price);//上午价格
		btn_pm_price = (Button)findViewById(R.id.btn_pm_price);//下午价格
		btn_night_price = (Button)findViewById(R.id.btn_night_pirce);//晚上价格
		
		btn_am_order = (Button)findViewById(R.id.btn_am_order);//上午操作
		btn_pm_order = (Button)findViewById(R.id.btn_pm_order);//下午操作
		btn_night_order = (Button)findViewById(R.id.btn_night_order);//晚上操作
		
	}
	
	@SuppressWarnings("deprecation")
	private void initCaldroid(HashMap<String, Object> extraData) {
		if (customCalFragment == null) {
			customCalFragment = new CustomCalFragment();
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, and the fragment takes a one-based month.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("fiveWeeksInCalendar", false);
			customCalFragment.setArguments(args);
			// The selected date and view are static on the adapter. Clearing them keeps a
			// selection from an earlier screen from being redrawn in the new calendar.
			CustomCalGridAdapter.setSelectedDate(null);
			CustomCalGridAdapter.setSelectedView(null);
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.replace(R.id.calendar1, customCalFragment);
			// This may run from a network callback after the activity state is saved. A plain
			// commit() would throw there.
			t.commitAllowingStateLoss();
			final CustomCalListener listener = new CustomCalListener() {
				@Override
				public void onSelectDate(Date date, View view) {
					// Restores the previously selected cell's look before marking the new one:
					// today's colour, grey for a date outside the shown month, black otherwise.
					if (CustomCalGridAdapter.selected != null){
						CustomCalGridAdapter.selected.findViewById(R.id.calendar_iv).setVisibility(View.INVISIBLE);
						Date date2 = new Date();
						if (selectedDate.getYear()==date2.getYear()&&selectedDate.getMonth()==date2.getMonth()&&selectedDate.getDate()==date2.getDate()) {
							((TextView)CustomCalGridAdapter.selected.findViewById(R.id.calendar_tv)).setTextColor(getResources().getColor(R.color.txt_selected_color));
						} else if (selectedDate.getMonth()!=shownMonth){
							((TextView)CustomCalGridAdapter.selected.findViewById(R.id.calendar_tv)).setTextColor(Color.rgb(0xda, 0xda, 0xda));
						} else {
							((TextView)CustomCalGridAdapter.selected.findViewById(R.id.calendar_tv)).setTextColor(Color.BLACK);
						}
					}
					// selectedDate must move only after the old cell is restored, because that restore
					// checks selectedDate.
					selectedDate = date;
					view.findViewById(R.id.calendar_iv).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.calendar_tv)).setTextColor(Color.WHITE);
					CustomCalGridAdapter.setSelectedDate(date);
					CustomCalGridAdapter.setSelectedView(view);
					getOrderDate(formatter.format(date));
				}

				@Override
				public void onChangeMonth(int month, int year) {
					shownMonth = month - 1;
					if (month < 10) {
						yearMonth = year + "-0" + month;
					} else {
						yearMonth = year + "-" + month;
					}
					// loadedMonths gathers every month fetched so far, so dates already loaded keep
					// their marks while the shown month loads.
					if (loadedMonths != null) {
						customCalFragment.setExtraData(loadedMonths);
					} else {
						customCalFragment.setExtraData(extraData);
					}
					getOrderMonth(yearMonth);
				}

				@Override
				public void onLongClickDate(Date date, View view) {
				}

				@Override
				public void onCustomCalViewCreated() {
				}
			};

			customCalFragment.setCustomCalListener(listener);
		} else 
			customCalFragment.setExtraData(extraData);
	}
	
	/**
	 * 拒绝接单
	 */
	private void refuseOrder(String date, String category, String action) {
		// Without a cached expert there are no credentials, so nothing is sent.
		if (null != expert) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("date", date);
			params.put("category", category);
			params.put("action", action);
			showProgress();
			PublicReq.request("https://api.app.example/v1/b/service-date/refuse-order", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					System.out.println(response);
					hideProgress();
					RespData respData = GsonHelper.parseObject(response, RespData.class);
					if (respData != null) {
						if (respData.isSuccess()) {
							getOrderDate(date);
							getOrderMonth(date.substring(0, 7));
						}
					} else {
						ToastUtil.showError(R.string.network_data_error);
					}
				}
			},	new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgress();
						ToastUtil.showError(R.string.network_error);
					}
			}, params);
		}
	}
	
	/**
	 * 获取月接单数据
	 */
	private void getOrderMonth(String date) {
		if (null != expert) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("month", date);
			showProgress();
			PublicReq.request("https://api.app.example/v1/b/service-date/get-service-month", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					hideProgress();
					System.out.println(response);
					OrderMonth orderMonth = GsonHelper.parseObject(response, OrderMonth.class);
					if (orderMonth != null && orderMonth.isSuccess()) {
						HashMap<String, Object> extraData = new HashMap<String, Object>();
						if (orderMonth != null && orderMonth.getMonth() != null && !orderMonth.getMonth().isEmpty()) {
							List<OrderMonth.Month> months = orderMonth.getMonth();
							for (OrderMonth.Month month : months) {
								extraData.put(month.getDate(), month);
							}
							// Merged into the running map before the calendar is refreshed, so
							// later month changes can reuse it.
							loadedMonths.putAll(extraData);
							initCaldroid(extraData);
						} else {
							initCaldroid(extraData);
						}
					}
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
	 * 更新日接单数据
	 * @param orderDate
	 */
	private void updateOrderDate(OrderDate orderDate) {
		if (orderDate == null || orderDate.getDate() == null) {
			return;
		}
		OrderDate.OrderDateInfo dateInfo = orderDate.getDate();
		if (dateInfo == null) {
			return;
		}
		if (dateInfo.getDate_info() != null && !dateInfo.getDate_info().isEmpty()) {
			OrderDate.DateInfo amDateInfo = dateInfo.getDate_info().get("10");//上午DateInfo
			if (amDateInfo != null) {
				Integer mStatus = amDateInfo.getStatus();
				Integer price = amDateInfo.getPrice();
				if (price != null) {
					btn_am_price.setText(String.format(getString(R.string.user_pirce), price));
				} else {
					btn_am_price.setText("");
				}
				if (mStatus != null) {
					if (mStatus == OrderDate.DateInfo.STA_HAS_BUY) {//接单随缘
						btn_am_order.setTag(FLAG_FIND);
						tv_am_oder.setText(String.format(getString(R.string.user_order), "10010101010"));//test data
						btn_am_order.setText(R.string.user_find_order);
						btn_am_order.setTextColor(getResources().getColor(R.color.title_bg));
						btn_am_order.setVisibility(View.VISIBLE);
					} else if ((mStatus == OrderDate.DateInfo.STA_REFUST) || (mStatus == OrderDate.DateInfo.STA_NORMAL)){//正常接单，拒绝接单
						tv_am_oder.setText(R.string.user_no_order);
						btn_am_order.setTag(FLAG_REFUSE);
						btn_am_order.setText(R.string.user_refuse_order);
						btn_am_order.setTextColor(getResources().getColor(R.color.txt_selected_color));
						btn_am_order.setVisibility(View.VISIBLE);
					}
				}
			} else {//该时段无数据
				btn_am_price.setText("");
				tv_am_oder.setText(R.string.user_no_order);
				btn_am_order.setVisibility(View.GONE);
			}
			
			OrderDate.DateInfo pmDateInfo = dateInfo.getDate_info().get("20");//下午DateInfo
			if (pmDateInfo != null) {
				Integer mStatus = pmDateInfo.getStatus();
				Integer price = pmDateInfo.getPrice();
				if (price != null) {
					btn_pm_price.setText(String.format(getString(R.string.user_pirce), price));
				} else {
					btn_pm_price.setText("");
				}
				if (mStatus != null) {
					if (mStatus == OrderDate.DateInfo.STA_HAS_BUY) {
						btn_pm_order.setTag(FLAG_FIND);
						tv_pm_oder.setText(String.format(getString(R.string.user_order), "12010101010"));//test data
						btn_pm_order.setText(R.string.user_find_order);
						btn_pm_order.setTextColor(getResources().getColor(R.color.title_bg));
						btn_pm_order.setVisibility(View.VISIBLE);
					} else if ((mStatus == OrderDate.DateInfo.STA_REFUST) || (mStatus == OrderDate.DateInfo.STA_NORMAL)) {
						tv_pm_oder.setText(R.string.user_no_order);
						btn_pm_order.setTag(FLAG_REFUSE);
						btn_pm_order.setText(R.string.user_refuse_order);
						btn_pm_order.setTextColor(getResources().getColor(R.color.txt_selected_color));
						btn_pm_order.setVisibility(View.VISIBLE);
					}
				}
			} else {//该时段无数据
				btn_pm_price.setText("");
				tv_pm_oder.setText(R.string.user_no_order);
				btn_pm_order.setVisibility(View.GONE);
			}
			
			OrderDate.DateInfo nightDateInfo = dateInfo.getDate_info().get("30");//夜间DateInfo
			if (nightDateInfo != null) {
				Integer mStatus = nightDateInfo.getStatus();
				Integer price = nightDateInfo.getPrice();
				if (price != null) {
					btn_night_price.setText(String.format(getString(R.string.user_pirce), price));
				} else {
					btn_night_price.setText("");
				}
				if (mStatus != null) {
					if (mStatus == OrderDate.DateInfo.STA_HAS_BUY) {
						btn_night_order.setTag(FLAG_FIND);
						tv_night_oder.setText(String.format(getString(R.string.user_order), "13010101010"));//test data
						btn_night_order.setText(R.string.user_find_order);
						btn_night_order.setTextColor(getResources().getColor(R.color.title_bg));
						btn_night_order.setVisibility(View.VISIBLE);
					} else if ((mStatus == OrderDate.DateInfo.STA_REFUST) || (mStatus == OrderDate.DateInfo.STA_NORMAL)){
						tv_night_oder.setText(R.string.user_no_order);
						btn_night_order.setTag(FLAG_REFUSE);
						btn_night_order.setText(R.string.user_refuse_order);
						btn_night_order.setTextColor(getResources().getColor(R.color.txt_selected_color));
						btn_night_order.setVisibility(View.VISIBLE);
					}
				}
			} else {//该时段无数据
				btn_night_price.setText("");
				tv_night_oder.setText(R.string.user_no_order);
				btn_night_order.setVisibility(View.GONE);
			}
		} else {
			btn_am_price.setText("");
			btn_pm_price.setText("");
			btn_night_price.setText("");
			
			tv_am_oder.setText(R.string.user_no_order);
			tv_pm_oder.setText(R.string.user_no_order);
			tv_night_oder.setText(R.string.user_no_order);
			
			btn_am_order.setTag(FLAG_REFUSE);
			btn_am_order.setText(R.string.user_refuse_order);
			btn_am_order.setTextColor(getResources().getColor(R.color.txt_selected_color));
			btn_am_order.setVisibility(View.GONE);
			
			btn_pm_order.setTag(FLAG_REFUSE);
			btn_pm_order.setText(R.string.user_refuse_order);
			btn_pm_order.setTextColor(getResources().getColor(R.color.txt_selected_color));
			btn_pm_order.setVisibility(View.GONE);
			
			btn_night_order.setTag(FLAG_REFUSE);
			btn_night_order.setText(R.string.user_refuse_order);
			btn_night_order.setTextColor(getResources().getColor(R.color.txt_selected_color));
			btn_night_order.setVisibility(View.GONE);
		}
		// Listeners are attached after the tags are set, because onClick reads the tag to decide
		// whether a click opens the refuse dialog.
		btn_am_order.setOnClickListener(this);
		btn_pm_order.setOnClickListener(this);
		btn_night_order.setOnClickListener(this);
	}
	
	/**
	 * 获取日接单数据
	 */
	private void getOrderDate(final String date) {
		if (null != expert) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("date", date);
			PublicReq.request("https://api.app.example/v1/b/service-date/get-service-date", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					System.out.println(response);
					OrderDate orderDate = GsonHelper.parseObject(response, OrderDate.class);
					if (orderDate != null && orderDate.isSuccess()) {
						try {
							String cnDate = formatterCN.format(formatter.parse(date));
							// This tag is the only record of the chosen day that the click
							// handlers use.
							tv_order_date.setTag(formatter.parse(date));
							tv_order_date.setText(cnDate);
							updateOrderDate(orderDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						lay_set.setVisibility(View.VISIBLE);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
/**
 * 发送广播，让接单列表更新
 */
private void setUpdateOrderUp(){
	Intent mIntent = new Intent("UPDATE_ORDER_UP");
    sendBroadcast(mIntent);
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setUpdateOrderUp();
			finish();
			break;
		case R.id.btn_set:
			// Before any date has loaded successfully, the tag is null and that null is passed on.
			startActivity(OrderSetPriceActivity.newIntent((Date) tv_order_date.getTag()));
			break;
		case R.id.btn_am_order://上午 接单
			Date aDate = (Date) tv_order_date.getTag();//获取当前选择的时间
			// Only slots tagged FLAG_REFUSE act. A FLAG_FIND slot ignores the click. String.valueOf,
			// as in the other branches, tolerates a tag that updateOrderDate never set.
			String amTag = String.valueOf(btn_am_order.getTag());
			if (FLAG_REFUSE.equals(amTag)) {
				operDate = formatter.format(aDate);
				// category is the slot key and action "20" is the value sent for a refusal. Both
				// are held in fields until the dialog confirms.
				category = "10";
				action = "20";
				dialog(DIALOG_REFUSE, R.string.user_confirm_refuse);
			}
			break;
		case R.id.btn_pm_order:
			Date pDate = (Date) tv_order_date.getTag();//获取当前选择的时间
			String pmTag = String.valueOf(btn_pm_order.getTag());
			if (FLAG_REFUSE.equals(pmTag)) {
				operDate = formatter.format(pDate);
				category = "20";
				action = "20";
				dialog(DIALOG_REFUSE, R.string.user_confirm_refuse);
			}
			break;
		case R.id.btn_night_order:
			Date nightDate = (Date) tv_order_date.getTag();//获取当前选择的时间
			String nightTag = String.valueOf(btn_night_order.getTag());
			if (FLAG_REFUSE.equals(nightTag)) {
				operDate = formatter.format(nightDate);
				category = "30";
				action = "20";
				dialog(DIALOG_REFUSE, R.string.user_confirm_refuse);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 对话框
	 */
	private void dialog(final int dialogId, int resid) {
		final CustomDialog dialog = createDialogBuilder(this, getString(R.string.button_text_tips),
				getString(resid), getString(R.string.button_text_no),
				getString(R.string.button_text_yes)).create(dialogId);
		dialog.show();
	}

	@Override
	public CustomDialog.Builder createDialogBuilder(Context context, String title, String message, String positiveBtnName, String negativeBtnName) {
		return DialogManager.createMessageDialogBuilder(context, title, message, positiveBtnName, negativeBtnName, this);
	}

	@Override
	public void onPositiveBtnClick(int id, DialogInterface dialog, int which) {
	}

	/**
	 * Runs on the "yes" button. The request uses the date, category and action saved by the last
	 * slot click.
	 */
	@Override
	public void onNegativeBtnClick(int id, DialogInterface dialog, int which) {
		switch (id) {
		case DIALOG_REFUSE:
			refuseOrder(operDate, category, action);
			break;
		default:
			break;
		}
	}
}
