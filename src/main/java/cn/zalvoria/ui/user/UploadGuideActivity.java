/*
 * Android screen where a user submits certification data in one of three modes held in per_type: 1
 * (guide number, agency, guide card number and guide photos), 2 (service company plus car, driving
 * and operating photos) or 3 (one qualification photo), and every mode also needs two ID-card
 * image ids before saving. onCreate reads the launch extras, then runs initPopup, initView and
 * initDialog in that order, and initView fetches the stored server record for the chosen mode so
 * updateView, updatePersonView or updateShopView can fill the form. Each image tap records a slot
 * number in isLeft and opens cameraDialog, and the chosen file comes back through onActivityResult
 * or an IMAGE_CHOOSE broadcast into loadImages, which previews it and calls uploadImage. Upload
 * callbacks store server image ids in the maps that the save methods post. A save sets a result
 * carrying the ID-card ids and paths, and finishes the screen when the server reports success.
 */
package cn.zalvoria.ui.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.album.utils.ImageLoader;
import cn.zalvoria.app.util.AndroidUtil;
import cn.zalvoria.app.util.BitmapUtils;
import cn.zalvoria.app.util.ComUtils;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ImageUtil;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.StringUtils;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.util.UploadUtilsAsync;
import cn.zalvoria.app.widget.EditTextWithDel;
import cn.zalvoria.app.widget.RoundCornerImageView;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.GuideResp;
import cn.zalvoria.entity.PersonResp;
import cn.zalvoria.entity.Travel;
import cn.zalvoria.entity.UploadImage;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import cn.zalvoria.ui.popup.CameraDialog;
import cn.zalvoria.ui.popup.TravelPopupWindow;
import cn.zalvoria.ui.popup.TravelWheel;
import cn.zalvoria.ui.popup.TypePopupWindow;
import cn.zalvoria.ui.req.PublicReq;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadGuideActivity extends BaseActivity implements OnClickListener {

    /**
     * Extra keys shared with the caller: ID_CARDS_PATH, ID_CARDS_REMOTE, IS_REMOTE and ID_CATEGORY
     * are written by newIntent and read in onCreate, while ID_CARDS, ID_CARDS_PATH, ID_TYPE and
     * RESULT_GUIDE are written into the result intent by the three save methods.
     */
    public static final String ID_CARDS = "cards";
    public static final String ID_CATEGORY = "category";
    public static final String ID_CARDS_PATH = "cards_path";
    public static final String ID_CARDS_REMOTE = "card_ids";
    public static final String ID_TYPE = "type";
    public static final String IS_REMOTE = "is_remote";
    public static final String RESULT_GUIDE = "result_guide";
    /**
     * Result code that saveGuide, savePerson and saveShop pass to setResult together with mIntent,
     * so the calling screen can tell this result apart from others it receives.
     */
    public static final int GUIDE_RESULT = 10027;
    public static final int UPLOAD_CARD = 10023;

    private ImageButton btn_back;
    private Button btn_save;
    private EditTextWithDel et_guide_no;
    private Button btn_right;
    private Button btn_left;
    private Button btn_right_card;
    private Button btn_left_card;
    private EditTextWithDel et_guide_cno;
    private RoundCornerImageView ig_left_guide;
    private RoundCornerImageView ig_right_guide;
    private RoundCornerImageView ig_left_guide_card;
    private RoundCornerImageView ig_right_guide_card;
    private LinearLayout layout_guide;
    private LinearLayout layout_person;
    private TextView et_type;
    // 个人
    private TextView tv_company;
    private LinearLayout lay_per_left_card;
    private LinearLayout lay_per_right_card;
    private Button btn_per_left_card;
    private Button btn_per_right_card;
    private RoundCornerImageView ig_per_left_card;
    private RoundCornerImageView ig_per_right_card;
    private RoundCornerImageView ig_car;
    private RoundCornerImageView ig_per_driving;
    private RoundCornerImageView ig_per_operate;
    private Button btn_car;
    private Button btn_per_driving;
    private Button btn_per_operate;
    private LinearLayout lay_car;
    private LinearLayout lay_per_driving;
    private LinearLayout lay_per_operate;
    private CameraDialog cameraDialog;
    private LinearLayout lay_main;
    private LinearLayout lay_right;
    private LinearLayout lay_right_card;
    private LinearLayout lay_left_card;
    private LinearLayout lay_left;
    private UploadUtilsAsync uploadUtilsAsync;
    private boolean isRemote = false;
    /**
     * Cached account taken from WCache in onCreate; its id and access token go into every request,
     * and its check_expert value decides whether the form is locked. initView and updateCardView
     * read check_expert without a null check, so a cached expert must exist before onCreate
     * reaches initView.
     */
    private Expert expert = null;
    /**
     * Current agency or company selection. The travel wheel callback, updateTravelName and
     * updateView write it; saveGuide and savePerson send its id, and checkInput and checkPerInput
     * treat an id of -1 as no selection.
     */
    private Travel travel = null;
    /**
     * Last valid entry chosen in the type wheel; it is read only when the wheel later reports id
     * -1, to reset its name from its id.
     */
    private Travel typeCategory = null;
    private TextView tv_travel;
    /**
     * Agency id used as the default when the travel wheel reports -1. updateView sets it from the
     * guide record, updatePersonView from the person's expert_category, and updateTravelName from
     * the matching loaded Travel.
     */
    private int def = 0;
    /**
     * Server image ids of the two ID-card sides, keyed "left" and "right". Launch ids seed it in
     * onCreate and upload callbacks for slots 3, 4, 5, 6, 10 and 11 overwrite it; checkCardInput
     * needs both keys present.
     */
    private Map<String, String> uploadCardImgs = new HashMap<String, String>();
    /**
     * Paths of the two ID-card images, keyed "left" and "right": a launch path, or a compressed
     * cache file from loadImages. uploadImage reads the path to upload from here, and the save
     * methods return both entries in the result intent.
     */
    private Map<String, String> uploadCardpath = new HashMap<String, String>();
    /**
     * Server image ids of the extra photos, keyed "1" car, "2" driving, "3" operating and "4" shop
     * qualification. Upload callbacks and the server data shown by updatePersonView and
     * updateShopView fill it, and savePerson and saveShop post from it.
     */
    private Map<String, String> uploadImg = new HashMap<String, String>();
    /**
     * Local paths for the same "1" to "4" keys as uploadImg; loadImages writes them and
     * uploadImage reads them back to pick the file it sends.
     */
    private Map<String, String> uploadImgPath = new HashMap<String, String>();
    /**
     * Launch category string: "20" selects mode 1, "10" mode 2 and "30" mode 3 in initView; any
     * other value selects no mode and leaves per_type at 0.
     */
    private String category = "0";
    /**
     * Image slot being picked: 1 and 2 guide photos, 3 and 4 guide-mode ID cards, 5 and 6
     * person-mode ID cards, 7 car, 8 driving, 9 operating, 10 and 11 shop-mode ID cards, 12 shop
     * qualification. onClick sets it before opening the dialog; loadImages and uploadImage read it
     * later.
     */
    private int isLeft = 0;
    /**
     * Local paths of the two guide photos, keyed "left" and "right", which uploadImage reads back
     * for slots 1 and 2.
     */
    private Map<String, String> resultMap = new HashMap<String, String>();
    /**
     * Server ids of the guide photos keyed "left" and "right"; checkInput requires at least one,
     * and saveGuide turns them into indexed guide_photo fields.
     */
    private Map<String, String> uploadImgs = new HashMap<String, String>();
    /**
     * Result intent created once in onCreate; each save method adds its extras to this same
     * instance before calling setResult.
     */
    private Intent mIntent;
    /**
     * ID-card paths from the launch intent, where index 0 is the left side and index 1 the right.
     * updateCardView loads entries that start with "/" from the file system and fetches all others
     * over the network.
     */
    private String[] idCards;
    private String[] ids;
    private TravelPopupWindow travelPopupWindow;
    /**
     * Agency or company chosen in the travel wheel, stored per mode number so a choice survives
     * switching modes. getGuideData and getPersonData skip clearing the field when an entry
     * exists, and updateView and updatePersonView let it replace the server's agency.
     */
    private Map<Integer, Travel> map = new HashMap<Integer, Travel>();
    /**
     * Agency id that updateTravelName looks up in travels; it comes from the fetched guide or
     * person record, or from a stored wheel choice in map.
     */
    private Integer travel_agency_id = null;
    private TypePopupWindow typePopupWindow;
    /**
     * Active mode, 1, 2 or 3, which picks the visible layout, the validation and the save method;
     * 0 means no mode is selected, and then a tap on save does nothing.
     */
    private int per_type = 0;
    /**
     * Agency list delivered by travelPopupWindow's load listener; updateTravelName can resolve a
     * name only after it is set.
     */
    private List<Travel> travels = null;
    private LinearLayout layout_shop;
    private LinearLayout lay_shop_left_card;
    private LinearLayout lay_shop_right_card;
    private LinearLayout lay_shop;
    private Button btn_shop_left_card;
    private Button btn_shop_right_card;
    private Button btn_shop;
    private RoundCornerImageView ig_shop_left_card;
    private RoundCornerImageView ig_shop_right_card;
    private RoundCornerImageView ig_shop;

    /**
     * Builds the launch intent on the application context. The ID-card id array is attached only
     * together with the photo array, so a null id_card_photo drops both. onCreate then puts index
     * 0 under "left" and every later index under "right".
     */
    public static Intent newIntent(String[] id_card_photo, boolean isRemote, String[] id_cards, String category) {
        Intent intent = new Intent(GlobalContext.getInstance(), UploadGuideActivity.class);
        if (id_card_photo != null) {
            intent.putExtra(ID_CARDS_PATH, id_card_photo);
            intent.putExtra(ID_CARDS_REMOTE, id_cards);
        }
        intent.putExtra(IS_REMOTE, isRemote);
        intent.putExtra(ID_CATEGORY, category);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_upload_guide);
        // Created before any save can run, so every save fills and returns the same intent object.
        mIntent = new Intent();
        expert = WCache.getCacheExpert();

        // Splits the launch arrays into sides: index 0 goes to "left" and each later index
        // overwrites "right". For the paths [a, b, c], left is a and right is c. isRemote is read
        // only when paths were supplied.
        if (getIntent().getExtras() != null && getIntent().getExtras().get(ID_CARDS_PATH) != null) {
            idCards = getIntent().getExtras().getStringArray(ID_CARDS_PATH);
            isRemote = getIntent().getExtras().getBoolean(IS_REMOTE, false);
            for (int i = 0; i < idCards.length; i++) {
                if (i == 0) {
                    uploadCardpath.put("left", idCards[i]);
                } else {
                    uploadCardpath.put("right", idCards[i]);
                }
            }
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().get(ID_CARDS_REMOTE) != null) {
            ids = getIntent().getExtras().getStringArray(ID_CARDS_REMOTE);
            for (int i = 0; i < ids.length; i++) {
                if (i == 0) {
                    uploadCardImgs.put("left", ids[i]);
                } else {
                    uploadCardImgs.put("right", ids[i]);
                }
            }
        }
        // getExtras() is read here without a null check, so the activity must be started with
        // extras; newIntent always adds ID_CATEGORY.
        category = getIntent().getExtras().getString(ID_CATEGORY);
        // The receiver is active from here until onDestroy; its handler ends in loadImages, which
        // uses views that initView binds a few lines later.
        registerBoradcastReceiver();

        // initPopup must come before initView, because initView calls typePopupWindow.setNum and
        // uses travelPopupWindow in click handling; initDialog creates the cameraDialog that every
        // image tap opens.
        initPopup();
        initView();
        initDialog();
    }

    /**
     * Binds all views and makes this activity the click listener, then picks the mode from
     * category. Each branch sets per_type, shows one layout, selects the matching row of the type
     * wheel, starts a fetch with type 1 so the server's stored agency is adopted, and refreshes
     * the ID-card views.
     */
    private void initView() {
        lay_main = (LinearLayout) findViewById(R.id.lay_main);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        et_guide_no = (EditTextWithDel) findViewById(R.id.et_guide_no);
        tv_travel = (TextView) findViewById(R.id.tv_travel);
        tv_travel.setOnClickListener(this);
        lay_left = (LinearLayout) findViewById(R.id.lay_left);
        lay_right = (LinearLayout) findViewById(R.id.lay_right);
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_right = (Button) findViewById(R.id.btn_right);
        ig_left_guide = (RoundCornerImageView) findViewById(R.id.ig_left_guide);
        ig_right_guide = (RoundCornerImageView) findViewById(R.id.ig_right_guide);

        lay_left_card = (LinearLayout) findViewById(R.id.lay_left_card);
        lay_right_card = (LinearLayout) findViewById(R.id.lay_right_card);
        btn_left_card = (Button) findViewById(R.id.btn_left_card);
        btn_right_card = (Button) findViewById(R.id.btn_right_card);
        ig_left_guide_card = (RoundCornerImageView) findViewById(R.id.ig_left_card);
        ig_right_guide_card = (RoundCornerImageView) findViewById(R.id.ig_right_card);
        et_guide_cno = (EditTextWithDel) findViewById(R.id.et_guide_cno);
        // 导游 个人
        et_type = (TextView) findViewById(R.id.et_type);
        layout_guide = (LinearLayout) findViewById(R.id.layout_guide);
        layout_person = (LinearLayout) findViewById(R.id.layout_person);
        et_type.setOnClickListener(this);
        lay_left_card.setOnClickListener(this);
        btn_left_card.setOnClickListener(this);
        lay_right_card.setOnClickListener(this);
        btn_right_card.setOnClickListener(this);
        et_type.setOnClickListener(this);
        lay_left.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        lay_right.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        // 个人
        tv_company = (TextView) findViewById(R.id.tv_company);
        lay_per_left_card = (LinearLayout) findViewById(R.id.lay_per_left_card);
        lay_per_right_card = (LinearLayout) findViewById(R.id.lay_per_right_card);
        lay_car = (LinearLayout) findViewById(R.id.lay_car);
        lay_per_driving = (LinearLayout) findViewById(R.id.lay_per_driving);
        lay_per_operate = (LinearLayout) findViewById(R.id.lay_per_operate);
        btn_per_left_card = (Button) findViewById(R.id.btn_per_left_card);
        btn_per_right_card = (Button) findViewById(R.id.btn_per_right_card);
        btn_car = (Button) findViewById(R.id.btn_car);
        btn_per_driving = (Button) findViewById(R.id.btn_per_driving);
        btn_per_operate = (Button) findViewById(R.id.btn_per_operate);
        ig_per_left_card = (RoundCornerImageView) findViewById(R.id.ig_per_left_card);
        ig_per_right_card = (RoundCornerImageView) findViewById(R.id.ig_per_right_card);
        ig_car = (RoundCornerImageView) findViewById(R.id.ig_car);
        ig_per_driving = (RoundCornerImageView) findViewById(R.id.ig_per_driving);
        ig_per_operate = (RoundCornerImageView) findViewById(R.id.ig_per_operate);

        lay_per_left_card.setOnClickListener(this);
        lay_per_right_card.setOnClickListener(this);
        lay_car.setOnClickListener(this);
        lay_per_driving.setOnClickListener(this);
        lay_per_operate.setOnClickListener(this);

        btn_per_left_card.setOnClickListener(this);
        btn_per_right_card.setOnClickListener(this);
        btn_car.setOnClickListener(this);
        btn_per_driving.setOnClickListener(this);
        btn_per_operate.setOnClickListener(this);

        tv_company.setOnClickListener(this);

        // 商家
        layout_shop = (LinearLayout) findViewById(R.id.layout_shop);
        lay_shop_left_card = (LinearLayout) findViewById(R.id.lay_shop_left_card);
        lay_shop_right_card = (LinearLayout) findViewById(R.id.lay_shop_right_card);
        lay_shop = (LinearLayout) findViewById(R.id.lay_shop);
        btn_shop_left_card = (Button) findViewById(R.id.btn_shop_left_card);
        btn_shop_right_card = (Button) findViewById(R.id.btn_shop_right_card);
        btn_shop = (Button) findViewById(R.id.btn_shop);
        ig_shop_left_card = (RoundCornerImageView) findViewById(R.id.ig_shop_left_card);
        ig_shop_right_card = (RoundCornerImageView) findViewById(R.id.ig_shop_right_card);
        ig_shop = (RoundCornerImageView) findViewById(R.id.ig_shop);

        lay_shop_left_card.setOnClickListener(this);
        lay_shop_right_card.setOnClickListener(this);
        lay_shop.setOnClickListener(this);

        btn_shop_left_card.setOnClickListener(this);
        btn_shop_right_card.setOnClickListener(this);
        btn_shop.setOnClickListener(this);

        ig_shop_left_card.setOnClickListener(this);
        ig_shop_right_card.setOnClickListener(this);
        ig_shop.setOnClickListener(this);
        
        // relativeHint is bound here and is shown only when none of the three mode layouts is
        // visible.
        relativeHint = (RelativeLayout) findViewById(R.id.relative_hint);
        

        // per_type is set first in each branch, because updateCardView picks its views by it and
        // the fetch callbacks look up map with it.
        if ("20".equals(category)) {
            per_type = 1;
            layout_guide.setVisibility(View.VISIBLE);
            layout_person.setVisibility(View.GONE);
            layout_shop.setVisibility(View.GONE);
            et_type.setText("导游认证");
            typePopupWindow.setNum(0);
            getGuideData(1);
            updateCardView();
            // When check_expert equals "20", the type selector is disabled and drawn in grey (RGB
            // 170, 170, 170); any other value enables it in black. The same rule is repeated in
            // the two branches below.
            if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
                et_type.setEnabled(false);
                et_type.setTextColor(Color.rgb(170, 170, 170));
            } else {
                et_type.setEnabled(true);
                et_type.setTextColor(Color.BLACK);
            }
        } else if ("10".equals(category)) {
            per_type = 2;
            layout_guide.setVisibility(View.GONE);
            layout_person.setVisibility(View.VISIBLE);
            layout_shop.setVisibility(View.GONE);
            et_type.setText("达人认证");
            typePopupWindow.setNum(1);
            getPersonData(1);
            updateCardView();
            if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
                et_type.setEnabled(false);
                et_type.setTextColor(Color.rgb(170, 170, 170));
            } else {
                et_type.setEnabled(true);
                et_type.setTextColor(Color.BLACK);
            }
        } else if ("30".equals(category)) {
            per_type = 3;
            layout_shop.setVisibility(View.VISIBLE);
            layout_guide.setVisibility(View.GONE);
            layout_person.setVisibility(View.GONE);
            et_type.setText("商家认证");
            typePopupWindow.setNum(2);
            getShopData(1);
            updateCardView();
            if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
                et_type.setEnabled(false);
                et_type.setTextColor(Color.rgb(170, 170, 170));
            } else {
                et_type.setEnabled(true);
                et_type.setTextColor(Color.BLACK);
            }
        }
        
        // 判断当前显示的布局
        if (layout_person.getVisibility() == View.GONE && layout_guide.getVisibility() == View.GONE && layout_shop.getVisibility() == View.GONE) {
            relativeHint.setVisibility(View.VISIBLE);
        } else {
            relativeHint.setVisibility(View.GONE);
        }
    }

    /**
     * Handles every click. Image areas and their buttons only store a slot in isLeft and open
     * cameraDialog, so the chosen image reaches loadImages later. The type and agency fields open
     * popups anchored on lay_main, and save validates by per_type before saving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_company:
                // When the company field is empty and the wheel's default entry has a non-empty
                // name and an id other than -1, that name is pre-filled before the popup opens;
                // travel itself changes only in the wheel callback.
                if (tv_company.getText() != null && StringUtils.isEmpty(tv_company.getText().toString())
                        && travelPopupWindow.defaults != null && travelPopupWindow.defaults.getName() != null
                        && !StringUtils.isEmpty(travelPopupWindow.defaults.getName())
                        && travelPopupWindow.defaults.getId() != -1) {
                    tv_company.setText(travelPopupWindow.defaults.getName());
                }
                travelPopupWindow.showPop(lay_main);
                break;
            case R.id.btn_shop:
            case R.id.lay_shop: // 营业证照片
                isLeft = 12;
                cameraDialog.showDialog();
                break;
            case R.id.btn_save:
                // Each mode runs its own field check before checkCardInput; && stops at the first
                // failure, so only one error toast appears. With per_type 0, isOk stays false and
                // nothing is saved.
                boolean isOk = false;
                if (per_type == 1) {
                    if (checkInput() && checkCardInput()) {
                        isOk = true;
                    } else {
                        isOk = false;
                    }
                } else if (per_type == 2) {
                    if (checkPerInput() && checkCardInput()) {
                        isOk = true;
                    } else {
                        isOk = false;
                    }
                } else if (per_type == 3) {
                    if (checkShopInput() && checkCardInput()) {
                        isOk = true;
                    } else {
                        isOk = false;
                    }
                }
                if (isOk) {
                    // On the first add, saving waits for the confirmation dialog. OK saves for the
                    // current mode and then clears the flag both in the "firstLogin" preferences
                    // and in GlobalContext, so the dialog does not appear again; Cancel only
                    // closes the dialog and leaves the flag set.
                    if (GlobalContext.isFirstAdd()) {
                        View view = LayoutInflater.from(this).inflate(R.layout.save_hint, null);
                        final AlertDialog dialog = new AlertDialog.Builder(this).create();
                        dialog.setView(view, 0, 0, 0, 0);
                        dialog.show();
                        (view.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (per_type == 1) {
                                    saveGuide();
                                    dialog.cancel();
                                } else if (per_type == 2) {
                                    savePerson();
                                    dialog.cancel();
                                } else if (per_type == 3) {
                                    saveShop();
                                    dialog.cancel();
                                }
                                SharedPreferences sharedPreferences = getSharedPreferences("firstLogin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putBoolean(GlobalContext.IS_FRIST_ADD, false);
                                // commit() writes the preference file synchronously on the UI
                                // thread before the in-memory flag is cleared.
                                edit.commit();
                                GlobalContext.setFirstAdd(false);
                            }
                        });
                        (view.findViewById(R.id.btn_cancel)).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    } else {
                        if (per_type == 1) {
                            saveGuide();
                        } else if (per_type == 2) {
                            savePerson();
                        } else if (per_type == 3) {
                            saveShop();
                        }
                    }
                }
                break;
            case R.id.lay_left:
            case R.id.btn_left: // 左边导游证
                isLeft = 1;
                cameraDialog.showDialog();
                break;
            case R.id.et_type:
                // Opens the type wheel on the current mode's row (per_type 1 gives row 0). When
                // the mode is already 1, the guide layout is shown again and refetched with type
                // 0, which clears an agency that has no stored wheel choice and does not adopt the
                // server's agency; other modes change only in the wheel callback.
                typePopupWindow.setNum(per_type - 1);
                typePopupWindow.showPop(lay_main);
                if (per_type == 1) {
                    layout_guide.setVisibility(View.VISIBLE);
                    layout_person.setVisibility(View.GONE);
                    et_type.setText("导游认证");
                    typePopupWindow.setNum(0);
                    getGuideData(0);
                    updateCardView();
                    relativeHint.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_travel: // 选择旅行社
                // Same default pre-fill as for the company field, applied to the mode 1 agency
                // field before its popup opens.
                if (StringUtils.isEmpty(tv_travel.getText().toString()) && travelPopupWindow.defaults.getName() != null
                        && !StringUtils.isEmpty(travelPopupWindow.defaults.getName())
                        && travelPopupWindow.defaults.getId() != -1) {
                    tv_travel.setText(travelPopupWindow.defaults.getName());

                }
                travelPopupWindow.showPop(lay_main);
                break;
            case R.id.lay_left_card:
            case R.id.btn_left_card: // 左边身份证
                isLeft = 3;
                cameraDialog.showDialog();
                break;
            case R.id.lay_right_card:
            case R.id.btn_right_card: // 右边身份证
                isLeft = 4;
                cameraDialog.showDialog();
                break;
            case R.id.lay_right:
            case R.id.btn_right: // 右边导游证
                isLeft = 2;
                cameraDialog.showDialog();
                break;
            case R.id.lay_per_left_card:
            case R.id.btn_per_left_card: // 个人 左边身份证
                isLeft = 5;
                cameraDialog.showDialog();
                break;
            case R.id.lay_per_right_card:
            case R.id.btn_per_right_card: // 个人 右边身份证
                isLeft = 6;
                cameraDialog.showDialog();
                break;
            case R.id.lay_car:
            case R.id.btn_car: // 车辆照片
                isLeft = 7;
                cameraDialog.showDialog();
                break;
            case R.id.lay_per_driving:
            case R.id.btn_per_driving: // 个人驾驶证照片
                isLeft = 8;
                cameraDialog.showDialog();
                break;
            case R.id.lay_per_operate:
            case R.id.btn_per_operate: // 个人营业证照片
                isLeft = 9;
                cameraDialog.showDialog();
                break;
            case R.id.lay_shop_left_card:
            case R.id.btn_shop_left_card: // 法人身份证正面
                isLeft = 10;
                cameraDialog.showDialog();
                break;
            case R.id.lay_shop_right_card:
            case R.id.btn_shop_right_card: // 法人身份证背面
                isLeft = 11;
                cameraDialog.showDialog();
                break;
        }

    }

    /**
     * Refreshes the ID-card pair of the current mode. It locks or unlocks the tap targets
     * according to check_expert; then, if launch paths exist, it hides the buttons and shows the
     * images. Paths that start with "/" load through ImageLoader and are written back into
     * uploadCardpath, and any other path is fetched as a bitmap through Volley. Both idCards[0]
     * and idCards[1] are read, so a launch array needs at least two entries.
     */
    private void updateCardView() {
        if (per_type == 1) {
            if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
                lay_left_card.setEnabled(false);
                lay_right_card.setEnabled(false);
                btn_right_card.setEnabled(false);
                btn_left_card.setEnabled(false);
            } else {
                lay_left_card.setEnabled(true);
                lay_right_card.setEnabled(true);
                btn_right_card.setEnabled(true);
                btn_left_card.setEnabled(true);
            }
            if (idCards != null) {
                if (idCards[0].startsWith("/")) {
                    // 本地
                    btn_left_card.setVisibility(View.GONE);
                    ig_left_guide_card.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(idCards[0], ig_left_guide_card);

                    uploadCardpath.put("left", idCards[0]);
                } else {
                    // 远程
                    btn_left_card.setVisibility(View.GONE);
                    ig_left_guide_card.setVisibility(View.VISIBLE);

                    // Max width and height of 0 make Volley decode the bitmap at full size, and
                    // RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
                    ImageRequest leftRequest = new ImageRequest(idCards[0], new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            ig_left_guide_card.setImageBitmap(response);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed download leaves the loading drawable in place of the card
                            // image, and the id already stored for that side is kept.
                            ig_left_guide_card.setImageResource(R.drawable.loading);
                        }
                    });
                    // The request goes on the shared application queue; Volley delivers the
                    // listeners on the main thread, so the image view is updated directly.
                    GlobalContext.getInstance().getRequestQueue().add(leftRequest);
                }
                if (idCards[1].startsWith("/")) {
                    // 本地
                    btn_right_card.setVisibility(View.GONE);
                    ig_right_guide_card.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(idCards[1], ig_right_guide_card);

                    uploadCardpath.put("right", idCards[1]);
                } else {
                    // 远程
                    btn_right_card.setVisibility(View.GONE);
                    ig_right_guide_card.setVisibility(View.VISIBLE);

                    ImageRequest rigthRequest = new ImageRequest(idCards[1], new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            ig_right_guide_card.setImageBitmap(response);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ig_right_guide_card.setImageResource(R.drawable.loading);
                        }
                    });
                    GlobalContext.getInstance().getRequestQueue().add(rigthRequest);
                }
            }
        } else if (per_type == 2) {
            // In mode 2 the lock step sits inside the idCards check, so without launch paths the
            // person-mode card controls keep whatever enabled state they had.
            if (idCards != null) {
                if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
                    lay_per_left_card.setEnabled(false);
                    lay_per_right_card.setEnabled(false);
                    btn_per_right_card.setEnabled(false);
                    btn_per_left_card.setEnabled(false);
                } else {
                    lay_per_left_card.setEnabled(true);
                    lay_per_right_card.setEnabled(true);
                    btn_per_right_card.setEnabled(true);
                    btn_per_left_card.setEnabled(true);
                }
                if (idCards != null) {
                    if (idCards[0].startsWith("/")) {
                        // 本地
                        btn_per_left_card.setVisibility(View.GONE);
                        ig_per_left_card.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(idCards[0], ig_per_left_card);

                        uploadCardpath.put("left", idCards[0]);
                    } else {
                        // 远程
                        btn_per_left_card.setVisibility(View.GONE);
                        ig_per_left_card.setVisibility(View.VISIBLE);

                        ImageRequest leftRequest = new ImageRequest(idCards[0], new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                ig_per_left_card.setImageBitmap(response);
                            }
                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ig_per_left_card.setImageResource(R.drawable.loading);
                            }
                        });
                        GlobalContext.getInstance().getRequestQueue().add(leftRequest);
                    }
                    if (idCards[1].startsWith("/")) {
                        // 本地
                        btn_per_right_card.setVisibility(View.GONE);
                        ig_per_right_card.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(idCards[1], ig_per_right_card);

                        uploadCardpath.put("right", idCards[1]);
                    } else {
                        // 远程
                        btn_per_right_card.setVisibility(View.GONE);
                        ig_per_right_card.setVisibility(View.VISIBLE);

                        ImageRequest rigthRequest = new ImageRequest(idCards[1], new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                ig_per_right_card.setImageBitmap(response);
                            }
                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ig_per_right_card.setImageResource(R.drawable.loading);
                            }
                        });
                        GlobalContext.getInstance().getRequestQueue().add(rigthRequest);
                    }
                }
            }
        } else if (per_type == 3) {
            if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
                lay_shop_left_card.setEnabled(false);
                lay_shop_right_card.setEnabled(false);
                btn_shop_left_card.setEnabled(false);
                btn_shop_right_card.setEnabled(false);
            } else {
                lay_shop_left_card.setEnabled(true);
                lay_shop_right_card.setEnabled(true);
                btn_shop_left_card.setEnabled(true);
                btn_shop_right_card.setEnabled(true);
            }
            if (idCards != null) {
                if (idCards[0].startsWith("/")) {
                    // 本地
                    btn_shop_left_card.setVisibility(View.GONE);
                    ig_shop_left_card.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(idCards[0], ig_shop_left_card);

                    uploadCardpath.put("left", idCards[0]);
                } else {
                    // 远程
                    btn_shop_left_card.setVisibility(View.GONE);
                    ig_shop_left_card.setVisibility(View.VISIBLE);

                    ImageRequest leftRequest = new ImageRequest(idCards[0], new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            ig_shop_left_card.setImageBitmap(response);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ig_shop_left_card.setImageResource(R.drawable.loading);
                        }
                    });
                    GlobalContext.getInstance().getRequestQueue().add(leftRequest);
                }
                if (idCards[1].startsWith("/")) {
                    // 本地
                    btn_shop_right_card.setVisibility(View.GONE);
                    ig_shop_right_card.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(idCards[1], ig_shop_right_card);

                    uploadCardpath.put("right", idCards[1]);
                } else {
                    // 远程
                    btn_shop_right_card.setVisibility(View.GONE);
                    ig_shop_right_card.setVisibility(View.VISIBLE);

                    ImageRequest rigthRequest = new ImageRequest(idCards[1], new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            ig_shop_right_card.setImageBitmap(response);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ig_shop_right_card.setImageResource(R.drawable.loading);
                        }
                    });
                    GlobalContext.getInstance().getRequestQueue().add(rigthRequest);
                }
            }
        }
    }

    /**
     * Posts the mode 2 data with type "10". Each photo id missing from uploadImg is sent as an
     * empty string, so only the company is required on top of the ID cards. travel's id is sent as
     * text. On a response, success finishes the screen, a server failure toasts its message, and
     * an unparsable body toasts a data error.
     */
    private void savePerson() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("expert_id", expert.getId().toString());
        paramMap.put("access_token", expert.getAccess_token());
        if (StringUtil.isNotBlank(uploadImg.get("2"))) {
            paramMap.put("driver_license", uploadImg.get("2"));
        } else {
            paramMap.put("driver_license", "");
        }
        if (StringUtil.isNotBlank(uploadImg.get("1"))) {
            paramMap.put("vehicle_license", uploadImg.get("1"));
        } else {
            paramMap.put("vehicle_license", "");
        }
        if (StringUtil.isNotBlank(uploadImg.get("3"))) {
            paramMap.put("operational_qualification", uploadImg.get("3"));
        } else {
            paramMap.put("operational_qualification", "");
        }
        paramMap.put("travel_agency_id", "" + travel.getId());
        paramMap.put("type", "10");
        showProgress();
        PublicReq.request("https://api.appserver.example//v1/b/expert/save-expert", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                RespData respData = GsonHelper.parseObject(response, RespData.class);
                if (respData != null) {
                    if (respData.isSuccess()) {
                        finish();
                    } else {
                        ToastUtil.showError(respData.getMsg());
                    }
                } else {
                    ToastUtil.showError(R.string.network_data_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                ToastUtil.showError(R.string.network_error);
            }
        }, paramMap);
        // The result is set as soon as the request is queued, before any response, and only when
        // both ID-card ids exist. It carries the ids, the paths, ID_TYPE "10" and RESULT_GUIDE 1
        // for the calling screen.
        if (checkCardInput()) {
            String[] ids = new String[] { uploadCardImgs.get("left"), uploadCardImgs.get("right") };
            mIntent.putExtra(ID_CARDS, ids);
            String[] paths = new String[] { uploadCardpath.get("left"), uploadCardpath.get("right") };
            mIntent.putExtra(ID_CARDS_PATH, paths);
            mIntent.putExtra(ID_TYPE, "10");
            mIntent.putExtra(RESULT_GUIDE, 1);
            setResult(GUIDE_RESULT, mIntent);
        }
    }

    /**
     * Since uploadCardImgs only uses the keys "left" and "right", a size of at least 2 means both
     * sides were uploaded or seeded from launch ids. For example, only "left" gives size 1, which
     * shows the card error and returns false; both branches show the same toast.
     */
    private boolean checkCardInput() {
        boolean b = false;
        if (uploadCardImgs.isEmpty()) {
            ToastUtil.showError(R.string.user_card_img_error);
        } else if (2 > uploadCardImgs.size()) {
            ToastUtil.showError(R.string.user_card_img_error);
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Runs checkInput again and also needs expert, then posts the guide number, the agency id, the
     * guide card number and the guide photo ids; the response is handled like in savePerson.
     */
    private void saveGuide() {
        if (checkInput() && expert != null) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("expert_id", expert.getId().toString());
            paramMap.put("access_token", expert.getAccess_token());
            paramMap.put("guide_number", et_guide_no.getText().toString());
            paramMap.put("travel_agency_id", travel.getId().toString());
            paramMap.put("guide_card_number", et_guide_cno.getText().toString());

            // imgs is used only for its length, which equals the number of guide photo ids (0 to
            // 2). Index 0 takes "left" if present and otherwise "right", and index 1 takes
            // "right". For example, only a right photo gives length 1 and sends guide_photo[0]
            // with the right id; both photos send [0]=left and [1]=right.
            String[] imgs = new String[uploadImgs.keySet().size()];
            if (imgs != null && imgs.length != 0) {
                for (int i = 0; i < imgs.length; i++) {
                    if (i == 0) {
                        paramMap.put("guide_photo[" + i + "]", uploadImgs.get(uploadImgs.containsKey("left") ? "left" : "right"));
                    } else if (i == 1) {
                        paramMap.put("guide_photo[" + i + "]", uploadImgs.get("right"));
                    }
                }
            } else {
                paramMap.put("guide_photo[]", "");
            }

            showProgress();
            PublicReq.request("https://api.appserver.example/v1/b/expert/save-verify", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgress();
                    RespData respData = GsonHelper.parseObject(response, RespData.class);
                    if (respData != null) {
                        if (respData.isSuccess()) {
                            finish();
                        } else {
                            ToastUtil.showError(respData.getMsg());
                        }
                    } else {
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    ToastUtil.showError(R.string.network_error);
                }
            }, paramMap);
            // As in savePerson, the result is set right after the request is queued and not after
            // success, here with ID_TYPE "20".
            if (checkCardInput()) {
                String[] ids = new String[] { uploadCardImgs.get("left"), uploadCardImgs.get("right") };
                mIntent.putExtra(ID_CARDS, ids);
                String[] paths = new String[] { uploadCardpath.get("left"), uploadCardpath.get("right") };
                mIntent.putExtra(ID_CARDS_PATH, paths);
                mIntent.putExtra(RESULT_GUIDE, 1);
                mIntent.putExtra(ID_TYPE, "20");
                setResult(GUIDE_RESULT, mIntent);
            }
        }
    }

    /**
     * Posts the shop mode data with type "30" to the same endpoint as mode 2. Driver, vehicle and
     * agency fields are sent empty and the qualification id comes from uploadImg "4"; onClick has
     * already run checkShopInput and checkCardInput on this path.
     */
    private void saveShop() {
        if (expert != null) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("expert_id", expert.getId().toString());
            paramMap.put("access_token", expert.getAccess_token());
            paramMap.put("operational_qualification", uploadImg.get("4"));
            paramMap.put("type", "30");
            paramMap.put("driver_license", "");
            paramMap.put("vehicle_license", "");
            paramMap.put("travel_agency_id", "");

            showProgress();
            PublicReq.request("https://api.appserver.example/v1/b/expert/save-expert", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgress();
                    RespData respData = GsonHelper.parseObject(response, RespData.class);
                    if (respData != null) {
                        if (respData.isSuccess()) {
                            finish();
                        } else {
                            ToastUtil.showError(respData.getMsg());
                        }
                    } else {
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    ToastUtil.showError(R.string.network_error);
                }
            }, paramMap);
            if (checkCardInput()) {
                String[] ids = new String[] { uploadCardImgs.get("left"), uploadCardImgs.get("right") };
                mIntent.putExtra(ID_CARDS, ids);
                String[] paths = new String[] { uploadCardpath.get("left"), uploadCardpath.get("right") };
                mIntent.putExtra(ID_CARDS_PATH, paths);
                mIntent.putExtra(RESULT_GUIDE, 1);
                mIntent.putExtra(ID_TYPE, "30");
                setResult(GUIDE_RESULT, mIntent);
            }
        }

    }

    /**
     * Passes only when the company field has text and travel's id is not -1; travel is read
     * directly, so a wheel choice or a name resolved by updateTravelName must have set it.
     */
    private boolean checkPerInput() {
        String per_com = tv_company.getText().toString();
        boolean b = true;

        if (StringUtils.isBlank(per_com) || travel.getId() == -1) {
            b = false;
            ToastUtil.showError("请选择服务公司");
        }
        return b;
    }
    
    /**
     * Passes only when uploadImg holds a non-empty id under "4", set by a finished upload for slot
     * 12 or by updateShopView from server data.
     */
    private boolean checkShopInput() {
        boolean b = true;
        
        if (uploadImg.get("4") == null || uploadImg.get("4").isEmpty()) {
            b = false;
            ToastUtil.showError("请上传资格证图片");
        }
        return b;
    }

    /**
     * Checks, in order, the guide number, a travel object, at least one guide photo id, the agency
     * text with a valid id, and the guide card number; the first failure shows its toast and
     * returns false. Example: number typed and a photo uploaded, but the agency wheel reported -1,
     * so travel's id is -1 and the agency error appears.
     */
    private boolean checkInput() {

        boolean b = false;
        String guideNo = et_guide_no.getText().toString();
        if (StringUtils.isBlank(guideNo)) {
            ToastUtil.showError(R.string.user_guide_no_error);
        } else if (travel == null) {
            ToastUtil.showError(R.string.user_travel_error);
        } else if (uploadImgs.isEmpty()) {
            ToastUtil.showError(R.string.user_travel_img_error);
        } else {
            if (StringUtils.isEmpty(tv_travel.getText().toString()) || travel.getId() == -1) {
                ToastUtil.showError(R.string.user_travel_error);
            } else {
                if (StringUtils.isEmpty(et_guide_cno.getText().toString())) {
                    ToastUtil.showError("请输入导游证编号");
                } else {
                    b = true;
                }
            }

        }
        return b;

    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick leaves the slot and its maps
     * unchanged; super still sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialog() {
        cameraDialog = new CameraDialog(this);
    }

    /**
     * Finds travel_agency_id in the loaded travels and copies the match into travel and def, then
     * shows its name in the agency field for mode 1 or in the company field otherwise. It needs
     * both the list and an id, so both the popup's load listener and the fetch callbacks call it,
     * and whichever arrives last fills the name; without a match nothing changes.
     */
    private void updateTravelName() {
        if (travel_agency_id != null && travels != null) {
            for (Travel t : travels) {
                if (t.getId().intValue() == travel_agency_id.intValue()) {
                    if (travel == null) {
                        travel = new Travel();
                    }
                    def = t.getId();
                    travel.setId(t.getId());
                    travel.setName(t.getName());
                    if (per_type == 1) {
                        tv_travel.setText(travel.getName());
                    } else {
                        tv_company.setText("");
                        tv_company.setText(travel.getName());
                    }

                }
            }
        }
    }

    /**
     * per_type is set from category here because both popup constructors take it; "30" has no
     * branch here, so the popups are built with 0 and initView sets 3 afterwards.
     */
    private void initPopup() {
        if ("20".equals(category)) {
            per_type = 1;
        } else if ("10".equals(category)) {
            per_type = 2;
        }
        // Travel wheel callback. A valid id shows the name in the current mode's field and stores
        // it in map under per_type, updating an existing entry in place. For id -1, with a list
        // and an agency id known, each loaded Travel is compared with def to set or clear the
        // field. In every case travel ends with the reported id and name.
        travelPopupWindow = new TravelPopupWindow(this, per_type + "", new TravelWheel.OnTravelChangeListener() {
            @Override
            public void onChange(Integer id, String name) {
                if (id != -1) {
                    if (per_type == 1) {
                        tv_travel.setText(name);
                        Travel travel = new Travel();
                        travel.setId(id);
                        travel.setName(name);
                        if (map.get(per_type) == null) {
                            map.put(per_type, travel);
                        } else {
                            map.get(per_type).setId(id);
                            map.get(per_type).setName(name);
                        }
                    } else if (per_type == 2) {
                        tv_company.setText(name);
                        Travel travel = new Travel();
                        travel.setId(id);
                        travel.setName(name);
                        if (map.get(per_type) == null) {
                            map.put(per_type, travel);
                        } else {
                            map.get(per_type).setId(id);
                            map.get(per_type).setName(name);
                        }
                    }
                } else {
                    if (travel_agency_id != null && travels != null) {
                        for (Travel t : travels) {
                            if (def == t.getId()) {
                                if (per_type == 1) {
                                    tv_travel.setText(t.getName());
                                } else {
                                    tv_company.setText(t.getName());
                                }
                            }else{
                                if (per_type == 1) {
                                    tv_travel.setText("");
                                } else {
                                    tv_company.setText("");
                                }
                            }
                        }
                    }
                }
                // This writes the field travel, not the local copy above, so a -1 from the wheel
                // also reaches travel, and checkInput and checkPerInput then reject it.
                if (travel == null) {
                    travel = new Travel();
                }
                travel.setId(id);
                travel.setName(name);
            }
        }, new TravelPopupWindow.OnLoadSuccessListener() {
            @Override
            public void onLoadFinish(List<Travel> travels) {
                UploadGuideActivity.this.travels = travels;
                updateTravelName();
            }
        });

        // Type wheel callback: a valid id becomes per_type directly (1 guide, 2 person, 3 shop).
        // It shows that layout, selects row id - 1, refetches with type 0 so a stored wheel choice
        // is kept over the server agency, refreshes the ID-card views and reloads the travel wheel
        // with the mode number as text. Id -1 resets the stored choice's name from its id, or
        // clears the type field when nothing was chosen.
        typePopupWindow = new TypePopupWindow(this, new TravelWheel.OnTravelChangeListener() {
            @Override
            public void onChange(Integer id, String name) {
                if (id != -1) {
                    typeCategory = new Travel();
                    typeCategory.setId(id);
                    typeCategory.setName(name);
                    et_type.setText(name);
                    per_type = id;
                    if (id == 1) {
                        per_type = id;
                        layout_guide.setVisibility(View.VISIBLE);
                        layout_person.setVisibility(View.GONE);
                        layout_shop.setVisibility(View.GONE);
                        typePopupWindow.setNum(0);
                        getGuideData(0);
                        updateCardView();
                        travelPopupWindow.update("1");
                        relativeHint.setVisibility(View.GONE);
                    } else if (id == 2) {
                        per_type = id;
                        layout_guide.setVisibility(View.GONE);
                        layout_person.setVisibility(View.VISIBLE);
                        layout_shop.setVisibility(View.GONE);
                        typePopupWindow.setNum(1);
                        getPersonData(0);
                        updateCardView();
                        travelPopupWindow.update("2");
                        relativeHint.setVisibility(View.GONE);
                    } else if (id == 3) {
                        per_type = id;
                        layout_guide.setVisibility(View.GONE);
                        layout_person.setVisibility(View.GONE);
                        layout_shop.setVisibility(View.VISIBLE);
                        typePopupWindow.setNum(2);
                        getShopData(0);
                        updateCardView();
                        travelPopupWindow.update("3");
                        relativeHint.setVisibility(View.GONE);
                    }
                } else {
                    if (typeCategory != null) {
                        if (typeCategory.getId() == 1) {
                            typeCategory.setName("导游认证");
                        } else if (typeCategory.getId() == 2) {
                            typeCategory.setName("达人认证");
                        }else if (typeCategory.getId() == 3) {
                            typeCategory.setName("商家认证");
                        }
                    } else {
                        et_type.setText("");
                    }
                }
            }
        }, per_type);
    }

    /**
     * Set in onDestroy and checked once when the saving thread starts, so a thread already past
     * the check still saves its file.
     */
    protected boolean stopThread = false;
    
    /**
     * Request 1001 turns cameraDialog's photo URI into a path, compresses it with 800 passed to
     * compressBitmap into a cache-based file named from a hash of the path, then previews and
     * uploads it through loadImages. Request 1003 saves the returned "data" bitmap on a background
     * thread to a random 8-character .jpg in the cache dir.
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == 1001) {
            // If the dialog holds no photo URI, or the URI resolves to a blank path, the result is
            // ignored and nothing is previewed or uploaded.
            if (cameraDialog.getPhotoUri() != null) {
                String uriPath = AndroidUtil.imageUri2Path(cameraDialog.getPhotoUri());
                if (!StringUtils.isBlank(uriPath)) {
                    String targetPath = getCacheDir() + BitmapUtils.toRegularHashCode(uriPath) + ".jpg";
                    BitmapUtils.compressBitmap(uriPath, targetPath, 800.f);
                    loadImages(targetPath);
                }
            }
        } else if (requestCode == 1003) {
            // Copied to a final local so the anonymous Thread can read it; the Intent itself is
            // passed on unchanged.
            final Intent intent = data;
            new Thread() {
                public void run() {
                    if (!stopThread) {// 将返回的图片保存到缓存文件
                        // prepare() gives this thread a Looper; quitSafely() before loop() makes
                        // loop() return at once, so the thread ends right after saving.
                        Looper.prepare();
                        Bundle d = intent.getExtras();
                        if (d != null) {
                            Bitmap bm = d.getParcelable("data");
                            String picN = ComUtils.getRandomAlphamericStr(8) + ".jpg";
                            File temp = new File(getCacheDir(), picN);
                            // A file with the same name is deleted and created again; if
                            // createNewFile fails, the error is only printed and saveBitMap2File
                            // is still called.
                            try {
                                if (temp.exists())
                                    temp.delete();
                                temp.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ImageUtil.saveBitMap2File(temp, bm);
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();

                    }
                }
            }.start();
        }

    }

    /**
     * Shows the image for the slot in isLeft and stores its path in that slot's map: resultMap for
     * 1 and 2, uploadCardpath for the card sides, uploadImgPath for 7 to 9 and 12. It then always
     * calls uploadImage. With isLeft still 0, no view changes and the upload gets an empty path
     * list.
     */
    private void loadImages(String path) {
        if (isLeft == 1) {
            btn_left.setVisibility(View.GONE);
            ig_left_guide.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_left_guide);
            resultMap.put("left", path);
        } else if (isLeft == 2) {
            btn_right.setVisibility(View.GONE);
            ig_right_guide.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_right_guide);
            resultMap.put("right", path);
        } else if (isLeft == 3) {
            btn_left_card.setVisibility(View.GONE);
            ig_left_guide_card.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_left_guide_card);
            uploadCardpath.put("left", path);
        } else if (isLeft == 4) {
            btn_right_card.setVisibility(View.GONE);
            ig_right_guide_card.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_right_guide_card);
            uploadCardpath.put("right", path);
        } else if (isLeft == 5) {
            btn_per_left_card.setVisibility(View.GONE);
            ig_per_left_card.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_per_left_card);
            uploadCardpath.put("left", path);
        } else if (isLeft == 6) {
            btn_per_right_card.setVisibility(View.GONE);
            ig_per_right_card.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_per_right_card);
            uploadCardpath.put("right", path);
        } else if (isLeft == 7) {
            btn_car.setVisibility(View.GONE);
            ig_car.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_car);
            uploadImgPath.put("1", path);
        } else if (isLeft == 8) {
            btn_per_driving.setVisibility(View.GONE);
            ig_per_driving.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_per_driving);
            uploadImgPath.put("2", path);
        } else if (isLeft == 9) {
            btn_per_operate.setVisibility(View.GONE);
            ig_per_operate.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_per_operate);
            uploadImgPath.put("3", path);
        }else if (isLeft == 10) {
            btn_shop_left_card.setVisibility(View.GONE);
            ig_shop_left_card.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_shop_left_card);
            uploadCardpath.put("left", path);
        }else if (isLeft == 11) {
            btn_shop_right_card.setVisibility(View.GONE);
            ig_shop_right_card.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_shop_right_card);
            uploadCardpath.put("right", path);
        }else if (isLeft == 12) {
            btn_shop.setVisibility(View.GONE);
            ig_shop.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, ig_shop);
            uploadImgPath.put("4", path);
        }
        uploadImage();
    }

    /**
     * Reads back the path just stored for the current slot and uploads it, with the expert id, the
     * token and the fixed category "30", through UploadUtilsAsync. On success the returned image
     * id goes into the id map of that slot; a failed or unparsable response only toasts and keeps
     * the previous id.
     */
    private void uploadImage() {
        if (expert != null) {
            ArrayList<String> paths = new ArrayList<String>();
            if (isLeft == 1) {
                paths.add(resultMap.get("left"));
            } else if (isLeft == 2) {
                paths.add(resultMap.get("right"));
            } else if (isLeft == 3) {
                paths.add(uploadCardpath.get("left"));
            } else if (isLeft == 4) {
                paths.add(uploadCardpath.get("right"));
            } else if (isLeft == 5) {
                paths.add(uploadCardpath.get("left"));
            } else if (isLeft == 6) {
                paths.add(uploadCardpath.get("right"));
            } else if (isLeft == 7) {
                paths.add(uploadImgPath.get("1"));
            } else if (isLeft == 8) {
                paths.add(uploadImgPath.get("2"));
            } else if (isLeft == 9) {
                paths.add(uploadImgPath.get("3"));
            }else if (isLeft == 10) {
                paths.add(uploadCardpath.get("left"));
            }else if (isLeft == 11) {
                paths.add(uploadCardpath.get("right"));
            }else if (isLeft == 12) {
                paths.add(uploadImgPath.get("4"));
            }
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("expert_id", expert.getId().toString());
            parames.put("access_token", expert.getAccess_token());
            parames.put("category", "30");
            // The field keeps only the newest task, and each task reports to the listener set on
            // it, so earlier uploads still deliver their ids.
            uploadUtilsAsync = new UploadUtilsAsync(this, parames, paths);
            // 上传完成前用户可能已点了别的图片位，结果归入发起上传时的那一个
            final int slot = isLeft;
            uploadUtilsAsync.setListener(new UploadUtilsAsync.OnSuccessListener() {

                @Override
                public void onSuccess(String result) {
                    int isLeft = slot;
                    UploadImage resultImg = GsonHelper.parseObject(result, UploadImage.class);
                    if (resultImg != null) {
                        if (resultImg.isSuccess()) {
                            // 左导游证
                            if (isLeft == 1) {
                                uploadImgs.put("left", resultImg.getImage().getImage_id().toString());
                            }// 右导游证
                            else if (isLeft == 2) {
                                uploadImgs.put("right", resultImg.getImage().getImage_id().toString());
                            } // 左身份证
                            else if (isLeft == 3) {
                                uploadCardImgs.put("left", resultImg.getImage().getImage_id().toString());
                            }// 右身份证
                            else if (isLeft == 4) {
                                uploadCardImgs.put("right", resultImg.getImage().getImage_id().toString());
                            } // 个人 左边身份证
                            else if (isLeft == 5) {
                                uploadCardImgs.put("left", resultImg.getImage().getImage_id().toString());
                            }// 个人 右边身份证
                            else if (isLeft == 6) {
                                uploadCardImgs.put("right", resultImg.getImage().getImage_id().toString());
                            } // 个人 车辆照片
                            else if (isLeft == 7) {
                                uploadImg.put("1", resultImg.getImage().getImage_id().toString());
                            }// 个人 驾驶证照片
                            else if (isLeft == 8) {
                                uploadImg.put("2", resultImg.getImage().getImage_id().toString());
                            } // 个人 营业证照片 
                            else if (isLeft == 9) {
                                uploadImg.put("3", resultImg.getImage().getImage_id().toString());
                            }// 法人身份证正面
                            else if (isLeft == 10) {
                                uploadCardImgs.put("left", resultImg.getImage().getImage_id().toString());
                            }// 法人身份证背面
                            else if (isLeft == 11) {
                                uploadCardImgs.put("right", resultImg.getImage().getImage_id().toString());
                            }// 商家 营业证照片
                            else if (isLeft == 12) {
                                uploadImg.put("4", resultImg.getImage().getImage_id().toString());
                            }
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
     * Locks or unlocks all mode 2 controls and hides save when check_expert is "20". With server
     * data, type 1 adopts the stored agency and copies expert_category into def. A wheel choice
     * stored in map for this mode then replaces the agency, but only while the company field is
     * blank. Each returned photo is fetched for preview and its id put into uploadImg, so saving
     * resends it without a new upload.
     */
    private void updatePersonView(PersonResp.Person person, int type) {
        if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
            lay_car.setEnabled(false);
            btn_car.setEnabled(false);
            lay_per_driving.setEnabled(false);
            btn_per_driving.setEnabled(false);
            lay_per_operate.setEnabled(false);
            btn_per_operate.setEnabled(false);
            tv_company.setEnabled(false);
            tv_company.setTextColor(Color.rgb(170, 170, 170));
            btn_save.setVisibility(View.GONE);
            et_type.setEnabled(false);
            et_type.setTextColor(Color.rgb(170, 170, 170));
        } else {
            lay_car.setEnabled(true);
            btn_car.setEnabled(true);
            lay_per_driving.setEnabled(true);
            btn_per_driving.setEnabled(true);
            lay_per_operate.setEnabled(true);
            btn_per_operate.setEnabled(true);
            tv_company.setEnabled(true);
            tv_company.setTextColor(Color.BLACK);
            btn_save.setVisibility(View.VISIBLE);
            et_type.setEnabled(true);
            et_type.setTextColor(Color.BLACK);
        }
        if (person != null) {
            if (type != 0) {
                // Only the initial load (type 1) takes the server agency; a type change (type 0)
                // keeps whatever the user picked.
                travel_agency_id = person.getTravel_agency_id();
                updateTravelName();
                if (travel == null) {
                    travel = new Travel();
                }
                def = person.getExpert_category();
            }

            if (map.get(per_type) != null) {
                if (tv_company.getText() == null || StringUtils.isBlank(tv_company.getText().toString())) {
                    travel_agency_id = map.get(per_type).getId();
                    updateTravelName();
                }
            }

            GuideResp.GuidePhoto driver_license = person.getDriver_license();
            GuideResp.GuidePhoto operational_qualification = person.getOperational_qualification();
            GuideResp.GuidePhoto vehicle_license = person.getVehicle_license();
            if (driver_license != null) {
                btn_per_driving.setVisibility(View.GONE);
                ig_per_driving.setVisibility(View.VISIBLE);
                ImageRequest driverRequest = new ImageRequest(driver_license.getUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        ig_per_driving.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ig_per_driving.setImageResource(R.drawable.loading);
                    }
                });
                GlobalContext.getInstance().getRequestQueue().add(driverRequest);
                uploadImg.put("2", driver_license.getId());
            }
            if (operational_qualification != null) {
                btn_per_operate.setVisibility(View.GONE);
                ig_per_operate.setVisibility(View.VISIBLE);
                ImageRequest operationalRequest = new ImageRequest(operational_qualification.getUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                ig_per_operate.setImageBitmap(response);
                            }
                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ig_per_operate.setImageResource(R.drawable.loading);
                            }
                        });
                GlobalContext.getInstance().getRequestQueue().add(operationalRequest);
                uploadImg.put("3", operational_qualification.getId());
            }
            if (vehicle_license != null) {
                btn_car.setVisibility(View.GONE);
                ig_car.setVisibility(View.VISIBLE);
                ImageRequest vehicleRequest = new ImageRequest(vehicle_license.getUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        ig_car.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ig_car.setImageResource(R.drawable.loading);
                    }
                });
                GlobalContext.getInstance().getRequestQueue().add(vehicleRequest);
                uploadImg.put("1", vehicle_license.getId());
            }
        }

    }
    /**
     * Locks or unlocks the shop photo controls and the save button by check_expert. A returned
     * qualification photo is previewed through Volley and its id stored under "4", which lets
     * checkShopInput pass without a new upload.
     */
    private void updateShopView(PersonResp.Person shop) {
        if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
            lay_shop.setEnabled(false);
            btn_shop.setEnabled(false);
            btn_save.setVisibility(View.GONE);
            et_type.setEnabled(false);
            et_type.setTextColor(Color.rgb(170, 170, 170));
        } else {
            lay_shop.setEnabled(true);
            btn_shop.setEnabled(true);
            btn_save.setVisibility(View.VISIBLE);
            et_type.setEnabled(true);
            et_type.setTextColor(Color.BLACK);
        }
        if (shop != null) {
            GuideResp.GuidePhoto operational_qualification = shop.getOperational_qualification();
            if (operational_qualification != null) {
                btn_shop.setVisibility(View.GONE);
                ig_shop.setVisibility(View.VISIBLE);
                ImageRequest operationalRequest = new ImageRequest(operational_qualification.getUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                ig_shop.setImageBitmap(response);
                            }
                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ig_shop.setImageResource(R.drawable.loading);
                            }
                        });
                GlobalContext.getInstance().getRequestQueue().add(operationalRequest);
                uploadImg.put("4", operational_qualification.getId());
            }
        }
        
    }

    /**
     * Fills mode 1 from the server record. def takes the stored agency id first; editing is then
     * locked or unlocked according to check_expert. The card number field and the save button
     * change only when the server has a card number, so without one the save button keeps its
     * previous visibility.
     */
    private void updateView(GuideResp.Guide guide, int type) {
        def = guide.getTravel_agency_id();

        if (StringUtil.isNotBlank(expert.getCheck_expert()) && "20".equals(expert.getCheck_expert())) {
            et_guide_no.setEnabled(false);
            et_guide_no.setIsDel(false);
            tv_travel.setEnabled(false);
            btn_left.setEnabled(false);
            btn_right.setEnabled(false);
            lay_left.setEnabled(false);
            lay_right.setEnabled(false);
            et_type.setEnabled(false);
            et_type.setTextColor(Color.rgb(170, 170, 170));
            if (!StringUtils.isEmpty(guide.getGuide_card_number())) {
                et_guide_cno.setTextColor(Color.rgb(170, 170, 170));
                et_guide_cno.setEnabled(false);
                et_guide_cno.setIsDel(false);
                btn_save.setVisibility(View.GONE);
            }
            et_guide_no.setTextColor(Color.rgb(170, 170, 170));
            tv_travel.setTextColor(Color.rgb(170, 170, 170));
        } else {
            et_guide_no.setEnabled(true);
            et_guide_no.setIsDel(true);
            tv_travel.setEnabled(true);
            btn_left.setEnabled(true);
            btn_right.setEnabled(true);
            lay_left.setEnabled(true);
            lay_right.setEnabled(true);
            et_type.setEnabled(true);
            et_type.setTextColor(Color.BLACK);
            if (!StringUtils.isEmpty(guide.getGuide_card_number())) {
                et_guide_cno.setTextColor(Color.BLACK);
                et_guide_cno.setEnabled(true);
                et_guide_cno.setIsDel(true);
                btn_save.setVisibility(View.VISIBLE);
            }
            et_guide_no.setTextColor(Color.BLACK);
            tv_travel.setTextColor(Color.BLACK);
        }
        if (guide != null) {
            if (type != 0) {
                // Initial load: travel gets the server agency id, and updateTravelName adds the
                // name once the travel list is loaded.
                travel = new Travel();
                travel_agency_id = guide.getTravel_agency_id();
                travel.setId(guide.getTravel_agency_id());
                updateTravelName();
            }

            // A stored wheel choice wins: travel_agency_id comes from map, so updateTravelName
            // replaces travel's id and name with that entry when it is in the list; otherwise
            // travel keeps the server id.
            if (map.get(per_type) != null) {
                travel = new Travel();
                travel_agency_id = map.get(per_type).getId();
                travel.setId(guide.getTravel_agency_id());
                updateTravelName();
            }
            et_guide_cno.setText(guide.getGuide_card_number());
            // A guide number of "0" counts as unset and leaves the field as it is.
            if (StringUtils.isNotBlank(guide.getGuide_number()) && !"0".equals(guide.getGuide_number())) {
                
                et_guide_no.setText(guide.getGuide_number());
            }

            // The first photo fills the left slot and a second one the right, and photos after the
            // second are ignored. Their ids go into uploadImgs, so checkInput passes without a new
            // upload.
            if (guide.getGuide_photo() != null && !guide.getGuide_photo().isEmpty()) {
                int s = guide.getGuide_photo().size();
                GuideResp.GuidePhoto leftPhoto = guide.getGuide_photo().get(0);
                GuideResp.GuidePhoto photo = null;
                if (s > 1) {
                    photo = guide.getGuide_photo().get(1);
                }
                btn_left.setVisibility(View.GONE);
                ig_left_guide.setVisibility(View.VISIBLE);

                ImageRequest leftRequest = new ImageRequest(leftPhoto.getUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        ig_left_guide.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ig_left_guide.setImageResource(R.drawable.loading);
                    }
                });
                GlobalContext.getInstance().getRequestQueue().add(leftRequest);

                uploadImgs.put("left", leftPhoto.getId());

                if (photo != null) {
                    btn_right.setVisibility(View.GONE);
                    ig_right_guide.setVisibility(View.VISIBLE);

                    ImageRequest rigthRequest = new ImageRequest(photo.getUrl(), new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            ig_right_guide.setImageBitmap(response);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ig_right_guide.setImageResource(R.drawable.loading);
                        }
                    });
                    GlobalContext.getInstance().getRequestQueue().add(rigthRequest);
                    uploadImgs.put("right", photo.getId());
                }

            }

        }
    }
    /**
     * Fetches the expert verification record and passes it to updateShopView only when code is 0.
     * A null parse result throws inside the try and is only printed, so the form stays as it was.
     */
    private void getShopData(int type) {
        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            PublicReq.request("https://api.appserver.example/v1/b/expert/get-expert-verify", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PersonResp respData = GsonHelper.parseObject(response, PersonResp.class);
                        if (respData.getCode() == 0) {
                            updateShopView(respData.getExpert());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Same endpoint as getShopData. With type 0 (a mode switch) the company field is cleared and
     * shows a grey hint unless a wheel choice is stored for per_type, and type is passed on so
     * updatePersonView adopts the server agency only for type 1.
     */
    private void getPersonData(final int type) {
        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            PublicReq.request("https://api.appserver.example/v1/b/expert/get-expert-verify", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PersonResp respData = GsonHelper.parseObject(response, PersonResp.class);
                        if (respData.getCode() == 0) {
                            if (type == 0) {
                                if (map.get(per_type) == null) {
                                    tv_company.setText("");
                                    tv_company.setHint("请选择旅行社");
                                    tv_company.setHintTextColor(Color.rgb(166, 166, 166));
                                }
                            }
                            updatePersonView(respData.getExpert(), type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Fetches the guide record and proceeds only on a parsed, successful response; the raw
     * response is also printed to standard output. Type 0 clears the agency field when map has no
     * choice for this mode, and type is forwarded to updateView.
     */
    private void getGuideData(final int type) {
        if (expert != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            PublicReq.request("https://api.appserver.example/v1/b/expert/get-guide-verify", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println(response);
                    try {
                        GuideResp respData = GsonHelper.parseObject(response, GuideResp.class);
                        if (respData != null && respData.isSuccess()) {
                            if (type == 0) {
                                if (map.get(per_type) == null) {
                                    tv_travel.setText("");
                                    tv_travel.setHint("请选择旅行社");
                                    tv_travel.setHintTextColor(Color.rgb(166, 166, 166));
                                }
                            }
                            updateView(respData.getGuide(), type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Handles IMAGE_CHOOSE broadcasts: only the first chosen path is used, compressed into a
     * cache-based file like request 1001 and sent to loadImages for the slot in isLeft. A receiver
     * registered without a handler runs on the main thread, so loadImages can touch views.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("IMAGE_CHOOSE")) {
                ArrayList<String> imagePaths = intent.getStringArrayListExtra("choose_data");
                if (imagePaths != null && !imagePaths.isEmpty() && imagePaths.size() > 0) {
                    String targetPath = GlobalContext.getInstance().getCacheDir() + BitmapUtils.toRegularHashCode(imagePaths.get(0)) + ".jpg";
                    BitmapUtils.compressBitmap(imagePaths.get(0), targetPath, 800.f);
                    loadImages(targetPath);
                }
            }
        }
    };
    /**
     * Hint shown when none of the guide, person or shop layouts is visible; initView binds it, and
     * every valid type choice hides it.
     */
    private RelativeLayout relativeHint;

    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps do not reach it; older versions use the two-argument call.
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

    /**
     * Unregisters the receiver from onCreate and sets stopThread, so a saving thread that has not
     * reached its check skips the work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        stopThread = true;
    }
}
