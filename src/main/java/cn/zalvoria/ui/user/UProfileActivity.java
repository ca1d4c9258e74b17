/*
 * Shows and edits the signed-in expert's profile: avatar, gender, job, tags, city and signature.
 * It also shows the state of the basic expert verification and the senior verification. Each
 * onResume fetches the profile from the server, caches it as JSON through SPUtils and hands it to
 * updateView, which fills the widgets and sets the two status sections. Edits live in the fields
 * pid, cid, companyId, sign, headImgId and tagList, and saveBaseInfo posts them. A new avatar goes
 * through cropImage, then onActivityResult, then doPhoto on a worker thread, then uploadImage,
 * which sets headImgId. type_check tracks whether the latest edits were saved, and the back button
 * uses it to decide whether to warn.
 */
package cn.zalvoria.ui.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.BitmapUtils;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ImageUtil;
import cn.zalvoria.app.util.KeyBoardUtils;
import cn.zalvoria.app.util.PhotoProvider;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.util.UploadUtilsAsync;
import cn.zalvoria.app.widget.CircleImageView;
import cn.zalvoria.app.widget.wheel.AreaWheel;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.entity.Travel;
import cn.zalvoria.entity.UploadImage;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import cn.zalvoria.ui.popup.AreaPopupWindow;
import cn.zalvoria.ui.popup.CameraDialog;
import cn.zalvoria.ui.popup.TravelPopupWindow;
import cn.zalvoria.ui.popup.TravelWheel;
import cn.zalvoria.ui.req.PublicReq;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UProfileActivity extends BaseActivity implements View.OnClickListener {
	private View view_back;
	private TextView tv_city, tv_sign, tv_tag, tv_company, tv_see,
			tv_see_senior, tv_name, tv_ok, tv_card_title, tv_card_photo,
			tv_idCard, tv_senior, tv_company_tag, tv_add_senior;
	private EditText et_job, et_name, et_card;
	private CircleImageView img_head;
	private RadioButton maleButton, femaleButton, ck_maleButton,
			ck_femaleButton;
	private LinearLayout lay_add_senior, lay_senior;
	private RelativeLayout lay_sex, lay_city, lay_sign, lay_tag, lay_ck,
			lay_senior_type;
	/**
	 * Province and city ids come from the area picker or the profile. companyId comes from the
	 * profile and is matched against the company list. sign is the signature text. headImgId is
	 * the image id sent as expert_icon, and checkInput requires it to be non-null.
	 */
	private String pid, cid, companyId, sign, headImgId;
	private RadioGroup ck_genderGroup;
	/**
	 * The last profile received: first from WCache, then replaced by every updateView. It supplies
	 * the id and token for every request and is the baseline the back button compares the edits
	 * against.
	 */
	private Expert expert;
	private TravelPopupWindow travelPopupWindow;
	private AreaPopupWindow areaPopupWindow;
	/**
	 * Set in onDestroy. The photo worker thread checks it once, when it starts.
	 */
	private boolean stopThread = false;
	private ImageView img_see, img_see_senior, img_status_senior, img_status_authentication;
	/**
	 * Crop output URI returned by PhotoProvider.output in cropImage, and read by doPhoto for
	 * request 1003.
	 */
	private Uri uritempFile;
	private ArrayList<String> tagList;
	/**
	 * 0 means edits may be unsaved, so back shows a warning dialog. It becomes 1 only after a
	 * successful explicit save (saveBaseInfo with type 2). The area picker, the gender picker, job
	 * text changes and silent saves reset it to 0.
	 */
	private int type_check = 0;
	/**
	 * Company list delivered by the travel popup. Both onLoadFinish and updateView use it to turn
	 * companyId into a name, so whichever of the two runs later sets tv_company.
	 */
	private List<Travel> companies;
	private CameraDialog cameraDialog;

	/**
	 * Built on the global application context with no extras; the activity gets its data from
	 * WCache and the server.
	 */
	public static Intent newIntent() {
		Intent i = new Intent(GlobalContext.getInstance(),
				UProfileActivity.class);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		// With no cached expert, expert stays null, and getExpertData, saveBaseInfo and
		// uploadImage then send nothing.
		if (WCache.getCacheExpert() != null) {
			expert = WCache.getCacheExpert();
		}
		// Keeps the soft keyboard closed on entry even though the job, name and card fields are
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		companies = new ArrayList<Travel>();
		tagList = new ArrayList<String>();
		// initView must run first because the popup and receiver callbacks write to views it looks
		// up. The receiver registered here is unregistered in onDestroy.
		initView();
		initPopup();
		registerBoradcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so status changes made in the activities this screen starts
		// show up on return.
		getExpertData();
	}

	/**
	 * 获取达人数据
	 */
	private void getExpertData() {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			PublicReq.request("https://api.pet-guide.example/v1/b/expert/get-expert-personal-info",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							// A null result or a response without success leaves the screen as it
							// is.
							RespData respData = GsonHelper.parseObject(
									response, RespData.class);

							if (respData != null && respData.isSuccess()) {

								// Converts the response's expert payload to Expert through a JSON
								// round trip.
								Expert et = GsonHelper.parseObject(
										GsonHelper.toJson(respData.getExpert()),
										Expert.class);

								if (et != null) {
									// The parsed profile takes the id and token of the current
									// expert, so later requests keep authenticating with them. The
									// merged object is then stored under "expert_data".
									et.setId(expert.getId());
									et.setAccess_token(expert.getAccess_token());
									SPUtils.put("expert_data",
											GsonHelper.toJson(et));
									updateView(et);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, params);
		}
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		img_head = (CircleImageView) findViewById(R.id.img_head);
		img_head.setOnClickListener(this);

		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		et_job = (EditText) findViewById(R.id.et_job);

		lay_city = (RelativeLayout) findViewById(R.id.lay_city);
		lay_city.setOnClickListener(this);
		lay_sign = (RelativeLayout) findViewById(R.id.lay_sign);
		lay_sign.setOnClickListener(this);
		lay_tag = (RelativeLayout) findViewById(R.id.lay_tag);
		lay_tag.setOnClickListener(this);
		lay_sex = (RelativeLayout) findViewById(R.id.lay_sex);
		lay_sex.setOnClickListener(this);

		tv_company = (TextView) findViewById(R.id.tv_company);
		et_name = (EditText) findViewById(R.id.et_name);
		et_card = (EditText) findViewById(R.id.et_card);

		view_back = findViewById(R.id.view_back);
		view_back.setOnClickListener(this);

		femaleButton = (RadioButton) findViewById(R.id.femaleButton);
		femaleButton.setOnClickListener(this);
		maleButton = (RadioButton) findViewById(R.id.maleButton);
		maleButton.setOnClickListener(this);

		lay_ck = (RelativeLayout) findViewById(R.id.lay_ck);

		ck_genderGroup = (RadioGroup) findViewById(R.id.ck_genderGroup);
		// ck_genderGroup is the gender choice in the overlay lay_ck. Picking a gender shows only
		// the matching display button and checks it, closes the overlay and its dim background,
		// and marks the edit as unsaved. updateView checking ck_maleButton or ck_femaleButton
		// fires this too whenever the checked button changes.
		ck_genderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.ck_maleButton) {
							femaleButton.setVisibility(View.GONE);
							maleButton.setVisibility(View.VISIBLE);
							maleButton.setChecked(true);
						} else if (checkedId == R.id.ck_femaleButton) {
							femaleButton.setVisibility(View.VISIBLE);
							femaleButton.setChecked(true);
							maleButton.setVisibility(View.GONE);
						}

						view_back.setVisibility(View.GONE);
						lay_ck.setVisibility(View.GONE);
						type_check = 0;
					}
				});
		// Any change to the job text resets type_check to 0, including the setText done by
		// updateView on each refresh.
		et_job.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				type_check = 0;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lay_senior = (LinearLayout) findViewById(R.id.lay_senior);

		img_see = (ImageView) findViewById(R.id.img_see);
		img_see.setOnClickListener(this);
		tv_see = (TextView) findViewById(R.id.tv_see);
		tv_see.setOnClickListener(this);

		lay_add_senior = (LinearLayout) findViewById(R.id.lay_add_senior);
		lay_add_senior.setOnClickListener(this);
		img_see_senior = (ImageView) findViewById(R.id.img_see_senior);
		img_see_senior.setOnClickListener(this);

		tv_see_senior = (TextView) findViewById(R.id.tv_see_senior);
		tv_see_senior.setOnClickListener(this);

		findViewById(R.id.lay_authentication).setOnClickListener(this);
		img_status_senior = (ImageView) findViewById(R.id.img_status_senior);
		img_status_authentication = (ImageView) findViewById(R.id.img_status_authentication);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_idCard = (TextView) findViewById(R.id.tv_card);// 身份证
		tv_company_tag = (TextView) findViewById(R.id.tv_company_tag);

		lay_senior_type = (RelativeLayout) findViewById(R.id.lay_senior_type);
		lay_senior_type.setOnClickListener(this);

		tv_senior = (TextView) findViewById(R.id.tv_senior);
		tv_ok = (TextView) findViewById(R.id.tv_ok);

		tv_card_title = (TextView) findViewById(R.id.tv_card_title);// 工牌
		tv_card_photo = (TextView) findViewById(R.id.tv_card_photo);// 工牌

		ck_femaleButton = (RadioButton) findViewById(R.id.ck_femaleButton);
		ck_maleButton = (RadioButton) findViewById(R.id.ck_maleButton);
		tv_add_senior = (TextView) findViewById(R.id.tv_add_senior);
	}

	private void initPopup() {
		cameraDialog = new CameraDialog(this);
		// 选择区域
		areaPopupWindow = new AreaPopupWindow(this,
				new AreaWheel.OnAreaChangeListener() {
					// Stores the new ids and shows the area as "province,city". For example,
					// province A with city B gives "A,B", and a blank city gives just "A".
					@Override
					public void onChange(String provinceid,
							String provinceName, String cityid,
							String cityname, String districtid,
							String districtname) {
						pid = provinceid;
						cid = cityid;
						StringBuilder showArea = new StringBuilder();
						if (StringUtils.isNotBlank(provinceName)) {
							showArea.append(provinceName);
						}

						if (StringUtils.isNotBlank(cityname)) {
							showArea.append(String.format(",%s", cityname));
						}
						tv_city.setText(showArea.toString());
						type_check = 0;
					}
				});
		// 选择公司
		travelPopupWindow = new TravelPopupWindow(getApplicationContext(), "2",
				new TravelWheel.OnTravelChangeListener() {
					public void onChange(Integer id, String name) {

						// An id of 0 is treated as no selection, so companyId and the shown name
						// stay as they were.
						if (id != 0) {
							companyId = id.toString();
							tv_company.setText(name);
						}
					}
				}, new TravelPopupWindow.OnLoadSuccessListener() {
					@Override
					public void onLoadFinish(List<Travel> travels) {
						// Resolves companyId to a name by comparing the string form of each
						// company id; with no match, tv_company is left unchanged.
						companies = travels;
						for (Travel t : travels) if (t.getId().toString().equals(companyId)) tv_company.setText(t.getName());
					}
				});
	}

	/**
	 * Runs the checks in order and stops at the first failure, showing its toast and returning
	 * false. It checks the shown city and signature text rather than pid, cid or sign. Company,
	 * name and ID card are not checked.
	 */
	private boolean checkInput() {
		boolean flag = false;
		if (headImgId == null) {
			ToastUtil.showError("请上传头像");
			return flag;
		}
		if (StringUtils.isBlank(et_job.getText().toString())) {
			ToastUtil.showError("请填写您的职业");
			return flag;
		}
		if (tagList == null || tagList.size() == 0) {
			ToastUtil.showError("请添加您的个性标签");
			return flag;
		}
		if (StringUtils.isBlank(tv_city.getText().toString())) {
			ToastUtil.showError("请选择您所在的城市");
			return flag;
		}
		if (StringUtils.isBlank(tv_sign.getText().toString())) {
			ToastUtil.showError("请添加您的个性签名");
			return flag;
		}
		flag = true;
		return flag;
	}

	private void updateView(Expert et) {

		// The new profile becomes the baseline for the back-button comparison and for the
		// status-based click handling.
		expert = et;

		// Gender "1" shows male, any other non-blank value shows female, and a blank gender leaves
		// the buttons as they were.
		if (StringUtils.isNotBlank(et.getExpert_gender())) {
			if (expert.getExpert_gender().equals("1")) {
				maleButton.setChecked(true);
				femaleButton.setChecked(false);
				maleButton.setVisibility(View.VISIBLE);
				femaleButton.setVisibility(View.GONE);
				ck_maleButton.setChecked(true);
			} else {
				maleButton.setChecked(false);
				femaleButton.setChecked(true);
				maleButton.setVisibility(View.GONE);
				femaleButton.setVisibility(View.VISIBLE);
				ck_femaleButton.setChecked(true);
			}
		}
			// Loads the avatar asynchronously through Volley. Max width and height 0 mean no
			// downscaling, and RGB_565 uses two bytes per pixel. On failure the default head
			// drawable is shown.
			if (StringUtils.isNotBlank(et.getExpert_icon())) {
				ImageRequest imageRequest = new ImageRequest(et.getExpert_icon(),
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap bitmap) {
								img_head.setImageBitmap(bitmap);
							}
						}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								img_head.setImageDrawable(getResources()
										.getDrawable(R.drawable.img_head_selector));
							}
						});
				GlobalContext.getInstance().getRequestQueue().add(imageRequest);
			}

			// headImgId, pid, cid, job and companyId are taken from the server on every refresh.
			// sign is replaced only while it is blank, so a signature returned by SignActivity
			// survives the onResume refresh that follows.
			headImgId = et.getExpert_icon_id();
			if (StringUtils.isBlank(sign)) {
				sign = et.getExpert_introduce();
			}
			tv_sign.setTag(sign);
			tv_sign.setText(sign);
			pid = et.getProvince_id();
			cid = et.getCity_id();

			// The shown area text is rebuilt from the province and city ids through WCache.
			String address = WCache.getShowArea(pid, cid);

			tv_city.setText(address);

			if (StringUtils.isNotBlank(et.getJob())) {
				et_job.setText(et.getJob());
				// Closes the keyboard that setting the job text could otherwise bring up.
				KeyBoardUtils.closeKeybord(et_job, getApplicationContext());
			}

			if (et.getExpert_specialty() != null
					&& !et.getExpert_specialty().isEmpty()) {
				ArrayList<String> expert_specialty = et.getExpert_specialty();
				// A non-empty local tag list is kept, and the server's list is used only when
				// there is none. Tags are joined with a trailing comma: ["a","b"] shows "a,b,". An
				// empty server list leaves tv_tag untouched.
				if (tagList == null || tagList.size() == 0) {
					tagList = expert_specialty;
				}
				StringBuilder builder = new StringBuilder();
				if (tagList != null && tagList.size() > 0) {
					for (String s : tagList) {
						builder.append(String.format("%s,", s));
					}
				}
				tv_tag.setText(builder);
			}
			// Once the server has a name or ID card number, the field is filled and disabled so it
			// can no longer be edited here.
			if (StringUtils.isNotBlank(et.getExpert_name())) {
				et_name.setText(et.getExpert_name());
				et_name.setEnabled(false);
			}
			if (StringUtils.isNotBlank(et.getExpert_id_card())) {
				et_card.setText(et.getExpert_id_card());
				et_card.setEnabled(false);
			}

			companyId = et.getTravel_agency_id();

			// If the company list is already loaded, the name is resolved here; otherwise
			// onLoadFinish does it.
			if (!companies.isEmpty()) {
				for (int i = 0; i < companies.size(); i++) {
					if (companies.get(i).getId().toString().equals(companyId))
						tv_company.setText(companies.get(i).getName());
				}
			}
			// 申请更换公司被拒绝
			if (String.valueOf(expert.getChange_status()).equals("30")) {
				// While change_status is 30, this notice appears again on every refresh, including
				// each onResume.
				final AlertDialog dialog = new AlertDialog.Builder(UProfileActivity.this)
						.create();
				View view = LayoutInflater.from(UProfileActivity.this).inflate(
						R.layout.dialog_ok, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				btn_ok.setText("确认");
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_cancel.setText("取消");
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				tv_title.setText("提示");
				tv_title.setTextSize(18);
				tv_title.setTextColor(Color.rgb(40, 44, 54));

				TextView tv_msg = (TextView) view.findViewById(R.id.msg);
				tv_msg.setText("原公司拒绝了您更换公司的申请，如有疑问，请及时联系相关负责人。");
				tv_msg.setTextSize(12);
				tv_msg.setTextColor(Color.rgb(72, 72, 72));

				tv_msg.setPadding(AndroidUtil.dip2px(30), AndroidUtil.dip2px(10),
						AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));

				dialog.show();
				// The content is set after show(), which replaces the dialog's default layout with
				// dialog_ok.
				dialog.setContentView(view);

			}
			// 0：待审核，10：审核中，20：审核通过，30：审核未通过
			if (et.getCheck_expert() != null) {
				// Verification status decides the action label and the colours. 0 and 30 use black
				// labels, which read as editable, and a different selector; 10 and 20 grey them
				// out. Values that match no case leave these views as they were.
				switch (et.getCheck_expert()) {
				case "0":
					tv_see.setText("修改认证");
					img_see.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tv_status_selector0));
					img_status_authentication
							.setImageResource(R.drawable.daishenhe);

					tv_name.setTextColor(Color.rgb(00, 00, 00));
					tv_idCard.setTextColor(Color.rgb(00, 00, 00));
					tv_company_tag.setTextColor(Color.rgb(00, 00, 00));

					et_name.setTextColor(Color.rgb(00, 00, 00));
					et_card.setTextColor(Color.rgb(00, 00, 00));
					tv_company.setTextColor(Color.rgb(00, 00, 00));

					tv_card_title.setTextColor(Color.rgb(00, 00, 00));
					tv_card_photo.setTextColor(Color.rgb(00, 00, 00));
					tv_card_photo.setText("待审核");
					tv_add_senior.setTextColor(Color.rgb(222, 245, 247));

					break;
				case "10":
					tv_see.setText("查看认证");
					img_see.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tv_status_selector));
					img_status_authentication.setImageResource(R.drawable.shenhezhong);

					tv_name.setTextColor(Color.rgb(176, 180, 180));
					tv_idCard.setTextColor(Color.rgb(176, 180, 180));
					tv_company_tag.setTextColor(Color.rgb(176, 180, 180));

					et_name.setTextColor(Color.rgb(176, 180, 180));
					et_card.setTextColor(Color.rgb(176, 180, 180));
					tv_company.setTextColor(Color.rgb(176, 180, 180));

					tv_card_title.setTextColor(Color.rgb(176, 180, 180));
					tv_card_photo.setTextColor(Color.rgb(176, 180, 180));
					tv_add_senior.setTextColor(Color.rgb(222, 245, 247));
					tv_card_photo.setText("审核中");

					break;
				case "20":
					// A passed verification whose senior status is 1 or 20 offers the company
					// change: company labels in black and the add-senior entry in the accent
					// colour. This matches the routing in onClick for lay_authentication.
					if (String.format("%d", et.getAuthentication_status()).equals(
							"1")
							|| String.format("%d", et.getAuthentication_status())
									.equals("20")) {
						tv_see.setText("修改所属公司");
						img_see.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.tv_status_selector0));
						img_status_authentication
								.setImageResource(R.drawable.shenhechenggong);

						tv_name.setTextColor(Color.rgb(176, 180, 180));
						tv_idCard.setTextColor(Color.rgb(176, 180, 180));
						tv_company_tag.setTextColor(Color.rgb(00, 00, 00));

						et_name.setTextColor(Color.rgb(176, 180, 180));
						et_card.setTextColor(Color.rgb(176, 180, 180));
						tv_company.setTextColor(Color.rgb(00, 00, 00));

						tv_card_title.setTextColor(Color.rgb(176, 180, 180));
						tv_card_photo.setTextColor(Color.rgb(176, 180, 180));
						tv_add_senior.setTextColor(Color.rgb(16, 189, 205));
						tv_card_photo.setText("已通过");

					} else {
						tv_see.setText("查看认证");
						img_see.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.tv_status_selector));
						img_status_authentication
								.setImageResource(R.drawable.shenhechenggong);

						tv_name.setTextColor(Color.rgb(176, 180, 180));
						tv_idCard.setTextColor(Color.rgb(176, 180, 180));
						tv_company_tag.setTextColor(Color.rgb(176, 180, 180));

						et_name.setTextColor(Color.rgb(176, 180, 180));
						et_card.setTextColor(Color.rgb(176, 180, 180));
						tv_company.setTextColor(Color.rgb(176, 180, 180));

						tv_card_title.setTextColor(Color.rgb(176, 180, 180));
						tv_card_photo.setTextColor(Color.rgb(176, 180, 180));
						tv_add_senior.setTextColor(Color.rgb(222, 245, 247));
						tv_card_photo.setText("已通过");
					}
					break;
				case "30":
					tv_see.setText("修改认证");
					img_see.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tv_status_selector0));
					img_status_authentication
							.setImageResource(R.drawable.shenheshibai);

					tv_name.setTextColor(Color.rgb(00, 00, 00));
					tv_idCard.setTextColor(Color.rgb(00, 00, 00));
					tv_company_tag.setTextColor(Color.rgb(00, 00, 00));

					et_name.setTextColor(Color.rgb(00, 00, 00));
					et_card.setTextColor(Color.rgb(00, 00, 00));
					tv_company.setTextColor(Color.rgb(00, 00, 00));

					// A failed verification prompts a re-upload; the confirm button opens
					// UploadCardActivity.
					final AlertDialog dialog_card = new AlertDialog.Builder(
							UProfileActivity.this).create();
					View view = LayoutInflater.from(UProfileActivity.this).inflate(
							R.layout.dialog_ok, null);
					Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
					btn_ok.setText("确认");
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(UploadCardActivity.newIntent());
							dialog_card.cancel();
						}
					});

					Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
					btn_cancel.setText("取消");
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_card.cancel();
						}
					});
					TextView tv_title = (TextView) view.findViewById(R.id.title);
					tv_title.setText("提示");
					tv_title.setTextSize(18);
					tv_title.setTextColor(Color.rgb(40, 44, 54));

					TextView tv_msg = (TextView) view.findViewById(R.id.msg);
					tv_msg.setText("您的达人认证信息不合格，请按照要求重新上传。");
					tv_msg.setTextSize(12);
					tv_msg.setTextColor(Color.rgb(72, 72, 72));

					tv_msg.setPadding(AndroidUtil.dip2px(30),
							AndroidUtil.dip2px(10), AndroidUtil.dip2px(30),
							AndroidUtil.dip2px(2));

					dialog_card.show();
					dialog_card.setContentView(view);

					tv_card_title.setTextColor(Color.rgb(00, 00, 00));
					tv_card_photo.setTextColor(Color.rgb(00, 00, 00));
					tv_card_photo.setText("已上传");
					tv_add_senior.setTextColor(Color.rgb(222, 245, 247));
					break;
				}
			}
			// 0：待审核，10：审核中，20：审核通过，30：审核未通过
			switch (String.format("%d", et.getAuthentication_status())) {
			case "0":// 待审核
				tv_see_senior.setText("修改认证");
				img_see_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tv_status_selector0));
				lay_senior.setVisibility(View.VISIBLE);
				lay_senior_type.setVisibility(View.VISIBLE);
				lay_add_senior.setVisibility(View.GONE);
				img_status_senior.setVisibility(View.VISIBLE);
				img_status_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.daishenhe));
				if (et.getAuthentication_category() != null) {
					if ("20".equals(et.getAuthentication_category())) {
						tv_senior.setText("司机认证");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setText("待审核");
						tv_ok.setTextColor(Color.rgb(72, 72, 72));
					} else {
						tv_senior.setText("商家认证");
						tv_ok.setText("待审核");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setTextColor(Color.rgb(72, 72, 72));
					}
				}
				break;
			case "1":// 无数据
				lay_senior.setVisibility(View.GONE);
				lay_senior_type.setVisibility(View.GONE);
				lay_add_senior.setVisibility(View.VISIBLE);
				img_status_senior.setVisibility(View.GONE);
				break;
			case "10":// 审核中
				tv_see_senior.setText("查看认证");
				img_see_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tv_status_selector0));
				lay_senior.setVisibility(View.VISIBLE);
				lay_senior_type.setVisibility(View.VISIBLE);
				lay_add_senior.setVisibility(View.GONE);
				img_status_senior.setVisibility(View.VISIBLE);
				img_status_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shenhezhong));
				if (et.getAuthentication_category() != null) {
					if ("20".equals(et.getAuthentication_category())) {
						tv_senior.setText("司机认证");
						tv_ok.setText("审核中");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setTextColor(Color.rgb(176, 180, 180));
					} else {
						tv_senior.setText("商家认证");
						tv_ok.setText("审核中");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setTextColor(Color.rgb(176, 180, 180));
					}
				}
				break;
			case "20":// 审核通过
				tv_see_senior.setText("查看认证");
				img_see_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tv_status_selector));
				lay_senior.setVisibility(View.VISIBLE);
				lay_senior_type.setVisibility(View.VISIBLE);
				lay_add_senior.setVisibility(View.GONE);
				img_status_senior.setVisibility(View.VISIBLE);
				img_status_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shenhechenggong));
				if (et.getAuthentication_category() != null) {
					if ("20".equals(et.getAuthentication_category())) {
						tv_senior.setText("司机认证");
						tv_ok.setText("已通过");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setTextColor(Color.rgb(176, 180, 180));
					} else {
						tv_senior.setText("商家认证");
						tv_ok.setText("已通过");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setTextColor(Color.rgb(176, 180, 180));
					}
				}
				break;
			case "30":// 驳回
				tv_see_senior.setText("修改认证");
				img_see_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tv_status_selector0));
				lay_senior.setVisibility(View.VISIBLE);
				lay_senior_type.setVisibility(View.VISIBLE);
				lay_add_senior.setVisibility(View.GONE);
				img_status_senior.setVisibility(View.VISIBLE);
				img_status_senior.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shenheshibai));
				if (et.getAuthentication_category() != null) {
					if ("20".equals(et.getAuthentication_category())) {
						tv_senior.setText("司机认证");
						tv_ok.setText("已上传");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setTextColor(Color.rgb(72, 72, 72));
					} else {
						tv_senior.setText("商家认证");
						tv_ok.setText("已上传");
						tv_senior.setTextColor(Color.rgb(00, 00, 00));
						tv_ok.setTextColor(Color.rgb(72, 72, 72));
					}
				}

				// The rejection dialog's confirm button reopens the editor that matches the
				// category. It reads the category from the expert field at click time.
				final AlertDialog dialog = new AlertDialog.Builder(UProfileActivity.this)
						.create();
				View view = LayoutInflater.from(UProfileActivity.this).inflate(
						R.layout.dialog_ok, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				btn_ok.setText("好的");
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (expert.getAuthentication_category().equals("20"))
							startActivity(DriverActivity.newIntent());
						else
							startActivity(BusinessActivity.newIntent());
						dialog.cancel();
					}
				});

				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_cancel.setText("不改");
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				tv_title.setText("提示");
				tv_title.setTextSize(18);
				tv_title.setTextColor(Color.rgb(40, 44, 54));

				TextView tv_msg = (TextView) view.findViewById(R.id.msg);
				tv_msg.setText("您的高级达人认证信息不合格，请按照要求重新上传。");
				tv_msg.setTextSize(12);
				tv_msg.setTextColor(Color.rgb(72, 72, 72));

				tv_msg.setPadding(AndroidUtil.dip2px(30), AndroidUtil.dip2px(10),
						AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));

				dialog.show();
				dialog.setContentView(view);
				break;
			}
		// Runs last, so a blank gender hides the senior section and shows the add entry whatever
		// status the switch set above.
		if (StringUtils.isBlank(et.getExpert_gender())) {
			lay_senior.setVisibility(View.GONE);
			lay_senior_type.setVisibility(View.GONE);
			lay_add_senior.setVisibility(View.VISIBLE);
			img_status_senior.setVisibility(View.GONE);
		}
	}

	private void updateImageIcon(String expertIcon) {
		// Same loading as in updateView, except that errors are ignored and the current image
		// stays.
		ImageRequest imageRequest = new ImageRequest(expertIcon,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						img_head.setImageBitmap(bitmap);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});

		GlobalContext.getInstance().getRequestQueue().add(imageRequest);
	}

	private void setUpdateExpert() {
		// Announces an update to receivers of "UPDATE_EXPERT", then opens settings and closes this
		// screen.
		Intent mIntent = new Intent("UPDATE_EXPERT");
		// 发送广播
		sendBroadcast(mIntent);
		startActivity(USettingActivity.newIntent());
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回响应
			// Gender comes from the overlay group: "1" if male is checked, otherwise "2", so with
			// nothing checked it counts as "2".
			String gender;
			if (ck_genderGroup.getCheckedRadioButtonId() == R.id.ck_maleButton) {
				gender = "1";
			} else {
				gender = "2";
			}
			ArrayList<String> expert_specialty = expert.getExpert_specialty();
			if (expert_specialty == null)
				expert_specialty = new ArrayList<String>();
			// Both lists are sorted so tag order does not count as a change: ["b","a"] equals
			// ["a","b"]. The sort reorders tagList in place, so later saves send the sorted order.
			Collections.sort(tagList);
			Collections.sort(expert_specialty);
			// TextUtils.equals treats two nulls as equal. When every field matches the fetched
			// profile, the screen leaves without a prompt.
			if (TextUtils.equals(expert.getExpert_icon_id(), headImgId)
					&& TextUtils.equals(expert.getExpert_gender(), gender)
					&& TextUtils.equals(expert.getJob(), et_job.getText().toString())
					&& expert_specialty.equals(tagList)
					&& TextUtils.equals(expert.getCity_id(), cid)
					&& TextUtils.equals(expert.getProvince_id(), pid)
					&& TextUtils.equals(expert.getExpert_introduce(), sign)) {
				startActivity(USettingActivity.newIntent());
				finish();
			} else {
				// Unsaved edits bring up a confirm dialog whose confirm button leaves anyway.
				// After a successful explicit save, back leaves directly.
				if (type_check == 0) {
					final AlertDialog dialog = new AlertDialog.Builder(
							UProfileActivity.this).create();
					View view = LayoutInflater.from(UProfileActivity.this)
							.inflate(R.layout.dialog_ok, null);
					Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
					btn_ok.setText("确认");
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(USettingActivity.newIntent());
							finish();
							dialog.cancel();
						}
					});

					Button btn_cancel = (Button) view
							.findViewById(R.id.btn_cancel);
					btn_cancel.setText("取消");
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					TextView tv_title = (TextView) view.findViewById(R.id.title);
					tv_title.setText("提示");
					tv_title.setTextSize(18);
					tv_title.setTextColor(Color.rgb(40, 44, 54));

					TextView tv_msg = (TextView) view.findViewById(R.id.msg);
					tv_msg.setText("返回之后，您修改的认证信息将不会提交审核");
					tv_msg.setTextSize(12);
					tv_msg.setTextColor(Color.rgb(72, 72, 72));

					tv_msg.setPadding(AndroidUtil.dip2px(30),
							AndroidUtil.dip2px(10), AndroidUtil.dip2px(30),
							AndroidUtil.dip2px(2));

					dialog.show();
					dialog.setContentView(view);
				} else {
					startActivity(USettingActivity.newIntent());
					finish();
				}
			}
			break;
		case R.id.btn_save:// 保存信息
			// Hides the keyboard before validating. Type 2 marks this as the explicit save, which
			// shows a toast and sets type_check to 1 on success.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (checkInput()) {
				saveBaseInfo(2);
			}
			break;
		case R.id.img_head:// 上传头像
			// The camera choice returns through onActivityResult with request 1001; the gallery
			// choice arrives through the IMAGE_CHOOSE broadcast.
			cameraDialog.showDialog();
			break;
		case R.id.maleButton:
		case R.id.femaleButton:
		case R.id.lay_sex:
			// The display gender buttons and the sex row all open the gender overlay instead of
			// toggling directly.
			view_back.setVisibility(View.VISIBLE);
			lay_ck.setVisibility(View.VISIBLE);
			break;
		case R.id.lay_tag:
			// The result is recognised by TagActivity.TAG_RESULT as the result code, not by this
			// request code.
			startActivityForResult(TagActivity.newIntent(tagList), 10041);
			break;
		case R.id.lay_city:
			// With no area shown yet, a default area text and its ids are filled in before the
			// picker opens, so a save has ids even if the picker is dismissed.
			if (StringUtils.isEmpty(tv_city.getText().toString())) {
				tv_city.setText("北京市.北京市.东城区");
				pid = "110000";
				cid = "110100";
			}
			areaPopupWindow.showPop(v);

			break;
		case R.id.lay_sign:
			// The result is recognised by SignActivity.SIGN_RESULT as the result code.
			startActivityForResult(SignActivity.newIntent(sign), 10040);
			break;
		case R.id.view_back:
			// Tapping the dim background closes the gender overlay without changing the choice.
			view_back.setVisibility(View.GONE);
			lay_ck.setVisibility(View.GONE);
			break;
		case R.id.lay_authentication:// 达人认证
		case R.id.img_see:
		case R.id.tv_see:
			// Each path first posts the base info silently (type 1) without waiting for the reply,
			// then leaves. A passed verification with senior status 1 or 20 goes to the company
			// change screen with the current company id and name. Every other state goes to the
			// card upload screen.
			if (expert.getCheck_expert().equals("20")) {
				if (String.format("%d", expert.getAuthentication_status())
						.equals("1")
						|| String.format("%d",
								expert.getAuthentication_status()).equals("20")) {
					saveBaseInfo(1);
					startActivity(CompanyChangeActivity.newIntent(companyId, tv_company
							.getText().toString(), 1));
				} else {
					saveBaseInfo(1);
					startActivity(UploadCardActivity.newIntent());
				}
			} else {
				saveBaseInfo(1);
				startActivity(UploadCardActivity.newIntent());
			}
			break;
		case R.id.img_see_senior:
		case R.id.tv_see_senior:
			// Concatenating with "" turns the status into text. Status 0 or 30 saves silently and
			// opens the senior application. Any other status opens the view screen for the
			// category, where "20" means driver.
			String authStatus = "" + expert.getAuthentication_status();
			if (authStatus.equals("0") || authStatus.equals("30")) {
				saveBaseInfo(1);
				startActivity(SeniorActivity.newIntent());
			} else {
				if (expert.getAuthentication_category().equals("20"))
					startActivity(DriverActivity.newIntent());
				else
					startActivity(BusinessActivity.newIntent());

			}
			break;
		case R.id.lay_senior_type:
			if (expert.getAuthentication_category().equals("20"))
				startActivity(DriverActivity.newIntent());
			else
				startActivity(BusinessActivity.newIntent());
			break;
		case R.id.lay_add_senior:// 添加高级达人
			// Senior verification can be requested only after basic verification has reached "20".
			// Otherwise an information dialog with only the confirm button is shown.
			if (expert.getCheck_expert().equals("20")) {
				startActivity(SeniorActivity.newIntent());
			} else {
				final AlertDialog dialog = new AlertDialog.Builder(
						UProfileActivity.this).create();
				View view = LayoutInflater.from(UProfileActivity.this).inflate(
						R.layout.dialog_ok, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				btn_ok.setText("好的");
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_cancel.setVisibility(View.GONE);

				TextView tv_title = (TextView) view.findViewById(R.id.title);
				tv_title.setText("提示");
				tv_title.setTextSize(18);
				tv_title.setTextColor(Color.rgb(40, 44, 54));

				TextView tv_msg = (TextView) view.findViewById(R.id.msg);
				tv_msg.setText("很抱歉，通过达人认证以后才可以申请高级认证。");
				tv_msg.setTextSize(12);
				tv_msg.setTextColor(Color.rgb(72, 72, 72));

				tv_msg.setPadding(AndroidUtil.dip2px(20),
						AndroidUtil.dip2px(10), AndroidUtil.dip2px(20),
						AndroidUtil.dip2px(2));

				dialog.show();
				dialog.setContentView(view);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存基本信息
	 * 
	 * @param type
	 */
	private void saveBaseInfo(final int type) {
		// type 1 is a silent save made before leaving for another screen; any other value is the
		// explicit save. Gender is derived as on the back button.
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			int gender;
			if (ck_genderGroup.getCheckedRadioButtonId() == R.id.ck_maleButton) {
				gender = 1;
			} else {
				gender = 2;
			}
			params.put("expert_gender", String.valueOf(gender));
			params.put("job", et_job.getText().toString());
			params.put("city_id", cid);
			params.put("province_id", pid);
			params.put("expert_icon", headImgId);
			// Tags are sent as indexed keys expert_specialty[0], expert_specialty[1] and so on, in
			// the current order of tagList.
			for (int i = 0; i < tagList.size(); i++) {
				params.put("expert_specialty" + "[" + i + "]", tagList.get(i));
			}
			params.put("expert_introduce", sign);
			PublicReq.request("https://api.pet-guide.example/v1/b/expert/save-expert-base-info",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Resp resp = GsonHelper.parseObject(response,
									Resp.class);

							if (resp != null && resp.isSuccess()) {
								// An explicit save shows a toast and marks the edits as saved. A
								// silent save sets type_check to 0. A failed response changes
								// nothing and shows nothing.
								if (type != 1) {
									type_check = 1;
									ToastUtil.showMes("保存成功");
								} else {
									type_check = 0;
								}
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

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	private void uploadImage(String path) {
		if (expert != null) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(path);
			Map<String, String> parames = new HashMap<String, String>();
			parames.put("expert_id", expert.getId().toString());
			parames.put("access_token", expert.getAccess_token());
			// The upload carries the expert's id and token and a fixed category value.
			parames.put("category", "20");

			UploadUtilsAsync uploadUtilsAsync = new UploadUtilsAsync(
					UProfileActivity.this, parames, paths);
			uploadUtilsAsync.setListener(new UploadUtilsAsync.OnSuccessListener() {
				@Override
				public void onSuccess(String result) {
					UploadImage resultImg = GsonHelper.parseObject(result,
							UploadImage.class);

					if (resultImg != null) {
						if (resultImg.isSuccess()) {
							// Only the image id and the preview change here; the profile keeps the
							// old avatar until saveBaseInfo sends headImgId.
							headImgId = resultImg.getImage().getImage_id()
									.toString();
							String tUrl = resultImg.getImage().getImage_url();
							updateImageIcon(tUrl);
						} else {
							// Shows the server's message when it reports failure, and a data-error
							// toast when the reply cannot be parsed.
							ToastUtil.showError(resultImg.getMsg());
						}
					} else {
						ToastUtil.showError(R.string.network_data_error);
					}
				}
			});

			uploadUtilsAsync.execute();
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * */
	private void cropImage(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks for a square 1:1 crop scaled to 60×60 pixels, saved as JPEG, with face detection
		// off.
		intent.setDataAndType(uri, "image/*").putExtra("crop", "true")
				.putExtra("aspectX", 1).putExtra("aspectY", 1)
				.putExtra("outputX", 60).putExtra("outputY", 60)
				.putExtra("scale", true)
				.putExtra("scaleUpIfNeeded", true)
				.putExtra("noFaceDetection", true)
				.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 裁剪结果写入本应用缓存目录的临时文件
		uritempFile = PhotoProvider.output(this, intent, "wangwang.jpg");
		// Request 1003 is what doPhoto checks to read the cropped file.
		startActivityForResult(intent, 1003);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Any request finishing with RESULT_OK is handled by doPhoto on a new thread, which
		// chooses the work by request code. Looper.prepare lets code on that thread use
		// Handler-based calls. quitSafely is requested before loop(), so loop() runs only the
		// messages already due and then returns, letting the thread end.
		if (resultCode == RESULT_OK) {
			new Thread() {
				public void run() {
					while (true) {
						if (!stopThread) {
							Looper.prepare();
							doPhoto(requestCode);
							Looper.myLooper().quitSafely();
							Looper.loop();
							break;
						} else {
							break;
						}
					}

				}
			}.start();

		} else if (resultCode == SignActivity.SIGN_RESULT) {
			// These result codes are reached only when the result is not RESULT_OK.
			sign = data.getStringExtra("send_msg");
			tv_sign.setText(sign);
		} else if (resultCode == TagActivity.TAG_RESULT) {
			if (tagList != null)
				tagList.clear();
			// The returned list replaces tagList and is shown with a trailing comma per tag, for
			// example "x,y,".
			tagList = data.getStringArrayListExtra("send_array");
			StringBuilder builder = new StringBuilder();
			if (tagList != null && tagList.size() > 0) {
				for (String s : tagList) {
					builder.append(String.format("%s,", s));
				}
			}
			tv_tag.setText(builder.toString());

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(int requestCode) {
		// Camera result: the photo URI kept by cameraDialog is passed on to cropping. A null URI
		// does nothing.
		if (requestCode == 1001) {// 判断请求码是否为相机请求码
			if (cameraDialog.getPhotoUri() != null) {
				cropImage(cameraDialog.getPhotoUri());
			}
		} else {
			try {
				// Crop result: decodes the cropped image, writes it to a cache file with a random
				// 8-character name, frees the bitmap, compresses it to a path derived from a hash
				// of that file's path, and uploads the compressed copy. Other request codes, and a
				// bitmap that fails to decode, do nothing.
				if (requestCode == 1003 && uritempFile != null) {
					Bitmap bp = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uritempFile));
					if (bp != null) {
						String picN = ComUtils.getRandomAlphamericStr(8) + ".jpg";
						File temp = new File(getCacheDir(), picN);
						try {
							if (temp.exists()) {
								temp.delete();
							}
							temp.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						ImageUtil.saveBitMap2File(temp, bp);
						if (!bp.isRecycled()) {
							bp.recycle();
							System.gc();
						}

						String imgUrl = temp.getAbsolutePath();
						String targetPath = getCacheDir()
								+ BitmapUtils.toRegularHashCode(imgUrl) + ".jpg";
						BitmapUtils.compressBitmap(imgUrl, targetPath);
						uploadImage(targetPath);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing crop output file is only logged, so no upload happens.
				e.printStackTrace();
			}

		}
	}

	// 动态注册一个广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A gallery pick arrives as "IMAGE_CHOOSE". Only the first path in "choose_data" is
			// cropped, on the main thread.
			if (intent.getAction().equals("IMAGE_CHOOSE")) {
				ArrayList<String> imagePaths = intent
						.getStringArrayListExtra("choose_data");

				if (imagePaths != null && !imagePaths.isEmpty()
						&& imagePaths.size() > 0) {

					File f = new File(imagePaths.get(0));
					Uri pUri = Uri.fromFile(f);
					cropImage(pUri);
				}
			}
		}
	};

	// 向Activity添加广播接收器
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("IMAGE_CHOOSE");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate. Setting stopThread keeps a photo thread
		// that has not yet made its check from calling doPhoto.
		unregisterReceiver(mBroadcastReceiver);
		stopThread=true;
	}
}
