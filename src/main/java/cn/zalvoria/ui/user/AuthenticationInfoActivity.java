/*
 * Collects an expert's real name, ID card number, company and the two sides of an ID card, then
 * submits them for certification. A photo goes from a tap on a card image, through CameraDialog
 * (the camera, or a picker that answers by broadcast), into the system crop screen. The cropped
 * file is compressed, uploaded, and the returned image id is kept in leftId or rightId. A draft
 * lives in the "register_info" preferences: it is written on back and after each upload, read back
 * in onCreate, and cleared after a successful submit. The submit button only gets its click
 * listener while all five values are non-blank.
 */
package cn.zalvoria.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.MainActivity;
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
import cn.zalvoria.app.widget.EditTextWithDel;
import cn.zalvoria.app.widget.RoundCornerImageView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.entity.UploadImage;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import cn.zalvoria.ui.popup.CameraDialog;
import cn.zalvoria.ui.req.PublicReq;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks for the back button, the company row, both card images and the submit button; the
 * submit button is attached or detached dynamically rather than only once in initView.
 */
public class AuthenticationInfoActivity extends BaseActivity implements View.OnClickListener{
	private EditTextWithDel et_name,et_card;
	private RelativeLayout lay_company;
	private TextView tv_company;
	private RoundCornerImageView ig_left_card,ig_right_card;
	private Button btn_comment;
	private CameraDialog cameraDialog;
	private Expert expert;
	private String companyId;
	// 用来保存身份证图片的ID
	private String leftId,rightId;
	/**
	 * Which card side the next photo belongs to: 1 is ig_left_card and 2 is ig_right_card. It is
	 * set before the camera dialog opens and captured when an upload starts.
	 */
	private int card_type;
	/**
	 * Output location of the crop activity, read back and deleted when request code 1004 returns.
	 */
	private Uri uritempFile;
	/**
	 * Draft store for the form, keyed by the SAVE_* constants below.
	 */
	private SharedPreferences sharedPreferences;
	private static final String SAVE_NAME = "name";
	private static final String SAVE_CARD = "card";
	private static final String SAVE_COMPANY = "company";
	private static final String SAVE_LEFT_URL = "left_url";
	private static final String SAVE_LEFT_ID = "left_id";
	private static final String SAVE_RIGHT_URL = "right_url";
	private static final String SAVE_RIGHT_ID = "right_id";
	
	/**
	 * Receives the picker's result; the action name must match the one given to CameraDialog in
	 * initDialog.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("IMAGE_CHOOSE_2"))
            {
                ArrayList<String> imagePaths = intent.getStringArrayListExtra("choose_data");
                // Only the first chosen path is used, since a card side takes exactly one image.
                if (imagePaths != null && !imagePaths.isEmpty() && imagePaths.size() > 0)
                {
                    File f = new File(imagePaths.get(0));
                    Uri pUri = Uri.fromFile(f);
                    // Routes the picked file into the same crop step used for camera photos, so
                    // both sources end in request code 1004.
                    cropImage(pUri);
                }
            }
        }
    };
	
	public static Intent newIntent() {
		return new Intent(GlobalContext.getInstance(),
				AuthenticationInfoActivity.class);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_info);
		expert = WCache.getCacheExpert();
		// Registered before the dialog can be shown, so no picker broadcast is missed; the
		// matching unregister is in onDestroy.
		registerBoradcastReceiver();
		initView();
		initDialog();
		// The preferences are fetched after initView because updateView writes into the views it
		// finds.
		sharedPreferences = getSharedPreferences("register_info",MODE_PRIVATE);
		
		if(sharedPreferences != null){
			updateView();
		}
	}
	
	/**
	 * Refills the form from the saved draft. A card side is restored only when its id was saved,
	 * and its preview is reloaded from the saved URL. card_type ends as the last restored side,
	 * e.g. 2 when both ids exist.
	 */
	private void updateView(){
		if (StringUtils.isNotBlank(sharedPreferences.getString(SAVE_NAME, ""))){
        	et_name.setText(sharedPreferences.getString(SAVE_NAME, ""));
        }
        
        if (StringUtils.isNotBlank(sharedPreferences.getString(SAVE_CARD, ""))){
        	et_card.setText(sharedPreferences.getString(SAVE_CARD, ""));
        }
        
        if (StringUtils.isNotBlank(sharedPreferences.getString(SAVE_LEFT_ID, ""))){
        	updateCard(sharedPreferences.getString(SAVE_LEFT_URL, ""), 1);
        	leftId = sharedPreferences.getString(SAVE_LEFT_ID, "");
        	card_type = 1;
        }
        
        if (StringUtils.isNotBlank(sharedPreferences.getString(SAVE_RIGHT_ID, ""))){
        	updateCard(sharedPreferences.getString(SAVE_RIGHT_URL, ""), 2);
        	rightId = sharedPreferences.getString(SAVE_RIGHT_ID, "");
        	card_type = 2;
        }
	}
	
	private void initDialog(){
		cameraDialog = new CameraDialog(this);
		cameraDialog.setActionName("IMAGE_CHOOSE_2");
	}
	
	/**
	 * Wires the views and adds watchers on both text fields so the submit button's state tracks
	 * typing.
	 */
	private void initView(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		et_name = (EditTextWithDel)findViewById(R.id.et_name);
		et_card = (EditTextWithDel)findViewById(R.id.et_card);
		tv_company = (TextView)findViewById(R.id.tv_company);
		
		lay_company = (RelativeLayout)findViewById(R.id.lay_company);
		lay_company.setOnClickListener(this);
		
		ig_left_card = (RoundCornerImageView)findViewById(R.id.ig_left_card);
		ig_left_card.setOnClickListener(this);

		ig_right_card = (RoundCornerImageView)findViewById(R.id.ig_right_card);
		ig_right_card.setOnClickListener(this);
		
		btn_comment = (Button)findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		
		et_name.addTextChangedListener(new TextWatcher()
	      {
	         @Override
	         public void onTextChanged(CharSequence s, int start, int before, int count)
	         {
	        	 
	        	// A blank field always disables submit; the full check below then reaches the same
	        	// result for that case.
	        	if (StringUtils.isBlank(s.toString())){
	        		btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
	        		btn_comment.setOnClickListener(null);
	        	}
	        	
	        	// All five must be non-blank. Enabling sets the teal colour and attaches this
	        	// activity as the listener. Disabling sets the pale colour and removes the
	        	// listener, so taps do nothing.
	        	if (StringUtils.isNotBlank(et_name.getText().toString()) &&
		        		StringUtils.isNotBlank(et_card.getText().toString()) &&
		        		StringUtils.isNotBlank(tv_company.getText().toString()) &&
		        		StringUtils.isNotBlank(leftId) &&
		        		StringUtils.isNotBlank(rightId)){
	        		btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
	        		btn_comment.setOnClickListener(AuthenticationInfoActivity.this);
	        	} else{
	        		btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
	        		btn_comment.setOnClickListener(null);
	        	}
	         }

	         public void beforeTextChanged(CharSequence s, int start, int count,
						int after){}
	         public void afterTextChanged(Editable s) {}

	      });
		
		et_card.addTextChangedListener(new TextWatcher()
	      {
	         @Override
	         public void onTextChanged(CharSequence s, int start, int before, int count)
	         {
	        	 
	        	if (StringUtils.isBlank(s.toString())){
	        		btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
	        		btn_comment.setOnClickListener(null);
	        	}
	        	
	        	if (StringUtils.isNotBlank(et_name.getText().toString()) &&
		        		StringUtils.isNotBlank(et_card.getText().toString()) &&
		        		StringUtils.isNotBlank(tv_company.getText().toString()) &&
		        		StringUtils.isNotBlank(leftId) &&
		        		StringUtils.isNotBlank(rightId)){
	        		btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
	        		btn_comment.setOnClickListener(AuthenticationInfoActivity.this);
	        	} else{
	        		btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
	        		btn_comment.setOnClickListener(null);
	        	}
	         }

	         public void beforeTextChanged(CharSequence s, int start, int count,
						int after){}
	         public void afterTextChanged(Editable s) {}

	      });
		
	}

	

	/**
	 * Dispatches by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// On back, name and card number are saved (blank becomes ""). The company id is saved
			// only when chosen. Image ids and URLs were already stored at upload time.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (StringUtils.isNotBlank(et_name.getText().toString())){
				editor.putString(SAVE_NAME, et_name.getText().toString());
			}else{
				editor.putString(SAVE_NAME, "");
			}
			if (StringUtils.isNotBlank(et_card.getText().toString())){
				editor.putString(SAVE_CARD, et_card.getText().toString());
			}else{
				editor.putString(SAVE_CARD, "");
			}
			if (StringUtils.isNotBlank(companyId)){
				editor.putString(SAVE_COMPANY, companyId);
			}
			editor.apply();
			finish();
			break;
		case R.id.lay_company:
			// Opens the company chooser, passing the current id so the previous choice can be
			// shown.
			startActivityForResult(CompanyChooseActivity.newIntent(companyId),
					900001);
			break;
		case R.id.ig_left_card:
			// The side is recorded before the dialog opens; uploadImage reads it when the cropped
			// image arrives.
			card_type = 1;
			cameraDialog.showDialog();
			break;
		case R.id.ig_right_card:
			card_type = 2;
			cameraDialog.showDialog();
			break;
		case R.id.btn_comment:
			// checkInput shows its own error toast when it fails, so nothing else happens here in
			// that case.
			if (checkInput()) {
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				btn_ok.setText("确认提交");
				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request is sent and the dialog closes at once; the outcome is
						// reported later by toast.
						saveAuthentivationInfo();
						dialog.cancel();
					}
				});
				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_cancel.setText("返回检查");
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				tv_title.setText("提示");
				tv_title.setTextSize(18.0f);
				tv_title.setTextColor(Color.rgb(40, 44, 54));
				TextView tv_msg = (TextView) view.findViewById(R.id.msg);
				tv_msg.setText("审核时间为5个工作日，请确保填写的内容真实完整并符合标准。如需修改，请在“设置－个人资料”页面重新提交。");
				tv_msg.setTextSize(12.0f);
				tv_msg.setTextColor(Color.rgb(72, 72, 72));
				tv_msg.setPadding(AndroidUtil.dip2px(30.0f), AndroidUtil.dip2px(10.0f), AndroidUtil.dip2px(30.0f), AndroidUtil.dip2px(2.0f));
				// setContentView is called after show, once the dialog window exists, to replace
				// its default content with the custom view.
				dialog.show();
				dialog.setContentView(view);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Posts the form to the certification endpoint with the expert's id and access token. The two
	 * image ids are sent as indexed keys, front then back. Nothing is sent when no expert is
	 * cached.
	 */
	private void saveAuthentivationInfo() {
		if (expert != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("expert_id", expert.getId().toString());
			params.put("access_token", expert.getAccess_token());
			params.put("expert_name", et_name.getText().toString());
			params.put("expert_id_card", et_card.getText().toString());
			params.put("id_card_images[0]", leftId);
			params.put("id_card_images[1]", rightId);
			params.put("travel_agency_id",companyId);
			
			PublicReq.request("https://api.petapp.example/v1/b/expert/save-expert-certification-info", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Resp resp = GsonHelper.parseObject(response, Resp.class);
					// On success the draft is cleared with commit, which writes synchronously,
					// before moving to MainActivity with "1" and closing this screen.
					if (resp != null && resp.isSuccess()) {
						ToastUtil.showMes("保存成功");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.clear();
						editor.commit();
						startActivity(MainActivity.newIntent("1"));
						finish();
					}else if (resp != null){
						ToastUtil.showError(resp.getMsg());
					}else{
						ToastUtil.showError(R.string.network_data_error);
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

	private boolean checkInput() {
		   Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		   Matcher m = p.matcher(et_name.getText().toString());
		   
		if (StringUtils.isBlank(et_name.getText().toString()) || 
		   		m.matches()){
		   	ToastUtil.showError("请输入真实姓名");
		} else if (StringUtils.isBlank(et_card.getText().toString())) {
			ToastUtil.showError("请输入身份证号");
		} else if (!IdcardUtils.validateCard(et_card.getText().toString())) {
			ToastUtil.showError("请输入正确身份证号");
		} else if (StringUtils.isBlank(tv_company.getText().toString())) {
			ToastUtil.showError("请选择达人公司");
		} else if (StringUtils.isBlank(leftId)||StringUtils.isBlank(rightId)) {
			ToastUtil.showError("请上传身份证正反面照片");
		}else {
			return true;
		}
		return false;
	}

	/**
	 * Uploads one image file with category "30" under the cached expert's credentials,
	 * asynchronously. The result is applied in the success listener.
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
			uploadUtilsAsync
					.setListener(new UploadUtilsAsync.OnSuccessListener() {

						@Override
						public void onSuccess(String result) {
							// The captured side shadows the field, so the branch below ignores
							// later taps on the other card.
							int card_type = type;
							UploadImage resultImg = GsonHelper.parseObject(result,
									UploadImage.class);
							if (resultImg != null) {
								if (resultImg.isSuccess()) {
									String tUrl = null;
									SharedPreferences.Editor editor = sharedPreferences.edit();
									// Any side other than 1 is treated as the right card.
									if(card_type == 1){
										leftId = resultImg.getImage().getImage_id().toString();
										tUrl = resultImg.getImage().getImage_url();
										// The id and URL are persisted immediately, so a later
										// back or restart can restore this side without uploading
										// again.
										editor.putString(SAVE_LEFT_ID, leftId);
										editor.putString(SAVE_LEFT_URL, tUrl);
									}else{
										rightId = resultImg.getImage().getImage_id().toString();
										tUrl = resultImg.getImage().getImage_url();
										editor.putString(SAVE_RIGHT_ID, rightId);
										editor.putString(SAVE_RIGHT_URL, tUrl);
									}
									editor.apply();
									// Loads the preview from the server URL, not the local file,
									// and rechecks whether submit can be enabled.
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
	 * Fetches the image through the shared Volley queue. Max width and height of 0 mean Volley
	 * does not scale it down, and ARGB_4444 halves memory compared with ARGB_8888. A failed load
	 * is ignored silently.
	 */
	private void updateCard(String url, final int card_type){
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					public void onResponse(Bitmap bitmap) {
						if(card_type == 1){
							ig_left_card.setImageBitmap(bitmap);
						}else{
							ig_right_card.setImageBitmap(bitmap);
						}
						// Repeated here because setting leftId or rightId triggers no text
						// watcher, so this is where a finished upload can enable submit.
						if (StringUtils.isNotBlank(et_name.getText().toString()) &&
				        		StringUtils.isNotBlank(et_card.getText().toString()) &&
				        		StringUtils.isNotBlank(tv_company.getText().toString()) &&
				        		StringUtils.isNotBlank(leftId) &&
				        		StringUtils.isNotBlank(rightId)){
			        		btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
			        		btn_comment.setOnClickListener(AuthenticationInfoActivity.this);
			        	} else{
			        		btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
			        		btn_comment.setOnClickListener(null);
			        	}
					}
				}, 0, 0, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		GlobalContext.getInstance().getRequestQueue().add(imageRequest);
	}

	/**
	 * Photo results arrive with RESULT_OK and are routed by request code (1001 camera, 1004 crop).
	 * The company chooser's result is recognised by a result code of 900001 carrying company_id
	 * and company_name extras.
	 */
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			doPhoto(requestCode);
		}
		if (resultCode == 900001) {
			companyId = data.getStringExtra("company_id");
			String name = data.getStringExtra("company_name");
			tv_company.setText(name);
			// Choosing a company may complete the form, so the same five-field check runs again.
			if (StringUtils.isNotBlank(et_name.getText().toString()) &&
	        		StringUtils.isNotBlank(et_card.getText().toString()) &&
	        		StringUtils.isNotBlank(tv_company.getText().toString()) &&
	        		StringUtils.isNotBlank(leftId) &&
	        		StringUtils.isNotBlank(rightId)){
        		btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
        		btn_comment.setOnClickListener(AuthenticationInfoActivity.this);
        	} else{
        		btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
        		btn_comment.setOnClickListener(null);
        	}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(final int requestCode) {
		// A camera photo is not uploaded directly; it is first sent to the crop screen.
		if (requestCode == 1001) // 从相机返回的数据
		{
			if (cameraDialog.getPhotoUri() != null) {
				cropImage(cameraDialog.getPhotoUri());
			}
		} else
		// 从剪切图片返回的数据
		{
			try {
				if (requestCode == 1004 && uritempFile != null) {
					// Reads the crop output through the content resolver. A missing file raises
					// FileNotFoundException, caught below, and then nothing is uploaded.
					Bitmap bp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
					PhotoProvider.file(this, uritempFile).delete(); // 证件照读出后不留在存储里
					if (bp != null) {
						// An eight-character random name avoids collisions in the cache directory;
						// an existing file with that name is replaced.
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
						// The bitmap is freed once written, because only the file is used from
						// here on.
						if (!bp.isRecycled()) {
							bp.recycle();
							System.gc();
						}
						String imgUrl = temp.getAbsolutePath();
						// The compressed copy's name comes from a hash of the temporary file's
						// path, and that copy is what gets uploaded.
						String targetPath = getCacheDir()
								+ BitmapUtils.toRegularHashCode(imgUrl) + ".jpg";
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
	 * @方法说明：调用系统的裁剪功能进行图片裁剪
	 */
	private void cropImage(Uri uri) {
		// Asks the system crop activity for a 3:2 selection scaled to 300×200 and saved as JPEG.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*")
				.putExtra("crop", "true")
				.putExtra("aspectX", 3)
				.putExtra("aspectY", 2)
				.putExtra("outputX", 300)
				.putExtra("outputY", 200)
				.putExtra("scale", true)
				.putExtra("scaleUpIfNeeded", true)
				.putExtra("noFaceDetection", true)
				.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
		// The output URI is kept so doPhoto can open and delete it when request code 1004 returns.
		uritempFile = PhotoProvider.output(this, intent, "wangwang.jpg");
		startActivityForResult(intent, 1004);
	}
	
	/**
	 * Listens only for the picker action used by this screen's CameraDialog.
	 */
	public void registerBoradcastReceiver()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("IMAGE_CHOOSE_2");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
