/*
 * Edits a product's sale price and base price, and returns both to the caller. newIntent passes in
 * the current values, and initView fills them into the two fields. Save checks that both fields
 * are filled and that the sale price is not below the base price, then returns both fields' text
 * with result code PRICE_RESULT. Back finishes without a result.
 */
package cn.zalvoria.ui.user.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.app.util.StringUtil;
import cn.zalvoria.app.util.ToastUtil;
import cn.zalvoria.base.BaseFragmentActivity;

/**
 * 添加商品产品价格操作
 * 
 */
public class ProductPriceActivity extends BaseFragmentActivity implements OnClickListener {
    public static final String GET_PRICE = "get_price";
    public static final String GET_BASEPRICE = "get_baseprice";
    public static final String PRICE_DATA = "price_data";
    public static final String BASEPRICE_DATA = "baseprice_data";
    /**
     * Passed to setResult on save in place of RESULT_OK, so the caller must check for this value.
     */
    public static final int PRICE_RESULT = 40005;
    private EditText et_price;
    private EditText et_basePrice;
    private String price;
    private String basePrice;

    public static Intent newIntent(String price, String basePrice) {
        Intent intent = new Intent(GlobalContext.getInstance(), ProductPriceActivity.class);
        intent.putExtra(GET_PRICE, price);
        intent.putExtra(GET_BASEPRICE, basePrice);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_price);
        price = getIntent().getStringExtra(GET_PRICE);
        basePrice = getIntent().getStringExtra(GET_BASEPRICE);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initView();
    }

    private void initView() {

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        et_price = (EditText) findViewById(R.id.et_price);
        et_basePrice = (EditText) findViewById(R.id.et_basePrice);
        et_price.setText(price);
        et_basePrice.setText(basePrice);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                finish();
                break;

            case R.id.save:
                if (StringUtil.isBlank(et_price.getText().toString())) {
                    ToastUtil.showError("请输入售卖价");

                } else if (StringUtil.isBlank(et_basePrice.getText().toString())) {
                    ToastUtil.showError("请输入底价");
                } else if (Integer.parseInt(et_price.getText().toString()) < Integer.parseInt(et_basePrice.getText().toString())) {
                    ToastUtil.showError("底价必须低于售卖价");
                }else{
                    save();
                }

                break;
        }
    }

    private void save() {
        Intent intent = new Intent();
        // The values go back as the raw field strings, not as parsed numbers, under PRICE_DATA and
        // BASEPRICE_DATA.
        intent.putExtra(PRICE_DATA, et_price.getText().toString());
        intent.putExtra(BASEPRICE_DATA, et_basePrice.getText().toString());
        setResult(PRICE_RESULT, intent);
        finish();

    }
}
