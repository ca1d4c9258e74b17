/*
 * Lets an expert edit the products shown in their shop: a recommend tab lists the currently
 * recommended products, and six category tabs list the expert's products so each one can be
 * recommended or unrecommended, with package products grouped per scenic id. Edits collect in
 * local state (remmProducts, pro_id, packageIds, delPackageProducts) and reach the server only
 * when save is pressed. Save sends the queued package deletions, re-fetches the recommend list,
 * merges it with the local edits and posts the result before finishing. Category responses are
 * cached in SharedPreferences per tab and paged through pagerUtill for pull-up loading. A floating
 * button opens a small menu leading to ShopScenicActivity or ShopPersonActivity.
 */
package cn.zalvoria.ui.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.listener.IDialogProtocol;
import cn.zalvoria.app.util.DialogManager;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PagerUtill;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.app.widget.CustomDialog;
import cn.zalvoria.app.widget.FloatingActionButton;
import cn.zalvoria.app.widget.RefreshLayout;
import cn.zalvoria.app.widget.stickygridheaders.StickyGridHeadersGridView;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.PackageNum;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.Resp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopCommodityDecAdapter;
import cn.zalvoria.ui.shop.adapter.ShopCommodityRemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFragmentActivity extends BaseFragmentActivity implements View.OnClickListener, IDialogProtocol {

    /**
     * Load mode passed to getRecommProduct, getCateProduct and fillData. In fillData, TYPE_CHANGE
     * rebinds an existing category adapter to the grid. In getRecommProduct, it triggers
     * saveDecData once the merge is done; the save button uses this mode.
     */
    private static final int TYPE_CHANGE = 0;
    /**
     * TYPE_LOAD is a plain reload: getCateProduct empties the category adapter before refilling
     * it. The same value is also the message code the pull-up worker thread sends to handler.
     */
    private static final int TYPE_LOAD = 1;

    /**
     * Tab buttons; onClick maps each one to a cate id: recommend -1, food 1, stay 2, entertainment
     * 3, shopping 4, travel 5, play 6.
     */
    private Button btn_recomm;
    private Button btn_entertainment;
    private Button btn_play;
    /**
     * Underline views under the tabs. clearCurrrentStyle hides all seven and then shows the active
     * one: line1 recommend, line2 entertainment, line3 play, line4 food, line5 shopping, line6
     * stay, line7 travel.
     */
    protected TextView btn_line3;
    protected TextView btn_line4;
    private Button btn_food;

    private Button btn_stay;
    protected TextView btn_line6;
    private Button btn_shopping;
    protected TextView btn_line5;
    protected TextView btn_line1;
    protected TextView btn_line7;
    protected TextView btn_line2;
    private Button btn_travel;
    private ImageView imageView;
    /**
     * The floating button opens and closes a menu made of btn_person and btn_scenic over the
     * backgroud overlay; the overlay's visibility is what records whether the menu is open.
     */
    private FloatingActionButton fab;
    private TextView btn_person;
    private TextView btn_scenic;
    private View backgroud;
    /**
     * Holds the last fetched list, sorted by scenic id, for paging. It is created by the first
     * successful getRecommProduct or getCateProduct response and reset by each later one, so it
     * holds whichever tab loaded last.
     */
    private PagerUtill<ProductResp.Product> pagerUtill;

    private StickyGridHeadersGridView grid_view;

    /**
     * Empty-state text, shown in place of swipe_container whenever the list for the active tab is
     * empty.
     */
    private TextView tv_tip;
    /**
     * Grid adapter for the recommend tab; it is created once, from a copy of remmProducts, on the
     * first non-empty recommend render.
     */
    private ShopCommodityRemAdapter shopCommodityRemAdapter;
    /**
     * Grid adapter for the category tabs. It is created on the first non-empty category load and
     * then reused for every category, with setCate switching it between tabs.
     */
    private ShopCommodityDecAdapter shopCommodityDecAdapter;


    private RefreshLayout swipe_container;
    /**
     * Package ids deleted in the recommend tab during this session. They are queued here for the
     * delete request, which only delPackage sends, on save.
     */
    private List<String> packageIds;
    /**
     * 1-based page of pagerUtill being shown. It resets to 1 on a tab switch or pull-down refresh,
     * and handler advances it on each pull-up.
     */
    private int current_page = 1;
    /**
     * Cached account whose id and token go into every request. When it is null, every request
     * method returns without sending anything.
     */
    private Expert expert = null;
    /**
     * Active tab id: "-1" for recommend, "1" to "6" for categories. It selects the request
     * category, and it is also the SharedPreferences key under which each category's raw response
     * is cached.
     */
    private String cate = "-1";

    /**
     * Stays true until the first successful recommend response. Only that response seeds
     * remmProducts and pro_id from the server; later responses are merged into the local edits
     * instead.
     */
    private boolean isFrist = true;

    private static final int DIALOG_CANCEL_REMM = 20001;
    private static final int DIALOG_EXIT = 20002;
    /**
     * Set just before the cancel-recommend dialog is shown, and read back in onNegativeBtnClick,
     * which takes the product from this view's tag.
     */
    private View fv;// 点击取消按钮的视图
    /**
     * This is the list saveDecData posts, so every recommend, cancel and package delete in either
     * tab has to update it.
     */
    private List<ProductResp.Product> remmProducts = new ArrayList<>();//所有推荐产品信息
    /**
     * Package products deleted this session. getRecommProduct checks this list so that a package
     * the user deleted is not added back when the server list still contains it.
     */
    private List<ProductResp.Product> delPackageProducts = new ArrayList<>();
    /**
     * Ids of the currently recommended products, kept alongside remmProducts and handed to
     * ShopCommodityDecAdapter's constructor.
     */
    private List<String> pro_id;

    /**
     * 1 means the recommend tab is still to be opened on the next resume; any other value opens the
     * entertainment tab on resume.
     */
    private int type = 1;

    /**
     * Builds the launch intent with type 1, so the first onResume opens the recommend tab.
     */
    public static Intent newIntent() {
        Intent intent = new Intent(GlobalContext.getInstance(), ShopFragmentActivity.class);
        intent.putExtra("type", 1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_edit);
        expert = WCache.getCacheExpert();
        current_page = 1;
        packageIds = new ArrayList<>();
        pro_id = new ArrayList<>();
        // Defaults to 1 when the extra is absent, so the recommend tab opens first either way.
        type = getIntent().getIntExtra("type", 1);
        // Per-tab cache of raw category responses: getCateProduct writes it and clearCurrrentStyle
        // reads it back.
        sharedPreferences = getSharedPreferences("edit_shop", Context.MODE_PRIVATE);
        registerBoradcastReceiver();
        initView();
        // Starts the first recommend fetch. onResume then clicks the recommend tab, which fetches
        // again; isFrist ensures that only the first successful response seeds the local lists.
        getRecommProduct(1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A resume with type 1 (the first after launch, or after the group editor asked for the
        // recommend tab) lands on recommend. type becomes 2, so returning from another screen
        // reopens the entertainment tab.
        if (type != 1) {
            // performClick goes through onClick and togglePage, so each resume restyles the tab
            // and reloads its data, not just the selection.
            btn_entertainment.performClick();
        } else {
            btn_recomm.performClick();
            type = 2;
        }

    }

    /**
     * Binds the views and listeners. It must run before any response or tab click arrives, since
     * those touch the grid, the tabs and swipe_container.
     */
    private void initView() {
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        swipe_container = (RefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
        swipe_container.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipe_container.setSize(SwipeRefreshLayout.DEFAULT);

        btn_recomm = (Button) findViewById(R.id.btn_recomm);
        btn_recomm.setVisibility(View.VISIBLE);
        btn_food = (Button) findViewById(R.id.btn_food);
        btn_stay = (Button) findViewById(R.id.btn_stay);
        btn_shopping = (Button) findViewById(R.id.btn_shopping);
        btn_play = (Button) findViewById(R.id.btn_play);

        btn_entertainment = (Button) findViewById(R.id.btn_entertainment);
        btn_travel = (Button) findViewById(R.id.btn_travel);

        btn_line1 = (TextView) findViewById(R.id.btn_line1);
        btn_line2 = (TextView) findViewById(R.id.btn_line2);
        btn_line3 = (TextView) findViewById(R.id.btn_line3);
        btn_line4 = (TextView) findViewById(R.id.btn_line4);
        btn_line5 = (TextView) findViewById(R.id.btn_line5);
        btn_line6 = (TextView) findViewById(R.id.btn_line6);
        btn_line7 = (TextView) findViewById(R.id.btn_line7);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        btn_person = (TextView) findViewById(R.id.btn_person);
        btn_person.setOnClickListener(this);
        btn_scenic = (TextView) findViewById(R.id.btn_scenic);
        btn_scenic.setOnClickListener(this);

        backgroud = findViewById(R.id.backgroud);
        backgroud.setOnClickListener(this);

        btn_recomm.setOnClickListener(this);
        btn_entertainment.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_food.setOnClickListener(this);
        btn_stay.setOnClickListener(this);
        btn_shopping.setOnClickListener(this);
        btn_travel.setOnClickListener(this);

        tv_tip = (TextView) findViewById(R.id.tv_tip);

        imageView = (ImageView) findViewById(R.id.img_down);
        imageView.setVisibility(View.GONE);

        grid_view = (StickyGridHeadersGridView) findViewById(R.id.sticky_gridView);
        grid_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //绑定事件
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts at page 1. isRefresh blocks pull-up loading until
                // the request's response or error listener clears it.
                current_page = 1;
                isRefresh = true;
                // On the recommend tab the whole recommend list is fetched again with TYPE_LOAD,
                // so nothing is saved.
                if (cate.equals("-1")) {
                    getRecommProduct(TYPE_LOAD);
                } else {
                    // The category grid is first reset to page 1 of the paged list, and
                    // getCateProduct then replaces it with fresh server data.
                    shopCommodityDecAdapter.setData(pagerUtill.getEntity(current_page));
                    getCateProduct(TYPE_LOAD);
                }
            }
        });


        swipe_container.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void setFooterView(boolean isLoading) {

            }

            @Override
            public void onLoad() {
                // A pull-up is ignored while a load or a refresh is running; in that case the else
                // branch only stops the footer spinner.
                if (!isLoading && !isRefresh) {
                    // The worker thread waits one second and then posts TYPE_LOAD. The page change
                    // then runs in handler on the main thread, where views may be touched.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                isLoading = true;
                                Thread.sleep(1000);
                                handler.sendEmptyMessage(TYPE_LOAD);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    swipe_container.setLoading(false);
                }
            }
        });
    }

    /**
     * Shows one page of products for the active tab. The recommend tab ignores list and always
     * renders remmProducts; category tabs render list. The parameter type shadows the field of the
     * same name and only decides whether an existing category adapter is rebound to the grid.
     */
    public void fillData(List<ProductResp.Product> list, int type) {
        swipe_container.setLoading(false);//结束进度条
        if (cate.equals("-1")) {//获取推荐产品
            if (remmProducts == null || remmProducts.size() == 0) {
                tv_tip.setVisibility(View.VISIBLE);
                swipe_container.setVisibility(View.GONE);
            } else {
                tv_tip.setVisibility(View.GONE);
                swipe_container.setVisibility(View.VISIBLE);
                if (shopCommodityRemAdapter == null) {
                    // The adapter receives a new list rather than remmProducts itself, so the two
                    // are separate lists and every change has to be applied to both, as
                    // onNegativeBtnClick does.
                    List<ProductResp.Product> list2 = new ArrayList<>();
                    list2.addAll(remmProducts);
                    shopCommodityRemAdapter = new ShopCommodityRemAdapter(getApplicationContext(), list2, cate, this, delPackageListener);
                    shopCommodityRemAdapter.setOnClickListener(new ShopCommodityDecAdapter.OnDecOperClickListener() {
                        @Override
                        public void onClick(View v, String cate) {
                            // 点击取消按钮
                            fv = v;
                            // The removal waits for the user to confirm in the dialog;
                            // onNegativeBtnClick does the actual work.
                            dialog(DIALOG_CANCEL_REMM);
                        }
                    });
                    grid_view.setAdapter(shopCommodityRemAdapter);
                } else {
                    // With an existing adapter, it is rebound (the grid may hold the category
                    // adapter) and remmProducts is appended. getRecommProduct clears this adapter
                    // before calling here, so a fresh fetch does not append to old rows.
                    grid_view.setAdapter(shopCommodityRemAdapter);
                    shopCommodityRemAdapter.addProducts(remmProducts);
                    shopCommodityRemAdapter.notifyDataSetChanged();
                }
            }
        } else {  // 获取分类产品
            if (list == null || list.size() == 0) {
                tv_tip.setVisibility(View.VISIBLE);
                swipe_container.setVisibility(View.GONE);
            } else {
                tv_tip.setVisibility(View.GONE);
                swipe_container.setVisibility(View.VISIBLE);
                if (shopCommodityDecAdapter == null) {
                    // Created with the first non-empty category list; later category loads reuse
                    // it through setCate and addProducts.
                    shopCommodityDecAdapter = new ShopCommodityDecAdapter(getApplicationContext(), list, cate, this, pro_id);
                    shopCommodityDecAdapter.setId("0");
                    shopCommodityDecAdapter.setOnClickListener(new ShopCommodityDecAdapter.OnDecOperClickListener() {
                        @Override
                        public void onClick(View v, String cate) {
                            // Each row button carries its product as its tag. A cate of "-1" here
                            // selects the cancel-recommend branch, and any other value selects the
                            // recommend branch.
                            ProductResp.Product product = (ProductResp.Product) v.getTag();
                            if (cate.equals("-1")) {
                                //取消推荐：
                                //1,移除推荐项
                                //2，更新界面
                                int pos = -1;
                                // The loop keeps the last index with a matching pro_id, so at most
                                // that one entry is removed.
                                for (int i = 0; i < remmProducts.size(); i++) {
                                    if (remmProducts.get(i).getPro_id().equals(product.getPro_id())) {
                                        pos = i;
                                    }
                                }
                                if (pos != -1) {
                                    remmProducts.remove(pos);
                                }
                                // pro_id holds strings, so remove(Object) drops the first equal id
                                // rather than an index.
                                pro_id.remove(product.getPro_id());
                                shopCommodityDecAdapter.notifyDataSetChanged();
                                ((TextView) v).setText("推荐商品");
                                shopCommodityDecAdapter.cancelRemmProduct(product);
                            } else {
                                // Recommending appends to the end of remmProducts, so the product
                                // is saved after the existing recommendations, since saveDecData
                                // posts in list order.
                                remmProducts.add(product);
                                pro_id.add(product.getPro_id());
                                shopCommodityDecAdapter.notifyDataSetChanged();
                                ((TextView) v).setText("取消推荐");
                                shopCommodityDecAdapter.remmProduct(product);
                            }
                            // The recommend adapter only gets a notify here; its own rows are not
                            // changed, and it may not exist yet if the recommend list was empty.
                            if (shopCommodityRemAdapter != null) {
                                shopCommodityRemAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Package group clicks go through groupClickListener, which checks the
                    // server's package limit before opening the editor.
                    shopCommodityDecAdapter.setOnGroupClickListener(groupClickListener);
                    shopCommodityDecAdapter.setOnDelClickListener(new ShopCommodityDecAdapter.OnDelClickListener() {
                        @Override
                        public void onClick(String pro_id, int pos) {

                            // The deleted product is also dropped from the recommendation lists,
                            // so saving does not post it.
                            ShopFragmentActivity.this.pro_id.remove(pro_id);
                            for (int i = 0; i < remmProducts.size(); i++) {
                                if (remmProducts.get(i).getPro_id().equals(pro_id)) {
                                    remmProducts.remove(i);
                                }
                            }
                            if (shopCommodityRemAdapter != null) {
                                shopCommodityRemAdapter.notifyDataSetChanged();
                            }
                            // A product count of exactly 1 from the adapter is treated as empty:
                            // the tip replaces the grid.
                            if (shopCommodityDecAdapter.getProCount() == 1) {
                                ShopFragmentActivity.this.tv_tip.setVisibility(View.VISIBLE);
                                ShopFragmentActivity.this.swipe_container.setVisibility(View.GONE);
                            } else {
                                ShopFragmentActivity.this.tv_tip.setVisibility(View.GONE);
                                ShopFragmentActivity.this.swipe_container.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    grid_view.setAdapter(shopCommodityDecAdapter);
                } else {
                    // The adapter is rebound only for TYPE_CHANGE. A pull-up page arrives as
                    // TYPE_LOAD and keeps the grid's current adapter while its rows are appended.
                    if (type == TYPE_CHANGE) {
                        grid_view.setAdapter(shopCommodityDecAdapter);
                    }
                    // setCate and setId are applied again because one adapter serves all six
                    // categories.
                    shopCommodityDecAdapter.setCate(cate);
                    shopCommodityDecAdapter.setId("0");
                    shopCommodityDecAdapter.addProducts(list);

                }

            }
        }
    }

    /**
     * Handles every click registered in initView: back, save, the overlay, the seven tab buttons,
     * the floating button and its two menu entries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back asks for confirmation first; edits are only sent by save, so leaving here
                // discards them.
                dialog(DIALOG_EXIT);
                break;
            case R.id.backgroud://背景圆形点击事件
                btn_person.clearAnimation();
                btn_scenic.clearAnimation();
                // Closing the menu: the fab turns back from -135 to 0 degrees around its centre,
                // while both menu buttons slide away and fade out over 300 ms.
                Animation rotateAnimation2 = new RotateAnimation(-135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation2.setDuration(400);
                rotateAnimation2.setFillAfter(true);
                fab.startAnimation(rotateAnimation2);
                // The scenic button moves 500 px right and 150 px down, and the person button 150
                // px each way; both sets share the same fade animation.
                Animation traAnimation1 = new TranslateAnimation(0, 500, 0, 150);
                Animation traAnimation2 = new TranslateAnimation(0, 150, 0, 150);
                Animation alphaAnimation1 = new AlphaAnimation(1F, 0);
                alphaAnimation1.setDuration(300);

                AnimationSet animationSet1 = new AnimationSet(true);

                animationSet1.addAnimation(traAnimation1);
                animationSet1.addAnimation(alphaAnimation1);

                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.addAnimation(traAnimation2);
                animationSet2.addAnimation(alphaAnimation1);


                traAnimation1.setDuration(300);
                traAnimation1.setFillAfter(true);
                traAnimation2.setDuration(300);
                traAnimation2.setFillAfter(true);
                btn_scenic.setAnimation(animationSet1);
                btn_person.setAnimation(animationSet2);
                // The views are hidden only when the slide ends, so the exit animation stays
                // visible. Clearing first drops the end state that fillAfter would otherwise keep.
                traAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        btn_person.clearAnimation();
                        btn_scenic.clearAnimation();
                        backgroud.setVisibility(View.GONE);
                        btn_person.setVisibility(View.GONE);
                        btn_scenic.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.btn_save://保存
                // Save: the queued package deletions go out first. A TYPE_CHANGE recommend fetch
                // then merges the server and local lists and posts them through saveDecData, which
                // finishes the activity on any response.
                delPackage();
                getRecommProduct(TYPE_CHANGE);
                break;
            case R.id.btn_recomm:
                // page is declared in this case and reused by the later cases, which share the
                // switch's scope.
                String page = "-1";
                togglePage(page);
                break;
            case R.id.btn_entertainment:
                page = "3";
                togglePage(page);
                break;
            case R.id.btn_play:
                page = "6";
                togglePage(page);
                break;
            case R.id.btn_food:
                page = "1";
                togglePage(page);
                break;
            case R.id.btn_shopping:
                page = "4";
                togglePage(page);
                break;
            case R.id.btn_stay:
                page = "2";
                togglePage(page);
                break;
            case R.id.btn_travel:
                page = "5";
                togglePage(page);
                break;
            case R.id.fab:
                // The overlay's visibility decides whether this tap opens or closes the menu.
                if (backgroud.getVisibility() == View.GONE) {
                    btn_person.clearAnimation();
                    btn_scenic.clearAnimation();
                    // Opening: the fab turns to -135 degrees, the overlay and buttons become
                    // visible, and the buttons slide in from offsets of 500/150 px and 100/150 px
                    // while fading in over 300 ms.
                    Animation rotateAnimation = new RotateAnimation(0, -135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(300);
                    rotateAnimation.setFillAfter(true);
                    fab.startAnimation(rotateAnimation);
                    backgroud.setVisibility(View.VISIBLE);
                    btn_person.setVisibility(View.VISIBLE);
                    btn_scenic.setVisibility(View.VISIBLE);
                    traAnimation1 = new TranslateAnimation(500, 0, 150, 0);
                    traAnimation2 = new TranslateAnimation(100, 0, 150, 0);
                    alphaAnimation1 = new AlphaAnimation(0, 1);
                    alphaAnimation1.setDuration(300);
                    animationSet1 = new AnimationSet(true);
                    animationSet1.addAnimation(traAnimation1);
                    animationSet1.addAnimation(alphaAnimation1);

                    animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(traAnimation2);
                    animationSet2.addAnimation(alphaAnimation1);
                    traAnimation1.setDuration(300);
                    traAnimation1.setFillAfter(true);
                    traAnimation2.setDuration(300);
                    traAnimation2.setFillAfter(true);
                    btn_scenic.setAnimation(animationSet1);
                    btn_person.setAnimation(animationSet2);
                } else {
                    // Closing works like the backgroud case, but the views are hidden when the fab
                    // rotation ends rather than when the slide ends.
                    btn_person.clearAnimation();
                    btn_scenic.clearAnimation();
                    Animation rotateAnimation = new RotateAnimation(-135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(300);
                    rotateAnimation.setFillAfter(true);
                    fab.startAnimation(rotateAnimation);
                    traAnimation1 = new TranslateAnimation(0, 500, 0, 150);
                    traAnimation2 = new TranslateAnimation(0, 150, 0, 150);
                    alphaAnimation1 = new AlphaAnimation(1, 0);
                    alphaAnimation1.setDuration(300);
                    animationSet1 = new AnimationSet(true);
                    animationSet1.addAnimation(traAnimation1);
                    animationSet1.addAnimation(alphaAnimation1);

                    animationSet2 = new AnimationSet(true);
                    animationSet2.addAnimation(traAnimation2);
                    animationSet2.addAnimation(alphaAnimation1);


                    traAnimation1.setDuration(300);
                    traAnimation1.setFillAfter(true);
                    traAnimation2.setDuration(300);
                    traAnimation2.setFillAfter(true);
                    btn_scenic.setAnimation(animationSet1);
                    btn_person.setAnimation(animationSet2);
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            btn_person.clearAnimation();
                            btn_scenic.clearAnimation();
                            backgroud.setVisibility(View.GONE);
                            btn_person.setVisibility(View.GONE);
                            btn_scenic.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case R.id.btn_scenic:

                // Choosing a menu entry collapses the menu at once, with no slide, before the
                // scenic screen starts.
                Animation rotateAnimation1 = new RotateAnimation(-135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation1.setDuration(400);
                rotateAnimation1.setFillAfter(true);
                fab.startAnimation(rotateAnimation1);
                btn_person.clearAnimation();
                btn_scenic.clearAnimation();
                backgroud.setVisibility(View.GONE);
                btn_person.setVisibility(View.GONE);
                btn_scenic.setVisibility(View.GONE);
                startActivity(ShopScenicActivity.newIntent());

                break;
            case R.id.btn_person:
                // Same collapse as btn_scenic, followed by the person screen.
                Animation rotateAnimation = new RotateAnimation(-135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(400);
                rotateAnimation.setFillAfter(true);
                fab.startAnimation(rotateAnimation);
                btn_person.clearAnimation();
                btn_scenic.clearAnimation();
                backgroud.setVisibility(View.GONE);
                btn_person.setVisibility(View.GONE);
                btn_scenic.setVisibility(View.GONE);
                startActivity(ShopPersonActivity.newIntent());
                break;
        }
    }

    private ShopCommodityDecAdapter.OnGroupClickListener groupClickListener = new ShopCommodityDecAdapter.OnGroupClickListener() {
        @Override
        public void onClick(View v, final int id, final String name) {
            // Before opening the package editor for a scenic id, asks the server how many packages
            // that id already has. At 4 or more an error toast is shown instead. A reply that does
            // not parse does nothing, and without an account nothing is sent.
            if (expert != null) {
                String url = "https://api.shop-service.example/v1/b/package/get-package-num";
                Map<String, String> map = new HashMap<>();
                map.put("expert_id", expert.getId().toString());
                map.put("access_token", expert.getAccess_token());
                // The scenic id is sent as its decimal string, for example 12 becomes "12".
                map.put("scenic_id", id + "");
                PublicReq.request(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PackageNum num = GsonHelper.parseObject(response, PackageNum.class);
                        if (num != null) {
                            if (num.getPackageNum() >= 4) {
                                ToastUtil.showError("同一景区最多有4个打包产品哦～～");
                            } else {
                                // Opened for a result: onActivityResult moves back to the
                                // recommend tab when the editor returns SHOP_GROUP with
                                // SHOP_GROUP_CODE 1.
                                startActivityForResult(ShopGroupActivity.newIntent(id, name, "0"), ShopGroupActivity.SHOP_GROUP);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showError(R.string.network_error);
                    }
                }, map);
            }

        }
    };
    private ShopCommodityRemAdapter.delPackage delPackageListener = new ShopCommodityRemAdapter.delPackage() {
        @Override
        public void onClick(String id, int pos, int size) {
            // Deleting a package in the recommend tab: the row is removed from the adapter and
            // from remmProducts, the product is remembered in delPackageProducts, and its id is
            // queued in packageIds for delPackage. pos has to index remmProducts the same way it
            // indexes the adapter rows.
            if (shopCommodityRemAdapter != null) {
                shopCommodityRemAdapter.cancelRemmProduct(pos);
                // The product is read before the removal, because remove(int) shifts every later
                // entry down by one.
                ProductResp.Product product = remmProducts.get(pos);
                delPackageProducts.add(product);
                remmProducts.remove(pos);
                packageIds.add(id);
            }
        }
    };

    private void dialog(int dialogId) {
        CustomDialog.Builder mBuilder;
        // Both dialogs pass the "no" text as the positive button and the "yes" text as the
        // negative one, so the confirming action is handled in onNegativeBtnClick. The dialog id
        // goes into create so that callback can tell which dialog was answered.
        if (dialogId == DIALOG_EXIT) {
            mBuilder = createDialogBuilder(this,
                    getString(R.string.button_text_tips),
                    "返回之后，将取消所有操作",
                    getString(R.string.button_text_no),
                    getString(R.string.button_text_yes));
            CustomDialog mDialog = mBuilder.create(dialogId);
            mDialog.show();
        } else if (dialogId == DIALOG_CANCEL_REMM) {
            mBuilder = createDialogBuilder(this,
                    getString(R.string.button_text_tips),
                    "确认取消推荐？",
                    getString(R.string.button_text_no),
                    getString(R.string.button_text_yes));
            CustomDialog mDialog = mBuilder.create(dialogId);
            mDialog.show();
        }
    }

    private void togglePage(String page) {
        // cate is set before restyling, because clearCurrrentStyle and the fetches it starts both
        // read it.
        this.cate = page;
        clearCurrrentStyle(cate);

    }

    private SharedPreferences sharedPreferences;

    private void clearCurrrentStyle(String page) {
        // Resets every tab to grey (0x9b9b9b) with its underline hidden, returns to page 1 and
        // empties the category adapter. It then highlights the chosen tab, shows its underline and
        // loads its data.
        btn_recomm.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
        btn_food.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
        btn_stay.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
        btn_shopping.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
        btn_entertainment.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
        btn_play.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
        btn_travel.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
        current_page = 1;
        btn_line1.setVisibility(View.GONE);
        btn_line2.setVisibility(View.GONE);
        btn_line3.setVisibility(View.GONE);
        btn_line4.setVisibility(View.GONE);
        btn_line5.setVisibility(View.GONE);
        btn_line6.setVisibility(View.GONE);
        btn_line7.setVisibility(View.GONE);

        if (shopCommodityDecAdapter != null) {
            shopCommodityDecAdapter.clear();
        }
        // Category tabs use the SharedPreferences cache when it holds text, so revisiting a tab
        // shows the last successful response without a request. Pull-down refresh is what fetches
        // fresh data.
        switch (page) {
            case "-1":
                btn_recomm.setTextColor(getResources().getColor(R.color.btn_bg));
                btn_recomm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                getRecommProduct(TYPE_LOAD);//获取推荐产品
                btn_line1.setVisibility(View.VISIBLE);
                break;
            case "3":
                String enter;
                btn_entertainment.setTextColor(getResources().getColor(R.color.btn_bg));
                btn_entertainment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                // If the cache holds text but pagerUtill does not exist yet, or the text does not
                // parse, neither the cache nor the network fills the grid on this visit.
                if (sharedPreferences != null) {
                    enter = sharedPreferences.getString(cate, "");
                    if (StringUtil.isNotBlank(enter)) {
                        ProductResp resp = GsonHelper.parseObject(enter, ProductResp.class);
                        if (pagerUtill != null && resp != null) {
                            List<ProductResp.Product> list = resp.getProduct();
                            // Moves any later product with a smaller scenic id to position i and
                            // shifts the rest right, so the list ends in ascending scenic id
                            // order, with equal ids keeping their order. Example: ids 3,1,2 become
                            // 1,3,2 at i=0, then 1,2,3 at i=1.
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = i; j < list.size(); j++) {
                                    if (list.get(i).getScenic_id() > list.get(j).getScenic_id()) {
                                        ProductResp.Product product = list.get(j);
                                        list.remove(j);
                                        list.add(i, product);
                                    }
                                }
                            }
                            // pagerUtill is reset with the cached list, so pull-up paging on this
                            // tab continues through this data.
                            pagerUtill.clear();
                            pagerUtill.setEntity(list);
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                        }
                    } else {
                        getCateProduct(TYPE_LOAD);//获取分类产品
                    }
                } else {
                    getCateProduct(TYPE_LOAD);//获取分类产品
                }
                btn_line2.setVisibility(View.VISIBLE);
                break;
            case "6":
                String play;
                btn_play.setTextColor(getResources().getColor(R.color.btn_bg));
                btn_play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                // Same cache-or-fetch flow as the entertainment case, keyed by "6".
                if (sharedPreferences != null) {
                    play = sharedPreferences.getString(cate, "");

                    if (StringUtil.isNotBlank(play)) {
                        ProductResp resp = GsonHelper.parseObject(play, ProductResp.class);
                        if (pagerUtill != null && resp != null) {
                            List<ProductResp.Product> list = resp.getProduct();
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = i; j < list.size(); j++) {
                                    if (list.get(i).getScenic_id() > list.get(j).getScenic_id()) {
                                        ProductResp.Product product = list.get(j);
                                        list.remove(j);
                                        list.add(i, product);
                                    }
                                }
                            }
                            pagerUtill.clear();
                            pagerUtill.setEntity(list);
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                        }
                    } else {
                        getCateProduct(TYPE_LOAD);//获取分类产品
                    }
                } else {
                    getCateProduct(TYPE_LOAD);//获取分类产品
                }
                btn_line3.setVisibility(View.VISIBLE);
                break;
            case "1":
                String food;
                btn_food.setTextColor(getResources().getColor(R.color.btn_bg));
                btn_food.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                // Same cache-or-fetch flow as the entertainment case, keyed by "1".
                if (sharedPreferences != null) {
                    food = sharedPreferences.getString(cate, "");
                    if (StringUtil.isNotBlank(food)) {
                        ProductResp resp = GsonHelper.parseObject(food, ProductResp.class);
                        if (pagerUtill != null && resp != null) {
                            List<ProductResp.Product> list = resp.getProduct();
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = i; j < list.size(); j++) {
                                    if (list.get(i).getScenic_id() > list.get(j).getScenic_id()) {
                                        ProductResp.Product product = list.get(j);
                                        list.remove(j);
                                        list.add(i, product);
                                    }
                                }
                            }
                            pagerUtill.clear();
                            pagerUtill.setEntity(list);
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                        }
                    } else {
                        getCateProduct(TYPE_LOAD);//获取分类产品
                    }
                } else {
                    getCateProduct(TYPE_LOAD);//获取分类产品
                }
                btn_line4.setVisibility(View.VISIBLE);
                break;
            case "4":
                String shopping;
                btn_shopping.setTextColor(getResources().getColor(R.color.btn_bg));
                btn_shopping.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                // Same cache-or-fetch flow as the entertainment case, keyed by "4".
                if (sharedPreferences != null) {
                    shopping = sharedPreferences.getString(cate, "");
                    if (StringUtil.isNotBlank(shopping)) {
                        ProductResp resp = GsonHelper.parseObject(shopping, ProductResp.class);
                        if (pagerUtill != null && resp != null) {
                            List<ProductResp.Product> list = resp.getProduct();
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = i; j < list.size(); j++) {
                                    if (list.get(i).getScenic_id() > list.get(j).getScenic_id()) {
                                        ProductResp.Product product = list.get(j);
                                        list.remove(j);
                                        list.add(i, product);
                                    }
                                }
                            }
                            pagerUtill.clear();
                            pagerUtill.setEntity(list);
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                        }
                    } else {
                        getCateProduct(TYPE_LOAD);//获取分类产品
                    }
                } else {
                    getCateProduct(TYPE_LOAD);//获取分类产品
                }
                btn_line5.setVisibility(View.VISIBLE);
                break;
            case "2":
                String stay = null;
                btn_stay.setTextColor(getResources().getColor(R.color.btn_bg));
                btn_stay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                // Same cache-or-fetch flow as the entertainment case, keyed by "2".
                if (sharedPreferences != null) {
                    stay = sharedPreferences.getString(cate, "");
                    if (StringUtil.isNotBlank(stay)) {
                        ProductResp resp = GsonHelper.parseObject(stay, ProductResp.class);
                        if (pagerUtill != null && resp != null) {
                            List<ProductResp.Product> list = resp.getProduct();
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = i; j < list.size(); j++) {
                                    if (list.get(i).getScenic_id() > list.get(j).getScenic_id()) {
                                        ProductResp.Product product = list.get(j);
                                        list.remove(j);
                                        list.add(i, product);
                                    }
                                }
                            }
                            pagerUtill.clear();
                            pagerUtill.setEntity(list);
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                        }
                    } else {
                        getCateProduct(TYPE_LOAD);//获取分类产品
                    }
                } else {
                    getCateProduct(TYPE_LOAD);//获取分类产品

                }
                btn_line6.setVisibility(View.VISIBLE);
                break;
            case "5":
                String travel;
                btn_travel.setTextColor(getResources().getColor(R.color.btn_bg));
                btn_travel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                // Same cache-or-fetch flow as the entertainment case, keyed by "5".
                if (sharedPreferences != null) {
                    travel = sharedPreferences.getString(cate, "");
                    if (StringUtil.isNotBlank(travel)) {
                        ProductResp resp = GsonHelper.parseObject(travel, ProductResp.class);
                        if (pagerUtill != null && resp != null) {
                            List<ProductResp.Product> list = resp.getProduct();
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = i; j < list.size(); j++) {
                                    if (list.get(i).getScenic_id() > list.get(j).getScenic_id()) {
                                        ProductResp.Product product = list.get(j);
                                        list.remove(j);
                                        list.add(i, product);
                                    }
                                }
                            }
                            pagerUtill.clear();
                            pagerUtill.setEntity(list);
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                        }
                    } else {
                        getCateProduct(TYPE_LOAD);//获取分类产品
                    }
                } else {
                    getCateProduct(TYPE_LOAD);//获取分类产品
                }
                btn_line7.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void delPackage() {

        // Sends all package ids queued by delPackageListener in one request. If the queue is empty
        // or there is no cached account, nothing is sent.
        if (packageIds != null && !packageIds.isEmpty()) {
            Expert expert = WCache.getCacheExpert();
            if (expert != null) {
                String url = "https://api.shop-service.example/v1/b/package/delete-package";
                Map<String, String> map = new HashMap<>();
                map.put("expert_id", expert.getId().toString());
                map.put("access_token", expert.getAccess_token());
                // Package ids are sent as "package_id[i]" in the order the user removed them. Only
                // ids queued through delPackageListener are included.
                for (int i = 0; i < packageIds.size(); i++) {
                    map.put("package_id[" + i + "]", packageIds.get(i));
                }
                // The reply is used only for its message toast. The save click calls
                // getRecommProduct right after this, without waiting for this response.
                PublicReq.request(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Resp resp = GsonHelper.parseObject(response, Resp.class);
                        if (resp != null) {
                            ToastUtil.showMes(resp.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, map);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches on resultCode rather than requestCode: any result equal to SHOP_GROUP that
        // carries SHOP_GROUP_CODE 1 switches to the recommend tab and reloads it.
        if (resultCode == ShopGroupActivity.SHOP_GROUP && data.getIntExtra(ShopGroupActivity.SHOP_GROUP_CODE, 0) == 1) {
            cate = "-1";
            clearCurrrentStyle(cate);
            // onResume runs next: it must keep the recommend tab, not open entertainment.
            type = 1;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void registerBoradcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("IMAGE_DEC_CHOOSE");
    }

    private void saveDecData() {
        // Flattens remmProducts into parallel lists for the save request. Example: for A
        // (package), B, C (package) in that order, proId is A,B,C, scenic_pos holds their three
        // scenic ids, and packgePos is 0,2, the positions of the packages in the list.
        List<Integer> packgePos = new ArrayList<>();
        List<String> proId = new ArrayList<>();
        List<String> scenic_pos = new ArrayList<>();

        if (remmProducts.size() > 0) {
            for (int i = 0; i < remmProducts.size(); i++) {
                proId.add(remmProducts.get(i).getPro_id());
                scenic_pos.add(remmProducts.get(i).getScenic_id() + "");
                if (remmProducts.get(i).isIs_package()) {
                    packgePos.add(i);
                }
            }

        }
        // Called even when remmProducts is empty; in that case only the account fields are posted.
        saveDecProduct("https://api.shop-service.example/v1/b/expert-product/save-recommend-product", proId, packgePos, scenic_pos);
    }


    /**
     * 显示成功信息
     */
    private void onSuccessTip() {
        ToastUtil.showMes("修改成功");
        // Announces the change with an UPDATE_PRODUCT_DATA broadcast and then closes the editor.
        Intent mIntent = new Intent("UPDATE_PRODUCT_DATA");
        sendBroadcast(mIntent);
        finish();
    }

    private void saveDecProduct(String url, List<String> strs, List<Integer> list, List<String> scenic_pos) {
        // Encodes each list as indexed form keys, such as pro_id[0] and pro_id[1]; a null or empty
        // list adds no keys. Any response counts as success and finishes the activity; only a
        // network error keeps the user on this screen.
        if (expert != null) {
            Map<String, String> map = new HashMap<>();
            map.put("expert_id", expert.getId().toString());
            map.put("access_token", expert.getAccess_token());
            if (strs != null && !strs.isEmpty()) {
                // The index restarts at 0 for each list, so pro_id[i] and scenic_id[i] refer to
                // the same product.
                int i = 0;
                for (String str : strs) {
                    map.put("pro_id[" + i + "]", str);
                    i++;
                }
            }
            if (scenic_pos != null && !scenic_pos.isEmpty()) {
                int i = 0;
                for (String str : scenic_pos) {
                    map.put("scenic_id[" + i + "]", str);
                    i++;
                }
            }
            if (list != null && !list.isEmpty()) {
                int i = 0;
                for (Integer integer : list) {
                    map.put("pack_position[" + i + "]", integer + "");
                    i++;
                }
            }

            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ShopFragmentActivity.this.onSuccessTip();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showError(R.string.network_error);
                }
            }, map);
        }
    }

    /**
     * 获取推荐产品
     */
    private void getRecommProduct(final int type) {
        // Fetches the recommend list and merges it with this session's local edits before showing
        // it. With TYPE_CHANGE the merged list is then saved. If there is no cached account,
        // nothing happens.
        if (expert != null) {
            String url = "https://api.shop-service.example/v1/b/expert-product/get-recommend-product";
            Map<String, String> map = new HashMap<>();
            map.put("expert_id", expert.getId().toString());
            map.put("access_token", expert.getAccess_token());
            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Clearing isRefresh here lets pull-up loading start again; the error
                    // listener clears it too.
                    isRefresh = false;
                    ProductResp respData = GsonHelper.parseObject(response, ProductResp.class);
                    if (swipe_container != null) {
                        swipe_container.setRefreshing(false);
                    }

                    if (respData != null) {
                        if (respData.isSuccess()) {
                            List<ProductResp.Product> products = respData.getProduct();
                            // The recommend adapter is emptied here so that fillData's addProducts
                            // starts from the merged list.
                            if (shopCommodityRemAdapter != null) {
                                shopCommodityRemAdapter.clear();
                            }
                            // Same in-place ascending sort by scenic id as in clearCurrrentStyle.
                            for (int i = 0; i < products.size(); i++) {
                                for (int j = i; j < products.size(); j++) {
                                    if (products.get(i).getScenic_id() > products.get(j).getScenic_id()) {
                                        ProductResp.Product product = products.get(j);
                                        products.remove(j);
                                        products.add(i, product);
                                    }
                                }
                            }



                            if (isFrist) {//判断是否第一次进入页面

                                // Only the first successful response copies the server list into
                                // remmProducts and pro_id; later merges leave pro_id as it is.
                                remmProducts.addAll(products);

                                for (ProductResp.Product pro : products) {
                                    pro_id.add(pro.getPro_id());
                                }
                                isFrist = false;
                            }


                            //将网络产品的删除状态同步到本地推荐产品，并移除本地已删除的产品
                            for (int i = 0; i < products.size(); i++) {
                                for (int j = 0; j < remmProducts.size(); j++) {
                                    if (products.get(i).getPro_id().equals(remmProducts.get(j).getPro_id())) {
                                        // Matching is by pro_id; a local product missing from the
                                        // server list keeps its previous flag.
                                        remmProducts.get(j).setIs_delete(products.get(i).isIs_delete());
                                    }
                                }
                            }
                            List<Integer> integers = new ArrayList<>();

                            //获取本地打包产品
                            List<ProductResp.Product> packages = new ArrayList<>();
                            List<ProductResp.Product> numlist = new ArrayList<>();
                            // packages is collected before the deleted entries are removed, so a
                            // package flagged as deleted still counts as present and is not added
                            // back below.
                            for (ProductResp.Product product : remmProducts) {
                                if (product.isIs_package()) {
                                    packages.add(product);
                                }
                            }
                            for (int i = 0; i < remmProducts.size(); i++) {
                                if (remmProducts.get(i).isIs_delete()) {
                                    numlist.add(remmProducts.get(i));
                                }
                            }
                            // The deleted entries are collected first and removed afterwards, so
                            // the scan above sees every entry. remove(Object) finds each entry by
                            // equals.
                            for (int i = 0; i < numlist.size(); i++) {
                                remmProducts.remove(numlist.get(i));
                            }
                            //获取网络打包产品
                            boolean isAdd = false;
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).isIs_package()) {
                                    // A server package is queued for adding only when no local
                                    // package and no package deleted this session has the same
                                    // pro_id. Example: local packages {P1}, deleted {P2}, server
                                    // packages P1, P2, P3 at indices 0, 4, 7; only index 7 is
                                    // queued.
                                    isAdd = false;

                                    if (packages.size() > 0) {//本地是否已经有打包产品
                                        for (int j = 0; j < packages.size(); j++) {
                                            if (products.get(i).getPro_id().equals(packages.get(j).getPro_id())) {//判断网络产品是否与本地产品一样
                                                isAdd = true;//为true说明本地存在同ID的打包产品
                                            }
                                        }

                                        for (int z = 0; z < delPackageProducts.size(); z++) {
                                            if (products.get(i).getPro_id().equals(delPackageProducts.get(z).getPro_id())) {
                                                isAdd = true;
                                            }
                                        }
                                        //如果为false时，说明本地打包产品与网络打包产品不一样
                                        if (!isAdd) {
                                            integers.add(i);
                                        }
                                    } else {
                                        if (delPackageProducts.size() > 0) {
                                            boolean isDeleted = false;
                                            for (int z = 0; z < delPackageProducts.size(); z++) {
                                                if (products.get(i).getPro_id().equals(delPackageProducts.get(z).getPro_id())) {
                                                    isDeleted = true;
                                                }
                                            }
                                            if (!isDeleted) {
                                                integers.add(i);
                                            }
                                        } else {
                                            integers.add(i);
                                        }
                                    }

                                }
                            }
                            if (integers.size() > 0) {
                                for (Integer integer : integers) {
                                    // Each queued package is inserted at the front, so they end up
                                    // in reverse server order: indices 2 then 5 leave products[5]
                                    // first and products[2] second.
                                    remmProducts.add(0, products.get(integer));
                                }
                            }

                            // pagerUtill receives the sorted server list, while the recommend grid
                            // itself renders the merged remmProducts in fillData.
                            if (pagerUtill != null) {
                                pagerUtill.clear();
                                pagerUtill.setEntity(products);
                            } else {
                                pagerUtill = new PagerUtill<>(products);
                            }
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                            // 获取数据之后保存数据
                            if (type == TYPE_CHANGE) {
                                // Saving after the merge means the posted list also includes any
                                // newly found server packages.
                                saveDecData();
                            }
                        } else {
                            // A failure response shows the server's message. A reply that does not
                            // parse only stops the spinner.
                            ToastUtil.showError(respData.getMsg());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing isRefresh on error as well keeps pull-up loading from staying
                    // blocked.
                    isRefresh = false;
                    if (swipe_container != null) {
                        swipe_container.setRefreshing(false);
                    }
                    ToastUtil.showError(R.string.network_error);
                }
            }, map);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void getCateProduct(final int loadType) {
        // Fetches one category's products, or the recommend list when cate is "-1", caches the raw
        // reply, sorts it by scenic id and shows page current_page. If there is no cached account,
        // nothing is sent.
        if (expert != null) {
            String url = "https://api.shop-service.example/v1/b/expert-product/get-my-mall-expert-product";
            Map<String, String> map = new HashMap<>();
            map.put("expert_id", expert.getId().toString());
            map.put("access_token", expert.getAccess_token());
            // Category ids "1" to "6" go in the category field; any other value except "-1" sends
            // the request without one.
            if ("3".equals(cate) ||
                    "1".equals(cate) ||
                    "4".equals(cate) || "2".equals(cate) ||
                    "1".equals(cate) ||
                    "6".equals(cate) || "5".equals(cate)) {
                map.put("category", String.valueOf(cate));
            } else if ("-1".equals(cate)) {
                // 加载推荐产品
                url = "https://api.shop-service.example/v1/b/expert-product/get-recommend-product";
            }
            PublicReq.request(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    isRefresh = false;
                    ProductResp respData = GsonHelper.parseObject(response, ProductResp.class);
                    if (sharedPreferences != null && respData != null && respData.isSuccess()) {
                        // A successful response is cached under the tab id. clearCurrrentStyle reads
                        // it back on the next visit to that tab; a failure is not kept.
                        sharedPreferences.edit().putString(cate, response).apply();
                    }
                    swipe_container.setRefreshing(false);
                    if (respData != null) {
                        if (respData.isSuccess()) {
                            // Without this clear, fillData's addProducts would append to the rows
                            // of the previous tab or page; clearCurrrentStyle clears too, but a
                            // pull-down refresh does not.
                            if (loadType == TYPE_LOAD && shopCommodityDecAdapter != null) {
                                shopCommodityDecAdapter.clear();
                            }
                            List<ProductResp.Product> list = respData.getProduct();
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = i; j < list.size(); j++) {
                                    if (list.get(i).getScenic_id() > list.get(j).getScenic_id()) {
                                        ProductResp.Product product = list.get(j);
                                        list.remove(j);
                                        list.add(i, product);
                                    }
                                }
                            }
                            if (pagerUtill != null) {
                                pagerUtill.clear();
                                pagerUtill.setEntity(list);
                            } else {
                                pagerUtill = new PagerUtill<>(list);
                            }
                            // Always TYPE_CHANGE, so the category adapter is rebound to the grid
                            // after every fetch.
                            fillData(pagerUtill.getEntity(current_page), TYPE_CHANGE);
                        } else {
                            ToastUtil.showError(R.string.network_data_error);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isRefresh = false;
                    swipe_container.setRefreshing(false);
                    ToastUtil.showError(R.string.network_error);
                }
            }, map);
        }

    }

    /**
     * 用于加载更多的handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each pull-up advances current_page. On a category tab, the new page is appended when
            // pagerUtill returns one; on the recommend tab, only the counter moves. isLoading is
            // cleared last so the next pull-up can start.
            current_page++;
            if (!cate.equals("-1")) {
                // When getEntity returns null for the new page, nothing is appended and the grid
                // stays as it is.
                if (pagerUtill != null && pagerUtill.getEntity(current_page) != null) {
                    fillData(pagerUtill.getEntity(current_page), TYPE_LOAD);
                }
            }
            isLoading = false;

        }
    };
    /**
     * Set by pull-down refresh and cleared by each request's response or error listener; while it
     * is true, pull-up loading is refused.
     */
    private boolean isRefresh = false;
    /**
     * Set by the pull-up worker thread and cleared by handler once the page is shown; while it is
     * true, further pull-ups are refused.
     */
    private boolean isLoading = false;

    @Override
    public CustomDialog.Builder createDialogBuilder(Context context, String title, String message, String positiveBtnName, String negativeBtnName) {
        // Both buttons report back to this activity through IDialogProtocol, together with the
        // dialog id, so the callbacks below can act per dialog.
        CustomDialog.Builder mBuilder = DialogManager.createMessageDialogBuilder(context,
                title, message, positiveBtnName, negativeBtnName, this);
        return mBuilder;
    }

    /**
     * In dialog() the positive slot carries the "no" label, so declining needs no action here.
     */
    @Override
    public void onPositiveBtnClick(int id, DialogInterface dialog, int which) {

    }

    @Override
    public void onNegativeBtnClick(int id, DialogInterface dialog, int which) {
        // Runs the confirmed action for the dialog with this id.
        switch (id) {
            case DIALOG_CANCEL_REMM:
                // fv was stored when the cancel button was tapped, and its tag is the product to
                // unrecommend.
                ProductResp.Product product = (ProductResp.Product) fv.getTag();
                shopCommodityRemAdapter.cancelRemmProduct(product);
                pro_id.remove(product.getPro_id());
                // Removal from remmProducts uses equals on the product object taken from the tag;
                // the tip replaces the grid once the list is empty.
                remmProducts.remove(product);
                if (remmProducts.size() == 0) {
                    tv_tip.setVisibility(View.VISIBLE);
                    swipe_container.setVisibility(View.GONE);
                } else {
                    tv_tip.setVisibility(View.GONE);
                    swipe_container.setVisibility(View.VISIBLE);
                }
                break;
            case DIALOG_EXIT:
                // Leaving discards all unsaved edits, because packageIds and remmProducts are only
                // sent by save.
                finish();
                break;
        }
    }
}
