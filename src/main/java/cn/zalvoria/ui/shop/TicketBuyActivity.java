/*
 * Collects ticket holders (name, phone, ticket count) for one product, shows the running total,
 * and submits them as a ticket order. newIntent packs the product data into extras, and onCreate
 * reads them back. initView restores holders saved as JSON in preferences and wires a swipe list
 * whose right-side buttons delete or edit an entry. One input panel serves both adding and
 * editing, and main_type, type1, po and pos carry its mode from opening the panel, through
 * chickMsg, to closing it. createOrder checks the total against min and max and posts the holders
 * as indexed form fields, then opens the pay screen with the returned order id.
 */
package cn.zalvoria.ui.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.EditTextWithDel;
import cn.zalvoria.app.widget.SwipeListView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.OrderPayResp;
import cn.zalvoria.entity.TicketBuyMsg;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.TicketBuyAdapter;
import cn.zalvoria.ui.shop.adapter.TicketBuyAdapter.IOnItemRightClickListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketBuyActivity extends BaseActivity implements OnClickListener{

	private TextView tv_price;
	private EditTextWithDel et_name,et_phone;
	private LinearLayout layout,layout_addmsg;
	private RelativeLayout layout_add;
	private ImageView btn_close,img_teach;
	private SwipeListView listView;
	/**
	 * Per-ticket price parsed from the price extra; updateMoney multiplies it by the total count,
	 * and createOrder sends it as the price parameter.
	 */
	private int shop_price;
	private Button btn_pay,save,btn1,btn2,btn3,btn4,btn5;
	private List<TicketBuyMsg> list;
	/**
	 * The blackView overlay shown behind the input panel; its touch listener is swapped as the
	 * panel opens and closes.
	 */
	private View view;
	/**
	 * Ticket count chosen in the panel, kept as the tag string "1" to "5"; it goes back to "1"
	 * whenever the panel closes.
	 */
	private String num = "1";
	private TicketBuyAdapter adapter;
	private ImageButton btn_back;
	private String chk_id,category,finish_date,imgUrls,name;
	private Expert expert;
	private SharedPreferences preferences;
	private Activity activity;
	/**
	 * Inclusive bounds on the total ticket count, enforced only in createOrder.
	 */
	private int max,min;
	/**
	 * Index of the entry being edited; chickMsg replaces the entry at this index when main_type is
	 * 1.
	 */
	private int pos;
	/**
	 * main_type 0 makes chickMsg append a new entry, and 1 makes it replace the entry at pos and
	 * then reset to 0. type1 is 1 while the panel is open for an add or an edit, which turns on
	 * the duplicate-phone check.
	 */
	private int main_type = 0,type1 = 0;
	/**
	 * Index skipped by the duplicate-phone check, so an edited entry may keep its own number; -1
	 * while adding, so every entry is compared.
	 */
	private int po = -1;
	
	private static final String CHKPRODUCT_ID = "chkProduct_id";
	private static final String CATEGORY 	= "category";
	/**
	 * Holds the same key as PRICE; newIntent and onCreate use PRICE.
	 */
	private static final String MSG_PRICE 	= "price";
	private static final String FINISH_DATE = "finish_date";
	private static final String IMG_URL 	= "img_url";
	private static final String NAME 		= "name";
	private static final String NUM_MAX 	= "num_max";
	private static final String NUM_MIN 	= "num_min";
	private static final String PERSON_MSG  = "person_msg";
	private static final String PRICE       = "price";
	
	/**
	 * Builds an explicit intent from the application context. The price travels as a string and
	 * must parse as an int in onCreate, while min and max travel as ints.
	 */
	public static Intent newIntent(String chk_id,String category, String price,String finish_date,String imgUrl,String name,int min,int max) {
		Intent intent = new Intent(GlobalContext.getInstance(),
				TicketBuyActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString(CHKPRODUCT_ID, chk_id);
		bundle.putString(CATEGORY, category);
		bundle.putString(PRICE, price);
		bundle.putString(FINISH_DATE, finish_date);
		bundle.putString(IMG_URL, imgUrl);
		bundle.putString(NAME, name);
		bundle.putInt(NUM_MAX, max);
		bundle.putInt(NUM_MIN, min);
		
		intent.putExtras(bundle);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_buy);
		
		list = new ArrayList<TicketBuyMsg>();
		expert = WCache.getCacheExpert();
		Bundle bundle = this.getIntent().getExtras();
		
		// Integer.parseInt throws NumberFormatException unless the price extra is a plain integer
		// string such as "80".
		shop_price = Integer.parseInt(bundle.getString(PRICE));
		chk_id = bundle.getString(CHKPRODUCT_ID);
		category = bundle.getString(CATEGORY);
		finish_date = bundle.getString(FINISH_DATE);
		imgUrls = bundle.getString(IMG_URL);
		name = bundle.getString(NAME);
		max = bundle.getInt(NUM_MAX);
		min = bundle.getInt(NUM_MIN);
		activity = this;
		
		// Preferences must be opened before initView, which reads the saved holders from them.
		preferences = getSharedPreferences("saveperson", MODE_PRIVATE);
		initView();
	}
	
	private void initView(){
		tv_price = (TextView) findViewById(R.id.price);
		layout_add = (RelativeLayout) findViewById(R.id.layout_add);
		layout_add.setOnClickListener(this);
		layout_addmsg = (LinearLayout) findViewById(R.id.layout_addmsg);
		layout = (LinearLayout) findViewById(R.id.layout);
		img_teach = (ImageView) findViewById(R.id.img_teach);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		view = findViewById(R.id.blackView);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		et_name = (EditTextWithDel) findViewById(R.id.et_name);
		et_phone = (EditTextWithDel) findViewById(R.id.et_phone);
		
		btn1 = (Button) findViewById(R.id.btn_t1);
		btn2 = (Button) findViewById(R.id.btn_t2);
		btn3 = (Button) findViewById(R.id.btn_t3);
		btn4 = (Button) findViewById(R.id.btn_t4);
		btn5 = (Button) findViewById(R.id.btn_t5);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn1.setTag("1");
		btn2.setTag("2");
		btn3.setTag("3");
		btn4.setTag("4");
		btn5.setTag("5");
		btn1.setSelected(true);
		
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		listView = (SwipeListView) findViewById(R.id.listview);
		
		list = new ArrayList<TicketBuyMsg>();
		// Restores holders written by the save button, stored as a JSON array of TicketBuyMsg; if
		// the parse yields null, the check below skips the restore.
		String per_msg = null;
		if(preferences != null){
			per_msg = preferences.getString(PERSON_MSG, "");
		}
		
		List<TicketBuyMsg> mList = new ArrayList<TicketBuyMsg>();
		if(per_msg != null){
			Gson gson = new GsonBuilder().create();
			mList = gson.fromJson(per_msg, new TypeToken<List<TicketBuyMsg>>(){}.getType());
		}
		if(mList != null && mList.size()>0){
			list.addAll(mList);
			// The total label is refreshed here only when restored entries exist.
			updateMoney();
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		// The right-side button area is 140 dp converted to pixels, e.g. 280 px at density 2.0.
		listView.setRightViewWidth((int) (140 * density));
		adapter = new TicketBuyAdapter(list, this, listView.getRightViewWidth(),new IOnItemRightClickListener() {
            //联系人右侧按钮点击：type 1 删除，否则编辑
			@Override
			public void onRightClick(View v,final int position, int type) {
				// Callbacks for positions past the end of list are ignored; any open swipe row is
				// hidden before either action.
				if(position < list.size()) {
					listView.hide();
					pos = position;
					if(type == TicketBuyAdapter.MSG_DEL){
						// Deletion waits for confirmation in a dialog inflated from list_del_hint;
						// cancel just dismisses it.
						final View view=LayoutInflater.from(activity).inflate(R.layout.list_del_hint, null);
						final AlertDialog  dialog = new AlertDialog.Builder(activity).setView(view)
								.show();
						
						view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.cancel();
							}
						});
						view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// After the removal, the total and the rows are refreshed so the
								// label matches what is shown.
								list.remove(position);
								updateMoney();
								adapter.notifyDataSetChanged();
								dialog.cancel();
							}
						});
					}else{
						// Edit branch. Here view is the blackView field, because the inflated
						// dialog view is local to the delete branch. The overlay consumes the
						// touches it receives (onTouch returns true). Unlike the add path, this
						// branch leaves the add row and layout visible.
						main_type = 1;
						toggleBtn();
						layout_addmsg.setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
						view.setOnTouchListener(new OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
						// type1 and po are set before addMsg fills the form, so the next save
						// checks the phone against every entry except this one.
						type1 = 1;
						po = position;
						addMsg(position);
					}
				}
			}
		});
		addHeadView();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Builds a non-swipeable header showing the product image (with an error drawable if loading
	 * fails), name, date and per-ticket price, and hides the separate price view.
	 */
	private void addHeadView(){
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ticket_buy_headview, null);
		NetworkImageView img = (NetworkImageView) view.findViewById(R.id.ad_img);
		TextView main_name = (TextView) view.findViewById(R.id.ad_main_name);
		TextView child_name = (TextView) view.findViewById(R.id.ad_child_name);
		TextView price = (TextView) view.findViewById(R.id.ad_price);
		TextView time = (TextView) view.findViewById(R.id.ad_time);
		
		img.setErrorImageResId(R.drawable.shoppingloading);
		img.setImageUrl(imgUrls, GlobalContext.getInstance().getImageLoader());
		
		main_name.setText(name);
		time.setText(finish_date);
		time.setTextColor(Color.rgb(117, 119, 121));
		child_name.setText(shop_price + "元");
		child_name.setTextColor(getResources().getColor(R.color.txt_selected_color));
		price.setVisibility(View.GONE);
		
		listView.addHeaderView(view);
		listView.setHeaderViewCanSwipe(false);
	}
	
	
	/**
	 * Sums each entry's count string and multiplies by shop_price. For example, at price 80 with
	 * entries of 2 and 3 tickets, num is 5 and the label reads "400元 (共5张票）"; an empty list shows
	 * "0元".
	 */
	private void updateMoney(){
		if(list != null){
			int num = 0;
			for(int i=0;i<list.size();i++){
				num += Integer.parseInt(list.get(i).getNum());
			}
			if(num == 0){
				tv_price.setText("0元");
			}else{
				tv_price.setText(shop_price*num+"元 (共"+num+"张票）");
			}
		}
	}
	
	/**
	 * Clears all five count buttons; callers then select the one that matches num.
	 */
	private void toggleBtn(){
    	btn1.setSelected(false);
    	btn2.setSelected(false);
    	btn3.setSelected(false);
    	btn4.setSelected(false);
    	btn5.setSelected(false);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//头部返回
		case R.id.btn_back:
			this.finish();
			break;
		//保存手机联系人	
		case R.id.save:
			// chickMsg reports failures only by toast, so the list is written back whether or not
			// an entry was added. The write overwrites the stored value, and an empty list is
			// stored as "".
			chickMsg();
			Gson gson = new Gson();
			String json = "";
			if(list != null && list.size()>0){
				json = gson.toJson(list);
			}
			Editor edit = preferences.edit();
			edit.putString(PERSON_MSG, json);
			edit.commit();
			break;
		//确定结算	
		case R.id.btn_pay:
			createOrder();
			break;
		//关闭添加联系人	
		case R.id.btn_close:
			// Closing discards the form: the overlay stops consuming touches, the keyboard is
			// hidden, the fields are cleared, the count returns to one, and the edit state resets
			// so the next opening starts as an add.
			layout_addmsg.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			view.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
			type1 = 0;
			layout_add.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			et_name.setText("");
			et_phone.setText("");
			toggleBtn();
			btn1.setSelected(true);
			num = "1";
			po = -1;
			type1 = 0;
			main_type = 0;
			break;
		//添加	
		case R.id.layout_add:
			// Add mode leaves main_type at 0 and po at -1, so a save appends and compares the
			// phone against every entry.
			type1 = 1;
			layout_add.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			layout_addmsg.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			view.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			listView.hide();
			break;
		case R.id.btn_t1:
		case R.id.btn_t2:
		case R.id.btn_t3:
		case R.id.btn_t4:
		case R.id.btn_t5:
			toggleBtn();
			v.setSelected(true);
			// The tag was set to the count string in initView.
			num = (String) v.getTag();
			break;
		default:
			break;
		}
	}
	
	//验证信息
	private void chickMsg(){
    	// Checks stop at the first failure: blank name, then a phone that fails
    	// ComUtils.isMobileNo, then a duplicate phone. On any failure the panel stays open with
    	// the entered text.
    	if(StringUtils.isBlank(et_name.getText().toString())){
    		ToastUtil.showError(R.string.user_input_name_tip);
    		return;
    	}
    	
    	if(!ComUtils.isMobileNo(et_phone.getText().toString())) {
			ToastUtil.showError(R.string.tip_phone);
			return;
		}
    	
    	String name = et_name.getText().toString();
    	String tel = et_phone.getText().toString();
    	// For example, when editing entry 2 with its phone unchanged, i == 2 is skipped and no
    	// error is raised; the same phone on entry 0 would be rejected.
    	if(type1 == 1){
    		for(int i=0;i<list.size();i++){
    			if(tel.equals(list.get(i).getTel()) && po != i){
    				ToastUtil.showError("请不要输入重复的手机号");
    				return;
    			}
    		}
    	}
    	
    	InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
		
    	
		TicketBuyMsg msg = new TicketBuyMsg();
		msg.setName(name);
		msg.setTel(tel);
		msg.setNum(num);
		// pos comes from the edit callback; replacing in place keeps the entry's position in the
		// list.
		if(main_type == 0){
			list.add(msg);
		}else{
			list.remove(pos);
			list.add(pos, msg);
			main_type = 0;
		}
		
		// The null check covers a save before initView has built the adapter.
		if(adapter != null){
			adapter.notifyDataSetChanged();	
		}
    	updateMoney();
    	
    	// Closes the panel and resets the form and edit state the same way btn_close does.
    	layout_addmsg.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		view.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		layout_add.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		
		view.clearFocus();
		et_name.setText("");
		et_phone.setText("");
		toggleBtn();
		btn1.setSelected(true);
		num = "1";
		type1 = 0;
		po = -1;
		
		//左滑操作提示图
		if (GlobalContext.isTeachleft()) {
			// The left-swipe hint appears after a successful save while GlobalContext reports the
			// flag set. Tapping it clears the flag both in the firstLogin preferences and in
			// GlobalContext.
			img_teach.setVisibility(View.VISIBLE);
			img_teach.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences("firstLogin", MODE_PRIVATE);
					Editor edit = sharedPreferences.edit();
					edit.putBoolean(GlobalContext.IS_TEACH_LEFT, false);
					edit.commit();
					img_teach.setVisibility(View.GONE);
					GlobalContext.setTeachleft(false);
				}
			});
		}
	}
	
   //回填待编辑的联系人信息
	private void addMsg(int pos){
		// The parameter shadows the pos field, which holds the same value. The caller has already
		// cleared the count buttons, so a stored count outside 1 to 5 leaves none selected while
		// num still takes that value.
		TicketBuyMsg msg = list.get(pos);
		et_name.setText(msg.getName());
		et_phone.setText(msg.getTel());
		String per_num = msg.getNum();
		num = per_num;
		switch (per_num) {
		case "1":
			btn1.setSelected(true);
			break;
		case "2":
			btn2.setSelected(true);
			break;
		case "3":
			btn3.setSelected(true);
			break;
		case "4":
			btn4.setSelected(true);
			break;
		case "5":
			btn5.setSelected(true);
			break;
		}
	}
	
	//确定结算
	private void createOrder(){
		// An empty list is rejected first, then a total outside min..max. For example, with max 10
		// and entries of 3, 5 and 4 tickets, the total of 12 is refused. With no cached expert,
		// nothing is sent and no message is shown.
		if(list.size() == 0){
			ToastUtil.showError("请添加联系人");
		}else{
			int num = 0;
			for(int i=0;i<list.size();i++){
				num += Integer.parseInt(list.get(i).getNum());
			}
			if(num<min){
				ToastUtil.showError("门票一次购买不得少于"+min+"张");
			}else if(num>max){
				ToastUtil.showError("门票一次购买不得多于"+max+"张");
			}else if(expert != null){
				// Credentials come from the cached expert; both begin_date and finish_date are
				// sent the finish_date extra.
				Map<String,String> params = new HashMap<String,String>();
				params.put("expert_id", expert.getId().toString());
				params.put("access_token", expert.getAccess_token());
				params.put("source", "20");
				params.put("pro_id", chk_id);
				params.put("category", category);
				String url = "https://api.shop.example/v1/b/expert-product/save-ticket-order";
				params.put("type", "1");
				params.put("price", shop_price+"");
				params.put("begin_date", finish_date);
				params.put("finish_date", finish_date);
				int listnum = list.size();
				// Each holder becomes three indexed fields, e.g. two holders give name[0], tel[0],
				// num[0], name[1], tel[1], num[1].
				for(int i=0;i<listnum;i++){
					params.put("name["+i+"]", list.get(i).getName());
					params.put("tel["+i+"]", list.get(i).getTel());
					params.put("num["+i+"]", list.get(i).getNum());
				}
				// The progress indicator is hidden in both the success and the error callback.
				showProgress();
				PublicReq.request(url, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgress();
						// A response that fails to parse shows a data error. One with success
						// false shows its own msg, and success opens the pay screen with the new
						// order id.
						OrderPayResp respData = GsonHelper.parseObject(response, OrderPayResp.class);
						if (respData != null) {
							if (respData.isSuccess()) {
								startActivity(ShopProductPayActivity.newIntent(respData.getOrder().getId().toString()));
							} else {
								ToastUtil.showError(respData.getMsg());
							}
						} else {
							ToastUtil.showError(R.string.network_data_error);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgress();
						ToastUtil.showError(R.string.network_error);
					}
				}, params);
			}
		}
	}

}
