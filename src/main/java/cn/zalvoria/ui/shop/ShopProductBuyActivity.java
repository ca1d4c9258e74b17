package cn.zalvoria.ui.shop;

import android.content.Intent;
import android.os.Bundle;

import cn.zalvoria.GlobalContext;
import cn.zalvoria.R;
import cn.zalvoria.base.BaseActivity;

/**
 * 购买：选择产品类型、日期和数量
 */
public class ShopProductBuyActivity extends BaseActivity {
    private static final String PRO_ID = "pro_id";
    private static final String IMG_URL = "img_url";
    private static final String IS_PACKAGE = "is_package";
    private static final String HAS_ID_CARD = "has_id_card";
    private static final String EXPERT_ID = "expert_id";

    public static Intent newIntent(String proId, String imgUrl, boolean isPackage, boolean hasIdCard, int expertId) {
        Intent intent = new Intent(GlobalContext.getInstance(), ShopProductBuyActivity.class);
        intent.putExtra(PRO_ID, proId);
        intent.putExtra(IMG_URL, imgUrl);
        intent.putExtra(IS_PACKAGE, isPackage);
        intent.putExtra(HAS_ID_CARD, hasIdCard);
        intent.putExtra(EXPERT_ID, expertId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product_buy);
    }
}
