/*
 * Collects an expert's certification details on one screen: real name, ID card number, a chosen
 * company and two ID card photos, then submits them to the server. onCreate reads the cached
 * expert and company list, builds the views, and fetches the saved profile, which fills the fields
 * and locks or unlocks editing by review status. Each photo goes through a pipeline: it is taken
 * by camera or picked (and delivered by broadcast), cropped, decoded, recompressed and uploaded,
 * and the returned image id is stored for the side recorded in card_type. The fields leftId,
 * rightId and companyId are shared between these async callbacks. The submit button is recolored
 * and given or stripped of its listener whenever any of its five required values may have changed.
 */
package cn.zalvoria.ui.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.BitmapUtils;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.IdcardUtils;
import cn.zalvoria.app.util.ImageUtil;
import cn.zalvoria.app.util.PhotoProvider;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.util.UploadUtilsAsync;
import cn.zalvoria.app.util.UploadUtilsAsync.OnSuccessListener;
import cn.zalvoria.app.widget.RoundCornerImageView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Expert.CardPhoto;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.entity.Travel;
import cn.zalvoria.entity.UploadImage;
import cn.zalvoria.net.RespData;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import cn.zalvoria.ui.popup.CameraDialog;
import cn.zalvoria.ui.req.PublicReq;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 上传身份证照片
 * 
 */
public class UploadCardActivity extends BaseActivity implements OnClickListener {
	private TextView tv_idCard, tv_company_tag, tv_name, tv_title;

	private EditText et_name, et_card;

	private TextView tv_company;

	private RelativeLayout lay_company;

	private RoundCornerImageView ig_left_card, ig_right_card;

	private Button btn_comment;

	private CameraDialog cameraDialog;

	/**
	 * Where the crop screen writes its result; set by cropImage and read, then deleted, when
	 * request 1004 returns.
	 */
	private Uri uritempFile;

	/**
	 * Server image ids (not URLs) for the two card sides. They are filled from the saved profile
	 * or an upload, sent on save, and both must be non-blank for submit.
	 */
	private String leftId, rightId;

	// 1 左, 2 右
	private int card_type;

	/**
	 * Cached company list, used only to turn companyId into a display name in updateView.
	 */
	private List<Travel> travels;

	/**
	 * Company id sent on save; comes from the saved profile or the company picker's result.
	 */
	private String companyId;

	/**
	 * Carries no extras: the expert to edit is taken from the cache in onCreate.
	 */
	public static Intent newIntent() {
		return new Intent(GlobalContext.getInstance(),
				UploadCardActivity.class);
	}

	/**
	 * Cached signed-in expert. When it is null, the profile fetch, save and upload all do nothing.
	 */
	private Expert expert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cached data is loaded before the views and the profile request because updateView reads
		// travels and every view field.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_upload_card);
		expert = WCache.getCacheExpert();
		travels = WCache.getCahceTravel();
		registerBoradcastReceiver();
		initView();
		initDialog();
		getExpertData();
	}

	/**
	 * Posts the expert id and token. On success the expert part of the response is re-serialized
	 * to JSON and parsed as Expert before it is applied. Failures are ignored, so the screen keeps
	 * its initial empty, editable state.
	 */
	private void getExpertData() {
		if (expert != null) {
			Map<String, String> params = new HashMap<>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			PublicReq.request("https://api.example-app.example/v1/b/expert/get-expert-personal-info",
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							RespData respData = GsonHelper.parseObject(
									response, RespData.class);
							if (respData != null && respData.isSuccess()) {
								Expert et = GsonHelper.parseObject(
										GsonHelper.toJson(respData.getExpert()),
										Expert.class);
								if (et != null) {
									updateView(et);
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, params);
		}
	}

	/**
	 * Applies a server profile to the screen. Photos are used only when exactly two are present,
	 * with index 0 as the left card and index 1 as the right one.
	 */
	private void updateView(Expert et) {
		/**
		 * 身份证照片
		 */
		List<CardPhoto> cardPhotos = et.getId_card_photo();
		if (cardPhotos != null && cardPhotos.size() == 2) {
			if (StringUtils.isNotBlank(cardPhotos.get(0).getUrl())) {
				// The id is stored before the image loads, so the side counts as uploaded for
				// submit even if the preview download fails.
				leftId = cardPhotos.get(0).getId();
				// Sizes of 0 and 0 tell Volley to keep the full decoded size; RGB_565 drops alpha
				// to halve memory.
				ImageRequest imageRequest = new ImageRequest(cardPhotos.get(0)
						.getUrl(), new Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						ig_left_card.setImageBitmap(bitmap);
					}
				}, 0, 0, Config.RGB_565, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
				GlobalContext.getInstance().getRequestQueue().add(imageRequest);
			}
			if (StringUtils.isNotBlank(cardPhotos.get(1).getUrl())) {
				rightId = cardPhotos.get(1).getId();
				ImageRequest imageRequest = new ImageRequest(cardPhotos.get(1)
						.getUrl(), new Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						ig_right_card.setImageBitmap(bitmap);
					}
				}, 0, 0, Config.RGB_565, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
				GlobalContext.getInstance().getRequestQueue().add(imageRequest);
			}
		}

		/**
		 * 身份证号码
		 */
		if (StringUtils.isNotBlank(et.getExpert_id_card())) {
			// setText triggers the TextWatchers added in initView, which re-evaluate the submit
			// button at once.
			et_card.setText(et.getExpert_id_card());
		}
		/**
		 * 姓名
		 */
		if (StringUtils.isNotBlank(et.getExpert_name())) {
			et_name.setText(et.getExpert_name());
		}
		/**
		 * 获取达人公司id
		 */
		companyId = et.getTravel_agency_id();
		for (int i = 0; i < travels.size(); i++) {
			if (travels.get(i).getId().toString().equals(companyId)) {
				tv_company.setText(travels.get(i).getName());
			}
		}

		/**
		 * 识别按钮颜色是否该变
		 */
		if (StringUtils.isNotBlank(et_name.getText().toString())
				&& StringUtils.isNotBlank(et_card.getText().toString())
				&& StringUtils.isNotBlank(tv_company.getText().toString())
				&& StringUtils.isNotBlank(leftId)
				&& StringUtils.isNotBlank(rightId)) {
			/**
			 * 修改按钮颜色和提交处理
			 */
			btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
			// The same five-value rule is repeated in the watchers, updateCard and
			// onActivityResult.
			btn_comment.setOnClickListener(this);
		} else {
			btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
			btn_comment.setOnClickListener(null);
		}

		// The status can override the button state just set: "0" and "30" make it active even when
		// fields are empty, leaving checkInput to catch gaps; "20" and "10" hide it. Any other
		// status leaves the earlier state untouched.
		if (et.getCheck_expert() != null) { /** 判断达人认证状态 */
			switch (et.getCheck_expert()) { // 0或30可以修改，10为审核中
			case "0":
				tv_name.setTextColor(Color.rgb(0, 0, 0));
				tv_idCard.setTextColor(Color.rgb(0, 0, 0));
				et_name.setEnabled(true);
				et_card.setEnabled(true);
				lay_company.setOnClickListener(this);
				tv_company_tag.setTextColor(Color.rgb(0, 0, 0));
				et_name.setTextColor(Color.rgb(0, 0, 0));
				et_card.setTextColor(Color.rgb(0, 0, 0));
				tv_company.setTextColor(Color.rgb(0, 0, 0));
				btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
				btn_comment.setOnClickListener(this);

				ig_left_card.setEnabled(true);
				ig_right_card.setEnabled(true);

				tv_title.setText("修改认证信息");
				btn_comment.setVisibility(View.VISIBLE);
				break;
			case "20":

				// Status "20": every input is locked and the submit button is hidden, showing the
				// data read-only.
				et_name.setEnabled(false);
				et_card.setEnabled(false);
				lay_company.setOnClickListener(null);

				tv_name.setTextColor(Color.rgb(176, 180, 180));
				et_name.setEnabled(false);
				tv_idCard.setTextColor(Color.rgb(176, 180, 180));
				et_card.setEnabled(false);
				tv_company_tag.setTextColor(Color.rgb(176, 180, 180));
				et_name.setTextColor(Color.rgb(176, 180, 180));
				et_card.setTextColor(Color.rgb(176, 180, 180));
				tv_company.setTextColor(Color.rgb(176, 180, 180));
				btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
				btn_comment.setOnClickListener(null);

				tv_title.setText("查看认证信息");

				ig_left_card.setEnabled(false);
				ig_right_card.setEnabled(false);
				btn_comment.setVisibility(View.GONE);
				break;

			case "30":
				et_name.setEnabled(true);
				et_card.setEnabled(true);
				lay_company.setOnClickListener(this);

				tv_name.setTextColor(Color.rgb(0, 0, 0));
				tv_idCard.setTextColor(Color.rgb(0, 0, 0));
				tv_company_tag.setTextColor(Color.rgb(0, 0, 0));
				et_name.setTextColor(Color.rgb(0, 0, 0));
				et_card.setTextColor(Color.rgb(0, 0, 0));
				tv_company.setTextColor(Color.rgb(0, 0, 0));
				btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
				btn_comment.setOnClickListener(this);

				tv_title.setText("修改认证信息");

				ig_left_card.setEnabled(true);
				ig_right_card.setEnabled(true);
				btn_comment.setVisibility(View.VISIBLE);
				break;
			case "10":
				et_name.setEnabled(false);
				et_card.setEnabled(false);
				lay_company.setOnClickListener(null);

				tv_name.setTextColor(Color.rgb(176, 180, 180));
				et_name.setEnabled(false);
				tv_idCard.setTextColor(Color.rgb(176, 180, 180));
				et_card.setEnabled(false);
				tv_company_tag.setTextColor(Color.rgb(176, 180, 180));
				et_name.setTextColor(Color.rgb(176, 180, 180));
				et_card.setTextColor(Color.rgb(176, 180, 180));
				tv_company.setTextColor(Color.rgb(176, 180, 180));
				btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
				btn_comment.setOnClickListener(null);
				// Status "10" gets the same read-only layout plus a one-button notice dialog; its
				// cancel button is hidden.
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.create();
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_ok, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				btn_ok.setText("好的");
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_cancel.setVisibility(View.GONE);

				TextView tv_dialog_title = (TextView) view
						.findViewById(R.id.title);
				tv_dialog_title.setText("提示");
				tv_dialog_title.setTextSize(18.0f);
				tv_dialog_title.setTextColor(Color.rgb(40, 44, 54));
				TextView tv_msg = (TextView) view.findViewById(R.id.msg);
				tv_msg.setText("您的认证资料正在审核中，不可修改。");
				tv_msg.setTextSize(12.0f);
				tv_msg.setTextColor(Color.rgb(72, 72, 72));
				tv_msg.setPadding(AndroidUtil.dip2px(30),
						AndroidUtil.dip2px(10), AndroidUtil.dip2px(30),
						AndroidUtil.dip2px(2.0f));
				// The custom view is set after show() because AlertDialog installs its own layout
				// when first shown, which would replace a view set earlier.
				dialog.show();
				dialog.setContentView(view);

				tv_title.setText("查看认证信息");

				ig_left_card.setEnabled(false);
				ig_right_card.setEnabled(false);
				btn_comment.setVisibility(View.GONE);
				break;
			default:

				break;
			}
		}
	}

	private void initDialog() {
		cameraDialog = new CameraDialog(this);
		// This action name matches the IntentFilter in registerBoradcastReceiver, so picked images
		// come back to this activity's receiver.
		cameraDialog.setActionName("IMAGE_CHOOSE_2");
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_card = (EditText) findViewById(R.id.et_card);

		tv_company = (TextView) findViewById(R.id.tv_company);
		lay_company = (RelativeLayout) findViewById(R.id.lay_company);
		// These click handlers are in place before the profile returns; updateView may later
		// remove the company and submit handlers.
		lay_company.setOnClickListener(this);

		ig_left_card = (RoundCornerImageView) findViewById(R.id.ig_left_card);
		ig_left_card.setOnClickListener(this);
		ig_right_card = (RoundCornerImageView) findViewById(R.id.ig_right_card);
		ig_right_card.setOnClickListener(this);

		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);

		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit re-checks all five required values, not just this field: name, card
				// number, company text and both image ids.
				if (StringUtils.isBlank(s.toString())) {
					btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
					btn_comment.setOnClickListener(null);
				}

				if (StringUtils.isNotBlank(et_name.getText().toString())
						&& StringUtils.isNotBlank(et_card.getText().toString())
						&& StringUtils.isNotBlank(tv_company.getText()
								.toString())
						&& StringUtils.isNotBlank(leftId)
						&& StringUtils.isNotBlank(rightId)) {
					btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
					btn_comment.setOnClickListener(UploadCardActivity.this);
				} else {
					btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
					btn_comment.setOnClickListener(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_card.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The same rule as the name watcher, so edits in either field keep the button
				// current.
				if (StringUtils.isBlank(s.toString())) {
					btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
					btn_comment.setOnClickListener(null);
				}

				if (StringUtils.isNotBlank(et_name.getText().toString())
						&& StringUtils.isNotBlank(et_card.getText().toString())
						&& StringUtils.isNotBlank(tv_company.getText()
								.toString())
						&& StringUtils.isNotBlank(leftId)
						&& StringUtils.isNotBlank(rightId)) {
					btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
					btn_comment.setOnClickListener(UploadCardActivity.this);
				} else {
					btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
					btn_comment.setOnClickListener(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Looked up after the watchers are added; the watchers do not use these labels, so the
		// order does not matter.
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_idCard = (TextView) findViewById(R.id.tv_idCard);

		tv_company_tag = (TextView) findViewById(R.id.tv_company_tag);
		tv_title = (TextView) findViewById(R.id.tv_title);

	}

	/**
	 * Central click dispatcher for the back button, company row, both card images and submit.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Only editable states (0 or 30) ask before leaving. Confirming opens the profile
			// screen and closes this one without saving.
			if ("30".equals(expert.getCheck_expert())
					|| "0".equals(expert.getCheck_expert())) {
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.create();
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_ok, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				btn_ok.setText("确认");
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(UProfileActivity.newIntent());
						finish();
						dialog.cancel();
					}
				});

				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_cancel.setText("取消");
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				// This local tv_title is the dialog's title view and shadows the page-title field.
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				tv_title.setText("提示");
				tv_title.setTextSize(18.0f);
				tv_title.setTextColor(Color.rgb(40, 44, 54));
				TextView tv_msg = (TextView) view.findViewById(R.id.msg);
				tv_msg.setText("返回之后，您修改的认证信息将不会提交审核");
				tv_msg.setTextSize(12.0f);
				tv_msg.setTextColor(Color.rgb(72, 72, 72));
				tv_msg.setPadding(AndroidUtil.dip2px(30),
						AndroidUtil.dip2px(10), AndroidUtil.dip2px(30),
						AndroidUtil.dip2px(2.0f));
				dialog.show();
				dialog.setContentView(view);
			} else {
				finish();
			}

			break;
		case R.id.lay_company:
			// Passes the current id and name to the picker. Its answer is recognised in
			// onActivityResult by the result code 900002.
			startActivityForResult(
					CompanyChangeActivity.newIntent(companyId,
							tv_company.getText().toString(), 2),
					900002);

			break;
		case R.id.ig_left_card:
			// The side is recorded before the chooser opens so uploadImage can tell which card the
			// next photo belongs to.
			card_type = 1;
			cameraDialog.showDialog();
			break;
		case R.id.ig_right_card:
			card_type = 2;
			cameraDialog.showDialog();
			break;

		case R.id.btn_comment:
			// Validation runs first; the save request is only sent after the user confirms the
			// review notice.
			if (checkInput()) {
				final AlertDialog dialog_comment = new AlertDialog.Builder(this)
						.create();
				View view_comment = LayoutInflater.from(this).inflate(
						R.layout.dialog_ok, null);
				Button btn_ok_comment = (Button) view_comment
						.findViewById(R.id.btn_ok);
				btn_ok_comment.setText("确认");
				btn_ok_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveAuthentivationInfo();
						dialog_comment.cancel();
					}
				});

				Button btn_cancel_comment = (Button) view_comment
						.findViewById(R.id.btn_cancel);
				btn_cancel_comment.setText("取消");
				btn_cancel_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_comment.cancel();
					}
				});

				TextView tv_title_comment = (TextView) view_comment
						.findViewById(R.id.title);
				tv_title_comment.setText("提示");
				tv_title_comment.setTextSize(18.0f);
				tv_title_comment.setTextColor(Color.rgb(40, 44, 54));
				TextView tv_msg_comment = (TextView) view_comment
						.findViewById(R.id.msg);
				tv_msg_comment
						.setText("审核时间为5个工作日，请确保填写的内容真实完整并符合标准。如需修改，请在“设置-个人资料”页面重新提交。");
				tv_msg_comment.setTextSize(12.0f);
				tv_msg_comment.setTextColor(Color.rgb(72, 72, 72));
				tv_msg_comment.setPadding(AndroidUtil.dip2px(30),
						AndroidUtil.dip2px(10), AndroidUtil.dip2px(30),
						AndroidUtil.dip2px(2.0f));
				dialog_comment.show();
				dialog_comment.setContentView(view_comment);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存认证信息
	 */
	private void saveAuthentivationInfo() {
		// Images are sent as indexed keys, left card first and right card second. On success the
		// profile screen is opened and this one finishes; a failed or unparsable reply shows a
		// data-error toast, and a transport failure shows a network-error toast.
		if (expert != null) {
			Map<String, String> params = new HashMap<>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("expert_name", et_name.getText().toString());
			params.put("expert_id_card", et_card.getText().toString());
			params.put("id_card_images[0]", leftId);
			params.put("id_card_images[1]", rightId);
			params.put("travel_agency_id", companyId);
			PublicReq.request("https://api.example-app.example/v1/b/expert/save-expert-certification-info",
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							Resp resp = GsonHelper.parseObject(response,
									Resp.class);
							if (resp != null && resp.isSuccess()) {
								ToastUtil.showMes("保存成功");
								startActivity(UProfileActivity.newIntent());
								finish();
							} else {
								ToastUtil.showError(R.string.network_data_error);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showError(R.string.network_error);
						}
					}, params);
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its toast and returns false. The
	 * name rule uses matches(), so it applies to the whole text: one CJK character such as "张" is
	 * rejected, while "张三" passes. The company check looks at the displayed name, not companyId.
	 */
	private boolean checkInput() {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(et_name.getText().toString());
		if (StringUtils.isBlank(et_name.getText().toString()) || m.matches()) {
			ToastUtil.showError("请输入真实姓名");
			return false;
		} else if (StringUtils.isBlank(et_card.getText().toString())) {
			ToastUtil.showError("请输入身份证号");
			return false;
		} else if (!IdcardUtils.validateCard(et_card.getText().toString())) {
			ToastUtil.showError("请输入正确身份证号");
			return false;
		} else if (StringUtils.isBlank(tv_company.getText().toString())) {
			ToastUtil.showError("请选择达人公司");
			return false;
		} else if (StringUtils.isBlank(leftId) || StringUtils.isBlank(rightId)) {
			ToastUtil.showError("请上传身份证正反面照片");
			return false;
		}
		return true;
	}

	/**
	 * Uploads one image file asynchronously with the expert's credentials and a category of "30".
	 */
	private void uploadImage(String path) {
		if (expert != null) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(path);
			Map<String, String> parames = new HashMap<String, String>();
			parames.put("expert_id", expert.getId().toString());
			parames.put("access_token", expert.getAccess_token());
			parames.put("category", "30");
			UploadUtilsAsync uploadUtilsAsync = new UploadUtilsAsync(this,
					parames, paths);
			// 上传完成前用户可能已点了另一面，结果归入发起上传时的那一面
			final int type = card_type;
			uploadUtilsAsync.setListener(new OnSuccessListener() {
				@Override
				public void onSuccess(String result) {
					int card_type = type;
					UploadImage resultImg = GsonHelper.parseObject(result,
							UploadImage.class);
					// A null parse result means the reply was unreadable; a parsed but
					// unsuccessful one shows the server's message.
					if (resultImg != null) {
						if (resultImg.isSuccess()) {
							String tUrl;
							// Any side other than 1 is treated as the right card.
							if (card_type == 1) {
								leftId = resultImg.getImage().getImage_id()
										.toString();
								tUrl = resultImg.getImage().getImage_url();
							} else {
								rightId = resultImg.getImage().getImage_id()
										.toString();
								tUrl = resultImg.getImage().getImage_url();
							}
							// Both ids are set before the preview loads, so the button check in
							// updateCard sees the new value.
							updateCard(tUrl, card_type);
						} else {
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
	 * Downloads the uploaded image for the given side. It then re-evaluates submit, because an id
	 * has just changed. A failed download is ignored, but the id stays stored.
	 */
	private void updateCard(String url, final int card_type) {
		ImageRequest imageRequest = new ImageRequest(url,
				new Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						if (card_type == 1) {
							ig_left_card.setImageBitmap(bitmap);
						} else {
							ig_right_card.setImageBitmap(bitmap);
						}
						if (StringUtils.isNotBlank(et_name.getText().toString())
								&& StringUtils.isNotBlank(et_card.getText().toString())
								&& StringUtils.isNotBlank(tv_company.getText()
										.toString())
								&& StringUtils.isNotBlank(leftId)
								&& StringUtils.isNotBlank(rightId)) {
							btn_comment
									.setBackgroundColor(Color.rgb(16, 189, 205));
							btn_comment.setOnClickListener(UploadCardActivity.this);
						}
						else
						{
							btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
							btn_comment.setOnClickListener(null);
						}

					}
				}, 0, 0, Config.ARGB_4444, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		GlobalContext.getInstance().getRequestQueue().add(imageRequest);
	}

	/**
	 * RESULT_OK results go to the photo pipeline by request code. The company picker is identified
	 * by its result code, 900002, and its extras supply the new id and name.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode);
		}
		if (resultCode == 900002) {
			companyId = data.getStringExtra("company_id");
			tv_company.setText(data.getStringExtra("company_name"));
			// The company text just changed, so the submit rule is re-run here too.
			if (StringUtils.isNotBlank(et_name.getText().toString())
					&& StringUtils.isNotBlank(et_card.getText().toString())
					&& StringUtils.isNotBlank(tv_company.getText().toString())
					&& StringUtils.isNotBlank(leftId)
					&& StringUtils.isNotBlank(rightId)) {
				btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
				btn_comment.setOnClickListener(UploadCardActivity.this);
			} else {
				btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
				btn_comment.setOnClickListener(null);
			}
		}
		// Forwarded last so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request 1001 is a camera capture, which is sent on to cropping. Request 1004 is a finished
	 * crop, which is decoded, rewritten and uploaded. Other codes are ignored.
	 */
	private void doPhoto(int requestCode) {
		if (requestCode == 1001) {
			if (cameraDialog.getPhotoUri() != null) {
				cropImage(cameraDialog.getPhotoUri());
			}
		} else {
			Bitmap bp;
			try {
				if (requestCode == 1004
						&& uritempFile != null) {
					bp = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uritempFile));
					// The crop output is deleted right after decoding, so each crop starts from a
					// fresh file under the same name.
					PhotoProvider.file(this, uritempFile).delete(); // 证件照读出后不留在存储里
					if (bp != null) {
						// The decoded bitmap is written to a randomly named cache file, then
						// compressed into a second file named from a hash of the first path; the
						// compressed file is the one uploaded.
						String picN = ComUtils.getRandomAlphamericStr(8)
								+ ".jpg";
						File temp = new File(getCacheDir(), picN);
						try {
							if (temp.exists()) {
								temp.delete();
							}
							// A failed create is only logged, and saving is still attempted.
							temp.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						ImageUtil.saveBitMap2File(temp, bp);
						if (!bp.isRecycled()) {
							// The bitmap is freed as soon as it is on disk, since only file paths
							// are used from here on.
							bp.recycle();
							System.gc();
						}
						String imgUrl = temp.getAbsolutePath();
						String targetPath = getCacheDir()
								+ BitmapUtils.toRegularHashCode(imgUrl)
								+ ".jpg";
						BitmapUtils.compressBitmap(imgUrl, targetPath);
						uploadImage(targetPath);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the system crop screen for a 3:2 selection scaled to 300x200 JPEG. The output location
	 * comes from PhotoProvider and is kept for doPhoto to read when request 1004 returns.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*").putExtra("crop", "true")
				.putExtra("aspectX", 3).putExtra("aspectY", 2)
				.putExtra("outputX", 300).putExtra("outputY", 200)
				.putExtra("scale", true).putExtra("scaleUpIfNeeded", true)
				.putExtra("noFaceDetection", true)
				.putExtra("outputFormat", CompressFormat.JPEG.toString());
		uritempFile = PhotoProvider.output(this, intent, "wangwang" + ".jpg");
		startActivityForResult(intent, 1004);
	}

	/**
	 * Called from onCreate and paired with the unregister in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("IMAGE_CHOOSE_2");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Receives images picked through the chooser and crops the first path in the "choose_data"
	 * extra. Extra paths are ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("IMAGE_CHOOSE_2")) {
				ArrayList<String> imagePaths = intent
						.getStringArrayListExtra("choose_data");
				if ((imagePaths != null) && (!imagePaths.isEmpty())) {
					if (imagePaths.size() > 0) {
						File f = new File(imagePaths.get(0));
						Uri pUri = Uri.fromFile(f);
						cropImage(pUri);
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so it never outlives the activity.
		unregisterReceiver(mBroadcastReceiver);
	}

}
