/*
 * Activity where a driver views and submits three licence photos: driving licence, vehicle licence
 * and operational qualification. On creation it reads the cached Expert and fetches the saved
 * category data. For each photo already on the server it records the image id and loads the
 * picture, then locks or unlocks editing from the authentication status. Tapping a photo records
 * which slot is being replaced and opens CameraDialog. A camera shot returns through
 * onActivityResult and a gallery pick through the IMAGE_CHOOSE_2 broadcast. Both are cropped,
 * saved, compressed and uploaded, and the returned image id fills that slot; submitting posts all
 * three ids once each is present.
 */
package cn.zalvoria.ui.user;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.BitmapUtils;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ImageUtil;
import cn.zalvoria.app.util.PhotoProvider;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.util.UploadUtilsAsync;
import cn.zalvoria.app.widget.RoundCornerImageView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ExpertCategoryResp;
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

public class DriverActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RoundCornerImageView img_driving_licence; //驾照
	private RoundCornerImageView img_operational_qualification; //运营证照
	private RoundCornerImageView img_vehicle_license; //行驶证
	/**
	 * Cached logged-in expert read in onCreate; while it is null, getDriverInfo, saveDriverInfo
	 * and uploadImage send no request.
	 */
	private Expert expert;
	/**
	 * Server image id for the driving licence slot, from loaded data or a finished upload; a blank
	 * value means that photo is still missing, which both checkInput and the submit button colour
	 * test.
	 */
	private String driverId;
	private String vehicleId;
	private String operationalId;
	private Button btn_comment;
	/**
	 * Slot selectors stored in type so that an upload's result and its bitmap reach the right
	 * image view and id field.
	 */
	private final int TYPE_DRIVING = 0;
    private final int TYPE_VEHICLE = 1;
    private final int TYPE_OPERATIONAL = 2;
	private CameraDialog cameraDialog;
	/**
	 * Slot chosen by the last photo tap; it is written before the picker opens and read when an
	 * upload starts, since the photo arrives later through a callback.
	 */
	private int type;
	/**
	 * Where the crop activity writes its output, set by cropImage and read back in doPhoto for
	 * request 1004.
	 */
	private Uri uritempFile;
	/**
	 * Receives gallery picks sent under the action name given to CameraDialog in initDialog, and
	 * hands them to the same crop step used for camera shots.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("IMAGE_CHOOSE_2")) {
				ArrayList<String> imagePaths = intent
						.getStringArrayListExtra("choose_data");
				if (imagePaths != null && !imagePaths.isEmpty()
						&& imagePaths.size() > 0) {
					// Only the first chosen path is used, because each slot holds one photo.
					File f = new File(imagePaths.get(0));
					Uri pUri = Uri.fromFile(f);
					cropImage(pUri);
				}
			}
		}
	};

	public static Intent newIntent() {
		return new Intent(GlobalContext.getInstance(),
				DriverActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before getDriverInfo, because the response handler writes into these
		// views. The receiver registered here is removed again in onDestroy.
		setContentView(R.layout.activity_driver);
		expert = WCache.getCacheExpert();
		initView();
		initDialog();
		getDriverInfo();
		registerBoradcastReceiver();
	}

	
	private void initDialog(){
		cameraDialog = new CameraDialog(DriverActivity.this);
		// This action must match the filter in registerBoradcastReceiver, otherwise gallery picks
		// never reach cropImage.
		cameraDialog.setActionName("IMAGE_CHOOSE_2");
	}
	/**
	 * All three photos and the submit button get listeners here; updateView may later clear them
	 * according to the authentication status.
	 */
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(DriverActivity.this);
		img_driving_licence = (RoundCornerImageView) findViewById(R.id.img_driving_licence);
		img_driving_licence.setOnClickListener(this);
		img_vehicle_license = (RoundCornerImageView) findViewById(R.id.img_vehicle_license);
		img_vehicle_license.setOnClickListener(this);
		img_operational_qualification = (RoundCornerImageView) findViewById(R.id.img_operational_qualification);
		img_operational_qualification.setOnClickListener(this);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
   
	}
	
	
	/**
	 * Without a cached expert nothing is fetched, so the listeners from initView stay active and
	 * all ids stay blank. checkInput then rejects a submit.
	 */
	private void getDriverInfo(){
    	if(expert != null){
    		Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("type", "20");
            PublicReq.request("https://api.sample.example/v1/b/expert/get-expert-category-data", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Both a body that fails to parse (null) and a reply that is not successful
                    // end in the same data-error toast.
                    ExpertCategoryResp resp = GsonHelper.parseObject(response, ExpertCategoryResp.class);
                    if(resp != null && resp.isSuccess()){
                    	updateView(resp.getExpert());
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
	
	/**
	 * The parameter shadows the expert field. Each document with a non-blank URL stores its id and
	 * loads its bitmap asynchronously; failed image loads are ignored and the view keeps its
	 * layout image. For example, with status 0 and only the driving and vehicle licences present,
	 * the button turns pale and loses its listener.
	 */
	private void updateView(ExpertCategoryResp.ExpertCategoryEntity expert){
		if(expert.getDriver_license() != null && StringUtils.isNotBlank(expert.getDriver_license().getUrl())){
			driverId = expert.getDriver_license().getId();
			ImageRequest imageRequest = new ImageRequest(expert.getDriver_license().getUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                	img_driving_licence.setImageBitmap(bitmap);
                }
            }, 0, 0, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        	// A width and height of 0 ask Volley not to scale the bitmap; ARGB_4444 uses half the
        	// memory of ARGB_8888.
        	GlobalContext.getInstance().getRequestQueue().add(imageRequest);
		}
		if(expert.getVehicle_license() != null && StringUtils.isNotBlank(expert.getVehicle_license().getUrl())){
			vehicleId = expert.getVehicle_license().getId();
			ImageRequest imageRequest = new ImageRequest(expert.getVehicle_license().getUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                	img_vehicle_license.setImageBitmap(bitmap);
                }
            }, 0, 0, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        	GlobalContext.getInstance().getRequestQueue().add(imageRequest);
		}
		if(expert.getOperational_qualification() != null && StringUtils.isNotBlank(expert.getOperational_qualification().getUrl())){
			operationalId = expert.getOperational_qualification().getId();
			ImageRequest imageRequest = new ImageRequest(expert.getOperational_qualification().getUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                	img_operational_qualification.setImageBitmap(bitmap);
                }
            }, 0, 0, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        	GlobalContext.getInstance().getRequestQueue().add(imageRequest);
		}
		// Statuses 10 and 20 remove every listener and hide the button. Statuses 0 and 30
		// re-enable the photos, and the button is active only with all three ids. Any other value
		// leaves the listeners set in initView.
		switch (expert.getAuthentication_status()) {
		case 0:
			img_driving_licence.setOnClickListener(this);
			img_vehicle_license.setOnClickListener(this);
			img_operational_qualification.setOnClickListener(this);
			btn_comment.setOnClickListener(this);
			btn_comment.setVisibility(View.VISIBLE);
			if(StringUtils.isNotBlank(driverId) && StringUtils.isNotBlank(vehicleId) && StringUtils.isNotBlank(operationalId)){
    			btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
   	    		btn_comment.setOnClickListener(this);
    		}else{
    			btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
   	    		btn_comment.setOnClickListener(null);
    		}
			break;
		case 10://审核中
			img_driving_licence.setOnClickListener(null);
			img_vehicle_license.setOnClickListener(null);
			img_operational_qualification.setOnClickListener(null);
			btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
   	    	btn_comment.setOnClickListener(null);
   	    	btn_comment.setVisibility(View.GONE);
   	    	// The dialog is shown before setContentView, because AlertDialog builds its own layout
   	    	// when first shown; setting the custom view afterwards replaces that layout.
   	    	final AlertDialog dialog_comment = new AlertDialog.Builder(DriverActivity.this).create();
   	 		View view_comment = LayoutInflater.from(this).inflate(R.layout.dialog_ok, null);
   	 		Button btn_ok_comment = (Button) view_comment.findViewById(R.id.btn_ok);
   	 		btn_ok_comment.setText("好的");
   	 		btn_ok_comment.setOnClickListener(new View.OnClickListener() {
   				@Override
   				public void onClick(View v) {
   					dialog_comment.cancel();
   				}
   			});
   	 		Button btn_cancel_comment = (Button) view_comment.findViewById(R.id.btn_cancel);
   	 		btn_cancel_comment.setVisibility(View.GONE);
   	 		TextView tv_title_comment = (TextView) view_comment.findViewById(R.id.title);
   	 		tv_title_comment.setText("提示");
   	 		tv_title_comment.setTextSize(18f);
   	 		tv_title_comment.setTextColor(Color.rgb(40, 44, 54));
   	 		TextView tv_msg_comment = (TextView) view_comment.findViewById(R.id.msg);
   	 		tv_msg_comment.setText("您的认证资料正在审核中,不可修改。");
   	 		tv_msg_comment.setTextSize(12f);
   	 		tv_msg_comment.setTextColor(Color.rgb(72, 72, 72));
   	 		tv_msg_comment.setPadding(AndroidUtil.dip2px(30),AndroidUtil.dip2px(10), AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));
   	 		dialog_comment.show();
   	 		dialog_comment.setContentView(view_comment);
			break;
		case 20://审核成功
			img_driving_licence.setOnClickListener(null);
			img_vehicle_license.setOnClickListener(null);
			img_operational_qualification.setOnClickListener(null);
			btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
   	    	btn_comment.setOnClickListener(null);
   	    	btn_comment.setVisibility(View.GONE);
			final AlertDialog dialog = new AlertDialog.Builder(DriverActivity.this).create();
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok, null);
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
			tv_title.setTextSize(18f);
			tv_title.setTextColor(Color.rgb(40, 44, 54));
			TextView tv_msg = (TextView) view.findViewById(R.id.msg);
			tv_msg.setText("高级认证资料通过审核之后,不可修改。");
			tv_msg.setTextSize(12f);
			tv_msg.setTextColor(Color.rgb(72, 72, 72));
			tv_msg.setPadding(AndroidUtil.dip2px(30), AndroidUtil.dip2px(10),
					AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));
			dialog.show();
			dialog.setContentView(view);
			break;
		case 30:
			img_driving_licence.setOnClickListener(this);
			img_vehicle_license.setOnClickListener(this);
			img_operational_qualification.setOnClickListener(this);
			btn_comment.setOnClickListener(this);
			if(StringUtils.isNotBlank(driverId) && StringUtils.isNotBlank(vehicleId) && StringUtils.isNotBlank(operationalId)){
    			btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
   	    		btn_comment.setOnClickListener(this);
    		}else{
    			btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
   	    		btn_comment.setOnClickListener(null);
    		}
			btn_comment.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}
	/**
	 * The back button asks for confirmation only for statuses 0, 30 and 1. The status is compared
	 * as text, so status 30 becomes "30" and matches; any other status finishes at once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			String status=""+expert.getAuthentication_status();
    		if(status.equals(""+0)||status.equals(""+30)||status.equals(""+1)){
	    		final AlertDialog dialog = new AlertDialog.Builder(DriverActivity.this).create();
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok, null);
				Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
				btn_ok.setText("确认");
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish() only marks the activity to close, so cancelling the dialog
						// afterwards still works.
						finish();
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
				tv_title.setTextSize(18f);
				tv_title.setTextColor(Color.rgb(40, 44, 54));
				TextView tv_msg = (TextView) view.findViewById(R.id.msg);
				tv_msg.setText("返回之后，您修改的认证信息将不会提交审核");
				tv_msg.setTextSize(12f);
				tv_msg.setTextColor(Color.rgb(72, 72, 72));
				tv_msg.setPadding(AndroidUtil.dip2px(30), AndroidUtil.dip2px(10),
						AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));
				dialog.show();
				dialog.setContentView(view);
    		}else{
    			finish();
    		}
			break;
		case R.id.btn_comment:
			// On failure checkInput has already shown a toast naming the first missing photo, so
			// nothing more happens here.
			if(checkInput()){
	   	    	final AlertDialog dialog_comment = new AlertDialog.Builder(DriverActivity.this).create();
	   	 		View view_comment = LayoutInflater.from(this).inflate(R.layout.dialog_ok, null);
	   	 		Button btn_ok_comment = (Button) view_comment.findViewById(R.id.btn_ok);
	   	 		btn_ok_comment.setText("确认");
	   	 		btn_ok_comment.setOnClickListener(new View.OnClickListener() {
	   				@Override
	   				public void onClick(View v) {
	   					// The save request is asynchronous; the dialog closes at once, and success
	   					// later opens the profile screen.
	   					saveDriverInfo();
	   					dialog_comment.cancel();
	   				}
	   			});
	   	 		Button btn_cancel_comment = (Button) view_comment.findViewById(R.id.btn_cancel);
	   	 		btn_cancel_comment.setText("取消");
	   	 		btn_cancel_comment.setOnClickListener(new View.OnClickListener() {
	   				@Override
	   				public void onClick(View v) {
	   					dialog_comment.cancel();
	   				}
	   			});
	   	 		TextView tv_title_comment = (TextView) view_comment.findViewById(R.id.title);
	   	 		tv_title_comment.setText("提示");
	   	 		tv_title_comment.setTextSize(18f);
	   	 		tv_title_comment.setTextColor(Color.rgb(40, 44, 54));
	   	 		TextView tv_msg_comment = (TextView) view_comment.findViewById(R.id.msg);
	   	 		tv_msg_comment.setText("审核时间为5个工作日，请确保填写的内容真实完整并符合标准。如需修改，请在“设置-个人资料”页面重新提交。");
	   	 		tv_msg_comment.setTextSize(12f);
	   	 		tv_msg_comment.setTextColor(Color.rgb(72, 72, 72));
	   	 		tv_msg_comment.setPadding(AndroidUtil.dip2px(30),AndroidUtil.dip2px(10), AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));
	   	 		dialog_comment.show();
	   	 		dialog_comment.setContentView(view_comment);
			}
			break;
		case R.id.img_driving_licence:
			// The slot is stored before the picker opens, because the picked photo comes back much
			// later through onActivityResult or the broadcast.
			this.type = TYPE_DRIVING;
			cameraDialog.showDialog();
			break;
		case R.id.img_vehicle_license:
			this.type = TYPE_VEHICLE;
			cameraDialog.showDialog();
			break;
		case R.id.img_operational_qualification:
			this.type = TYPE_OPERATIONAL;
			cameraDialog.showDialog();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Posts the three stored image ids. On success it opens UProfileActivity and closes this
	 * screen; a parse failure or an unsuccessful reply only shows a toast and leaves the screen
	 * open.
	 */
	private void saveDriverInfo(){
    	if(expert != null){
    		Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("type", "20");
            params.put("driver_license", driverId);
            params.put("vehicle_license", vehicleId);
            params.put("operational_qualification", operationalId);
            PublicReq.request("https://api.sample.example/v1/b/expert/save-expert-category", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Resp resp = GsonHelper.parseObject(response, Resp.class);
                    if(resp != null && resp.isSuccess()){
                    	ToastUtil.showMes("保存成功");
                    	startActivity(UProfileActivity.newIntent());
                    	finish();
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
	
	/**
	 * Checks in a fixed order (driving, vehicle, operational) and reports only the first blank id.
	 * For example, with only the vehicle id missing, the second message is shown and false is
	 * returned.
	 */
	private boolean checkInput(){
		boolean valid = false;
		if(StringUtils.isBlank(driverId)){
			ToastUtil.showError("请上传手持驾驶证照片");
		}else if(StringUtils.isBlank(vehicleId)){
			ToastUtil.showError("请上传手持行驶证照片");
		}else if(StringUtils.isBlank(operationalId)){
			ToastUtil.showError("请上传手持运营资质照片");
		}else{
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Uploads a single file together with the expert's credentials. The listener handles only the
	 * success callback; its parsed image id and URL are written to the captured slot.
	 */
	private void uploadImage(String path) {
		if (expert != null) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(path);
			Map<String, String> parames = new HashMap<String, String>();
			parames.put("expert_id", expert.getId().toString());
			parames.put("access_token", expert.getAccess_token());
			parames.put("category", "30");
			UploadUtilsAsync uploadUtilsAsync = new UploadUtilsAsync(this,parames, paths);
			// the photo this upload is for: the user may pick another before it completes
			final int slot = type;
			uploadUtilsAsync
					.setListener(new UploadUtilsAsync.OnSuccessListener() {
						@Override
						public void onSuccess(String result) {
							// This local shadows the type field, so the branches below use the
							// slot captured when the upload began and not a later tap.
							int type = slot;
							UploadImage resultImg = GsonHelper.parseObject(
									result, UploadImage.class);
							if (resultImg != null) {
								if (resultImg.isSuccess()) {
									String tUrl = null;
									if (type == TYPE_DRIVING) {
										driverId = resultImg.getImage()
												.getImage_id().toString();
										tUrl = resultImg.getImage()
												.getImage_url();
									} else if (type == TYPE_VEHICLE) {
										vehicleId = resultImg.getImage()
												.getImage_id().toString();
										tUrl = resultImg.getImage()
												.getImage_url();
									} else if (type == TYPE_OPERATIONAL) {
										operationalId = resultImg.getImage()
												.getImage_id().toString();
										tUrl = resultImg.getImage()
												.getImage_url();
									}
									// The id is already stored before the bitmap loads, so
									// checkInput accepts this slot even if the image never
									// appears.
									updateCard(tUrl, type);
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
	 * The submit button's colour and listener are recomputed only after the bitmap arrives. The
	 * error listener does nothing, so a failed image load leaves the button state as it was.
	 */
	private void updateCard(String url, final int type) {
		ImageRequest imageRequest = new ImageRequest(url,new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap bitmap) {
								if (type == TYPE_DRIVING) {
									img_driving_licence.setImageBitmap(bitmap);
								} else if (type == TYPE_VEHICLE) {
									img_vehicle_license.setImageBitmap(bitmap);
								} else if (type == TYPE_OPERATIONAL) {
									img_operational_qualification
											.setImageBitmap(bitmap);
								}
								if(StringUtils.isNotBlank(driverId) && StringUtils.isNotBlank(vehicleId) && StringUtils.isNotBlank(operationalId)){
					    			btn_comment.setBackgroundColor(Color.rgb(16, 189, 205));
				   	    			btn_comment.setOnClickListener(DriverActivity.this);
					    		}else{
					    			btn_comment.setBackgroundColor(Color.rgb(222, 245, 247));
			   	    				btn_comment.setOnClickListener(null);
					    		}
							}
						}, 0, 0, Bitmap.Config.ARGB_4444,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
		GlobalContext.getInstance().getRequestQueue()
				.add(imageRequest);
	}
	/**
	 * Only RESULT_OK is handled; a cancelled camera or crop leaves the current photo and id
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			doPhoto(requestCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A camera result goes back into cropImage, and the crop result becomes the upload. Any other
	 * request code, or a crop result without a recorded output URI, does nothing.
	 */
	private void doPhoto(int requestCode) {
		// 1001: camera capture, 1004: crop result
		if (requestCode == 1001) {
			if (cameraDialog.getPhotoUri() != null) {
				cropImage(cameraDialog.getPhotoUri());
			}
		} else {
			// Decodes the crop output fully into memory; a null bitmap, for example from an
			// unreadable file, skips the upload.
			Bitmap bp;
			try {
				if (requestCode == 1004
						&& uritempFile != null) {
					bp = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uritempFile));
					PhotoProvider.file(this, uritempFile).delete(); // 证件照读出后不留在存储里
					if (bp != null) {
						// Random 8-character name in the cache directory. Any existing file with
						// that name is deleted and recreated before the bitmap is written into it.
						String picN = ComUtils.getRandomAlphamericStr(8)
								+ ".jpg";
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
						// The bitmap is recycled once it is on disk, because only file paths are
						// used from here on.
						if (!bp.isRecycled()) {
							bp.recycle();
							System.gc();
						}
						String imgUrl = temp.getAbsolutePath();
						// The compressed copy is named from a hash of the temp file's path, and
						// only that copy is uploaded.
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
	 * Asks the system crop activity for a 3:2 crop scaled to 300x200 JPEG. Its output URI comes
	 * from PhotoProvider and replaces uritempFile, so only the latest crop is read. Request code
	 * 1004 routes the result to doPhoto.
	 */
	private void cropImage(Uri uri) {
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
		uritempFile = PhotoProvider.output(this, intent, "wangwang.jpg");
		startActivityForResult(intent, 1004);
	}

	/**
	 * Paired with unregisterReceiver in onDestroy. Registering it a second time without
	 * unregistering would make that later call leave one registration behind.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("IMAGE_CHOOSE_2");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
