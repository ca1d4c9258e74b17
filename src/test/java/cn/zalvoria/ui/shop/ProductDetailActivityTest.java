package cn.zalvoria.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.zalvoria.BackendTestCase;
import cn.zalvoria.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailActivityTest extends BackendTestCase {

    static ProductDetailActivity open(String proId) {
        cacheSeedExpert();
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.newIntent(proId, false)).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.title)).length() > 0);
        return a;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void showsProductWithImagesTypesAndSeller() {
        ProductDetailActivity a = open("101");
        waitFor(() -> a.findViewById(R.id.container) != null && ((ViewGroup) a.findViewById(R.id.container)).getChildCount() == 2);
        assertEquals("海鲜大排档双人餐", text(a, R.id.title));
        assertEquals("¥198", text(a, R.id.tv_price));
        assertEquals("现捞海鲜 / 免费加工", text(a, R.id.tv_exp));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_product_type).getVisibility());
        ViewGroup typeList = a.findViewById(R.id.container);
        assertEquals("双人套餐", text(typeList.getChildAt(0), R.id.type_name));
        assertEquals("¥368", text(typeList.getChildAt(1), R.id.type_price));
        // main images and the types' images in the slideshow
        assertEquals(4, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_tel).getVisibility());
        a.findViewById(R.id.btn_tel).performClick();
    }

    @Test
    public void hidesTheCounterForASingleImage() {
        ProductDetailActivity a = open("102");
        assertEquals(View.GONE, a.findViewById(R.id.num).getVisibility());
    }
}
