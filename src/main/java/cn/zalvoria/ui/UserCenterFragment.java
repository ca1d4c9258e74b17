/*
 * Shows the signed-in expert's own profile center: header with a blurred avatar background,
 * badges, introduction, specialty buttons, shared images, comments, a horizontal product strip and
 * a monthly service calendar. Data comes from the expert cached in WCache, then from several
 * PublicReq calls whose callbacks fill the views. Every request reads its id and access token from
 * the shared expert field and is skipped when that field is null, except the verification-code,
 * code-check and onClick binding paths, which read it directly. Product actions and the calendar
 * share state across callbacks: the selected product travels as a view tag, and fetched service
 * days pile up in loadedMonths. Account binding runs as a chain: send a code, check it, then set a
 * payment password.
 */
package cn.zalvoria.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.FastBlur;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CircleImageView;
import cn.zalvoria.app.widget.gridpasswordview.GridPasswordView;
import cn.zalvoria.base.BaseFragment;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.CommentResp;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ImageResp;
import cn.zalvoria.entity.OrderMonth;
import cn.zalvoria.entity.OrderPayResp;
import cn.zalvoria.entity.PersonProductListResp;
import cn.zalvoria.net.RespData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import cn.zalvoria.net.volley.toolbox.ListImageListener;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.user.CertActivity;
import cn.zalvoria.ui.user.OrderSetUpActivity;
import cn.zalvoria.ui.user.USettingActivity;
import cn.zalvoria.ui.user.UserCommentActivity;
import cn.zalvoria.ui.user.UserOriginalImgActivity;
import cn.zalvoria.ui.user.account.AccountMainActivity;
import cn.zalvoria.ui.user.adapter.CommentAdapter;
import cn.zalvoria.ui.user.adapter.ImageData;
import cn.zalvoria.ui.user.adapter.PersonProductAdapter;
import cn.zalvoria.ui.user.adapter.UShareAdapter;
import cn.zalvoria.ui.user.product.ProductMainActivity;

import com.zalsalia.customcal.CustomCalFragment;
import com.zalsalia.customcal.adapter.CustomCalGridAdapter;
import com.zalsalia.customcal.callback.CustomCalListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for every clickable view wired in initView. onClick dispatches
 * on the view id.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView. initView and the other lookups find their children
     * inside it.
     */
    private View view;
    private ImageButton ig_idcard, ig_guide;
    private ImageButton ig_cellphone, ig_email;
    private TextView account_binding;
    private CircleImageView cir_avatar;
    private Button btn_product_add, btn_setting,mBtnVerifyCode;
    private ImageView ig_back;
    private TextView tv_remark;
    private TextView username, tv_loc, tv_price, tv_title;
    private Button btn_spec_1, btn_spec_2, btn_spec_3, btn_spec_4, btn_spec_5;
    private CustomCalFragment customCalFragment;
    private ListView comment_list;
    private LinearLayout lay_comment, layoutMyShare;
    private Button btn_comment;
    private LinearLayout lay_tools;
    private RecyclerView mRecycler;
    private UShareAdapter uShareAdapter;
    /**
     * Expert read from WCache in onCreateView and again in onResume. Each request takes expert_id
     * and access_token from it, and the guarded requests do nothing while it is null.
     */
    private Expert expert = null;
    /**
     * Created in onCreateView before initView adds the five specialty buttons, so its index order
     * matches the specialty list index used in updateView.
     */
    private List<Button> btnSpecs = null;
    private CommentAdapter commentAdapter;
    /**
     * Sent as page_id by getShareImages. The code here only ever sets it to 1.
     */
    private int current_page = 1;
    /**
     * Produces a four-digit year, a hyphen and a two-digit month, the same shape onChangeMonth
     * builds by hand for the month request.
     */
    private final SimpleDateFormat formatterMM = new SimpleDateFormat("yyyy-MM");
    /**
     * Month the calendar last switched to, written by onChangeMonth and passed to getOrderMonth.
     */
    private String selectedMonth;
    private RecyclerView productList;
    private ImageView tv_tip;
    private LinearLayout lay_more;
    private TextView btn_cancel;
    private TextView btn_down, btn_del;
    private View backgroud;
    private PersonProductAdapter listAdapter;
    /**
     * Countdown started after a code is sent successfully. While it ticks, btn_clickable is false
     * and the code button cannot be clicked.
     */
    private TimeCount mTime;
    /**
     * Starts true, so the first opening of the binding dialog sends a code automatically.
     * TimeCount clears it while counting and restores it when done.
     */
    private boolean btn_clickable = true;
    protected OrderMonth oMo;
    /**
     * Service-day entries keyed by date string, merged from every month fetched so far. They are
     * handed to the calendar, so months already visited keep their markers when the user swipes
     * back.
     */
    private HashMap<String, Object> loadedMonths = new HashMap<>();
    /**
     * Kept as a field because checkVerifyCode closes this binding dialog once the code is
     * accepted.
     */
    private AlertDialog verify_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The expert is read before any request starts because each request needs its id and
        // token.
        view = inflater.inflate(R.layout.main_user, container, false);
        expert = WCache.getCacheExpert();
        // Registration happens on every view creation and is undone only in onDestroy.
        registerBoradcastReceiver();
        current_page = 1;
        // Must exist before initView runs, since initView adds the buttons to it.
        btnSpecs = new ArrayList<>();

        // The calendar first shows the current month, so that month's service days are requested
        // here.
        String date = formatterMM.format(new Date());
        getOrderMonth(date);
        initView();
        getExpertData();
        getCommentData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-reads the cached expert on each resume and repaints the header with it before the
            // fresh share and product data arrive.
            expert = WCache.getCacheExpert();
            updateView(expert);
            if (uShareAdapter != null) {
                // updateShareAdapter appends to an existing adapter. Clearing first makes the
                // reload replace the previous images instead of duplicating them.
                uShareAdapter.getImgDatas().clear();
            }
            getShareImages();
            getPersonProduct();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPersonProduct() {
        // Loads the expert's product list. On response code 0 the list goes to fillData; any other
        // code shows a data-error toast, and a transport failure shows a network-error toast.
        if (expert != null) {
            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            PublicReq.request("https://api.petservice.example/v1/b/expert/get-product-list",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            PersonProductListResp parseObject = GsonHelper.parseObject(response, PersonProductListResp.class);
                            if (parseObject.getCode() == 0) {
                                fillData(parseObject.getProduct());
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
    }

    /**
     * 填充数据
     */
    private void fillData(List<PersonProductListResp.PersonProductEntity> list) {
        // An existing adapter is emptied first and then refilled with addAll, so each refresh
        // replaces the product strip. The very first call builds the adapter from the list
        // instead.
        if (listAdapter != null) {
            listAdapter.clear();
        }
        // A null or empty list hides the strip and shows the tip image. Otherwise the reverse, so
        // the two views are never both visible after this call.
        if (list == null || list.size() == 0) {
            productList.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
        } else {
            productList.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);
        }
        if (listAdapter == null) {
            // The "more" callback opens the bottom action panel over a dimmed background, labels
            // the shelf button for the product's status, and stores the product as the tag on both
            // action buttons. The btn_del and btn_down branches of onClick read the product from
            // that tag.
            listAdapter = new PersonProductAdapter(getActivity(), list,
                    new PersonProductAdapter.OnMoreClickListener() {
                        @Override
                        public void onClick(View view, PersonProductListResp.PersonProductEntity entity) {
                            lay_more.setVisibility(View.VISIBLE);
                            backgroud.setVisibility(View.VISIBLE);
                            // Status "10" gets the take-down label; every other status gets the
                            // put-up label. The btn_down branch in onClick makes the same split
                            // when it picks which status to send.
                            if ("10".equals(entity.getStatus())) {
                                btn_down.setText("下架");
                            } else {
                                btn_down.setText("上架");
                            }
                            btn_del.setTag(entity);
                            btn_down.setTag(entity);
                        }
                    });
            productList.setAdapter(listAdapter);
        } else {
            listAdapter.addAll(list);
        }
    }

    /**
     * Listens on the host activity for the "UPDATE_ORDER_UP" action. Called from onCreateView and
     * paired with the unregister call in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("UPDATE_ORDER_UP");
        getActivity().registerReceiver(mUpdateOrderUpReceiver, myIntentFilter);
    }

    /**
     * On the broadcast, the service days are reloaded for the current month from formatterMM, not
     * for selectedMonth.
     */
    private BroadcastReceiver mUpdateOrderUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same action string the filter was built with.
            if (intent.getAction().equals("UPDATE_ORDER_UP")) {
                //更新服务时间
                getOrderMonth(formatterMM.format(new Date())); //默认当月
            }
        }
    };

    private void initCaldroid(HashMap<String, Object> extraData) {
        // The first call creates and attaches the calendar and installs its listener. Every later
        // call only pushes the accumulated loadedMonths into the existing calendar.
        if (customCalFragment == null) {
            customCalFragment = new CustomCalFragment();
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so the first month (0) becomes 1 for the calendar's
            // argument.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("fiveWeeksInCalendar", false);
            // The selected date and view are static on the grid adapter. Resetting them keeps a
            // selection left by an earlier calendar from being highlighted or un-highlighted here.
            CustomCalGridAdapter.setSelectedDate(null);
            CustomCalGridAdapter.setSelectedView(null);
            customCalFragment.setArguments(args);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            FragmentManager fragmentManager = getFragmentManager();
            // With no fragment manager the method returns before committing, so the calendar is
            // not attached this time.
            if (null == fragmentManager) return;
            FragmentTransaction t = fragmentManager
                    .beginTransaction();
            t.replace(R.id.calendar1, customCalFragment);
            // commitAllowingStateLoss lets the transaction run even if state has already been
            // saved, since this path runs from a network callback. The trade-off is that the
            // change may not be kept if state is later restored.
            t.commitAllowingStateLoss();
            // Setup listener
            customCalFragment.setCustomCalListener(new CustomCalListener() {

                @Override
                public void onSelectDate(Date date, View view) {
                    // Removes the highlight from the previously selected cell (marker hidden, text
                    // black) before highlighting the tapped one. Storing the new cell statically
                    // lets the next tap undo it the same way.
                    if (CustomCalGridAdapter.selected != null) {
                        CustomCalGridAdapter.selected.findViewById(R.id.calendar_iv).setVisibility(View.INVISIBLE);
                        ((TextView) CustomCalGridAdapter.selected.findViewById(R.id.calendar_tv)).setTextColor(Color.BLACK);
                    }
                    view.findViewById(R.id.calendar_iv).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.calendar_tv)).setTextColor(Color.WHITE);
                    CustomCalGridAdapter.setSelectedDate(date);
                    CustomCalGridAdapter.setSelectedView(view);
                }

                @Override
                public void onChangeMonth(int month, int year) {
                    // Zero-pads single-digit months: month 3 gives year + "-03", while month 11
                    // gives year + "-11". This matches the format formatterMM produces.
                    if (month < 10) {
                        selectedMonth = year + "-" + "0" + month;
                    } else {
                        selectedMonth = year + "-" + month;
                    }
                    // Pushes the data already collected before the new month's request returns, so
                    // visited months show their markers at once. getOrderMonth then adds the newly
                    // fetched month.
                    if (loadedMonths != null) {
                        customCalFragment.setExtraData(loadedMonths);
                    } else {
                        customCalFragment.setExtraData(extraData);
                    }
                    getOrderMonth(selectedMonth);
                }
            });
        } else {
            // Calendar already exists: only its data is refreshed, with every month merged so far.
            customCalFragment.setExtraData(loadedMonths);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates; this fragment adds nothing of its own to the saved state.
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        // Looks up each child of the inflated root and registers this fragment as the click
        // handler. Must run after btnSpecs is created and before any callback touches these views.
        ig_idcard = (ImageButton) view.findViewById(R.id.ig_idcard);
        ig_guide = (ImageButton) view.findViewById(R.id.ig_guide);
        ig_cellphone = (ImageButton) view.findViewById(R.id.ig_cellphone);
        ig_email = (ImageButton) view.findViewById(R.id.ig_email);
        account_binding = (TextView) view.findViewById(R.id.account_binding);
        account_binding.setOnClickListener(this);
        cir_avatar = (CircleImageView) view.findViewById(R.id.cir_avatar);
        btn_product_add = (Button) view.findViewById(R.id.btn_product_add);
        btn_product_add.setOnClickListener(this);
        btn_setting = (Button) view.findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(this);
        ig_back = (ImageView) view.findViewById(R.id.ig_back);
        tv_remark = (TextView) view.findViewById(R.id.tv_remark);
        // The tag holds the expanded flag: false means collapsed. The tv_remark branch in onClick
        // flips it.
        tv_remark.setTag(false);
        tv_remark.setOnClickListener(this);
        username = (TextView) view.findViewById(R.id.username);
        tv_loc = (TextView) view.findViewById(R.id.tv_loc);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        btn_spec_1 = (Button) view.findViewById(R.id.btn_1);
        btn_spec_2 = (Button) view.findViewById(R.id.btn_2);
        btn_spec_3 = (Button) view.findViewById(R.id.btn_3);
        btn_spec_4 = (Button) view.findViewById(R.id.btn_4);
        btn_spec_5 = (Button) view.findViewById(R.id.btn_5);
        // The order added here is the order updateView fills: specialty 0 goes to btn_1, and so on
        // up to btn_5.
        btnSpecs.add(btn_spec_1);
        btnSpecs.add(btn_spec_2);
        btnSpecs.add(btn_spec_3);
        btnSpecs.add(btn_spec_4);
        btnSpecs.add(btn_spec_5);

        comment_list = (ListView) view.findViewById(R.id.comment_list);
        lay_comment = (LinearLayout) view.findViewById(R.id.lay_comment);
        layoutMyShare = (LinearLayout) view.findViewById(R.id.layout_my_share);
        btn_comment = (Button) view.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);
        lay_tools = (LinearLayout) view.findViewById(R.id.lay_tools);
        lay_tools.setOnClickListener(this);
        // The badge icons, cell phone, email, guide and service-time button all report to onClick.
        // The badges lead to the certification screen.
        view.findViewById(R.id.ig_idcard).setOnClickListener(this);
        view.findViewById(R.id.ig_cellphone).setOnClickListener(this);
        view.findViewById(R.id.ig_email).setOnClickListener(this);
        view.findViewById(R.id.ig_guide).setOnClickListener(this);
        view.findViewById(R.id.btn_order_set).setOnClickListener(this);

        // Shared images are laid out in a two-column vertical staggered grid.
        StaggeredGridLayoutManager mLayoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(mLayoutManager);
        tv_tip = (ImageView) view.findViewById(R.id.tv_tip);
        lay_more = (LinearLayout) view.findViewById(R.id.lay_more);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_down = (TextView) view.findViewById(R.id.btn_down);
        btn_del = (TextView) view.findViewById(R.id.btn_del);
        backgroud = view.findViewById(R.id.backgroud);
        backgroud.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_down.setOnClickListener(this);
        btn_del.setOnClickListener(this);

        productList = (RecyclerView) view.findViewById(R.id.product_list);
        // Products scroll in one horizontal row.
        productList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    }

    /**
     * Maps an image id to its full info. The share click handler only receives an ImageData tag
     * and looks the original url up here. put overwrites an id that is loaded again.
     */
    private Map<Integer, ImageResp.ImgInfo> shareImageInfos = new HashMap<>();

    private void updateShareAdapter(List<ImageResp.ImgInfo> imageInfos) {
        // A null or empty list changes nothing. Otherwise each info is indexed by id and turned
        // into a network thumbnail entry.
        if (imageInfos != null && !imageInfos.isEmpty()) {
            List<ImageData> datas = new ArrayList<>();
            for (ImageResp.ImgInfo info : imageInfos) {
                shareImageInfos.put(info.getImage_id(), info);
                ImageData data = ImageData.getNetworkImageAndId(info.getImage_id(), info.getThumb_url());
                datas.add(data);
            }
            if (uShareAdapter == null) {
                // Built once. A click reads the ImageData from the view tag and, only for network
                // images, opens the original-image screen with that image's full url.
                uShareAdapter = new UShareAdapter(getActivity(), datas, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (obj != null) {
                            ImageData imgData = (ImageData) obj;
                            if (imgData.getType() == ImageData.IMAGE_NETWORK) {
                                Integer tid = imgData.getImage_id();
                                ImageResp.ImgInfo imgInfo = shareImageInfos.get(tid);
                                startActivity(UserOriginalImgActivity.newIntent(imgInfo.getImage_url(), 2));
                            }
                        }
                    }
                });
                mRecycler.setAdapter(uShareAdapter);
            } else {
                // Later loads append to the existing adapter. onResume clears it beforehand so the
                // result is a replacement.
                uShareAdapter.addImageDatas(datas);
                uShareAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getShareImages() {
        // Requests the share images for the current page. The section is shown only when the call
        // succeeds with at least one image; an empty success or a failure hides it.
        if (expert != null) {
            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("page_id", String.valueOf(current_page));  //todo 分页

            PublicReq.request("https://api.petservice.example/v1/b/expert/get-expert-share-images",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Prints the raw response to standard output.
                            System.out.println("getShareImages:" + response);
                            ImageResp respData = GsonHelper.parseObject(response, ImageResp.class);
                            // If parsing yields null, the section's visibility is left as it was
                            // and no toast appears.
                            if (respData != null) {
                                if (respData.isSuccess()) {
                                    if (respData.getImages() != null && respData.getImages().size() > 0) {
                                        layoutMyShare.setVisibility(View.VISIBLE);
                                        updateShareAdapter(respData.getImages());
                                    } else {
                                        layoutMyShare.setVisibility(View.GONE);
                                    }
                                } else {
                                    layoutMyShare.setVisibility(View.GONE);
                                    ToastUtil.showError(respData.getMsg());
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

    private void updateView(Expert et) {
        // A null expert leaves every view unchanged.
        if (et != null) {
            // Only a check_expert value of "20" shows the four badge icons; any other or blank
            // value hides all four.
            if (StringUtil.isNotBlank(et.getCheck_expert()) && "20".equals(et.getCheck_expert())) {
                ig_guide.setVisibility(View.VISIBLE);
                ig_idcard.setVisibility(View.VISIBLE);
                ig_cellphone.setVisibility(View.VISIBLE);
                ig_email.setVisibility(View.VISIBLE);
            } else {
                ig_guide.setVisibility(View.GONE);
                ig_idcard.setVisibility(View.GONE);
                ig_cellphone.setVisibility(View.GONE);
                ig_email.setVisibility(View.GONE);
            }
            if (StringUtil.isNotBlank(et.getExpert_icon())) {
                cir_avatar.setTag(et.getExpert_icon());
                // The same icon url is loaded twice. The shared image loader fills the round
                // avatar, and a separate ImageRequest fetches a bitmap for the blurred header.
                ListImageListener imageListener = new ListImageListener(cir_avatar,
                        R.drawable.userimage, R.drawable.userimage, et.getExpert_icon());
                GlobalContext.getInstance().getImageLoader().get(et.getExpert_icon(), imageListener);
                // Passing 0 for both maximum sizes asks Volley to decode without downscaling.
                // RGB_565 uses two bytes per pixel instead of four.
                ImageRequest imageRequest = new ImageRequest(
                        et.getExpert_icon(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // The full bitmap is set first so the view draws it. The drawing
                                // cache then captures it at view size, and that capture is what
                                // gets blurred and put back.
                                ig_back.setImageBitmap(response);
                                ig_back.setDrawingCacheEnabled(true);
                                Bitmap bt = ig_back.getDrawingCache();
                                blur(bt, ig_back);
                                ig_back.setDrawingCacheEnabled(false);
                            }
                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On load failure the header shows the loading drawable instead of a
                        // blurred image.
                        ig_back.setImageResource(R.drawable.bannerloading);
                    }
                });
                GlobalContext.getInstance().getRequestQueue().add(imageRequest);
            } else {
                // With no icon url the avatar shows the default user image, and the header
                // background is left as it was.
                cir_avatar.setImageResource(R.drawable.userimage);
            }
            username.setText(et.getExpert_name());
            // Builds the area text from the province and city ids. A blank result hides the
            // location line instead of showing it empty.
            String address = WCache.getShowArea(et.getProvince_id(), et.getCity_id(), "");
            if (StringUtil.isNotBlank(address)) {
                tv_loc.setText(address);
                tv_loc.setVisibility(View.VISIBLE);
            } else {
                tv_loc.setVisibility(View.GONE);
            }
            tv_price.setText(et.getPrice());
            // The title comes from a format string resource, filled with the expert's name.
            String dec = mContext.getString(R.string.user_me_dec);
            tv_title.setText(String.format(dec, et.getExpert_name()));
            tv_remark.setText(et.getExpert_introduce());
            // The first es buttons receive specialty texts and the rest are hidden. With 3
            // specialties, buttons 0 to 2 show and 3 to 4 hide; past 5, the extras are not shown.
            // A null or empty list leaves the buttons as they were.
            if (et.getExpert_specialty() != null && !et.getExpert_specialty().isEmpty()) {
                int bs = btnSpecs.size();
                int es = et.getExpert_specialty().size();
                for (int i = 0; i < bs; i++) {
                    Button btn = btnSpecs.get(i);
                    if (i < es) {
                        String sp = et.getExpert_specialty().get(i);
                        btn.setText(sp);
                        btn.setVisibility(View.VISIBLE);
                    } else {
                        btn.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /*根据年月查询服务时间表*/
    private void getOrderMonth(String date) {
        // Requests one month's service days, with date in year-month form. A failed or unparsable
        // response is ignored silently; only a transport error shows a toast.
        if (expert != null) {
            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("month", date);
            PublicReq.request("https://api.petservice.example/v1/b/service-date/get-service-month",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            OrderMonth orderMonth = GsonHelper.parseObject(response, OrderMonth.class);
                            if ((orderMonth != null) && (orderMonth.isSuccess())) {
                                HashMap<String, Object> extraData = new HashMap<String, Object>();
                                // Each returned day is keyed by its date string, both in this
                                // month's map and in loadedMonths. Entries there are only added or
                                // overwritten, never removed.
                                if (orderMonth != null && (orderMonth.getMonth() != null) && (!orderMonth.getMonth().isEmpty())) {
                                    List<OrderMonth.Month> months = orderMonth.getMonth();
                                    for (OrderMonth.Month m : months) {
                                        extraData.put(m.getDate(), m);
                                    }
                                    loadedMonths.putAll(extraData);
                                    // initCaldroid is reached even when the month has no entries,
                                    // so the calendar is still created on the first successful
                                    // response.
                                    initCaldroid(extraData);
                                } else {
                                    initCaldroid(extraData);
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

    /*获取个人中心展示资料*/
    private void getExpertData() {
        // Requests the expert's personal info. On success it repaints the header and saves the
        // result as JSON under "expert_data".
        if (expert != null) {
            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            PublicReq.request("https://api.petservice.example/v1/b/expert/get-expert-personal-info",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            RespData respData = GsonHelper.parseObject(response, RespData.class);
                            if (respData != null) {
                                if (respData.isSuccess()) {
                                    // The expert payload is serialized back to JSON and parsed
                                    // again to turn the generic parsed object into an Expert.
                                    Expert et = GsonHelper.parseObject(GsonHelper.toJson(respData.getExpert()), Expert.class);
                                    if (et != null) {
                                        updateView(et);
                                        // Carries over the cached expert's access token before
                                        // saving. The field expert itself is not replaced here;
                                        // onResume re-reads the cache.
                                        et.setAccess_token(expert.getAccess_token());
                                        SPUtils.put("expert_data", GsonHelper.toJson(et));
                                    } else {
                                        ToastUtil.showError(R.string.network_data_error);
                                    }
                                } else {
                                    ToastUtil.showError(respData.getMsg());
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

    private void notifyCommentAdapter(List<CommentResp.Comment> comments) {
        // Null or empty comments hide the whole comment section.
        if (comments != null && !comments.isEmpty()) {
            // The adapter is built only when none exists yet; a call with an adapter in place does
            // not hand it the new list.
            if (commentAdapter == null) {
                commentAdapter = new CommentAdapter(mContext, R.layout.user_comment_item, comments);
                comment_list.setAdapter(commentAdapter);
            }
            // The "all comments" button appears only when more than two comments came back: 3
            // shows it, 2 hides it.
            if (comments.size() > 2) {
                btn_comment.setVisibility(View.VISIBLE);
            } else {
                btn_comment.setVisibility(View.GONE);
            }
            lay_comment.setVisibility(View.VISIBLE);
        } else {
            lay_comment.setVisibility(View.GONE);
        }
    }

    private void getCommentData() {
        // Always asks for the first page of comments and passes whatever comes back to
        // notifyCommentAdapter.
        if (expert != null) {
            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("page_id", "1");

            PublicReq.request("https://api.petservice.example/v1/b/expert/get-expert-comment",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            CommentResp respData = GsonHelper.parseObject(response, CommentResp.class);
                            if (respData != null) {
                                if (respData.isSuccess()) {
                                    notifyCommentAdapter(respData.getComment());
                                } else {
                                    ToastUtil.showError(respData.getMsg());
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

    @Override
    public void onClick(View v) {
        // A generic confirm dialog is built on every click. Only the btn_del and btn_down branches
        // fill in its texts, wire its buttons and show it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ok, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.title);
        TextView tv_msg = (TextView) dialogView.findViewById(R.id.msg);
        dialog.setView(dialogView, 0, 0, 0, 0);
        switch (v.getId()) {
            case R.id.btn_comment: //全部评论
                startActivity(UserCommentActivity.newIntent());
                break;
            case R.id.btn_cancel: //下架取消
            // Tapping the dimmed background closes the product action panel the same way the
            // cancel button does.
            case R.id.backgroud: //下架取消
                lay_more.setVisibility(View.GONE);
                backgroud.setVisibility(View.GONE);
                break;
            case R.id.account_binding:
                // An expert whose getPassord is true goes straight to the account screen.
                // Otherwise the binding dialog opens to verify the phone and then set a payment
                // password.
                if (expert.getPassord()) {
                    startActivity(AccountMainActivity.newIntent());
                    return;
                }
                View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.dialog_binding, null);
                verify_dialog = new AlertDialog.Builder(getActivity()).create();
                verify_dialog.setView(view, 0, 0, 0, 0);
                verify_dialog.show();
                // Outside touches do not close the dialog, so the code entry is dismissed only
                // through its cancel button or by a successful check.
                verify_dialog.setCanceledOnTouchOutside(false);
                TextView phone_num = (TextView) view.findViewById(R.id.phone_num);
                phone_num.setText("已发送至手机号" + expert.getExpert_account());
                final EditText et_num = (EditText) view.findViewById(R.id.et_num);
                // The field is repointed to the newly inflated button. A countdown that is still
                // running writes to this field, so the new button shows the countdown from its
                // next tick.
                mBtnVerifyCode = (Button) view.findViewById(R.id.get_vercode);
                // While a countdown runs, reopening the dialog does not send another code
                // automatically.
                if (btn_clickable) {
                    getVerifyCode();
                }
                mBtnVerifyCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getVerifyCode();
                    }
                });

                view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verify_dialog.cancel();
                    }
                });

                view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank entry is rejected locally with a toast. Any other text is sent
                        // to checkVerifyCode.
                        if (StringUtil.isNotBlank(et_num.getText().toString())) {
                            checkVerifyCode(et_num.getText().toString());
                        } else {
                            ToastUtil.showError("请输入验证码");
                        }
                    }
                });
                break;
            case R.id.btn_setting: //个人设置
                startActivity(USettingActivity.newIntent());
                break;
            case R.id.lay_tools: //证件认证
            case R.id.ig_guide: //证件认证
            case R.id.ig_idcard:  //证件认证
            case R.id.ig_cellphone: //证件认证
            case R.id.ig_email: //证件认证
                startActivity(CertActivity.newIntent());
                break;
            case R.id.tv_remark: //个人简介展开/缩短
                // Toggles between 999 lines, effectively the full text, and 4 lines, and records
                // the new state in the tag.
                boolean flag = (boolean) tv_remark.getTag();
                if (flag == false) {
                    tv_remark.setMaxLines(999);
                    tv_remark.setTag(true);
                } else {
                    tv_remark.setMaxLines(4);
                    tv_remark.setTag(false);
                }
                break;
            case R.id.btn_product_add: //添加产品
                startActivity(ProductMainActivity.newIntent("0"));
                break;
            case R.id.btn_order_set: //服务时间设置
                startActivity(OrderSetUpActivity.newIntent());
                break;
            case R.id.btn_del: //删除产品
                // The product comes from the tag set by the more-click callback in fillData.
                final PersonProductListResp.PersonProductEntity entityDel = (PersonProductListResp.PersonProductEntity) v.getTag();

                tv_title.setText("提示");
                tv_msg.setText("是否删除产品？");
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        lay_more.setVisibility(View.GONE);
                        backgroud.setVisibility(View.GONE);
                    }
                });
                dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expert != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("expert_id", expert.getId().toString());
                            params.put("access_token", expert.getAccess_token());
                            params.put("pro_id", entityDel.getPro_id());
                            // Deletion goes through the same status-change request as the shelf
                            // toggle, with status "30".
                            params.put("status", "30");

                            PublicReq.request("https://api.petservice.example/v1/b/expert/change-product-status",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            RespData parseObject = GsonHelper.parseObject(response, RespData.class);
                                            if (parseObject.isSuccess()) {
                                                ToastUtil.showMes(parseObject.getMsg());
                                            } else {
                                                ToastUtil.showError(parseObject.getMsg());
                                            }
                                            // Whether or not the server reports success, the
                                            // product is dropped locally, the panel closes, and
                                            // getPersonProduct reloads the strip. fillData then
                                            // replaces the list with the server's version.
                                            listAdapter.del(entityDel);
                                            dialog.cancel();
                                            lay_more.setVisibility(View.GONE);
                                            backgroud.setVisibility(View.GONE);
                                            getPersonProduct();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            ToastUtil.showError(R.string.network_error);
                                            dialog.cancel();
                                            // On a transport error the dialog and panel close, but
                                            // the product stays in the list.
                                            lay_more.setVisibility(View.GONE);
                                            backgroud.setVisibility(View.GONE);
                                        }
                                    }, params);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.btn_down: //下架产品
                final PersonProductListResp.PersonProductEntity entityDown = (PersonProductListResp.PersonProductEntity) v.getTag();
                // A product with status "5" is refused with an under-review toast, and the panel
                // closes without opening the dialog.
                if ("5".equals(entityDown.getStatus())) {
                    ToastUtil.showError("产品正在审核");
                    lay_more.setVisibility(View.GONE);
                    backgroud.setVisibility(View.GONE);
                    return;
                }
                tv_title.setText("提示");
                // The prompt follows the same split as the button label: status "10" asks to take
                // the product down, anything else asks to put it up.
                if ("10".equals(entityDown.getStatus())) {
                    tv_msg.setText("是否下架产品？");
                } else {
                    tv_msg.setText("是否上架产品？");
                }
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        lay_more.setVisibility(View.GONE);
                        backgroud.setVisibility(View.GONE);
                    }
                });
                dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expert != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("expert_id", expert.getId().toString());
                            params.put("access_token", expert.getAccess_token());
                            params.put("pro_id", entityDown.getPro_id());
                            // Status "10" sends "20". Any other status sends "10".
                            if ("10".equals(entityDown.getStatus())) {
                                params.put("status", "20");
                            } else {
                                params.put("status", "10");
                            }

                            PublicReq.request("https://api.petservice.example/v1/b/expert/change-product-status",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            RespData parseObject = GsonHelper.parseObject(response, RespData.class);
                                            if (parseObject.isSuccess()) {
                                                ToastUtil.showMes(parseObject.getMsg());
                                            } else {
                                                ToastUtil.showError(parseObject.getMsg());
                                            }
                                            dialog.cancel();
                                            lay_more.setVisibility(View.GONE);
                                            backgroud.setVisibility(View.GONE);
                                            // After any response the panel closes and the product
                                            // list is reloaded, so the label follows the server's
                                            // status.
                                            getPersonProduct();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            ToastUtil.showError(R.string.network_error);
                                            dialog.cancel();
                                            lay_more.setVisibility(View.GONE);
                                            backgroud.setVisibility(View.GONE);
                                        }
                                    }, params);
                        }
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void blur(Bitmap bkg, ImageView view) {
        // Draws the bitmap into an overlay one eighth the size of the view, then blurs it in
        // place. For example, a 1080 by 480 view gives a 135 by 60 overlay. A radius of 2 there
        // spreads over about 16 screen pixels once the view stretches it back.
        if (bkg != null) {
            float scaleFactor = 8;
            float radius = 2;
            // An unmeasured view (width or height 0) returns early, leaving the unblurred bitmap
            // in the view.
            if ((view.getMeasuredWidth() <= 0) || (view.getMeasuredHeight() <= 0)) {
                return;
            }
            Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                    (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            // Translate followed by scale maps a bitmap point (x, y) to ((x - left) / 8, (y - top)
            // / 8), offsetting the drawing by the view's position in its parent.
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            // Bitmap filtering smooths the eightfold downscale instead of dropping pixels.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bkg, 0, 0, paint);

            // The third argument lets FastBlur work on the overlay itself, and the returned bitmap
            // becomes the view's image.
            overlay = FastBlur.doBlur(overlay, (int) radius, true);
            view.setImageBitmap(overlay);
        }
    }

    /*获取验证码*/
    private void getVerifyCode() {
        // Asks the server to send a code to the expert's account. The progress indicator covers
        // the request, and only a successful reply starts the countdown.
        Map<String, String> params = new HashMap<>();
        params.put("expert_account", expert.getExpert_account());

        showProgress();
        PublicReq.request("https://api.petservice.example/v1/b/expert/send-verification-code",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        RespData respData = GsonHelper.parseObject(response, RespData.class);
                        if (respData != null) {
                            if (respData.isSuccess()) {
                                setDownTimerStart();
                            } else {
                                ToastUtil.showError(respData.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        ToastUtil.showError(R.string.network_error);
                    }
                }, params);

    }

    private void checkVerifyCode(String code) {
        // Sends the typed code with the expert's id and token. On success the binding dialog
        // closes and a password-entry dialog opens; on failure a wrong-code toast asks for a new
        // entry.
        Map<String, String> params = new HashMap<>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        params.put("verification_code", code);

        showProgress();
        PublicReq.request("https://api.petservice.example/v1/b/expert/check-verification-code",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        RespData respData = GsonHelper.parseObject(response, RespData.class);
                        if (respData != null) {
                            if (respData.isSuccess()) {
                                verify_dialog.cancel();
                                View check_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_pas, null);
                                final AlertDialog check_dialog = new AlertDialog.Builder(getActivity()).create();
                                check_dialog.setView(check_view, 0, 0, 0, 0);
                                check_dialog.show();
                                GridPasswordView passwordView = (GridPasswordView) check_view.findViewById(R.id.passwordView);
                                ((TextView) check_view.findViewById(R.id.title)).setText("设置余额支付密码");
                                check_view.findViewById(R.id.hint).setVisibility(View.GONE);
                                // Only completed input matters: onInputFinish closes the dialog
                                // and passes the password to setPassword, and partial changes are
                                // ignored.
                                passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

                                    @Override
                                    public void onTextChanged(String psw) {
                                    }

                                    //输入完成之后
                                    @Override
                                    public void onInputFinish(String psw) {
                                        check_dialog.cancel();
                                        setPassword(psw);
                                    }
                                });

                            } else {
                                ToastUtil.showError("验证码错误,请重新输入");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        ToastUtil.showError(R.string.network_error);
                    }
                }, params);
    }

    private void setPassword(String psw) {
        // Sends the chosen payment password. On success it opens the account screen; a server
        // failure shows its message, and an unparsable reply shows a data-error toast.
        if (expert != null) {
            Map<String, String> params = new HashMap<>();
            params.put("expert_id", expert.getId().toString());
            params.put("access_token", expert.getAccess_token());
            params.put("payment_password", psw);

            PublicReq.request("https://api.petservice.example/v1/b/expert/edit-payment-password",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            OrderPayResp respData = GsonHelper.parseObject(response, OrderPayResp.class);
                            if (respData != null) {
                                if (respData.isSuccess()) {
                                    startActivity(AccountMainActivity.newIntent());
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
                    }, params);
        }
    }

    private void setDownTimerStart() {
        // 60000 ms in total with a 1000 ms interval gives about sixty ticks, one per second,
        // before onFinish.
        mTime = new TimeCount(60000, 1000); // 创建

        mTime.start();
    }

    /**
     * Inner class, so its callbacks update the fragment's current code button and btn_clickable
     * directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        // 计时完毕时触发
        @Override
        public void onFinish() {
            // Re-enables the code button with its resend text and normal background, and sets
            // btn_clickable back to true so the next dialog opening sends a code again.
            mBtnVerifyCode.setText(R.string.reset_verify_code);
            mBtnVerifyCode.setBackgroundResource(R.drawable.verify_normal);
            mBtnVerifyCode.setClickable(true);
            btn_clickable = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button and shows the seconds left. Integer division turns
            // 59500 ms into "(59)" ahead of the resend text.
            mBtnVerifyCode.setBackgroundResource(R.drawable.verify_press);
            mBtnVerifyCode.setClickable(false);
            String tip = "重新获取";
            mBtnVerifyCode.setText("(" + millisUntilFinished / 1000 + ")" + tip);
            btn_clickable = false;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView through the same host activity.
        getActivity().unregisterReceiver(mUpdateOrderUpReceiver);
    }
}
