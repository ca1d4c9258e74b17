/*
 * Runs the purchase screen for one product or one package, whose id, image and kind arrive as
 * intent extras. A product is loaded in two chained requests: first the primary product, which
 * sets main, then its sub-products, which fill the type grid. An empty sub-product list makes main
 * itself the only choice. A package needs one request, which only sets its name and price. The
 * chosen type, date and quantity are held in fields until buy hands them to the ticket screen for
 * category "6" or to the contact-details screen otherwise, or until addToCart posts them.
 */
package cn.zalvoria.ui.shop;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseActivity;
import cn.zalvoria.constant.WCache;
import cn.zalvoria.entity.Expert;
import cn.zalvoria.entity.PackageResp;
import cn.zalvoria.entity.ProductChildResp;
import cn.zalvoria.entity.ProductDetail;
import cn.zalvoria.entity.ProductPriResp;
import cn.zalvoria.entity.Resp;
import cn.zalvoria.ui.req.PublicReq;
import cn.zalvoria.ui.shop.adapter.ShopBuyItemAdatper;

/**
 * 购买：选择产品类型、使用日期和数量，然后填写购票人（门票）或联系人；也可加入购物车
 */
public class ShopProductBuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by newIntent and onCreate.
     */
    private static final String PRO_ID = "pro_id";
    private static final String IMG_URL = "img_url";
    private static final String IS_PACKAGE = "is_package";
    private static final String EXPERT_ID = "expert_id";
    /** 门票 */
    private static final String TICKET_CATEGORY = "6";
    private static final String URL = "https://api.petshop.example/v1/b/";

    /**
     * Formats dates as four-digit year, two-digit month and two-digit day separated by hyphens,
     * both for display and for request values.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private String proId;
    private String imgUrl;
    private boolean isPackage;
    private int expertId;
    private Expert expert;

    /** 主产品（套餐时为 null） */
    private ProductDetail main;
    /**
     * Shared by reference with itemAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<ProductDetail> items = new ArrayList<ProductDetail>();
    private ShopBuyItemAdatper itemAdapter;
    private String packageName;
    private String packagePrice;
    private String date;
    /**
     * Quantity for non-ticket items; the minus button never takes it below 1.
     */
    private int num = 1;

    private TextView shop_name;
    private TextView shop_price;
    private TextView tv_spec;
    private TextView tv_selct_time;
    private TextView tv_num;

    /**
     * Built against the application-wide context, so FLAG_ACTIVITY_NEW_TASK lets it be started
     * from outside an Activity.
     */
    public static Intent newIntent(String proId, String imgUrl, boolean isPackage, boolean hasIdCard, int expertId) {
        Intent intent = new Intent(GlobalContext.getInstance(), ShopProductBuyActivity.class);
        intent.putExtra(PRO_ID, proId);
        intent.putExtra(IMG_URL, imgUrl);
        intent.putExtra(IS_PACKAGE, isPackage);
        intent.putExtra(EXPERT_ID, expertId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product_buy);
        proId = getIntent().getStringExtra(PRO_ID);
        imgUrl = getIntent().getStringExtra(IMG_URL);
        isPackage = getIntent().getBooleanExtra(IS_PACKAGE, false);
        expertId = getIntent().getIntExtra(EXPERT_ID, 0);
        // May be null; each loader then returns early, and the screen stays on its placeholders.
        expert = WCache.getCacheExpert();
        // The usage date defaults to today until the date picker changes it.
        date = format.format(Calendar.getInstance().getTime());

        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_price = (TextView) findViewById(R.id.shop_price);
        tv_spec = (TextView) findViewById(R.id.tv_spec);
        tv_selct_time = (TextView) findViewById(R.id.tv_selct_time);
        tv_num = (TextView) findViewById(R.id.tv_num);
        NetworkImageView shop_img = (NetworkImageView) findViewById(R.id.shop_img);
        shop_img.setErrorImageResId(R.drawable.shoppingloading);
        shop_img.setImageUrl(imgUrl, GlobalContext.getInstance().getImageLoader());
        tv_selct_time.setText(date);
        tv_num.setText(String.valueOf(num));
        for (int id : new int[]{R.id.btn_back, R.id.tv_selct_time, R.id.btn_del, R.id.btn_add, R.id.btn_join_cart,
                R.id.btn_cart_pay}) {
            findViewById(id).setOnClickListener(this);
        }
        // The adapter calls back after a grid tap so that price and spec text follow the new
        // selection.
        itemAdapter = new ShopBuyItemAdatper(this, items, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateChoice();
            }
        });
        ((GridView) findViewById(R.id.product_grid)).setAdapter(itemAdapter);
        // Packages have no type grid and cannot go into the cart, so both sections are hidden
        // before loading.
        if (isPackage) {
            findViewById(R.id.btn_join_cart).setVisibility(View.GONE);
            findViewById(R.id.lay_product).setVisibility(View.GONE);
            loadPackage();
        } else {
            loadProduct();
        }
    }

    /**
     * Builds the credential pair every request starts from; it reads expert unchecked, so callers
     * must make sure it is non-null.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("expert_id", expert.getId().toString());
        params.put("access_token", expert.getAccess_token());
        return params;
    }

    /**
     * Shared failure handler that hides the spinner on a network error, including the error of the
     * second chained product request.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                ToastUtil.showError(R.string.network_error);
            }
        };
    }

    /** 主产品，然后是它的类型；没有类型时购买主产品本身 */
    private void loadProduct() {
        if (expert == null) {
            return;
        }
        Map<String, String> params = params();
        params.put("pro_id", proId);
        // The spinner shown here stays up across both chained requests; loadTypes or an error
        // hides it.
        showProgress();
        PublicReq.request(URL + "expert-product/get-primary-product", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProductPriResp resp = GsonHelper.parseObject(response, ProductPriResp.class);
                if (resp == null || !resp.isSuccess()) {
                    // Hidden only on failure, because on success the spinner must last until
                    // loadTypes finishes.
                    hideProgress();
                    ToastUtil.showError(resp == null ? getString(R.string.network_data_error) : resp.getMsg());
                    return;
                }
                main = resp.getProduct();
                shop_name.setText(main.getName());
                boolean ticket = TICKET_CATEGORY.equals(String.valueOf(main.getCategory()));
                // 门票在购票人页按人选择张数，也不能加入购物车
                findViewById(R.id.num_layout).setVisibility(ticket ? View.GONE : View.VISIBLE);
                // The cart button is set again here even for non-tickets, because onCreate left it
                // visible only for the product path.
                findViewById(R.id.btn_join_cart).setVisibility(ticket ? View.GONE : View.VISIBLE);
                // Runs only after main is set, because the fallback for an empty sub-product list
                // adds main to the grid.
                loadTypes();
            }
        }, errorListener(), params);
    }

    private void loadTypes() {
        Map<String, String> params = params();
        params.put("pro_id", proId);
        PublicReq.request(URL + "expert-product/get-sub-product", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                ProductChildResp resp = GsonHelper.parseObject(response, ProductChildResp.class);
                if (resp == null || !resp.isSuccess()) {
                    ToastUtil.showError(resp == null ? getString(R.string.network_data_error) : resp.getMsg());
                    return;
                }
                items.clear();
                // A null or empty sub-product list means the product has no types: main is bought
                // as is, and the type section is hidden.
                if (resp.getProduct() != null && !resp.getProduct().isEmpty()) {
                    items.addAll(resp.getProduct());
                } else {
                    items.add(main);
                    findViewById(R.id.lay_product).setVisibility(View.GONE);
                }
                itemAdapter.notifyDataSetChanged();
                // Refreshes price and spec for the adapter's current choice, which, when only main
                // is listed, is main itself.
                updateChoice();
            }
        }, errorListener(), params);
    }

    private void loadPackage() {
        if (expert == null) {
            return;
        }
        Map<String, String> params = params();
        params.put("package_id", proId);
        showProgress();
        PublicReq.request("https://api.shop.example/v1/b/package/get-package", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                PackageResp resp = GsonHelper.parseObject(response, PackageResp.class);
                // This response is judged by a numeric code where 0 means success, unlike the
                // isSuccess checks used for product responses.
                if (resp == null || resp.getCode() != 0) {
                    ToastUtil.showError(R.string.network_data_error);
                    return;
                }
                packageName = resp.getPackageProduct().getName();
                packagePrice = resp.getPackageProduct().getPrice();
                shop_name.setText(packageName);
                shop_price.setText(String.format("¥%s", packagePrice));
            }
        }, errorListener(), params);
    }

    /**
     * Compares by identity: when the checked item is the very main object, the spec shows its
     * plain name; otherwise the type name is shown after the "已选：" prefix.
     */
    private void updateChoice() {
        ProductDetail chk = itemAdapter.getChkProduct();
        shop_price.setText(String.format("¥%s", chk.getPrice()));
        tv_spec.setText(chk == main ? main.getName() : "已选：" + chk.getName());
    }

    /** 购买项的名称：主产品名加所选类型 */
    private String itemName(ProductDetail chk) {
        // For main "A" with type "B" the result is "A B"; when main itself is checked, just "A".
        return chk == main ? main.getName() : main.getName() + " " + chk.getName();
    }

    private void addToCart() {
        ProductDetail chk = itemAdapter.getChkProduct();
        Map<String, String> params = params();
        // The item id and price come from the chosen type, but the category comes from main,
        // because types are filed under their primary product.
        params.put("source", "20");
        params.put("pro_id", chk.getPro_id().toString());
        params.put("category", String.valueOf(main.getCategory()));
        // "date" is always the moment of the request, while begin_date and finish_date both carry
        // the usage date the user picked.
        params.put("date", format.format(Calendar.getInstance().getTime()));
        params.put("num", String.valueOf(num));
        params.put("price", chk.getPrice().toString());
        params.put("begin_date", date);
        params.put("finish_date", date);
        showProgress();
        PublicReq.request(URL + "expert-product/add-to-cart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Resp resp = GsonHelper.parseObject(response, Resp.class);
                if (resp == null) {
                    ToastUtil.showError(R.string.network_data_error);
                } else if (resp.isSuccess()) {
                    ToastUtil.showMes(resp.getMsg());
                } else {
                    ToastUtil.showError(resp.getMsg());
                }
            }
        }, errorListener(), params);
    }

    private void buy() {
        if (isPackage) {
            // Blocks buying before the package price has loaded (null) or when the price text is
            // exactly "0".
            if (packagePrice == null || "0".equals(packagePrice)) {
                return;
            }
            // The first argument is "1" on both direct-purchase paths, while the cart screen
            // passes "2" with a list of cart ids.
            startActivity(PersonMsgActivity.newIntent("1", null, proId, "0", packagePrice, String.valueOf(num), date,
                    imgUrl, packageName, true, expertId));
            return;
        }
        // An empty list means the product request chain has not finished (or failed), so there is
        // nothing to buy yet.
        if (items.isEmpty()) {
            return;
        }
        ProductDetail chk = itemAdapter.getChkProduct();
        String category = String.valueOf(main.getCategory());
        // Tickets skip the quantity: the ticket screen gets main's min and max counts instead,
        // while other goods carry num.
        if (TICKET_CATEGORY.equals(category)) {
            startActivity(TicketBuyActivity.newIntent(chk.getPro_id().toString(), category, chk.getPrice().toString(),
                    date, imgUrl, itemName(chk), main.getMin_num(), main.getMax_num()));
        } else {
            startActivity(PersonMsgActivity.newIntent("1", null, chk.getPro_id().toString(), category,
                    chk.getPrice().toString(), String.valueOf(num), date, imgUrl, itemName(chk), false, expertId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_selct_time:
                // The picker opens on today's date, not on the date already chosen, and this same
                // Calendar is then set to the picked day.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Both Calendar and the picker count months from zero, so the month can be
                        // passed straight through.
                        c.set(year, month, day);
                        date = format.format(c.getTime());
                        tv_selct_time.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Sets the earliest day to one second before now, so earlier days cannot be picked
                // while today still can.
                dialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
                dialog.show();
                break;
            case R.id.btn_del:
                if (num > 1) {
                    num--;
                }
                tv_num.setText(String.valueOf(num));
                break;
            case R.id.btn_add:
                // The plus button sets no upper limit; a ticket's count limits are enforced on the
                // ticket screen instead.
                num++;
                tv_num.setText(String.valueOf(num));
                break;
            case R.id.btn_join_cart:
                // Requires a signed-in expert and a loaded item list, since addToCart reads expert
                // credentials and the adapter's choice.
                if (expert != null && !items.isEmpty()) {
                    addToCart();
                }
                break;
            case R.id.btn_cart_pay:
                buy();
                break;
        }
    }
}
