/*
 * Collects an expert's basic profile (avatar, gender, job, tags, city and signature), restores any
 * earlier draft from the "register_info" preferences, and submits it to the server. The avatar
 * comes from the camera dialog or an "IMAGE_CHOOSE" broadcast. It is cropped, re-encoded on a
 * worker thread and uploaded, and the returned image id is what later submission needs. Sign and
 * tag screens return their values through onActivityResult, and the area popup returns the city.
 * After each of these, and on every job edit, the same five-field check recolours btn_next and
 * attaches or removes its click listener. On submit the fields are saved to preferences, posted,
 * and on success the flow moves to AuthenticationInfoActivity.
 */
package cn.zalvoria.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.BitmapUtils;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ImageUtil;
import cn.zalvoria.app.util.PhotoProvider;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.util.UploadUtilsAsync;
import cn.zalvoria.app.widget.CircleImageView;
import cn.zalvoria.app.widget.wheel.AreaWheel;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.entity.UploadImage;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import cn.zalvoria.ui.login.FirstActivity;
import cn.zalvoria.ui.popup.AreaPopupWindow;
import cn.zalvoria.ui.popup.CameraDialog;
import cn.zalvoria.ui.req.PublicReq;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 专家基本信息
 */
public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys under which the draft is kept in the "register_info" preferences, so that reopening the
     * screen restores what was entered.
     */
    private static final String SAVE_JOB = "job";
    private static final String SAVE_CID = "cid";
    private static final String SAVE_SING = "sign";
    private static final String SAVE_SEX = "sex";

    private TextView tv_city;
    private TextView tv_sign;
    private TextView tv_tag;
    private EditText et_job;
    private Button btn_next;
    private CameraDialog cameraDialog;
    private AreaPopupWindow areaPopupWindow;
    private ArrayList<String> tagList;
    private RadioGroup genderGroup;
    private RadioButton maleButton, femaleButton;
    /**
     * Cached expert whose id and access token go with every upload and save; when it is null, both
     * uploadImage and saveBaseInfo do nothing.
     */
    private Expert expert;
    /**
     * Server id of the uploaded avatar, set by uploadImage or restored from preferences;
     * checkInput refuses to submit while it is null.
     */
    private String headImgId;
    /**
     * Output location that cropImage asks the crop activity to write into; doPhoto reads the
     * cropped bitmap back from here for request code 1003.
     */
    private Uri uritempFile;
    private String pid;
    private String cid;
    private String sign;
    private SharedPreferences sharedPreferences;
    private static final String SAVE_HEAD_ID = "head_id";
    private static final String SAVE_HEAD_URL = "head_url";
    private static final String SAVE_PID = "pid";
    private CircleImageView img_head;
    /**
     * Set in onDestroy so that a photo worker thread started afterwards skips doPhoto; a thread
     * already inside doPhoto is not interrupted.
     */
    private boolean stopThread = false;

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), BaseInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before updateView, because updateView writes restored values straight
        // into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
        tagList = new ArrayList<>();
        expert = WCache.getCacheExpert();
        initView();
        initDialog();
        sharedPreferences = getSharedPreferences("register_info", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Restores the saved draft; blank strings and a missing sex (-1) leave the matching
            // views and fields untouched.
            updateView();
        }
        registerBoradcastReceiver();
    }


    private void updateView() {
        // Stored sex is 1 for male and 2 for female, as written by saveBaseInfo; any other value
        // leaves sexId at -1, so checkInput will ask for a gender.
        int sex = sharedPreferences.getInt(SAVE_SEX, -1);
        if (sex == 1) {
            maleButton.setChecked(true);
            sexId = maleButton.getId();
        } else if (sex == 2) {
            femaleButton.setChecked(true);
            sexId = femaleButton.getId();
        } else {
            sexId = -1;
        }
        String img_url = sharedPreferences.getString(SAVE_HEAD_URL, "");
        if (StringUtils.isNotBlank(img_url))
            updateImageIcon(img_url);
        String id = sharedPreferences.getString(SAVE_HEAD_ID, "");
        if (StringUtils.isNotBlank(id))
            headImgId = id;
        String save_sign = sharedPreferences.getString(SAVE_SING, "");
        if (StringUtils.isNotBlank(save_sign)) {
            sign = save_sign;
            tv_sign.setText(save_sign);
        }
        String save_cid = sharedPreferences.getString(SAVE_CID, "");
        String save_pid = sharedPreferences.getString(SAVE_PID, "");
        // City is restored only when a city id was saved, and the label is rebuilt from the saved
        // province and city ids through WCache rather than stored as text.
        if (StringUtils.isNotBlank(save_cid)) {
            String area = WCache.getShowArea(save_pid, save_cid);
            tv_city.setText(area);
            cid = save_cid;
            pid = save_pid;
        }
        String job = sharedPreferences.getString(SAVE_JOB, "");
        if (StringUtils.isNotBlank(job))
            et_job.setText(job);
    }

    private void initDialog() {
        cameraDialog = new CameraDialog(this);
        // The area wheel reports province, city and district; only the province and city ids are
        // kept, and the label is shown as "province.city".
        areaPopupWindow = new AreaPopupWindow(this, new AreaWheel.OnAreaChangeListener() {
            @Override
            public void onChange(String provinceid, String provinceName, String cityid,
                                 String cityname, String districtid, String districtname) {
                pid = provinceid;
                cid = cityid;
                tv_city.setText(String.format("%s.%s", provinceName, cityname));
                // Same completeness test used elsewhere: city, sign, tag and job text must be
                // non-blank and an avatar id must exist. If so, btn_next turns the active colour
                // and gets this activity as listener; otherwise it turns pale and its listener is
                // removed, so taps do nothing.
                if (StringUtils.isNotBlank(tv_city.getText().toString()) && StringUtils.isNotBlank(tv_sign.getText().toString())
                        && StringUtils.isNotBlank(tv_tag.getText().toString()) && StringUtils.isNotBlank(headImgId)
                        && StringUtils.isNotBlank(et_job.getText().toString())) {
                    btn_next.setBackgroundColor(Color.rgb(16, 189, 205));
                    btn_next.setOnClickListener(BaseInfoActivity.this);
                } else {
                    btn_next.setBackgroundColor(Color.rgb(222, 245, 247));
                    btn_next.setOnClickListener(null);
                }
            }
        });
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.lay_city).setOnClickListener(this);
        findViewById(R.id.lay_sign).setOnClickListener(this);
        findViewById(R.id.lay_tag).setOnClickListener(this);
        findViewById(R.id.lay_head).setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.btn_next);
        // At first the button is clickable even before the form is complete; in that state
        // checkInput catches the missing fields and shows a message.
        btn_next.setOnClickListener(this);
        img_head = (CircleImageView) findViewById(R.id.img_head);
        img_head.setOnClickListener(this);
        genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the checked RadioButton id; -1 only before any choice, which is what
                // checkInput tests.
                sexId = checkedId;

            }
        });
        maleButton = (RadioButton) findViewById(R.id.maleButton);
        femaleButton = (RadioButton) findViewById(R.id.femaleButton);
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        et_job = (EditText) findViewById(R.id.et_job);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_job.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank job already fails the completeness test below, so this first branch
                // gives the same result as the else branch that follows.
                if (StringUtils.isBlank(s.toString())) {
                    btn_next.setBackgroundColor(Color.rgb(222, 245, 247));
                    btn_next.setOnClickListener(null);
                }
                if (StringUtils.isNotBlank(tv_city.getText().toString()) && StringUtils.isNotBlank(tv_sign.getText().toString())
                        && StringUtils.isNotBlank(tv_tag.getText().toString()) && StringUtils.isNotBlank(headImgId)
                        && StringUtils.isNotBlank(et_job.getText().toString())) {
                    btn_next.setBackgroundColor(Color.rgb(16, 189, 205));
                    btn_next.setOnClickListener(BaseInfoActivity.this);
                } else {
                    btn_next.setBackgroundColor(Color.rgb(222, 245, 247));
                    btn_next.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Uploads one local image file with the expert's credentials and category "20". On success it
     * keeps the returned image id, saves id and url to preferences so a reopened screen shows the
     * avatar, and loads the url into img_head.
     */
    private void uploadImage(String path) {
        if (expert != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            Map<String, String> parames = new HashMap<>();
            parames.put("expert_id", expert.getId().toString());
            parames.put("access_token", expert.getAccess_token());
            parames.put("category", "20");
            UploadUtilsAsync uploadUtilsAsync = new UploadUtilsAsync(this, parames, paths);
            uploadUtilsAsync.setListener(new UploadUtilsAsync.OnSuccessListener() {
                @Override
                public void onSuccess(String result) {
                    UploadImage resultImg = GsonHelper.parseObject(result, UploadImage.class);
                    // A null parse result means the response could not be read as UploadImage,
                    // which is reported as a data error rather than a server message.
                    if (resultImg != null) {
                        if (resultImg.isSuccess()) {
                            headImgId = resultImg.getImage().getImage_id().toString();
                            String tUrl = resultImg.getImage().getImage_url();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(SAVE_HEAD_URL, tUrl);
                            editor.putString(SAVE_HEAD_ID, headImgId);
                            editor.apply();
                            updateImageIcon(tUrl);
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
     * Loads the avatar with Volley; max width and height of 0 decode at full size in RGB_565. The
     * error listener is empty, so a failed load leaves the current image as it is.
     */
    private void updateImageIcon(String expertIcon) {
        ImageRequest imageRequest = new ImageRequest(expertIcon, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                img_head.setImageBitmap(bitmap);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        GlobalContext.getInstance().getRequestQueue().add(imageRequest);
    }

    //输出文件
    private void cropImage(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 60x60 JPEG, written to
        // uritempFile; the result returns with request code 1003, which doPhoto handles.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*").putExtra("crop", "true").putExtra("aspectX", 1)
                .putExtra("aspectY", 1).putExtra("outputX", 60).putExtra("outputY", 60).putExtra("scale", true)
                .putExtra("scaleUpIfNeeded", true)
                .putExtra("noFaceDetection", true)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        uritempFile = PhotoProvider.output(this, intent, "wangwang.jpg");
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // RESULT_OK covers the photo flows: 1001 for the camera and 1003 for the crop. The image
        // work runs off the main thread, and the thread prepares a Looper before doPhoto runs.
        if (resultCode == Activity.RESULT_OK) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (!stopThread) {
                        Looper.prepare();
                        doPhoto(requestCode);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }
            }.start();

        } else if (resultCode == SignActivity.SIGN_RESULT) {
            // A sign result needs a non-null data Intent here, since the extra is read from it
            // without a check.
            sign = data.getStringExtra("send_msg");
            tv_sign.setText(sign);
            if (StringUtils.isNotBlank(tv_city.getText().toString()) && StringUtils.isNotBlank(tv_sign.getText().toString())
                    && StringUtils.isNotBlank(tv_tag.getText().toString()) && StringUtils.isNotBlank(headImgId) && StringUtils.isNotBlank(et_job.getText().toString())) {
                btn_next.setBackgroundColor(Color.rgb(16, 189, 205));
                btn_next.setOnClickListener(this);
            } else {
                btn_next.setBackgroundColor(Color.rgb(222, 245, 247));
                btn_next.setOnClickListener(null);
            }
        } else if (resultCode == TagActivity.TAG_RESULT) {
            // Tags are shown joined with a trailing comma, e.g. ["a","b"] becomes "a,b,"; an empty
            // or missing list gives an empty label and so fails the completeness test.
            tagList = data.getStringArrayListExtra("send_array");
            StringBuilder builder = new StringBuilder();
            if (tagList != null && tagList.size() > 0) {
                for (String s : tagList) {
                    builder.append(String.format("%s,", s));
                }
            }
            tv_tag.setText(builder.toString());
            if (StringUtils.isNotBlank(tv_city.getText().toString()) && StringUtils.isNotBlank(tv_sign.getText().toString())
                    && StringUtils.isNotBlank(tv_tag.getText().toString()) && StringUtils.isNotBlank(headImgId) && StringUtils.isNotBlank(et_job.getText().toString())) {
                btn_next.setBackgroundColor(Color.rgb(16, 189, 205));
                btn_next.setOnClickListener(this);
            } else {
                btn_next.setBackgroundColor(Color.rgb(222, 245, 247));
                btn_next.setOnClickListener(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doPhoto(int requestCode) {
        // 1001 is the camera capture: the photo the dialog saved is sent to cropping, and the crop
        // returns later as 1003.
        if (requestCode ==
                1001) {
            if (cameraDialog.getPhotoUri() != null) {
                cropImage(cameraDialog.getPhotoUri());
            }
        } else {
            try {
                if (requestCode ==
                        1003) {
                    if (uritempFile != null) {
                        // Cropped output is decoded, written under a random 8-character name in
                        // the cache dir, then recompressed to a path derived from the hash of that
                        // file's path before upload.
                        Bitmap bp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                        if (bp != null) {
                            String picN = ComUtils.getRandomAlphamericStr(8) +
                                    ".jpg";
                            File temp = new File(getCacheDir(), picN);
                            try {
                                if (temp.exists()) temp.delete();
                                temp.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ImageUtil.saveBitMap2File(temp, bp);
                            // The decoded bitmap is only needed until it has been written to disk,
                            // so it is freed here before compression reads the file back.
                            if (!bp.isRecycled()) {
                                bp.recycle();
                                System.gc();
                            }
                            String imgUrl = temp.getAbsolutePath();
                            String targetPath = getCacheDir() + BitmapUtils.toRegularHashCode(imgUrl) +
                                    ".jpg";
                            BitmapUtils.compressBitmap(imgUrl, targetPath);
                            // The compressed file, not the raw crop, is what gets uploaded;
                            // uploadImage then sets headImgId when the server replies.
                            uploadImage(targetPath);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Going back leaves the form for FirstActivity and closes this screen, so whatever
                // is unsaved exists only in the preferences written earlier.
                startActivity(new Intent(this, FirstActivity.class));
                finish();
                break;
            case R.id.lay_head:
                cameraDialog.showDialog();
                break;
            case R.id.lay_tag:
                startActivityForResult(TagActivity.newIntent(tagList), 10041);
                break;
            case R.id.img_head:
                cameraDialog.showDialog();
                break;
            case R.id.lay_city:
                // If no city has been chosen, a default label and its ids are filled in before the
                // popup opens, so the city field is never empty after the popup has been shown.
                if (StringUtils.isEmpty(tv_city.getText().toString())) {
                    tv_city.setText("北京市.北京市");
                    pid = "110000";
                    cid = "110100";
                }
                areaPopupWindow.showPop(v);
                break;
            case R.id.lay_sign:
                startActivityForResult(SignActivity.newIntent(sign), 10040);
                break;
            // Reached only while btn_next has a listener; checkInput still gates the request and
            // names the first missing field.
            case R.id.btn_next:
                if (checkInput())
                    saveBaseInfo();
                break;
        }
    }


    /**
     * Builds the request from the form and saves the same values to preferences first, so they are
     * kept even if the request fails. Gender is 1 when maleButton is checked and 2 otherwise.
     */
    private void saveBaseInfo() {
        if (expert != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            final Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            int gender = genderGroup.getCheckedRadioButtonId() == R.id.maleButton ? 1 : 2;
            editor.putInt(SAVE_SEX, gender);
            params.put("expert_gender", String.valueOf(gender));
            params.put("job", et_job.getText().toString());
            editor.putString(SAVE_JOB, et_job.getText().toString());
            params.put("city_id", cid);
            editor.putString(SAVE_CID, cid);
            params.put("province_id", pid);
            editor.putString(SAVE_PID, pid);
            params.put("expert_icon", headImgId);
            editor.putString(SAVE_HEAD_ID, headImgId);
            editor.apply();
            // Each tag goes in its own indexed key: with tags ["a","b"] this adds
            // expert_specialty[0]=a and expert_specialty[1]=b.
            for (int i = 0; i < tagList.size(); i++) {
                params.put("expert_specialty[" + i + "]", tagList.get(i));
            }
            params.put("expert_introduce", sign);
            editor.putString(SAVE_SING, sign);
            editor.apply();
            PublicReq.request("https://api.service.example/v1/b/expert/save-expert-base-info", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Resp resp = GsonHelper.parseObject(response, Resp.class);
                    // Only a parsed, successful Resp moves on; a server failure shows its message
                    // and an unreadable body shows the generic data error, and both keep the user
                    // on this screen.
                    if (resp != null && resp.isSuccess()) {
                        startActivity(AuthenticationInfoActivity.newIntent());
                    } else if (resp != null) {
                        ToastUtil.showError(resp.getMsg());
                    } else {
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors from Volley end here and only show a toast; the draft
                    // already saved in preferences stays in place.
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }
    }

    /**
     * Checked RadioButton id, or -1 when no gender is chosen; declared here but set by updateView
     * and the RadioGroup listener.
     */
    private int sexId = -1;

    /**
     * Checks fields in a fixed order (avatar, gender, job, tags, city, sign) and shows a message
     * only for the first one that is missing. Tags are checked on tagList, not on the tag label.
     */
    private boolean checkInput() {
        boolean result = false;
        if (headImgId == null) {
            ToastUtil.showError("请上传头像");
        } else if (sexId == -1) {
            ToastUtil.showError("请选择您的性别");
        } else if (StringUtils.isBlank(et_job.getText().toString())) {
            ToastUtil.showError("请填写您的职业");
        } else if (tagList == null || tagList.size() == 0) {
            ToastUtil.showError("请添加您的个性标签");
        } else if (StringUtils.isBlank(tv_city.getText().toString())) {
            ToastUtil.showError("请选择您所在的城市");
        } else if (StringUtils.isBlank(tv_sign.getText().toString())) {
            ToastUtil.showError("请添加您的个性签名");
        } else {
            result = true;
        }
        return result;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // "IMAGE_CHOOSE" carries picked file paths in "choose_data"; only the first path is
            // used, and it goes through the same crop flow as a camera photo.
            if (intent.getAction().equals("IMAGE_CHOOSE")) {
                ArrayList<String> imagePaths = intent.getStringArrayListExtra("choose_data");
                if (imagePaths != null && !imagePaths.isEmpty() && imagePaths.size() > 0) {
                    File f = new File(imagePaths.get(0));
                    Uri pUri = Uri.fromFile(f);
                    cropImage(pUri);
                }
            }
        }
    };


    /**
     * Called from onCreate and paired with unregisterReceiver in onDestroy. On API 33 and above
     * the receiver is registered as not exported, so only this app's own broadcasts reach it.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("IMAGE_CHOOSE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Stops pending photo threads from starting doPhoto once the activity is gone.
        stopThread = true;
    }
}
