/*
 * Collects three business certification photos, the business license and the front and back of the
 * legal representative's ID card, and submits their uploaded image ids for review. On start it
 * loads any saved photos and the review status from the server, and status 10 or 20 locks the
 * screen. Tapping a slot opens the camera dialog. The picked image arrives through
 * onActivityResult or a broadcast, and is then cropped, compressed and uploaded; the returned id
 * is stored at that slot. PHOTO_VIEWS, PHOTO_MISSING and photoIds share one index per slot, and
 * submitting needs all three ids.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ExpertCategoryResp;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.entity.UploadImage;
import cn.zalvoria.ui.popup.CameraDialog;
import cn.zalvoria.ui.req.PublicReq;

/**
 * 商家认证：营业执照与法人身份证正反面，提交后审核（与司机认证同样的流程）
 */
public class BusinessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Category code sent as type when loading and saving, the code the certification center shows
     * as business certification.
     */
    private static final String TYPE = "30";
    private static final int[] PHOTO_VIEWS = {R.id.business_license, R.id.left_legal_card, R.id.right_legal_card};
    private static final String[] PHOTO_MISSING = {"请上传营业执照照片", "请上传法人身份证正面照片", "请上传法人身份证反面照片"};

    /**
     * Server image ids per slot; blank means the slot has no photo yet, which keeps the submit
     * button pale and blocks submitting.
     */
    private final String[] photoIds = new String[3];
    private Expert expert;
    /**
     * Review status from the server; it starts at 1, which onClick treats like 0 and 30 by asking
     * before leaving.
     */
    private int status = 1;
    /**
     * Index of the slot last tapped, read when an upload starts.
     */
    private int current;
    private Button btn_comment;
    private CameraDialog cameraDialog;
    /**
     * Where the crop activity writes its output; read back when request 1004 returns.
     */
    private Uri uritempFile;

    /**
     * Receives the IMAGE_CHOOSE_2 broadcast, the same action name handed to cameraDialog, and
     * crops only the first path in its "choose_data" list; an empty or missing list is ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> imagePaths = intent.getStringArrayListExtra("choose_data");
            if (imagePaths != null && !imagePaths.isEmpty()) {
                cropImage(Uri.fromFile(new File(imagePaths.get(0))));
            }
        }
    };

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), BusinessActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        expert = WCache.getCacheExpert();
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        // btn_comment must be found first, since setEditable uses it. Slots start tappable and are
        // locked later if the loaded status requires it.
        setEditable(true);
        cameraDialog = new CameraDialog(this);
        cameraDialog.setActionName("IMAGE_CHOOSE_2");
        registerReceiver(mBroadcastReceiver, new IntentFilter("IMAGE_CHOOSE_2"));
        getBusinessInfo();
    }

    /**
     * Turning editing off removes the click listeners from all three slots and the submit button
     * and hides the button; the back button keeps its listener either way.
     */
    private void setEditable(boolean editable) {
        for (int id : PHOTO_VIEWS) {
            findViewById(id).setOnClickListener(editable ? this : null);
        }
        btn_comment.setOnClickListener(editable ? this : null);
        btn_comment.setVisibility(editable ? View.VISIBLE : View.GONE);
        updateButton();
    }

    /**
     * Only the colour changes: teal when all three ids are non-blank, pale otherwise. onClick
     * still checks the slots itself before submitting.
     */
    private void updateButton() {
        boolean ready = true;
        for (String id : photoIds) {
            ready &= StringUtils.isNotBlank(id);
        }
        btn_comment.setBackgroundColor(ready ? Color.rgb(16, 189, 205) : Color.rgb(222, 245, 247));
    }

    /**
     * Needs a non-null expert; each caller reaches it only after expert has been checked.
     */
    private Map<String, String> authParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        return params;
    }

    private void getBusinessInfo() {
        if (expert == null) return;
        Map<String, String> params = authParams();
        params.put("type", TYPE);
        // A reply that fails to parse or is not successful shows the data-error toast and leaves
        // the screen editable.
        PublicReq.request("https://api.sample.example/v1/b/expert/get-expert-category-data", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ExpertCategoryResp resp = GsonHelper.parseObject(response, ExpertCategoryResp.class);
                if (resp != null && resp.isSuccess()) {
                    updateView(resp.getExpert());
                } else {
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

    private void updateView(ExpertCategoryResp.ExpertCategoryEntity data) {
        // The ID card list is used only when it has exactly two entries, front then back; any
        // other size leaves both card slots empty.
        List<Expert.CardPhoto> legal = data.getLegal_card_photo();
        Expert.CardPhoto[] photos = {data.getBusiness_license(),
                legal != null && legal.size() == 2 ? legal.get(0) : null, legal != null && legal.size() == 2 ? legal.get(1) : null};
        for (int i = 0; i < photos.length; i++) {
            // A slot is filled only if its photo has a non-blank URL; the stored id lets the user
            // resubmit without uploading again.
            if (photos[i] != null && StringUtils.isNotBlank(photos[i].getUrl())) {
                photoIds[i] = photos[i].getId();
                showPhoto(i, photos[i].getUrl());
            }
        }
        status = data.getAuthentication_status();
        // 10 and 20 lock the screen and show an explanatory dialog; any other status, such as 0 or
        // 30, keeps it editable.
        if (status == 10) {
            setEditable(false);
            showDialog("您的认证资料正在审核中,不可修改。", "好的", null, null);
        } else if (status == 20) {
            setEditable(false);
            showDialog("高级认证资料通过审核之后,不可修改。", "好的", null, null);
        } else {
            setEditable(true);
        }
    }

    private void showPhoto(final int index, String url) {
        // Max width and height of 0 ask Volley for the image unscaled; failures are ignored,
        // leaving the slot's current image.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                ((ImageView) findViewById(PHOTO_VIEWS[index])).setImageBitmap(bitmap);
                updateButton();
            }
        }, 0, 0, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        GlobalContext.getInstance().getRequestQueue().add(imageRequest);
    }

    /** The dialog_ok prompt the certification screens use; without a cancel text the cancel button is hidden. */
    private void showDialog(String msg, String ok, String cancel, final Runnable onOk) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok, null);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setText(ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before the dialog closes; a null action makes OK just close it.
                if (onOk != null) onOk.run();
                dialog.cancel();
            }
        });
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        if (cancel == null) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setText(cancel);
        }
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
        tv_msg.setText(msg);
        tv_msg.setTextSize(12f);
        tv_msg.setTextColor(Color.rgb(72, 72, 72));
        tv_msg.setPadding(AndroidUtil.dip2px(30), AndroidUtil.dip2px(10), AndroidUtil.dip2px(30), AndroidUtil.dip2px(2));
        // setContentView comes after show because an AlertDialog builds its own layout when shown,
        // which would otherwise replace this view.
        dialog.show();
        dialog.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // In these statuses the changes have not been submitted, so leaving asks for
            // confirmation first; for 10, 20 or any other value, back closes at once.
            if (status == 0 || status == 30 || status == 1) {
                showDialog("返回之后，您修改的认证信息将不会提交审核", "确认", "取消", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else if (id == R.id.btn_comment) {
            // Stops at the first empty slot and shows its message, so if slots 1 and 2 are both
            // empty, only the ID card front message appears.
            for (int i = 0; i < photoIds.length; i++) {
                if (StringUtils.isBlank(photoIds[i])) {
                    ToastUtil.showError(PHOTO_MISSING[i]);
                    return;
                }
            }
            showDialog("审核时间为5个工作日，请确保填写的内容真实完整并符合标准。如需修改，请在“设置-个人资料”页面重新提交。",
                    "确认", "取消", new Runnable() {
                        @Override
                        public void run() {
                            saveBusinessInfo();
                        }
                    });
        } else {
            // Any other click comes from a photo slot; its index is remembered before the dialog
            // opens, so the upload lands in that slot.
            for (int i = 0; i < PHOTO_VIEWS.length; i++) {
                if (PHOTO_VIEWS[i] == id) current = i;
            }
            cameraDialog.showDialog();
        }
    }

    private void saveBusinessInfo() {
        if (expert == null) return;
        Map<String, String> params = authParams();
        params.put("type", TYPE);
        // Ids go in slot order: the license, then the ID card front and back as indexed form keys.
        params.put("business_license", photoIds[0]);
        params.put("legal_card_photo[0]", photoIds[1]);
        params.put("legal_card_photo[1]", photoIds[2]);
        PublicReq.request("https://api.sample.example/v1/b/expert/save-expert-category", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp != null && resp.isSuccess()) {
                    ToastUtil.showMes("保存成功");
                    // On success the profile screen opens and this one closes; on failure the user
                    // stays here with the photos kept.
                    startActivity(UProfileActivity.newIntent());
                    finish();
                } else {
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

    private void uploadImage(String path) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        Map<String, String> params = authParams();
        params.put("category", "30");
        // Copied now because current changes if another slot is tapped before this upload
        // finishes.
        final int index = current;
        UploadUtilsAsync uploadUtilsAsync = new UploadUtilsAsync(this, params, paths);
        uploadUtilsAsync.setListener(new UploadUtilsAsync.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                UploadImage resultImg = GsonHelper.parseObject(result, UploadImage.class);
                if (resultImg == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (resultImg.isSuccess()) {
                    // A successful reply replaces this slot's id and image; an unsuccessful one
                    // shows the server's message and keeps the old id.
                    photoIds[index] = resultImg.getImage().getImage_id().toString();
                    showPhoto(index, resultImg.getImage().getImage_url());
                } else {
                    ToastUtil.showError(resultImg.getMsg());
                }
            }
        });
        uploadUtilsAsync.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 1001 is the camera capture, which still needs cropping. 1004 is the crop result,
            // handled only if an output URI exists and a user is cached.
            if (requestCode == 1001 && cameraDialog.getPhotoUri() != null) {
                cropImage(cameraDialog.getPhotoUri());
            } else if (requestCode == 1004 && uritempFile != null && expert != null) {
                try {
                    Bitmap bp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                    // The crop output file is deleted right after decoding, so the picture remains
                    // only in the cache copies made below.
                    PhotoProvider.file(this, uritempFile).delete(); // 证件照读出后不留在存储里
                    // A stream that cannot be decoded gives null, and nothing is uploaded.
                    if (bp != null) {
                        // The bitmap is written to a randomly named cache file and then compressed
                        // to a second path derived from the hash of that file's path; the
                        // compressed file is what gets uploaded.
                        File temp = new File(getCacheDir(), ComUtils.getRandomAlphamericStr(8) + ".jpg");
                        ImageUtil.saveBitMap2File(temp, bp);
                        bp.recycle();
                        String targetPath = getCacheDir() + BitmapUtils.toRegularHashCode(temp.getAbsolutePath()) + ".jpg";
                        BitmapUtils.compressBitmap(temp.getAbsolutePath(), targetPath);
                        uploadImage(targetPath);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cropImage(Uri uri) {
        // Requests a 3:2 crop scaled to 300 by 200 pixels as JPEG. The output URI comes from
        // PhotoProvider and is kept in uritempFile for request 1004.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*").putExtra("crop", "true")
                .putExtra("aspectX", 3).putExtra("aspectY", 2)
                .putExtra("outputX", 300).putExtra("outputY", 200)
                .putExtra("scale", true).putExtra("scaleUpIfNeeded", true)
                .putExtra("noFaceDetection", true)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        uritempFile = PhotoProvider.output(this, intent, "wangwang.jpg");
        startActivityForResult(intent, 1004);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
}
