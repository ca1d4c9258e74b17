/*
 * Shows an image full screen in a layout picked by type: 0 shows the user's avatar with a QR code
 * image, 1 fits the image to the screen, and 2 shows it unscaled and centered. The intent supplies
 * the path and the type, and optionally whether the path is local and a name to display. initView
 * sets visibility and layout by type and loads the cached user's avatar. It then loads the image
 * into the view that type selects, from local storage through the album ImageLoader or from the
 * network through a Volley ImageRequest.
 */
package cn.zalvoria.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.album.utils.ImageLoader;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.widget.CircleImageViewA;
import cn.zalvoria.app.widget.ZoomImageView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import cn.zalvoria.net.volley.toolbox.ListImageListener;

public class UserOriginalImgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys, shared by both newIntent overloads and onCreate.
     */
    private static String IMG_URL = "imgurl";
    private static String IMG_LOCAL = "isLocal";
    private static String IMG_NAME = "name";
    private static String IMG_TYPE = "type";
    private CircleImageViewA avatar;
    private TextView tv_bg;
    private ZoomImageView ig_original;
    private ImageView ig_2wm;
    private String img_path = "";
    private Expert et = null;
    /**
     * True when img_path is a local file. It stays false when the short newIntent is used, which
     * sends the image through the network branch.
     */
    private boolean isNative = false;
    private TextView tv_name;
    private String name = "";

    /**
     * Defaults to 0 when the extra is missing.
     */
    private int type; //0、为二维码图片；1、为原图；2、为缩略图

    /**
     * Short form for remote images. Without IMG_LOCAL and IMG_NAME, onCreate falls back to network
     * loading and shows no name.
     */
    public static Intent newIntent(String imgUrl, int type) {
        Intent intent = new Intent(GlobalContext.getInstance(),
                UserOriginalImgActivity.class);
        intent.putExtra(IMG_URL, imgUrl);
        intent.putExtra(IMG_TYPE, type);
        return intent;
    }

    public static Intent newIntent(String imgUrl, boolean isLocal, String name, int type) {
        Intent intent = new Intent(GlobalContext.getInstance(),
                UserOriginalImgActivity.class);
        intent.putExtra(IMG_URL, imgUrl);
        intent.putExtra(IMG_LOCAL, isLocal);
        intent.putExtra(IMG_NAME, name);
        intent.putExtra(IMG_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_share_image);

        // Missing boolean and int extras default to false and 0.
        img_path = getIntent().getExtras().getString(IMG_URL);
        isNative = getIntent().getExtras().getBoolean(IMG_LOCAL, false);
        type = getIntent().getExtras().getInt(IMG_TYPE, 0);
        // Cached user whose avatar initView loads. initView dereferences it without a check.
        et = WCache.getCacheExpert();
        if (getIntent().getExtras() != null) {
            if (StringUtil.isNotBlank(getIntent().getExtras().getString(IMG_NAME))) {
                name = getIntent().getExtras().getString(IMG_NAME);
            }
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_close).setOnClickListener(this);

        ig_original = (ZoomImageView) findViewById(R.id.ig_original);

        tv_name = (TextView) findViewById(R.id.tv_name);

        avatar = (CircleImageViewA) findViewById(R.id.ig_head);
        tv_bg = (TextView) findViewById(R.id.ig_bg);
        ig_2wm = (ImageView) findViewById(R.id.ig_2wm);

        //设置显示原图
        if (type == 1) {
            avatar.setVisibility(View.GONE);
            tv_bg.setVisibility(View.GONE);
            ig_2wm.setVisibility(View.GONE);

            ig_original.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ig_original.setLayoutParams(params);
            ig_original.setPadding(40, 0, 40, 0);
            ig_original.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Type 0 keeps the layout's own sizes and hides only the zoom view. A type outside 0 to 2
        // matches no branch and leaves the layout's default visibility.
        if (type == 0) {
            avatar.setVisibility(View.VISIBLE);
            tv_bg.setVisibility(View.VISIBLE);
            ig_2wm.setVisibility(View.VISIBLE);

            ig_original.setVisibility(View.GONE);

        }

        // Type 2 fills the parent like type 1, but uses CENTER scaling and no padding. The image
        // keeps its own size, and one larger than the view is cropped.
        if (type == 2) {
            avatar.setVisibility(View.GONE);
            tv_bg.setVisibility(View.GONE);
            ig_2wm.setVisibility(View.GONE);

            ig_original.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ig_original.setLayoutParams(params);
            ig_original.setScaleType(ImageView.ScaleType.CENTER);
        }
        //设置头像
        if (StringUtil.isNotBlank(et.getExpert_icon())) {
            // The icon URL is set as the view's tag and also given to ListImageListener, which
            // uses the default avatar both while loading and on error.
            avatar.setTag(et.getExpert_icon());
            ListImageListener imageListener = new ListImageListener(avatar,
                    R.drawable.userimage, R.drawable.userimage,
                    et.getExpert_icon());
            GlobalContext.getInstance().getImageLoader()
                    .get(et.getExpert_icon(), imageListener);
        } else {
            avatar.setImageResource(R.drawable.userimage);
        }

        // A blank path skips all image loading, and the name stays hidden.
        if (StringUtil.isNotBlank(img_path)) {
            if(isNative){
                if(type == 0) {

                    // Local paths load through the album ImageLoader. Type 0 targets the code view
                    // and every other type the zoom view, and a non-blank name is shown in both
                    // cases.
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                            .loadImage(img_path, ig_2wm);

                    if(StringUtil.isNotBlank(name)){
                        tv_name.setText(name);
                        tv_name.setVisibility(View.VISIBLE);
                    }
                }else{

                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                            .loadImage(img_path, ig_original);

                    if(StringUtil.isNotBlank(name)){
                        tv_name.setText(name);
                        tv_name.setVisibility(View.VISIBLE);
                    }
                }
            }else {

                // Maximum width and height of 0 keep the decoded bitmap at full size. RGB_565
                // stores two bytes per pixel with no alpha. A failed request leaves the view
                // empty.
                ImageRequest imageRequest = new ImageRequest(
                        img_path, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {

                        if(type == 0)
                            ig_2wm.setImageBitmap(response);
                        else
                            ig_original.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                // The request starts only once it is added to the shared queue, and Volley
                // delivers its callback on the main thread.
                GlobalContext.getInstance().getRequestQueue()
                        .add(imageRequest);

                // The name is hidden for remote images even when one was passed.
                tv_name.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }
}
