/*
 * Bottom-sheet dialog that either starts the camera with request code 1001, writing to a fresh uri
 * kept for the caller, or opens the image chooser with the configured action name and selection
 * limit.
 */
package cn.zalvoria.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvoria.R;
import cn.zalvoria.app.util.PhotoProvider;
import cn.zalvoria.album.ImageChooseActivity;

/**
 * 选图对话框：拍照（请求码 1001，照片在 getPhotoUri()，本应用缓存目录）或从相册选择（广播 actionName，附 "choose_data"）
 */
public class CameraDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * Null until the camera is chosen; each camera tap replaces it.
     */
    private Uri photoUri;
    private String actionName = "IMAGE_CHOOSE";
    /**
     * Defaults are action IMAGE_CHOOSE and one image; the setters must run before the album tap to
     * take effect.
     */
    private int maxSelected = 1;

    public CameraDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_camera);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
    }

    public void showDialog() {
        show();
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before either screen starts.
        dismiss();
        if (v.getId() == R.id.btn_camera) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A time-based file name gives each capture its own file; the caller reads it back
            // through getPhotoUri in onActivityResult.
            photoUri = PhotoProvider.output(activity, capture, System.currentTimeMillis() + ".jpg");
            activity.startActivityForResult(capture, 1001);
        } else {
            activity.startActivity(ImageChooseActivity.newIntent(actionName, maxSelected));
        }
    }
}
