/*
 * Shows one scenic spot's products in a paged pull-to-refresh grid, split into category tabs, and
 * lets the cached expert add all of that spot's products at once. onCreate seeds the category
 * list. initTitle then shows only the tabs in that list and picks one by a fixed priority.
 * togglePage restyles the tabs and reloads page 1 through getCateProduct, whose callback passes
 * the products to fillData. Picking a spot from the dropdown, which getScenic fills, replaces the
 * category list and spot id and then runs the same initTitle path. The fields cate, id and
 * current_page are read by the product requests, so they must be set before a request is sent.
 */
package cn.zalvoria.ui.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.animation.Rotate3dAnimation;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.PullToRefreshHelper;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.ProductResp;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.entity.Scenic;
import cn.zalvoria.entity.ScenicResp;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.zalvoria.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopCaAdapter;
import cn.zalvoria.ui.shop.adapter.ShopScenicAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 景区产品
 *
 */
public class ShopScenicActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Category code of the selected tab. It is sent as category in each product request and handed
     * to the grid adapter, and initTitle overwrites it whenever the tab list changes.
     */
    private String cate = "3";
    /**
     * Scenic spot id, sent as scenic_id when loading products and as scenicId when adding them
     * all. It is replaced when a spot is picked from the dropdown.
     */
    private String id = "4";
    /**
     * Title shown before any spot is picked; picking a spot replaces the title text with that
     * spot's name.
     */
    private String name = "蜈支洲岛";

    /**
     * Page last requested. It is reset to 1 on a refresh or tab change, raised by a pull-up and
     * lowered again if that page fails.
     */
    private int current_page = 1;
    private Button btn_food, btn_stay, btn_play, btn_shopping, btn_travel, btn_entertainment, btn_onekeyadd;
    /**
     * Underlines under the six tabs; clearCurrrentStyle hides all of them and then shows only the
     * selected one.
     */
    protected TextView btn_line2, btn_line3, btn_line4, btn_line5, btn_line6,btn_line7;
    private TextView tv_tip, title;
    /**
     * Overlay shown together with the dropdown; tapping it closes the dropdown.
     */
    private View view;
    private ImageView img_down, img_put, teach;

    /**
     * Labels of the visible tabs, rebuilt by initTitle in list order.
     */
    private ArrayList<String> titles;
    /**
     * Category codes the current spot offers. onCreate seeds it with 3, 1 and 6, and it is
     * refilled with a picked spot's categories.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Cached expert whose id and access token go into every request; when it is null, no request
     * is sent.
     */
    private Expert expert;
    /**
     * Grid adapter, created by the first load that has data, then cleared and refilled by later
     * loads.
     */
    private ShopScenicAdapter scenicAdapter;
    private PullToRefreshGridView pulllistview;
    public static final String SCENIC_ID = "scenic_id";
    public static final String SCENIC_NAME = "scenic_name";

    private ListView jq_list;

    /**
     * Dropdown adapter, null until getScenic returns a list; dropdown item clicks are ignored
     * until then.
     */
    private ShopCaAdapter shopCaAdapter;

    /**
     * Builds an explicit intent for this screen from the application context, with no extras.
     */
    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), ShopScenicActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_scenic);
        this.expert = WCache.getCacheExpert();
        // Seed categories for the default spot, used before any spot is picked.
        list.add("3");
        list.add("1");
        list.add("6");
        // initView must run first because initTitle and clearCurrrentStyle use the buttons and
        // underlines it looks up.
        initView();
        // With the seed list the entertainment tab wins by priority, so cate becomes 3 and page 1
        // is already requested here.
        initTitle();
        // Requests page 1 again for the same tab; each reply clears the grid first because its
        // pager is 1.
        getCateProduct(1);
        // Loads the spot list for the dropdown alongside the product requests.
        getScenic();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        view = findViewById(R.id.view);
        view.setOnClickListener(this);
        img_down = (ImageView) findViewById(R.id.img_down);
        pulllistview = (PullToRefreshGridView) findViewById(R.id.grid_view);
        btn_onekeyadd = (Button) findViewById(R.id.btn_onekeyadd);
        btn_onekeyadd.setOnClickListener(this);
        btn_food = (Button) findViewById(R.id.btn_food);
        btn_stay = (Button) findViewById(R.id.btn_stay);
        btn_shopping = (Button) findViewById(R.id.btn_shopping);
        btn_play = (Button) findViewById(R.id.btn_play);
        btn_entertainment = (Button) findViewById(R.id.btn_entertainment);
        btn_travel = (Button) findViewById(R.id.btn_travel);
        btn_food.setOnClickListener(this);
        btn_stay.setOnClickListener(this);
        btn_shopping.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_entertainment.setOnClickListener(this);
        btn_travel.setOnClickListener(this);
        btn_line2 = (TextView) findViewById(R.id.btn_line2);
        btn_line3 = (TextView) findViewById(R.id.btn_line3);
        btn_line4 = (TextView) findViewById(R.id.btn_line4);
        btn_line5 = (TextView) findViewById(R.id.btn_line5);
        btn_line6 = (TextView) findViewById(R.id.btn_line6);
        btn_line7 = (TextView) findViewById(R.id.btn_line7);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(this);
        title.setText(name);
        // Mode BOTH lets a pull-down reload page 1 and a pull-up load the next page.
        pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
        PullToRefreshHelper.initIndicator(pulllistview);
	    PullToRefreshHelper.initIndicatorStart(pulllistview);
        // The bottom padding is in raw pixels, not dp.
        pulllistview.setPadding(0, 0, 0, 100);
        pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 下拉刷新
                current_page = 1;
                getCateProduct(current_page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 加载更多
                current_page += 1;
                // The raised number is the one sent: from page 2, a pull-up asks for page 3.
                getCateProduct(current_page);
            }
        });


        jq_list = (ListView) findViewById(R.id.jq_list);
        jq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Clicks made before the spot list has loaded do nothing.
                if (shopCaAdapter != null) {

                    Scenic s = (Scenic) shopCaAdapter.getItem(arg2);

                    // Replaces the category list so that initTitle shows only the tabs this spot
                    // offers.
                    list.clear();
                    list.addAll(s.getCategory());
                    // The spot is set first: initTitle already asks for its products.
                    id = s.getId();
                    // Rebuilds the tabs, selects one by priority and reloads page 1 for the new
                    // spot.
                    initTitle();
                    title.setText(s.getName());
                    // Passes the clicked position on to the dropdown adapter.
                    shopCaAdapter.setPos(arg2);
                    // Closes the dropdown, the overlay and img_put the same way a tap on the
                    // overlay does.
                    jq_list.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    img_put.setVisibility(View.GONE);
                    // current_page is reset after this call because the page sent is the argument,
                    // not the field.
                    getCateProduct(1);
                    current_page = 1;
                    img_down.setImageResource(R.drawable.pulldown_btn);

                }

            }

        });
        
        // img_put is looked up after the item listener is set; the listener reads it only on a
        // click, by which time it is assigned.
        img_put = (ImageView) findViewById(R.id.img_put);
        teach = (ImageView) findViewById(R.id.teach);
        // The guide overlay appears only while the global teach flag is on.
        if (GlobalContext.isTeach()) {
            teach.setVisibility(View.VISIBLE);
            teach.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (teach.getVisibility() == View.VISIBLE) {
                        teach.setVisibility(View.GONE);
                    }

                    // Stores false for the teach flag both in the private firstLogin preferences
                    // and in GlobalContext; apply writes to disk asynchronously.
                    SharedPreferences read = getSharedPreferences("firstLogin", MODE_PRIVATE);
                    SharedPreferences.Editor edit = read.edit();
                    edit.putBoolean(GlobalContext.IS_TEACH, false);
                    edit.apply();
                    GlobalContext.setTeach(false);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Handles every click registered with this activity: the dropdown toggle, the two exit
        // buttons, the bulk add and the six category tabs.
        switch (v.getId()) {
            case R.id.title:
                // A title tap toggles the dropdown; the overlay, img_put and the arrow icon always
                // follow its state.
                if (jq_list.getVisibility() == View.VISIBLE) {
                    jq_list.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    img_put.setVisibility(View.GONE);
                    img_down.setImageResource(R.drawable.pulldown_btn);
                } else {
                    jq_list.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    img_put.setVisibility(View.VISIBLE);
                    img_down.setImageResource(R.drawable.putaway_btn);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            // Save closes the screen exactly like back; nothing is stored here.
            case R.id.btn_save:
                finish();
                break;
            case R.id.view:
                jq_list.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                img_put.setVisibility(View.GONE);
                img_down.setImageResource(R.drawable.pulldown_btn);
                break;
            case R.id.btn_onekeyadd:
                // Asks for confirmation first; only the OK button calls addAllProducts.
                final   AlertDialog   dialog = new AlertDialog.Builder(this).create();
                View   inflate =   LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_ok, null);
                // Zero spacing lets the custom layout fill the dialog without frame padding.
                dialog.setView(inflate, 0, 0, 0, 0);
                TextView t = (TextView) inflate.findViewById(R.id.title);
                TextView m = (TextView) inflate.findViewById(R.id.msg);
                t.setText("提示");
                m.setText("确认将景区全部产品添加到商城？");
                dialog.show();
                // The listeners are attached after show; they are set on the inflated views, so
                // they still take effect.
                inflate.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                inflate.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        addAllProducts();
                    }
                });
                break;
            case R.id.btn_entertainment:
                // Each tab sends a fixed category code that matches the codes initTitle checks:
                // entertainment 3, play 6, food 1, shopping 4, stay 2, travel 5.
                String c = "3";
                togglePage(c);
                break;
            case R.id.btn_play:
                c = "6";
                togglePage(c);
                break;
            case R.id.btn_food:
                c = "1";
                togglePage(c);
                break;
            case R.id.btn_shopping:
                c = "4";
                togglePage(c);
                break;
            case R.id.btn_stay:
                c = "2";
                togglePage(c);
                break;
            case R.id.btn_travel:
                c = "5";
                togglePage(c);
                break;
        }

    }

    /**
     * Asks the server to add every product of the current spot for the expert; without a cached
     * expert nothing happens.
     */
    private void addAllProducts() {
        if (this.expert != null) {
            String url = "https://api.shop.example/v1/b/expert-product/add-all-scenic-product";
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", this.expert.getId().toString());
            params.put("access_token", this.expert.getAccess_token());
            params.put("scenicId", id);
            PublicReq.request(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Resp resp = GsonHelper.parseObject(result, Resp.class);
                    if (resp != null) {
                        // On success the button spins once and the grid reloads from page 1. The
                        // button then turns grey and loses its listener, so another bulk add needs
                        // the screen to be reopened.
                        if (resp.isSuccess()) {
                            applyRotation(btn_onekeyadd, 0, 360);
                            getCateProduct(1);
                              current_page = 1;
                            btn_onekeyadd.setBackgroundResource(R.drawable.btn_onekey_add_gray);
                            btn_onekeyadd.setOnClickListener(null);

                            ToastUtil.showMes(resp.getMsg());
                        } else {
                            ToastUtil.showMes(resp.getMsg());
                        }
                    } else {
                        // A reply that cannot be parsed shows the generic data error.
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);
        }

    }


    /**
     * 执行翻转动画
     */
    private void applyRotation(View v, float start, float end) {
        // 计算中心点
        final float centerX = v.getWidth() / 2;
        // getWidth and getHeight return ints, so the halves use integer division: a 101-pixel-wide
        // button pivots at 50.
        final float centerY = v.getHeight() / 2;
        // 构建3D动画效果
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
                centerX, centerY, 0, true);
        // Runs for 800 ms, speeds up as it turns, and fillAfter keeps the final frame in place.
        rotation.setDuration(800);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        v.startAnimation(rotation);
    }

    // 动态改变页面展示
    private void togglePage(String c) {
        // The field is set before clearCurrrentStyle because the request it starts reads
        // this.cate, not the argument.
        this.cate = c;
        clearCurrrentStyle(cate);
    }

    // 切换效果修改
    private void clearCurrrentStyle(String cate) {
        // Greys every tab and hides every underline before marking the selected one.
        btn_food.setTextColor(Color.rgb(155, 155, 155));
        btn_stay.setTextColor(Color.rgb(155, 155, 155));
        btn_shopping.setTextColor(Color.rgb(155, 155, 155));
        btn_entertainment.setTextColor(Color.rgb(155, 155, 155));
        btn_play.setTextColor(Color.rgb(155, 155, 155));
        btn_travel.setTextColor(Color.rgb(155, 155, 155));
        btn_line2.setVisibility(View.GONE);
        btn_line3.setVisibility(View.GONE);
        btn_line4.setVisibility(View.GONE);
        btn_line5.setVisibility(View.GONE);
        btn_line6.setVisibility(View.GONE);
        btn_line7.setVisibility(View.GONE);
        // Any tab change starts again from page 1.
        current_page = 1;
        getCateProduct(current_page);
        // Each code has its own underline: 3 uses line2, 6 uses line3, 1 uses line4, 4 uses line5
        // 2 uses line6 and 5 uses line7.
        switch (cate) {
            // The selected tab gets the btn_bg color and 12sp text. An unknown code leaves all
            // tabs grey with no underline, although the request above has already been sent.
            case "3":
                btn_entertainment.setTextColor(getResources().getColor(R.color.btn_bg));
                 btn_entertainment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                btn_line2.setVisibility(View.VISIBLE);
                break;
            case "6":
                btn_play.setTextColor(getResources().getColor(R.color.btn_bg));
                 btn_play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                btn_line3.setVisibility(View.VISIBLE);
                break;
            case "1":
                btn_food.setTextColor(getResources().getColor(R.color.btn_bg));
                 btn_food.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                btn_line4.setVisibility(View.VISIBLE);
                break;
            case "4":
                btn_shopping.setTextColor(getResources().getColor(R.color.btn_bg));
                 btn_shopping.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                btn_line5.setVisibility(View.VISIBLE);

                break;
            case "2":
                btn_stay.setTextColor(getResources().getColor(R.color.btn_bg));
                 btn_stay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                btn_line6.setVisibility(View.VISIBLE);
                break;
            case "5":
                btn_travel.setTextColor(getResources().getColor(R.color.btn_bg));
                 btn_travel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                btn_line7.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Fetches the spots offered to the expert, to fill the dropdown.
     */
    private void getScenic() {
        if (this.expert != null) {

            String url = "https://api.shop.example/v1/b/expert-product/get-scenic";
            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", this.expert.getId().toString());
            params.put("access_token", this.expert.getAccess_token());
            PublicReq.request(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    ScenicResp scenic = GsonHelper.parseObject(result, ScenicResp.class);
                    if (scenic != null) {
                        if (scenic.getScenic() != null) {
                            fillScenic(scenic.getScenic());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored here, and the dropdown stays without entries.
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }
            }, params);
        }
    }

    /**
     * The first result creates the adapter; any later result is appended to it rather than
     * replacing it.
     */
    private void fillScenic(List<Scenic> scenic) {
        if (shopCaAdapter == null) {
            shopCaAdapter = new ShopCaAdapter(scenic, getApplicationContext());
            jq_list.setAdapter(shopCaAdapter);
        } else {
            shopCaAdapter.addAll(scenic);
        }
    }

    /**
     * Hides all six tabs and underlines, then shows one tab for each known code in list. Unknown
     * codes are skipped, and a duplicate code only shows the same tab again.
     */
    private void initTitle() {
        titles = new ArrayList<String>();
        // list is never reassigned in this class, so both null checks always pass.
        if (list != null) {
            btn_play.setVisibility(View.GONE);
            btn_food.setVisibility(View.GONE);
            btn_entertainment.setVisibility(View.GONE);
            btn_shopping.setVisibility(View.GONE);
            btn_stay.setVisibility(View.GONE);
            btn_travel.setVisibility(View.GONE);

            btn_line2.setVisibility(View.GONE);
            btn_line3.setVisibility(View.GONE);
            btn_line4.setVisibility(View.GONE);
            btn_line5.setVisibility(View.GONE);
            btn_line6.setVisibility(View.GONE);
            btn_line7.setVisibility(View.GONE);
        }
        if (list != null) {
            for (String l : list) {
                // 娱乐
                if ("3".equals(l)) {
                    titles.add("娱乐");
                    btn_entertainment.setVisibility(View.VISIBLE);
                } else if ("6".equals(l)) {
                    titles.add("门票");
                    btn_play.setVisibility(View.VISIBLE);
                } else if ("1".equals(l)) {
                    titles.add("美食");
                    btn_food.setVisibility(View.VISIBLE);
                } else if ("4".equals(l)) {
                    titles.add("购物");
                    btn_shopping.setVisibility(View.VISIBLE);
                } else if ("2".equals(l)) {
                    titles.add("住宿");
                    btn_stay.setVisibility(View.VISIBLE);
                } else if ("5".equals(l)) {
                    titles.add("出行");
                    btn_travel.setVisibility(View.VISIBLE);
                }
            }
        }

        // The tab picked follows the fixed priority in getCategory, not list order: for a list of
        // 1 and 6, the play tab (6) wins over food (1). If no known code is present, cate becomes
        // empty and togglePage is skipped, so no tab is marked and no products are requested.
        cate = getCategory();
        if (StringUtil.isNotBlank(cate))
            togglePage(cate);
    }

    /**
     * Returns the code of the first visible tab in the order 3, 6, 1, 4, 2, 5, or an empty string
     * when no tab is visible.
     */
    private String getCategory() {
        if (btn_entertainment.getVisibility() == View.VISIBLE) {
            return "3";
        } else if (btn_play.getVisibility() == View.VISIBLE) {
            return "6";
        } else if (btn_food.getVisibility() == View.VISIBLE) {
            return "1";
        } else if (btn_shopping.getVisibility() == View.VISIBLE) {
            return "4";
        } else if (btn_stay.getVisibility() == View.VISIBLE) {
            return "2";
        } else if (btn_travel.getVisibility() == View.VISIBLE) {
            return "5";
        }
        return "";
    }

    /**
     * Loads one page of products for the current spot and category; a reply for page 1 replaces
     * the grid, and any later page is appended.
     */
    public void getCateProduct(final int pager) {
        if (this.expert != null) {
            String url = "https://api.shop.example/v1/b/expert-product/get-scenic-product";

            Map<String, String> params = new HashMap<String, String>();
            params.put("expert_id", this.expert.getId().toString());
            params.put("access_token", this.expert.getAccess_token());
            // cate and id are read when the request is built, so callers must set them first.
            params.put("category", String.valueOf(this.cate));
            params.put("scenic_id", this.id);
            // pager is captured for each request, so the callback tests the page it sent even if
            // current_page has changed since.
            params.put("page_id", String.valueOf(pager));
            PublicReq.request(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    // Stops the pull indicator before parsing, so the indicator ends even for a
                    // bad reply.
                    pulllistview.onRefreshComplete();
                    ProductResp respData = GsonHelper.parseObject(result, ProductResp.class);
                    if (respData != null) {
                        if (respData.isSuccess()) {
                            // Page 1 clears the old items before adding new ones; later pages keep
                            // them.
                            if(scenicAdapter != null && pager == 1){
                                scenicAdapter.clear();
                            }
                            // An empty first page swaps the grid for the tip text; an empty later
                            // page still goes to fillData.
                            if (pager == 1 && (respData.getProduct() == null || respData.getProduct().size() == 0)) {
                                pulllistview.setVisibility(View.GONE);
                                tv_tip.setVisibility(View.VISIBLE);
                            } else {
                                pulllistview.setVisibility(View.VISIBLE);
                                tv_tip.setVisibility(View.GONE);
                                fillData(respData.getProduct());
                            }

                        } else {
                            // A failed pull-up gives its page back, so the next pull-up asks for it again.
                            if (pager > 1) current_page--;
                            ToastUtil.showError(respData.getMsg());
                        }
                    } else {
                        // A reply that cannot be parsed rolls back a pull-up in the same way:
                        // after a failed request for page 3, current_page is back at 2.
                        if (pager > 1) current_page--;
                        ToastUtil.showError(R.string.network_data_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    pulllistview.onRefreshComplete();
                    // A network error also ends the indicator and gives the page back.
                    if (pager > 1) current_page--;
                    ToastUtil.showError(R.string.network_error);
                }
            }, params);

        }

    }

    /**
     * A null list hides the grid and shows the tip; any other list, even an empty one, shows the
     * grid.
     */
    protected void fillData(final List<ProductResp.Product> product) {
        if (product == null) {
            pulllistview.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
        } else {
            pulllistview.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);
        }
        // The first data creates the adapter with the current category. Later data updates its
        // category and adds the products, and getCateProduct has already cleared the adapter when
        // the page is 1.
        if (scenicAdapter == null) {
            scenicAdapter = new ShopScenicAdapter(getApplicationContext(), product, cate, this);
            pulllistview.setAdapter(scenicAdapter);
        } else {
            scenicAdapter.setCate(cate);
            scenicAdapter.addAllProduct(product);
        }

    }
}
