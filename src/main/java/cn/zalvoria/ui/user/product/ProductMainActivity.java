/*
 * Screen for creating or editing one product listing. It gathers a title, a location, a category,
 * a description, a price, feature points, optional notes and a set of images, then posts them all
 * to the server in one save request. When started with an id other than "0", it loads the category
 * tree, then fetches the stored product and fills every row through updataView. Each row opens a
 * child screen with startActivityForResult, and onActivityResult copies the returned values into
 * the string fields that save later checks and sends. Images from the camera or from a gallery
 * broadcast are compressed into the cache directory and uploaded one at a time; each success adds
 * a pager view to imageViews and a URL to imgUrls, and deletion removes the same index from both
 * lists.
 */
package cn.zalvoria.ui.user.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.BitmapUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.util.UploadUtilsAsync;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.CategoryResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.PersonProductResp;
import cn.zalvoria.entity.ProductIdResp;
import cn.zalvoria.entity.UploadImage;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import cn.zalvoria.ui.popup.CameraDialog;
import cn.zalvoria.ui.popup.CategoryPopupWindow;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.ProductDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra key for the product id; newIntent writes it and onCreate reads it back.
     */
    public static String GET_PRODUCT = "get_product";
    /**
     * One-based index of the page that the auto-advance task shows next. It is static, so every
     * instance of this screen shares one value, and the value carries over between instances.
     */
    static int page_id = 1;
    private ViewPagerAdapter adapter;
    private Button btn_save;
    private CameraDialog cameraDialog;
    private Expert expert;
    /**
     * Views shown by the pager; deletion removes the same position from this list and from
     * imgUrls, so both keep the same order.
     */
    private List<NetworkImageView> imageViews;
    private ImageView img_addF, img_addN;
    private View img_backgroud;
    private ImageView img_category, img_del;
    private ImageView img_edit, img_optional;
    private ImageView img_point, img_position;
    private ImageView img_price, img_title;
    private RelativeLayout lay_category, lay_edit;
    private RelativeLayout lay_optional, lay_point, lay_position;
    private RelativeLayout lay_price, lay_title;
    private String pro_id;
    private TextView tv_addN, tv_category_about, tv_del, tv_edit_about;
    private TextView tv_optional, tv_point_about, tv_position_about;
    private TextView tv_price_about, tv_title_about, tv_category;
    private TextView tv_edit, tv_point, tv_position, tv_price, tv_title;
    private UploadUtilsAsync uploadUtilsAsync;
    private ViewPager viewPager;
    /**
     * URLs sent on save as images[i]. Uploads add their thumbnail URL here, and a loaded product
     * adds the server's image list.
     */
    private List<String> imgUrls = new ArrayList<>();
    /**
     * False until switchTask has run once, so its first run only schedules the next run instead of
     * turning the page.
     */
    private boolean switchStarted = false;
    private String product_edit = "";
    private String basePrice = "";
    private String price = "";
    private String categoryOneId = "";
    private String categoryTwoId = "";
    private String lat = "";
    private String lon = "";
    private String title = "";
    private String cost = "";
    private String careful = "";
    private String un = "";
    private String num = "";
    private String web = "";
    private String address = "";
    private String name = "";
    private ArrayList<String> points = new ArrayList<>();
    /**
     * Set to 1 when the camera dialog opens; uploadImage does nothing unless it is 1, so a pick
     * only uploads after the user has asked to add images.
     */
    private int type = 0;
    // Advances the image pager every two seconds while there are images
    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // With an empty list the task returns without posting itself again, which ends the
            // cycle until something calls run() again.
            if (imageViews.size() > 0) {
                if (switchStarted) {
                    // Example with three images: page_id 1 shows index 0, 2 shows index 1, 3 shows
                    // index 2, and the step to 4 wraps back to 1.
                    viewPager.setCurrentItem(page_id - 1);
                    page_id++;
                    if (page_id > imageViews.size()) {
                        page_id = 1;
                    }
                }
                // Each run posts itself again, so one call to run() keeps the cycle going until
                // the list empties or onDestroy removes the callback.
                switchStarted = true;
                mHandler.postDelayed(switchTask, 2000);
            }
        }
    };
    /**
     * Runs switchTask; it is built without a looper argument, so it posts to the looper of the
     * thread that constructs the activity.
     */
    Handler mHandler = new Handler();
    /**
     * Set in onDestroy; camera-result threads check it before they handle a photo.
     */
    private boolean stopThread = false;
    /**
     * True while the pager is shown and switchTask is scheduled; it keeps later images from
     * starting the cycle a second time.
     */
    private boolean isRun = false;
    private TextView tv_pagerNum;
    /**
     * Zero-based index of the selected page, used for the "n/total" counter.
     */
    private int nowPage = 0;
    /**
     * Passed to the category screen; it turns false once the product has a category, either loaded
     * in updataView or after a successful save.
     */
    private boolean canChange = true;

    /**
     * The intent carries FLAG_ACTIVITY_NEW_TASK, so the screen can be started from a non-activity
     * context. Passing "0" opens an empty form for a new product, and any other id loads that
     * product.
     */
    public static Intent newIntent(String id) {
        Intent intent = new Intent(GlobalContext.getInstance(), ProductMainActivity.class);
        intent.putExtra(GET_PRODUCT, id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Receives gallery picks sent as the "IMAGE_CHOOSE" broadcast, with the chosen file paths
     * under "choose_data".
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("IMAGE_CHOOSE")) {
                ArrayList<String> arrayList = intent.getStringArrayListExtra("choose_data");
                if (arrayList != null && !arrayList.isEmpty()) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The cache file is named from BitmapUtils.toRegularHashCode of the source
                        // path plus ".jpg", so one source path always maps to the same cache name.
                        String ImgUrl = GlobalContext.getInstance().getCacheDir() + BitmapUtils.toRegularHashCode(arrayList.get(i)) + ".jpg";
                        // The compressed copy, not the picked original, is the file that gets
                        // uploaded.
                        BitmapUtils.compressBitmap(arrayList.get(i), ImgUrl, 600);
                        // The loop index is passed on; only index 0 makes the pager jump to its
                        // new page when that upload finishes.
                        uploadImage(ImgUrl, i);
                        // type is cleared only after every path has gone to uploadImage, which
                        // reads type at once. The whole batch therefore uploads, and later
                        // broadcasts are ignored until the dialog is opened again.
                        if (i == arrayList.size()-1) {
                            type =0;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_main);
        expert = WCache.getCacheExpert();
        pro_id = getIntent().getStringExtra(GET_PRODUCT);
        // A product id of "0" marks a new product, so nothing is fetched and the form starts
        // empty.
        if (!"0".equals(pro_id)) {
            // The category tree is loaded first, so that the product's category shows by name.
            new CategoryPopupWindow(this, null, new CategoryPopupWindow.OnLoadSuccessListener() {
                @Override
                public void onLoadFinish(List<CategoryResp.Categories> categories) {
                    getProduct();
                }
            });
        }
        initView();
        initDialog();
        // The receiver registered here is unregistered in onDestroy.
        registerBoradcastReceiver();
    }

    /**
     * Fetches the stored product with the cached expert's id and access token; it does nothing
     * when no expert is cached.
     */
    private void getProduct() {
        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("pro_id", pro_id);
            PublicReq.request("https://api.shop.example/v1/b/expert/get-product-by-pro-id", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            PersonProductResp parseObject = GsonHelper.parseObject(response, PersonProductResp.class);
                            // Only a parsed reply with code 0 fills the form. Other codes and
                            // network errors leave the form empty and show no message.
                            if (parseObject != null && parseObject.getCode() == 0) {
                                updataView(parseObject.getExpertProduct());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, params
            );
        }
    }

    /**
     * Copies each non-blank field of the loaded product into its state field and marks its row as
     * filled: grey text (rgb 83, 83, 83), the "selected" icon and a short summary. Null or blank
     * fields leave the row as it was, so save still asks for them.
     */
    private void updataView(PersonProductResp.PersonProductEntity pro) {

        if (pro != null) {
            if (pro.getName() != null && StringUtils.isNotBlank(pro.getName())) {
                title = pro.getName();
                tv_title.setTextColor(Color.rgb(83, 83, 83));
                img_title.setImageResource(R.drawable.titleselected);
                tv_title_about.setVisibility(View.VISIBLE);
                tv_title_about.setText(title);
            }
            if (pro.getCoord_x() != null && StringUtils.isNotBlank(pro.getCoord_x()) && pro.getCoord_y() != null && StringUtils.isNotBlank(pro.getCoord_y())) {
                // The server's coord_y is kept as latitude and coord_x as longitude; save sends
                // them back under the same keys.
                lat = pro.getCoord_y();
                lon = pro.getCoord_x();
                address = pro.getAddress();
                name = pro.getAddress_name();
                tv_position.setTextColor(Color.rgb(83, 83, 83));
                img_position.setImageResource(R.drawable.locationselected);
                tv_position_about.setVisibility(View.VISIBLE);
                tv_position_about.setText(name);
            }
            if (pro.getCategory() != null && StringUtils.isNotBlank(pro.getCategory())) {
                categoryOneId = pro.getCategory();
                categoryTwoId = pro.getSub_category();
                String showCategory = WCache.getShowCategory(categoryOneId, categoryTwoId);
                tv_category.setTextColor(Color.rgb(83, 83, 83));
                img_category.setImageResource(R.drawable.classselected);
                tv_category_about.setVisibility(View.VISIBLE);
                tv_category_about.setText(showCategory);
                // Once a loaded product has a category, the category screen is opened with
                // canChange false.
                canChange = false;
            }
            if (pro.getPro_describe() != null && StringUtils.isNotBlank(pro.getPro_describe())) {
                product_edit = pro.getPro_describe();
                tv_edit.setTextColor(Color.rgb(83, 83, 83));
                img_edit.setImageResource(R.drawable.describeselected);
                tv_edit_about.setVisibility(View.VISIBLE);
                // The description itself is not shown; the row only reads "已编辑" (edited).
                tv_edit_about.setText("已编辑");
            }
            if (pro.getPrice() != null && StringUtils.isNotBlank(pro.getPrice())) {
                price = pro.getPrice();
                basePrice = pro.getBase_price();
                tv_price.setTextColor(Color.rgb(83, 83, 83));
                img_price.setImageResource(R.drawable.priceselected);
                tv_price_about.setVisibility(View.VISIBLE);
                // The price is shown with the 元 (yuan) suffix; basePrice is kept for the price
                // screen and for save.
                tv_price_about.setText(price + "元");
            }
            if (pro.getFeature() != null && pro.getFeature().size() > 0) {
                points.addAll(pro.getFeature());
                tv_point.setTextColor(Color.rgb(83, 83, 83));
                img_point.setImageResource(R.drawable.lightsposelected);
                tv_point_about.setVisibility(View.VISIBLE);
                // Only the first feature point is shown as the row summary.
                tv_point_about.setText(points.get(0));
            }
            if (pro.getMoney_explain() != null && StringUtils.isNotBlank(pro.getMoney_explain())) {
                cost = pro.getMoney_explain();
                // The five optional fields share one row, and any one of them being set turns its
                // text grey. Unlike in onActivityResult, the row's icon is not changed here.
                tv_optional.setTextColor(Color.rgb(83, 83, 83));
            }
            if (pro.getDirections() != null && StringUtils.isNotBlank(pro.getDirections())) {
                careful = pro.getDirections();
                tv_optional.setTextColor(Color.rgb(83, 83, 83));
            }
            if (pro.getReturns() != null && StringUtils.isNotBlank(pro.getReturns())) {
                un = pro.getReturns();
                tv_optional.setTextColor(Color.rgb(83, 83, 83));
            }
            if (pro.getTel() != null && StringUtils.isNotBlank(pro.getTel())) {
                num = pro.getTel();
                tv_optional.setTextColor(Color.rgb(83, 83, 83));
            }
            if (pro.getWebsite() != null && StringUtils.isNotBlank(pro.getWebsite())) {
                web = pro.getWebsite();
                tv_optional.setTextColor(Color.rgb(83, 83, 83));
            }

            // Each image URL gets its own NetworkImageView, which falls back to the loading
            // drawable if the load fails.
            if (pro.getImages() != null && pro.getImages().size() > 0) {
                for (int j = 0; j < pro.getImages().size(); j++) {
                    NetworkImageView niv = (NetworkImageView) LayoutInflater.from(this).inflate(R.layout.viewpager_item, null);
                    niv.setErrorImageResId(R.drawable.loading);
                    niv.setImageUrl(pro.getImages().get(j), GlobalContext.getInstance().getImageLoader());
                    imageViews.add(niv);
                    // The adapter is notified after every addition and the counter is rewritten
                    // each time, so after three images it reads "1/3" while nowPage is 0.
                    adapter.notifyDataSetChanged();
                    tv_pagerNum.setText((nowPage + 1) + "/" + imageViews.size());
                    viewPager.setCurrentItem(nowPage);

                    // The first image shows the pager and its add and delete controls, hides the
                    // large add button and starts the auto-advance cycle; isRun keeps later images
                    // from starting it again.
                    if (!isRun) {
                        img_backgroud.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        tv_pagerNum.setVisibility(View.VISIBLE);
                        tv_addN.setVisibility(View.VISIBLE);
                        tv_del.setVisibility(View.VISIBLE);
                        img_addN.setVisibility(View.VISIBLE);
                        img_del.setVisibility(View.VISIBLE);
                        img_addF.setVisibility(View.GONE);
                        switchTask.run();
                        isRun = true;
                    }
                }
            }


            // The URLs sent on save come from getImageList, not from the getImages URLs that the
            // pager shows.
            if (pro.getImageList() != null && pro.getImageList().size()>0) {
                imgUrls.addAll(pro.getImageList());
            }

        }
    }

    private void initDialog() {
        cameraDialog = new CameraDialog(this);
        // The camera dialog lets the user pick up to 10 images each time it opens.
        cameraDialog.setMaxSelected(10);
    }

    /**
     * Binds every view and click target, and attaches the adapter to the pager while its view list
     * is still empty.
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        btn_save = (Button) findViewById(R.id.save);
        btn_save.setOnClickListener(this);

        tv_pagerNum = (TextView) findViewById(R.id.tv_pagerNum);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_about = (TextView) findViewById(R.id.tv_title_about);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_position_about = (TextView) findViewById(R.id.tv_position_about);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_category_about = (TextView) findViewById(R.id.tv_category_about);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit_about = (TextView) findViewById(R.id.tv_edit_about);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price_about = (TextView) findViewById(R.id.tv_price_about);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_point_about = (TextView) findViewById(R.id.tv_point_about);
        tv_optional = (TextView) findViewById(R.id.tv_optional);
        img_backgroud = findViewById(R.id.img_backgroud);

        img_addF = (ImageView) findViewById(R.id.img_addF);
        img_addF.setOnClickListener(this);
        img_addN = (ImageView) findViewById(R.id.img_addN);
        tv_addN = (TextView) findViewById(R.id.tv_addN);
        img_addN.setOnClickListener(this);
        tv_addN.setOnClickListener(this);

        img_del = (ImageView) findViewById(R.id.img_del);
        tv_del = (TextView) findViewById(R.id.tv_del);
        img_del.setOnClickListener(this);
        tv_del.setOnClickListener(this);


        img_title = (ImageView) findViewById(R.id.img_title);
        img_position = (ImageView) findViewById(R.id.img_position);
        img_category = (ImageView) findViewById(R.id.img_category);
        img_edit = (ImageView) findViewById(R.id.img_edit);
        img_price = (ImageView) findViewById(R.id.img_price);
        img_point = (ImageView) findViewById(R.id.img_point);
        img_optional = (ImageView) findViewById(R.id.img_optional);

        lay_title = (RelativeLayout) findViewById(R.id.lay_title);
        lay_position = (RelativeLayout) findViewById(R.id.lay_position);
        lay_category = (RelativeLayout) findViewById(R.id.lay_category);
        lay_edit = (RelativeLayout) findViewById(R.id.lay_edit);
        lay_price = (RelativeLayout) findViewById(R.id.lay_price);
        lay_point = (RelativeLayout) findViewById(R.id.lay_point);
        lay_optional = (RelativeLayout) findViewById(R.id.lay_optional);

        lay_title.setOnClickListener(this);
        lay_position.setOnClickListener(this);
        lay_category.setOnClickListener(this);
        lay_edit.setOnClickListener(this);
        lay_price.setOnClickListener(this);
        lay_point.setOnClickListener(this);
        lay_optional.setOnClickListener(this);

        imageViews = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.product_viewpager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        imgUrls = new ArrayList<>();

        // Swiping to a page updates nowPage and page_id, so the auto-advance continues from the
        // page the user chose.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                nowPage = position;
                // page_id is one-based: selecting position 2 sets it to 3, so the next switchTask
                // run shows index 2 again before it moves on.
                page_id = position + 1;
                // With images, the counter and controls are shown; with none, the pager is hidden
                // and only the large add button remains.
                if (imageViews.size() > 0) {
                    viewPager.setVisibility(View.VISIBLE);
                    tv_pagerNum.setVisibility(View.VISIBLE);
                    tv_addN.setVisibility(View.VISIBLE);
                    tv_del.setVisibility(View.VISIBLE);
                    img_addN.setVisibility(View.VISIBLE);
                    img_del.setVisibility(View.VISIBLE);
                    img_backgroud.setVisibility(View.VISIBLE);
                    img_addF.setVisibility(View.GONE);
                    tv_pagerNum.setText((position + 1) + "/" + imageViews.size());
                } else {
                    img_backgroud.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    tv_addN.setVisibility(View.GONE);
                    tv_del.setVisibility(View.GONE);
                    img_addN.setVisibility(View.GONE);
                    img_del.setVisibility(View.GONE);
                    img_addF.setVisibility(View.VISIBLE);
                    tv_pagerNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row opens its editor with its own request code (40001 to 40007) and passes in the
        // current values. The results are matched by result code in onActivityResult.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.lay_title:
                Intent intent_title = ProductTitleActivity.newIntent(title);
                startActivityForResult(intent_title, 40001);
                break;
            case R.id.save:
                save();
                break;
            case R.id.img_addF:
                // Opening the camera dialog arms uploadImage by setting type to 1.
                type = 1;
                cameraDialog.show();
                break;
            case R.id.tv_addN:
            case R.id.img_addN:
                type = 1;
                cameraDialog.show();
                break;
            case R.id.img_del:
            case R.id.tv_del:

                // Delete asks for confirmation in a custom dialog titled "提示" (notice) with the
                // message "您确定要删除图片吗？" (delete this image?).
                final AlertDialog dialog= new AlertDialog.Builder(this).create();
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_ok, null);
                TextView title =  (TextView)view.findViewById(R.id.title);
                TextView msg =  (TextView)view.findViewById(R.id.msg);
                title.setText("提示");
                msg.setText("您确定要删除图片吗？");
                dialog.setView(view, 0, 0, 0, 0);
                dialog.show();
                // The page index is captured when the dialog opens, so the removal targets the
                // image shown at that moment, even if the pager advances before the user confirms.
                final int pager = viewPager.getCurrentItem();

                view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRun) {
                            if (imageViews != null && imageViews.size() > 0) {
                                // The same index is removed from both lists, so views and URLs
                                // keep the same order.
                                imageViews.remove(pager);
                                imgUrls.remove(pager);
                                adapter.notifyDataSetChanged();
                                // Removing the last image hides the pager and resets isRun; the
                                // switchTask already scheduled then finds the list empty and stops
                                // posting itself.
                                if (imageViews.size() == 0) {
                                    img_backgroud.setVisibility(View.GONE);
                                    viewPager.setVisibility(View.GONE);
                                    tv_addN.setVisibility(View.GONE);
                                    tv_del.setVisibility(View.GONE);
                                    img_addN.setVisibility(View.GONE);
                                    img_del.setVisibility(View.GONE);
                                    img_addF.setVisibility(View.VISIBLE);
                                    tv_pagerNum.setVisibility(View.GONE);
                                    isRun = false;
                                } else {
                                    // Otherwise the pager returns to the first page and the
                                    // counter is reset to match, for example "1/2" after deleting
                                    // one of three images.
                                    tv_pagerNum.setText("1/" + imageViews.size());
                                    viewPager.setCurrentItem(0);
                                }
                            }
                        }
                        dialog.cancel();
                    }
                });
                view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                break;
            case R.id.lay_position:
                Intent intent_position = ProductPositionActivity.newIntent(lat, lon, address, name);
                startActivityForResult(intent_position, 40002);
                break;
            case R.id.lay_category:
                Intent intent_category = ProductCategoryActivity.newIntent(categoryOneId, categoryTwoId, canChange);
                startActivityForResult(intent_category, 40003);
                break;
            case R.id.lay_edit:
                Intent intent_edit = ProductEditActivity.newIntent(product_edit);
                startActivityForResult(intent_edit, 40004);
                break;
            case R.id.lay_price:
                Intent intent_price = ProductPriceActivity.newIntent(price,basePrice);
                startActivityForResult(intent_price, 40005);
                break;
            case R.id.lay_point:
                Intent intent_point = ProductPointActivity.newIntent(points);
                startActivityForResult(intent_point, 40006);
                break;
            case R.id.lay_optional:
                Intent intent_optional = ProductOptionalActivity.newIntent(cost, careful, un, num, web);
                startActivityForResult(intent_optional, 40007);
                break;
        }
    }

    /**
     * Checks the required fields in a fixed order and stops at the first missing one with an error
     * toast: images, title, both coordinates, both category levels, description, price, then at
     * least one feature point.
     */
    private void save() {
        if (imgUrls==null||imgUrls.size()==0) {
            // The toasts ask the user, in turn, to upload images, enter a title, choose a
            // destination, choose a category, add a description, fill in a price and fill in
            // product highlights.
            ToastUtil.showError("请上传图片");
            return;
        }
        if (title != null && !StringUtils.isBlank(title)) {
        } else {
            ToastUtil.showError("请输入标题");
            return;
        }
        if (lat != null && !StringUtils.isBlank(lat) && lon != null && !StringUtils.isBlank(lon)) {
        } else {
            ToastUtil.showError("请选择目的地");
            return;
        }


        if (categoryOneId != null && !StringUtils.isBlank(categoryOneId) && categoryTwoId != null && !StringUtils.isBlank(categoryTwoId)) {
        } else {
            ToastUtil.showError("请选择分类");
            return;
        }

        if (product_edit != null && !StringUtils.isBlank(product_edit)) {
        } else {
            ToastUtil.showError("请添加产品描述");
            return;
        }

        if (price != null && !StringUtils.isBlank(price)) {
        } else {
            ToastUtil.showError("请填写价格");
            return;
        }

        if (points == null || points.size() == 0) {
            ToastUtil.showError("请填写产品亮点");
            return;
        }
        // Nothing is sent when no expert is cached.
        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("name", title);
            params.put("coord_y", lat);
            params.put("coord_x", lon);
            params.put("category", categoryOneId);
            params.put("sub_category", categoryTwoId);
            params.put("pro_describe", product_edit);
            params.put("address", address);
            params.put("address_name", name);
            params.put("price", price);
            // List values are sent as indexed keys; for example, two points become feature[0] and
            // feature[1].
            for (int i = 0; i < points.size(); i++) {
                params.put("feature[" + i + "]", points.get(i));
            }
            for (int i = 0; i < imgUrls.size(); i++) {
                params.put("images[" + i + "]", imgUrls.get(i));
            }
            // Blank optional fields are sent as empty strings, so each key is always present; a
            // blank base price is sent as "0".
            if (cost != null && StringUtils.isNotBlank(cost)) {
                params.put("money_explain", cost);
            } else {
                params.put("money_explain", "");
            }
            if (careful != null && StringUtils.isNotBlank(careful)) {
                params.put("directions", careful);
            } else {
                params.put("directions", "");
            }
            if (un != null && StringUtils.isNotBlank(un)) {
                params.put("returns", un);
            } else {
                params.put("returns", "");
            }
            if (web != null && StringUtils.isNotBlank(web)) {
                params.put("website", web);
            } else {
                params.put("website", "");
            }
            if (num != null && StringUtils.isNotBlank(num)) {
                params.put("tel", num);
            } else {
                params.put("tel", "");
            }
            if (basePrice != null && StringUtils.isNotBlank(basePrice)) {
                params.put("base_price", basePrice);
            } else {
                params.put("base_price", "0");
            }
            // pro_id is "0" for a new product, or else the id that was loaded or returned by an
            // earlier save.
            params.put("pro_id", pro_id);
            PublicReq.request("https://api.shop.example/v1/b/expert/save-expert-product", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProductIdResp parseObject = GsonHelper.parseObject(response, ProductIdResp.class);
                            if (parseObject != null && parseObject.getCode() == 0) {
                                // The id in the reply replaces pro_id, so another save from this
                                // screen sends that id instead of "0".
                                pro_id = parseObject.getProductId().getPro_id();
                                canChange = false;
                                btn_save.setEnabled(true);
                                // On success, the detail screen for the saved product is opened,
                                // and this activity is not finished.
                                startActivity(ProductDetailActivity.newIntent(parseObject.getProductId().getPro_id(), true));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, params
            );
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Camera results are handled on a new thread, so compressing the photo stays off
                // the main thread. stopThread is checked first, so a result that arrives after
                // onDestroy is not handled.
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        if (!stopThread) {
                            // Looper.prepare gives this worker thread a Looper while doPhoto runs.
                            Looper.prepare();
                            doPhoto(requestCode, data);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }
                }.start();
                break;
            case ProductTitleActivity.TITLE_RESULT:
                // Each case reads the extras its editor puts in the result intent; the title
                // screen returns its text under "title_data".
                String title_data = data.getStringExtra("title_data");

                title = title_data;
                tv_title.setTextColor(Color.rgb(83, 83, 83));
                img_title.setImageResource(R.drawable.titleselected);
                tv_title_about.setVisibility(View.VISIBLE);
                tv_title_about.setText(title_data);
                break;
            case ProductPositionActivity.POSITION_RESULT:
                // The row shows "position_data", while address and name are kept apart for the
                // next visit to the position screen and for save.
                String address_data = data.getStringExtra("position_data");
                lat = data.getStringExtra("lat_data");
                lon = data.getStringExtra("lon_data");
                name = data.getStringExtra("name_data");
                address = data.getStringExtra("address_data");

                tv_position.setTextColor(Color.rgb(83, 83, 83));
                img_position.setImageResource(R.drawable.locationselected);
                tv_position_about.setVisibility(View.VISIBLE);
                tv_position_about.setText(address_data);
                break;
            case ProductCategoryActivity.CATEGORY_RESULT:
                // The category screen returns a display name together with the two level ids that
                // save needs.
                String all = data.getStringExtra("name");
                categoryOneId = data.getStringExtra("one");
                categoryTwoId = data.getStringExtra("two");
                tv_category.setTextColor(Color.rgb(83, 83, 83));
                img_category.setImageResource(R.drawable.classselected);
                tv_category_about.setVisibility(View.VISIBLE);
                tv_category_about.setText(all);
                break;
            case ProductEditActivity.EDIT_RESULT:
                product_edit = data.getStringExtra("edit_data");
                tv_edit.setTextColor(Color.rgb(83, 83, 83));
                img_edit.setImageResource(R.drawable.describeselected);
                tv_edit_about.setVisibility(View.VISIBLE);
                tv_edit_about.setText("已编辑");
                break;
            case ProductPriceActivity.PRICE_RESULT:
                // The same extra is read twice: once for display and once into price.
                String price_data = data.getStringExtra("price_data");
                price = data.getStringExtra("price_data");
                basePrice = data.getStringExtra("baseprice_data");

                tv_price.setTextColor(Color.rgb(83, 83, 83));
                img_price.setImageResource(R.drawable.priceselected);
                tv_price_about.setVisibility(View.VISIBLE);
                tv_price_about.setText(price_data + "元");
                break;
            case ProductPointActivity.POINT_RESULT:
                ArrayList<String> point_data = data.getStringArrayListExtra("point_data");
                // The returned list replaces the old points instead of adding to them, and its
                // first entry becomes the row summary.
                points.clear();
                points.addAll(point_data);
                String point = points.get(0);
                tv_point.setTextColor(Color.rgb(83, 83, 83));
                img_point.setImageResource(R.drawable.lightsposelected);
                tv_point_about.setVisibility(View.VISIBLE);
                tv_point_about.setText(point);
                break;
            case ProductOptionalActivity.PRODUCT_OPTIONAL:
                cost = data.getStringExtra("send_cost");
                careful = data.getStringExtra("send_careful");
                un = data.getStringExtra("send_un");
                num = data.getStringExtra("send_num");
                web = data.getStringExtra("send_web");
                // The returned optional values overwrite all five fields, including ones left
                // blank.
                tv_optional.setTextColor(Color.rgb(83, 83, 83));
                img_optional.setImageResource(R.drawable.gatingselected);
                break;
        }
    }

    private void doPhoto(int requestCode, Intent intent) {
        // Handles only camera request code 1001, and only when a photo URI is stored. The photo is
        // turned into a file path, compressed into the cache directory and uploaded.
        if (requestCode == 1001 && cameraDialog.getPhotoUri() != null) {
            String imguri = AndroidUtil.imageUri2Path(cameraDialog.getPhotoUri());
            if (StringUtils.isNotBlank(imguri)) {
                String ImgUrl = getCacheDir() + BitmapUtils.toRegularHashCode(imguri) + ".jpg";
                BitmapUtils.compressBitmap(imguri, ImgUrl, 600);
                // -1 marks a camera upload, so the pager does not jump to the new image.
                uploadImage(ImgUrl, -1);
            }
        }
    }

    /**
     * Uploads one compressed image when type is 1 and, on success, adds it to the pager. The
     * request carries the expert's id and token and a fixed category value.
     */
    private void uploadImage(final String imgUrl, final int id) {
        if (type == 1) {
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("expert_id", expert.getId().toString());
            parames.put("access_token", expert.getAccess_token());
            parames.put("category", "60");
            ArrayList<String> imgPaths = new ArrayList<>();
            imgPaths.add(imgUrl);
            // A new UploadUtilsAsync is built for each image and replaces the earlier one in
            // uploadUtilsAsync.
            uploadUtilsAsync = new UploadUtilsAsync(this, parames, imgPaths);
            uploadUtilsAsync.setListener(new UploadUtilsAsync.OnSuccessListener() {
                @Override
                public void onSuccess(String result) {
                    UploadImage resultImg = GsonHelper.parseObject(result, UploadImage.class);
                    if (resultImg != null) {
                        if (resultImg.isSuccess()) {

                            NetworkImageView niv = (NetworkImageView) LayoutInflater.from(ProductMainActivity.this).inflate(R.layout.viewpager_item, null);
                            niv.setErrorImageResId(R.drawable.loading);
                            // The pager shows the full image URL, while imgUrls keeps the
                            // thumbnail URL, which is the one save sends.
                            niv.setImageUrl(resultImg.getImage().getImage_url(), GlobalContext.getInstance().getImageLoader());
                            imageViews.add(niv);
                            imgUrls.add(resultImg.getImage().getThumb_url());
                            adapter.notifyDataSetChanged();
                            // The counter keeps the current page and updates the total, for
                            // example "1/4" after a fourth image while page 1 is shown.
                            tv_pagerNum.setText((nowPage + 1) + "/" + imageViews.size());
                            // For the first image of a gallery batch, page_id points at the newly
                            // added last page: with two images already present it becomes 3 and
                            // the pager shows index 2.
                            if (id == 0) {
                                page_id = imageViews.size();
                                viewPager.setCurrentItem(page_id - 1);
                            }

                            // The first successful upload shows the pager and starts auto-advance;
                            // later uploads only add pages.
                            if (!isRun) {
                                img_backgroud.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.VISIBLE);
                                tv_pagerNum.setVisibility(View.VISIBLE);
                                tv_addN.setVisibility(View.VISIBLE);
                                tv_del.setVisibility(View.VISIBLE);
                                img_addN.setVisibility(View.VISIBLE);
                                img_del.setVisibility(View.VISIBLE);
                                img_addF.setVisibility(View.GONE);
                                switchTask.run();
                                isRun = true;
                            }
                        } else {
                            // A reply that parses but reports failure shows the server's message;
                            // a reply that cannot be parsed shows the generic network data error.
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
     * Adapter that hands out the views stored in imageViews instead of creating new ones.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged, which is needed
            // after a deletion shifts positions.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After a removal, the position can be past the end of the list, so the bounds check
            // skips views that are already gone.
            if (position < imageViews.size()) {
                container.removeView(imageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view itself is added and returned as the page key, which is why
            // isViewFromObject compares the two by identity.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopThread = true;
        mHandler.removeCallbacks(switchTask);
        unregisterReceiver(mBroadcastReceiver);
    }

    public void registerBoradcastReceiver() {
        // Listens for "IMAGE_CHOOSE" broadcasts on this activity's context.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("IMAGE_CHOOSE");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

}
